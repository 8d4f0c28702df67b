// Stand-in for the audience network ads SDK: no ad network is served here; loads report a loaded placeholder ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.TextView;

/** The small "AdChoices" label of a native ad. */
public class AdChoicesView extends TextView {
    /**
     * Ignores nativeAd and expandable and shows a plain text label, where the SDK shows the
     * AdChoices icon for the given ad.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(10);
    }
}
