/*
 * Runs an in-app browser that catches media links reported by page scripts and hands them to the
 * system DownloadManager. Scripts call back through MyJavaScriptInterface, and interceptPlay
 * stores the link in currentDLUri and passes DETECT_FILE_URI to the host through CallbackMsgIntf.
 * handleMsgFromActivity reacts to that same code by making the download icon flicker. Tapping the
 * icon asks for a file name and starts MyThreadDownload, which enqueues the request, records it
 * with BaseDAO and registers a completion receiver through the host. On completion the id is
 * pushed on referStack, and FINISH_FILE_DOWNLOAD leads clearTaskFromDatabase to delete the queued
 * rows, while a bookmark dialog and a saved lastUrl preference keep the browsing state.
 */
package downloader.paige.com.idownloader.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.adapter.BookmarkAdapter;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.implement.CallbackMsgIntf;
import downloader.paige.com.idownloader.models.MyTouchWebView;
import downloader.paige.com.idownloader.services.ConstData;
import downloader.paige.com.idownloader.services.PreferenceTools;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class ContentWebFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = ContentWebFragment.class.getSimpleName();
    private static final String APP_CACHE_DIRNAME = "/webcache";
    private View baseView;
    private MyTouchWebView contentView; //内容显示体

    private DatabaseHelper database;
    private MainActivity mainActivity;
    private CallbackMsgIntf callback;
    private SharedPreferences sharedPreferences;
    private DownloadManager downloadManager;
    private String siteTitle;// 网站标题
    private String now_url;

    private String currentDLUri;//解析到的下载链接
    private List<Map> bmList;
    /**
     * Address that onResume and goHome load. It is replaced by the saved lastUrl preference on
     * resume, by loadPageAddress, and by the web view's current URL in onPause.
     */
    private String curBaseUrl = "http://m.9gag.com/gif?ref=topMenu";
    private ImageView dlImage;
    private EditText dlName;
    /**
     * Made once per init, and the file-name dialog is built from it on the first icon click after
     * that.
     */
    private AlertDialog.Builder builder;
    private AlertDialog dlNameDialog;
    /**
     * Ids of finished downloads, pushed by each download's receiver and drained by
     * clearTaskFromDatabase.
     */
    private Stack<Long> referStack = new Stack<>();

    private Button btnAddBM;
    private TextView emptyView;
    private ListView listBookmark;
    private AlertDialog bmDialog;
    private View popView;
    private BookmarkAdapter bmAdapter;


    private View.OnTouchListener touchListener;

    public MyTouchWebView getContentView() {
        return contentView;
    }


    /**
     * Turns the message codes this fragment sends through the callback into UI changes. A detected
     * link makes the icon flicker, no link or a started download stops it and shows the disabled
     * icon, and a finished download clears the queued task rows. Any other code does nothing.
     */
    public void handleMsgFromActivity(Message message) {
        switch (message.what) {
            case ConstData.FINISH_FILE_DOWNLOAD:
                clearTaskFromDatabase();
                break;
            case ConstData.DETECT_FILE_URI:
                dlImage.setImageResource(R.mipmap.candl);
                setFlickerAnimation(dlImage);
                break;
            case ConstData.NONE_FILE_URI:
                clearFlickerAnimation(dlImage);
                dlImage.setImageResource(R.mipmap.cannotdl);
                break;
            case ConstData.START_DOWNLOAD_TASK:
                clearFlickerAnimation(dlImage);
                dlImage.setImageResource(R.mipmap.cannotdl);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the host activity is not a MainActivity.
        mainActivity = (MainActivity) getActivity();
        database = new DatabaseHelper(getActivity());
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.fragment_webview, container,
                false);
        // init runs here only while no web view is bound, but onResume calls init again anyway, so
        // the views are bound to this inflated layout either way.
        if (contentView == null) {
            init();
        }
        return baseView;
    }


    /**
     * Binds every view and listener to the current baseView and resets the dialogs and adapter, so
     * it must run after onCreateView has inflated the layout. The JavaScript object is exposed to
     * pages under the name DmfaJavascriptCatcher.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void init() {
        contentView = baseView.findViewById(R.id.frag_webView);
        //注册供网页JS调用的接口对象
        contentView.addJavascriptInterface(new MyJavaScriptInterface(), "DmfaJavascriptCatcher");
        //链接在本WebView内打开，页面加载完成后重置注入标记
        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                contentView.resetInjectTag();

            }
        });


        dlImage = baseView.findViewById(R.id.dl_image);
        dlImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // currentDLUri stays null until a script reports a link, and it is cleared again
                // by a back press and by goHome.
                if (currentDLUri == null) {
                    Snackbar.make(view, "No file to download!", Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                } else {
                    //如果点击OK,CANCEL按钮时想自己处理就用setPositiveButton或者setNegativeButton方法，最后才是show

                    if (dlNameDialog == null) {
                        // The dialog is built on the first click and reused, so its buttons and
                        // the dlName view are fixed by that first build.
                        dlNameDialog = builder.setTitle("Enter File Name")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(false)
                                .setView(dlName)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        Log.i("TAG", dlName.getText().toString());
                                        // The typed name has no extension: MyThreadDownload
                                        // appends .mp4 or falls back to video.mp4 when it is
                                        // empty. The writable database is opened here on the UI
                                        // thread and handed to the thread.
                                        new MyThreadDownload(currentDLUri, database.getWritableDatabase(), dlName.getText().toString()).start();
                                        callback.sendContentMessage(ConstData.START_DOWNLOAD_TASK);//改变图标
                                        Snackbar.make(view, "Start downloading file !", Snackbar.LENGTH_LONG)
                                                .setAction("Action", null).show();
                                    }
                                })
                                .setNegativeButton("CANCEL", null)
                                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        ((ViewGroup) dlName.getParent()).removeView(dlName);
                                    }
                                }).show();
                    } else {
                        dlNameDialog.show();
                    }

                }

            }
        });


        //书签弹窗布局
        popView = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.bookmarks_layout, null);
        btnAddBM = popView.findViewById(R.id.btn_addbm);
        btnAddBM.setOnClickListener(this);
        emptyView = popView.findViewById(R.id.no_markview);
        listBookmark = popView.findViewById(R.id.list_bookmark);
        // The list shows emptyView in its place whenever the adapter has no rows.
        listBookmark.setEmptyView(emptyView);

        //点击下载按钮，弹出下载文件命名对话框
        dlName = new EditText(getActivity());

        builder = new AlertDialog.Builder(getActivity());
        // The dialogs and the bookmark adapter hold the views built here, so they are built anew.
        dlNameDialog = bmDialog = null;
        bmAdapter = null;

    }

    /**
     * The first call creates the adapter, which loads its own rows, and later calls ask it to
     * reload and redraw. listBookmark must already exist, so init must have run.
     */
    public void updateBookmarkList() {
        if (bmAdapter == null) {
            bmAdapter = new BookmarkAdapter((MainActivity) getActivity());
            listBookmark.setAdapter(bmAdapter);
        } else {
            bmAdapter.updateBookmarkList();
            bmAdapter.notifyDataSetChanged();
        }
    }


    /**
     * bmDialog stays null until bookmarkLoad first shows it, and init sets it back to null.
     */
    public void dismissDialog() {
        bmDialog.dismiss();
    }


    /**
     * Always returns false, so the back key is never reported as handled, even when the page goes
     * back. Any back press drops the pending link and reports NONE_FILE_URI, whether or not there
     * was history.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (contentView.canGoBack()) {
                contentView.goBack();//返回上一页面
            }
            clearDownLoadData();
        }
        return false;
    }


    /**
     * The alpha goes from 1 to 0 in 500 ms and then reverses, so one full blink takes a second. It
     * repeats until clearFlickerAnimation removes it.
     */
    private void setFlickerAnimation(ImageView iv) {
        Animation animation = new AlphaAnimation(1, 0); // Change alpha from
        // fully visible to
        // invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter
        // animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation
        // infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the
        // end so the button will
        // fade back in
        iv.setAnimation(animation);
    }

    /**
     * 将已完成的下载任务标记为完成状态
     */
    private void clearTaskFromDatabase() {
        // Deletes the task rows of every queued id, most recent first. An empty stack does nothing.
        while (!referStack.empty()) {
            BaseDAO.deleteFileInfo(database.getWritableDatabase(), referStack.pop());
        }
    }


    private void clearFlickerAnimation(ImageView iv) {
        iv.clearAnimation();
    }


    @Override
    public void onAttach(Activity activity) {// 当Fragment添加到Activity中执行
        // Both onAttach overloads keep only the first callback set, and onDetach clears it so the
        // next attach sets it again. The host must implement CallbackMsgIntf or the cast throws.
        if (callback == null) {
            callback = (CallbackMsgIntf) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Context context) {
        Log.i("TAG", "onAttach ~~~~~~~~~~~~~~~~~~~~~~~");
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
    public void onPause() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 暂停网页中正在播放的视频
            contentView.onPause();
        }
        // 保存当前网址
        curBaseUrl = contentView.getUrl();
        super.onPause();
    }

    @Override
    public void onResume() {
        Log.i("TAG", "ContentWebFragment onResume!");
        super.onResume();
        // init runs on every resume, so the dialogs and the bookmark adapter are rebuilt against
        // new objects each time.
        init();
        // A saved lastUrl, written by loadPageAddress, takes precedence over the address captured
        // in onPause.
        String lastUrl = PreferenceTools.getSharePreference(sharedPreferences, "lastUrl");
        if (lastUrl != null) {
            curBaseUrl = lastUrl;
            mainActivity.setAddressText(lastUrl);
        }
        mainActivity.changeToolbar("");
        contentView.loadUrlAndReset(curBaseUrl);
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {

        //清理Webview缓存数据库
        try {
            // deleteDatabase returns false for a database that does not exist, and the catch only
            // logs other failures.
            getActivity().deleteDatabase("webview.db");
            getActivity().deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getActivity().getFilesDir().getAbsolutePath() + APP_CACHE_DIRNAME);
        Log.e(TAG, "appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getActivity().getCacheDir().getAbsolutePath() + "/webviewCache");
        Log.e(TAG, "webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存目录
        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        //删除webview 缓存 缓存目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * Deletes depth first, removing a directory's children before the directory, because a
     * directory that is not empty cannot be deleted. For a plain file the second delete call finds
     * nothing and returns false.
     */
    public void deleteFile(File file) {
        Log.i(TAG, "delete file path=" + file.getAbsolutePath());
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e(TAG, "delete file no exists " + file.getAbsolutePath());
        }
    }

    /**
     * 返回主界面
     */
    public void goHome() {
        // Drops the pending link and reloads curBaseUrl, which is the last address loaded through
        // loadPageAddress or restored on resume.
        contentView.resetInjectTag();
        clearDownLoadData();
        contentView.loadUrlAndReset(curBaseUrl);
    }

    /**
     * Clears the pending link and reports NONE_FILE_URI so the host can reset the icon.
     */
    private void clearDownLoadData() {
        currentDLUri = null;
        callback.sendContentMessage(ConstData.NONE_FILE_URI);
    }


    public void webReload() {
        contentView.reload();
    }

    public void bookmarkLoad() {
        // The list is refreshed before the dialog is shown. The dialog wraps popView and is reused
        // until init clears it.
        updateBookmarkList();

        if (bmDialog == null) {
            bmDialog = new AlertDialog.Builder(getActivity()).setTitle("Favourite")
                    .setCancelable(true)
                    .setView(popView)
                    .show();
        } else {
            bmDialog.show();
        }

    }

    public void loadPageAddress(String address) {
        if (!address.startsWith("http")) {
            address = "http://" + address;
        }
        contentView.loadUrlAndReset(address);
        curBaseUrl = address;
        // Saved so the next onResume restores this address as lastUrl.
        PreferenceTools.saveSharePreferenceData(sharedPreferences, "lastUrl", address);
        callback.setAddressText(address);
    }


    /**
     * 按钮点击事件，添加当前网页到书签
     */
    @Override
    public void onClick(View view) {
        // Saves the page's title and current URL as a new favourite and refreshes the list so the
        // new entry appears at once.
        if (view == btnAddBM) {
            String title = contentView.getSiteTitle();
            BaseDAO.saveNewFavouriteSite(database.getWritableDatabase(), title, contentView.getUrl());
            updateBookmarkList();

            Log.i("TAG", "Click btnAddBM button " + title);
        } else {
            Log.i("TAG", "onClick event");
        }
    }

    /**
     * 对应网页中JS的定义实现
     * 注意以下方法写的是实现js中的功能
     */
    class MyJavaScriptInterface {
        @JavascriptInterface
        public void interceptBrowse(String videoURL) {
            Log.i("TAG", "hahaha interceptBrowse:" + videoURL);

        }

        @JavascriptInterface
        public void interceptLog(String videoURL) {
            Log.i("TAG", "hahaha interceptLog:" + videoURL);

        }

        //解析到的视频链接，先缓存起来，供点击下载按钮时，开启下载
        @JavascriptInterface
        public void interceptPlay(String videoURL) {

            // A script reports the literal string nothing when it finds no link. Any other value
            // replaces the pending link and is announced to the host.
            if (!"nothing".equals(videoURL)) {
                currentDLUri = videoURL;
                callback.sendContentMessage(ConstData.DETECT_FILE_URI);

            }

            Log.i("TAG", "hahaha interceptPlay:" + videoURL);
        }

        @JavascriptInterface
        public void playingChange() {
            // Resets the injection state and injects the script again so it attaches to the new
            // video. The host is then told that no link is available.
            contentView.resetInjectTag();
            contentView.injectJS();

            Toast.makeText(getActivity(), "Detected new video！", Toast.LENGTH_LONG).show();

            callback.sendContentMessage(ConstData.NONE_FILE_URI);
        }
    }



    /**
     * Enqueues one download off the UI thread and sets up the receiver that reacts to its
     * completion.
     */
    class MyThreadDownload extends Thread {
        private String downloadUri;
        private String fileName;
        private SQLiteDatabase db;
        private BroadcastReceiver receiver;

        public MyThreadDownload(String downloadUri, SQLiteDatabase db, String fileName) {
            Log.i(TAG, "MyThreadDownload downloadUri::::::" + downloadUri);
            this.downloadUri = downloadUri;
            this.db = db;
            this.fileName = fileName;
        }

        @Override
        public void run() {
            Log.i(TAG, "MyThreadDownload downloadUri--------" + downloadUri);
            // A null or empty name becomes video.mp4, and any other name has .mp4 appended, so
            // clip becomes clip.mp4.
            if (fileName == null || fileName.length() < 1) {
                fileName = "video.mp4";
            } else {
                fileName += ".mp4";
            }

            Uri uri = null;
            if (downloadUri.toLowerCase().startsWith("http")) {
                uri = Uri.parse(downloadUri);
            } else {//downloadUri = "MeadiaURL=http://xxxxxx&
                String dlUrl = downloadUri.substring(downloadUri.toLowerCase().indexOf("http"), downloadUri.length());
                uri = Uri.parse(dlUrl);

            }
            //创建请求
            DownloadManager.Request request = new DownloadManager.Request(uri);

            //指定下载到外部存储的TTT目录下
            request.setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "TTT/" + fileName)));

            //创建下载对象
            if (downloadManager == null) {
                downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            }
            // enqueue returns the id that the completion broadcast later carries as
            // EXTRA_DOWNLOAD_ID. The id is stored with the file name and the raw link as received.
            long myDownloadReference = downloadManager.enqueue(request);
            BaseDAO.saveNewFileInfo(db, myDownloadReference, fileName, downloadUri);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Each download registers its own receiver, which handles only its own completion and
            // then unregisters.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(final Context context, Intent intent) {
                    // Every finished download broadcasts this action, so the id is compared to
                    // pick out this thread's own request. The extra defaults to -1 if it is
                    // absent.
                    long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (reference == myDownloadReference) {
                        // The id is pushed before FINISH_FILE_DOWNLOAD is sent, so
                        // clearTaskFromDatabase finds it on the stack.
                        referStack.push(reference);
                        callback.sendContentMessage(ConstData.FINISH_FILE_DOWNLOAD);
                        callback.unRegisterReceiverForRun(this);
                    }

                }
            };
            // Registration goes through the host, so the receiver outlives this thread, which ends
            // as soon as run returns.
            callback.registerReceiverForRun(receiver, filter);

        }

        @Override
        public void destroy() {
            callback.unRegisterReceiverForRun(receiver);
            super.destroy();
        }
    }






}
