/*
 * Checks android.support.v4.util.HashArrayMap against java.util.HashMap as the reference, using
 * keys that share a hash as well as a null key. Key lets the test pick any hash while equality
 * goes by name, so two Keys with the same name match. The second test checks that equals tells a
 * null value apart from an absent key.
 */
package co.zenvilor.zenvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.HashArrayMap;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class HashArrayMapTest {

    /** A key whose hash is chosen, so that keys can share one. */
    private static class Key {
        final String name;
        final Integer hash;

        Key(String name, Integer hash) {
            this.name = name;
            this.hash = hash;
        }

        @Override
        public boolean equals(Object other) {
            // Equal by name only, and never equal to a String, even one with the same text.
            return other instanceof Key && ((Key) other).name.equals(name);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }

    @Test
    public void putGetRemoveAndGrowthKeepEveryEntry() {
        HashArrayMap<Object, Integer> map = new HashArrayMap<>();
        Map<Object, Integer> expected = new HashMap<>();
        for (Integer i = 0; i < 40; i++) {
            // Every fifth key (0, 5, ..., 35, eight keys in all) is a Key of hash 7, so eight
            // entries collide; the rest are Strings.
            Object key = i % 5 == 0 ? new Key("k" + i, 7) : "k" + i;
            assertNull(map.put(key, i));
            expected.put(key, i);
        }
        assertNull(map.put(null, -1));
        expected.put(null, -1);
        // Replacing a present key returns its old value, 1, and leaves the size unchanged.
        assertEquals(Integer.valueOf(1), map.put("k1", 10));
        expected.put("k1", 10);
        assertEquals(expected.size(), map.size());
        for (Map.Entry<Object, Integer> entry : expected.entrySet()) {
            assertEquals(entry.getValue(), map.get(entry.getKey()));
        }
        // removing shrinks the arrays and keeps the rest, keys of a shared hash included
        for (Integer i = 0; i < 40; i += i < 20 ? 1 : 2) {
            Object key = i % 5 == 0 ? new Key("k" + i, 7) : "k" + i;
            assertEquals(expected.remove(key), map.remove(key));
        }
        // Reads the entries back by index, so keyAt and valueAt are checked as well as lookup.
        assertEquals(expected, toMap(map));
        assertTrue(map.equals(expected));
        // A map's hash code is the sum of its entries' hashes, so equal contents must give equal
        // hashes whatever the order.
        assertEquals(expected.hashCode(), map.hashCode());
        assertNull(map.remove("absent"));
        // k10 was removed but k25 remains, though both share hash 7 and each lookup uses a new Key
        // instance.
        assertNull(map.get(new Key("k10", 7)));
        assertEquals(Integer.valueOf(25), map.get(new Key("k25", 7)));
    }

    private Map<Object, Integer> toMap(HashArrayMap<Object, Integer> map) {
        Map<Object, Integer> copy = new HashMap<>();
        for (Integer i = 0; i < map.size(); i++) {
            copy.put(map.keyAt(i), map.valueAt(i));
        }
        return copy;
    }

    @Test
    public void equalsTellsAValueOfNullFromAMissingKey() {
        HashArrayMap<String, String> map = new HashArrayMap<>();
        map.put("a", null);
        Map<String, String> other = new HashMap<>();
        other.put("b", null);
        // Each map has one entry with a null value, and get of "a" on other returns null just as a
        // null value would, so only a key check tells the two apart.
        assertFalse(map.equals(other));
        other.clear();
        other.put("a", null);
        assertTrue(map.equals(other));
        other.put("a", "x");
        assertFalse(map.equals(other));
    }
}
