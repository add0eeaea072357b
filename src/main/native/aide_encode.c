/*
 * libaide, encoding: Aide's encode options, encoder and setters. The pixels are gathered from
 * the pixel parts into one interleaved image, which libpng or libjpeg write to the file or to
 * memory.
 */
#include "aide.h"

#define ENCODER(env, noh, ret) \
	Encoder *e = aide_get(env, noh, "encoder"); \
	if (!e) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, ret)

/* An int returned by a no-argument method, -1 for a null object. */
static int int_method(JNIEnv *env, jobject obj, const char *name)
{
	if (!obj) return -1;
	return (*env)->CallIntMethod(env, obj, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, obj), name, "()I"));
}

static int int_field(JNIEnv *env, jobject obj, const char *name)
{
	return (*env)->GetIntField(env, obj, aide_field(env, obj, name, "I"));
}

/* Copies an int[] field's first count values; false when it is null or shorter. */
static int int_array_field(JNIEnv *env, jobject obj, const char *name, int *values, int count)
{
	jintArray array = (*env)->GetObjectField(env, obj, aide_field(env, obj, name, "[I"));
	if (!array || (*env)->GetArrayLength(env, array) < count) return 0;
	(*env)->GetIntArrayRegion(env, array, 0, count, (jint *)values);
	return 1;
}

static int create(JNIEnv *env, jobject noh, jstring file, jlong options, jint format)
{
	const void *o = (const void *)(intptr_t)options;
	Encoder *e;
	FILE *f = NULL;
	if (format == AIDE_GIF || format == AIDE_BMP) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, 0);
	if (!o || (format != AIDE_JPEG && format != AIDE_PNG)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	if (file) {
		const char *path = (*env)->GetStringUTFChars(env, file, NULL);
		f = fopen(path, "wb");
		(*env)->ReleaseStringUTFChars(env, file, path);
		if (!f) AIDE_FAIL(env, AIDE_INVALID_STREAM, 0);
	}
	e = aide_create(env, noh, "encoder", sizeof *e);
	if (!e) {
		if (f) fclose(f);
		return 0;
	}
	e->file = f;
	e->format = format;
	if (format == AIDE_JPEG) {
		int q = (((const JpegEncodeOptions *)o)->quality * 100 + 6) / 12;
		e->quality = q > 0 ? q : 1;
	} else {
		e->level = ((const PngEncodeOptions *)o)->level;
	}
	e->bps = 1;
	e->transparentIndex = -1;
	return 1;
}

/* Gathers image component c of every pixel from the part sample that holds it. */
static int gather(const Encoder *e, unsigned char *const *bases, int parts, int n, unsigned char *out)
{
	int c, p, k, x, y, found;
	for (c = 0; c < n; c++) {
		for (found = 0, p = 0; p < parts && !found; p++)
			for (k = 0; k < e->parts[p].count && !found; k++)
				found = e->parts[p].set && e->parts[p].indices[k] == c;
		if (!found) return AIDE_INVALID_ARGUMENT;
		p--, k--;
		for (y = 0; y < e->height; y++)
			for (x = 0; x < e->width; x++)
				memcpy(out + (((size_t)y * e->width + x) * n + c) * e->bps,
				       bases[p] + (size_t)y * e->parts[p].rowBytes + (size_t)x * e->parts[p].columnBits / 8 + k * e->bps, e->bps);
	}
	return 0;
}

static void png_to_memory(png_structp png, png_bytep data, png_size_t length)
{
	Encoder *e = png_get_io_ptr(png);
	if (e->size + length > e->capacity) {
		size_t capacity = (e->size + length) * 2;
		unsigned char *mem = realloc(e->mem, capacity);
		if (!mem) png_error(png, "out of memory");
		e->mem = mem;
		e->capacity = capacity;
	}
	memcpy(e->mem + e->size, data, length);
	e->size += length;
}

static void png_flush_nothing(png_structp png)
{
}

static int write_png(Encoder *e, const unsigned char *pixels, int n)
{
	png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
	png_infop info = png ? png_create_info_struct(png) : NULL;
	png_color plte[256];
	png_byte alpha[256];
	int type, i, transparent = 0;
	size_t row = (size_t)e->width * n * e->bps;
	if (!info) {
		png_destroy_write_struct(&png, NULL);
		return AIDE_MEM_ALLOC_FAILED;
	}
	if (setjmp(png_jmpbuf(png))) {
		png_destroy_write_struct(&png, &info);
		return AIDE_INVALID_STREAM;
	}
	if (e->file) png_init_io(png, e->file);
	else png_set_write_fn(png, e, png_to_memory, png_flush_nothing);
	png_set_compression_level(png, e->level);
	type = e->colorSpace == CS_PALETTED ? PNG_COLOR_TYPE_PALETTE : e->colorSpace == CS_RGB ? PNG_COLOR_TYPE_RGB : PNG_COLOR_TYPE_GRAY;
	if (n > aide_colors(e->colorSpace)) type |= PNG_COLOR_MASK_ALPHA;
	png_set_IHDR(png, info, e->width, e->height, 8 * e->bps, type, PNG_INTERLACE_NONE,
	             PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
	if (e->colorSpace == CS_PALETTED) {
		for (i = 0; i < e->paletteEntries; i++) {
			plte[i].red = e->palette[i][0];
			plte[i].green = e->palette[i][1];
			plte[i].blue = e->palette[i][2];
			alpha[i] = i == e->transparentIndex ? 0
			         : e->paletteComponents == 4 && e->paletteTransparency == TT_ALPHA ? e->palette[i][3] : 255;
			if (alpha[i] != 255) transparent = i + 1;
		}
		png_set_PLTE(png, info, plte, e->paletteEntries);
		if (e->transparency == TT_PALETTED_ALPHA && transparent) png_set_tRNS(png, info, alpha, transparent, NULL);
	}
	png_write_info(png, info);
#if __BYTE_ORDER__ == __ORDER_LITTLE_ENDIAN__
	png_set_swap(png);
#endif
	for (i = 0; i < e->height; i++) png_write_row(png, pixels + i * row);
	png_write_end(png, NULL);
	png_destroy_write_struct(&png, &info);
	return 0;
}

static int write_jpeg(Encoder *e, const unsigned char *pixels, int n)
{
	struct jpeg_compress_struct c;
	struct jpeg_failure failure;
	unsigned char *volatile mem = NULL;
	unsigned long size = 0;
	JSAMPROW row;
	c.err = jpeg_std_error(&failure.manager);
	failure.manager.error_exit = jpeg_fail;
	if (setjmp(failure.jump)) {
		jpeg_destroy_compress(&c);
		free(mem);
		return AIDE_INVALID_STREAM;
	}
	jpeg_create_compress(&c);
	if (e->file) jpeg_stdio_dest(&c, e->file);
	else jpeg_mem_dest(&c, (unsigned char **)&mem, &size);
	c.image_width = e->width;
	c.image_height = e->height;
	c.input_components = n;
	c.in_color_space = n == 3 ? JCS_RGB : JCS_GRAYSCALE;
	jpeg_set_defaults(&c);
	jpeg_set_quality(&c, e->quality, TRUE);
	jpeg_start_compress(&c, TRUE);
	while (c.next_scanline < c.image_height) {
		row = (JSAMPROW)pixels + (size_t)c.next_scanline * e->width * n;
		jpeg_write_scanlines(&c, &row, 1);
	}
	jpeg_finish_compress(&c);
	jpeg_destroy_compress(&c);
	if (!e->file) {
		free(e->mem);
		e->mem = mem;
		e->size = size;
	}
	return 0;
}

/* Encodes the whole image from the parts' buffers; JPEG writes no alpha. */
static void encode(JNIEnv *env, Encoder *e, unsigned char *const *bases, int parts)
{
	int n = aide_colors(e->colorSpace) + (e->format == AIDE_PNG && e->transparency == TT_ALPHA), error;
	unsigned char *pixels;
	if (!e->width || !e->height || (e->colorSpace == CS_PALETTED && !e->paletteEntries) ||
	    e->transparentIndex >= e->paletteEntries)
		AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (e->transparency == TT_PALETTED_ALPHA && e->colorSpace != CS_PALETTED) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	pixels = malloc((size_t)e->width * e->height * n * e->bps);
	if (!pixels) AIDE_FAIL(env, AIDE_MEM_ALLOC_FAILED, );
	error = gather(e, bases, parts, n, pixels);
	if (!error) error = e->format == AIDE_PNG ? write_png(e, pixels, n) : write_jpeg(e, pixels, n);
	free(pixels);
	if (!error && e->file) e->size = ftell(e->file);
	if (error) aide_throw(env, error);
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_JpegEncodeOptionsCreate(JNIEnv *env, jclass cls, jobject noh)
{
	JpegEncodeOptions *o = aide_create(env, noh, "jpegEncodeOptions", sizeof *o);
	if (!o) return JNI_FALSE;
	o->quality = 8;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_JpegEncodeOptionsSetPackingType(JNIEnv *env, jclass cls, jobject noh, jobject packing)
{
	JpegEncodeOptions *o = aide_get(env, noh, "jpegEncodeOptions");
	int n = aide_ordinal(env, packing);
	if (!o || n < 0 || n >= 4) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (n > 1) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	o->packing = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetQualityLevel(JNIEnv *env, jclass cls, jobject noh, jobject quality)
{
	JpegEncodeOptions *o = aide_get(env, noh, "jpegEncodeOptions");
	int level = int_method(env, quality, "GetQuality");
	if (!o || level < 0 || level > 12) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	o->quality = level;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_PngEncodeOptionsCreate(JNIEnv *env, jclass cls, jobject noh)
{
	PngEncodeOptions *o = aide_create(env, noh, "pngEncodeOptions", sizeof *o);
	if (!o) return JNI_FALSE;
	o->level = 6;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPNGEncodeCompressionLevel(JNIEnv *env, jclass cls, jobject noh, jobject compression)
{
	PngEncodeOptions *o = aide_get(env, noh, "pngEncodeOptions");
	int level = int_method(env, compression, "GetCompressionLevel");
	if (!o || level < 0 || level > 9) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	o->level = level;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_EncoderCreate(JNIEnv *env, jclass cls, jobject noh, jstring file, jlong options, jint format)
{
	if (!file) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, JNI_FALSE);
	return create(env, noh, file, options, format);
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_EncoderCreate2(JNIEnv *env, jclass cls, jobject noh, jlong options, jint format)
{
	return create(env, noh, NULL, options, format);
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_EncoderSetColorSpace(JNIEnv *env, jclass cls, jobject noh, jobject colorSpace)
{
	int n = aide_ordinal(env, colorSpace);
	ENCODER(env, noh, );
	if (n < 0 || n >= 8) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (n == CS_PALETTED && e->format == AIDE_JPEG) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	if (n != CS_RGB && n != CS_GRAY && n != CS_PALETTED) AIDE_FAIL(env, AIDE_COLORSPACE_NOT_SUPPORTED, );
	e->colorSpace = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetCommonColorBitDepth(JNIEnv *env, jclass cls, jobject noh, jint depth)
{
	ENCODER(env, noh, );
	if (depth != 8 && (depth != 16 || e->format == AIDE_JPEG)) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	e->bps = depth / 8;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetImageSize(JNIEnv *env, jclass cls, jobject noh, jobject size)
{
	int width = size ? int_field(env, size, "mWidth") : 0, height = size ? int_field(env, size, "mHeight") : 0;
	ENCODER(env, noh, );
	if (width <= 0 || height <= 0) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	e->width = width;
	e->height = height;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetTransparencyType(JNIEnv *env, jclass cls, jobject noh, jobject type)
{
	int n = aide_ordinal(env, type);
	ENCODER(env, noh, );
	if (n < 0 || n >= 5) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (n > TT_PALETTED_ALPHA) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	e->transparency = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPaletteInfo(JNIEnv *env, jclass cls, jobject noh, jobject info)
{
	int entries, n, i, k, lut[256 * 4];
	ENCODER(env, noh, );
	if (!info) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	entries = int_field(env, info, "mEntryCount");
	n = int_field(env, info, "mPaletteComponentCount");
	if (entries < 1 || entries > 256 || n < 3 || n > 4 || !int_array_field(env, info, "mLUTs", lut, entries * n))
		AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (aide_ordinal(env, (*env)->GetObjectField(env, info, aide_field(env, info, "mPaletteColorSpace", "Lcom/bravirex/AIDEColorSpace;"))) != CS_RGB)
		AIDE_FAIL(env, AIDE_COLORSPACE_NOT_SUPPORTED, );
	if (int_field(env, info, "mCommonBitDepth") != 8) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	for (i = 0; i < entries; i++)
		for (k = 0; k < n; k++) e->palette[i][k] = lut[i * n + k];
	e->paletteEntries = entries;
	e->paletteComponents = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPaletteTransparencyType(JNIEnv *env, jclass cls, jobject noh, jobject type)
{
	int n = aide_ordinal(env, type);
	ENCODER(env, noh, );
	if (n < 0 || n >= 5) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	if (n > TT_ALPHA) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	e->paletteTransparency = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPaletteFullyTransparentIndex(JNIEnv *env, jclass cls, jobject noh, jint index)
{
	ENCODER(env, noh, );
	if (index < -1 || index > 255) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	e->transparentIndex = index;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPixelPartInfo(JNIEnv *env, jclass cls, jobject noh, jint index, jobject info)
{
	PartInfo part;
	ENCODER(env, noh, );
	if (index < 0 || index >= 4 || !info) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	part.count = int_field(env, info, "mComponentCount");
	part.rowBytes = int_field(env, info, "mRowBytesOffset");
	part.columnBits = int_field(env, info, "mColumnBitOffset");
	part.set = 1;
	if (part.count < 1 || part.count > 4 || part.rowBytes <= 0 || part.columnBits <= 0 || part.columnBits % 8 ||
	    !int_array_field(env, info, "mComponentIndices", part.indices, part.count))
		AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	e->parts[index] = part;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_WriteInterleavedBuffer(JNIEnv *env, jclass cls, jobject noh, jlong address)
{
	unsigned char *base = (unsigned char *)(intptr_t)address;
	ENCODER(env, noh, JNI_FALSE);
	if (!base) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, JNI_FALSE);
	encode(env, e, &base, 1);
	return !(*env)->ExceptionCheck(env);
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_WritePixelPartBuffers(JNIEnv *env, jclass cls, jobject noh, jobjectArray buffers, jint count)
{
	unsigned char *bases[4];
	int i;
	ENCODER(env, noh, );
	if (!buffers || count < 1 || count > 4 || (*env)->GetArrayLength(env, buffers) < count) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	for (i = 0; i < count; i++) {
		jobject buffer = (*env)->GetObjectArrayElement(env, buffers, i);
		PartInfo *p = &e->parts[i];
		bases[i] = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
		if (!bases[i] || !p->set ||
		    (*env)->GetDirectBufferCapacity(env, buffer) < (jlong)p->rowBytes * (e->height - 1) + (jlong)e->width * p->columnBits / 8)
			AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	}
	encode(env, e, bases, count);
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_FlushEncoder(JNIEnv *env, jclass cls, jobject noh)
{
	ENCODER(env, noh, );
	if (e->file) fclose(e->file);
	e->file = NULL;
}

JNIEXPORT jlong JNICALL Java_com_bravirex_Aide_EncodedImageSize(JNIEnv *env, jclass cls, jobject noh)
{
	ENCODER(env, noh, 0);
	return e->size;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_FillEncodedData(JNIEnv *env, jclass cls, jobject noh, jobject buffer)
{
	unsigned char *address;
	ENCODER(env, noh, );
	address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
	if (!e->mem || !address || (*env)->GetDirectBufferCapacity(env, buffer) < (jlong)e->size) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	memcpy(address, e->mem, e->size);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_EncoderGetFormatType(JNIEnv *env, jclass cls, jobject noh)
{
	ENCODER(env, noh, 0);
	return e->format == AIDE_PNG ? AIDE_PNG_CODE : AIDE_JPEG_CODE;
}
