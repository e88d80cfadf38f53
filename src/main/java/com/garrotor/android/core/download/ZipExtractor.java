/*
 * Streams a zip archive entry by entry into a destination folder, reusing one 64 KB buffer for
 * every file.
 */
package com.garrotor.android.core.download;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    /**
     * Extracts every entry of the zip under destPath, replacing files already there when overwrite
     * is true. Returns false, leaving what was extracted so far, when an entry would land outside
     * destPath.
     */
    public boolean unzip(String zipPath, String destPath, boolean overwrite) throws IOException {
        // The canonical form resolves dot segments and symbolic links, so the check below compares
        // real paths.
        File dest = new File(destPath).getCanonicalFile();
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            byte[] buffer = new byte[65536];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(dest, entry.getName()).getCanonicalFile();
                // Adding the separator stops a sibling such as /data/out2 passing as inside
                // /data/out; an entry like ../x, or one that resolves to the folder itself, fails
                // the check.
                if (!out.getPath().startsWith(dest.getPath() + File.separator))
                    return false;
                if (entry.isDirectory()) {
                    out.mkdirs();
                } else if (overwrite || !out.exists()) {
                    out.getParentFile().mkdirs();
                    OutputStream os = new FileOutputStream(out);
                    try {
                        int count;
                        // On a ZipInputStream read returns -1 at the end of the current entry, not
                        // of the whole archive.
                        while ((count = in.read(buffer)) != -1)
                            os.write(buffer, 0, count);
                    } finally {
                        os.close();
                    }
                }
            }
        } finally {
            in.close();
        }
        return true;
    }
}
