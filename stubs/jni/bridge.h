/*
 * Plain stand-ins for the native libraries the app loads: each JNI function is a thin bridge
 * to a static method of a Java stand-in class in stubs/standin/natives; see README.md.
 */
#ifndef STANDIN_BRIDGE_H
#define STANDIN_BRIDGE_H

#include <jni.h>

#define ENGINE "standin/natives/DownloadEngineStandIn"
#define SERVER "standin/natives/MediaServerStandIn"

static jmethodID standin_method(JNIEnv *env, const char *cls, const char *name, const char *sig, jclass *out) {
    *out = (*env)->FindClass(env, cls);
    return *out ? (*env)->GetStaticMethodID(env, *out, name, sig) : NULL;
}

#define CALL(kind, ret, cls, name, sig, ...) \
    jclass k; jmethodID m = standin_method(env, cls, name, sig, &k); \
    if (!m) return ret; \
    return (*env)->CallStatic##kind##Method(env, k, m, ##__VA_ARGS__)

#define CALL_VOID(cls, name, sig, ...) \
    jclass k; jmethodID m = standin_method(env, cls, name, sig, &k); \
    if (m) (*env)->CallStaticVoidMethod(env, k, m, ##__VA_ARGS__)

#endif
