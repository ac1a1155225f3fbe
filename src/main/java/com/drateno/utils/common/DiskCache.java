package com.drateno.utils.common;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * String values kept as files in the folder "Yodo1Cache" of the app's cache dir, one file a key,
 * so they outlive the process.
 */
public class DiskCache {

    private final File dir;

    private DiskCache(File dir) {
        this.dir = dir;
    }

    public static DiskCache get(Context context) {
        File dir = new File(context.getCacheDir(), "Yodo1Cache");
        dir.mkdirs();
        return new DiskCache(dir);
    }

    /**
     * The value stored under key, or null when there is none.
     */
    public synchronized String getAsString(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) break;
                read += n;
            }
            return new String(bytes, 0, read, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void put(String key, String value) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileOf(key))) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized void remove(String key) {
        fileOf(key).delete();
    }

    /**
     * Drops the first count elements of the JSON array stored under key, and the key itself when
     * none are left or the value is not a JSON array.
     */
    public synchronized void removeFirst(String key, int count) {
        String stored = getAsString(key);
        try {
            JSONArray rest = new JSONArray(stored == null || stored.isEmpty() ? "[]" : stored);
            for (int i = 0; i < count && rest.length() > 0; i++) {
                rest.remove(0);
            }
            if (rest.length() > 0) {
                put(key, rest.toString());
                return;
            }
        } catch (JSONException e) {
            // not an array: nothing of it can be kept
        }
        remove(key);
    }

    public synchronized void clear() {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File fileOf(String key) {
        return new File(dir, String.valueOf(key.hashCode()));
    }
}
