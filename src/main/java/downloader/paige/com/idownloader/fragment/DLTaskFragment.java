/*
 * Shows the list of download tasks with an ad banner and keeps the list up to date while the
 * fragment is visible. onResume registers a completion receiver that rebuilds the list directly,
 * and a content observer on the downloads URI that passes FRAGMENT_UPDATE_DOWNLOAD to the host
 * through CallbackMsgIntf. onPause unregisters both. showDLTask creates the adapter on first use
 * and reloads it afterwards, and the ad view follows the fragment's resume, pause and destroy
 * calls.
 */
package downloader.paige.com.idownloader.fragment;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.adapter.DownloadTaskAdapter;
import downloader.paige.com.idownloader.implement.CallbackMsgIntf;
import downloader.paige.com.idownloader.services.ConstData;

public class DLTaskFragment extends Fragment {


    private View baseView;
    private TextView emptyView;
    private ListView taskList;

    private DownloadTaskAdapter adapter;
    private MainActivity mainActivity;
    private CallbackMsgIntf callback;
    private DownloadChangeObserver downloadObserver;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private AdView adView;
    // 系统下载服务管理者DownloadManager的提供给应用程序的数据库API所对应的Uri
    public static final Uri CONTENT_URI =
            Uri.parse("content://downloads/my_downloads");


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_dltask, container, false);
        // init runs on every view creation, binding new views and creating a new receiver and
        // observer each time.
        init();
        return baseView;
    }

    private void init() {
        mainActivity = (MainActivity) getActivity();
        emptyView = baseView.findViewById(R.id.no_taskview);
        taskList = baseView.findViewById(R.id.dl_task_list);
        taskList.setEmptyView(emptyView);

        /**
         * 下载管理器监听器类DownloadObserver的类型为ContentObserver，
         * 它是一种ContentProvider的观察者模型。当一个观察者在监视某个URI后，
         * 如果ContentProvider响应一个远程进程到这个URI中查询，插入，更新或删除数据时，
         * 那么ContentProvider会回调回观察者的方法。而ContentObserver对外暴露的方法只有onChange，
         * 这里我们专注的是ContentProvider更新数据时回调的onChange。
         */
        downloadObserver = new DownloadChangeObserver(null);

        filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        receiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(final Context context, Intent intent) {
                        // Any completion refreshes the whole list.
                        Log.i("TAG", "ACTION_DOWNLOAD_COMPLETE ~~~~~~~~~~~~~~~~~");
                        showDLTask();

                    }
                };

        adView = baseView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    @Override
    public void onAttach(Activity activity) {// 当Fragment添加到Activity中执行
        if (callback == null) {
            callback = (CallbackMsgIntf) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        // Keeps only the first callback set until onDetach clears it. The host must implement
        // CallbackMsgIntf or the cast throws.
        if (callback == null) {// 当Fragment添加到Activity中执行
            callback = (CallbackMsgIntf) context;
        }
        super.onAttach(context);
    }

    @Override
    public void onDetach() {// 当Fragment从Activity中移除时执行
        super.onDetach();
        callback = null;
    }

    @Override
    public void onResume() {
        // Each registration here is matched by an unregister in onPause, so the receiver and
        // observer are active only while the fragment is resumed.
        getActivity().registerReceiver(receiver, filter);

        // Passing true also reports changes to URIs below my_downloads, such as individual
        // download rows.
        getActivity().getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
        // The list is reloaded on every resume to pick up changes made while the fragment was
        // paused.
        showDLTask();
        super.onResume();
        mainActivity.changeToolbar("Download Task");

        if (adView != null) {
            adView.resume();
        }


    }

    @Override
    public void onPause() {
        // 与onResume中的注册对应，避免重复注册和泄漏
        getActivity().unregisterReceiver(receiver);
        getActivity().getContentResolver().unregisterContentObserver(downloadObserver);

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

    /**
     * The first call on a view creates the adapter. Later calls reload its data. Needs taskList, so
     * onCreateView must have run.
     */
    public void showDLTask() {

        if (taskList.getAdapter() == null) {
            adapter = new DownloadTaskAdapter(getActivity());
            taskList.setAdapter(adapter);

        } else {
            adapter.updateAdapterData();
            adapter.notifyDataSetChanged();
        }
    }


    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only forwards a message to the host, and the list itself is not touched here.
            callback.sendContentMessage(ConstData.FRAGMENT_UPDATE_DOWNLOAD);
        }

    }


}
