package com.jalnotra.adfill.interfaces;

import android.view.View;

/**
 * Callbacks that receive the hosting view as a plain View.
 */
public interface OnAdViewListener {
    /**
     * Call back for successfully receive ad .
     */
    void onAdRecieved(View container);

    /**
     * Call back for fail to receive ad .
     */
    void onAdRecieveFailed(View container, String failReason);

    /**
     * Call back when Ad is closed.
     */
    void onAdClosedAd(View container);

    /**
     * Call back when Ad is displayed.
     */
    void onAdDisplayAd(View container);

}
