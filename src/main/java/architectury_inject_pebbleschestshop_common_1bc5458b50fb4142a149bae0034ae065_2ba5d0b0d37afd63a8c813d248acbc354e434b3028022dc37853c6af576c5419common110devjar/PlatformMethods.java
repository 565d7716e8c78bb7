/*
 * Returns the fixed platform target string "fabric" to any caller; the result never varies.
 */
package architectury_inject_pebbleschestshop_common_1bc5458b50fb4142a149bae0034ae065_2ba5d0b0d37afd63a8c813d248acbc354e434b3028022dc37853c6af576c5419common110devjar;

public final class PlatformMethods {
	public static String getCurrentTarget() {
		return "fabric";
	}
}
