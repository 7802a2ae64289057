/*
 * Three callbacks, each passed the KyAdBaseView involved: a click, a failed connection with its
 * reason, and a received ad.
 */
package com.jalnotra.adfill.interfaces;

import com.jalnotra.adfill.ad.KyAdBaseView;

public interface OnAdListener {
    void onAdClicked(KyAdBaseView container);

    void onConnectFailed(KyAdBaseView container, String failReason);

    void onReceivedAd(KyAdBaseView container);


}
