/*
 * Filter for Swing file choosers that stores its extensions lowercased as HashMap keys with empty
 * values.
 */
package com.pelvivan.common.ui;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files whose whole name, or the part of the name
 * after the first or the last dot, matches one of the added extensions. Matching is
 * case-insensitive.
 */
public final class ExtensionFilter extends FileFilter {

  /**
   * Used as a set: only the keys matter, so adding an extension twice, in any case, keeps one
   * entry. The keys keep the order in which they were first added.
   */
  HashMap extensions = new LinkedHashMap();

  String description = "";

  /**
   * Accepts file if it is directory or specified extension.
   * 
   * @param file
   *          the <code>File</code> to check
   * @return true if the file should be displayed, false if it should be
   *         hidden
   */
  @Override
  public final boolean accept(File file) {
    // Both operands are evaluated; a name equal to an extension, such as "readme" for a file named
    // README, is accepted whole.
    if (file.isDirectory() | extensions.containsKey(file.getName().toLowerCase())) {
      return true;
    }

    // A name with no dot that did not match as a whole is rejected.
    if (file.getName().indexOf(".") == -1) {
      return false;
    } else {
      // Everything after the first dot, then after the last dot, is compared, so "a.tar.gz"
      // matches "tar.gz" and "gz", "run.v2.tst" matches "tst", and "Photo.JPG" matches "jpg".
      return extensions.containsKey(file.getName().substring(
          file.getName().indexOf(".") + 1).toLowerCase())
          || extensions.containsKey(file.getName().substring(
          file.getName().lastIndexOf(".") + 1).toLowerCase());
    }
  }

  /**
   * @return description of the filter
   */
  @Override
  public final String getDescription() {
    return description;
  }

  /**
   * Add extension to the filter.
   * 
   * @param extension
   *          extension to accept
   */
  public final void addExtension(String extension) {
    extensions.put(extension.toLowerCase(), "");
  }

  /**
   * This method returns the first extension in filter list.
   * 
   * @return the first extension added to filter
   */
  public final String getExtension() {
    // Takes the key added first; with no extensions added, next() throws
    // NoSuchElementException.
    return (String) extensions.keySet().iterator().next();
  }

  /**
   * Sets description.
   * 
   * @param description
   *          description shown for the filter
   */
  public final void setDescription(String description) {
    this.description = description;
  }
}
