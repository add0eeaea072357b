/*
 * Drives AIDEEncoder through its setters to write a paletted PNG from one pixel-part buffer, then
 * reads the file back with ImageIO to check colours and transparency. It also checks that invalid
 * settings, or writing before an image size and pixel part are set, fail with an
 * AIDENativeException whose message carries the native error name.
 */
package com.bravirex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIDEEncoderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void palettedPngWithAFullyTransparentIndexFromPixelParts() throws Throwable {
		// The table has four RGB entries of 3 ints each, and entry 2 is the one marked fully
		// transparent below.
		int[] lut = {255, 0, 0, 0, 128, 0, 9, 9, 9, 40, 50, 60};
		String path = new File(folder.getRoot(), "paletted.png").getPath();
		AIDEEncoder encoder = new AIDEEncoder(path, new PngEncodeOptions());
		encoder.SetColorSpace(AIDEColorSpace.eAIDEPaletted);
		encoder.SetCommonColorBitDepth(8);
		encoder.SetImageSize(new AIDEDimension(4, 3));
		encoder.SetTransparencyType(AIDETransparencyType.eAIDEPalettedAlpha);
		encoder.SetPaletteInfo(new PaletteInfo(4, 3, AIDEColorSpace.eAIDERGB, new int[] {8, 8, 8}, 8, lut));
		encoder.SetPaletteTransparencyType(AIDETransparencyType.eAIDENoAlpha);
		encoder.SetPaletteFullyTransparentIndex(2);
		// Rows 6 bytes apart, the last two of each unused.
		encoder.SetPixelPartInfo(0, new PixelPartInfo(1, new int[] {0}, 6, 8, 18));
		// Index i goes to row i / 4 and column i % 4, so i = 5 lands at byte 1 * 6 + 1 = 7, and
		// the 18 bytes cover 3 rows.
		ByteBuffer indices = ByteBuffer.allocateDirect(18);
		for (int i = 0; i < 12; i++) {
			indices.put(i / 4 * 6 + i % 4, (byte) (i % 4));
		}
		encoder.WritePixelPartBuffers(new ByteBuffer[] {indices});
		// The file is completed first, so its length on disk can be compared with
		// EncodedImageSize.
		encoder.flush();
		assertEquals(new File(path).length(), encoder.EncodedImageSize());

		BufferedImage image = ImageIO.read(new File(path));
		for (int i = 0; i < 12; i++) {
			// The expected ARGB is alpha 0 for index 2 and 255 otherwise, over that entry's RGB
			// from the table.
			int index = i % 4, alpha = index == 2 ? 0 : 255;
			assertEquals(alpha << 24 | lut[3 * index] << 16 | lut[3 * index + 1] << 8 | lut[3 * index + 2],
					image.getRGB(i % 4, i / 4));
		}
	}

	@Test
	public void nativeErrorsSurfaceByName() {
		// This encoder is built from options alone, with no path, and its setters still reject
		// 16-bit depth and CMYK.
		AIDEEncoder jpeg = new AIDEEncoder(new JpegEncodeOptions());
		assertEquals("Exception from the native code : eAIDEErrorNotSupported",
				assertThrows(AIDENativeException.class, () -> jpeg.SetCommonColorBitDepth(16)).getMessage());
		assertEquals("Exception from the native code : eAIDEErrorColorspaceNotSupported",
				assertThrows(AIDENativeException.class, () -> jpeg.SetColorSpace(AIDEColorSpace.eAIDECMYK)).getMessage());
		// No image size or pixel part yet.
		assertEquals("Exception from the native code : eAIDEErrorInvalidArgument",
				assertThrows(AIDENativeException.class, () -> jpeg.WritePixelPartBuffers(new ByteBuffer[] {ByteBuffer.allocateDirect(4)})).getMessage());
		PngEncodeOptions level = new PngEncodeOptions();
		// Setting the level does not throw; the maximum-value constant is rejected only when the
		// encoder is built.
		level.SetCompression(AIDEPngCompression.eAIDEPngCompressionLevelMaxValue);
		assertEquals("Exception from the native code : eAIDEErrorInvalidArgument",
				assertThrows(AIDENativeException.class, () -> new AIDEEncoder(level)).getMessage());
	}
}
