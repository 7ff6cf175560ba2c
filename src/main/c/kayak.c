/*
 * kayak: the native GIF encoder behind encoder/GifEncoder.java, built on giflib.
 * Each frame gets its own 256-colour palette (giflib's quantiser) and a graphics control
 * extension with its delay; setRepeat writes the NETSCAPE2.0 loop count.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <gif_lib.h>

#define FN(name) Java_com_pelratra_studio_videotogif_encoder_GifEncoder_##name

typedef struct {
    GifFileType *gif;
    int width, height;
    int sample;                /* palette built from every sample-th pixel; 1 = all */
    int frames;                /* frames written so far */
    GifByteType *index;        /* width * height palette indices */
    ColorMapObject *map;       /* the frame's palette, copied by giflib for each image */
} Encoder;

JNIEXPORT jlong JNICALL FN(nativeInit)(JNIEnv *env, jobject thiz, jobject owner,
                                       jint width, jint height, jstring savepath)
{
    int err = 0;
    const char *path;
    GifFileType *gif;
    Encoder *e;
    if (width <= 0 || height <= 0 || savepath == NULL)
        return 0;
    path = (*env)->GetStringUTFChars(env, savepath, NULL);
    if (path == NULL)
        return 0;
    gif = EGifOpenFileName(path, false, &err);
    (*env)->ReleaseStringUTFChars(env, savepath, path);
    if (gif == NULL)
        return 0;
    e = calloc(1, sizeof(Encoder));
    if (e != NULL) {
        e->index = malloc((size_t) width * height);
        e->map = GifMakeMapObject(256, NULL);
    }
    /* GIF89a is needed for the delay and loop extensions; no global palette. */
    EGifSetGifVersion(gif, true);
    if (e == NULL || e->index == NULL || e->map == NULL
            || EGifPutScreenDesc(gif, width, height, 8, 0, NULL) == GIF_ERROR) {
        EGifCloseFile(gif, &err);
        if (e != NULL) {
            free(e->index);
            GifFreeMapObject(e->map);
            free(e);
        }
        return 0;
    }
    e->gif = gif;
    e->width = width;
    e->height = height;
    e->sample = 10;
    return (jlong) (intptr_t) e;
}

/* Loop count: 0 plays forever. It must come before the first image, so it is ignored after. */
JNIEXPORT void JNICALL FN(nativeSetRepeat)(JNIEnv *env, jobject thiz, jlong handle, jint repeat)
{
    Encoder *e = (Encoder *) (intptr_t) handle;
    GifByteType loop[3];
    if (e == NULL || e->frames > 0 || repeat < 0)
        return;
    loop[0] = 1;
    loop[1] = repeat & 0xff;
    loop[2] = (repeat >> 8) & 0xff;
    EGifPutExtensionLeader(e->gif, APPLICATION_EXT_FUNC_CODE);
    EGifPutExtensionBlock(e->gif, 11, "NETSCAPE2.0");
    EGifPutExtensionBlock(e->gif, 3, loop);
    EGifPutExtensionTrailer(e->gif);
}

/*
 * Quality is the pixel sampling step of the palette search, as in the common Java GIF
 * encoders: 1 looks at every pixel (best), larger values are faster; kept within 1..30.
 */
JNIEXPORT void JNICALL FN(nativeSetQuality)(JNIEnv *env, jobject thiz, jlong handle, jint quality)
{
    Encoder *e = (Encoder *) (intptr_t) handle;
    if (e == NULL)
        return;
    e->sample = quality < 1 ? 1 : quality > 30 ? 30 : quality;
}

/* Index of the palette colour nearest to (r, g, b) among the first n. */
static int nearest(const GifColorType *pal, int n, int r, int g, int b)
{
    int i, best = 0;
    long bestDist = -1;
    for (i = 0; i < n; i++) {
        long dr = pal[i].Red - r, dg = pal[i].Green - g, db = pal[i].Blue - b;
        long d = dr * dr + dg * dg + db * db;
        if (bestDist < 0 || d < bestDist) {
            bestDist = d;
            best = i;
        }
    }
    return best;
}

/* Pixels are ARGB ints, row by row, stride = width; alpha is ignored. Delay is in ms. */
JNIEXPORT jboolean JNICALL FN(nativeAddFrame)(JNIEnv *env, jobject thiz, jlong handle,
                                              jintArray pixels, jint delay)
{
    Encoder *e = (Encoder *) (intptr_t) handle;
    GifColorType *pal;
    GraphicsControlBlock gcb;
    GifByteType ext[4], *rgb;
    short *cache;
    long sums[256][4];
    int total, count, colors = 256, i, ok;
    jint *px;
    if (e == NULL || pixels == NULL)
        return JNI_FALSE;
    total = e->width * e->height;
    if ((*env)->GetArrayLength(env, pixels) < total)
        return JNI_FALSE;
    count = (total + e->sample - 1) / e->sample;
    rgb = malloc((size_t) count * 4);
    cache = malloc(32768 * sizeof(short));
    px = (*env)->GetIntArrayElements(env, pixels, NULL);
    if (rgb == NULL || cache == NULL || px == NULL) {
        free(rgb);
        free(cache);
        if (px != NULL)
            (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
        return JNI_FALSE;
    }
    /* Palette from the sampled pixels: planes r, g, b, then room for the quantiser's own indices. */
    for (i = 0; i < count; i++) {
        jint p = px[i * e->sample];
        rgb[i] = (p >> 16) & 0xff;
        rgb[count + i] = (p >> 8) & 0xff;
        rgb[2 * count + i] = p & 0xff;
    }
    pal = e->map->Colors;
    ok = GifQuantizeBuffer(count, 1, &colors, rgb, rgb + count, rgb + 2 * count,
                           rgb + 3 * count, pal) != GIF_ERROR;
    /* Every pixel takes the nearest colour (cached per 15-bit colour); then each palette entry
       becomes the exact mean of its pixels, so flat areas keep their true colour. */
    memset(cache, 0xff, 32768 * sizeof(short));
    memset(sums, 0, sizeof(sums));
    for (i = 0; ok && i < total; i++) {
        int r = (px[i] >> 16) & 0xff, g = (px[i] >> 8) & 0xff, b = px[i] & 0xff;
        int key = ((r >> 3) << 10) | ((g >> 3) << 5) | (b >> 3);
        if (cache[key] < 0)
            cache[key] = nearest(pal, colors, (r & 0xf8) | 4, (g & 0xf8) | 4, (b & 0xf8) | 4);
        e->index[i] = (GifByteType) cache[key];
        sums[cache[key]][0] += r;
        sums[cache[key]][1] += g;
        sums[cache[key]][2] += b;
        sums[cache[key]][3]++;
    }
    for (i = 0; ok && i < 256; i++) {
        if (sums[i][3] > 0) {
            pal[i].Red = sums[i][0] / sums[i][3];
            pal[i].Green = sums[i][1] / sums[i][3];
            pal[i].Blue = sums[i][2] / sums[i][3];
        }
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, JNI_ABORT);
    free(rgb);
    free(cache);
    /* Graphics control extension: delay in centiseconds, rounded. */
    gcb.DisposalMode = DISPOSE_DO_NOT;
    gcb.UserInputFlag = false;
    gcb.DelayTime = delay < 0 ? 0 : (delay + 5) / 10;
    gcb.TransparentColor = NO_TRANSPARENT_COLOR;
    EGifGCBToExtension(&gcb, ext);
    ok = ok && EGifPutExtension(e->gif, GRAPHICS_EXT_FUNC_CODE, 4, ext) != GIF_ERROR
            && EGifPutImageDesc(e->gif, 0, 0, e->width, e->height, false, e->map) != GIF_ERROR
            && EGifPutLine(e->gif, e->index, total) != GIF_ERROR;
    if (ok)
        e->frames++;
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Writes the trailer, closes the file and frees the encoder; 0 does nothing. */
JNIEXPORT void JNICALL FN(nativeClose)(JNIEnv *env, jobject thiz, jlong handle)
{
    Encoder *e = (Encoder *) (intptr_t) handle;
    int err = 0;
    if (e == NULL)
        return;
    EGifCloseFile(e->gif, &err);
    GifFreeMapObject(e->map);
    free(e->index);
    free(e);
}
