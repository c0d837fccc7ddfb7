package gnph.json;

import gnph.util.JSMap;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

import static org.junit.jupiter.api.Assertions.*;

public class JsonSerializerTest {
	public static class Bean {
		private final int x;
		public Bean(int x) {
			this.x = x;
		}
		public int getX() {
			return x;
		}
		public String getName() {
			return "b" + x;
		}
	}

	static String write(JsonSerializer ser, Object obj) throws IOException {
		return ser.write(new StringWriter(), obj).toString();
	}

	@Test
	void writesCompact() throws IOException {
		JSMap m = new JSMap().a("s", "q\"\\\n\r\t\f\b\u0001\u001f\u00e9", "n", 1.5, "i", 3L, "b", true, "z", null,
				"l", Arrays.asList(1, "a"), "o", new Object[]{null, false}, "bytes", new byte[]{1, 2, 3},
				"ints", new int[]{1, 2}, "longs", new long[]{3}, "dbls", new double[]{0.5}, "flts", new float[]{1.5f},
				"bools", new boolean[]{true, false}, "date", java.sql.Date.valueOf("2020-01-02"),
				"time", java.sql.Time.valueOf("10:11:12"), "ldt", java.time.LocalDateTime.of(2020, 1, 2, 3, 4),
				"ud", new Date(5), "beans", Arrays.asList(new Bean(1), null, new Bean(2)));
		assertEquals("{\"s\":\"q\\\"\\\\\\n\\r\\t\\f\\b\\u0001\\u001f\u00e9\",\"n\":1.5,\"i\":3,\"b\":true,\"z\":null,"
				+ "\"l\":[1,\"a\"],\"o\":[null,false],\"bytes\":\"AQID\",\"ints\":[1,2],\"longs\":[3],\"dbls\":[0.5],"
				+ "\"flts\":[1.5],\"bools\":[true,false],\"date\":\"2020-01-02\",\"time\":\"10:11:12\","
				+ "\"ldt\":\"2020-01-02T03:04\",\"ud\":5,\"beans\":[{\"name\":\"b1\",\"x\":1},null,{\"name\":\"b2\",\"x\":2}]}",
				write(JsonSerializer.ins, m));
		ByteArrayOutputStream out = JsonSerializer.ins.write(new ByteArrayOutputStream(), "\u00e9");
		assertArrayEquals(new byte[]{'"', (byte) 0xc3, (byte) 0xa9, '"'}, out.toByteArray());
	}

	@Test
	void writesIndented() throws IOException {
		JSMap m = new JSMap().a("a", 1, "m", new JSMap().a("b", Arrays.asList(1, 2)), "bean", new Bean(3));
		String expected = "{\n\t\"a\": 1,\n\t\"m\": {\n\t\t\"b\": [1, 2]\n\t},\n\t\"bean\": {\n\t\t\"name\": \"b3\",\n\t\t\"x\": 3\n\t}\n}";
		assertEquals(expected, write(JsonSerializer.fmt(), m));
		assertEquals(expected.replace("\t", "  "), write(new JsonSerializer("  "), m));
	}

	@Test
	void embedsRawJson() throws IOException {
		assertEquals("[{\"r\":1},null,null]", write(JsonSerializer.ins,
				Arrays.asList(JsonStr.of("{\"r\":1}"), JsonStr.of(""), JsonStr.of(null))));
	}

	@Test
	void roundTripsParsedDocument() throws IOException {
		String text = "{\"a\":[1,2.5,\"x\\ty\",true,null],\"b\":{\"c\":{}}}";
		Object doc = new JsonParser(new java.io.ByteArrayInputStream(text.getBytes("UTF-8"))).parse();
		assertEquals(text, write(JsonSerializer.ins, doc));
	}
}
