/*
 * libaide: the native half of com.bravirex (Aide) and com.bravirex.fre (AideFRE).
 * Shared by every part: the native objects behind NativeObjectsHolder's handles, throwing the
 * exceptions, enums in and out, and building the Java result objects.
 */
#ifndef AIDE_H
#define AIDE_H

#include <jni.h>
#include <jpeglib.h>
#include <png.h>
#include <setjmp.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* AIDENativeError ordinals. */
enum { AIDE_INVALID_ARGUMENT = 1, AIDE_NOT_SUPPORTED = 2, AIDE_MEM_ALLOC_FAILED = 5,
       AIDE_INVALID_STREAM = 6, AIDE_COLORSPACE_NOT_SUPPORTED = 12 };
/* Aide's format codes, and the four-character codes the format getters return. */
enum { AIDE_JPEG = 1, AIDE_PNG = 2, AIDE_GIF = 3, AIDE_BMP = 4 };
#define AIDE_JPEG_CODE 0x4A504700
#define AIDE_PNG_CODE 0x504E4700
/* AIDEColorSpace, AIDETransparencyType and AIDEComponentType ordinals. */
enum { CS_RGB = 0, CS_CMYK = 1, CS_GRAY = 4, CS_PALETTED = 5 };
enum { TT_NO_ALPHA = 0, TT_ALPHA = 1, TT_PALETTED_ALPHA = 2 };
enum { CT_COLOR = 0, CT_PALETTED = 1, CT_TRANSPARENCY = 2 };

typedef struct {
	int bitDepth, expandPalette, colorSpace, transparency, defaultTransparency;
	int packing, orientation, padding, formatType, formatKey, formatKeyValue;
} DecodeOptions;

/* A decoded image: interleaved samples of bps bytes, rows top to bottom, no padding. */
typedef struct {
	int format, width, height, bps, colorSpace, bgr, hasAlpha;
	unsigned char *pixels;
	int paletteEntries, paletteHasAlpha;
	unsigned char palette[256][4];
	int packing, padding, rowOffset, tileRows, tile, imageDelivered;
} Decoder;

typedef struct { int packing, quality; } JpegEncodeOptions;
typedef struct { int level; } PngEncodeOptions;

/* In a part, sample k of a pixel holds image component indices[k]. */
typedef struct { int count, indices[4], rowBytes, columnBits, set; } PartInfo;

/* An encoder writes to file, or to memory (mem, size) when file is NULL. */
typedef struct {
	int format, quality, level, colorSpace, bps, width, height, transparency;
	int paletteEntries, paletteComponents, paletteTransparency, transparentIndex;
	int palette[256][4];
	PartInfo parts[4];
	FILE *file;
	unsigned char *mem;
	size_t size, capacity;
} Encoder;

static inline void aide_throw_class(JNIEnv *env, const char *cls, int error)
{
	char message[16];
	snprintf(message, sizeof message, "%d", error);
	(*env)->ThrowNew(env, (*env)->FindClass(env, cls), message);
}

static inline void aide_throw(JNIEnv *env, int error)
{
	aide_throw_class(env, "com/bravirex/AIDENativeException", error);
}

#define AIDE_FAIL(env, error, ret) do { aide_throw(env, error); return ret; } while (0)

static inline jfieldID aide_field(JNIEnv *env, jobject obj, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, obj), name, sig);
}

/* A holder's handle; 0 for a null holder. */
static inline void *aide_get(JNIEnv *env, jobject noh, const char *name)
{
	return noh ? (void *)(intptr_t)(*env)->GetLongField(env, noh, aide_field(env, noh, name, "J")) : NULL;
}

static inline void aide_set(JNIEnv *env, jobject noh, const char *name, void *handle)
{
	(*env)->SetLongField(env, noh, aide_field(env, noh, name, "J"), (jlong)(intptr_t)handle);
}

/* Allocates a zeroed native object into the holder's field, freeing the one it held. */
static inline void *aide_create(JNIEnv *env, jobject noh, const char *name, size_t size)
{
	void *object;
	if (!noh) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, NULL);
	object = calloc(1, size);
	if (!object) AIDE_FAIL(env, AIDE_MEM_ALLOC_FAILED, NULL);
	free(aide_get(env, noh, name));
	aide_set(env, noh, name, object);
	return object;
}

/* An enum's ordinal, -1 for null. */
static inline int aide_ordinal(JNIEnv *env, jobject e)
{
	if (!e) return -1;
	return (*env)->CallIntMethod(env, e, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, e), "ordinal", "()I"));
}

/* The enum constant values()[n] of com.bravirex.<name>. */
static inline jobject aide_enum(JNIEnv *env, const char *name, int n)
{
	char cls[64], sig[80];
	jclass c;
	jobjectArray values;
	snprintf(cls, sizeof cls, "com/bravirex/%s", name);
	snprintf(sig, sizeof sig, "()[L%s;", cls);
	c = (*env)->FindClass(env, cls);
	values = (*env)->CallStaticObjectMethod(env, c, (*env)->GetStaticMethodID(env, c, "values", sig));
	return (*env)->GetObjectArrayElement(env, values, n);
}

/* A new com.bravirex.<name> made by the constructor of the given signature. */
static inline jobject aide_new(JNIEnv *env, const char *name, const char *sig, ...)
{
	char cls[64];
	jclass c;
	jobject obj;
	va_list args;
	snprintf(cls, sizeof cls, "com/bravirex/%s", name);
	c = (*env)->FindClass(env, cls);
	va_start(args, sig);
	obj = (*env)->NewObjectV(env, c, (*env)->GetMethodID(env, c, "<init>", sig), args);
	va_end(args);
	return obj;
}

static inline jintArray aide_int_array(JNIEnv *env, const int *values, int count)
{
	jintArray array = (*env)->NewIntArray(env, count);
	(*env)->SetIntArrayRegion(env, array, 0, count, (const jint *)values);
	return array;
}

/* libjpeg's error exit: back to the setjmp of the codec call. */
struct jpeg_failure {
	struct jpeg_error_mgr manager;
	jmp_buf jump;
};

static inline void jpeg_fail(j_common_ptr c)
{
	longjmp(((struct jpeg_failure *)c->err)->jump, 1);
}

/* Samples of 1 or 2 bytes, 2 in native order, at any address. */
static inline unsigned aide_sample(const unsigned char *p, int bps)
{
	uint16_t v;
	if (bps == 1) return *p;
	memcpy(&v, p, 2);
	return v;
}

static inline void aide_put_sample(unsigned char *p, int bps, unsigned value)
{
	uint16_t v = (uint16_t)value;
	if (bps == 1) *p = (unsigned char)value;
	else memcpy(p, &v, 2);
}

/* The colours of a colour space: Gray and Paletted 1, RGB 3, CMYK 4. */
static inline int aide_colors(int colorSpace)
{
	return colorSpace == CS_RGB ? 3 : colorSpace == CS_CMYK ? 4 : 1;
}

#endif
