/*
 * Stand-in for the imagesdk native library (the outside image SDK behind
 * Renbenix.Android.SDK.Image360JNI). The SDK is licence-checked: Verify always refuses, and no
 * effect image is made: ProcessEffectImage and GetImageData answer with an empty array and the
 * image size is 0, which the app's effect screen handles.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_Renbenix_Android_SDK_Image360JNI_test(JNIEnv *env, jobject self, jint a) {
    return a;
}

JNIEXPORT jboolean JNICALL Java_Renbenix_Android_SDK_Image360JNI_Verify(JNIEnv *env, jobject self, jstring key) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Renbenix_Android_SDK_Image360JNI_SetImageFromJpegData(
        JNIEnv *env, jobject self, jbyteArray dest, jint len, jint maxRgbaLen) {
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_Renbenix_Android_SDK_Image360JNI_SetImageFromRgbaIntArray(
        JNIEnv *env, jobject self, jbyteArray rgba, jint width, jint height, jint rowBytes) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_Renbenix_Android_SDK_Image360JNI_FreeImage(JNIEnv *env, jobject self) {}

JNIEXPORT jintArray JNICALL Java_Renbenix_Android_SDK_Image360JNI_ProcessEffectImage(
        JNIEnv *env, jobject self, jstring effectKey, jboolean version) {
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jintArray JNICALL Java_Renbenix_Android_SDK_Image360JNI_GetImageData(JNIEnv *env, jobject self) {
    return (*env)->NewIntArray(env, 0);
}

JNIEXPORT jint JNICALL Java_Renbenix_Android_SDK_Image360JNI_GetImageHeight(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_Renbenix_Android_SDK_Image360JNI_GetImageWidth(JNIEnv *env, jobject self) {
    return 0;
}
