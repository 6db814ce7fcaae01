/*
 * A lazily created singleton that maps each upload key to its running control. Adding a control
 * replaces any earlier one under the same key. Removal checks identity, so an older control that
 * finishes late cannot drop its replacement.
 */
package com.sysaro.customer.network.upload;

import java.util.HashMap;
import java.util.Map;

/**
 * The uploads running, by key. A control added here starts at once.
 */
public class BreakPointUploadManager {

    /** The kind of file of an upload: an image. */
    public static final String defaultType = "image";

    private static BreakPointUploadManager instance;

    final Map<String, BreakPointControl> controls = new HashMap<>();

    public static synchronized BreakPointUploadManager getInstance() {
        if (instance == null) {
            instance = new BreakPointUploadManager();
        }
        return instance;
    }

    public void addControl(String key, BreakPointControl control) {
        controls.put(key, control);
        // Started after it is put in the map, so the control's own remove finds it there.
        control.start();
    }

    void remove(String key, BreakPointControl control) {
        if (controls.get(key) == control) {
            controls.remove(key);
        }
    }
}
