/*
 * Stores cache entries in a HashMap; put never overwrites a key, and remove clears the map entry
 * after the base class has handled the key.
 */
package cache;

import java.util.HashMap;

public class SimpleCache<K, V> extends BaseCache<K, V> {
    private HashMap<K, Entry<K, V>> entries = new HashMap<>();

    public boolean contains(K key) {
        return entries.containsKey(key);
    }

    @Override
    protected Entry<K, V> getEntry(K key) {
        return entries.get(key);
    }

    @Override
    public V put(K key, V newValue) {
        Entry<K, V> entry = getEntry(key);
        // An existing key returns its current value and drops newValue; a new key stores a
        // createEntry result and returns null.
        if (entry != null) {
            return entry.value;
        }
        this.entries.put(key, createEntry(key, newValue));
        return null;
    }

    @Override
    public V remove(K key) {
        V value = super.remove(key);
        this.entries.remove(key);
        return value;
    }
}
