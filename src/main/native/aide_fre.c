/*
 * libaide, AideFRE's natives: native memory, direct buffers, and the bitmap pixel conversions
 * of the image extension. Aide loads the library first.
 */
#include "aide.h"

#define FRE_FAIL(env, error, ret) \
	do { aide_throw_class(env, "com/bravirex/fre/AIDEFRENativeException", error); return ret; } while (0)

JNIEXPORT jlong JNICALL Java_com_bravirex_fre_AideFRE_Malloc(JNIEnv *env, jclass cls, jlong size)
{
	void *memory = size > 0 ? malloc((size_t)size) : NULL;
	if (!memory) FRE_FAIL(env, size > 0 ? AIDE_MEM_ALLOC_FAILED : AIDE_INVALID_ARGUMENT, 0);
	return (jlong)(intptr_t)memory;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_fre_AideFRE_Free(JNIEnv *env, jclass cls, jlong address)
{
	free((void *)(intptr_t)address);
	return JNI_TRUE;
}

JNIEXPORT jlong JNICALL Java_com_bravirex_fre_AideFRE_GetPointer(JNIEnv *env, jclass cls, jobject buffer)
{
	void *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
	if (!address) FRE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	return (jlong)(intptr_t)address;
}

JNIEXPORT jlong JNICALL Java_com_bravirex_fre_AideFRE_GetSizeInBytes(JNIEnv *env, jclass cls, jobject buffer)
{
	jlong size = buffer ? (*env)->GetDirectBufferCapacity(env, buffer) : -1;
	if (size < 0) FRE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	return size;
}

/*
 * Copies premultiplied B, G, R, A pixels in the form the encoder of formatType takes: for JPEG
 * laid over the fill colour, for PNG un-premultiplied; without alpha as they are.
 */
JNIEXPORT jboolean JNICALL Java_com_bravirex_fre_AideFRE_CopyBuffer(JNIEnv *env, jclass cls, jlong src, jlong dst, jlong size,
                                                                     jint formatType, jboolean hasAlpha, jint red, jint green, jint blue)
{
	const unsigned char *in = (const unsigned char *)(intptr_t)src;
	unsigned char *out = (unsigned char *)(intptr_t)dst;
	unsigned fill[3] = {blue, green, red}, a, c;
	jlong i;
	int k;
	if (!in || !out || size < 0 || size % 4) return JNI_FALSE;
	for (i = 0; i < size; i += 4) {
		a = in[i + 3];
		for (k = 0; k < 3; k++) {
			c = in[i + k];
			if (hasAlpha && formatType == AIDE_JPEG_CODE) c += (255 - a) * fill[k] / 255;
			else if (hasAlpha && formatType == AIDE_PNG_CODE) c = a ? (c * 255 + a / 2) / a : 0;
			out[i + k] = c > 255 ? 255 : c;
		}
		out[i + 3] = hasAlpha && formatType == AIDE_JPEG_CODE ? 255 : a;
	}
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravirex_fre_AideFRE_PreMultiplyBuffer(JNIEnv *env, jclass cls, jlong address, jlong size)
{
	unsigned char *p = (unsigned char *)(intptr_t)address;
	jlong i;
	int k;
	if (!p || size < 0) FRE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	for (i = 0; i + 3 < size; i += 4)
		for (k = 0; k < 3; k++) p[i + k] = (p[i + k] * p[i + 3] + 127) / 255;
}
