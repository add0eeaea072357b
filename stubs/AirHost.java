// Stand-in for the AIR runtime and its ActionScript caller: the start of the image extension.
// It loads the extension as a runtime does and calls its contexts' functions as a caller would.

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREByteArray;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * AirHost IN OUT [LEVEL] [--memory]: decodes IN into a bitmap, then encodes the bitmap to OUT,
 * a JPEG (.jpg, .jpeg) or a PNG (.png); with --memory the encoder writes to memory and the bytes
 * it hands back are written to OUT.
 */
public class AirHost {

	public static void main(String[] args) throws Exception {
		boolean memory = args.length > 2 && args[args.length - 1].equals("--memory");
		int count = memory ? args.length - 1 : args.length;
		String out = count >= 2 ? args[1].toLowerCase() : "";
		boolean jpeg = out.endsWith(".jpg") || out.endsWith(".jpeg");
		if (count < 2 || count > 3 || !(jpeg || out.endsWith(".png"))) {
			System.err.println("usage: AirHost IN OUT.(png|jpg|jpeg) [LEVEL] [--memory]");
			System.exit(2);
		}

		FREExtension extension = (FREExtension) Class.forName("com.bravirex.fre.AIDEExtension").getConstructor().newInstance();
		extension.initialize();
		FREContext decoder = extension.createContext("decoder");
		FREContext encoder = extension.createContext("encoder");

		call(decoder, "CreateDecoder", FREObject.newObject(args[0]));
		int width = call(decoder, "GetWidth").getAsInt();
		int height = call(decoder, "GetHeight").getAsInt();
		boolean transparent = call(decoder, "HasTransparency").getAsBool();
		System.out.println("width " + width);
		System.out.println("height " + height);
		System.out.println("transparency " + transparent);
		FREBitmapData bitmap = new FREBitmapData(width, height, transparent);
		call(decoder, "DecodeToBitmap", bitmap);
		waitForEnd(decoder);

		FREObject path = FREObject.newObject(memory ? "" : args[1]);
		FREObject canModify = FREObject.newObject(false);
		if (jpeg) {
			FREObject quality = FREObject.newObject(count > 2 ? Integer.parseInt(args[2]) : 8);
			call(encoder, "EncodeToJpeg", path, bitmap, quality, canModify, FREObject.newObject(0xFFFFFF));
		} else {
			FREObject level = FREObject.newObject(count > 2 ? Integer.parseInt(args[2]) : 6);
			call(encoder, "EncodeToPng", path, bitmap, canModify, level);
		}
		waitForEnd(encoder);

		if (memory) {
			FREByteArray bytes = new FREByteArray(call(encoder, "GetImageSize").getAsInt());
			call(encoder, "GetByteArray", bytes);
			byte[] data = new byte[bytes.getBytes().capacity()];
			bytes.getBytes().get(data);
			try (OutputStream file = new FileOutputStream(args[1])) {
				file.write(data);
			}
			System.out.println("wrote " + data.length + " bytes to " + args[1]);
		}
		extension.dispose();
	}

	/** Calls a context's function; an answer that is a string is an error, printed, and ends the program. */
	static FREObject call(FREContext context, String name, FREObject... args) {
		FREObject result = context.getFunctions().get(name).call(context, args);
		String error = null;
		try {
			error = result == null ? null : result.getAsString();
		} catch (ClassCastException notAString) {
		}
		if (error != null) {
			System.out.println(name + ": " + error);
			System.exit(1);
		}
		return result;
	}

	/** Prints the context's status events until its finished or error event; an error ends the program. */
	static void waitForEnd(FREContext context) throws InterruptedException {
		while (true) {
			FREContext.StatusEvent event = context.nextStatusEvent(60000);
			if (event == null) {
				System.out.println("no status event for a minute");
				System.exit(1);
			}
			System.out.println(event.level + " " + event.code);
			if (event.level.equals("error")) System.exit(1);
			if (event.level.equals("finished")) return;
		}
	}
}
