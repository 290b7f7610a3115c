package com.xiaomi.push;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Creates the file, and its parent folders, when it is missing.
     */
    public static void ensureFile(File file) throws IOException {
        // getParentFile is null for a bare name, which then resolves against the working folder.
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            // createNewFile throws IOException if the parent folder still does not exist.
            file.createNewFile();
        }
    }

    /**
     * Closes the stream, ignoring null and any error.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                // ignored
            }
        }
    }
}
