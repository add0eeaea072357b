/*
 * libaide, decoding: Aide's decode options, decoder and getters, and the holder's clean-up.
 * libpng and libjpeg read the files; the options are applied to the whole decoded image.
 */
#include "aide.h"

#define DECODER(env, noh, ret) \
	Decoder *d = aide_get(env, noh, "decoder"); \
	if (!d) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, ret)
#define OPTIONS(env, noh) \
	DecodeOptions *o = aide_get(env, noh, "decodeOptions"); \
	if (!o) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, )

static int components(const Decoder *d)
{
	return aide_colors(d->colorSpace) + d->hasAlpha;
}

static int part_count(const Decoder *d)
{
	return d->packing ? components(d) : 1;
}

static int part_components(const Decoder *d)
{
	return d->packing ? 1 : components(d);
}

static int row_data_bytes(const Decoder *d)
{
	return d->width * part_components(d) * d->bps;
}

static int row_offset(const Decoder *d)
{
	if (d->rowOffset) return d->rowOffset;
	return row_data_bytes(d) + (d->packing ? 0 : d->padding);
}

/* Rows of the current tile, from *y: the whole image before the first DecodeNextTile. */
static int window(const Decoder *d, int *y)
{
	if (d->tile < 0) {
		*y = 0;
		return d->height;
	}
	*y = d->tile * d->tileRows;
	return *y >= d->height ? 0 : (d->height - *y < d->tileRows ? d->height - *y : d->tileRows);
}

static int part_buffer_size(const Decoder *d)
{
	int y;
	return row_offset(d) * window(d, &y);
}

static int color_info(const Decoder *d, int index)
{
	int colors = aide_colors(d->colorSpace);
	if (index >= colors) return colors;
	return d->bgr && index < 3 ? 2 - index : index;
}

static int first_transparent_entry(const Decoder *d)
{
	int i;
	for (i = 0; i < d->paletteEntries; i++)
		if (d->paletteHasAlpha && d->palette[i][3] == 0) return i;
	return -1;
}

static int decode_png(FILE *f, Decoder *d, const DecodeOptions *o)
{
	png_structp png = png_create_read_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
	png_infop info = png ? png_create_info_struct(png) : NULL;
	png_bytep *volatile rows = NULL;
	png_colorp plte;
	png_bytep trns = NULL;
	int type, i, entries = 0, transparent = 0;
	size_t rowbytes;
	if (!info) {
		png_destroy_read_struct(&png, NULL, NULL);
		return AIDE_MEM_ALLOC_FAILED;
	}
	if (setjmp(png_jmpbuf(png))) {
		png_destroy_read_struct(&png, &info, NULL);
		free(rows);
		return AIDE_INVALID_STREAM;
	}
	png_init_io(png, f);
	png_read_info(png, info);
	type = png_get_color_type(png, info);
	if (png_get_valid(png, info, PNG_INFO_tRNS)) {
		png_get_tRNS(png, info, &trns, &transparent, NULL);
		if (type != PNG_COLOR_TYPE_PALETTE || o->expandPalette) png_set_tRNS_to_alpha(png);
	}
	if (type == PNG_COLOR_TYPE_PALETTE && o->expandPalette) {
		png_set_palette_to_rgb(png);
	} else if (type == PNG_COLOR_TYPE_PALETTE) {
		png_get_PLTE(png, info, &plte, &entries);
		d->paletteEntries = entries;
		d->paletteHasAlpha = transparent > 0;
		for (i = 0; i < entries; i++) {
			d->palette[i][0] = plte[i].red;
			d->palette[i][1] = plte[i].green;
			d->palette[i][2] = plte[i].blue;
			d->palette[i][3] = i < transparent ? trns[i] : 255;
		}
		png_set_packing(png);
	} else if (type == PNG_COLOR_TYPE_GRAY) {
		png_set_expand_gray_1_2_4_to_8(png);
	}
#if __BYTE_ORDER__ == __ORDER_LITTLE_ENDIAN__
	png_set_swap(png);
#endif
	png_set_interlace_handling(png);
	png_read_update_info(png, info);
	type = png_get_color_type(png, info);
	d->width = png_get_image_width(png, info);
	d->height = png_get_image_height(png, info);
	d->bps = png_get_bit_depth(png, info) == 16 ? 2 : 1;
	d->hasAlpha = (type & PNG_COLOR_MASK_ALPHA) != 0;
	d->colorSpace = type == PNG_COLOR_TYPE_PALETTE ? CS_PALETTED : (type & PNG_COLOR_MASK_COLOR) ? CS_RGB : CS_GRAY;
	rowbytes = png_get_rowbytes(png, info);
	d->pixels = malloc(rowbytes * d->height);
	rows = malloc(d->height * sizeof *rows);
	if (!d->pixels || !rows) png_error(png, "out of memory");
	for (i = 0; i < d->height; i++) rows[i] = d->pixels + i * rowbytes;
	png_read_image(png, rows);
	png_read_end(png, NULL);
	png_destroy_read_struct(&png, &info, NULL);
	free(rows);
	return 0;
}

static void jpeg_quiet(j_common_ptr c)
{
}

static int decode_jpeg(FILE *f, Decoder *d)
{
	struct jpeg_decompress_struct c;
	struct jpeg_failure failure;
	JSAMPROW row;
	c.err = jpeg_std_error(&failure.manager);
	failure.manager.error_exit = jpeg_fail;
	failure.manager.output_message = jpeg_quiet;
	if (setjmp(failure.jump)) {
		jpeg_destroy_decompress(&c);
		return AIDE_INVALID_STREAM;
	}
	jpeg_create_decompress(&c);
	jpeg_stdio_src(&c, f);
	jpeg_read_header(&c, TRUE);
	if (c.jpeg_color_space == JCS_CMYK || c.jpeg_color_space == JCS_YCCK) {
		c.out_color_space = JCS_CMYK;
		d->colorSpace = CS_CMYK;
	} else if (c.jpeg_color_space == JCS_GRAYSCALE) {
		d->colorSpace = CS_GRAY;
	} else {
		c.out_color_space = JCS_RGB;
		d->colorSpace = CS_RGB;
	}
	jpeg_start_decompress(&c);
	d->width = c.output_width;
	d->height = c.output_height;
	d->bps = 1;
	d->pixels = malloc((size_t)d->width * d->height * c.output_components);
	if (!d->pixels) {
		jpeg_destroy_decompress(&c);
		return AIDE_MEM_ALLOC_FAILED;
	}
	while (c.output_scanline < c.output_height) {
		row = d->pixels + (size_t)c.output_scanline * d->width * c.output_components;
		jpeg_read_scanlines(&c, &row, 1);
	}
	jpeg_finish_decompress(&c);
	jpeg_destroy_decompress(&c);
	return 0;
}

/* Rebuilds the pixels with n components: component k is the old src[k], or fill where src[k] < 0. */
static int reshape(Decoder *d, int n, const int *src, unsigned fill)
{
	size_t count = (size_t)d->width * d->height, i;
	int old = components(d), k, bps = d->bps;
	unsigned char *out = malloc(count * n * bps);
	if (!out) return AIDE_MEM_ALLOC_FAILED;
	for (i = 0; i < count; i++)
		for (k = 0; k < n; k++)
			aide_put_sample(out + (i * n + k) * bps, bps,
			                src[k] < 0 ? fill : aide_sample(d->pixels + (i * old + src[k]) * bps, bps));
	free(d->pixels);
	d->pixels = out;
	return 0;
}

/* Turns the pixels by one of the eight EXIF orientations; the last four swap width and height. */
static int orient(Decoder *d, int orientation)
{
	int w = d->width, h = d->height, ow = orientation >= 4 ? h : w, oh = orientation >= 4 ? w : h;
	int x, y, sx, sy;
	size_t px = (size_t)components(d) * d->bps;
	unsigned char *out;
	if (orientation <= 0) return 0;
	out = malloc(px * w * h);
	if (!out) return AIDE_MEM_ALLOC_FAILED;
	for (y = 0; y < oh; y++)
		for (x = 0; x < ow; x++) {
			switch (orientation) {
			case 1: sx = w - 1 - x; sy = y; break;
			case 2: sx = w - 1 - x; sy = h - 1 - y; break;
			case 3: sx = x; sy = h - 1 - y; break;
			case 4: sx = y; sy = x; break;
			case 5: sx = y; sy = h - 1 - x; break;
			case 6: sx = w - 1 - y; sy = h - 1 - x; break;
			default: sx = w - 1 - y; sy = x; break;
			}
			memcpy(out + ((size_t)y * ow + x) * px, d->pixels + ((size_t)sy * w + sx) * px, px);
		}
	free(d->pixels);
	d->pixels = out;
	d->width = ow;
	d->height = oh;
	return 0;
}

/* Applies the options after the palette: bit depth, colour space, transparency, orientation. */
static int transform(Decoder *d, const DecodeOptions *o)
{
	size_t count = (size_t)d->width * d->height, i;
	int n = components(d), k, error = 0, src[5] = {0, 1, 2, 3, 4};
	unsigned max;
	if (o->bitDepth == 1 && d->bps == 2) {
		for (i = 0; i < count * n; i++) d->pixels[i] = aide_sample(d->pixels + 2 * i, 2) >> 8;
		d->bps = 1;
	}
	max = d->bps == 2 ? 65535 : 255;
	if (o->colorSpace > 0 && d->colorSpace == CS_GRAY) {
		int gray[4] = {0, 0, 0, 1};
		error = reshape(d, 3 + d->hasAlpha, gray, 0);
		d->colorSpace = CS_RGB;
	} else if (o->colorSpace > 0 && d->colorSpace == CS_CMYK) {
		int cmy[4] = {0, 1, 2, 4};
		for (i = 0; i < count; i++)
			for (k = 0; k < 3; k++)
				aide_put_sample(d->pixels + (i * n + k) * d->bps, d->bps,
				                aide_sample(d->pixels + (i * n + k) * d->bps, d->bps) *
				                aide_sample(d->pixels + (i * n + 3) * d->bps, d->bps) / max);
		error = reshape(d, 3 + d->hasAlpha, cmy, 0);
		d->colorSpace = CS_RGB;
	}
	if (!error && o->colorSpace == 2 && d->colorSpace == CS_RGB) {
		int bgr[4] = {2, 1, 0, 3};
		error = reshape(d, components(d), bgr, 0);
		d->bgr = 1;
	}
	if (!error && o->transparency == 1 && d->hasAlpha) {
		error = reshape(d, components(d) - 1, src, 0);
		d->hasAlpha = 0;
	} else if (!error && o->transparency == 2 && !d->hasAlpha) {
		src[components(d)] = -1;
		error = reshape(d, components(d) + 1, src, o->defaultTransparency < 0 ? max : (unsigned)o->defaultTransparency);
		d->hasAlpha = 1;
	}
	if (!error) error = orient(d, o->orientation);
	d->packing = o->packing;
	d->padding = o->padding;
	d->tile = -1;
	d->tileRows = d->height;
	return error;
}

static void fill_part(const Decoder *d, int part, unsigned char *dst)
{
	int y0, rows = window(d, &y0), r, x, n = components(d), bps = d->bps;
	size_t offset = row_offset(d), data = row_data_bytes(d);
	for (r = 0; r < rows; r++) {
		unsigned char *out = dst + r * offset;
		const unsigned char *in = d->pixels + (size_t)(y0 + r) * d->width * n * bps;
		if (part_components(d) == n)
			memcpy(out, in, data);
		else
			for (x = 0; x < d->width; x++) memcpy(out + x * bps, in + ((size_t)x * n + part) * bps, bps);
		memset(out + data, 0, offset - data);
	}
}

/* An enum option's ordinal, or an InvalidArgument for null or a MAX sentinel. */
static int option(JNIEnv *env, jobject value, int max)
{
	int n = aide_ordinal(env, value);
	if (n < 0 || n >= max) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, -1);
	return n;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_DecodeOptionsCreate(JNIEnv *env, jclass cls, jobject noh)
{
	DecodeOptions *o = aide_create(env, noh, "decodeOptions", sizeof *o);
	if (!o) return JNI_FALSE;
	o->defaultTransparency = -1;
	o->formatType = o->formatKey = o->formatKeyValue = -1;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetBitDepth(JNIEnv *env, jclass cls, jobject noh, jobject value)
{
	OPTIONS(env, noh);
	int n = option(env, value, 3);
	if (n >= 0) o->bitDepth = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetPalette(JNIEnv *env, jclass cls, jobject noh, jboolean expand)
{
	OPTIONS(env, noh);
	o->expandPalette = expand ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_DecodeOptionsSetColorSpace(JNIEnv *env, jclass cls, jobject noh, jobject value)
{
	OPTIONS(env, noh);
	int n = option(env, value, 3);
	if (n >= 0) o->colorSpace = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetTransparency(JNIEnv *env, jclass cls, jobject noh, jobject value, jint defaultValue)
{
	OPTIONS(env, noh);
	int n = option(env, value, 3);
	if (n < 0) return;
	o->transparency = n;
	o->defaultTransparency = defaultValue;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_DecodeOptionsSetPackingType(JNIEnv *env, jclass cls, jobject noh, jobject value)
{
	OPTIONS(env, noh);
	int n = option(env, value, 4);
	if (n > 1) AIDE_FAIL(env, AIDE_NOT_SUPPORTED, );
	if (n >= 0) o->packing = n;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetImageOrientation(JNIEnv *env, jclass cls, jobject noh, jobject value, jint padding)
{
	OPTIONS(env, noh);
	int n = option(env, value, 8);
	if (n < 0) return;
	if (padding < 0) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	o->orientation = n;
	o->padding = padding;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetIntValue(JNIEnv *env, jclass cls, jobject noh, jint type, jint key, jint value)
{
	OPTIONS(env, noh);
	o->formatType = type;
	o->formatKey = key;
	o->formatKeyValue = value;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_DecoderCreate(JNIEnv *env, jclass cls, jobject noh, jstring file, jlong options, jint format)
{
	const DecodeOptions *o = (const DecodeOptions *)(intptr_t)options;
	unsigned char signature[8] = {0};
	const char *path;
	Decoder *d;
	FILE *f;
	int error;
	if (!o || !file || format < -1 || format == 0 || format > AIDE_BMP) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, JNI_FALSE);
	path = (*env)->GetStringUTFChars(env, file, NULL);
	f = fopen(path, "rb");
	(*env)->ReleaseStringUTFChars(env, file, path);
	if (!f) AIDE_FAIL(env, AIDE_INVALID_STREAM, JNI_FALSE);
	if (format == -1) {
		fread(signature, 1, sizeof signature, f);
		rewind(f);
		format = !png_sig_cmp(signature, 0, 8) ? AIDE_PNG
		       : signature[0] == 0xFF && signature[1] == 0xD8 ? AIDE_JPEG
		       : !memcmp(signature, "GIF8", 4) ? AIDE_GIF
		       : !memcmp(signature, "BM", 2) ? AIDE_BMP : 0;
	}
	error = format == 0 ? AIDE_INVALID_STREAM : format > AIDE_PNG ? AIDE_NOT_SUPPORTED : 0;
	d = error ? NULL : aide_create(env, noh, "decoder", sizeof *d);
	if (!d) {
		fclose(f);
		if (error) aide_throw(env, error);
		return JNI_FALSE;
	}
	d->format = format;
	error = format == AIDE_PNG ? decode_png(f, d, o) : decode_jpeg(f, d);
	fclose(f);
	if (!error) error = transform(d, o);
	if (error) {
		free(d->pixels);
		free(d);
		aide_set(env, noh, "decoder", NULL);
		AIDE_FAIL(env, error, JNI_FALSE);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_DecodeNextImage(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, JNI_FALSE);
	if (d->imageDelivered) return JNI_FALSE;
	d->imageDelivered = 1;
	return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_SetMaxTileBufferSize(JNIEnv *env, jclass cls, jobject noh, jint size)
{
	DECODER(env, noh, );
	d->tileRows = size / row_offset(d) > 0 ? size / row_offset(d) : 1;
	d->tile = -1;
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_DecodeNextTile(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, JNI_FALSE);
	d->tile++;
	return d->tile * d->tileRows < d->height;
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetTileInfo(JNIEnv *env, jclass cls, jobject noh)
{
	int y, rows;
	DECODER(env, noh, NULL);
	rows = window(d, &y);
	return aide_new(env, "TileInfo", "(Lcom/bravirex/AIDEDimension;Lcom/bravirex/AIDEPoint;)V",
	                aide_new(env, "AIDEDimension", "(II)V", d->width, rows), aide_new(env, "AIDEPoint", "(II)V", 0, y));
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_SetPixelPartRowByteOffset(JNIEnv *env, jclass cls, jobject noh, jint offset)
{
	DECODER(env, noh, 0);
	if (offset < row_data_bytes(d)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	d->rowOffset = offset;
	return part_buffer_size(d);
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_FillInterleavedPixelPartBuffers(JNIEnv *env, jclass cls, jobject noh, jlong address)
{
	DECODER(env, noh, );
	if (!address || d->packing) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	fill_part(d, 0, (unsigned char *)(intptr_t)address);
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_FillPixelPartBuffers(JNIEnv *env, jclass cls, jobject noh, jobjectArray buffers, jint count)
{
	int i;
	DECODER(env, noh, );
	if (!buffers || count != part_count(d) || (*env)->GetArrayLength(env, buffers) < count) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
	for (i = 0; i < count; i++) {
		jobject buffer = (*env)->GetObjectArrayElement(env, buffers, i);
		unsigned char *address = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
		if (!address || (*env)->GetDirectBufferCapacity(env, buffer) < part_buffer_size(d)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, );
		fill_part(d, i, address);
	}
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetImageSize(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, NULL);
	return aide_new(env, "AIDEDimension", "(II)V", d->width, d->height);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetComponentCount(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, 0);
	return components(d);
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetComponentInfo(JNIEnv *env, jclass cls, jobject noh, jint index)
{
	int type;
	DECODER(env, noh, NULL);
	if (index < 0 || index >= components(d)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, NULL);
	type = index >= aide_colors(d->colorSpace) ? CT_TRANSPARENCY : d->colorSpace == CS_PALETTED ? CT_PALETTED : CT_COLOR;
	return aide_new(env, "ComponentInfo", "(ILcom/bravirex/AIDEComponentType;)V", 8 * d->bps,
	                aide_enum(env, "AIDEComponentType", type));
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetColorSpace(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, NULL);
	return aide_enum(env, "AIDEColorSpace", d->colorSpace);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetCommonColorBitDepth(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, 0);
	return 8 * d->bps;
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetColorInfo(JNIEnv *env, jclass cls, jobject noh, jint index)
{
	DECODER(env, noh, 0);
	if (index < 0 || index >= components(d)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	return color_info(d, index);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetComponentIndexForColor(JNIEnv *env, jclass cls, jobject noh, jint color)
{
	int i;
	DECODER(env, noh, -1);
	for (i = 0; i < components(d); i++)
		if (color_info(d, i) == color) return i;
	return -1;
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetTransparencyType(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, NULL);
	return aide_enum(env, "AIDETransparencyType",
	                 d->hasAlpha ? TT_ALPHA : d->paletteEntries && d->paletteHasAlpha ? TT_PALETTED_ALPHA : TT_NO_ALPHA);
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetPackingType(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, NULL);
	return aide_enum(env, "AIDEPackingType", d->packing);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetPixelPartCount(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, 0);
	return part_count(d);
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetPixelPartInfo(JNIEnv *env, jclass cls, jobject noh, jint index)
{
	int indices[5] = {index, 1, 2, 3, 4}, n;
	DECODER(env, noh, NULL);
	if (index < 0 || index >= part_count(d)) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, NULL);
	n = part_components(d);
	if (!d->packing) indices[0] = 0;
	return aide_new(env, "PixelPartInfo", "(I[IIII)V", n, aide_int_array(env, indices, n), row_offset(d),
	                n * 8 * d->bps, part_buffer_size(d));
}

JNIEXPORT jboolean JNICALL Java_com_bravirex_Aide_HasPalettedComponent(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, JNI_FALSE);
	return d->paletteEntries > 0;
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetPaletteInfo(JNIEnv *env, jclass cls, jobject noh)
{
	int lut[256 * 4], depths[4] = {8, 8, 8, 8}, n, i, k;
	DECODER(env, noh, NULL);
	if (!d->paletteEntries) return NULL;
	n = 3 + d->paletteHasAlpha;
	for (i = 0; i < d->paletteEntries; i++)
		for (k = 0; k < n; k++) lut[i * n + k] = d->palette[i][k];
	return aide_new(env, "PaletteInfo", "(IILcom/bravirex/AIDEColorSpace;[II[I)V", d->paletteEntries, n,
	                aide_enum(env, "AIDEColorSpace", CS_RGB), aide_int_array(env, depths, n), 8,
	                aide_int_array(env, lut, d->paletteEntries * n));
}

JNIEXPORT jobject JNICALL Java_com_bravirex_Aide_GetPaletteTransparencyType(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, NULL);
	return aide_enum(env, "AIDETransparencyType", d->paletteEntries && d->paletteHasAlpha ? TT_ALPHA : TT_NO_ALPHA);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetPaletteColorInfo(JNIEnv *env, jclass cls, jobject noh, jint index)
{
	DECODER(env, noh, 0);
	if (!d->paletteEntries || index < 0 || index >= 3 + d->paletteHasAlpha) AIDE_FAIL(env, AIDE_INVALID_ARGUMENT, 0);
	return index;
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetPaletteFullyTransparentValue(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, -1);
	return first_transparent_entry(d);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_GetGlobalTransparencyIndex(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, -1);
	return first_transparent_entry(d);
}

JNIEXPORT jint JNICALL Java_com_bravirex_Aide_DecoderGetFormatType(JNIEnv *env, jclass cls, jobject noh)
{
	DECODER(env, noh, 0);
	return d->format == AIDE_PNG ? AIDE_PNG_CODE : AIDE_JPEG_CODE;
}

JNIEXPORT void JNICALL Java_com_bravirex_Aide_CleanNativeObjects(JNIEnv *env, jclass cls, jobject noh)
{
	Decoder *d = aide_get(env, noh, "decoder");
	Encoder *e = aide_get(env, noh, "encoder");
	if (d) free(d->pixels);
	if (e && e->file) fclose(e->file);
	if (e) free(e->mem);
	free(d);
	free(e);
	free(aide_get(env, noh, "decodeOptions"));
	free(aide_get(env, noh, "jpegEncodeOptions"));
	free(aide_get(env, noh, "pngEncodeOptions"));
}
