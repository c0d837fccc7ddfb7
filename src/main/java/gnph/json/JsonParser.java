package gnph.json;

import gnph.util.Chsets;
import gnph.util.Hex;
import gnph.util.JSList;
import gnph.util.JSMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parser will accept text that doesn't strictly follow JSON restrictions. Comments are legal.
 */
public class JsonParser {
	/**
	 * Source is read byte by byte; readStr passes multi-byte UTF-8 text through as raw bytes.
	 */
	InputStream in;
	/**
	 * Current byte, or -1 at end of input. Each read step leaves it on the last byte it consumed.
	 */
	int ch = 0;
	/**
	 * Nonzero when ch already holds the next unread byte (a number has read one byte past its end,
	 * or skipBOM has read the first byte), so the next skip() starts from ch instead of reading.
	 */
	int bk = 0;

	public JsonParser (InputStream in) {
		this.in = in;
	}

	public Object parse () throws IOException {
		skipBOM();
		return readValue();
	}

	/**
	 * Reads the first byte. If it starts a UTF-8 BOM, the full EF BB BF sequence is required and
	 * skipped.
	 */
	public void skipBOM () throws IOException {
		ch = in.read();
		if (ch == 0) throw new JsonException("Unexpected end-of-input");
		if(ch == 0xef) {
			if((ch=in.read()) != 0xbb || (ch=in.read()) != 0xbf)
				throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting an UTF-8 BOM");
			ch = in.read();
		}
		// Leading whitespace and comments are skipped here, starting from ch. On empty input ch is
		// -1, so skip() reports end-of-input.
		bk = ch;
		skip();
	}

	public <T> JSList<T> parseList () throws IOException {
		skipBOM();
		if (ch == '[')
			return readList();
		// A top-level null yields a null list rather than an error.
		if(ch == 'n' && readOne() == 'u' && readOne() == 'l' && readOne() == 'l')
			return null;
		throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): expected [] (Array)");
	}
	public JSMap parseObj () throws IOException {
		skipBOM();
		if (ch == '{')
			return readObj();
		if(ch == 'n' && readOne() == 'u' && readOne() == 'l' && readOne() == 'l')
			return null;
		throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): expected {} (Object)");
	}



	Object readValue () throws IOException {
		if (ch == '{')
			return readObj();
		if (ch == '[')
			return readList();
		if (ch == '"')
			return readStr();
		// Accepted bytes are + - . digits e E; any other byte ends the token and is kept in ch for
		// the next skip().
		if (ch >= '0' && ch <= '9' || ch == '-') {
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			buf.write(ch);
			boolean isInt = true;
			// End of input also ends the token, so a top-level number may run to the last byte.
			while (-1 != (ch = in.read()))
				if ((ch <= '*' || ch >= ':' || ch == ',' || ch == '/')
						&& ch != 'e' && ch != 'E') {
					// remember the terminating char so skip() won't consume past it
					bk = ch;
					break;
				} else {
					buf.write(ch);
					if (isInt && (ch == '.' || ch == 'e' || ch == 'E')) isInt = false;
				}

			// Without a '.' or an exponent the token becomes a Long, e.g. "-12" gives -12L, while
			// "1.5" and "1e5" give a Double. Malformed tokens surface as JsonException.
			try {
				if (isInt) return Long.parseLong(buf.toString("UTF-8"));
				else return Double.parseDouble(buf.toString("UTF-8"));
			} catch (NumberFormatException e) {
				throw new JsonException(e);
			}
		}
		// readOne leaves ch on the final letter of the literal; the caller's next skip() moves
		// past it.
		if (ch == 'n') {
			if(readOne() == 'u' && readOne() == 'l' && readOne() == 'l')
				return null;
			throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting null");
		}
		if (ch == 't') {
			if(readOne() == 'r' && readOne() == 'u' && readOne() == 'e')
				return true;
			throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting true");
		}
		if (ch == 'f') {
			if(readOne() == 'a' && readOne() == 'l' && readOne() == 's' && readOne() == 'e')
				return false;
			throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting false");
		}

		throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting {}, [], \"string\", number, null, true or false");
	}
	/**
	 * Entered with ch on '{'. Stray and trailing commas are tolerated, e.g. {,"a":1,} yields one
	 * entry, and a bare null is accepted as a key.
	 */
	JSMap readObj () throws IOException {
		JSMap obj = new JSMap();
		for (; ; ) {
			skip();
			if (ch == ',') continue;
			if (ch == '}') return obj;
			String key;
			if (ch == '"')
				key = readStr();
			else if (ch == 'n' && in.read() == 'u' && in.read() == 'l' && in.read() == 'l')
				key = null;
			else
				throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting double-quote to start field name or null");
			skip();
			if (ch != ':')
				throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting a colon to separate field name and value");
			skip();
			// readValue expects ch on the value's first byte, which the preceding skip() provides.
			obj.put(key, readValue());
			skip();
			if (ch == '}') return obj;
			if (ch != ',')
				throw new JsonException("Unexpected char "+(char)ch+"' (code "+ch+"): was expecting } to end Object or comma to separate Object entries");
		}
	}
	<T> JSList<T> readList () throws IOException {
		// Same comma tolerance as readObj: [1,,2,] holds 1 and 2. Element types are not checked
		// against T.
		JSList<T> list = new JSList<T>();
		for (; ; ) {
			skip();
			if (ch == ',') continue;
			if (ch == ']') return list;
			list.add((T)readValue());
			skip();
			if (ch == ']') return list;
			if (ch != ',')
				throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+"): was expecting ] to end Array or comma to separate Array entries");
		}
	}
	String readStr () throws IOException {
		// Entered with ch on the opening quote. Bytes are collected raw and decoded as UTF-8 once
		// at the end, so multi-byte characters need no special handling.
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// A high surrogate from an escape waits here for the low one after it, so the pair is
		// encoded as one character.
		StringBuilder pend = new StringBuilder();
		for (; ; ) {
			if (readOne() == '"') break;
			if (ch == -1) throw new JsonException("Unexpected end-of-input: was expecting closing quote for string");
			if (ch == '\\') {
				if (readOne() == -1) throw new JsonException("Unexpected end-of-input in char escape sequence");
				if (ch == '"' || ch == '\\' || ch == '/') {
					buf.write(ch);
					continue;
				}
				if (ch == 'n') {
					buf.write('\n');
					continue;
				}
				if (ch == 'r') {
					buf.write('\r');
					continue;
				}
				if (ch == 't') {
					buf.write('\t');
					continue;
				}
				if (ch == 'f') {
					buf.write('\f');
					continue;
				}
				if (ch == 'b') {
					buf.write('\b');
					continue;
				}
				if (ch == 'u') {
					int hex = 0;
					for (int i = 3; i >= 0; i--) {
						if (readOne() == -1) throw new JsonException("Unexpected end-of-input in char escape sequence");
						int h = Hex.from(ch);
						if (h == -1) throw new JsonException("Illegal hex-digits in char escape sequence: \\u"+(hex==0?"":Integer.toHexString(hex >>> ((i + 1) << 2)))+(char)ch);
						hex |= h << (i << 2);
					}
					pend.append((char) hex);
					if (Character.isHighSurrogate((char) hex)) continue;
					buf.write(pend.toString().getBytes(Chsets.UTF8));
					pend.setLength(0);
					continue;
				}
				throw new JsonException("Unrecognized char-escape "+(char)ch+" (code "+ch+") after '\\'");
			}
			buf.write(ch);
		}
		return buf.toString("UTF-8");
	}

	void skip () throws IOException {
		// A kept non-whitespace byte is already the next token, or a comment's '/'; only a
		// whitespace one needs reading past.
		if (bk == 0 || ch < 0x21)
			for (;;) {
				ch = in.read();
				if (ch == -1) throw new JsonException("Unexpected end-of-input");
				if (ch >= 0x21) break;
			}
		bk = 0;
		// A '/' must open a comment; the byte after it decides which kind.
		if (ch != '/')
			return;

		ch = in.read();
		if (ch == '/') {
			for (;;) {
				ch = in.read();
				if (ch == -1) throw new JsonException("Unexpected end-of-input");
				if (ch == '\n' || ch == '\r') break;
			}
			// Recurse to pass any whitespace or further comments after this one.
			skip();
		}
		else if (ch == '*') {
			for (int last;;) {
				last = ch;
				ch = in.read();
				if (ch == -1) throw new JsonException("Unexpected end-of-input");
				if (ch == '/' && last == '*') break;
			}
			skip();
		}
		else
			throw new JsonException("Unexpected char "+(char)ch+" (code "+ch+")");
	}

	int readOne () throws IOException {
		ch = in.read();
		return ch;
	}
}
