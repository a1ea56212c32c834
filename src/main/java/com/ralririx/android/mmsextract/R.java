package com.ralririx.android.mmsextract;

public final class R {
    public static final class attr {
        public static final int testing = 0x7f010000;
        public static final int backgroundColor = 0x7f010001;
        public static final int textColor = 0x7f010002;
        public static final int keywords = 0x7f010003;
        public static final int refreshInterval = 0x7f010004;
        public static final int isGoneWithoutAd = 0x7f010005;
    }
    public static final class drawable {
        public static final int alert_dialog_icon=0x7f020000;
        public static final int audiotype=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int unknowntype=0x7f020003;
        public static final int videotype=0x7f020004;
    }
    public static final class layout {
        public static final int alert_dialog_text_entry=0x7f030000;
        public static final int info=0x7f030001;
        public static final int mmsitem=0x7f030002;
        public static final int mmslist=0x7f030003;
        public static final int settings=0x7f030004;
    }
    public static final class array {
        public static final int sortOrderEntries=0x7f050000;
        public static final int sortOrderValues=0x7f050001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int app_title=0x7f060001;
        public static final int scanning_mms=0x7f060002;
        public static final int choose_string=0x7f060003;
    }
    public static final class id {
        public static final int filename_view=0x7f070000;
        public static final int filename_edit=0x7f070001;
        public static final int webview=0x7f070002;
        public static final int sender=0x7f070003;
        public static final int date=0x7f070004;
        public static final int itemicon=0x7f070005;
        public static final int itemname=0x7f070006;
        public static final int ad=0x7f070007;
    }
    public static final class raw {
        public static final int changes=0x7f040000;
        public static final int instructions=0x7f040001;
    }
    public static final class styleable {
        /** Attributes that can be used with a com_admob_android_ads_AdView.
           @see #com_admob_android_ads_AdView_backgroundColor
           @see #com_admob_android_ads_AdView_keywords
           @see #com_admob_android_ads_AdView_refreshInterval
           @see #com_admob_android_ads_AdView_testing
           @see #com_admob_android_ads_AdView_textColor
           @see #com_admob_android_ads_AdView_isGoneWithoutAd
         */
        public static final int[] com_admob_android_ads_AdView = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005
        };
        /** Offset of backgroundColor in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_backgroundColor = 1;
        /** Offset of isGoneWithoutAd in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_isGoneWithoutAd = 5;
        /** Offset of keywords in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_keywords = 3;
        /** Offset of refreshInterval in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_refreshInterval = 4;
        /** Offset of testing in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_testing = 0;
        /** Offset of textColor in {@link #com_admob_android_ads_AdView}. */
        public static final int com_admob_android_ads_AdView_textColor = 2;
    };
}
