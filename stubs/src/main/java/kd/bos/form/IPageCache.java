// Stand-in for the platform's page cache: text values kept per open page between user actions.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);

    /** The live map: changes to it change the cache. */
    Map<String, String> getAll();
}
