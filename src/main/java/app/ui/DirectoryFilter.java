package app.ui;

import java.io.File;
import java.io.FileFilter;

/** Accepts directories only. */
public class DirectoryFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
