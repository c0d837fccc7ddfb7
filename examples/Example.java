import gnph.json.JsonParser;
import gnph.json.JsonSerializer;
import gnph.util.JSMap;

import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Reads a JSON object from standard input, prints its "name" and the object back, indented.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		JSMap doc = new JsonParser(System.in).parseObj();
		Writer out = new OutputStreamWriter(System.out, "UTF-8");
		out.write("name: " + doc.str("name", "(none)") + "\n");
		JsonSerializer.fmt().write(out, doc).write('\n');
		out.flush();
	}
}
