// Stand-in for the platform's page cache: text values kept per open page between user actions.
package kd.bos.form;

import java.util.Map;

public interface IPageCache {
    void put(String key, String value);

    /** The live map: changes to it change the cache. */
    Map<String, String> getAll();
}
