/*
 * Holds the charset constants shared by the other classes.
 */
package gnph.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Charsets in use.
 */
public class Chsets {
	public static final Charset UTF8 = StandardCharsets.UTF_8;
}
