/* Stand-in for the vs98 camera SDK's native library vs98core (not served): the LAN search of
 * com.vs98.vscore.NetUtils. The cameras on this "LAN" are the in-process K901 stand-ins
 * (com.tutk.IOTC.StandInCamera): the search asks them every half second for scantm ms, or until
 * lanSearchStop, and reports each one powered on at 127.0.0.1 through NetUtils.CBScanEvent. */
#include <jni.h>
#include <sys/socket.h>
#include <time.h>

static volatile int stopped;
static jmethodID on_event;

JNIEXPORT void JNICALL Java_com_vs98_vscore_NetUtils_native_1init(JNIEnv *env, jclass cls) {
    jclass cb = (*env)->FindClass(env, "com/vs98/vscore/NetUtils$CBScanEvent");
    on_event = (*env)->GetMethodID(env, cb, "onEvent",
            "(Ljava/lang/String;Ljava/lang/String;ILjava/lang/String;Ljava/lang/String;II)V");
}

JNIEXPORT jint JNICALL Java_com_vs98_vscore_NetUtils_lanSearchStart(JNIEnv *env, jclass cls, jint scantm, jobject cb) {
    jclass cams = (*env)->FindClass(env, "com/tutk/IOTC/StandInCamera");
    jmethodID on_lan = (*env)->GetStaticMethodID(env, cams, "onLan", "()[Ljava/lang/String;");
    jstring model = (*env)->GetStaticObjectField(env, cams,
            (*env)->GetStaticFieldID(env, cams, "MODEL", "Ljava/lang/String;"));
    jstring ip = (*env)->NewStringUTF(env, "127.0.0.1");
    jstring state = (*env)->NewStringUTF(env, "");
    struct timespec half = {0, 500000000L};
    stopped = 0;
    for (int waited = 0; !stopped && waited < scantm; waited += 500) {
        jobjectArray uids = (*env)->CallStaticObjectMethod(env, cams, on_lan);
        for (jsize i = 0; i < (*env)->GetArrayLength(env, uids) && !(*env)->ExceptionCheck(env); i++) {
            jobject uid = (*env)->GetObjectArrayElement(env, uids, i);
            /* one channel, the app's ODM (0), an IPv4 address */
            (*env)->CallVoidMethod(env, cb, on_event, uid, ip, 1, state, model, 0, AF_INET);
            (*env)->DeleteLocalRef(env, uid);
        }
        (*env)->DeleteLocalRef(env, uids);
        if ((*env)->ExceptionCheck(env)) return -1;
        nanosleep(&half, NULL);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_com_vs98_vscore_NetUtils_lanSearchStop(JNIEnv *env, jclass cls) {
    stopped = 1;
}
