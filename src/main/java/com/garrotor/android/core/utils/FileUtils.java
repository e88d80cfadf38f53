package com.garrotor.android.core.utils;

import com.garrotor.android.core.files.ResourceStorage;

import java.io.File;
import java.io.IOException;

public class FileUtils {
    /** Writes the text to dirPath/fileName, creating the folder when needed. */
    public static void writeFile(String text, String dirPath, String fileName) throws IOException {
        // The result of mkdirs is ignored: a folder that exists already is fine, and any other
        // failure shows up as a null from the write.
        new File(dirPath).mkdirs();
        if (ResourceStorage.writeTextFile(dirPath, fileName, text) == null)
            throw new IOException("cannot write " + fileName);
    }
}
