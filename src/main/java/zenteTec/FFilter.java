package zenteTec;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The open dialog shows folders and .csv track files.
 */
class FFilter extends FileFilter {
  public boolean accept(File f) {
    return f.isDirectory() || f.getName().toLowerCase().endsWith(".csv");
  }

  public String getDescription() {
    return "Track file (*.csv)";
  }
}
