/*
 * Static file utilities that copy, move, delete, count, zip and rename files, handling directories
 * by recursion. Copying bounces between copyFile and copyRecursive: a directory source becomes a
 * mirrored tree, and each plain file is copied byte by byte. The prompt methods wrap
 * that copy in a per-file name-clash check that asks the user through ConfirmDialog and
 * RenameDialog, and when moving they can delete the source afterwards. Zipping walks a directory
 * and stores every file under its path relative to the zipped root. Most I/O errors are printed
 * and swallowed rather than thrown; copy errors are printed and thrown.
 */
package com.pelvivan.common.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JFrame;

import com.pelvivan.common.ui.ConfirmDialog;
import com.pelvivan.common.ui.RenameDialog;

/**
 * This class contains useful file helper functions
 */
public final class FileHelper
{

    /**
     * Hands a directory to copyRecursive, which calls back here for every plain file, so together
     * the two methods copy a whole tree. A plain file is copied one byte at a time through
     * buffered streams, creating or overwriting dest. Missing files and read or write errors are
     * printed and thrown, and both streams are closed either way.
     */
    private static void copyFile(File source, File dest) throws IOException
    {
        if (source.isDirectory())
        {
            copyRecursive(source, dest);
            return;
        }
        try (BufferedInputStream reader = new BufferedInputStream(new FileInputStream(source));
             BufferedOutputStream writer = new BufferedOutputStream(new FileOutputStream(dest)))
        {
            int c;
            while ((c = reader.read()) != -1)
            {
                writer.write(c);
            }
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
            throw e;
        } catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    public static String getBaseName(File file)
    {
        // The base name is everything before the last dot, or the whole name when there is no dot;
        // data.tar.gz gives data.tar and README gives README.
        return file.getName().indexOf(".") == -1 ? file.getName() : file.getName().substring(0, file.getName().lastIndexOf("."));
    }

    private static void deleteRecursive(File file)
    {
        // Null and plain files are ignored here. Children are deleted depth first, so each
        // directory is already empty when its own delete runs.
        if (file == null || !file.isDirectory()) return;
        for (File f : file.listFiles())
        {
            if (f.isDirectory())
            {
                deleteRecursive(f);
            }
            else
            {
                f.delete();
            }
        }
        file.delete();
    }

    public static String getExtension(File file)
    {
        // Returns the text after the last dot, without the dot, so archive.tar.gz gives gz; a name
        // with no dot gives an empty string.
        return file.getName().indexOf(".") == -1 ? "" : file.getName().substring(file.getName().lastIndexOf(".") + 1);
    }

    public static File withExtension(File file, String extension)
    {
        // Returns the same File when the extension already matches. Otherwise the part after the
        // last dot is replaced, so /tmp/a.txt with xml gives /tmp/a.xml, /tmp/a gives /tmp/a.xml,
        // and a.txt with no folder gives a.xml.
        return getExtension(file).equals(extension) ? file : new File(file.getParentFile(), getBaseName(file) + "." + extension);
    }

    private static int countFiles(File file)
    {
        return countFilesAccumulated(file, 0);
    }

    /**
     * The running count is passed down the recursion and each call returns the total so far. Only
     * non-directory entries add one, so a folder with two files and a subfolder holding one file
     * gives 3.
     */
    private static int countFilesAccumulated(File file, int count)
    {
        if (file == null) return count;
        for (File f : file.listFiles())
        {
            if (f.isDirectory())
            {
                count = countFilesAccumulated(f, count);
            }
            else
            {
                count++;
            }
        }
        return count;
    }

    private static int countDirectories(File file)
    {
        return countDirectoriesAccumulated(file, 0);
    }

    /**
     * Counts every nested directory but not the starting one; a folder holding sub/ and sub/inner/
     * gives 2.
     */
    private static int countDirectoriesAccumulated(File file, int count)
    {
        if (file == null) return count;
        for (File f : file.listFiles())
        {
            if (f.isDirectory())
            {
                count++;
                count = countDirectoriesAccumulated(f, count);
            }
        }
        return count;
    }

    private static String joinPaths(File[] paths)
    {
        String result = "";
        for (int i = 0; i < paths.length; i++)
        {
            // Joins absolute paths with the platform line separator and adds no trailing
            // separator, which is the format splitPaths reads back.
            result = result + (i == paths.length - 1 ? paths[i].getAbsolutePath() : paths[i].getAbsolutePath() + System.getProperty("line.separator"));
        }
        return result;
    }

    private static File[] splitPaths(String paths)
    {
        // split treats the separator as a regular expression. Each piece becomes a File, so an
        // empty input gives one File with an empty path.
        String[] parts = paths.split(System.getProperty("line.separator"));
        File[] files = new File[parts.length];
        for (int i = 0; i < files.length; i++)
        {
            files[i] = new File(parts[i]);
        }
        return files;
    }

    private static void copyRecursive(File source, File target) throws IOException
    {
        if (source.isDirectory())
        {
            // mkdir creates only one level, which is enough here because the recursion creates
            // each parent before its children.
            if (!target.exists())
            {
                target.mkdir();
            }
            for (String f : source.list())
            {
                copyRecursive(new File(source, f), new File(target, f));
            }
        }
        else
        {
            copyFile(source, target);
        }
    }

    private static void zipFile(File file, File dest, int level)
    {
        try (ZipOutputStream outputStream = new ZipOutputStream(new FileOutputStream(dest)))
        {
            // The level goes straight to the deflater, so it must be 0 to 9 or -1 for the default.
            // Any other value makes setLevel throw IllegalArgumentException, which the IOException
            // handlers here do not catch.
            outputStream.setLevel(level);
            // The absolute path of a zipped directory, or the folder of a zipped plain file, is the
            // root that addToZip strips from every entry name.
            addToZip(file, outputStream, file.isDirectory() ? file.getAbsolutePath() : file.getAbsoluteFile().getParent());
            outputStream.finish();
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static void addToZip(File file, ZipOutputStream stream, String rootFolder)
    {
        if (file.isDirectory())
        {
            // Directories add no entry of their own, so an empty directory leaves nothing in the
            // archive.
            for (File child : file.listFiles())
            {
                addToZip(child, stream, rootFolder);
            }
            return;
        }
        try
        {
            // The entry name is the path below the root, skipping the separator after it; with
            // root /w/proj, the file /w/proj/src/A.java becomes src/A.java.
            String name = file.getAbsolutePath().substring(rootFolder.length() + 1, file.getAbsolutePath().length());
            // The whole file is read into one buffer sized by its length before the entry is
            // opened.
            byte[] buffer = new byte[(int) file.length()];
            FileInputStream inputStream = new FileInputStream(file);
            inputStream.read(buffer, 0, (int) file.length());
            inputStream.close();
            stream.putNextEntry(new ZipEntry(name));
            stream.write(buffer, 0, (int) file.length());
            stream.closeEntry();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    private static boolean targetExists(File source, File target)
    {
        // A target that is not a directory stands for its parent folder, so the check asks whether
        // that folder already holds an entry with the source's name.
        if (!target.isDirectory()) target = target.getParentFile();
        File newChild = new File(target.getAbsolutePath() + System.getProperty("file.separator") + source.getName());
        return newChild.exists();
    }

    private static void copyWithPrompt(File source, File target, JFrame owner) throws IOException
    {
        File[] files = new File[1];
        files[0] = source;
        copyAllWithPrompt(files, target, owner);
    }

    private static void copyAllWithPrompt(File[] source, File target, JFrame owner) throws IOException
    {
        // Copying is the move routine with move set to false, so no source is ever deleted.
        moveAllWithPrompt(source, target, owner, false);
    }

    private static void moveAllWithPrompt(File[] source, File target, JFrame owner, boolean move) throws IOException
    {
        boolean replaceAll = false;
        File newChild;
        for (int i = 0; i < source.length; i++)
        {
            File sourceFile = source[i];
            newChild = new File(target.getAbsolutePath() + File.separator + sourceFile.getName());
            // Non-short-circuit OR: the copy goes ahead without asking when nothing is in the way
            // or the user has already chosen replace all.
            if (!targetExists(sourceFile, target) | replaceAll)
            {
                copyFile(sourceFile, newChild);
            }
            else
            {
                ConfirmDialog confirmDialog = new ConfirmDialog(owner, sourceFile.getName(), true);
                confirmDialog.setLocationRelativeTo(owner);
                confirmDialog.setVisible(true);
                // choices 0 and 1 copy and reach the move step; 2, 3 and any other result go
                // straight to the next file without removing the source
                switch (confirmDialog.getResult())
                {
                    case 0:
                        copyFile(sourceFile, newChild);
                        break;
                    case 1:
                        copyFile(sourceFile, newChild);
                        replaceAll = true;
                        break;
                    case 2:
                        continue;
                    case 3:
                        continue;
                    // Choice 4 asks for a new name inside the target folder and copies under that
                    // name only if the dialog is confirmed, and only then reaches the move step.
                    case 4:
                        RenameDialog renameDialog = new RenameDialog(sourceFile.getName(), target.getAbsolutePath());
                        renameDialog.setLocationRelativeTo(owner);
                        renameDialog.setVisible(true);
                        if (renameDialog.isConfirmed())
                        {
                            newChild = new File(target.getAbsolutePath() + File.separator + renameDialog.getNewName());
                            copyFile(sourceFile, newChild);
                            break;
                        }
                        continue;
                    default:
                        continue;
                }
            }
            // Reached after a copy with no clash, after choice 0 or 1, or after a confirmed rename.
            // Directory sources go through deleteRecursive because File.delete cannot remove a
            // non-empty directory.
            if (move)
            {
                if (sourceFile.isDirectory())
                {
                    deleteRecursive(sourceFile);
                }
                else
                {
                    sourceFile.delete();
                }
            }
        }
    }

}
