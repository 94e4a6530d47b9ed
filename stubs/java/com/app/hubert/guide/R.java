// Stand-in for NewbieGuide's generated R: the four ids the app reads through it, taken from appcompat's R.
package com.app.hubert.guide;

/**
 * The app reads these platform-support ids through it; in a merged build every library R carries the app's
 * values, so each field takes the id from appcompat's generated R.
 */
public final class R {
    public static final class id {
        public static final int title_template = android.support.v7.appcompat.R.id.title_template;
        public static final int add = android.support.v7.appcompat.R.id.add;
        public static final int search_src_text = android.support.v7.appcompat.R.id.search_src_text;
        public static final int checkbox = android.support.v7.appcompat.R.id.checkbox;
    }
}
