/*
 * Keeps in-memory indexes for cached images, scripts and files in three stores and writes them to
 * disk. Loads, records and saves run on a single-thread executor, one at a time in the order they
 * are submitted. start must run first: until the queued load finishes and sets ready, record calls
 * do nothing and a queued save writes nothing. persistIndex hands a serialized index to
 * TaskDispatcher, and flush saves each store.
 */
package com.youzan.spiderman.store;

import com.youzan.spiderman.cache.CacheConfig;
import com.youzan.spiderman.cache.CacheUrl;
import com.youzan.spiderman.task.TaskDispatcher;
import com.youzan.spiderman.task.WriteFileTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CacheManager {

    /**
     * The shared instance, created on first use by getInstance.
     */
    public static CacheManager instance;

    /**
     * ready is set once the stores have loaded; dirty marks changes not yet saved; flushing is
     * true while a save runs, and records and loads are skipped during that time.
     */
    public boolean ready = false;
    public boolean dirty = false;
    public boolean flushing = false;

    public ScriptStore scriptStore;
    public ImageStore imageStore;
    public FileStore fileStore;

    public ExecutorService executor;

    public CacheManager() {
        scriptStore = ScriptStore.getInstance();
        imageStore = ImageStore.getInstance();
        fileStore = FileStore.getInstance();
        // With one thread, a record submitted after start always runs after the load has finished.
        executor = Executors.newFixedThreadPool(1);
    }

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    private void loadAll() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                imageStore.load();
                scriptStore.load();
                fileStore.load();
                // ready is set only after all three loads. The index is then written straight
                // away.
                ready = true;
                persistIndex();
            }
        });
    }

    private void recordImageEntry(String url, File file) {
        dirty = true;
        // An existing entry keeps its first size, so a later length for the same url is ignored,
        // yet dirty is still set.
        if (imageStore.get(url) == null) {
            imageStore.put(url, file.length());
        }
    }

    private void recordScriptEntry(String url, File file) {
        dirty = true;
        if (scriptStore.get(url) == null) {
            scriptStore.put(url, file.length());
        }
    }

    private void recordFileEntry(String url, File file) {
        dirty = true;
        if (fileStore.get(url) == null) {
            fileStore.put(url, file.length());
        }
    }

    private void flushToDisk() {
        // When nothing has changed, nothing is queued.
        if (!dirty) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }
                flushing = true;
                try {
                    imageStore.save();
                    scriptStore.save();
                    fileStore.save();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    flushing = false;
                }
            }
        });
        // dirty is cleared on the calling thread as soon as the save is queued, before it runs.
        dirty = false;
    }

    public void onCacheRecorded(final CacheUrl cacheUrl, final File cacheFile) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }
                if (flushing) {
                    return;
                }

                // Only images and scripts are recorded, keyed by the md5 of the url; other kinds
                // are ignored.
                if (cacheUrl.isImg()) {
                    recordImageEntry(cacheUrl.getMd5(), cacheFile);
                } else if (cacheUrl.isScript()) {
                    recordScriptEntry(cacheUrl.getMd5(), cacheFile);
                }
            }
        });
    }

    public void recordPath(final String path) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    return;
                }
                if (flushing) {
                    return;
                }
                // File.length() returns 0 for a missing file, so a path that does not exist is
                // recorded with size 0.
                File file = new File(path);
                recordFileEntry(path, file);
            }
        });
    }

    public void start() {
        if (ready) {
            return;
        }
        loadAll();
    }

    public void flush() {
        flushToDisk();
    }

    public void loadImages(LinkedHashMap<String, Long> map) {
        // The load methods run on the calling thread and do not wait for ready; they only skip
        // while a save is running.
        if (flushing) {
            return;
        }
        dirty = true;
        imageStore.putAll(map);
    }

    public void loadScripts(LinkedHashMap<String, Long> map) {
        if (flushing) {
            return;
        }
        dirty = true;
        scriptStore.putAll(map);
    }

    public void loadFiles(LinkedHashMap<String, Long> map) {
        if (flushing) {
            return;
        }
        dirty = true;
        fileStore.putAll(map);
    }

    public void persistIndex() {
        if (!ready) {
            return;
        }
        // The index is the image, script and file serializations joined in that order. It is
        // written on TaskDispatcher, not on this executor.
        TaskDispatcher.getInstance().dispatch(WriteFileTask.create(CacheConfig.getIndexPath(),
                imageStore.serialize() + scriptStore.serialize() + fileStore.serialize()));
        // This marks the stores as changed, so the next flush saves them.
        dirty = true;
    }
}
