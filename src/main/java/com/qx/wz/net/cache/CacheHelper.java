/*
 * Read-through helper that returns a value built from cached bytes, or loads it through the
 * caller's loader and stores the new bytes. getOrLoad reads the key with category 0 across all
 * tiers. On a miss it calls loadAndBuildCache with null. On a hit it asks buildData, and a null
 * from buildData marks the entry as unusable: it is removed, reloaded with the old object passed
 * in, and rewritten.
 */
package com.qx.wz.net.cache;

public final class CacheHelper {
    private CacheHelper() {
    }

    public static <V> V getOrLoad(String key, int cacheType, CacheDataLoader<V> loader) throws Exception {
        V result = null;
        ChocolateCache.CacheObject cachedObject = Cache.read(key);
        if (cachedObject == null) {
            CacheHelper.ResultAndCache<V> rc = loader.loadAndBuildCache(key, null);
            // A null ResultAndCache leaves the result null and writes nothing; a non-null one must
            // carry a cacheObject, because its mData and mDescription are written.
            if (rc != null) {
                cachedObject = rc.cacheObject;
                result = rc.result;
                Cache.write(key, cachedObject.mData, cachedObject.mDescription,cacheType);
            }
        } else {
            result = loader.buildData(cachedObject);
            if (result == null) {
                Cache.remove(key,cacheType);
                CacheHelper.ResultAndCache<V> rc = loader.loadAndBuildCache(key, cachedObject);
                if (rc != null) {
                    cachedObject = rc.cacheObject;
                    result = rc.result;
                    Cache.write(key, cachedObject.mData, cachedObject.mDescription,cacheType);
                }
            }
        }

        return result;
    }

    public static class ResultAndCache<V> {
        public ChocolateCache.CacheObject cacheObject;
        public V result;
    }

    public interface CacheDataLoader<V> {
        CacheHelper.ResultAndCache<V> loadAndBuildCache(String key, ChocolateCache.CacheObject cachedObject) throws Exception;

        V buildData(ChocolateCache.CacheObject cachedObject);
    }
}
