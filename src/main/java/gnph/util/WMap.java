/*
 * Wraps any Map and forwards the Map interface to it. It adds typed getters that convert stored
 * strings, numbers and dates to int, long, double, boolean or String with defaults, plus path
 * lookup through nested maps and lists. Chainable add and remove methods return the self type S,
 * and key/value output can go to a Writer. All entries live in the wrapped map, and the only own
 * state is the noNull flag. put and the a methods honour that flag, while all and putAll write
 * straight to the wrapped map and ignore it.
 */
package gnph.util;

import java.io.IOError;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wrap a Map for extended access.
 *
 * @param <S> self type, relative to CRTP.
 */
public class WMap<S extends WMap> implements Map {
	/**
	 * Every read and write goes to this map, so changes made through the wrapper are seen by
	 * anyone else holding the same map.
	 */
	public final Map self;
	/**
	 * Checked only by put, and therefore by the a methods, which call it.
	 */
	public boolean  noNull;

	public WMap(Map ins) {
		self = ins;
	}

	/**
	 * Specify if map should *not* accept nulls.
	 *
	 * @return this map.
	 */
	public S noNull(boolean noNull) {
		this.noNull = noNull;
		// The unchecked cast assumes a subclass declares itself as S.
		return (S) this;
	}


	@Override
	public Object get(Object key) {
		return self.get(key);
	}

	public <T> T get(Object key, Class<T> cls) {
		// The cast is erased, so a type mismatch shows up as a ClassCastException only where the
		// caller uses the result.
		return (T) self.get(key);
	}

	public <T> T get(Object key, T def) {
		Object val = self.get(key);
		// A stored null and an absent key both yield def.
		return val == null ? def : (T) val;
	}

	/**
	 * Get a value without casting.
	 * Propagates nulls.
	 */
	public <T> T g(Object key) {
		return (T) self.get(key);
	}

	/**
	 * Walks the path: the first element is a key here, and each later element is a key into a Map
	 * or an Integer index into a List. For example, g("a", 0, "b") on {a:[{b:5}]} gives 5. A step
	 * into null or any other type returns null, and path[0] is read unconditionally, so an empty
	 * path throws.
	 */
	public <T> T g(Object... path) {
		Object x = self.get(path[0]);
		for (int i = 1; i < path.length; i++) {
			if (x instanceof Map) {
				x = ((Map) x).get(path[i]);
			}
			else if (x instanceof List && path[i] instanceof Integer) {
				List  l = (List) x;
				int k = (Integer) path[i];
				// A bad index yields null rather than letting List.get throw.
				if (k < 0 || k >= l.size()) return null;

				x = l.get(k);
			}
			else {
				return null;
			}
		}
		return (T) x;
	}


	/**
	 * Put an entry into this map.<br>
	 * Forwards value to the underlying (wrapped) map to conform with the interface.
	 *
	 * @return the underlying maps <code>put()</code> return value.
	 */
	@Override
	public Object put(Object key, Object value) {
		// A dropped null leaves any existing entry for the key unchanged and returns null, not the
		// previous value.
		if (noNull && value == null) return value;
		return self.put(key, value);
	}

	public S a(Object key, Object value) {
		put(key, value);
		return (S) this;
	}

	/**
	 * Reads items as key/value pairs; length >>> 1 halves the count, so five items write pairs
	 * (0,1) and (2,3) and the trailing item is ignored.
	 */
	public S a(Object... items) {
		for (int i = 0; i < items.length >>> 1; i++) {
			put(items[i << 1], items[(i << 1) + 1]);
		}
		return (S) this;
	}

	public S all(Map items) {
		// Copies straight into the wrapped map, so nulls are stored even when noNull is set.
		self.putAll(items);
		return (S) this;
	}

	public S rm(Object key) {
		self.remove(key);
		return (S) this;
	}

	public S rm(Object... keys) {
		for (Object key : keys) self.remove(key);
		return (S) this;
	}

	@Override
	public int size() {
		return self.size();
	}


	@Override
	public boolean isEmpty() {
		return self.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return self.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return self.containsValue(value);
	}


	@Override
	public Object remove(Object key) {
		return self.remove(key);
	}

	@Override
	public void putAll(Map m) {
		self.putAll(m);
	}

	@Override
	public void clear() {
		self.clear();
	}

	@Override
	public Set keySet() {
		return self.keySet();
	}

	@Override
	public Collection<Object> values() {
		return self.values();
	}

	@Override
	public Set<Map.Entry<String, Object>> entrySet() {
		return self.entrySet();
	}


	/**
	 * Returns a stored wrapper as is, or a new wrapper sharing the nested map so writes reach it.
	 * The new wrapper starts with noNull false. A missing key or any non-map value gives null.
	 */
	public WMap wmap(Object key) {
		Object obj = self.get(key);
		if (obj instanceof WMap) return (WMap) obj;
		if (obj instanceof Map) return new WMap((Map) obj);
		return null;
	}

	public <E> WList<E, ?> wlist(Object key) {
		Object obj = self.get(key);
		if (obj instanceof WList) return (WList) obj;
		if (obj instanceof List) return new WList<>((List) obj);
		return null;
	}

	/**
	 * clas only fixes the inferred element type; no check is made against it.
	 */
	public <E> WList<E, ?> wlist(Object key, Class<E> clas) {
		return wlist(key);
	}

	public String str(Object key) {
		Object obj = self.get(key);
		if (obj == null) return null;
		String str = obj.toString();
		// Empty text becomes null, so callers test one value for "no value".
		return str.isEmpty() ? null : str;
	}

	public String str(Object key, String def) {
		Object obj = self.get(key);
		if (obj == null) return def;
		String str = obj.toString();
		return str.isEmpty() ? def : str;
	}

	public String remove_str(Object key) {
		Object obj = self.remove(key);
		if (obj == null) return null;
		String str = obj.toString();
		return str.isEmpty() ? null : str;
	}

	/**
	 * Never returns null: a missing or null value becomes "".
	 */
	public String stnn(Object key) {
		Object obj = self.get(key);
		return obj == null ? "" : obj.toString();
	}

	public String remove_stnn(Object key) {
		Object obj = self.remove(key);
		return obj == null ? "" : obj.toString();
	}

	/**
	 * Same as <code>str()</code>, but trims first:
	 * Convert to trimmed <code>String</code>, returned result is never "".
	 *
	 * @return trimmed string value, or <code>null</code> if it has no value.
	 */
	public String str_trim(Object key) {
		Object obj = self.get(key);
		if (obj == null) return null;
		String str = obj.toString().trim();
		return str.isEmpty() ? null : str;
	}

	/**
	 * Numbers are truncated by intValue, so 3.9 gives 3, but the string "3.9" fails integer
	 * parsing and gives 0; other types also give 0.
	 */
	public int intg(Object key) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).intValue();
		else if (obj instanceof String) try {
			return Integer.parseInt((String) obj);
		} catch (Exception e) {
			return 0;
		}
		else return 0;
	}

	public int intg(Object key, int def) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).intValue();
		else if (obj instanceof String) try {
			return Integer.parseInt((String) obj);
		} catch (Exception e) {
			return def;
		}
		else return def;
	}

	/**
	 * A parsable string becomes a Double, so "7" gives 7.0; unparsable strings and other types
	 * give null.
	 */
	public Number number(Object key) {
		Object obj = self.get(key);
		if (obj instanceof Number) return (Number) obj;
		else if (obj instanceof String) try {
			return Double.valueOf((String) obj);
		} catch (Exception e) {
			return null;
		}
		else return null;
	}

	public long lng(Object key) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).longValue();
		else if (obj instanceof String) try {
			return Long.parseLong((String) obj);
		} catch (Exception e) {
			return 0L;
		}
		else if (obj instanceof Date) {
			return ((Date) obj).getTime();
		}
		else return 0L;
	}

	public long lng(Object key, long def) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).longValue();
		else if (obj instanceof String) try {
			return Long.parseLong((String) obj);
		} catch (Exception e) {
			return def;
		}
		else if (obj instanceof Date) {
			return ((Date) obj).getTime();
		}
		else return def;
	}

	public double dbl(Object key) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).doubleValue();
		else if (obj instanceof String) try {
			return Double.parseDouble((String) obj);
		} catch (Exception e) {
			return 0d;
		}
		else return 0d;
	}

	public double dbl(Object key, double def) {
		Object obj = self.get(key);
		if (obj instanceof Number) return ((Number) obj).doubleValue();
		else if (obj instanceof String) try {
			return Double.parseDouble((String) obj);
		} catch (Exception e) {
			return def;
		}
		else return def;
	}

	public boolean bool(Object key) {
		Object obj = self.get(key);
		// A Boolean is returned as is and null gives false. Any other value is true only if its
		// text equals "true" ignoring case, so the number 1 gives false.
		return obj instanceof Boolean ? (Boolean) obj : obj == null ? false : obj.toString().equalsIgnoreCase("true");
	}

	public boolean bool(Object key, boolean def) {
		Object obj = self.get(key);
		return obj instanceof Boolean ? (Boolean) obj : obj == null ? def : obj.toString().equalsIgnoreCase("true");
	}


	/**
	 * Compile map into a String.
	 * Entries are sorted by key. Entries with null values are ignored unless <code>ifNulls</code> is given.
	 *
	 * @param kvSep   key-value separator.
	 * @param eSep    entry separator.
	 * @param ifNulls characters representing <code>null</code> values.
	 * @return Sorted String representation of map.
	 */
	public String toSortedStr(String kvSep, String eSep, Object ifNulls) {
		try {
			// StringWriter's write methods do not throw IOException, so this catch only satisfies
			// the checked signature.
			return writeSorted(new StringWriter(), kvSep, eSep, ifNulls).toString();
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	public Writer writeSorted(Writer wrt, String kvSep, String eSep, Object ifNulls) throws IOException {
		// Arrays.sort needs mutually Comparable keys; mixing, say, String and Integer keys throws
		// ClassCastException here.
		Object[] keys = self.keySet().toArray(new Object[self.keySet().size()]);
		Arrays.sort(keys);


		// Marks the first written entry so eSep goes only between entries; skipped nulls do not
		// count. With "=", "&" and no ifNulls, {a:1,b:null,c:2} gives "a=1&c=2"; with ifNulls "-"
		// it gives "a=1&b=-&c=2".
		boolean  is0  = true;
		for (Object key : keys) {
			Object value = self.get(key);
			if (value == null) {
				if (ifNulls == null) continue;
				value = ifNulls;
			}

			if (is0) is0 = false;
			else wrt.write(eSep);

			wrt.write(key == null ? "null" : key.toString());
			wrt.write(kvSep);
			// Keys and values are written as toString text without escaping, so a separator inside
			// them is not distinguished from a real one.
			wrt.write(value.toString());
		}


		return wrt;
	}

	/**
	 * Compile map into a String.
	 * Entries keep the map's iteration order. Entries with null values are ignored unless <code>ifNulls</code> is given.
	 *
	 * @param kvSep   key-value separator.
	 * @param eSep    entry separator.
	 * @param ifNulls characters representing <code>null</code> values.
	 * @return String representation of map.
	 */
	public String toStr(String kvSep, String eSep, Object ifNulls) {
		try {
			return write(new StringWriter(), kvSep, eSep, ifNulls).toString();
		} catch (IOException e) {
			throw new IOError(e);
		}
	}

	/**
	 * Same output rules as writeSorted, but entries follow the wrapped map's iteration order and
	 * keys need not be Comparable.
	 */
	public Writer write(Writer wrt, String kvSep, String eSep, Object ifNulls) throws IOException {
		boolean is0 = true;
		for (Map.Entry entry : (Set<Map.Entry>) self.entrySet()) {
			Object key = entry.getKey();
			Object value = entry.getValue();
			if (value == null) {
				if (ifNulls == null) continue;
				value = ifNulls;
			}

			if (is0) is0 = false;
			else wrt.write(eSep);

			wrt.write(key == null ? "null" : key.toString());
			wrt.write(kvSep);
			wrt.write(value.toString());
		}

		return wrt;
	}

}
