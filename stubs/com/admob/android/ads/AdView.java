/*
 * Stand-in for the ad network's banner view, which is not part of this app: a plain empty view
 * that the mmslist layout inflates. It fetches no ads, so it stays gone and takes no room.
 */
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }
}
