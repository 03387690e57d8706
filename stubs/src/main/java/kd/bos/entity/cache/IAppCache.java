// Stand-in for the platform's IAppCache: an application's shared cache.
package kd.bos.entity.cache;

public interface IAppCache {
    void put(String key, Object value);

    <T> T get(String key, Class<T> type);
}
