/*
 * Drives CacheManager through loading script entries, starting, recording cached files and
 * flushing, and checks the tab-separated index files it writes. setUp points java.io.tmpdir at a
 * per-test TemporaryFolder and tearDown restores it, so files placed under the temporary directory
 * go into that folder.
 */
package com.youzan.spiderman.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.youzan.spiderman.cache.CacheConfig;
import com.youzan.spiderman.cache.CacheUrl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String tmpdir;

    @Before
    public void setUp() {
        tmpdir = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.setProperty("java.io.tmpdir", tmpdir);
    }

    private static void await(CacheManager manager) throws Exception {
        // Waiting on an empty task returns once everything queued before it on the executor has
        // run, as long as the executor runs one task at a time.
        manager.executor.submit(() -> { }).get();
    }

    private File cached(String name, int size) throws Exception {
        File file = tmp.newFile(name);
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    @Test
    public void startWritesTheIndexAndFlushWritesTheRecordedEntries() throws Exception {
        CacheManager manager = new CacheManager();
        LinkedHashMap<String, Long> scripts = new LinkedHashMap<>();
        scripts.put("k0", 1L);
        manager.loadScripts(scripts);
        manager.start();
        await(manager);
        String index = CacheConfig.getIndexPath();
        File indexFile = new File(index);
        // The index may appear only after the executor is drained, so the test polls 250 times at
        // 20 ms, about 5 seconds.
        for (int i = 0; i < 250 && !indexFile.exists(); i++) {
            Thread.sleep(20);
        }
        assertEquals("script\tk0\t1\n", read(index));

        // Entries are sorted by type. A URL ending in .PNG before a query counts as an image, .js
        // counts as a script, and .html lands in no index. The image and script lines key on the
        // URL's md5 with the file size, and recordPath lists a plain file by its path.
        CacheUrl image = new CacheUrl("https://shop.example/a/logo.PNG?w=10");
        CacheUrl script = new CacheUrl("https://shop.example/a/app.js");
        manager.onCacheRecorded(image, cached("logo", 7));
        manager.onCacheRecorded(script, cached("app", 3));
        manager.onCacheRecorded(new CacheUrl("https://shop.example/a/page.html"), cached("page", 5));
        String note = cached("note", 4).getPath();
        manager.recordPath(note);
        await(manager);
        manager.flush();
        await(manager);

        assertEquals("image\t" + image.getMd5() + "\t7\n", read(index + "_image"));
        // The script index keeps the loaded k0 line ahead of the new one, and no _image_tmp file
        // may remain after flush.
        assertEquals("script\tk0\t1\nscript\t" + script.getMd5() + "\t3\n", read(index + "_script"));
        assertEquals("file\t" + note + "\t4\n", read(index + "_file"));
        assertFalse(new File(index + "_image_tmp").exists());
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }
}
