/*
 * Plain stand-in for libmediaserver_jni: the natives of MediaServer and of the download
 * TaskManager, bridged to standin.natives.MediaServerStandIn and DownloadEngineStandIn; see
 * README.md.
 */
#include "bridge.h"

#define S(name) Java_com_alnolia_mediaserver_MediaServer_##name
#define T(name) Java_com_alnolia_mediaserver_download_TaskManager_##name

JNIEXPORT jint JNICALL S(init)(JNIEnv *env, jclass c, jint port, jstring root) {
    CALL(Int, -1, SERVER, "init", "(ILjava/lang/String;)I", port, root);
}

JNIEXPORT void JNICALL S(run)(JNIEnv *env, jclass c) {
    CALL_VOID(SERVER, "run", "()V");
}

JNIEXPORT void JNICALL S(fini)(JNIEnv *env, jclass c) {
    CALL_VOID(SERVER, "fini", "()V");
}

JNIEXPORT jint JNICALL S(getHttpListenPort)(JNIEnv *env, jclass c) {
    CALL(Int, 0, SERVER, "getHttpListenPort", "()I");
}

JNIEXPORT jint JNICALL T(native_1createTask)(JNIEnv *env, jobject o, jstring url, jstring name, jboolean start) {
    CALL(Int, -1, ENGINE, "createTask", "(Ljava/lang/String;Ljava/lang/String;Z)I", url, name, start);
}

JNIEXPORT jint JNICALL T(native_1startTask)(JNIEnv *env, jobject o, jlong id) {
    CALL(Int, -1, ENGINE, "startTask", "(J)I", id);
}

JNIEXPORT void JNICALL T(native_1stopTask)(JNIEnv *env, jobject o, jlong id) {
    CALL_VOID(ENGINE, "stopTask", "(J)V", id);
}

JNIEXPORT void JNICALL T(native_1destroyTask)(JNIEnv *env, jobject o, jlong id, jboolean deleteFile) {
    CALL_VOID(ENGINE, "destroyTask", "(JZ)V", id, deleteFile);
}

JNIEXPORT void JNICALL T(native_1addServerResource)(JNIEnv *env, jobject o, jlong id, jstring url) {
    CALL_VOID(ENGINE, "addServerResource", "(JLjava/lang/String;)V", id, url);
}

JNIEXPORT jstring JNICALL T(native_1getTasks)(JNIEnv *env, jobject o) {
    CALL(Object, NULL, ENGINE, "getTasks", "()Ljava/lang/String;");
}
