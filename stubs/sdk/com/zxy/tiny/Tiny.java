/**
 * Stand-in for Tiny, the image compressor (not served by any registry): only the cache folder of
 * compressed files, which init(Application) places in the app's cache folder and
 * clearCompressDirectory empties.
 */
package com.zxy.tiny;

import android.app.Application;

import com.zxy.tiny.core.FileKit;

import java.io.File;

public class Tiny {

    private static final Tiny INSTANCE = new Tiny();

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        FileKit.setDefaultFileCompressDirectory(new File(application.getCacheDir(), "tiny"));
    }

    /** Deletes the files in the cache folder; false when there is none or a file stays. */
    public boolean clearCompressDirectory() {
        File dir = FileKit.getDefaultFileCompressDirectory();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) return false;
        boolean all = true;
        for (File file : files) {
            if (file.isFile() && !file.delete()) all = false;
        }
        return all;
    }
}
