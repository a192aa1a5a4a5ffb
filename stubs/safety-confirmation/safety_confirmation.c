/*
 * Stand-in for the native licence check libLeo_SafetyConfirmation, which is not to be had.
 * SafetyConfirmation.check(appId, packageName) answers 1 only for a licensed app; this stand-in
 * always refuses: it returns 0 for every app id and package. Built by screensender/pom.xml (gcc).
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_talrelia_screensender_sender_app_ui_fragment_SafetyConfirmation_check(
        JNIEnv *env, jclass cls, jstring appId, jstring packageName) {
    (void) env; (void) cls; (void) appId; (void) packageName;
    return 0;
}
