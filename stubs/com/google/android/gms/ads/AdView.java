// Stand-in for the Google Mobile Ads SDK's banner view, which can't be had here: a plain View
// that shows its layout background and remembers the request it was asked to load. No ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        // Overwrites the view's tag; the SDK's loadAd fetches an ad instead.
        setTag(request);
    }
}
