package net.a.a;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the file explorer library's file view fragment (obfuscated net.a.a.l): lists the
 * folders and files of the shared storage; a tap on a folder opens it, a tap on a file ticks it
 * once selection has been started, and the listener hears every change.
 */
public class l extends Fragment {

    /** Hears the ticked files change (obfuscated l.b). */
    public interface b_2 {
        void selected(ArrayList<g_2> selectedFiles);
    }

    protected FileViewInteractionHub mFileViewInteractionHub;
    /** When set, back leaves the screen instead of going up a folder. */
    protected boolean mBackspaceExit;
    private b_2 mSelectListener;
    private ListView mListView;
    private ArrayAdapter<g_2> mAdapter;

    /** Lets files be ticked and reports each change to the listener. */
    public void startSelectFiles(b_2 listener) {
        mSelectListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        File root = Environment.getExternalStorageDirectory();
        mFileViewInteractionHub = new FileViewInteractionHub(root);
        mFileViewInteractionHub.mOnFolderChanged = new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        };
        mListView = new ListView(inflater.getContext());
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_multiple_choice,
                new ArrayList<g_2>());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                g_2 entry = mAdapter.getItem(position);
                if (entry.c) {
                    mFileViewInteractionHub.open(new File(entry.b));
                    refresh();
                } else if (mSelectListener != null) {
                    mFileViewInteractionHub.toggle(entry);
                    mSelectListener.selected(mFileViewInteractionHub.Q());
                    refresh();
                } else {
                    refresh();
                }
            }
        });
        refresh();
        return mListView;
    }

    /** Shows the entries of the current folder with their ticks. */
    protected void refresh() {
        if (mAdapter == null) {
            return;
        }
        List<g_2> entries = mFileViewInteractionHub.list();
        mAdapter.clear();
        mAdapter.addAll(entries);
        for (int i = 0; i < entries.size(); i++) {
            mListView.setItemChecked(i, mFileViewInteractionHub.isSelected(entries.get(i)));
        }
    }
}
