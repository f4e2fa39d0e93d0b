/*
 * Static helpers for the browser's files: the public download folder, copying and unzipping
 * through IoUtils, and recursive deletion. They also read and write text line by line and derive
 * names from URLs. Read failures become empty results and write failures are logged through
 * FileUtil, so the line helpers never throw.
 */
package com.lanredor.browser.util;

import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File locations used by the browser.
 */
public class FileUtils {

    public static String getDefaultDownloadPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
    }

    public static boolean exists(String path) {
        // A null or empty path counts as absent without touching the file system.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /** The extension of a URL's or path's file name, or null without one. */
    public static String getFileExtension(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        // An empty result from MimeTypeMap becomes null, so callers test only for null.
        return TextUtils.isEmpty(extension) ? null : extension;
    }

    /** Copies the stream to the end and closes both. */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            IoUtils.copyWithListener(in, out, null);
        } finally {
            // The finally block closes both streams even when the copy throws, so callers must not
            // reuse them.
            IoUtils.closeAll(in, out);
        }
    }

    /** Unpacks the zip's files into the folder, keeping their paths inside the zip. */
    public static void unzip(String zipPath, String dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            // Entries come in stored order. A file's parent folder is made on the spot, because
            // its folder entry may come later or not at all.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        // Only the entry's output is closed here, not the zip stream, so the loop
                        // can read the next entry.
                        IoUtils.copyWithListener(zip, out, null);
                    }
                }
            }
        }
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    /** Deletes a folder and what it holds; a plain file is left alone. */
    public static void deleteDir(String path) {
        File dir = new File(path);
        File[] children = dir.listFiles();
        // listFiles gives null for a plain file or a missing path, so those return untouched.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDir(child.getPath());
            } else {
                child.delete();
            }
        }
        // The folder goes last, once emptied, because File.delete fails on a folder that still
        // holds files.
        dir.delete();
    }

    /** The file's lines, in a list the caller may change; empty when there is no file. */
    public static List<String> readLines(String path) {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
        } catch (IOException e) {
            // no file yet: no lines
        }
        return lines;
    }

    public static void writeLines(List<String> lines, String path, boolean append) {
        // With append false the file is truncated first. println ends every line, the last one
        // included, with the line separator.
        try (PrintWriter writer = new PrintWriter(new FileWriter(path, append))) {
            for (String line : lines) {
                writer.println(line);
            }
        } catch (IOException e) {
            FileUtil.logError("FileUtils", "cannot write " + path, e);
        }
    }

    public static void appendLine(String line, String path, boolean append) {
        List<String> lines = new ArrayList<>();
        lines.add(line);
        // The flag is passed through, so with append false the file ends up holding only this
        // line.
        writeLines(lines, path, append);
    }

    /** The last part of the URL's path, without its query. */
    public static String fileNameFromUrl(String url) {
        // Everything from the first ? or # is cut, then the text after the last slash is kept. For
        // example, "a.com/v/clip.mp4?t=1" gives "clip.mp4", and a trailing slash gives "".
        String path = url.replaceAll("[?#].*$", "");
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** A video's title from its address: the file name without its extension; null for no address. */
    public static String guessTitle(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String name = fileNameFromUrl(url);
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole: ".mp4" stays ".mp4", while
        // "clip.mp4" gives "clip".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
