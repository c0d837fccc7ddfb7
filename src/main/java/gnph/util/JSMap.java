package gnph.util;

import java.util.LinkedHashMap;

/**
 * A JSON object: a WMap over a LinkedHashMap, so keys keep their order.
 */
public class JSMap extends WMap<JSMap> {
	public JSMap() {
		super(new LinkedHashMap());
	}
}
