/** Stand-in for Tiny (not served by any registry): where the compressed files are kept. */
package com.zxy.tiny.core;

import java.io.File;

public class FileKit {

    private static File compressDirectory;

    /** The cache folder, or null before Tiny.getInstance().init(Application). */
    public static File getDefaultFileCompressDirectory() {
        return compressDirectory;
    }

    public static void setDefaultFileCompressDirectory(File directory) {
        compressDirectory = directory;
    }
}
