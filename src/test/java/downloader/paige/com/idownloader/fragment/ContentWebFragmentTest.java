/*
 * Robolectric tests of the browser screen, driven end to end through MainActivity and the
 * AppDriver helpers. They cover how typed addresses are completed, stored and loaded again, and
 * how the page's script reports a playing video and changes the download icon. They also follow
 * how a caught link becomes a DownloadManager request and a task row that a completion broadcast
 * removes, and they test adding, opening and deleting in the bookmark dialog. Each test starts a
 * fresh activity and checks state through the WebView and DownloadManager shadows and the app
 * database.
 */
package downloader.paige.com.idownloader.fragment;

import static downloader.paige.com.idownloader.fragment.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.R.id;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import downloader.paige.com.idownloader.MainActivity;
import downloader.paige.com.idownloader.R;
import downloader.paige.com.idownloader.adapter.AllArrayadapter;
import downloader.paige.com.idownloader.database.BaseDAO;
import downloader.paige.com.idownloader.database.DatabaseHelper;
import downloader.paige.com.idownloader.models.MyTouchWebView;
import downloader.paige.com.idownloader.services.WebViewSubThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ContentWebFragmentTest {
    /**
     * The address the browser loads on a fresh start when nothing has been typed.
     */
    private static final String DEFAULT_HOME = "http://m.9gag.com/gif?ref=topMenu";

    @Test
    public void typedAddressLoadsAndIsWhereTheBrowserReturns() throws Exception {
        // The controller is kept so the test can later pause and resume the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        idle();
        go(activity, "example.org");
        AutoCompleteTextView bar = activity.findViewById(R.id.address_bar);
        assertEquals("http://example.org", shadowOf(webView(activity)).getLastLoadedUrl());
        assertEquals("http://example.org", bar.getText().toString());
        assertEquals("http://example.org",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("lastUrl", null));

        // A page the WebView opens by itself does not change lastUrl, so resuming loads the typed
        // address again.
        webView(activity).loadUrl("http://example.org/next");
        controller.pause().resume();
        idle();
        assertEquals("http://example.org", shadowOf(webView(activity)).getLastLoadedUrl());

        // The suggestions are the bookmark addresses, whatever is typed.
        AllArrayadapter adapter = (AllArrayadapter) bar.getAdapter();
        // An array so the lambda can set it; the filter publishes its results on the main thread,
        // which waitFor drains.
        boolean[] filtered = {false};
        adapter.getFilter().filter("zzz", count -> filtered[0] = true);
        waitFor(() -> filtered[0]);
        // All three bookmarks present at first start come back for text that matches none of them.
        assertEquals(3, adapter.getCount());
        assertEquals("https://vimeo.com/", adapter.getItem(0));
    }

    @Test
    public void backReloadHomeAndClearCache() throws Exception {
        MainActivity activity = start();
        MyTouchWebView web = webView(activity);
        go(activity, "http://first.example/");
        // History entries are pushed by hand, so the back key has an earlier page to return to.
        shadowOf(web).pushEntryToHistory("http://first.example/");
        pageScript(activity).interceptPlay("http://first.example/v.mp4");
        go(activity, "http://second.example/");
        shadowOf(web).pushEntryToHistory("http://second.example/");
        idle();
        // The link caught on the first page is still marked after the second page loads.
        assertEquals(R.mipmap.candl, iconResource(activity));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("http://first.example/", web.getUrl());
        // Going back puts the icon in its no-link state again.
        assertEquals(R.mipmap.cannotdl, iconResource(activity));

        menu(activity, R.id.action_reload);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        menu(activity, R.id.action_home);
        // Home loads the last typed address, not the page the back key returned to.
        assertEquals("http://second.example/", shadowOf(web).getLastLoadedUrl());

        File appCache = new File(activity.getFilesDir(), "webcache/a");
        File webviewCache = new File(activity.getCacheDir(), "webviewCache/b/c");
        // Nested folders show that clearing deletes whole trees; mkdirs returns true only when it
        // creates them.
        assertTrue(appCache.mkdirs() && webviewCache.mkdirs());
        menu(activity, R.id.action_clear_cache);
        assertFalse(new File(activity.getFilesDir(), "webcache").exists());
        assertFalse(new File(activity.getCacheDir(), "webviewCache").exists());
    }

    @Test
    public void catchesTheVideoLinkThatThePagePlays() {
        MainActivity activity = start();
        MyTouchWebView web = webView(activity);
        // Before the page reports full progress, a tap loads nothing new.
        touch(web);
        assertEquals(DEFAULT_HOME, shadowOf(web).getLastLoadedUrl());

        // At 100 percent, the next tap injects the catcher script as a javascript: URL.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        touch(web);
        String script = shadowOf(web).getLastLoadedUrl();
        assertTrue(script.startsWith("javascript:") && script.contains("DmfaJavascriptCatcher"));
        // After a new load, a tap injects no script.
        web.loadUrl("http://other.example/");
        touch(web);
        assertEquals("http://other.example/", shadowOf(web).getLastLoadedUrl());

        // When the page reports a playing link, the icon turns on and starts its animation.
        pageScript(activity).interceptPlay("http://host/v.mp4");
        idle();
        ImageView icon = activity.findViewById(R.id.dl_image);
        assertEquals(R.mipmap.candl, iconResource(activity));
        assertNotNull(icon.getAnimation());

        // A playing change injects the script again, shows a toast and returns the icon to its
        // no-link state.
        pageScript(activity).playingChange();
        idle();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
        assertEquals("Detected new video！", ShadowToast.getTextOfLatestToast());
        assertNull(icon.getAnimation());
        assertEquals(R.mipmap.cannotdl, iconResource(activity));
    }

    @Test
    public void downloadsTheCaughtVideoAndForgetsItWhenFinished() throws Exception {
        MainActivity activity = start();
        // With no link caught, tapping the icon only shows a snackbar.
        activity.findViewById(R.id.dl_image).performClick();
        idle();
        assertEquals("No file to download!", snackbarText(activity));

        long id = download(activity, "http://host/v.mp4", "clip");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals("http://host/v.mp4", shadowOf(request).getUri().toString());
        // The typed name gets .mp4 added and is saved in the TTT folder.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/TTT/clip.mp4"));
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        List<Map> tasks = tasks(activity);
        assertEquals(1, tasks.size());
        // The task row keeps the download id as text, next to the saved file name.
        assertEquals(String.valueOf(id), tasks.get(0).get("refer_id"));
        assertEquals("clip.mp4", tasks.get(0).get("file_name"));
        assertEquals(R.mipmap.cannotdl, iconResource(activity));
        assertEquals("Start downloading file !", snackbarText(activity));

        // The completion broadcast for this id deletes the task row.
        activity.sendBroadcast(complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        assertTrue(tasks(activity).isEmpty());
    }

    @Test
    public void linkRules() throws Exception {
        MainActivity activity = start();
        // "nothing" keeps the link caught before it.
        pageScript(activity).interceptPlay("http://host/a.mp4");
        pageScript(activity).interceptPlay("nothing");
        // An empty name gives video.mp4.
        long id = download(activity, "http://host/a.mp4", "");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertTrue(shadowOf(shadowOf(manager).getRequest(id)).getDestination().getPath().endsWith("/TTT/video.mp4"));

        // The back key with no page to go back to clears the link and leaves the app.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(activity.isFinishing());
        activity.findViewById(R.id.dl_image).performClick();
        idle();
        assertEquals("No file to download!", snackbarText(activity));
    }

    @Test
    public void bookmarks() throws Exception {
        MainActivity activity = start();
        MyTouchWebView web = webView(activity);
        go(activity, "http://page.example/");
        // The title comes through the chrome client and becomes the bookmark's name.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Page");
        menu(activity, R.id.action_bookmarks);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Favourite", shadowOf(dialog).getTitle());
        ListView list = dialog.findViewById(R.id.list_bookmark);
        assertEquals(3, list.getAdapter().getCount());

        // Adding stores the current page as a fourth site, and the open list grows at once.
        dialog.findViewById(R.id.btn_addbm).performClick();
        List<Map> sites = BaseDAO.queryAllFavouriteSite(new DatabaseHelper(activity).getReadableDatabase());
        assertEquals(4, sites.size());
        assertEquals("Page", sites.get(3).get("site_name"));
        assertEquals("http://page.example/", sites.get(3).get("site_url"));
        assertEquals(4, list.getAdapter().getCount());

        // Tapping a site's text loads that site and closes the dialog.
        list.getAdapter().getView(0, null, list).findViewById(R.id.site_textView).performClick();
        idle();
        assertEquals("https://vimeo.com/", shadowOf(web).getLastLoadedUrl());
        assertFalse(dialog.isShowing());

        menu(activity, R.id.action_bookmarks);
        // The same dialog object is shown again rather than built anew.
        assertTrue(dialog.isShowing());
        for (int i = 4; i > 0; i--) {
            // Each delete removes the top row from both the list and the database.
            list.getAdapter().getView(0, null, list).findViewById(R.id.action_cancel).performClick();
            assertEquals(i - 1, list.getAdapter().getCount());
        }
        assertTrue(BaseDAO.queryAllFavouriteSite(new DatabaseHelper(activity).getReadableDatabase()).isEmpty());
        // With no bookmarks left, the empty-list view is shown.
        assertEquals(android.view.View.VISIBLE, dialog.findViewById(R.id.no_markview).getVisibility());
    }

    @Test
    public void subThreadLoadsTheAddress() throws Exception {
        Thread[] loadedOn = {null};
        // Records the thread that loadUrl runs on.
        WebView web = new WebView(RuntimeEnvironment.getApplication()) {
            @Override
            public void loadUrl(String url) {
                loadedOn[0] = Thread.currentThread();
                super.loadUrl(url);
            }
        };
        Thread thread = new WebViewSubThread(web, "http://sub.example/");
        thread.start();
        // join waits for the thread to end; idle then runs the load it posted to the main thread.
        thread.join();
        idle();
        assertEquals("http://sub.example/", shadowOf(web).getLastLoadedUrl());
        // The platform throws when a WebView is used off the thread that made it.
        assertSame(Looper.getMainLooper().getThread(), loadedOn[0]);
    }

    @Test
    public void dialogsStillWorkAfterTheBrowserComesBack() throws Exception {
        MainActivity activity = start();
        download(activity, "http://host/a.mp4", "first");
        menu(activity, R.id.action_bookmarks);
        // The bookmarks dialog has none of the name dialog's buttons.
        AlertDialog bookmarks = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(android.view.View.GONE, bookmarks.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        bookmarks.dismiss();
        // Switching away and back rebuilds the browser's view.
        menu(activity, R.id.action_tasks);
        menu(activity, R.id.action_browser);

        // The name dialog still works after the rebuild, and the second task is stored after the
        // first.
        download(activity, "http://host/b.mp4", "second");
        assertEquals("second.mp4", tasks(activity).get(1).get("file_name"));
        shadowOf(webView(activity)).getWebChromeClient().onReceivedTitle(webView(activity), "Home");
        menu(activity, R.id.action_bookmarks);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_addbm).performClick();
        // Adding a bookmark also works on the rebuilt view: the three stored sites plus one.
        assertEquals(4, BaseDAO.queryAllFavouriteSite(new DatabaseHelper(activity).getReadableDatabase()).size());
    }

    private static void touch(MyTouchWebView web) {
        // A down and then an up at the same point and time, which the view takes as a tap.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    private static List<Map> tasks(MainActivity activity) {
        return BaseDAO.queryAllFileInfo(new DatabaseHelper(activity).getReadableDatabase());
    }

    private static String snackbarText(MainActivity activity) {
        // The snackbar sits inside the window's decor view; if none is shown, text is null and
        // this throws.
        TextView text = activity.getWindow().getDecorView().findViewById(id.snackbar_text);
        return text.getText().toString();
    }
}
