/*
 * Tests the AIR-facing layer of the image extension through its decoder and encoder contexts,
 * calling their functions by name and reading the status events each job dispatches. Decoding
 * calls CreateDecoder, then GetWidth, GetHeight and HasTransparency to size an FREBitmapData, then
 * DecodeToBitmap. Encoding to PNG or JPEG sends events in the same order, progress 0, progress
 * 100, then finished. Results come back as a file or, with an empty path, through GetImageSize and
 * GetByteArray. Functions report errors as string results, and AideFRE.CopyBuffer's
 * premultiplied-alpha conversions are checked byte by byte.
 */
package com.bravirex.fre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AIDEExtensionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static FREObject call(FREContext context, String name, FREObject... args) {
		// The function is looked up from getFunctions on every call, and an unknown name ends in a
		// NullPointerException.
		return context.getFunctions().get(name).call(context, args);
	}

	static void assertEvent(FREContext context, String code, String level) throws Exception {
		// This waits up to 10 seconds; a timeout gives a null event and so a NullPointerException,
		// and level and code are joined so a mismatch shows both.
		FREContext.StatusEvent event = context.nextStatusEvent(10000);
		assertEquals(level + " " + code, event.level + " " + event.code);
	}

	File write(BufferedImage image, String format) throws Exception {
		// newFile with a fixed name means each test can write only one file per format.
		File file = folder.newFile("image." + format);
		ImageIO.write(image, format, file);
		return file;
	}

	/** Decodes the file through the decoder context into a bitmap of the size and transparency it reports. */
	FREBitmapData decodeToBitmap(File file, boolean transparent) throws Exception {
		FREContext decoder = new AIDEExtension().createContext("decoder");
		// CreateDecoder returns null on success and the error text otherwise.
		assertNull(call(decoder, "CreateDecoder", FREObject.newObject(file.getPath())));
		FREBitmapData bitmap = new FREBitmapData(call(decoder, "GetWidth").getAsInt(),
				call(decoder, "GetHeight").getAsInt(), call(decoder, "HasTransparency").getAsBool());
		assertEquals(transparent, bitmap.hasAlpha());
		// The bitmap is ready only after the finished event, whose code is true, is read below.
		call(decoder, "DecodeToBitmap", bitmap);
		assertEvent(decoder, "0", "progress");
		assertEvent(decoder, "100", "progress");
		assertEvent(decoder, "true", "finished");
		return bitmap;
	}

	@Test
	public void decoderContextDecodesPngWithAlphaToPremultipliedBgra() throws Exception {
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
		// The alphas are 255, 128, 0, 64, 255 and 192: opaque, partial and fully transparent
		// pixels.
		int[] argb = {0xFF102030, 0x80FF8040, 0x00FFFFFF, 0x40C0A080, 0xFF000000, 0xC0123456};
		image.setRGB(0, 0, 3, 2, argb, 0, 3);
		File file = write(image, "png");

		ByteBuffer bits = decodeToBitmap(file, true).getBits();
		BufferedImage expected = ImageIO.read(file);
		for (int i = 0; i < 6; i++) {
			int pixel = expected.getRGB(i % 3, i / 3), a = pixel >>> 24;
			for (int k = 0; k < 3; k++) {
				// Bitmap bytes run B, G, R, A, so k = 0 is blue, from the low byte; each colour is
				// premultiplied as c * a / 255 rounded, so red 255 at alpha 128 gives 128.
				assertEquals(Math.round((pixel >> (8 * k) & 0xFF) * a / 255.0), bits.get(4 * i + k) & 0xFF);
			}
			assertEquals(a, bits.get(4 * i + 3) & 0xFF);
		}
	}

	@Test
	public void decoderContextDecodesJpegToOpaqueBgra() throws Exception {
		BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 64; i++) {
			// Red rises by 4 and green falls by 3 per pixel, and blue stays at 128.
			image.setRGB(i % 8, i / 8, (i * 4) << 16 | (255 - i * 3) << 8 | 128);
		}
		File file = write(image, "jpg");

		ByteBuffer bits = decodeToBitmap(file, false).getBits();
		BufferedImage expected = ImageIO.read(file);
		for (int i = 0; i < 64; i++) {
			int pixel = expected.getRGB(i % 8, i / 8);
			for (int k = 0; k < 3; k++) {
				// The bitmap is compared with ImageIO's own decode of the lossy file, within 3
				// levels per channel.
				assertTrue(Math.abs((pixel >> (8 * k) & 0xFF) - (bits.get(4 * i + k) & 0xFF)) <= 3);
			}
			// An opaque bitmap still has alpha bytes, all 255.
			assertEquals(255, bits.get(4 * i + 3) & 0xFF);
		}
	}

	@Test
	public void createDecoderOnAFileThatIsNoImageReturnsTheNativeError() throws Exception {
		FREContext decoder = new AIDEExtension().createContext("decoder");
		// The file is empty, so CreateDecoder answers with the native error name as its string
		// result.
		File file = folder.newFile("image.png");
		assertEquals("Exception from the native code : eAIDEErrorInvalidStream",
				call(decoder, "CreateDecoder", FREObject.newObject(file.getPath())).getAsString());
	}

	/** A transparent bitmap: its left half opaque, its right half transparent, premultiplied. */
	static FREBitmapData halfTransparentBitmap(int argbLeft, int argbRight) {
		// The bitmap is 16 by 8; columns 0 to 7 take argbLeft and columns 8 to 15 take argbRight.
		FREBitmapData bitmap = new FREBitmapData(16, 8, true);
		for (int i = 0; i < 16 * 8; i++) {
			int pixel = i % 16 < 8 ? argbLeft : argbRight, a = pixel >>> 24;
			for (int k = 0; k < 3; k++) {
				// It stores premultiplied B, G, R from the low byte up, as c * a / 255 rounded.
				bitmap.getBits().put(4 * i + k, (byte) Math.round((pixel >> (8 * k) & 0xFF) * a / 255.0));
			}
			bitmap.getBits().put(4 * i + 3, (byte) a);
		}
		return bitmap;
	}

	static void assertColour(int expected, int actual, int tolerance) {
		// All four bytes, alpha included, must be within the tolerance, and the failure message
		// shows the actual value in hex.
		for (int shift = 0; shift < 32; shift += 8) {
			assertTrue(Integer.toHexString(actual), Math.abs((expected >>> shift & 0xFF) - (actual >>> shift & 0xFF)) <= tolerance);
		}
	}

	@Test
	public void encoderContextWritesPngFileWithUnpremultipliedColours() throws Exception {
		FREContext encoder = new AIDEExtension().createContext("encoder");
		String path = new File(folder.getRoot(), "out.png").getPath();
		FREBitmapData bitmap = halfTransparentBitmap(0x80C86432, 0xFF204080);
		// The arguments after the bitmap are a false flag and compression level 9; null means the
		// job started.
		assertNull(call(encoder, "EncodeToPng", FREObject.newObject(path), bitmap, FREObject.newObject(false), FREObject.newObject(9)));
		assertEvent(encoder, "0", "progress");
		assertEvent(encoder, "100", "progress");
		assertEvent(encoder, path, "finished");

		BufferedImage image = ImageIO.read(new File(path));
		// The half transparent pixel gets a tolerance of 1 because of rounding: red 200 at alpha
		// 128 is stored as 100, and 100 * 255 / 128 = 199.2 comes back as 199; the opaque pixel
		// must match exactly.
		assertColour(0x80C86432, image.getRGB(0, 0), 1);
		assertColour(0xFF204080, image.getRGB(15, 7), 0);
		// After an encode to a file, GetByteArray returns a message string instead of filling the
		// array.
		assertEquals("Image is written to File", call(encoder, "GetByteArray", new FREByteArray(1)).getAsString());
		// Level 15 is out of range, and the message comes back as the call's result.
		assertEquals("Compression level is out of range",
				call(encoder, "EncodeToPng", FREObject.newObject(path), bitmap, FREObject.newObject(false), FREObject.newObject(15)).getAsString());
	}

	@Test
	public void encoderContextSecondEncodeWhileTheFirstRunsFreesEachClone() throws Exception {
		// The workers wait at their first event until both clones are read.
		final CountDownLatch read = new CountDownLatch(1);
		// The context is built directly on AIDEContextGenerator with the encoder class name, so
		// classInstance and its clone buffer can be inspected.
		AIDEContextGenerator encoder = new AIDEContextGenerator("com.bravirex.fre.AIDEFREEncoder") {
			public void dispatchEvent(String eventCode, String levelCode) {
				try {
					read.await();
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
				super.dispatchEvent(eventCode, levelCode);
			}
		};
		String first = new File(folder.getRoot(), "first.png").getPath(), second = new File(folder.getRoot(), "second.png").getPath();
		assertNull(call(encoder, "EncodeToPng", FREObject.newObject(first), halfTransparentBitmap(0xFF204080, 0x80C86432),
				FREObject.newObject(false), FREObject.newObject(9)));
		// The clone is read as soon as each call returns, while the latch keeps the first worker
		// blocked at its first event.
		NativeBuffer firstClone = ((AIDEFREEncoder) encoder.classInstance).mCloneBuffer;
		assertNull(call(encoder, "EncodeToPng", FREObject.newObject(second), halfTransparentBitmap(0x80C86432, 0xFF204080),
				FREObject.newObject(false), FREObject.newObject(9)));
		NativeBuffer secondClone = ((AIDEFREEncoder) encoder.classInstance).mCloneBuffer;
		// Both blocked workers are released at once.
		read.countDown();

		Set<String> finished = new HashSet<String>();
		// Two encodes give six events, 0, 100 and finished each, in any interleaving, so only the
		// finished ones are gathered.
		for (int i = 0; i < 6; i++) {
			FREContext.StatusEvent event = encoder.nextStatusEvent(20000);
			if (!event.level.equals("progress")) finished.add(event.level + " " + event.code);
		}
		assertEquals(new HashSet<String>(Arrays.asList("finished " + first, "finished " + second)), finished);
		// Both clones have their buffer at 0 afterwards, so both were freed and not only the
		// latest.
		assertEquals(0, firstClone.buffer);
		assertEquals(0, secondClone.buffer);
		// The second file's pixel (0, 0) is its own half transparent left colour, so the two jobs
		// did not share data.
		assertColour(0x80C86432, ImageIO.read(new File(second)).getRGB(0, 0), 1);
	}

	@Test
	public void encoderContextWritesJpegToMemoryOverTheFillColour() throws Exception {
		FREContext encoder = new AIDEExtension().createContext("encoder");
		// The right half is fully transparent, and JPEG has no alpha, so it must come out as the
		// fill colour 0x00FF00.
		FREBitmapData bitmap = halfTransparentBitmap(0xFFC81E1E, 0x00000000);
		// An empty path encodes to memory; after the bitmap come quality 12, a false flag and the
		// fill colour.
		assertNull(call(encoder, "EncodeToJpeg", FREObject.newObject(""), bitmap, FREObject.newObject(12),
				FREObject.newObject(false), FREObject.newObject(0x00FF00)));
		assertEvent(encoder, "0", "progress");
		assertEvent(encoder, "100", "progress");
		assertEvent(encoder, "", "finished");

		FREByteArray bytes = new FREByteArray(call(encoder, "GetImageSize").getAsInt());
		assertNull(call(encoder, "GetByteArray", bytes));
		// The array's capacity is GetImageSize, so all of it is the JPEG.
		byte[] jpeg = new byte[bytes.getBytes().capacity()];
		bytes.getBytes().get(jpeg);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
		assertEquals(16, image.getWidth());
		// The tolerance of 12 covers JPEG loss; (2, 4) lies in the left half and (13, 4) in the
		// right.
		assertColour(0xFFC81E1E, image.getRGB(2, 4), 12);
		assertColour(0xFF00FF00, image.getRGB(13, 4), 12);
	}

	@Test
	public void copyBufferLaysJpegOverTheFillColourAndUnpremultipliesPng() throws Exception {
		// B, G, R, A premultiplied: a half-transparent pixel, a transparent one, one with a colour over its alpha.
		byte[] pixels = {40, 80, 100, (byte) 128, 9, 9, 9, 0, (byte) 200, 10, 0, 100};
		ByteBuffer src = ByteBuffer.allocateDirect(12).put(pixels);
		ByteBuffer dst = ByteBuffer.allocateDirect(12);
		long from = AideFRE.GetPointer(src), to = AideFRE.GetPointer(dst);

		// Over fill 0xFF000A: c + (255 - a) * fill / 255.
		assertTrue(AideFRE.CopyBuffer(from, to, 12, 0x4A504700, true, 255, 0, 10));
		// Blue 40 + 127 * 10 / 255 = 44.98 drops its fraction to 44, red 100 + 127 = 227, and the
		// transparent pixel's red 9 + 255 is capped at 255; every alpha becomes 255.
		assertBytes(dst, 44, 80, 227, 255, 19, 9, 255, 255, 206, 10, 155, 255);
		// c * 255 / a rounded and capped; 0 where a is 0.
		assertTrue(AideFRE.CopyBuffer(from, to, 12, 0x504E4700, true, 0, 0, 0));
		// 40 * 255 / 128 = 79.7 rounds to 80, 10 * 255 / 100 = 25.5 rounds to 26, 200 * 255 / 100
		// = 510 is capped at 255, and the alpha byte is kept.
		assertBytes(dst, 80, 159, 199, 128, 0, 0, 0, 0, 255, 26, 0, 100);
		// Without alpha: copied.
		assertTrue(AideFRE.CopyBuffer(from, to, 12, 0x504E4700, false, 0, 0, 0));
		assertBytes(dst, 40, 80, 100, 128, 9, 9, 9, 0, 200, 10, 0, 100);
		// A length of 10 is not a whole number of 4-byte pixels, so the copy reports failure.
		assertEquals(false, AideFRE.CopyBuffer(from, to, 10, 0x504E4700, true, 0, 0, 0));
	}

	static void assertBytes(ByteBuffer buffer, int... expected) {
		for (int i = 0; i < expected.length; i++) {
			// Bytes are compared unsigned, with their index in the failure message.
			assertEquals("byte " + i, expected[i], buffer.get(i) & 0xFF);
		}
	}
}
