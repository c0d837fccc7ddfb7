/*
 * Turns Java values into JSON text, either on a Writer or as UTF-8 on an OutputStream. The
 * three-argument write picks an encoding by runtime type and hands off to writeStr, writeMap,
 * writeList, writeArr or writeBean; those call back into write for each nested value. When indent
 * is set, cnt is the current nesting depth. It goes up on entering each map or bean and down on
 * leaving it, and it is held by the instance, so every write on one serializer shares it.
 */
package gnph.json;

import gnph.util.Chsets;
import gnph.util.Hex;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Date;
import java.sql.Time;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public class JsonSerializer {
	/**
	 * Shared compact instance: indent is null, so no newlines or spaces are added.
	 */
	public static final JsonSerializer ins = new JsonSerializer();
	private static JsonSerializer fmt;
	private final String indent;
	private int cnt;

	public static JsonSerializer fmt () {
		// The tab-indented instance is created on the first call and then reused.
		if (fmt == null) fmt = new JsonSerializer("\t");
		return fmt;
	}
	public JsonSerializer () {
		indent = null;
	}
	public JsonSerializer (String indent) {
		this.indent = indent;
	}

	public <T extends Writer> T write (T out, Object obj) throws IOException {
		write(out, obj, null);
		return out;
	}
	/**
	 * Flushing pushes the characters buffered in the encoder into out. The stream itself is left
	 * open for the caller.
	 */
	public <T extends OutputStream> T write (T out, Object obj) throws IOException {
		Writer writer = new OutputStreamWriter(out, Chsets.UTF8);
		write(writer, obj, null);
		writer.flush();
		return out;
	}


	/**
	 * With non-null props, a non-null obj is written as a bean using those descriptors, whatever its
	 * type.
	 * Returns the descriptors when obj was written as a bean, else null. Lists pass them on to
	 * avoid re-introspecting each element, so a list is expected to hold one bean class.
	 */
	public PropertyDescriptor[] write (Writer out, Object obj, PropertyDescriptor[] props) throws IOException {
		if (props != null && obj != null) return writeBean(out, obj, props);
		// Order matters here. Map and Collection are tested before the bean fallback. java.sql
		// Date and Time are tested before java.util.Date, which they extend, so they become quoted
		// toString text while other Dates become epoch milliseconds. byte[] is written as a Base64
		// string, not as a number array.
		if (obj instanceof String)
			writeStr(out, (String)obj);
		else if (obj instanceof Number || obj instanceof Boolean)
			out.write(obj.toString());
		else if (obj == null)
			out.write("null");
		else if (obj instanceof Map)
			writeMap(out, (Map)obj);
		else if (obj instanceof Collection)
			writeList(out, (Collection<?>)obj);
		else if (obj instanceof JsonStr)
			out.write(obj.toString());
		else if (obj instanceof Object[])
			writeArr(out, (Object[])obj);
		else if (obj instanceof byte[])
			writeStr(out, Base64.getEncoder().encodeToString((byte[])obj));
		else if (obj instanceof int[])
			writeArr(out, (int[])obj);
		else if (obj instanceof long[])
			writeArr(out, (long[])obj);
		else if (obj instanceof double[])
			writeArr(out, (double[])obj);
		else if (obj instanceof float[])
			writeArr(out, (float[])obj);
		else if (obj instanceof boolean[])
			writeArr(out, (boolean[])obj);
		else if (obj instanceof LocalDateTime || obj instanceof Date || obj instanceof Time)
			out.append('"').append(obj.toString()).write('"');
		else if (obj instanceof java.util.Date)
			out.write(String.valueOf(((java.util.Date)obj).getTime()));
		else
			return writeBean(out, obj, props);
		// Returning null makes writeList and writeArr look up the next element's type afresh
		// instead of treating it as a bean.
		return null;
	}

	public void writeStr (Writer out, String text) throws IOException {
		// buf[0] holds a backslash and buf[1] the current char. Writing from offset 1 with length
		// 1 emits the char alone; offset 0 with length 2 emits it escaped.
		final char[] buf = {'\\', '"'};
		out.write(buf, 1, 1);
		for (int i = 0; i < text.length(); i++)
			if ((buf[1] = text.charAt(i)) == '"' || buf[1] == '\\') out.write(buf, 0, 2);
			else if (buf[1] >= 0x20) out.write(buf, 1, 1);
			else {
				// Control chars below 0x20 with a short form are replaced in buf[1], so a newline
				// is written as backslash plus 'n'.
				if (buf[1] == '\n') buf[1] = 'n';
				else if (buf[1] == '\r') buf[1] = 'r';
				else if (buf[1] == '\t') buf[1] = 't';
				else if (buf[1] == '\f') buf[1] = 'f';
				else if (buf[1] == '\b') buf[1] = 'b';
				else {
					// Other control chars are written as backslash-u, then "00", then two hex
					// digits taken from Hex.bytes. For 0x01 the digits are entries 0 and 1.
					char c = buf[1];
					buf[1] = 'u';
					out.write(buf, 0, 2);
					buf[1] = '0';
					buf[0] = '0';
					out.write(buf, 0, 2);
					buf[0] = (char)Hex.bytes[(c >>> 4) & 15];
					buf[1] = (char)Hex.bytes[c & 15];
				}
				// Writes either the short escape or the two hex digits. The next line restores the
				// backslash, which the hex path overwrote.
				out.write(buf, 0, 2);
				buf[0] = '\\';
			}
		buf[1] = '"';
		out.write(buf, 1, 1);
	}

	/**
	 * Keys are written through toString and escaped. With indent, each entry gets its own line at
	 * depth cnt, and the closing brace goes back one level.
	 */
	public void writeMap (Writer out, Map map) throws IOException {
		Iterator<Map.Entry> iter = map.entrySet().iterator();
		out.write('{');
		if (indent != null) {
			out.write('\n');
			cnt++;
			for (int c = 0; c < cnt; c++) out.write(indent);
		}
		boolean addSep = false;
		while (iter.hasNext()) {
			if (addSep) {
				out.write(',');
				if (indent != null) {
					out.write('\n');
					for (int c = 0; c < cnt; c++) out.write(indent);
				}
			}
			else addSep = true;
			Map.Entry entry = iter.next();
			writeStr(out, entry.getKey().toString());
			out.write(':');
			if (indent != null) out.write(' ');
			write(out, entry.getValue());
		}
		if (indent != null) {
			out.write('\n');
			cnt--;
			for (int c = 0; c < cnt; c++) out.write(indent);
		}
		out.write('}');
	}
	public PropertyDescriptor[] writeBean (Writer out, Object obj, PropertyDescriptor[] props) throws IOException {
		try {
			// Introspection runs only when the caller passed no descriptors.
			if (props == null) props = Introspector.getBeanInfo(obj.getClass()).getPropertyDescriptors();
			out.write('{');
			if (indent != null) {
				out.write('\n');
				cnt++;
				for (int c = 0; c < cnt; c++) out.write(indent);
			}
			boolean addSep = false;
			for (PropertyDescriptor prop : props) {
				String name = prop.getName();
				// Skips the property that getClass exposes, so only real bean properties are
				// written.
				if ("class".equals(name)) continue;
				if (addSep) {
					out.write(',');
					if (indent != null) {
						out.write('\n');
						for (int c = 0; c < cnt; c++) out.write(indent);
					}
				}
				else addSep = true;
				// Property names are written between quotes without passing through writeStr.
				out.write('"');
				out.write(name);
				out.write('"');
				out.write(':');
				if (indent != null) out.write(' ');
				// Each value is written with null descriptors, so a nested bean is introspected
				// for its own class.
				write(out, prop.getReadMethod().invoke(obj));
			}
			if (indent != null) {
				out.write('\n');
				cnt--;
				for (int c = 0; c < cnt; c++) out.write(indent);
			}
			out.write('}');
			return props;
		} catch (Exception e) {
			// The write is abandoned, so the indenting depth starts again from the top.
			cnt = 0;
			throw new JsonException(e);
		}
	}
	/**
	 * Elements stay on one line, separated by a comma, plus a space when indenting. The
	 * descriptors returned for one element are passed to the next. For a list of two beans of one
	 * class, introspection happens once.
	 */
	public <E> void writeList (Writer out, Collection<E> objs) throws IOException {
		Iterator<?> iter = objs.iterator();
		PropertyDescriptor[] props = null;
		out.write('[');
		if (iter.hasNext()) {
			props = write(out, iter.next(), props);
		}
		while (iter.hasNext()) {
			out.write(',');
			if (indent != null) out.write(' ');
			props = write(out, iter.next(), props);
		}
		out.write(']');
	}
	/**
	 * Same scheme as writeList, but for object arrays, indexed directly.
	 */
	public void writeArr (Writer out, Object[] objs) throws IOException {
		PropertyDescriptor[] props = null;
		out.write('[');
		if (objs.length > 0) props = write(out, objs[0], props);
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			props = write(out, objs[i], props);
		}
		out.write(']');
	}
	/**
	 * Primitive arrays skip type dispatch and write each element's toString form.
	 */
	public void writeArr (Writer out, int[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(Integer.toString(objs[0]));
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(Integer.toString(objs[i]));
		}
		out.write(']');
	}
	public void writeArr (Writer out, long[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(Long.toString(objs[0]));
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(Long.toString(objs[i]));
		}
		out.write(']');
	}
	public void writeArr (Writer out, double[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(Double.toString(objs[0]));
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(Double.toString(objs[i]));
		}
		out.write(']');
	}
	/**
	 * Values are signed, so (byte)0xFF is written as -1.
	 */
	public void writeArr (Writer out, byte[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(Integer.toString(objs[0]));
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(Integer.toString(objs[i]));
		}
		out.write(']');
	}
	public void writeArr (Writer out, float[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(Float.toString(objs[0]));
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(Float.toString(objs[i]));
		}
		out.write(']');
	}
	public void writeArr (Writer out, boolean[] objs) throws IOException {
		out.write('[');
		if (objs.length > 0) out.write(objs[0]?"true":"false");
		for (int i = 1; i < objs.length; i++) {
			out.write(',');
			if (indent != null) out.write(' ');
			out.write(objs[i]?"true":"false");
		}
		out.write(']');
	}
}
