/*
 * Stand-in for the game's native library "llhsdk" (loaded by JniBridge's static init).
 * The real library is the game engine's side of the SDK bridge; here each callback that
 * JniBridge declares native only prints what it got, one line per call, prefixed "llhsdk:".
 * The line goes to Java's System.out, so it reaches the same console as the Java side and a
 * host that reads System.out sees it.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

/* The line being built by the calling thread. */
static __thread char line[8192];
static __thread size_t length;

static void add(const char *format, ...) {
    va_list args;
    va_start(args, format);
    if (length < sizeof(line)) {
        int n = vsnprintf(line + length, sizeof(line) - length, format, args);
        if (n > 0) {
            length += (size_t) n < sizeof(line) - length ? (size_t) n : sizeof(line) - length - 1;
        }
    }
    va_end(args);
}

/* Prints a Java string argument; a null string prints as null. */
static void print_string(JNIEnv *env, const char *name, jstring value) {
    if (value == NULL) {
        add(" %s=null", name);
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    add(" %s=\"%s\"", name, chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

static void print_int(const char *name, jint value) {
    add(" %s=%d", name, (int) value);
}

static void print_bool(const char *name, jboolean value) {
    add(" %s=%s", name, value ? "true" : "false");
}

static void begin(const char *method) {
    length = 0;
    line[0] = 0;
    add("llhsdk: %s", method);
}

/* System.out.println(line) */
static void end(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, line);
    (*env)->CallVoidMethod(env, out, println, text);
    (*env)->DeleteLocalRef(env, text);
    (*env)->DeleteLocalRef(env, printStream);
    (*env)->DeleteLocalRef(env, out);
    (*env)->DeleteLocalRef(env, system);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callQuerySkusResult(
        JNIEnv *env, jobject self, jstring skus, jstring failedSkuIds) {
    begin("callQuerySkusResult");
    print_string(env, "skus", skus);
    print_string(env, "failedSkuIds", failedSkuIds);
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserForbidden(
        JNIEnv *env, jobject self) {
    begin("callUserForbidden");
    end(env);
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
    end(env);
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
    end(env);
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
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callCSUnreadMsg(
        JNIEnv *env, jobject self, jint sum) {
    begin("callCSUnreadMsg");
    print_int("sum", sum);
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callLauchUrlUpdated(
        JNIEnv *env, jobject self, jstring url) {
    begin("callLauchUrlUpdated");
    print_string(env, "url", url);
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callDeviceScore(
        JNIEnv *env, jobject self, jstring data) {
    begin("callDeviceScore");
    print_string(env, "data", data);
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callUserDoInProtocolView(
        JNIEnv *env, jobject self, jboolean accept) {
    begin("callUserDoInProtocolView");
    print_bool("accept", accept);
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callFbAppInviteResult(
        JNIEnv *env, jobject self, jboolean success, jint errorCode, jstring errorCodeDetail) {
    begin("callFbAppInviteResult");
    print_bool("success", success);
    print_int("errorCode", errorCode);
    print_string(env, "errorCodeDetail", errorCodeDetail);
    end(env);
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
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callRegionResult(
        JNIEnv *env, jobject self, jstring extra) {
    begin("callRegionResult");
    print_string(env, "extra", extra);
    end(env);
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
    end(env);
}

JNIEXPORT void JNICALL Java_com_galnotra_sdk_base_jni_JniBridge_callIdentified(
        JNIEnv *env, jobject self) {
    begin("callIdentified");
    end(env);
}
