/*
 * Holds one ad, with private fields and getters only. KyAdBaseView.fill sets the fields by
 * reflection, matching each declared field name to a JSON key: int fields with getInt, the rest
 * with getString. A key the answer lacks leaves its field at the default of 0 or null.
 */
package com.jalnotra.adfill.obj;

import java.io.Serializable;

/**
 * One ad of the server's answer; its fields are filled from the answer's keys of the same names.
 */
public final class AdsBean implements Serializable {

    /**
     * Renaming any field here stops fill from finding its key, so the field keeps its default.
     */
    private int adType = 0;
    private int adSource = 0;
    private int adAct = 0;
    private String idAd = null;
    private String adInfo = null;
    private String adPic = null;
    /**
     * The field name is the JSON key itself, hence the getter getGetImageUrl.
     */
    private String getImageUrl = null;
    private String adIcon = null;
    private String adBehavIcon = null;
    private String adLink = null;
    private String adLogLink = null;
    /**
     * Fetched by ImpressionReportTask as the display monitor link.
     */
    private String mon_s = null;
    /**
     * Fetched by ClickReportTask as the click monitor link.
     */
    private String mon_c = null;
    private String adTitle = null;
    private String adSubTitle = null;
    private String adText = null;
    private String adTextColor = null;
    private String adBgColor = null;
    private String dPackageName = null;
    private String dAppIcon = null;
    private String dAppName = null;

    public final int getAdType() {
        return adType;
    }

    public final int getAdSource() {
        return adSource;
    }

    public final int getAdAct() {
        return adAct;
    }

    public final String getIdAd() {
        return idAd;
    }

    public final String getAdInfo() {
        return adInfo;
    }

    public final String getAdPic() {
        return adPic;
    }

    public final String getGetImageUrl() {
        return getImageUrl;
    }

    public final String getAdIcon() {
        return adIcon;
    }

    public final String getAdBehavIcon() {
        return adBehavIcon;
    }

    public final String getAdLink() {
        return adLink;
    }

    public final String getAdLogLink() {
        return adLogLink;
    }

    public final String getMon_s() {
        return mon_s;
    }

    public final String getMon_c() {
        return mon_c;
    }

    public final String getAdTitle() {
        return adTitle;
    }

    public final String getAdSubTitle() {
        return adSubTitle;
    }

    public final String getAdText() {
        return adText;
    }

    public final String getAdTextColor() {
        return adTextColor;
    }

    public final String getAdBgColor() {
        return adBgColor;
    }

    public final String getdPackageName() {
        return dPackageName;
    }

    public final String getdAppIcon() {
        return dAppIcon;
    }

    public final String getdAppName() {
        return dAppName;
    }
}
