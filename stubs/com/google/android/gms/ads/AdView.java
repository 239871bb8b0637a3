// Stand-in for the ad service's banner view, which no registry here serves: it loads and shows
// nothing. Only the members that the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the real view, which shows a banner once an ad loads, this stub hides itself from
        // the start and takes no layout space.
        setVisibility(GONE);
    }

    /**
     * The request is ignored and no ad listener is ever called, unlike the real view.
     */
    public void loadAd(AdRequest request) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
