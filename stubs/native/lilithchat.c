/*
 * Stand-in for the chat's native library "lilithchat" (loaded by LilithChatInternal): the host
 * probes of NetworkCheckManager. Each one resolves the host as the JVM does (InetAddress, so the
 * JVM's hosts mapping applies), then makes a real TCP connection to the port (a number or a
 * service name such as "https") and answers the milliseconds it took, at least 1, or -1 when the
 * host is unknown or the connection fails within the timeout.
 */
#include <jni.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

static int resolve(JNIEnv *env, jstring host, char *ip, size_t size) {
    jclass cls = (*env)->FindClass(env, "java/net/InetAddress");
    jmethodID byName = (*env)->GetStaticMethodID(env, cls, "getByName", "(Ljava/lang/String;)Ljava/net/InetAddress;");
    jmethodID address = (*env)->GetMethodID(env, cls, "getHostAddress", "()Ljava/lang/String;");
    jobject inet = (*env)->CallStaticObjectMethod(env, cls, byName, host);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    jstring text = (jstring) (*env)->CallObjectMethod(env, inet, address);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    strncpy(ip, chars, size - 1);
    ip[size - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, text, chars);
    return 0;
}

static long long now_us(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000000LL + ts.tv_nsec / 1000;
}

static jlong probe(JNIEnv *env, jstring host, jstring port, int timeout_ms) {
    char ip[64];
    if (host == NULL || port == NULL || resolve(env, host, ip, sizeof ip) != 0) {
        return -1;
    }
    const char *service = (*env)->GetStringUTFChars(env, port, NULL);
    struct addrinfo hints, *res = NULL;
    memset(&hints, 0, sizeof hints);
    hints.ai_socktype = SOCK_STREAM;
    hints.ai_flags = AI_NUMERICHOST;
    int rc = getaddrinfo(ip, service, &hints, &res);
    (*env)->ReleaseStringUTFChars(env, port, service);
    if (rc != 0) {
        return -1;
    }
    jlong result = -1;
    int fd = socket(res->ai_family, SOCK_STREAM, 0);
    if (fd >= 0) {
        long long start = now_us();
        fcntl(fd, F_SETFL, fcntl(fd, F_GETFL) | O_NONBLOCK);
        int done = connect(fd, res->ai_addr, res->ai_addrlen);
        if (done != 0 && errno == EINPROGRESS) {
            struct pollfd p = {fd, POLLOUT, 0};
            int err = 0;
            socklen_t len = sizeof err;
            if (poll(&p, 1, timeout_ms) == 1 && getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &len) == 0 && err == 0) {
                done = 0;
            }
        }
        if (done == 0) {
            result = (now_us() - start + 999) / 1000;
            if (result < 1) {
                result = 1;
            }
        }
        close(fd);
    }
    freeaddrinfo(res);
    return result;
}

JNIEXPORT jlong JNICALL Java_sh_lilith_lilithchat_jni_NetworkCheckManager_testConnection(JNIEnv *env, jclass cls, jstring host, jstring port) {
    return probe(env, host, port, 5000);
}

JNIEXPORT jlong JNICALL Java_sh_lilith_lilithchat_jni_NetworkCheckManager_testConnectionNoLoop(JNIEnv *env, jclass cls, jstring host, jstring port, jint timeout) {
    return probe(env, host, port, timeout);
}
