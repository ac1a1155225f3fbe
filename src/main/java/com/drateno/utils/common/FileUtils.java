package com.drateno.utils.common;

import java.io.File;

public class FileUtils {

    /**
     * Size of everything under dir, in whole megabytes; 0 when it does not exist.
     */
    public static long getDirSize(File dir) {
        return bytesUnder(dir) / (1024 * 1024);
    }

    private static long bytesUnder(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += bytesUnder(child);
        }
        return size;
    }
}
