/*
 * Classifies a URL by the extension of its path and derives its cache key. The extension is worked
 * out once in the constructor, and isImg and isScript only compare against it.
 */
package com.youzan.spiderman.cache;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * One cached URL: its kind, told by the extension of its path, and its md5, the key it is cached
 * under.
 */
public class CacheUrl {
    private final String url;
    private final String extension;

    public CacheUrl(String url) {
        this.url = url;
        // Everything from the first "?" or "#" onward is dropped, so "a/pic.PNG?v=2" becomes
        // "a/pic.PNG".
        String path = url.replaceFirst("[?#].*$", "");
        int dot = path.lastIndexOf('.');
        // A dot counts only after the last slash: "a/pic.PNG" gives "png", while "a/b.c/file" and
        // a path with no dot give "". Locale.US keeps the lower-casing independent of the device's
        // language.
        extension = dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public boolean isImg() {
        switch (extension) {
            case "png":
            case "jpg":
            case "jpeg":
            case "gif":
            case "webp":
                return true;
            default:
                return false;
        }
    }

    public boolean isScript() {
        return extension.equals("js");
    }

    /** The md5 of the URL as 32 lower-case hex digits. */
    public String getMd5() {
        try {
            // The full URL, query included, is hashed, so the same path with a different query
            // gets a different key.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zeros, and %032x pads them back to a fixed 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
