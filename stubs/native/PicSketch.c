/*
 * Stand-in for libPicSketch, the native sketch renderer, which is not rebuilt here. It binds
 * NativeFunc's two calls: setPenTex keeps a copy of the pen texture, exit frees it.
 */
#include <jni.h>
#include <stdlib.h>

static jint *pen_tex = NULL;
static jint pen_width = 0;
static jint pen_height = 0;

JNIEXPORT void JNICALL Java_com_prinotra_android_PicSketch_NativeFunc_setPenTex(
        JNIEnv *env, jclass cls, jintArray pixels, jint width, jint height) {
    jsize count = (*env)->GetArrayLength(env, pixels);
    jint *copy = malloc(sizeof(jint) * (count > 0 ? count : 1));
    if (copy == NULL) return;
    (*env)->GetIntArrayRegion(env, pixels, 0, count, copy);
    free(pen_tex);
    pen_tex = copy;
    pen_width = width;
    pen_height = height;
}

JNIEXPORT void JNICALL Java_com_prinotra_android_PicSketch_NativeFunc_exit(JNIEnv *env, jclass cls) {
    free(pen_tex);
    pen_tex = NULL;
    pen_width = 0;
    pen_height = 0;
}
