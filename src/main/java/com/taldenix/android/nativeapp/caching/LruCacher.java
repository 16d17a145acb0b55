/*
 * Generic key-value cache built from up to three tiers chosen at construction: a counted in-memory
 * LruCache (STRONG), a map of soft references (SOFT) and files on internal storage (LOCAL). Each
 * CACHE_LEVEL constant holds one tier's logic and works on the fields of the LruCacher passed in,
 * so all tiers share that instance's state. Lookups walk from STRONG to LOCAL and promote a hit
 * into a memory tier. Stores enter the first enabled tier and cascade: STRONG evictions fall to
 * SOFT, and memory puts write through to LOCAL.
 */
package com.taldenix.android.nativeapp.caching;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.taldenix.android.nativeapp.commons.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class LruCacher<V> {
    /**
     * Converts values to and from bytes for the LOCAL tier; without one, LOCAL put and get log an
     * error and do nothing.
     */
    public static interface OnSerializeListener<T> {
        public void onSerialize(LruCacher<T> lruCacher, T obj, OutputStream os) throws IOException;

        public T onCreateFromSerial(LruCacher<T> lruCacher, InputStream is) throws IOException;
    }

    /**
     * Called for each live value before a tier is emptied through clear(), for example to free
     * resources; clean() skips it.
     */
    public static interface OnClearListener<T> {
        public void onClear(LruCacher<T> caller, T obj);
    }

    @SuppressWarnings("unused")
    public static enum CACHE_LEVEL {
        STRONG {
            @Override
            <T> void init(LruCacher<T> caller) {
                // sizeOf returns 1, so cacheSize is a maximum number of entries, not bytes: with
                // size 20, the 21st distinct put evicts the least recently used key.
                caller.strongCache = new LruCache<String, T>(caller.cacheSize) {
                    @Override
                    protected int sizeOf(String key, T value) {
                        return 1;
                    }

                    @Override
                    protected void entryRemoved(boolean evicted, String key, T oldValue,
                                                T newValue) {
                        // Evicted entries drop into SOFT when that tier is enabled; isCleaning
                        // stops evictAll, which also reports entries as evicted, from copying
                        // everything into SOFT during a clean.
                        if (caller.levels.contains(SOFT) && evicted && !caller.isCleaning) {
                            SOFT.put(caller, key, oldValue);
                        }
                    }
                };
            }

            @Override
            <T> void put(LruCacher<T> caller, String key, T value) {
                caller.strongCache.put(key, value);
                // Writing through to LOCAL keeps a disk copy of each value placed in STRONG.
                if (caller.levels.contains(LOCAL)) {
                    LOCAL.put(caller, key, value);
                }
            }

            @Override
            <T> T get(LruCacher<T> caller, String key) {
                T ret = caller.strongCache.get(key);
                return ret;
            }

            @Override
            <T> void clear(LruCacher<T> caller) {
                if (caller.onClearListener != null) {
                    // snapshot returns a copy, so the listener runs over the values that the
                    // following clean then removes from the live cache.
                    Map<String, T> m = caller.strongCache.snapshot();
                    if (m != null && m.size() > 0) {
                        for (T tmp : m.values()) {
                            caller.onClearListener.onClear(caller, tmp);
                        }
                    }
                }
                clean(caller);
            }

            @Override
            <T> void clean(LruCacher<T> caller) {
                caller.isCleaning = true;
                caller.strongCache.evictAll();
                caller.isCleaning = false;
            }

        },
        SOFT {
            @Override
            <T> void init(LruCacher<T> caller) {
                caller.softCache = new HashMap<String, SoftReference<T>>();
            }

            @Override
            <T> void put(LruCacher<T> caller, String key, T value) {
                caller.softCache.put(key, new SoftReference<T>(value));
                if (caller.levels.contains(LOCAL)) {
                    LOCAL.put(caller, key, value);
                }
            }

            @Override
            <T> T get(LruCacher<T> caller, String key) {
                SoftReference<T> sr = caller.softCache.get(key);
                if (sr == null) {
                    return null;
                }
                T ret = sr.get();
                // A soft reference that was already cleared counts as a miss, but its map entry is
                // left in place.
                if (ret == null) {
                    return null;
                }
                // A soft hit is promoted back into STRONG, which also writes through to LOCAL when
                // that tier is enabled.
                if (caller.levels.contains(STRONG)) {
                    STRONG.put(caller, key, ret);
                }
                return ret;
            }

            @Override
            <T> void clear(LruCacher<T> caller) {
                if (caller.onClearListener != null) {
                    Collection<SoftReference<T>> m = caller.softCache.values();
                    for (SoftReference<T> sr : m) {
                        T tmp = sr.get();
                        if (tmp != null) {
                            caller.onClearListener.onClear(caller, tmp);
                        }
                    }
                }
                clean(caller);
            }

            @Override
            <T> void clean(LruCacher<T> caller) {
                caller.softCache.clear();
            }

        },
        LOCAL {
            @Override
            <T> void init(LruCacher<T> caller) {
                caller.localCache = new EnhancedStorageDiskCache(caller.context.getFilesDir(),
                        caller.cachePath);
                // Init deletes whatever files the folder already holds, so each new instance
                // starts with an empty disk tier.
                clean(caller);
            }

            @Override
            <T> void put(LruCacher<T> caller, String key, T value) {
                if (caller.getOnSerializeListener() == null) {
                    logger.e("onSerializeListener,abort put()");
                    return;
                }

                // An existing key is not rewritten, so a value cascading from SOFT after STRONG
                // already stored it costs no second write.
                if (!caller.localCache.exists(key)) {
                    logger.d("start putting");
                    OutputStream os = null;
                    try {
                        // The value goes to a temporary stream and is committed with
                        // onStoreFileSuccess only after serialization and close succeed; on an
                        // IOException the commit is skipped and the key stays absent.
                        os = caller.localCache.getStoreStream(key);
                        caller.getOnSerializeListener().onSerialize(caller, value, os);
                        os.close();
                        caller.localCache.onStoreFileSuccess(key);
                    } catch (IOException e) {
                        logger.e("exception during put", e);
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {
                                logger.e("exception during put", e);
                            }
                        }
                    }
                    logger.d("end putting");
                }
            }

            @Override
            <T> T get(LruCacher<T> caller, String key) {
                if (caller.getOnSerializeListener() == null) {
                    logger.e("onSerializeListener,abort put()");
                    return null;
                }
                InputStream is = null;
                T ret = null;
                try {
                    is = caller.localCache.getInputStream(key);
                    if (is == null) {
                        return null;
                    }
                    // A null from the serializer, such as an undecodable bitmap, is treated as a
                    // miss.
                    ret = caller.getOnSerializeListener().onCreateFromSerial(caller, is);
                    if (ret == null) {
                        return null;
                    }
                    // Disk hits are promoted to STRONG if enabled, otherwise to SOFT; both of
                    // those puts call LOCAL.put again, which returns early because the key exists.
                    if (caller.levels.contains(STRONG)) {
                        STRONG.put(caller, key, ret);
                    } else if (caller.levels.contains(SOFT)) {
                        SOFT.put(caller, key, ret);
                    }
                } catch (IOException e) {
                    ret = null;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            logger.e("exception during get", e);
                        }
                    }
                }
                return ret;
            }

            @Override
            <T> void clear(LruCacher<T> caller) {
                clean(caller);
            }

            @Override
            <T> void clean(LruCacher<T> caller) {
                caller.localCache.clear();
            }

        };
        /**
         * Sorting enum values orders them by declaration (STRONG, SOFT, LOCAL), which fixes the
         * memory-first lookup order.
         */
        static CACHE_LEVEL[] sortedValues = values();
        static {
            Arrays.sort(sortedValues);
        }

        static <T> T doGet(LruCacher<T> caller, String key) {
            for (CACHE_LEVEL level : sortedValues) {
                if (caller.levels.contains(level)) {
                    T ret = level.get(caller, key);
                    if (ret != null) {
                        return ret;
                    }
                }
            }
            return null;
        }

        /**
         * Only the first enabled tier receives the put; the others are filled by the cascades in
         * STRONG and SOFT, and with only LOCAL enabled the value goes straight to disk.
         */
        static <T> void doPut(LruCacher<T> caller, String key, T value) {
            for (CACHE_LEVEL level : sortedValues) {
                if (caller.levels.contains(level)) {
                    level.put(caller, key, value);
                    break;
                }
            }
        }

        abstract <T> void init(LruCacher<T> caller);

        abstract <T> void put(LruCacher<T> caller, String key, T value);

        abstract <T> T get(LruCacher<T> caller, String key);

        abstract <T> void clear(LruCacher<T> caller);

        abstract <T> void clean(LruCacher<T> caller);

    }

    // The basic path Of All LruCachers
    private static final String BASEPATH = "lrucache/";

    private static final Logger logger = Logger.getInstance(LruCacher.class);

    private final int cacheSize;

    private final Context context;

    private final String cachePath;

    private LruCache<String, V> strongCache;

    private Map<String, SoftReference<V>> softCache;

    private EnhancedDiskCache localCache;

    private EnumSet<CACHE_LEVEL> levels;

    private OnClearListener<V> onClearListener;

    private OnSerializeListener<V> onSerializeListener;

    private boolean isCleaning = false;

    /**
     * Bitmaps are stored as JPEG at quality 100, so any transparency is lost on the way to disk.
     */
    public static final OnSerializeListener<Bitmap> LISTNER_SERIALIZE_BITMAP = new OnSerializeListener<Bitmap>() {

        @Override
        public void onSerialize(LruCacher<Bitmap> lruCacher, Bitmap obj, OutputStream os)
                throws IOException {
            obj.compress(Bitmap.CompressFormat.JPEG, 100, os);
        }

        @Override
        public Bitmap onCreateFromSerial(LruCacher<Bitmap> lruCacher, InputStream is)
                throws IOException {
            Bitmap ret = BitmapFactory.decodeStream(is);
            // The stream is closed here as well as in the finally block of LOCAL.get.
            is.close();
            return ret;
        }
    };

    public static final OnClearListener<Bitmap> LISTENER_CLEAR_BITMAP = new OnClearListener<Bitmap>() {

        @Override
        public void onClear(LruCacher<Bitmap> caller, Bitmap obj) {
            // Recycling frees the pixel memory, so a bitmap returned earlier by get must not be
            // drawn after clear().
            obj.recycle();
        }
    };

    /**
     * Registries keyed by value class, consulted by newInstance; only Bitmap is registered.
     */
    private final static Map<Class<?>, OnClearListener<?>> MAP_CLEAR_LISTENER = new HashMap<Class<?>, OnClearListener<?>>();

    private final static Map<Class<?>, OnSerializeListener<?>> MAP_SERIALIZE_LISTENER = new HashMap<Class<?>, OnSerializeListener<?>>();
    static {
        MAP_CLEAR_LISTENER.put(Bitmap.class, LISTENER_CLEAR_BITMAP);
        MAP_SERIALIZE_LISTENER.put(Bitmap.class, LISTNER_SERIALIZE_BITMAP);
    }

    @SuppressWarnings("unchecked")
    public static <V> LruCacher<V> newInstance(Context context, Class<V> clazz, int strongCacheSize, String cachePath,
                                               CACHE_LEVEL... levels) {
        LruCacher<V> ret = new LruCacher<V>(context, strongCacheSize, cachePath, levels);
        // The unchecked casts hold for Bitmap because each map pairs the class with a listener of
        // the same type; for any other class both lookups give null.
        OnClearListener<V> temclear = (OnClearListener<V>) MAP_CLEAR_LISTENER.get(clazz);
        if (temclear != null) {
            ret.setOnClearListener(temclear);
        }
        OnSerializeListener<V> temser = (OnSerializeListener<V>) MAP_SERIALIZE_LISTENER.get(clazz);
        if (temser != null) {
            ret.setOnSerializeListener(temser);
        }
        return ret;
    }

    public void put(String key, V value) {
        CACHE_LEVEL.doPut(this, key, value);
    }

    public V get(String key) {
        return CACHE_LEVEL.doGet(this, key);
    }

    /**
     * clean empties the enabled tiers without notifying onClearListener, so values handed out
     * earlier stay usable; clear notifies first.
     */
    public void clean() {
        CACHE_LEVEL[] tmp = CACHE_LEVEL.values();
        for (CACHE_LEVEL cl : tmp) {
            if (levels.contains(cl)) {
                cl.clean(this);
            }
        }
    }

    public void clear() {
        CACHE_LEVEL[] tmp = CACHE_LEVEL.values();
        for (CACHE_LEVEL cl : tmp) {
            if (levels.contains(cl)) {
                cl.clear(this);
            }
        }
    }

    public OnClearListener<V> getOnClearListener() {
        return onClearListener;
    }

    public void setOnClearListener(OnClearListener<V> onClearListener) {
        this.onClearListener = onClearListener;
    }

    public OnSerializeListener<V> getOnSerializeListener() {
        return onSerializeListener;
    }

    public void setOnSerializeListener(OnSerializeListener<V> onSerializeListener) {
        this.onSerializeListener = onSerializeListener;
    }

    private LruCacher(Context context, int strongCacheSize, String cachePath,
                      CACHE_LEVEL... levels) {
        // At least one level is required; EnumSet.copyOf drops duplicates, so passing STRONG twice
        // yields a single tier.
        if (levels == null || levels.length <= 0) {
            throw new ExceptionInInitializerError("CACHE_LEVEL NOT GIVEN!");
        }
        // The application context is kept so that the cacher does not hold on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.levels = EnumSet.copyOf(Arrays.asList(levels));

        if (strongCacheSize < 0) {
            throw new ExceptionInInitializerError("INVALID STRONGCACHESIZE!");
        }

        // Every folder is prefixed with "lrucache/": a null or empty cachePath becomes
        // "lrucache/default", and "img" becomes "lrucache/img".
        if (TextUtils.isEmpty(cachePath)) {
            this.cachePath = BASEPATH + "default";
        } else {
            this.cachePath = BASEPATH + cachePath;
        }
        // cacheSize must be set before the loop because STRONG.init reads it when building the
        // LruCache.
        this.cacheSize = strongCacheSize;
        for (CACHE_LEVEL level : this.levels) {
            level.init(this);
        }
    }
}
