/*
 * Converts between a folder tree and a zip archive using 8 KB buffered copies. unzip reads entries
 * in order and writes each one under the output folder after checking its canonical path. zip adds
 * folders recursively as "name/" entries followed by their children, so entry names stay relative
 * to the source. unzip throws on failure and zip returns false, and in both cases files already
 * written are left in place.
 */
package app.todolist.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Packs a folder into a zip file and unpacks a zip file into a folder (skin packs, sync packs).
 */
public class ZipUtils {

    /**
     * Extracts every entry under outputDir, creating folders as needed. An entry whose path would
     * leave outputDir is refused.
     */
    public static void unzip(File zipFile, File outputDir) throws IOException {
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // The trailing separator keeps the prefix test exact: with the root "/data/skins/", a
        // sibling such as "/data/skins2/a" does not match, which a bare "/data/skins" prefix would
        // allow.
        String rootPath = outputDir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(outputDir, entry.getName());
                // Canonical paths resolve ".." and symbolic links, so an entry such as "../x"
                // lands outside and aborts the whole extraction.
                if (!target.getCanonicalPath().startsWith(rootPath)) {
                    throw new IOException("zip entry outside the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    // Parent folders are created here as well, because an archive may list a file
                    // before its folder entry or without one.
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(target))) {
                        int count;
                        // read on a ZipInputStream returns -1 at the end of the current entry, not
                        // at the end of the archive, so this loop copies exactly one entry.
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                        }
                    }
                }
                in.closeEntry();
            }
        }
    }

    /**
     * Writes the files below source (or source itself when it is a file) into destFile, with
     * paths relative to source. Returns false when anything fails.
     */
    public static boolean zip(File source, File destFile) {
        try (ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(destFile)))) {
            if (source.isDirectory()) {
                // Only the contents are added, never the source folder itself; listFiles gives
                // null on an I/O error, which then writes an empty archive.
                File[] children = source.listFiles();
                if (children != null) {
                    for (File child : children) {
                        addEntry(out, child, child.getName());
                    }
                }
            } else {
                addEntry(out, source, source.getName());
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void addEntry(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a folder entry, so empty folders survive a round trip and
            // unzip sees isDirectory as true.
            out.putNextEntry(new ZipEntry(name + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Child names always join with "/", whatever the platform separator is,
                    // because zip entry names use "/".
                    addEntry(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        byte[] buffer = new byte[8192];
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        out.closeEntry();
    }
}
