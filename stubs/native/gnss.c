/*
 * Stand-in for libgnss.so, the vendor's GNSS/RTD engine behind com.qx.wz.leone.jni.Gnss.
 * Plain: every native method accepts its arguments and returns, so the Java side goes on. The
 * engine's callbacks into Java (QxReceiver.receiveNmea, receiveLocation, receiveStatus) are
 * static methods a test can call directly, acting as the engine.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_start(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_stop(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_cleanup(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_init(JNIEnv *env, jclass cls,
        jstring appId, jstring appSec, jstring deviceId, jstring deviceType, jstring clientType,
        jstring sdkVer, jstring logRoot, jstring cacheDir, jobjectArray urls) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_networkChanged(JNIEnv *env, jclass cls,
        jint networkType) {
}

JNIEXPORT void JNICALL Java_com_qx_wz_leone_jni_Gnss_sendMeaMsgs(JNIEnv *env, jclass cls,
        jobject gnssClock, jobject gnssMeasurements, jobject location) {
}
