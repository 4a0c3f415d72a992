/*
 * Stand-in for the game's native library "llhsdk" (loaded by JniBridge's static init).
 * The real library is the game engine's side of the SDK bridge; here each callback that
 * JniBridge declares native only prints what it got, one line per call, prefixed "llhsdk:".
 * The lines are also kept, for stand.in.llhsdk.NativeCalls.calls().
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

static char recorded[1 << 20];
static size_t recorded_len;
static pthread_mutex_t recorded_lock = PTHREAD_MUTEX_INITIALIZER;

/* printf, and the same text appended to what is kept (while there is room). The caller holds
 * recorded_lock from begin() to end(), so lines from two threads never mix. */
static void out(const char *format, ...) {
    va_list args;
    va_start(args, format);
    vprintf(format, args);
    va_end(args);
    size_t room = sizeof(recorded) - recorded_len;
    va_start(args, format);
    int n = vsnprintf(recorded + recorded_len, room, format, args);
    va_end(args);
    if (n > 0) {
        recorded_len += (size_t) n < room ? (size_t) n : room - 1;
    }
}

JNIEXPORT jstring JNICALL Java_stand_in_llhsdk_NativeCalls_calls(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&recorded_lock);
    jstring lines = (*env)->NewStringUTF(env, recorded);
    pthread_mutex_unlock(&recorded_lock);
    return lines;
}

/* Prints a Java string argument; a null string prints as null. */
static void print_string(JNIEnv *env, const char *name, jstring value) {
    if (value == NULL) {
        out(" %s=null", name);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    out(" %s=\"%s\"", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void print_int(const char *name, jint value) {
    out(" %s=%d", name, (int) value);
}

static void print_bool(const char *name, jboolean value) {
    out(" %s=%s", name, value ? "true" : "false");
}

static void begin(const char *method) {
    pthread_mutex_lock(&recorded_lock);
    out("llhsdk: %s", method);
}

static void end(void) {
    out("\n");
    fflush(stdout);
    pthread_mutex_unlock(&recorded_lock);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callQuerySkusResult(
        JNIEnv *env, jobject self, jstring skus, jstring failedSkuIds) {
    begin("callQuerySkusResult");
    print_string(env, "skus", skus);
    print_string(env, "failedSkuIds", failedSkuIds);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserForbidden(
        JNIEnv *env, jobject self) {
    begin("callUserForbidden");
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callPayFinished(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jint productCount, jstring productIds, jint state) {
    begin("callPayFinished");
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    print_int("productCount", productCount);
    print_string(env, "productIds", productIds);
    print_int("state", state);
    end();
}

/* Login, bind and switch results share one shape. */
static void print_account_result(JNIEnv *env, const char *method, jboolean success, jint errorCode,
        jstring errorCodeDetail, jint type, const char *fifthName, jint fifth, jstring uid, jstring token) {
    begin(method);
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    print_int("type", type);
    print_int(fifthName, fifth);
    print_string(env, "uid", uid);
    print_string(env, "token", token);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callSwitchFinished(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jint type, jint switched, jstring uid, jstring token) {
    print_account_result(env, "callSwitchFinished", success, errorCode, errorCodeDetail, type,
            "switched", switched, uid, token);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callBindFinished(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jint type, jint binded, jstring uid, jstring token) {
    print_account_result(env, "callBindFinished", success, errorCode, errorCodeDetail, type,
            "binded", binded, uid, token);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callLoginFinished(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jint type, jint authType, jstring uid, jstring token) {
    print_account_result(env, "callLoginFinished", success, errorCode, errorCodeDetail, type,
            "authType", authType, uid, token);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callGoogleAidReceived(
        JNIEnv *env, jobject self, jstring aid) {
    begin("callGoogleAidReceived");
    print_string(env, "aid", aid);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callCSUnreadMsg(
        JNIEnv *env, jobject self, jint sum) {
    begin("callCSUnreadMsg");
    print_int("sum", sum);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callLauchUrlUpdated(
        JNIEnv *env, jobject self, jstring url) {
    begin("callLauchUrlUpdated");
    print_string(env, "url", url);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDeviceScore(
        JNIEnv *env, jobject self, jstring data) {
    begin("callDeviceScore");
    print_string(env, "data", data);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserDoInProtocolView(
        JNIEnv *env, jobject self, jboolean accept) {
    begin("callUserDoInProtocolView");
    print_bool("accept", accept);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callFbAppInviteResult(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail) {
    begin("callFbAppInviteResult");
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callFbFriendsQueried(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jint size, jboolean hasMore, jstring data) {
    begin("callFbFriendsQueried");
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    print_int("size", size);
    print_bool("hasMore", hasMore);
    print_string(env, "data", data);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callRegionResult(
        JNIEnv *env, jobject self, jstring extra) {
    begin("callRegionResult");
    print_string(env, "extra", extra);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callVerifyService(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail,
        jstring googleToken, jstring googleSign) {
    begin("callVerifyService");
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    print_string(env, "googleToken", googleToken);
    print_string(env, "googleSign", googleSign);
    end();
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callIdentified(
        JNIEnv *env, jobject self) {
    begin("callIdentified");
    end();
}
