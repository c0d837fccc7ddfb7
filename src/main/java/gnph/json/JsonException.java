package gnph.json;

import java.io.IOException;

/**
 * Malformed JSON, or a failure while reading or writing it.
 */
public class JsonException extends IOException {
	public JsonException(String message) {
		super(message);
	}

	public JsonException(Throwable cause) {
		super(cause);
	}
}
