/* Stand-in for the support library's shrunk LRU cache; android.util.LruCache does the work. */
package android.support.v4.g;

import android.util.LruCache;

public class f<K, V> {
    private final LruCache<K, V> cache;

    public f(int maxSize) {
        cache = new LruCache<K, V>(maxSize) {
            @Override
            protected int sizeOf(K key, V value) {
                return b(key, value);
            }
        };
    }

    public final V a(K key) {
        return cache.get(key);
    }

    public final V a(K key, V value) {
        return cache.put(key, value);
    }

    /** The size of an entry, in the units of maxSize. */
    protected int b(K key, V value) {
        return 1;
    }
}
