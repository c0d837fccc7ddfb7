/*
 * Checks JsonParser through its parse, parseObj and parseList entry points, feeding it byte
 * streams built from strings. The cases cover a lenient dialect: comments, repeated or trailing
 * commas and a bare null key are accepted. Integers come back as Long and exponent numbers as
 * Double. A leading UTF-8 byte order mark is skipped. Every malformed input must raise
 * JsonException, and most cases pin part of its message.
 */
package gnph.json;

import gnph.util.JSList;
import gnph.util.JSMap;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.*;

public class JsonParserTest {
	static JsonParser parser(String text) {
		return new JsonParser(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
	}

	static JsonParser bom(String text) {
		// ISO-8859-1 turns each of the three chars into one byte, so the stream starts with the
		// raw UTF-8 byte order mark rather than its two-byte-per-char UTF-8 encoding.
		return new JsonParser(new ByteArrayInputStream(("\u00ef\u00bb\u00bf" + text).getBytes(StandardCharsets.ISO_8859_1)));
	}

	static Object parse(String text) throws IOException {
		return parser(text).parse();
	}

	static String error(String text) {
		return assertThrows(JsonException.class, () -> parse(text)).getMessage();
	}

	@Test
	void parsesDocument() throws IOException {
		// Mixes every escape form, a raw non-ASCII char, both comment styles, a doubled comma, a
		// trailing comma and the unquoted key null in one object.
		JSMap m = (JSMap) parse(" \n{\"z\":\"a\\\"\\\\\\/\\n\\r\\t\\f\\b\\u00e9\\u20AC\u00fc\", // note\n"
				+ "\"i\":-12, \"d\":1.5e3, /* c */ \"l\":[true,false,null,{},[]],,null:7,}");
		// Keys must come back in input order, with the null key kept as a real null key.
		assertEquals(Arrays.asList("z", "i", "d", "l", null), Arrays.asList(m.keySet().toArray()));
		assertEquals("a\"\\/\n\r\t\f\b\u00e9\u20ac\u00fc", m.get("z"));
		assertEquals(-12L, m.get("i"));
		assertEquals(1500.0, m.get("d"));
		JSList<Object> l = m.g("l");
		assertEquals(Arrays.asList(true, false, null), l.subList(0, 3));
		assertInstanceOf(JSMap.class, l.get(3));
		assertInstanceOf(JSList.class, l.get(4));
		assertEquals(7L, m.get(null));
		// Empty slots between commas and a trailing comma add no elements.
		assertEquals(Arrays.asList(1L, 2L), parse("[1,,2,]"));
		assertEquals(42L, parse("42"));
		assertEquals("s", parse("\"s\""));
		// Two escaped surrogate halves must join into one supplementary char.
		assertEquals("\ud83d\ude00", parse("\"\\ud83d\\ude00\""));
		assertNull(parse("null"));
	}

	@Test
	void parsesTopLevelListAndObject() throws IOException {
		assertEquals(Arrays.asList(1L, "a"), parser("[1,\"a\"]").parseList());
		assertEquals(1L, parser("{\"a\":1}").parseObj().get("a"));
		// A literal null is accepted where a list or object is asked for and yields null.
		assertNull(parser(" null").parseList());
		assertNull(parser("null").parseObj());
		assertThrows(JsonException.class, () -> parser("{}").parseList());
		assertThrows(JsonException.class, () -> parser("[]").parseObj());
	}

	@Test
	void skipsBom() throws IOException {
		assertEquals(1L, ((JSMap) bom("{\"a\":1}").parse()).get("a"));
		assertEquals(1L, bom(" {\"a\":1}").parseObj().get("a"));
		assertEquals(Arrays.asList(1L), bom("[1]").parseList());
		// A first byte 0xef followed by anything but the rest of the mark is an error, not text.
		assertTrue(assertThrows(JsonException.class, () -> new JsonParser(new ByteArrayInputStream(
				new byte[]{(byte) 0xef, 'x'})).parse()).getMessage().contains("UTF-8 BOM"));
	}

	@Test
	void readsExponentAsDouble() throws IOException {
		// An exponent alone, with no fraction part, is enough to give a Double.
		assertEquals(100000.0, parse("1e5"));
		assertEquals(2000.0, ((JSMap) parse("{\"n\":2E3}")).get("n"));
		assertEquals(0.01, parse("1e-2"));
	}

	@Test
	void skipsCommentsAfterNumberAndAtStart() throws IOException {
		assertEquals(Arrays.asList(1L, 2L), parse("[1/*one*/,2]"));
		assertEquals(Arrays.asList(1L), parse("[1// one\n]"));
		assertEquals(1L, ((JSMap) parse("// settings\n{\"a\":1}")).get("a"));
		assertEquals(1L, parser("/* a */{\"a\":1}").parseObj().get("a"));
	}

	@Test
	void refusesMalformedInput() {
		assertEquals("Unexpected end-of-input", error(""));
		assertEquals("Unexpected end-of-input", error("[1,"));
		assertTrue(error("\"abc").contains("closing quote"));
		assertTrue(error("\"\\").contains("char escape"));
		assertTrue(error("\"\\x\"").startsWith("Unrecognized char-escape x"));
		// The message quotes only the escape read up to and including the first bad digit, so the
		// trailing 4 is absent.
		assertEquals("Illegal hex-digits in char escape sequence: \\u12x", error("\"\\u12x4\""));
		assertTrue(error("nul").contains("was expecting null"));
		assertTrue(error("tru").contains("was expecting true"));
		assertTrue(error("fals").contains("was expecting false"));
		assertTrue(error("{\"a\" 1}").contains("colon"));
		assertTrue(error("{\"a\":1 \"b\":2}").contains("comma"));
		assertTrue(error("[1 2]").contains("comma"));
		assertTrue(error("{1:2}").contains("field name"));
		assertTrue(error("x").contains("was expecting {}"));
		// A slash not starting a comment is reported as an unexpected char.
		assertTrue(error("[1 /x]").startsWith("Unexpected char x"));
		// Number text that fails to parse surfaces as JsonException wrapping the
		// NumberFormatException.
		assertInstanceOf(NumberFormatException.class, assertThrows(JsonException.class, () -> parse("1.2.3")).getCause());
	}
}
