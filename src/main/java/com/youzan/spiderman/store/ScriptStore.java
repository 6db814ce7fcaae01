/*
 * Lazily created single store whose name "script" gives it the "index_script" path and tags its
 * lines.
 */
package com.youzan.spiderman.store;

/**
 * The index of cached scripts.
 */
public class ScriptStore extends Store {

    private static ScriptStore instance;

    private ScriptStore() {
        super("script");
    }

    public static synchronized ScriptStore getInstance() {
        if (instance == null) {
            instance = new ScriptStore();
        }
        return instance;
    }
}
