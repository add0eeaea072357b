/*
 * Exercises AIDEDecoder on small images that ImageIO writes into a temporary folder, checking the
 * metadata it reports and the bytes FillPixelPartBuffers writes. Each test builds DecodeOptions
 * and opens a decoder on a file path. It then compares the colour space, components, palette,
 * sizes or bit depth, and the filled pixels, with what ImageIO reads back or with what was
 * written. The cases are a palette kept or expanded, grey turned to BGR with an added alpha, a
 * quarter turn with padded rows, planar tiles, 16-bit samples, and native errors.
 */
package com.bravirex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIDEDecoderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call gets a new empty file, ImageIO picks its writer from the format name, and the
	 * returned path is what the decoder opens.
	 */
	String write(BufferedImage image, String format) throws Exception {
		File file = folder.newFile();
		ImageIO.write(image, format, file);
		return file.getPath();
	}

	static BufferedImage rgb(int width, int height) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < width * height; i++) {
			// Pixel i steps red by 10, green by 11 and blue by 12 from 0x102030, so pixel 1 is
			// 0x1A2B3C; no channel overflows for up to 15 pixels, and a misplaced pixel shows as a
			// wrong byte.
			image.setRGB(i % width, i / width, i * 0x0A0B0C + 0x102030);
		}
		return image;
	}

	static ByteBuffer fill(AIDEDecoder decoder) throws Throwable {
		// The buffer is sized by the decoder's own part 0, so padding and row offsets are
		// included; only part 0 is filled, so this helper suits decoders with one pixel part.
		ByteBuffer buffer = ByteBuffer.allocateDirect(decoder.GetPixelPartInfo(0).mBufferSize);
		decoder.FillPixelPartBuffers(new ByteBuffer[] {buffer});
		return buffer;
	}

	@Test
	public void paletteKeptAsIndicesOrExpanded() throws Throwable {
		// There are four entries: opaque black, opaque red, a fully transparent one and a half
		// transparent one (alpha 128), so the palette needs alpha.
		byte[] r = {0, (byte) 255, 10, 90}, g = {0, 0, 20, 80}, b = {0, 0, 30, 70}, a = {(byte) 255, (byte) 255, 0, (byte) 128};
		// Two bits per pixel hold the four indices, so a 5-pixel row packs into 10 bits.
		BufferedImage image = new BufferedImage(5, 2, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(2, 4, r, g, b, a));
		for (int i = 0; i < 10; i++) {
			image.getRaster().setSample(i % 5, i / 5, 0, i % 4);
		}
		String file = write(image, "png");
		// The expectations come from the palette as read back from the file, not from r, g, b and
		// a, so they match what the decoder sees.
		BufferedImage read = ImageIO.read(new File(file));
		IndexColorModel colors = (IndexColorModel) read.getColorModel();
		// The table holds R, G, B, A for each entry, 4 entries of 4 components, in the layout
		// compared with mLUTs below.
		int[] lut = new int[16];
		for (int i = 0; i < 4; i++) {
			lut[4 * i] = colors.getRed(i);
			lut[4 * i + 1] = colors.getGreen(i);
			lut[4 * i + 2] = colors.getBlue(i);
			lut[4 * i + 3] = colors.getAlpha(i);
		}

		DecodeOptions options = new DecodeOptions();
		options.SetPalette(false);
		AIDEDecoder kept = new AIDEDecoder(file, options);
		assertTrue(kept.HasPalettedComponent());
		assertEquals(AIDEColorSpace.eAIDEPaletted, kept.GetColorSpace());
		assertEquals(1, kept.GetComponentCount());
		assertEquals(AIDEComponentType.eAIDEPalettedComponent, kept.GetComponentInfo(0).mComponentType);
		assertEquals(AIDETransparencyType.eAIDEPalettedAlpha, kept.GetTransparencyType());
		assertEquals(AIDETransparencyType.eAIDEAlpha, kept.GetPaletteTransparencyType());
		// Whatever index ImageIO reports as transparent must be the decoder's global transparency
		// index.
		assertEquals(colors.getTransparentPixel(), kept.GetGlobalTransparencyIndex());
		PaletteInfo palette = kept.GetPaletteInfo();
		assertEquals(4, palette.mEntryCount);
		assertEquals(4, palette.mPaletteComponentCount);
		assertArrayEquals(lut, palette.mLUTs);
		ByteBuffer indices = fill(kept);
		// Each index takes one byte, unpacked from the 2-bit samples, and rows lie back to back,
		// since byte i is pixel i across both rows.
		for (int i = 0; i < 10; i++) {
			assertEquals(read.getRaster().getSample(i % 5, i / 5, 0), indices.get(i));
		}

		// The same options object is reused with expansion on, so only this flag differs between
		// the two decoders.
		options.SetPalette(true);
		AIDEDecoder expanded = new AIDEDecoder(file, options);
		assertEquals(false, expanded.HasPalettedComponent());
		assertEquals(null, expanded.GetPaletteInfo());
		assertEquals(AIDEColorSpace.eAIDERGB, expanded.GetColorSpace());
		assertEquals(AIDETransparencyType.eAIDEAlpha, expanded.GetTransparencyType());
		// Colour 3, the alpha, sits at component 3, after the three colours.
		assertEquals(3, expanded.GetComponentIndexForColor(3));
		ByteBuffer pixels = fill(expanded);
		for (int i = 0; i < 10; i++) {
			int pixel = image.getRGB(i % 5, i / 5);
			// Pixels take 4 bytes each; only byte 0 is checked against red and byte 3 against
			// alpha.
			assertEquals(pixel >> 16 & 0xFF, pixels.get(4 * i) & 0xFF);
			assertEquals(pixel >>> 24, pixels.get(4 * i + 3) & 0xFF);
		}
	}

	@Test
	public void greyTurnedToBgrWithAnAddedAlpha() throws Throwable {
		BufferedImage image = new BufferedImage(4, 1, BufferedImage.TYPE_BYTE_GRAY);
		image.getRaster().setSamples(0, 0, 4, 1, 0, new int[] {0, 60, 180, 255});
		DecodeOptions options = new DecodeOptions();
		options.SetColorSpace(AIDEColorSpaceTransform.eAIDEColorSpaceAsBGR);
		// This always adds an alpha component, and since grey has no alpha, every alpha byte is
		// the given 200.
		options.SetTransparency(AIDETransparencyTransform.eAIDETransparencyAlways, 200);
		AIDEDecoder decoder = new AIDEDecoder(write(image, "png"), options);

		// BGR output still reports the RGB colour space; the order shows only in the mapping where
		// colour 0 is at component 2.
		assertEquals(AIDEColorSpace.eAIDERGB, decoder.GetColorSpace());
		assertEquals(4, decoder.GetComponentCount());
		assertEquals(2, decoder.GetColorInfo(0));
		assertEquals(2, decoder.GetComponentIndexForColor(0));
		assertEquals(AIDEComponentType.eAIDETransparencyComponent, decoder.GetComponentInfo(3).mComponentType);
		ByteBuffer pixels = fill(decoder);
		int[] grey = {0, 60, 180, 255};
		for (int i = 0; i < 4; i++) {
			// Grey copies into all three colour bytes, so the B, G, R order cannot be seen in the
			// pixels; byte 3 is the fixed alpha.
			assertArrayEquals(new byte[] {(byte) grey[i], (byte) grey[i], (byte) grey[i], (byte) 200},
					new byte[] {pixels.get(4 * i), pixels.get(4 * i + 1), pixels.get(4 * i + 2), pixels.get(4 * i + 3)});
		}
	}

	@Test
	public void rotationSwapsWidthAndHeightAndPadsRows() throws Throwable {
		BufferedImage image = rgb(3, 2);
		DecodeOptions options = new DecodeOptions();
		// The 2 shows up as 2 extra bytes at the end of each row in mRowBytesOffset.
		options.SetImageOrientation(AIDEImageOrientation.eAIDEROTATE90, 2);
		AIDEDecoder decoder = new AIDEDecoder(write(image, "png"), options);

		// A 3 by 2 image turned a quarter turn reports 2 wide and 3 high.
		assertEquals(2, decoder.GetImageSize().mWidth);
		assertEquals(3, decoder.GetImageSize().mHeight);
		PixelPartInfo part = decoder.GetPixelPartInfo(0);
		// The row stride is 2 pixels of 3 bytes plus the 2 padding bytes, 8 in all, and pixels
		// start 24 bits apart.
		assertEquals(2 * 3 + 2, part.mRowBytesOffset);
		assertEquals(24, part.mColumnBitOffset);
		ByteBuffer pixels = fill(decoder);
		for (int y = 0; y < 3; y++) {
			// Only byte 2 of each 3-byte pixel is checked, against the source's low (blue) byte.
			for (int x = 0; x < 2; x++) {
				// Turned 90 degrees clockwise: the left column, bottom up, is the top row.
				assertEquals(image.getRGB(y, 1 - x) & 0xFF, pixels.get(y * 8 + x * 3 + 2) & 0xFF);
			}
			// The two padding bytes, at offsets 6 and 7 of each row, are zero.
			assertEquals(0, pixels.get(y * 8 + 6) | pixels.get(y * 8 + 7));
		}
	}

	@Test
	public void tilesDeliveredIntoPlanarPixelParts() throws Throwable {
		BufferedImage image = rgb(3, 5);
		DecodeOptions options = new DecodeOptions();
		// Planar packing gives one pixel part per colour component, three for RGB.
		options.SetPackingType(AIDEPackingType.eAIDEPlanarPacking);
		AIDEDecoder decoder = new AIDEDecoder(write(image, "png"), options);
		// The decoder is moved onto the image before the tile cap is set and the tiles are read.
		assertTrue(decoder.DecodeNextImage());
		assertEquals(3, decoder.GetPixelPartCount());
		// The cap is 7 bytes; a planar part takes 3 bytes per row, so tiles hold at most 2 rows
		// and the 5 rows come as 2, 2 and 1.
		decoder.SetMaxTileBufferSize(2 * 3 + 1);

		int row = 0;
		// DecodeNextTile returns false once every row has been delivered, and each tile's parts
		// are allocated and filled anew.
		while (decoder.DecodeNextTile()) {
			TileInfo tile = decoder.GetTileInfo();
			assertEquals(row, tile.mLocation.mY);
			assertEquals(Math.min(2, 5 - row), tile.mSize.mHeight);
			ByteBuffer[] parts = new ByteBuffer[3];
			for (int p = 0; p < 3; p++) {
				assertArrayEquals(new int[] {p}, decoder.GetPixelPartInfo(p).mComponentIndices);
				parts[p] = ByteBuffer.allocateDirect(decoder.GetPixelPartInfo(p).mBufferSize);
			}
			decoder.FillPixelPartBuffers(parts);
			for (int i = 0; i < 3 * tile.mSize.mHeight; i++) {
				int pixel = image.getRGB(i % 3, row + i / 3);
				for (int p = 0; p < 3; p++) {
					// Parts 0, 1 and 2 hold red, green and blue, one byte per pixel with no
					// padding, so byte i is pixel i of the tile.
					assertEquals(pixel >> (16 - 8 * p) & 0xFF, parts[p].get(i) & 0xFF);
				}
			}
			row += tile.mSize.mHeight;
		}
		assertEquals(5, row);
		// A single-image PNG has no next image after its tiles.
		assertEquals(false, decoder.DecodeNextImage());
	}

	@Test
	public void sixteenBitSamplesKeptInNativeOrderOrCutTo8() throws Throwable {
		BufferedImage image = new BufferedImage(2, 1, BufferedImage.TYPE_USHORT_GRAY);
		image.getRaster().setSamples(0, 0, 2, 1, 0, new int[] {0x1234, 0xFEDC});
		String file = write(image, "png");

		AIDEDecoder kept = new AIDEDecoder(file, new DecodeOptions());
		assertEquals(16, kept.GetCommonColorBitDepth());
		// At 16 bits each sample takes 2 bytes in the platform's byte order, so the buffer is read
		// with nativeOrder.
		ByteBuffer samples = fill(kept).order(ByteOrder.nativeOrder());
		assertEquals(0x1234, samples.getShort(0) & 0xFFFF);
		assertEquals(0xFEDC, samples.getShort(2) & 0xFFFF);

		DecodeOptions options = new DecodeOptions();
		// As8 gives 0x12 and 0xFE, the high bytes of 0x1234 and 0xFEDC.
		options.SetBitDepth(AIDEBitDepthTransform.eAIDEBitDepthAs8);
		AIDEDecoder cut = new AIDEDecoder(file, options);
		assertEquals(8, cut.GetCommonColorBitDepth());
		ByteBuffer bytes = fill(cut);
		assertEquals(0x12, bytes.get(0));
		// The mask is needed because the byte 0xFE reads as -2.
		assertEquals(0xFE, bytes.get(1) & 0xFF);
	}

	@Test
	public void nativeErrorsSurfaceByName() throws Throwable {
		AIDEDecoder decoder = new AIDEDecoder(write(rgb(2, 2), "png"), new DecodeOptions());
		// An offset of 5 is below the 6 bytes that a row of two 3-byte pixels needs, so it is
		// rejected; 7 is accepted, and the call returns 7 * 2 for the 2 rows.
		assertEquals("Exception from the native code : eAIDEErrorInvalidArgument",
				assertThrows(AIDENativeException.class, () -> decoder.SetPixelPartRowByteOffset(5)).getMessage());
		assertEquals(7 * 2, decoder.SetPixelPartRowByteOffset(7));
		// A GIF fails when the decoder is built, and the error name follows a fixed prefix in the
		// message.
		String gif = write(rgb(2, 2), "gif");
		assertEquals("Exception from the native code : eAIDEErrorNotSupported",
				assertThrows(AIDENativeException.class, () -> new AIDEDecoder(gif, new DecodeOptions())).getMessage());
	}
}
