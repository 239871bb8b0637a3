package downloader.paige.com.idownloader.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

/**
 * WebView that shows a thin loading bar over its content and, once a page has finished loading,
 * injects a script on the first touch that reports media sources on the page.
 */
public class MyTouchWebView extends WebView {

    /**
     * Only read in onTouchEvent; while true, ACTION_CANCEL is reported as handled and never
     * reaches the WebView.
     */
    boolean mIgnoreTouchCancel;
    private MyWebChromeClient chromeClient;
    private ProgressBar progressbar;
    /**
     * Allows one injection per load; cleared after injecting and set again by loadUrlAndReset and
     * goBack.
     */
    private boolean canInject = true;

    /**
     * Both constructors do the same setup, so a view built in code or inflated from XML behaves
     * the same.
     */
    public MyTouchWebView(Context context) {
        super(context);
        initProgressBar(context);
        init(context);
    }

    public MyTouchWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initProgressBar(context);
        init(context);
    }

    // When set, cancel events are swallowed instead of being passed to the WebView
    public void ignoreTouchCancel(boolean val) {
        mIgnoreTouchCancel = val;
    }

    /**
     * The bar is a child of the WebView itself, placed with AbsoluteLayout params at 0,0, full
     * width and 10 pixels tall. This also installs the chrome client that drives the bar and
     * stores the title, so getSiteTitle depends on it.
     */
    private void initProgressBar(Context context) {
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, 10, 0, 0));
        addView(progressbar);
        chromeClient = new MyWebChromeClient();
        setWebChromeClient(chromeClient);
    }

    /**
     * Children of the WebView scroll with the content, so the bar is moved to the new scroll
     * offset to stay pinned to the top of the visible area.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
        lp.x = l;
        lp.y = t;
        progressbar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * getAction() is compared unmasked, so only the first finger going down matches ACTION_DOWN. A
     * second finger's pointer-down does not inject again.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Call injectJS() on event action down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            injectJS();
        }
        // Swallow cancel events when requested
        return ((event.getAction() == MotionEvent.ACTION_CANCEL) && mIgnoreTouchCancel)
                || super.onTouchEvent(event);
    }

    /**
     * Paths for the geolocation database, web databases and app cache all sit under the app's
     * private files directory.
     */
    @SuppressLint("NewApi")
    private void init(Context context) {
        WebSettings webSettings = getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // HTML5 API flags
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(context.getFilesDir().getPath() + "/databases/");
        // HTML5 configuration parameters
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLightTouchEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setSavePassword(true);
        webSettings.setSaveFormData(true);
        webSettings.setDatabasePath(context.getFilesDir().getPath() + "/databases/");
        webSettings.setAppCachePath(context.getFilesDir().getPath() + "/cache/");
        // 8388608 bytes is 8 * 1024 * 1024, an 8 MiB app cache.
        webSettings.setAppCacheMaxSize(8388608);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        // Plugin state is set only from FROYO up to, but not including, JELLY_BEAN_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setPluginState(WebSettings.PluginState.ON);
        }
    }

    // Injects JavaScript into the page to detect media sources and report them to the app
    public void injectJS() {
        // The progress bar is GONE only after a page has reported 100% progress. Before the first
        // page finishes, and while a page is loading, a touch injects nothing.
        if (canInject && progressbar.getVisibility() == GONE) {
            loadUrlAndReset("javascript: if(typeof dmfaTimeoutId !== \"undefined\" && dmfaTimeoutId !== null) { " + // not 1st start of this function
                    "var dmfaDateNow = new Date(); " + // we get current time
                    "if(typeof dmfaDateLastCall !== \"undefined\" && dmfaDateLastCall + 1000 > dmfaDateNow.getTime()) { " + // if updating page in less than one second, we do not call function again, otherwise call it
                    "} else { " + // if updating page in more than one second, we call function again, otherwise doing nothing
                    "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 1000); " + // call of the function after one second after the loading of the page
                    "var dmfaDateStartTime = new Date(); " + // we get current time
                    "var dmfaDateLastCall = dmfaDateStartTime.getTime(); " + // we store the time of the last call of function
                    "} " + // end of all the decisional code for updating page
                    "} else { " + // 1st start of this function
                    "var dmfaTimeoutId = setTimeout(dmfaCheckPage, 1000); " + // call of the function after one second after the loading of the page
                    "var dmfaDateFirstTime = new Date(); " + // we get current time for 1st time
                    "var dmfaDateLastCall = dmfaDateFirstTime.getTime(); " + // we store the time of the last call of function
                    "} " +
                    "function dmfaCheckPage() { " +
                    "var dmfaCatched = 0; " + // reset intercept marker
                    "if (document.getElementsByTagName(\"object\")[0] !== null) { " + // object detect
                    "var dmfaObjects = document.getElementsByTagName(\"object\"); " +
                    "if (typeof dmfaObjects !== \"undefined\" && dmfaObjects.length !== 0) { " +
                    "for (var dmfaObjectsIndex = 0; dmfaObjectsIndex < dmfaObjects.length; dmfaObjectsIndex++) { " +
                    "if (dmfaObjects[dmfaObjectsIndex].data !== null && dmfaObjects[dmfaObjectsIndex].data !== \"\") { " +
                    "var dmfaObjectData = dmfaObjects[dmfaObjectsIndex].data; " +
                    "if (dmfaObjectData !== document.location.href && dmfaObjectData !== null && dmfaObjectData !== \"\") { " +
                    "dmfaCatched = 1; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaObjectData); " +
                    "} " +
                    "} else { " +
                    "if (typeof dmfaObjects[dmfaObjectsIndex] !== undefined && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\") !== \"undefined\" && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\").length !== 0 && dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\")[0] !== null) { " +
                    "var dmfaObjectParams = dmfaObjects[dmfaObjectsIndex].getElementsByTagName(\"param\"); " +
                    "if (typeof dmfaObjectParams !== \"undefined\" && dmfaObjectParams.length !== 0) { " +
                    "for (var dmfaObjectParamsIndex = 0; dmfaObjectParamsIndex < dmfaObjectParams.length; dmfaObjectParamsIndex++) { " +
                    "if (dmfaObjectParams[dmfaObjectParamsIndex].name !== null && dmfaObjectParams[dmfaObjectParamsIndex].name !== \"\" && dmfaObjectParams[dmfaObjectParamsIndex].name === \"src\" && dmfaObjectParams[dmfaObjectParamsIndex].value !== null && dmfaObjectParams[dmfaObjectParamsIndex].value !== \"\") { " +
                    "var dmfaObjectParamValue = dmfaObjectParams[dmfaObjectParamsIndex].value; " +
                    "if (dmfaObjectParamValue !== document.location.href && dmfaObjectParamValue !== null && dmfaObjectParamValue !== \"\") { " +
                    "dmfaCatched = 2; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaObjectParamValue); " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "if (document.getElementsByTagName(\"embed\")[0] !== null) { " + // embed detect
                    "var dmfaEmbeds = document.getElementsByTagName(\"embed\"); " +
                    "if (typeof dmfaEmbeds !== \"undefined\" && dmfaEmbeds.length !== 0) { " +
                    "for (var dmfaEmbedsIndex = 0; dmfaEmbedsIndex < dmfaEmbeds.length; dmfaEmbedsIndex++) { " +
                    "if (dmfaEmbeds[dmfaEmbedsIndex].type !== null && dmfaEmbeds[dmfaEmbedsIndex].type !== \"\") { " +
                    "var dmfaEmbedSrc = dmfaEmbeds[dmfaEmbedsIndex].src; " +
                    "if (dmfaEmbedSrc !== document.location.href && dmfaEmbedSrc !== null && dmfaEmbedSrc !== \"\") { " +
                    "dmfaCatched = 3; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaEmbedSrc); " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "if (document.getElementsByTagName(\"video\")[0] !== null) { " + // video detect
                    "var dmfaVideos = document.getElementsByTagName(\"video\"); " +
                    "if (typeof dmfaVideos !== \"undefined\" && dmfaVideos.length !== 0) { " +
                    "for (var dmfaVideosIndex = 0; dmfaVideosIndex < dmfaVideos.length; dmfaVideosIndex++) { " +
                    "if (dmfaVideos[dmfaVideosIndex].src !== null && dmfaVideos[dmfaVideosIndex].src !== \"\") { " +
                    "var dmfaVideoSrc = dmfaVideos[dmfaVideosIndex].src; " +
                    "dmfaVideos[dmfaVideosIndex].addEventListener(\"playing\", function() {DmfaJavascriptCatcher.playingChange();});" +
                    "if (dmfaVideoSrc !== document.location.href && dmfaVideoSrc !== null && dmfaVideoSrc !== \"\") { " +
                    "dmfaCatched = 4; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaVideoSrc); " +
                    "} " +
                    "} else { " +
                    "if (typeof dmfaVideos[dmfaVideosIndex] !== undefined && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\").length !== 0 && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0] !== null && dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src !== null) { " +
                    "var dmfaVideoSourceSrc = dmfaVideos[dmfaVideosIndex].getElementsByTagName(\"source\")[0].src; " +
                    "dmfaVideos[dmfaVideosIndex].addEventListener(\"playing\", function() {DmfaJavascriptCatcher.playingChange();});" +
                    "if (dmfaVideoSourceSrc !== document.location.href && dmfaVideoSourceSrc !== null && dmfaVideoSourceSrc !== \"\") { " +
                    "dmfaCatched = 5; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaVideoSourceSrc); " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "if (typeof document.getElementsByTagName(\"iframe\") !== \"undefined\" && document.getElementsByTagName(\"iframe\").length !== 0) { " + // iframe detect
                    "var dmfaIframes = document.getElementsByTagName(\"iframe\"); " +
                    "for (var dmfaIframesIndex = 0; dmfaIframesIndex < dmfaIframes.length; dmfaIframesIndex++) { " +
                    "if (dmfaIframes[dmfaIframesIndex].src.match(\"veterok.tv/v\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"videoraj.ch/embed\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"cloudy.ec/embed\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"video.meta.ua/iframe\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"embed.myvideo.az/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"kuvetboya.com/mayk.php\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"dizibox.org/player/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"dailymotion.com/embed/video/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"sozcu.web.tv/embed/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"blip.tv/players/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"phanfare.com/embed/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"webteizle.org/player/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"vk.com/video\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"mail.ru/videos\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"player/ifr/\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"dizicuk.com/video\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"filmionlineizle.net/goo\") !== null" + // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"jokerdns.com/video\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net/rigoplay/\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"uheac.net//rigoplay/\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"filmesonlines.net/video_ext\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"vidigvideo.com/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"vidzi.tv/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"video.tt/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"vidto.me/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"video.pw/e\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"allmyvideos.net/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.to/player\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"vkontakte.ru/video_ext\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"dropvideo.com/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"megafilmeshd.net/player\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"cloudzilla.to/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"video_ext\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"idup.in/embed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"filmifullizle.com/video.php\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"fullhdonlinefilmizle.net/ply/video.php\")" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"odnoklassniki.ru/videoembed\") !== null" +  // not usual iframe video web site
                    " || dmfaIframes[dmfaIframesIndex].src.match(\"ok.ru/videoembed\" ) !== null" +  // not usual iframe video web site
                    ") { " + // certain abnormal iframe usage need to be catched
                    "try { " +
                    "if (dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\")[0] !== null) { " +
                    "var dmfaIframeVideos = dmfaIframes[dmfaIframesIndex].contentWindow.document.getElementsByTagName(\"video\"); " +
                    "if (typeof dmfaIframeVideos !== \"undefined\" && dmfaIframeVideos.length !== 0) { " +
                    "for (var dmfaIframeVideoIndex = 0; dmfaIframeVideoIndex < dmfaIframeVideos.length; dmfaIframeVideoIndex++) { " +
                    "if (dmfaIframeVideos[dmfaIframeVideoIndex].src !== null && dmfaIframeVideos[dmfaIframeVideoIndex].src !== \"\") { " +
                    "var dmfaIframeVideoSrc = dmfaIframeVideos[dmfaIframeVideoIndex].src; " +
                    "if (dmfaIframeVideoSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSrc !== null && dmfaIframeVideoSrc !== \"\") { " +
                    "dmfaCatched = 6; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaIframeVideoSrc); " +
                    "} " +
                    "} else { " +
                    "if (typeof dmfaIframeVideos[dmfaIframeVideoIndex] !== undefined && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\") !== \"undefined\" && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\").length !== 0 && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0] !== null && dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src !== null) { " +
                    "var dmfaIframeVideoSourceSrc = dmfaIframeVideos[dmfaIframeVideoIndex].getElementsByTagName(\"source\")[0].src; " +
                    "if (dmfaIframeVideoSourceSrc !== dmfaIframes[dmfaIframesIndex].contentWindow.document.location.href && dmfaIframeVideoSourceSrc !== null && dmfaIframeVideoSourceSrc !== \"\") { " +
                    "dmfaCatched = 7; " + // set intercept marker
                    "dmfaCheckBrowsePlay(dmfaIframeVideoSourceSrc); " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "} catch (e) { " + // same origin policy issues preventing page detection
                    "dmfaCatched = 8; " + // set intercept marker
                    "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); " +
                    "break; " +
                    "} " +
                    "if (dmfaCatched === 0) { " + // iframe not catched yet
                    "dmfaCatched = 9; " + // set intercept marker
                    "dmfaBrowse(dmfaIframes[dmfaIframesIndex].src); " +
                    "break; " +
                    "} " +
                    "} " +
                    "} " +
                    "} " +
                    "if (dmfaCatched === 0) { " + // usual iframe or no frame page catch none media object
                    "dmfaBrowse(\"nothing\"); " +
                    "} " +
                    "} " +
                    "function dmfaRelative(dmfaRelativeSrc) { " + // function called to build url
                    "if (dmfaRelativeSrc.indexOf(\"://\") === -1 && dmfaRelativeSrc !== \"nothing\") { " +
                    "dmfaRelativeSrc = new URL(dmfaRelativeSrc, document.URL).href; " +
                    "} " +
                    "return dmfaRelativeSrc; " +
                    "} " +
                    "function dmfaBrowse(dmfaBrowseSrc) { " + // select the available browse interceptor
                    "if (typeof Android !== \"undefined\" && Android !== null) { " +
                    "Android.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); " +
                    "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { " +
                    "DmfaJavascriptCatcher.interceptBrowse(dmfaRelative(dmfaBrowseSrc)); " +
                    "} else if(dmfaBrowseSrc !== \"nothing\") { " +
                    "window.location = dmfaRelative(dmfaBrowseSrc); " +
                    "} " +
                    "} " +
                    "function dmfaPlay(dmfaBrowseSrc) { " + // select the available play interceptor
                    "if (typeof Android !== \"undefined\" && Android !== null) { " +
                    "Android.interceptPlay(dmfaRelative(dmfaBrowseSrc)); " +
                    "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { " +
                    "DmfaJavascriptCatcher.interceptPlay(dmfaRelative(dmfaBrowseSrc)); " +
                    "} else { " +
                    "window.location = dmfaRelative(dmfaBrowseSrc); " +
                    "} " +
                    "} " +
                    "function dmfaLog(dmfaLogSrc) { " + // select the available log interceptor
                    "if (typeof Android !== \"undefined\" && Android !== null) { " +
                    "Android.interceptLog(dmfaRelative(dmfaLogSrc)); " +
                    "} else if (typeof DmfaJavascriptCatcher !== \"undefined\" && DmfaJavascriptCatcher !== null) { " +
                    "DmfaJavascriptCatcher.interceptLog(dmfaRelative(dmfaLogSrc)); " +
                    "} else { " +
                    "dmfaRelative(dmfaLogSrc); " +
                    "} " +
                    "} " +
                    "function dmfaCheckBrowsePlay(dmfaCheckSrc) { " + // decides whether to browse or play the source
                    "if (dmfaCheckSrc.match(\"resolver.atgibi.info\")) { " +
                    "dmfaBrowse(dmfaCheckSrc); " +
                    "} else if (!dmfaCheckSrc.match(\"youtube.com\") && !dmfaCheckSrc.match(\"swf\")) { " +
                    "dmfaPlay(dmfaCheckSrc); " +
                    "} " +
                    "}");
            // This must come after loadUrlAndReset, which sets canInject back to true. Clearing it
            // earlier would be undone, and every touch would inject again.
            canInject = false;
        }
    }

    /**
     * Every load made through here, including the injected script, allows the next injection.
     */
    public void loadUrlAndReset(String url) {
        resetInjectTag();
        loadUrl(url);
    }

    /**
     * Going back shows a different page, so injection is allowed again. The progress bar check in
     * injectJS still applies.
     */
    @Override
    public void goBack() {
        super.goBack();
        resetInjectTag();
    }

    /**
     * True until injectJS runs on a loaded page; false afterwards until the next reset.
     */
    public boolean canInject() {
        return canInject;
    }

    public void resetInjectTag() {
        canInject = true;
    }

    /**
     * Null until the first title has been received. Afterwards it holds the last title reported,
     * which may belong to an earlier page.
     */
    public String getSiteTitle() {
        return chromeClient.getSiteTitle();
    }


    /**
     * Non-static inner class so it can drive the outer view's progress bar.
     */
    public class MyWebChromeClient extends WebChromeClient {

        VideoView videoView;
        private CustomViewCallback customViewCallback;
        private int mOriginalOrientation = Configuration.ORIENTATION_PORTRAIT;
        private String siteTitle;

        public String getSiteTitle() {
            return siteTitle;
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

            super.onReceivedIcon(view, icon);
        }

        /**
         * Hiding the bar at exactly 100 is what makes injectJS possible. Any lower value shows the
         * bar again and so blocks injection until the page completes.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                progressbar.setVisibility(GONE);
            } else {
                if (progressbar.getVisibility() == GONE) progressbar.setVisibility(VISIBLE);
                progressbar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
        }

        /**
         * Kept for getSiteTitle.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            siteTitle = title;
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }
}
