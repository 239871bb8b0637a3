/*
 * Lists the entries of a folder under external storage, opens a tapped file in a video viewer, and
 * offers delete or rename on a long press. showFileDir rebuilds the parallel names and paths lists
 * in FileComparator order, then creates the adapter or refreshes it; onResume and swipe-refresh
 * both call it. A long press stores selectedPath, which the edit dialog's handlers read later.
 * After a successful delete or rename, the host activity is told through callback, which is set in
 * onAttach and cleared in onDetach.
 */
package downloader.paige.com.idownloader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.adapter.FileComparator;
import downloader.paige.com.idownloader.adapter.LocalFileAdapter;
import downloader.paige.com.idownloader.implement.CallbackMsgIntf;
import downloader.paige.com.idownloader.services.ConstData;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fragment is its own listener for list taps, long presses, the edit-choice dialog and swipe
 * refresh.
 */
public class LocalFileFragment extends Fragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private MainActivity mainActivity;

    private View baseView;
    private ListView fileList;
    private LocalFileAdapter adapter;
    private String selectedPath;
    private TextView noFileText;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * names and paths are parallel lists: index i in each refers to the same file, and list
     * positions index straight into paths.
     */
    private ArrayList<String> names = null;
    private ArrayList<String> paths = null;
    private String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/TTT";
    private CallbackMsgIntf callback;
    private AdView adView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_local_file, container, false);
        init();

        return baseView;
    }

    /**
     * Runs from onCreateView, so baseView already exists; the cast throws ClassCastException if
     * the host is not a MainActivity.
     */
    private void init() {
        mainActivity = (MainActivity) getActivity();
        fileList = baseView.findViewById(R.id.local_videos);
        noFileText = baseView.findViewById(R.id.no_fileview);
        // The list shows noFileText whenever the adapter holds no items.
        fileList.setEmptyView(noFileText);
        fileList.setOnItemClickListener(this);
        fileList.setOnItemLongClickListener(this);

        adView = baseView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        swipeRefreshLayout = baseView.findViewById(R.id.my_videos_content);
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    public void showFileDir() {
        File file = new File(ROOT_PATH);
        // listFiles returns null when the folder is missing, is not a directory or cannot be read;
        // the lists then stay empty and the empty view shows.
        File[] files = file.listFiles();

        names = new ArrayList<>();
        paths = new ArrayList<>();

        if (files != null) {
            // Arrays.asList is backed by the array, so sorting the list also reorders files;
            // FileComparator decides the order.
            List<File> sortedFiles = Arrays.asList(files);
            Collections.sort(sortedFiles, new FileComparator());
            for (File f : sortedFiles) {
                names.add(f.getName());
                paths.add(f.getPath());
            }
        }
        // The first call creates the adapter; later calls hand it the new lists instead of
        // building another one.
        if (fileList.getAdapter() == null) {
            adapter = new LocalFileAdapter(getActivity(), names, paths);
            fileList.setAdapter(adapter);
        } else {
            adapter.setAdapterData(names, paths);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the index of the item picked in the dialog built in onItemLongClick: 0 for the
        // first entry (delete), 1 for the second (rename).
        switch (i) {
            case 0://delete
                new AlertDialog.Builder(getActivity())
                        .setTitle("Confirm")
                        .setMessage("Delete this video？")
                        .setNegativeButton("No", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete runs on a new thread, and the message is sent from
                                // that thread; the list is not reloaded here.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        File selectedFile = new File(selectedPath);
                                        // Only existing regular files are deleted; a directory is
                                        // skipped, and a failed delete sends no message.
                                        if (selectedFile.isFile() && selectedFile.exists()) {
                                            if (selectedFile.delete()) {
                                                callback.sendContentMessage(ConstData.DELETE_LOCAL_FILE);
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }).show();
                break;
            case 1://rename
                // Example: for "/x/TTT/a.mp4", lastSlash is 6, filename is "a.mp4" and the folder
                // is "/x/TTT".
                final int lastSlash = selectedPath.lastIndexOf("/");
                String filename = selectedPath.substring(lastSlash + 1, selectedPath.length());
                final EditText editText = new EditText(getActivity());
                editText.setText(filename);

                new AlertDialog.Builder(getActivity())
                        .setTitle("New video name")
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setView(editText)
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Sure", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // lastSlash was captured when the dialog opened, so the renamed
                                // file stays in the same folder.
                                String path = selectedPath.substring(0, lastSlash);
                                Log.i("TAG", selectedPath + ":[" + path + "]");
                                File oldFile = new File(selectedPath);
                                // The edited text is used unchanged as the new name; renameTo
                                // returns false on failure, and then no message is sent.
                                File newFile = new File(path, String.valueOf(editText.getText()));
                                if (oldFile.renameTo(newFile)) {
                                    callback.sendContentMessage(ConstData.RENAME_LOCAL_FILE);
                                }
                            }
                        }).show();
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up files that changed while the fragment was hidden.
        showFileDir();
        mainActivity.changeToolbar("My Videos");
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        // The null check keeps the first assignment if both onAttach overloads run; the cast
        // throws if the activity does not implement CallbackMsgIntf.
        if (callback == null) {
            callback = (CallbackMsgIntf) activity;
        }

        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        Log.i("TAG", "onAttach ~~~~~~~~~~~~~~~~~~~~~~~");
        if (callback == null) {
            callback = (CallbackMsgIntf) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment stops referring to the activity once it is detached.
        callback = null;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        String url = "file://" + paths.get(position);
        Log.d("TAG", "" + url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, "video/*");
        // startActivity throws ActivityNotFoundException if no installed app handles the video
        // type.
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Stored for the dialog's onClick; returning true consumes the long press so no item click
        // follows.
        selectedPath = paths.get(i);

        new AlertDialog.Builder(getActivity())
                .setTitle("Edit")
                .setItems(new String[]{"Delete this video", "Rename"}, this).show();
        return true;
    }

    @Override
    public void onRefresh() {
        // showFileDir runs synchronously on the main thread, so the spinner is cleared as soon as
        // it returns.
        swipeRefreshLayout.setRefreshing(true);
        showFileDir();
        swipeRefreshLayout.setRefreshing(false);
    }
}
