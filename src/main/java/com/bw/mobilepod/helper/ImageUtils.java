/*
 * Removes a single photo file by path. Null or empty paths, and paths that are not regular files,
 * are ignored. A delete that fails is not reported.
 */
package com.bw.mobilepod.helper;

import java.io.File;

/**
 * File helpers for the photos the screens capture.
 */
public class ImageUtils {

    /**
     * Deletes the image file at that path, if there is one.
     */
    public static void deleteAllFile(String path) {
        if (path == null || path.length() == 0) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
