/*
 * Plain stand-in for libdownloadengine: DownloadEngine's natives, bridged to
 * standin.natives.DownloadEngineStandIn; see README.md.
 */
#include "bridge.h"

#define F(name) Java_com_alnolia_mediaserver_downloadengine_DownloadEngine_##name

JNIEXPORT jint JNICALL F(init)(JNIEnv *env, jclass c, jstring path) {
    CALL(Int, -1, ENGINE, "init", "(Ljava/lang/String;)I", path);
}

JNIEXPORT void JNICALL F(fini)(JNIEnv *env, jclass c) {
    CALL_VOID(ENGINE, "fini", "()V");
}

JNIEXPORT jstring JNICALL F(getPeerID)(JNIEnv *env, jclass c) {
    CALL(Object, NULL, ENGINE, "getPeerID", "()Ljava/lang/String;");
}

JNIEXPORT jint JNICALL F(setNetworkType)(JNIEnv *env, jclass c, jint type) {
    CALL(Int, -1, ENGINE, "setNetworkType", "(I)I", type);
}

JNIEXPORT jint JNICALL F(setDownloadPath)(JNIEnv *env, jclass c, jstring path) {
    CALL(Int, -1, ENGINE, "setDownloadPath", "(Ljava/lang/String;)I", path);
}

JNIEXPORT jint JNICALL F(loadTasks)(JNIEnv *env, jclass c, jstring path) {
    CALL(Int, -1, ENGINE, "loadTasks", "(Ljava/lang/String;)I", path);
}
