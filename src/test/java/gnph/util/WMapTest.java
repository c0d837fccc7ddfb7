/*
 * Checks the WMap and WList accessors through JSMap, plus WMap over plain maps. Typed getters
 * convert strings, numbers and dates and fall back to defaults. Path lookups mix keys and list
 * indices. Builder calls write straight through to the wrapped map, and maps can be rendered as
 * key-value text.
 */
package gnph.util;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

public class WMapTest {
	@Test
	void readsTypedValues() {
		JSMap m = new JSMap().a("s", " x ", "e", "", "i", "42", "d", 3.9, "bad", "3.9", "t", "TRUE", "b", false,
				"date", new Date(7), "l", new JSList<>(), "n", null);
		assertEquals(" x ", m.get("s"));
		assertEquals(" x ", m.<String>g("s"));
		assertEquals(" x ", m.str("s"));
		// An empty string counts as absent, so the default applies.
		assertNull(m.str("e"));
		assertEquals("def", m.str("e", "def"));
		assertEquals("x", m.str_trim("s"));
		assertEquals("", m.stnn("n"));
		assertEquals(42, m.intg("i"));
		// A double is truncated, 3.9 giving 3, while the string "3.9" fails integer parsing and
		// gives 0.
		assertEquals(3, m.intg("d"));
		assertEquals(0, m.intg("bad"));
		assertEquals(-1, m.intg("bad", -1));
		assertEquals(42L, m.lng("i"));
		// A Date is read as its millisecond value.
		assertEquals(7L, m.lng("date"));
		assertEquals(5L, m.lng("n", 5L));
		assertEquals(3.9, m.dbl("bad"));
		assertEquals(1.5, m.dbl("s", 1.5));
		assertTrue(m.bool("t"));
		assertFalse(m.bool("b", true));
		assertTrue(m.bool("n", true));
		assertEquals(42.0, m.number("i"));
		// number parses numeric strings, so "42" gives 42.0 and " x " gives null.
		assertNull(m.number("s"));
		assertEquals("d", m.get("x", "d"));
		assertNull(m.wmap("s"));
		assertNull(m.wlist("s"));
	}

	@Test
	void walksPaths() {
		Map<String, Object> inner = new HashMap<>();
		inner.put("b", "v");
		JSMap m = new JSMap().a("a", Arrays.asList(0, inner), "w", new JSList<>());
		// Strings index maps and ints index lists; list "a", item 1, key "b".
		assertEquals("v", m.g("a", 1, "b"));
		// Out-of-range or negative indexes, a string used on a list and a missing key all give
		// null.
		assertNull(m.g("a", 2, "b"));
		assertNull(m.g("a", -1));
		assertNull(m.g("a", "x"));
		assertNull(m.g("none", 0));
		// A plain List is wrapped, but an existing JSList comes back as the same instance.
		assertSame(inner, m.wlist("a").get(1));
		assertSame(m.get("w"), m.wlist("w"));
		assertNull(m.wmap("a"));
		assertEquals("v", new WMap<>(Map.of("m", inner)).wmap("m").str("b"));
	}

	@Test
	void buildsAndChanges() {
		Map<Object, Object> base = new HashMap<>();
		// The trailing key "odd" has no value and is dropped.
		WMap<?> m = new WMap<>(base).a("a", 1).a("b", 2, "c", 3, "odd").all(Map.of("d", 4));
		assertEquals(Map.of("a", 1, "b", 2, "c", 3, "d", 4), base);
		// With noNull on, putting null leaves the old value in place instead of removing it.
		m.noNull(true).a("a", null).put("b", null);
		assertEquals(1, base.get("a"));
		assertEquals(2, base.get("b"));
		m.noNull(false).put("a", null);
		assertTrue(base.containsKey("a"));
		m.rm("a").rm("b", "c");
		assertEquals(Map.of("d", 4), base);
		assertEquals("4", m.remove_str("d"));
		// Once the key is gone, remove_stnn returns an empty string rather than null.
		assertEquals("", m.remove_stnn("d"));
		assertTrue(base.isEmpty());
	}

	@Test
	void writesText() {
		JSMap m = new JSMap().a("b", 2, "n", null, "a", 1);
		// A null placeholder skips null entries; a given one stands in for the value.
		assertEquals("b=2&a=1", m.toStr("=", "&", null));
		assertEquals("b=2&n=-&a=1", m.toStr("=", "&", "-"));
		// Sorting is by key, with "n" still dropped.
		assertEquals("a=1&b=2", m.toSortedStr("=", "&", null));
		assertEquals("a:1,b:2,n:~", m.toSortedStr(":", ",", "~"));
	}

	@Test
	void wrapsList() {
		List<Object> base = new ArrayList<>(List.of("x"));
		WList<Object, ?> l = new JSMap().a("l", base).wlist("l");
		l.add("y");
		l.set(0, "z");
		l.add(0, "w");
		assertEquals("z", l.remove(1));
		assertEquals(Arrays.asList("w", "y"), base);
		assertEquals(2, l.size());
	}
}
