package net.a.a;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the file explorer library's interaction hub: the folder shown, going into and out
 * of folders, and the files ticked.
 */
public class FileViewInteractionHub {

    private final File mRoot;
    private File mCurrent;
    private final ArrayList<g_2> mSelected = new ArrayList<>();
    /** Redraws the view after the folder changed. */
    Runnable mOnFolderChanged;

    FileViewInteractionHub(File root) {
        mRoot = root;
        mCurrent = root;
    }

    void open(File folder) {
        mCurrent = folder;
    }

    /** The entries of the folder shown: folders first, then files, each by name. */
    List<g_2> list() {
        File[] files = mCurrent.listFiles();
        List<File> sorted = files == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(files));
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                if (x.isDirectory() != y.isDirectory()) {
                    return x.isDirectory() ? -1 : 1;
                }
                return x.getName().compareToIgnoreCase(y.getName());
            }
        });
        List<g_2> entries = new ArrayList<>();
        for (File f : sorted) {
            if (!f.isHidden()) {
                entries.add(new g_2(f));
            }
        }
        return entries;
    }

    boolean isSelected(g_2 entry) {
        for (g_2 s : mSelected) {
            if (s.b.equals(entry.b)) {
                return true;
            }
        }
        return false;
    }

    void toggle(g_2 entry) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).b.equals(entry.b)) {
                mSelected.remove(i);
                return;
            }
        }
        mSelected.add(entry);
    }

    /** The files ticked (getSelectedFileList). */
    public ArrayList<g_2> Q() {
        return mSelected;
    }

    /** Back: goes up one folder and returns true, or returns false at the top (onBackPressed). */
    public boolean b() {
        if (mCurrent.equals(mRoot) || mCurrent.getParentFile() == null) {
            return false;
        }
        mCurrent = mCurrent.getParentFile();
        if (mOnFolderChanged != null) {
            mOnFolderChanged.run();
        }
        return true;
    }
}
