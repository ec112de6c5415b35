/*
 * Stand-in for libqxinertial.so, the vendor's inertial library that com.qx.wz.leone.jni.Gnss
 * loads after libgnss. The Java code declares no native method of its own here: plain, empty.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
