/*
 * File helpers: name and extension handling, recursive copy, delete and count over directory
 * trees, zipping a tree, and conversion of file lists to and from line-separated strings. copyFile
 * and copyRecursive call each other, so a directory given to copyFile is copied as a whole tree.
 * createZip drives addToZip, which walks the tree and names each entry relative to a base path.
 */
package com.pelvivan.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class FileUtils {
    private static void copyFile(File in, File out) throws IOException {
        if (in.isDirectory()) {
            copyRecursive(in, out);
            return;
        }
        try (RandomAccessFile inputRaf = new RandomAccessFile(in, "r");
                RandomAccessFile outputRaf = new RandomAccessFile(out, "rw")) {
            byte buffer[] = new byte[(int) in.length()];
            inputRaf.readFully(buffer);
            // The whole source is held in memory at once; setting the target length first cuts a
            // longer existing target down to exactly the source size.
            outputRaf.setLength(buffer.length);
            outputRaf.write(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public static String getBaseName(File file) {
        // Cuts at the last dot: "a.tar.gz" gives "a.tar", ".bashrc" gives an empty string, and a
        // name with no dot comes back whole.
        if (file.getName().indexOf(".") == -1) {
            return file.getName();
        }
        return file.getName().substring(0, file.getName().lastIndexOf("."));
    }

    @SuppressWarnings("unused")
    private static void deleteRecursive(File f) {
        // Only directories are handled, so a plain file passed in is left in place. Children go
        // first because a directory must be empty before it can be deleted.
        if (f == null || !f.isDirectory()) {
            return;
        }
        File[] fl = f.listFiles();
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].isDirectory()) {
                deleteRecursive(fl[i]);
            } else {
                fl[i].delete();
            }
        }
        f.delete();
    }

    public static String getExtension(File f) {
        if (f.getName().indexOf(".") == -1) {
            return "";
        }
        // Text after the last dot: "a.tar.gz" gives "gz", "name." gives "", and a name with no dot
        // gives "".
        return f.getName().substring(f.getName().lastIndexOf(".") + 1);
    }

    public static File changeExtension(File f, String extension) {
        // Returns the same File when the extension already matches; otherwise builds base name
        // plus the new extension in the same parent: "notes.txt" with "md" gives "notes.md",
        // "README" with "md" gives "README.md".
        if (getExtension(f).equals(extension)) {
            return f;
        }
        return new File(f.getParentFile(), getBaseName(f) + "." + extension);
    }

    @SuppressWarnings("unused")
    private static int countFiles(File f) {
        return countFilesFrom(f, 0);
    }

    /**
     * The running count c is threaded through the recursion and grows by one per non-directory
     * entry; directories themselves add nothing.
     */
    private static int countFilesFrom(File f, int c) {
        if (f == null) {
            return c;
        }
        File[] fl = f.listFiles();
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].isDirectory()) {
                c = countFilesFrom(fl[i], c);
            } else {
                c++;
            }
        }
        return c;
    }

    @SuppressWarnings("unused")
    private static int countDirectories(File f) {
        return countDirectoriesFrom(f, 0);
    }

    /**
     * Counts subdirectories at any depth below f, not f itself: a chain a/b/c counted from a gives
     * 2.
     */
    private static int countDirectoriesFrom(File f, int c) {
        if (f == null) {
            return c;
        }
        File[] fl = f.listFiles();
        for (int i = 0; i < fl.length; i++) {
            if (fl[i].isDirectory()) {
                c++;
                c = countDirectoriesFrom(fl[i], c);
            }
        }
        return c;
    }

    @SuppressWarnings("unused")
    private static String joinPaths(File[] fl) {
        // Absolute paths are joined with the platform line separator and none after the last,
        // which is the form parseFileList splits back apart.
        String result = "";
        for (int i = 0; i < fl.length; i++) {
            if (i == fl.length - 1) {
                result = result + fl[i].getAbsolutePath();
            } else {
                result = result + fl[i].getAbsolutePath()
                        + System.getProperty("line.separator");
            }
        }
        return result;
    }

    @SuppressWarnings("unused")
    private static File[] parseFileList(String fs) {
        // The inverse of joinPaths: the platform line separator is used as the split pattern,
        // giving one File per piece.
        String[] paths = fs.split(System.getProperty("line.separator"));
        File[] files = new File[paths.length];
        for (int i = 0; i < files.length; i++) {
            files[i] = new File(paths[i]);
        }
        return files;
    }

    private static void copyRecursive(File src, File dest) throws IOException {
        if (src.isDirectory()) {
            // mkdir creates a single level, so dest's parent must already exist; files already in
            // dest are overwritten child by child.
            if (!dest.exists()) {
                dest.mkdir();
            }
            String list[] = src.list();
            for (int i = 0; i < list.length; i++) {
                File destChild = new File(dest, list[i]);
                File srcChild = new File(src, list[i]);
                copyRecursive(srcChild, destChild);
            }
        } else {
            copyFile(src, dest);
        }
    }

    @SuppressWarnings("unused")
    private static void createZip(File directory, File zip, int level) {
        try (ZipOutputStream zos = new ZipOutputStream(
                    new FileOutputStream(zip))) {
            zos.setLevel(level);
            // The base is the directory itself, or a single file's parent, so zipping /data/docs
            // stores /data/docs/a/b.txt under "a/b.txt".
            addToZip(directory, zos, directory.isDirectory()
                    ? directory.getAbsolutePath()
                    : directory.getAbsoluteFile().getParent());
            zos.finish();
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    // Entry names are paths relative to baseName
    private static void addToZip(File file, ZipOutputStream zos,
            String baseName) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                addToZip(files[i], zos, baseName);
            }
        } else {
            try {
                String name = file.getAbsolutePath();
                // Drops the base path and the separator after it: base /data/docs and file
                // /data/docs/a.txt give "a.txt".
                name = name.substring(baseName.length() + 1, name.length());
                FileInputStream in = null;
                byte[] buffer = new byte[(int) file.length()];
                in = new FileInputStream(file);
                in.read(buffer, 0, (int) file.length());
                in.close();
                zos.putNextEntry(new ZipEntry(name));
                zos.write(buffer, 0, (int) file.length());
                zos.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("unused")
    private static boolean existsInDir(File file, File dir) {
        if (!dir.isDirectory()) {
            // When dir is a file, its parent is used, so the check asks whether a file of the same
            // name sits beside it.
            dir = dir.getParentFile();
        }
        File fileInDir = new File(dir.getAbsolutePath()
                + System.getProperty("file.separator") + file.getName());
        return fileInDir.exists();
    }
}
