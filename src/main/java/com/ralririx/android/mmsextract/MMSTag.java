/*
 * Caches one list row's views for getView and the image handler.
 */
package com.ralririx.android.mmsextract;

import android.widget.ImageView;
import android.widget.TextView;

class MMSTag {
    ImageView image;
    TextView name;
    TextView sender;
    TextView date;
}
