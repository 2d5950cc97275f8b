/*
 * Formats a second count as HH:MM:SS; 32405 gives 09:00:05.
 */
package enri;

public class Util {
	public static String getTod(int sss) {		//秒→"HH:MM:SS"
		return String.format("%02d:%02d:%02d", sss/3600, sss/60%60, sss%60);
	}
}
