/*
 * Builds a cache folder tree on demand and fetches files into it. The root sits in external cache
 * when storage is mounted and internal cache otherwise, and each getter goes through
 * getResourceDir so the root exists before its children are made. ensureFile wraps downloadFile
 * with an MD5 check from matchesChecksum and computeMd5, deleting a mismatched file so the next
 * call downloads it again. clearIssue empties an issue folder through deleteRecursively, which
 * leaves folders named reader2, designs or the configured designs name untouched.
 */
package com.garrotor.android.core.files;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.garrotor.android.core.serviceAPI.AppConfig;
import com.garrotor.android.core.serviceAPI.DownloadStatus;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ResourceStorage {
    /**
     * Log tag, used only by computeMd5.
     */
    private static String tag = ResourceStorage.class.getSimpleName();

    /**
     * The root is chosen anew on every call from the current storage state, so returned paths can
     * switch between external and internal cache as media is mounted or unmounted; mkdir makes
     * only the last level and relies on the cache folder already existing.
     */
    public static String getResourceDir(Context context) {
        File resourceDir = null;
        String state = Environment.getExternalStorageState();

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            resourceDir = new File(context.getExternalCacheDir() + "/.resources/");
        } else {
            resourceDir = new File(context.getCacheDir() + "/.resources/");
        }

        if (!resourceDir.exists()) {
            resourceDir.mkdir();
        }

        return resourceDir.getPath();
    }

    public static String getIssuesDir(Context context) {
        File issuesDir = new File(getResourceDir(context) + "/Issue/");

        if (!issuesDir.exists()) {
            issuesDir.mkdirs();
        }

        return issuesDir.getPath();
    }

    /**
     * An issueId of 42 gives .resources/Issue/42; mkdirs also creates Issue if getIssuesDir was
     * never called.
     */
    public static String getIssueDir(Context context, String issueId) {
        File issueDir = new File(getResourceDir(context) + "/Issue/" + issueId + "/");
        if (!issueDir.exists()) {
            issueDir.mkdirs();
        }
        return issueDir.getPath();
    }

    public static String getIssueDesignsDir(Context context, String designName) {
        // The doubled slash from "/Issue/" + "/designs/" collapses in File, giving
        // .resources/Issue/designs/<designName>.
        File designDir = new File(getResourceDir(context) + "/Issue/" + "/designs/" + designName+"/");
        if (!designDir.exists()) {
            designDir.mkdirs();
        }
        return designDir.getPath();
    }



    /**
     * getIssueDesignsDir has already created this folder with mkdirs, so the exists check here
     * normally finds it present.
     */
    public static String getReaderDir(Context context) {
        File readerDir = new File(getIssueDesignsDir(context, AppConfig.readerDirName));
        if(!readerDir.exists()){
            readerDir.mkdir();
        }
        return readerDir.getPath();
    }

    /**
     * Sits directly under Issue, unlike getIssueDesignsDir, which adds a designs level plus a
     * design name; a single mkdir works because getIssuesDir has created the parent.
     */
    public static String getDesignsDir(Context context) {
        File designsDir = new File(getIssuesDir(context), AppConfig.designsDirName);
        if(!designsDir.exists()){
            designsDir.mkdir();
        }
        return designsDir.getPath();
    }

    /**
     * mkdir makes one level only, so a dirName containing a slash needs its middle folders to
     * exist already.
     */
    public static String getIssueSubDir(Context context, String issueId, String dirName) {
        File issueDir = new File(getIssueDir(context, issueId) + "/" + dirName + "/");

        if (!issueDir.exists()) {
            issueDir.mkdir();
        }

        return issueDir.getPath();
    }

    /**
     * getIssueDir creates the issue folder first, so one mkdir is enough for pdfs.
     */
    public static String getPdfsDir(Context context, String issueId) {
        File pdfDir = new File(getIssueDir(context, issueId) + "/pdfs/");

        if (!pdfDir.exists()) {
            pdfDir.mkdir();
        }

        return pdfDir.getPath();
    }

    /**
     * As with pdfs, the issue folder already exists, so mkdir only adds ads.
     */
    public static String getAdsDir(Context context, String issueId) {
        File adDir = new File(getIssueDir(context, issueId) + "/ads/");

        if (!adDir.exists()) {
            adDir.mkdir();
        }

        return adDir.getPath();
    }

    /**
     * The path is built without getIssueDir so that clearing an absent issue does not create its
     * folder; the issue folder itself stays, only its contents go.
     */
    public static void clearIssue(Context context, String issueId) {
        File resourcesDir = new File(getResourceDir(context) + "/Issue/" + issueId);
        if (resourcesDir.exists()) {
            deleteRecursively(resourcesDir);
        }
    }

    /**
     * The skip test looks at the last path segment, so a protected name matches at any depth:
     * clearing an issue that holds a designs subfolder keeps that subfolder and everything in it.
     */
    public static void deleteRecursively(File fileToDelete) {

        if (getFileName(fileToDelete.getPath()).equals("reader2") ||
                getFileName(fileToDelete.getPath()).equals("designs") ||
                getFileName(fileToDelete.getPath()).equals(AppConfig.designsDirName) ) {
            //bypass delete operation..
        } else if (fileToDelete != null && fileToDelete.listFiles() != null) {
            // Files and emptied subfolders are removed; the top folder is emptied but left in place.
            for (File child : fileToDelete.listFiles()) {
                if (child.isDirectory()) {
                    deleteRecursively(child);
                    // The recursion has emptied the child, so this delete removes it, unless a
                    // protected folder survived inside, in which case delete returns false and the
                    // child stays.
                    child.delete();
                }
                else {
                    child.delete();
                }
            }
        }
    }

    /**
     * Takes the text after the last slash, or the whole string when there is none, since
     * lastIndexOf gives -1 and -1 + 1 = 0: "a/b/c.pdf" gives "c.pdf", while a trailing slash gives
     * "".
     */
    public static String getFileName(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return "";
        }

        return filePath.substring(filePath.lastIndexOf('/') + 1);
    }

    /**
     * Overwrites any existing file, since append is false, and null text gives an empty file;
     * returns fileName on success and null after an IOException, so callers test for null.
     */
    public static String writeTextFile(String filePath, String fileName, String text) {
        // The writer is closed on a failed write too.
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(new File(filePath, fileName), false))) {

            if (text != null) {
                bw.write(text);
            }
            else {
                bw.write("");
            }

            bw.flush();
        } catch (IOException e) {
            e.printStackTrace();
            fileName = null;
        }

        return fileName;
    }

    /**
     * Rejects a null, empty or literal "null" URL. Any file already at filePath counts as Success
     * with no network access and no content check; ensureFile adds that check.
     */
    public static DownloadStatus downloadFile(final String filePath, final String urlString){
        if(urlString == null || urlString.isEmpty() || urlString.equals("null")) {
            return DownloadStatus.Failed;
        }

        HttpURLConnection urlConnection = null;
        OutputStream output = null;
        InputStream input = null;
        File file = new File(filePath);

        if(file.exists()) {
            return DownloadStatus.Success;
        }

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // Connect timeout is 60 000 ms and read timeout 180 000 ms; the read timeout limits
            // each blocking read, not the whole download.
            urlConnection.setConnectTimeout(60 * 1000);
            urlConnection.setReadTimeout(3 * 60 * 1000);
            // This is a system property, so turning off keep-alive affects every later
            // HttpURLConnection in the process.
            System.setProperty("http.keepAlive", "false");
            input = urlConnection.getInputStream();
            output = new FileOutputStream(file);

            byte data[] = new byte[65536];
            int count;

            // Bytes are streamed straight to the target path; a failure midway deletes the partial
            // file so a retry fetches it again.
            while ((count = input.read(data, 0, data.length)) != -1) {
                output.write(data, 0, count);
            }
        }
        catch (UnknownHostException ex) {
            ex.printStackTrace();
            file.delete();
            return DownloadStatus.NoInternetConnection;
        }
        // No internet connection: network is unreachable
        catch (SocketException ex) {
            ex.printStackTrace();
            file.delete();
            return DownloadStatus.NoInternetConnection;
        }
        catch (IOException e) {
            e.printStackTrace();
            file.delete();
            return DownloadStatus.Failed;
        } finally {

            // A failure while closing is swallowed, so disconnect below still runs.
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return DownloadStatus.Success;
    }

    /**
     * A present file whose MD5 matches returns Success without downloading. A mismatch deletes the
     * file, so downloadFile does not stop at its exists test. After a download, a second check
     * deletes a bad file and turns Success into Failed. NoInternetConnection passes through
     * unchanged.
     */
    public static DownloadStatus ensureFile(String filePath, String fileUrl, String checksum){
        DownloadStatus  res;

        File file = new File(filePath);
        // A cached file is reused only if its MD5 matches; a mismatch deletes it.
        if(file.exists() && matchesChecksum(file.getAbsolutePath(), checksum, true)){
            res = DownloadStatus.Success;
        }
        else {
            res = downloadFile(filePath, fileUrl);

            if(res == DownloadStatus.Success){
                if(matchesChecksum(file.getAbsolutePath(), checksum, true)){
                    res = DownloadStatus.Success;
                }
                else{
                    res = DownloadStatus.Failed;
                }
            }
        }

        return res;
    }

    /**
     * The comparison ignores case, so an uppercase hex hash matches the lowercase output of
     * computeMd5; a missing file returns false and deletes nothing.
     */
    public static boolean matchesChecksum(String filePath, String hash, boolean deleteOnMismatch){
        boolean res = false;
        File file = new File(filePath);
        if(file.exists()){
            if(computeMd5(file).equalsIgnoreCase(hash)){
                res = true;
            }
            else if(deleteOnMismatch){
                file.delete();
            }
        }

        return res;
    }

    /**
     * Reads the file in 8192-byte chunks. Returns null when MD5 is unavailable or the file cannot
     * be opened, and throws RuntimeException on a read error.
     */
    public static String computeMd5(File file) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(tag, "Exception while getting digest", e);
            return null;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.e(tag, "Exception while getting FileInputStream", e);
            return null;
        }

        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while( (read = is.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }

            // BigInteger drops leading zero digits, so %32s pads on the left with spaces and
            // replace turns them into zeros; a digest whose first byte is 0x0a would otherwise
            // give 31 characters.
            return String.format("%32s", new BigInteger(1, digest.digest()).toString(16)).replace(' ', '0');
        }
        catch (IOException e) {
            throw new RuntimeException("Unable to process file for MD5", e);
        }
        finally {
            try {
                is.close();
            }
            catch (IOException e) {
                Log.e(tag, "Exception on closing MD5 input stream", e);
            }
        }
    }

}
