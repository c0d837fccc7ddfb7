package gnph.json;

/**
 * A string that has its raw json wrote by writer.
 */
public class JsonStr {
	private String json;
	public static JsonStr of(String json) {
		// Null or empty text gives null, which the serializer writes as null.
		if(json == null || json.isEmpty()) return null;
		return new JsonStr(json);
	}
	private JsonStr(String json) {
		this.json = json;
	}
	@Override
	public String toString() {
		return json;
	}
}
