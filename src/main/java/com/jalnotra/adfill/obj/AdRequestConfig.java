/*
 * Holds the values for one ad request as a mutable set of fields: identifiers and credentials
 * (app, publisher, media, slot, device), requested size, type and format, limits such as retry
 * count, click limit and close delay, and the URLs for the ad, its image, clicks and tracking.
 * Each field is read and written only through its own getter and setter. Setters store values as
 * given without checks, so callers fill in what they need before anything reads it. Unset strings
 * stay null and unset numbers stay zero, except adSource and adFormat, which start at 1. Nothing
 * is synchronized.
 */
package com.jalnotra.adfill.obj;

/**
 * Config of Ad request
 */
public final class AdRequestConfig {

    /**
     * Written only by setAppId, which stores a new String built from the argument, so this field
     * never refers to the caller's own String object.
     */
    private String appId = null;
    private int adType = 0;
    private int adWidth = 0;
    private int adHeight = 0;
    private String appKey = null;
    private String appSecret = null;
    private int responseCode = 0;
    private int clickLimit = 0;
    private String pubId = null;
    private String userAgent = null;
    private String deviceToken = null;
    private String mediaId = null;
    private String slotId = null;
    private int closeDelay = 0;
    private String deviceId = null;
    private int retryCount = 0;
    private String adUrl = null;
    private String imageUrl = null;
    private String clickUrl = null;
    private String trackUrl = null;
    private String devType = null;
    /**
     * Starts at 1 rather than 0, so a config whose source is never set still reports 1 from
     * getAdSource.
     */
    private int adSource = 1;
    /**
     * Also defaults to 1, so getAdFormat returns 1 unless setAdFormat replaces it.
     */
    private int adFormat = 1;

    /**
     * Leaves every field at its declared default; there is no constructor that takes values, so
     * each one must be filled through the setters.
     */
    public AdRequestConfig() {
        super();
    }

    /**
     * No range check: a zero or negative count is kept as is and returned unchanged by
     * getRetryCount.
     */
    public final void setRetryCount(final int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setAdUrl(final String adUrl) {
        this.adUrl = adUrl;
    }

    public final String getAdUrl() {
        return adUrl;
    }

    /**
     * Any int is accepted, including negatives; the value is only stored and returned, and nothing
     * here interprets it.
     */
    public final void setCloseDelay(final int closeDelay) {
        this.closeDelay = closeDelay;
    }

    public final void setImageUrl(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final String getImageUrl() {
        return imageUrl;
    }

    public final void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public final void setClickUrl(final String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final String getClickUrl() {
        return clickUrl;
    }

    public final void setClickLimit(final int clickLimit) {
        this.clickLimit = clickLimit;
    }

    public final void setTrackUrl(final String trackUrl) {
        this.trackUrl = trackUrl;
    }

    public final int getRetryCount() {
        return retryCount;
    }

    public final String getTrackUrl() {
        return trackUrl;
    }

    /**
     * Width and height both default to 0 and are not validated, so a config whose size is never
     * set reports 0 by 0.
     */
    public final void setAdWidth(final int adWidth) {
        this.adWidth = adWidth;
    }

    public final void setDevType(final String devType) {
        this.devType = devType;
    }

    public final int getCloseDelay() {
        return closeDelay;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final void setAdHeight(final int adHeight) {
        this.adHeight = adHeight;
    }

    public final void setDeviceId(final String deviceId) {
        this.deviceId = deviceId;
    }

    public final int getResponseCode() {
        return responseCode;
    }

    public final String getMediaId() {
        return mediaId;
    }

    public final void setAdType(final int adType) {
        this.adType = adType;
    }

    public final void setMediaId(final String mediaId) {
        this.mediaId = mediaId;
    }

    public final int getAdSource() {
        return adSource;
    }

    public final String getDevType() {
        return devType;
    }

    public final int getClickLimit() {
        return clickLimit;
    }

    public final String getSlotId() {
        return slotId;
    }

    public final void setAdFormat(final int adFormat) {
        this.adFormat = adFormat;
    }

    public final void setSlotId(final String slotId) {
        this.slotId = slotId;
    }

    public final int getAdWidth() {
        return adWidth;
    }

    public final String getDeviceToken() {
        return deviceToken;
    }

    public final void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public final int getAdHeight() {
        return adHeight;
    }

    public final String getPubId() {
        return pubId;
    }

    public final void setPubId(final String pubId) {
        this.pubId = pubId;
    }

    public final int getAdType() {
        return adType;
    }

    public final String getUserAgent() {
        return userAgent;
    }

    public final void setUserAgent(final String userAgent) {
        this.userAgent = userAgent;
    }

    public final int getAdFormat() {
        return adFormat;
    }

    public final String getAppSecret() {
        return appSecret;
    }

    public final void setAppSecret(final String appSecret) {
        this.appSecret = appSecret;
    }

    public final String getAppKey() {
        return appKey;
    }

    public final void setAppKey(final String appKey) {
        this.appKey = appKey;
    }

    public final String getAppId() {
        return appId;
    }

    public final void setAppId(final String appId) {
        // Unlike the other String setters, which store null as given, new String(appId) throws
        // NullPointerException when appId is null, leaving the previous value in place.
        this.appId = new String(appId);
    }

    /**
     * Replaces the default of 1; any int is accepted, so setting 0 makes getAdSource return 0.
     */
    public final void setAdSource(int adSource) {
        this.adSource = adSource;

    }

}
