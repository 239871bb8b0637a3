package downloader.paige.com.idownloader.services;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

public class WebViewSubThread extends Thread {

    private WebView webView;
    private String url;

    public WebViewSubThread(WebView wbv, String url) {
        this.webView = wbv;
        this.url = url;
    }

    /**
     * A WebView is used only on the thread that made it, the main one, so loadUrl is posted there.
     */
    public void run() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }
}
