package gnph.util;

import java.util.ArrayList;

/**
 * A JSON array: a WList over an ArrayList.
 */
public class JSList<T> extends WList<T, JSList<T>> {
	public JSList() {
		super(new ArrayList());
	}
}
