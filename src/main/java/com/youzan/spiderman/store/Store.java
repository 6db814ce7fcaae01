/*
 * Keeps one kind of cache index in an insertion-ordered map. load fills the map from disk, get and
 * put read and change it, and save writes it back. Every map access is synchronized on the store;
 * save takes its serialized snapshot under that lock, then writes it through WriteFileTask outside
 * the lock.
 */
package com.youzan.spiderman.store;

import com.youzan.spiderman.cache.CacheConfig;
import com.youzan.spiderman.task.WriteFileTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One kind of cached entry: an index from key (the URL's md5, or a path) to size in bytes, kept in
 * memory and persisted to "index_<name>" beside the cache index, one "name\tkey\tsize" line each.
 */
public abstract class Store {
    private final String name;
    private final LinkedHashMap<String, Long> entries = new LinkedHashMap<>();

    protected Store(String name) {
        this.name = name;
    }

    private String path() {
        return CacheConfig.getIndexPath() + "_" + name;
    }

    /** Adds the persisted entries; a missing or unreadable file adds none. */
    public synchronized void load() {
        File file = new File(path());
        if (!file.exists()) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines that do not have exactly three tab-separated fields, or that carry another
                // store's name, are skipped, so keys must hold no tab or newline if they are to
                // survive a round trip.
                if (parts.length == 3 && parts[0].equals(name)) {
                    // load only adds: entries already in memory stay unless the file has the same
                    // key, in which case the persisted size wins. A malformed number stops the
                    // reading but keeps the lines read before it.
                    entries.put(parts[1], Long.parseLong(parts[2]));
                }
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /** Writes the entries through a temporary file, so a failed write keeps the old index. */
    public void save() throws IOException {
        WriteFileTask.create(path(), serialize()).execute();
    }

    public synchronized String serialize() {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Long> entry : entries.entrySet()) {
            // One line per entry, in first-insertion order: for example "image", a tab, the key, a
            // tab, 1024 and a newline.
            out.append(name).append('\t').append(entry.getKey()).append('\t').append(entry.getValue()).append('\n');
        }
        return out.toString();
    }

    /**
     * Returns null, not 0, when the key is absent.
     */
    public synchronized Long get(String key) {
        return entries.get(key);
    }

    public synchronized void put(String key, long size) {
        entries.put(key, size);
    }

    public synchronized void putAll(LinkedHashMap<String, Long> map) {
        entries.putAll(map);
    }
}
