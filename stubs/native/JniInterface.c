/*
 * Stand-in for the native library "JniInterface" (the lane and collision-warning vision engine
 * behind com.telmevia.adas.JniInterface), which can't be had here. Plain: no vision; Init answers
 * success, setters are taken and dropped, the BLE sensor name set is kept and read back, the
 * sensor reports full power once a name is set (0 before), BLE data answers success except while
 * binding (after SetBleState(-1)), where packets answer calibration steps 1, 2, 3 (3: bound, until
 * SetBleState(4)), services answer success,
 * a player is a dummy handle, and VideoFormat copies the frame into the codec buffer unchanged.
 * The engine's callbacks into Java (DrawLane, DrawCarRect, ...) are plain Java methods that a
 * caller acting as the engine invokes itself.
 */
#include <jni.h>
#include <string.h>

static char ble_name[50];
static int binding, bind_steps;

JNIEXPORT jboolean JNICALL Java_com_telmevia_adas_JniInterface_Init(JNIEnv *env, jclass cls,
        jint cam_mode, jint need_record, jstring config_path, jstring model_path, jstring log_path,
        jint preview_width) { return JNI_TRUE; }

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_Uninit(JNIEnv *env, jclass cls) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SendVideoData(JNIEnv *env, jclass cls,
        jbyteArray data, jint width, jint height, jint format) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SetCurrentGps(JNIEnv *env, jclass cls,
        jfloat speed, jdouble lon, jdouble lat) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SetAdasParam(JNIEnv *env, jclass cls,
        jint param, jint left, jint right, jint level) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SetAdasSwitch(JNIEnv *env, jclass cls,
        jint param, jint enable) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SetWarningLevel(JNIEnv *env, jclass cls,
        jint level) {}

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_StartService(JNIEnv *env, jclass cls,
        jstring cs_ip, jstring cs_sn, jint local_ip) { return 0; }

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_GetBleName(JNIEnv *env, jclass cls,
        jbyteArray bytes) {
    jsize n = (*env)->GetArrayLength(env, bytes);
    jsize len = (jsize) strlen(ble_name);
    (*env)->SetByteArrayRegion(env, bytes, 0, len < n ? len : n, (const jbyte *) ble_name);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_SetBleName(JNIEnv *env, jclass cls,
        jstring name) {
    const char *s;
    if (name == NULL) {
        ble_name[0] = 0;
        return 0;
    }
    s = (*env)->GetStringUTFChars(env, name, NULL);
    strncpy(ble_name, s, sizeof(ble_name) - 1);
    (*env)->ReleaseStringUTFChars(env, name, s);
    return 0;
}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SetBleState(JNIEnv *env, jclass cls,
        jint state) {
    if (state == -1) {
        binding = 1;
        bind_steps = 0;
    } else if (state == 4) {
        binding = 0;
    }
}

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_GetBlePower(JNIEnv *env, jclass cls) {
    return ble_name[0] ? 100 : 0;
}

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_SaveBleConfig(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_telmevia_adas_JniInterface_SendBleData(JNIEnv *env, jclass cls,
        jbyteArray bytes, jint size) {
    return binding && bind_steps < 3 ? ++bind_steps : 0;
}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_SendAccState(JNIEnv *env, jclass cls,
        jint acc_state, jint ts) {}

JNIEXPORT jlong JNICALL Java_com_telmevia_adas_JniInterface_CreatePlayer(JNIEnv *env, jclass cls) {
    return 1;
}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_UpdatePlayer(JNIEnv *env, jclass cls,
        jlong handle) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_DestoryPlayer(JNIEnv *env, jclass cls,
        jlong handle) {}

JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_ResizePlayer(JNIEnv *env, jclass cls,
        jlong handle, jint width, jint height) {}

/* Copies the YUV420 frame (width*height*3/2 bytes, as the caller queues it) into the buffer. */
JNIEXPORT void JNICALL Java_com_telmevia_adas_JniInterface_VideoFormat(JNIEnv *env, jclass cls,
        jbyteArray data, jobject buffer, jint width, jint height, jint src_format, jint dst_format) {
    jsize n = (*env)->GetArrayLength(env, data);
    jlong frame = (jlong) width * height * 3 / 2;
    void *dst = (*env)->GetDirectBufferAddress(env, buffer);
    if (frame < n) {
        n = (jsize) frame;
    }
    if (dst != NULL) {
        jlong cap = (*env)->GetDirectBufferCapacity(env, buffer);
        (*env)->GetByteArrayRegion(env, data, 0, cap < n ? (jsize) cap : n, (jbyte *) dst);
    } else {
        jclass bb = (*env)->GetObjectClass(env, buffer);
        jmethodID remaining = (*env)->GetMethodID(env, bb, "remaining", "()I");
        jmethodID put = (*env)->GetMethodID(env, bb, "put", "([BII)Ljava/nio/ByteBuffer;");
        jint room = (*env)->CallIntMethod(env, buffer, remaining);
        jobject ret = (*env)->CallObjectMethod(env, buffer, put, data, 0, room < n ? room : n);
        (*env)->DeleteLocalRef(env, ret);
        (*env)->DeleteLocalRef(env, bb);
    }
}
