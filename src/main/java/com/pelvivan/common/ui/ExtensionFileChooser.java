/*
 * Multi-select file chooser opened in a given directory; each addFilter call adds one
 * ExtensionFilter whose description lists its extensions.
 */
package com.pelvivan.common.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileSystemView;

public final class ExtensionFileChooser extends JFileChooser {

  private boolean plainExtensions = false;

  public ExtensionFileChooser(String currentDir) {
    super();
    setCurrentDirectory(new File(currentDir));
    setMultiSelectionEnabled(true);
  }

  public ExtensionFileChooser(String[] extensions, String description,
      String currentDir) {
    this(currentDir);
    addFilter(extensions, description);
  }

  private ExtensionFileChooser(FileSystemView fsv, String[] extensions,
      String description, String currentDir) {
    super(fsv);
    File current = new File(currentDir);
    // Moves to currentDir only when it exists; otherwise the chooser keeps its default directory.
    if (current.exists()) {
      setCurrentDirectory(current);
    }
    setMultiSelectionEnabled(true);
    addFilter(extensions, description);
  }

  private ExtensionFileChooser(String[] extensions, String description,
      String currentDir, boolean plainExtensions) {
    this(currentDir);
    this.plainExtensions = plainExtensions;
    addFilter(extensions, description);

  }

  public final void addFilter(String[] extensions, String description) {
    ExtensionFilter filter = null;
    String descr = null;

    filter = new ExtensionFilter();
    // An empty array adds nothing and leaves the accept-all filter in place.
    if (extensions.length > 0) {
      descr = " (";
      for (int i = 0; i < extensions.length; i++) {
        filter.addExtension(extensions[i]);
        // Bare extensions get a "*." prefix unless plainExtensions is set; extensions that already
        // contain a dot are shown as given.
        descr += (extensions[i].indexOf('.') < 0 & !plainExtensions) ? "*."
            : "";
        descr += extensions[i] + "; ";
      }
      if (descr.length() > 2) {
        // Drops the trailing "; " and closes the list: {"txt","log"} with "Text" gives "Text
        // (*.txt; *.log)".
        descr = descr.substring(0, descr.length() - 2) + ")";
      }
      // Once an extension filter is added, the accept-all choice is removed.
      setAcceptAllFileFilterUsed(false);
      filter.setDescription(description + descr);
      addChoosableFileFilter(filter);
    }
  }

  public final String getFilterExtension() {
    // Requires the selected filter to be an ExtensionFilter; otherwise the cast throws
    // ClassCastException.
    return ((ExtensionFilter) getFileFilter()).getExtension();
  }

  public static int confirmOverwrite(Component parent) {
    // Returns JOptionPane's YES_OPTION, NO_OPTION or CLOSED_OPTION.
    return JOptionPane.showConfirmDialog(parent, "File exist. Overwrite?",
        "Confrimation",
        JOptionPane.YES_NO_OPTION);
  }
}
