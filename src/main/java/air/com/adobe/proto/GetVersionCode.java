/*
 * Prints a fixed version string to standard output when run.
 */
package air.com.adobe.proto;

public class GetVersionCode {

	public static void main(String[] args) {

		String fullVersion = "1.1.0";
		System.out.println(fullVersion);

	}
}
