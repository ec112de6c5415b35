/*
 * Stand-in for libqxrtd_hal.so, the vendor's RTD hardware layer that com.qx.wz.leone.jni.Gnss
 * loads last. The Java code declares no native method of its own here: plain, empty.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
