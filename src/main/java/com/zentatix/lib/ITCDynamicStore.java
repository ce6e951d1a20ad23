package com.zentatix.lib;

import java.util.HashMap;
import java.util.List;

/**
 * Common interface of the stores that hold "#NAME#" variables: tags, hits, the ZentaTix instance
 * and the plain TCDynamicStore.
 */
public interface ITCDynamicStore {
    /**
     * Keys carry their hashes, e.g. "#TC_NOW#", as the predefined variables store them.
     */
    void put(String key, TCShadowValue value);

    void put(String key, String value);

    TCShadowValue getShadowValue(String key);

    String get(String key);

    TCShadowValue remove(String key);

    void putMapList(String key, List<HashMap<String, String>> mapList);

    void removeMapList(String key);

    void putAdditionalParameter(String type, String value);
}
