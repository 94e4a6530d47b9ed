// Stand-in for SocialSDK's ShareButton: a plain button (text/icon from the layout); the app sets its click action.
package com.elbbbird.android.socialsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ShareButton extends Button {
    public ShareButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
