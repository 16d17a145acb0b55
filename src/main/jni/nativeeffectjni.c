/*
 * nativeeffectjni: the photo filters behind nativeapp/commons/NativeEffect.
 * Every function takes packed ARGB pixels (as Bitmap.getPixels gives them) and returns a new
 * array of the same pixel count; alpha is kept from the base image.
 * A table is 256 pixels: entry v holds, in its red, green and blue, what level v of that channel
 * becomes.
 */
#include <jni.h>
#include <stdlib.h>

#define A(p) (((unsigned int)(p) >> 24) & 0xff)
#define R(p) (((p) >> 16) & 0xff)
#define G(p) (((p) >> 8) & 0xff)
#define B(p) ((p) & 0xff)
#define ARGB(a, r, g, b) ((jint)(((unsigned int)(a) << 24) | ((r) << 16) | ((g) << 8) | (b)))

static int clamp(int v) { return v < 0 ? 0 : (v > 255 ? 255 : v); }

static int overlay_ch(int base, int top) {
    return base < 128 ? 2 * base * top / 255 : 255 - 2 * (255 - base) * (255 - top) / 255;
}

static int softlight_ch(int base, int top) {
    /* the pegtop soft light: (1 - 2t) b^2 + 2 t b */
    return clamp((base * base * (255 - 2 * top) / 255 + 2 * top * base) / 255);
}

static int screen_ch(int base, int top) { return clamp(base + top - base * top / 255); }

static int multiply_ch(int base, int top) { return base * top / 255; }

/* mixes blend into base by the top layer's alpha times opacity (0..255) */
static int mix(int base, int blend, int alpha) { return (base * (255 - alpha) + blend * alpha) / 255; }

typedef int (*blend_fn)(int, int);

static jint blend_px(jint base, jint top, blend_fn f, int opacity) {
    int a = A(top) * opacity / 255;
    return ARGB(A(base), mix(R(base), f(R(base), R(top)), a), mix(G(base), f(G(base), G(top)), a),
                mix(B(base), f(B(base), B(top)), a));
}

static jint table_px(jint p, const jint *t) {
    return ARGB(A(p), R(t[R(p)]), G(t[G(p)]), B(t[B(p)]));
}

static jint gray_px(jint p) {
    int y = (R(p) * 299 + G(p) * 587 + B(p) * 114) / 1000;
    return ARGB(A(p), y, y, y);
}

static jintArray new_array(JNIEnv *env, const jint *px, int len) {
    jintArray ret = (*env)->NewIntArray(env, len);
    if (ret != NULL) (*env)->SetIntArrayRegion(env, ret, 0, len, px);
    return ret;
}

static jint *get(JNIEnv *env, jintArray a, int len) {
    jint *buf = malloc(sizeof(jint) * (len > 0 ? len : 1));
    int n = (*env)->GetArrayLength(env, a);
    (*env)->GetIntArrayRegion(env, a, 0, n < len ? n : len, buf);
    return buf;
}

static jint *get_table(JNIEnv *env, jintArray a) {
    jint *t = calloc(256, sizeof(jint));
    int n = (*env)->GetArrayLength(env, a);
    (*env)->GetIntArrayRegion(env, a, 0, n < 256 ? n : 256, t);
    return t;
}

/* one pass of a 3x3 kernel over rows of width w; edge pixels are copied */
static void convolve(const jint *src, jint *dst, int w, int len, const int k[9], int div) {
    int h = w > 0 ? len / w : 0;
    for (int i = 0; i < len; i++) dst[i] = src[i];
    for (int y = 1; y < h - 1; y++) {
        for (int x = 1; x < w - 1; x++) {
            int r = 0, g = 0, b = 0, n = 0;
            for (int dy = -1; dy <= 1; dy++) {
                for (int dx = -1; dx <= 1; dx++, n++) {
                    jint p = src[(y + dy) * w + x + dx];
                    r += R(p) * k[n];
                    g += G(p) * k[n];
                    b += B(p) * k[n];
                }
            }
            jint c = src[y * w + x];
            dst[y * w + x] = ARGB(A(c), clamp(r / div), clamp(g / div), clamp(b / div));
        }
    }
}

static const int GAUSS[9] = {1, 2, 1, 2, 4, 2, 1, 2, 1};
static const int SHARPEN[9] = {0, -1, 0, -1, 5, -1, 0, -1, 0};

static jintArray passes(JNIEnv *env, jintArray data, jint width, jint length, jint time,
                        const int k[9], int div) {
    jint *a = get(env, data, length);
    jint *b = malloc(sizeof(jint) * (length > 0 ? length : 1));
    for (int i = 0; i < time; i++) {
        convolve(a, b, width, length, k, div);
        jint *t = a; a = b; b = t;
    }
    jintArray ret = new_array(env, a, length);
    free(a);
    free(b);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doSharpenEffect(
        JNIEnv *env, jobject self, jintArray data, jint width, jint length, jint time) {
    return passes(env, data, width, length, time, SHARPEN, 1);
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doGaussianEffect(
        JNIEnv *env, jobject self, jintArray data, jint width, jint length, jint time) {
    return passes(env, data, width, length, time, GAUSS, 16);
}

/*
 * Blurs blur, shows the blurred pixels where overlay (the mask) is opaque and the sharp ones where
 * it is clear, then draws background over the result by its alpha.
 */
JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doGaussianDstOverOverlay(
        JNIEnv *env, jobject self, jintArray blur, jintArray overlay, jintArray background, jint len, jint w) {
    jint *src = get(env, blur, len), *mask = get(env, overlay, len), *top = get(env, background, len);
    jint *soft = malloc(sizeof(jint) * (len > 0 ? len : 1));
    convolve(src, soft, w, len, GAUSS, 16);
    for (int i = 0; i < len; i++) {
        int m = A(mask[i]), t = A(top[i]);
        int r = mix(R(src[i]), R(soft[i]), m), g = mix(G(src[i]), G(soft[i]), m), b = mix(B(src[i]), B(soft[i]), m);
        src[i] = ARGB(A(src[i]), mix(r, R(top[i]), t), mix(g, G(top[i]), t), mix(b, B(top[i]), t));
    }
    jintArray ret = new_array(env, src, len);
    free(src); free(mask); free(top); free(soft);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doBlackWhite(
        JNIEnv *env, jobject self, jintArray data, jint len) {
    jint *p = get(env, data, len);
    for (int i = 0; i < len; i++) p[i] = gray_px(p[i]);
    jintArray ret = new_array(env, p, len);
    free(p);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doTable(
        JNIEnv *env, jobject self, jintArray data, jint len, jintArray table) {
    jint *p = get(env, data, len), *t = get_table(env, table);
    for (int i = 0; i < len; i++) p[i] = table_px(p[i], t);
    jintArray ret = new_array(env, p, len);
    free(p); free(t);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doMultiply(
        JNIEnv *env, jobject self, jintArray data, jintArray filter, jint len, jint alpha) {
    jint *p = get(env, data, len), *f = get(env, filter, len);
    for (int i = 0; i < len; i++) p[i] = blend_px(p[i], f[i], multiply_ch, clamp(alpha));
    jintArray ret = new_array(env, p, len);
    free(p); free(f);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doScreen(
        JNIEnv *env, jobject self, jintArray base, jintArray over, jint length) {
    jint *p = get(env, base, length), *o = get(env, over, length);
    for (int i = 0; i < length; i++) p[i] = blend_px(p[i], o[i], screen_ch, 255);
    jintArray ret = new_array(env, p, length);
    free(p); free(o);
    return ret;
}

/* the table, then the overlay layer in soft light */
JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doTableSoftLight(
        JNIEnv *env, jobject self, jintArray base, jintArray table, jintArray over, jint length) {
    jint *p = get(env, base, length), *t = get_table(env, table), *o = get(env, over, length);
    for (int i = 0; i < length; i++) p[i] = blend_px(table_px(p[i], t), o[i], softlight_ch, 255);
    jintArray ret = new_array(env, p, length);
    free(p); free(t); free(o);
    return ret;
}

/* black and white, the overlay layer in overlay mode, then the table */
JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doBlackWhiteOverlayFindTable(
        JNIEnv *env, jobject self, jintArray base, jintArray over, jintArray table, jint length) {
    jint *p = get(env, base, length), *o = get(env, over, length), *t = get_table(env, table);
    for (int i = 0; i < length; i++) p[i] = table_px(blend_px(gray_px(p[i]), o[i], overlay_ch, 255), t);
    jintArray ret = new_array(env, p, length);
    free(p); free(t); free(o);
    return ret;
}

/* the first layer in overlay mode, the table, then the second layer multiplied */
JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doOverlayFindTableMultiply(
        JNIEnv *env, jobject self, jintArray base, jintArray over1, jintArray table, jintArray over2, jint length) {
    jint *p = get(env, base, length), *o1 = get(env, over1, length), *t = get_table(env, table),
         *o2 = get(env, over2, length);
    for (int i = 0; i < length; i++)
        p[i] = blend_px(table_px(blend_px(p[i], o1[i], overlay_ch, 255), t), o2[i], multiply_ch, 255);
    jintArray ret = new_array(env, p, length);
    free(p); free(o1); free(t); free(o2);
    return ret;
}

/* the overlay layer in overlay mode, then the table */
JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doOverlayTable(
        JNIEnv *env, jobject self, jintArray base, jintArray table, jintArray over, jint length) {
    jint *p = get(env, base, length), *t = get_table(env, table), *o = get(env, over, length);
    for (int i = 0; i < length; i++) p[i] = table_px(blend_px(p[i], o[i], overlay_ch, 255), t);
    jintArray ret = new_array(env, p, length);
    free(p); free(t); free(o);
    return ret;
}

JNIEXPORT jintArray JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_doOverlay(
        JNIEnv *env, jobject self, jintArray base, jintArray over, jint length) {
    jint *p = get(env, base, length), *o = get(env, over, length);
    for (int i = 0; i < length; i++) p[i] = blend_px(p[i], o[i], overlay_ch, 255);
    jintArray ret = new_array(env, p, length);
    free(p); free(o);
    return ret;
}

/* answers with its argument, so a caller sees that the library is loaded */
JNIEXPORT jint JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_test(
        JNIEnv *env, jobject self, jint d) {
    return d;
}

/* deprecated: the filters keep no state between calls */
JNIEXPORT void JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_init(JNIEnv *env, jobject self) {}

JNIEXPORT void JNICALL Java_com_taldenix_android_nativeapp_commons_NativeEffect_clean(JNIEnv *env, jobject self) {}
