/*
 * Hosts three screens in one container and switches between them. Menu items call showFragment,
 * which detaches the screen on show and then attaches or first adds the chosen one; browser
 * actions go straight to the web fragment. Fragments report back through the callback methods at
 * the end. sendContentMessage posts a bare code to a main-looper Handler, so a fragment working on
 * another thread can still cause view updates that run on the main thread. Suggestions in the
 * address bar come from the stored bookmarks, and pressing Go passes the typed text to the
 * browser.
 */
package downloader.paige.com.idownloader;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import downloader.paige.com.idownloader.adapter.AllArrayadapter;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.fragment.ContentWebFragment;
import downloader.paige.com.idownloader.fragment.DLTaskFragment;
import downloader.paige.com.idownloader.fragment.LocalFileFragment;
import downloader.paige.com.idownloader.implement.CallbackMsgIntf;
import downloader.paige.com.idownloader.services.ConstData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The launcher: an address bar over one container that shows the browser, the download tasks or
 * the local videos. Codes that the fragments send from any thread come back as Messages on the
 * main thread and go to the fragment that handles them.
 */
public class MainActivity extends AppCompatActivity implements CallbackMsgIntf {
    /**
     * Created once with the activity and reused on every switch, so each screen keeps its state
     * while hidden; showFragment and onKeyDown compare against these exact instances.
     */
    private ContentWebFragment webFragment = new ContentWebFragment();
    private DLTaskFragment taskFragment = new DLTaskFragment();
    private LocalFileFragment fileFragment = new LocalFileFragment();
    /**
     * The fragment last passed to showFragment, null until onCreate shows the browser; onKeyDown
     * reads it to tell whether the browser is on screen.
     */
    private Fragment current;
    private AutoCompleteTextView addressBar;
    private String currentUrl;

    /**
     * Bound to the main looper, so messages sent from any thread are handled on the UI thread,
     * where fragments may touch their views.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Any code not listed here is ignored.
            switch (msg.what) {
                case ConstData.FINISH_FILE_DOWNLOAD:
                case ConstData.DETECT_FILE_URI:
                case ConstData.NONE_FILE_URI:
                case ConstData.START_DOWNLOAD_TASK:
                    webFragment.handleMsgFromActivity(msg);
                    break;
                case ConstData.DELETE_LOCAL_FILE:
                case ConstData.RENAME_LOCAL_FILE:
                    fileFragment.showFileDir();
                    break;
                case ConstData.FRAGMENT_UPDATE_DOWNLOAD:
                    taskFragment.showDLTask();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        List<String> siteUrls = new ArrayList<>();
        for (Object site : BaseDAO.queryAllFavouriteSite(new DatabaseHelper(this).getReadableDatabase())) {
            // Each bookmark row is a Map, and only its site_url value becomes a suggestion; a row
            // without one adds the text "null".
            siteUrls.add(String.valueOf(((Map) site).get("site_url")));
        }
        addressBar = findViewById(R.id.address_bar);
        addressBar.setAdapter(new AllArrayadapter(this, android.R.layout.simple_dropdown_item_1line, siteUrls));
        addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The Enter key calls here on its way down and again on its way up.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    webFragment.loadPageAddress(view.getText().toString());
                }
                // Returning true consumes every editor action, including the key-up half that the
                // check above skips.
                return true;
            }
        });
        // The browser is the first screen; current is still null here, so nothing is detached.
        showFragment(webFragment);
    }

    /**
     * Detaching keeps the hidden fragments attached to this activity, so their receivers can still
     * report; attaching again builds the view anew and resumes the fragment.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (current != null) {
            transaction.detach(current);
        }
        // A fragment shown before only needs attaching again, while one never shown must first be
        // added to the container.
        if (fragment.isDetached()) {
            transaction.attach(fragment);
        } else {
            transaction.add(R.id.content_frame, fragment);
        }
        // commit schedules the change on the main thread rather than running it at once, yet
        // current is updated right away.
        transaction.commit();
        current = fragment;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_browser:
                showFragment(webFragment);
                break;
            case R.id.action_tasks:
                showFragment(taskFragment);
                break;
            case R.id.action_videos:
                showFragment(fileFragment);
                break;
            case R.id.action_bookmarks:
                webFragment.bookmarkLoad();
                break;
            case R.id.action_home:
                webFragment.goHome();
                break;
            case R.id.action_reload:
                webFragment.webReload();
                break;
            case R.id.action_clear_cache:
                webFragment.clearWebViewCache();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * On the browser the back key goes to the previous page; with none, it does what it does by
     * default.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && current == webFragment) {
            // Read before the fragment handles the key, because going back changes the history
            // that this flag describes.
            boolean canGoBack = webFragment.getContentView().canGoBack();
            webFragment.onKeyDown(keyCode, event);
            // With an earlier page the key is consumed; with none it falls through, and the
            // default handling finishes the activity when the key is released.
            if (canGoBack) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void fromFavourite(String url) {
        webFragment.loadPageAddress(url);
        webFragment.dismissDialog();
    }

    public void updateBookmark() {
        webFragment.updateBookmarkList();
    }

    public void changeToolbar(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void sendContentMessage(int what) {
        // Only the code travels, because the Message carries no data, so handlers read anything
        // else from the fragments themselves.
        handler.sendEmptyMessage(what);
    }

    @Override
    public void setAddressText(String url) {
        // Passing false sets the text without filtering, so a page change does not open the
        // suggestion list.
        addressBar.setText(url, false);
    }

    @Override
    public void setCurrentUrl(String url) {
        currentUrl = url;
    }

    @Override
    public void registerReceiverForRun(BroadcastReceiver receiver, IntentFilter filter) {
        // Receivers are registered on the activity, so each one must be unregistered before it is
        // destroyed; unregistering one that is not registered throws IllegalArgumentException.
        registerReceiver(receiver, filter);
    }

    @Override
    public void unRegisterReceiverForRun(BroadcastReceiver receiver) {
        unregisterReceiver(receiver);
    }
}
