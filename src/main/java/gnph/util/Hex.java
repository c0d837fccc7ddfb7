package gnph.util;

/**
 * Hex digits.
 */
public class Hex {
	/**
	 * The sixteen hex digits, indexed by nibble.
	 */
	public static final byte[] bytes = "0123456789abcdef".getBytes(Chsets.UTF8);

	/**
	 * @return the value 0-15 of a hex digit, upper or lower case, or -1 for any other byte.
	 */
	public static int from(int ch) {
		if (ch >= '0' && ch <= '9') return ch - '0';
		if (ch >= 'a' && ch <= 'f') return ch - 'a' + 10;
		if (ch >= 'A' && ch <= 'F') return ch - 'A' + 10;
		return -1;
	}
}
