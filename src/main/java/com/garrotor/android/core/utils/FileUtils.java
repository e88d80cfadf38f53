package com.garrotor.android.core.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
    /** Writes the text to dirPath/fileName, creating the folder when needed. */
    public static void writeFile(String text, String dirPath, String fileName) throws IOException {
        File dir = new File(dirPath);
        dir.mkdirs();
        FileWriter writer = new FileWriter(new File(dir, fileName), false);
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }
}
