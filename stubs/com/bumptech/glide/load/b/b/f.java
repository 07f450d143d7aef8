// Stand-in for the image loader's internal disk cache: a capped folder under the app's cache dir.
package com.bumptech.glide.load.b.b;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

public class f {

    private final File dir;
    private final long maxBytes;

    public f(Context context, int maxBytes) {
        this.dir = new File(context.getCacheDir(), "image_manager_disk_cache");
        this.maxBytes = maxBytes;
    }

    // Read under the lock, so that a clear on another thread can't delete the file first.
    public synchronized byte[] get(String key) throws IOException {
        File file = new File(dir, name(key));
        if (!file.exists()) {
            return null;
        }
        file.setLastModified(System.currentTimeMillis());
        return Files.readAllBytes(file.toPath());
    }

    public synchronized void put(String key, byte[] data) throws IOException {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name(key)))) {
            out.write(data);
        }
        File[] files = dir.listFiles();
        // Recency here is the file modification time, which get() refreshes; the library's cache
        // keeps its order in a journal file.
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; total > maxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static String name(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
