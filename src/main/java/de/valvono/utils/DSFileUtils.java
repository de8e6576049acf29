/*
 * Three stateless static helpers: joining path strings, deleting a file tree and copying one
 * stream into another.
 */
package de.valvono.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DSFileUtils {

    /**
     * Joins path parts with single slashes, e.g. join("a/", "b") gives "a/b". Empty parts are
     * skipped.
     */
    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.isEmpty()) {
                continue;
            }
            // A slash goes in only when the text so far doesn't already end in one. Together with
            // the cut on the next line, join("a/", "/b") also gives "a/b", while the first part
            // keeps its leading slash.
            if (builder.length() > 0 && builder.charAt(builder.length() - 1) != '/') {
                builder.append('/');
            }
            builder.append(builder.length() > 0 && part.startsWith("/") ? part.substring(1) : part);
        }
        return builder.toString();
    }

    public static void deleteRecursively(File file) throws IOException {
        // Children are deleted first because a directory must be empty to be deleted. A null
        // listing is skipped, and the problem then surfaces as the failed delete below.
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file.getAbsolutePath());
        }
    }

    /**
     * Copies in 8 KB chunks until end of stream. Neither stream is closed, so the caller still
     * owns both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }
}
