/*
 * Gives a negative result when only f1 is a directory. A missing path is not a directory, so it
 * sorts among files, and names that differ only in case compare equal.
 */
package downloader.paige.com.idownloader.adapter;

import java.io.File;
import java.util.Comparator;

/**
 * Folders before files, then names in alphabetical order, ignoring case.
 */
public class FileComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        if (f1.isDirectory() != f2.isDirectory()) {
            return f1.isDirectory() ? -1 : 1;
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
