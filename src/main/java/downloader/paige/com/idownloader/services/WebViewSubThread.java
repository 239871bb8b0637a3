package downloader.paige.com.idownloader.services;

import android.webkit.WebView;

public class WebViewSubThread extends Thread {

    private WebView webView;
    private String url;

    public WebViewSubThread(WebView wbv, String url) {
        this.webView = wbv;
        this.url = url;
    }

    /**
     * loadUrl runs on this new thread, not the thread calling start().
     */
    public void run() {
        webView.loadUrl(url);
    }
}
