/*
 * Maps keys to values using two parallel arrays instead of hash buckets. hashes keeps key hash
 * codes in ascending order, and array keeps each key and its value side by side at the matching
 * position. Lookups binary-search hashes through ContainerHelpers, then scan neighbouring equal
 * hashes for a key that equals the one asked for. put and removeAt shift entries to keep that
 * order. Backing arrays of capacity 4 and 8 are recycled through two static free lists shared by
 * all instances and guarded by the ArrayMap class lock, so allocArrays and freeArrays pair up
 * whenever storage is replaced.
 */
package android.support.v4.util;

import java.util.Map;

public class HashArrayMap<K, V> {
    /**
     * Head of a linked free list of recycled capacity-8 arrays: slot 0 of each cached array points
     * to the next cached array, and slot 1 holds its hashes array.
     */
    static Object[] cacheBig;
    /**
     * Number of arrays in the cacheBig list, capped at 10 by freeArrays.
     */
    static int cacheBigSize = 0;
    /**
     * Same free list as cacheBig, for capacity 4.
     */
    static Object[] cacheSmall;
    static int cacheSmallSize = 0;
    /**
     * Entry storage twice the capacity long: the key of entry i sits at i << 1 and its value at (i
     * << 1) + 1, e.g. entry 3 uses slots 6 and 7.
     */
    Object[] array;
    /**
     * Key hash codes for the first size entries, kept sorted so binarySearch works; a null key is
     * stored with hash 0.
     */
    int[] hashes;
    /**
     * Count of live entries; slots beyond it in both arrays are unused.
     */
    int size;

    public HashArrayMap() {
        this.hashes = ContainerHelpers.EMPTY_INTS;
        this.array = ContainerHelpers.EMPTY_OBJECTS;
        this.size = 0;
    }

    /**
     * Capacity 0 shares the empty constant arrays instead of allocating; any other value goes
     * through allocArrays, so 4 or 8 may come from the cache.
     */
    public HashArrayMap(int capacity) {
        if (capacity == 0) {
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
        } else {
            allocArrays(capacity);
        }
        this.size = 0;
    }

    /**
     * Returns a retired pair of arrays to the matching free list when hashes has length 8 or 4 and
     * that list holds fewer than 10; other sizes, or a full list, are left to the garbage
     * collector. The caller must stop using both arrays afterwards, since slots 0 and 1 are
     * overwritten with list links.
     */
    private static void freeArrays(int[] hashes, Object[] array, int size) {
        if (hashes.length == 8) {
            synchronized (ArrayMap.class) {
                if (cacheBigSize < 10) {
                    array[0] = cacheBig;
                    array[1] = hashes;
                    // Clears the slots that held entries so the cache keeps no references; slots 0
                    // and 1 are skipped because they now carry the link and the hashes. For size 3
                    // this nulls slots 5 down to 2.
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    cacheBig = array;
                    cacheBigSize++;
                }
            }
        } else if (hashes.length == 4) {
            synchronized (ArrayMap.class) {
                if (cacheSmallSize < 10) {
                    array[0] = cacheSmall;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; i--) {
                        array[i] = null;
                    }
                    cacheSmall = array;
                    cacheSmallSize++;
                }
            }
        }
    }

    /**
     * Sets both arrays for a capacity of size entries, popping a cached array for 4 or 8 and
     * otherwise allocating new ones. Nothing is copied; callers keep the old arrays and copy from
     * them themselves.
     */
    private void allocArrays(int size) {
        if (size == 8) {
            synchronized (ArrayMap.class) {
                if (cacheBig != null) {
                    Object[] array = cacheBig;
                    this.array = array;
                    cacheBig = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    // Clears the link slots so the reused array starts with no stale references in
                    // its first entry.
                    array[1] = null;
                    array[0] = null;
                    cacheBigSize--;
                    return;
                }
            }
        } else if (size == 4) {
            synchronized (ArrayMap.class) {
                if (cacheSmall != null) {
                    Object[] array = cacheSmall;
                    this.array = array;
                    cacheSmall = (Object[]) array[0];
                    this.hashes = (int[]) array[1];
                    array[1] = null;
                    array[0] = null;
                    cacheSmallSize--;
                    return;
                }
            }
        }
        this.hashes = new int[size];
        this.array = new Object[(size << 1)];
    }

    /**
     * Finds the null key by binary-searching hash 0, then checking equal-hash neighbours on both
     * sides, because several keys may share hash 0. Returns the index, or a negative value whose
     * complement is where a null key would be inserted.
     */
    int indexOfNull() {
        int N = this.size;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.hashes, N, 0);
        if (index < 0 || this.array[index << 1] == null) {
            return index;
        }
        int end = index + 1;
        while (end < N && this.hashes[end] == 0) {
            if (this.array[end << 1] == null) {
                return end;
            }
            end++;
        }
        index--;
        while (index >= 0 && this.hashes[index] == 0) {
            if (this.array[index << 1] == null) {
                return index;
            }
            index--;
        }
        // Not found: the complement of end, the slot just after the run of matching hashes,
        // becomes put's insertion point, e.g. a run at indices 2..4 gives ~5.
        return ~end;
    }

    public int indexOf(Object object) {
        return object == null ? indexOfNull() : indexOf(object, object.hashCode());
    }

    /**
     * Same search as indexOfNull for a non-null key: the binary search lands somewhere in a run of
     * equal hashes, so that run is scanned forward and then backward with equals. A negative
     * binary-search result is passed straight back as the insertion point.
     */
    int indexOf(Object key, int hash) {
        int N = this.size;
        if (N == 0) {
            return -1;
        }
        int index = ContainerHelpers.binarySearch(this.hashes, N, hash);
        if (index < 0 || key.equals(this.array[index << 1])) {
            return index;
        }
        int end = index + 1;
        while (end < N && this.hashes[end] == hash) {
            if (key.equals(this.array[end << 1])) {
                return end;
            }
            end++;
        }
        index--;
        while (index >= 0 && this.hashes[index] == hash) {
            if (key.equals(this.array[index << 1])) {
                return index;
            }
            index--;
        }
        return ~end;
    }

    /**
     * Replaces only the value of entry index and returns the previous one; index is not checked
     * against size.
     */
    public V setValueAt(int index, V value) {
        int valueSlot = (index << 1) + 1;
        Object old = this.array[valueSlot];
        this.array[valueSlot] = value;
        return (V) old;
    }

    /**
     * Grows storage to at least minimumCapacity entries, copying live entries and recycling the
     * old arrays; a request no larger than the current capacity does nothing.
     */
    public void ensureCapacity(int minimumCapacity) {
        if (this.hashes.length < minimumCapacity) {
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(minimumCapacity);
            if (this.size > 0) {
                System.arraycopy(ohashes, 0, this.hashes, 0, this.size);
                System.arraycopy(oarray, 0, this.array, 0, this.size << 1);
            }
            freeArrays(ohashes, oarray, this.size);
        }
    }

    /**
     * When this map is empty, the source's sorted hashes and entries are copied in bulk, which
     * keeps the order valid; otherwise each entry goes through put, so existing keys are
     * overwritten.
     */
    public void putAll(HashArrayMap<? extends K, ? extends V> map) {
        int N = map.size;
        ensureCapacity(this.size + N);
        if (this.size == 0) {
            if (N > 0) {
                System.arraycopy(map.hashes, 0, this.hashes, 0, N);
                System.arraycopy(map.array, 0, this.array, 0, N << 1);
                this.size = N;
                return;
            }
            return;
        }
        for (int i = 0; i < N; i++) {
            put(map.keyAt(i), map.valueAt(i));
        }
    }

    /**
     * Linear scan of the value slots (odd indices), turning slot i back into entry i >> 1; null is
     * matched by identity, other values with equals, and the first match wins.
     */
    int indexOfValue(Object value) {
        int N = this.size * 2;
        Object[] array = this.array;
        int i;
        if (value == null) {
            i = 1;
            while (i < N) {
                if (array[i] == null) {
                    return i >> 1;
                }
                i += 2;
            }
        } else {
            i = 1;
            while (i < N) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
                i += 2;
            }
        }
        return -1;
    }

    public K keyAt(int index) {
        return (K) this.array[index << 1];
    }

    public V valueAt(int index) {
        return (V) this.array[(index << 1) + 1];
    }

    /**
     * Recycles the arrays and falls back to the shared empty ones; an already empty map is left as
     * is.
     */
    public void clear() {
        if (this.size != 0) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        }
    }

    public boolean containsKey(Object key) {
        return indexOf(key) >= 0;
    }

    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    public V get(Object key) {
        int index = indexOf(key);
        return index >= 0 ? (V) this.array[(index << 1) + 1] : null;
    }

    public boolean isEmpty() {
        return this.size <= 0;
    }

    /**
     * An existing key has its value replaced in place and the old value returned; a new key is
     * inserted at the complemented search result so hashes stays sorted, and null is returned.
     */
    public V put(K key, V value) {
        int hash;
        int index;
        if (key == null) {
            index = indexOfNull();
            hash = 0;
        } else {
            hash = key.hashCode();
            index = indexOf(key, hash);
        }
        if (index >= 0) {
            int valueSlot = (index << 1) + 1;
            Object old = this.array[valueSlot];
            this.array[valueSlot] = value;
            return (V) old;
        }
        index = ~index;
        if (this.size >= this.hashes.length) {
            // Growth rule: 0 to 3 entries grow to 4, 4 to 7 grow to 8, and 8 or more grow by half,
            // e.g. 8 becomes 12 and 12 becomes 18.
            int n = this.size >= 8 ? this.size + (this.size >> 1) : this.size >= 4 ? 8 : 4;
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(n);
            if (this.hashes.length > 0) {
                // Whole old arrays are copied because they are full when size has reached
                // capacity.
                System.arraycopy(ohashes, 0, this.hashes, 0, ohashes.length);
                System.arraycopy(oarray, 0, this.array, 0, oarray.length);
            }
            // Old arrays are recycled only after their contents have been copied out.
            freeArrays(ohashes, oarray, this.size);
        }
        if (index < this.size) {
            // Shifts the hashes and key/value pairs from index onwards one place right to open the
            // slot.
            System.arraycopy(this.hashes, index, this.hashes, index + 1, this.size - index);
            System.arraycopy(this.array, index << 1, this.array, (index + 1) << 1, (this.size - index) << 1);
        }
        this.hashes[index] = hash;
        this.array[index << 1] = key;
        this.array[(index << 1) + 1] = value;
        this.size++;
        return null;
    }

    public V remove(Object key) {
        int index = indexOf(key);
        return index >= 0 ? removeAt(index) : null;
    }

    /**
     * Removes entry index and returns its value. Removing the last entry frees the arrays.
     * Otherwise later entries shift left, and when capacity exceeds 8 and size has fallen below a
     * third of it, the arrays are reallocated smaller.
     */
    public V removeAt(int index) {
        Object old = this.array[(index << 1) + 1];
        int n;
        if (this.size <= 1) {
            freeArrays(this.hashes, this.array, this.size);
            this.hashes = ContainerHelpers.EMPTY_INTS;
            this.array = ContainerHelpers.EMPTY_OBJECTS;
            this.size = 0;
        } else if (this.hashes.length <= 8 || this.size >= this.hashes.length / 3) {
            this.size--;
            if (index < this.size) {
                System.arraycopy(this.hashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(this.array, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
            // Clears the vacated last pair so the map keeps no second reference to the moved
            // entry.
            this.array[this.size << 1] = null;
            this.array[(this.size << 1) + 1] = null;
        } else {
            // The shrink target uses size before the decrement: capacity 24 with size 7 gives 8,
            // and capacity 48 with size 12 gives 18.
            n = this.size > 8 ? this.size + (this.size >> 1) : 8;
            int[] ohashes = this.hashes;
            Object[] oarray = this.array;
            allocArrays(n);
            this.size--;
            if (index > 0) {
                // Copies the entries before and after index from the old arrays, skipping the
                // removed one.
                System.arraycopy(ohashes, 0, this.hashes, 0, index);
                System.arraycopy(oarray, 0, this.array, 0, index << 1);
            }
            if (index < this.size) {
                System.arraycopy(ohashes, index + 1, this.hashes, index, this.size - index);
                System.arraycopy(oarray, (index + 1) << 1, this.array, index << 1, (this.size - index) << 1);
            }
        }
        return (V) old;
    }

    public int size() {
        return this.size;
    }

    /**
     * Equal to any java.util.Map of the same size whose value for each key equals ours; a null
     * value also needs containsKey to tell it apart from a missing key. Exceptions the other map
     * throws for null or foreign keys count as not equal.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object instanceof Map) {
            Map<?, ?> map = (Map) object;
            if (size() != map.size()) {
                return false;
            }
            int i = 0;
            while (i < this.size) {
                try {
                    K key = keyAt(i);
                    V mine = valueAt(i);
                    Object theirs = map.get(key);
                    if (mine == null) {
                        if (theirs != null || !map.containsKey(key)) {
                            return false;
                        }
                    } else if (!mine.equals(theirs)) {
                        return false;
                    }
                    i++;
                } catch (NullPointerException e) {
                    return false;
                } catch (ClassCastException e) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Sums key hash XOR value hash over all entries, the formula java.util.Map uses, so equal maps
     * of either kind hash alike; the stored hashes serve as key.hashCode().
     */
    @Override
    public int hashCode() {
        int[] hashes = this.hashes;
        Object[] array = this.array;
        int result = 0;
        int i = 0;
        int valueSlot = 1;
        int s = this.size;
        while (i < s) {
            int valueHash;
            Object value = array[valueSlot];
            int keyHash = hashes[i];
            if (value == null) {
                valueHash = 0;
            } else {
                valueHash = value.hashCode();
            }
            result += valueHash ^ keyHash;
            i++;
            valueSlot += 2;
        }
        return result;
    }

    @Override
    public String toString() {
        if (isEmpty()) {
            return "{}";
        }
        // 28 characters per entry is only a starting size; the builder grows as needed.
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            Object key = keyAt(i);
            // A map that contains itself prints a placeholder, which prevents endless recursion.
            if (key != this) {
                buffer.append(key);
            } else {
                buffer.append("(this Map)");
            }
            buffer.append('=');
            Object value = valueAt(i);
            if (value != this) {
                buffer.append(value);
            } else {
                buffer.append("(this Map)");
            }
        }
        buffer.append('}');
        return buffer.toString();
    }
}
