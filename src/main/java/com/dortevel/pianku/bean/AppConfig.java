/*
 * Holds app-wide settings shaped for Gson: switches for payment, ads and tx, lists of hosts,
 * banner ads and price strings, an account name and code, and a nested UpdateInfo describing a
 * release. Gson builds it through the no-argument constructor, so the field initializers act as
 * defaults for keys missing from the JSON. Every other field stays null or false until set.
 */
package com.dortevel.pianku.bean;

import com.google.gson.annotations.SerializedName;
import com.dortevel.pianku.util.StringUtil;

import java.util.List;

public class AppConfig {
    private boolean canPay;
    private boolean loadAd;
    private List<String> hosts;
    private List<BannerItem> ads;
    private List<String> prices;
    private UpdateInfo updateInfo;
    private String wxPublicName = "示例影院";
    private String wxCode = "example_account";
    /**
     * Starts true, unlike the other flags, so it stays on unless a config explicitly sets it
     * false.
     */
    private boolean tx = true;

    /**
     * Sets both flags to false, the same as Java's default, so they read false unless the JSON or
     * a setter turns them on.
     */
    public AppConfig() {
        this.canPay = false;
        this.loadAd = false;
    }

    public List<String> getPrices() {
        return prices;
    }

    public void setPrices(List<String> prices) {
        this.prices = prices;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
    }

    public boolean isCanPay() {
        return canPay;
    }

    public void setCanPay(boolean canPay) {
        this.canPay = canPay;
    }

    public boolean isLoadAd() {
        return loadAd;
    }

    public void setLoadAd(boolean loadAd) {
        this.loadAd = loadAd;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public List<BannerItem> getAds() {
        return ads;
    }

    public void setAds(List<BannerItem> ads) {
        this.ads = ads;
    }

    public String getWxPublicName() {
        return wxPublicName;
    }

    public void setWxPublicName(String wxPublicName) {
        this.wxPublicName = wxPublicName;
    }

    public boolean isTx() {
        return tx;
    }

    public void setTx(boolean tx) {
        this.tx = tx;
    }

    public String getWxCode() {
        return wxCode;
    }

    public void setWxCode(String wxCode) {
        this.wxCode = wxCode;
    }

    /**
     * Release details. Three fields map to snake_case JSON keys through SerializedName, while
     * force, downloadUrl and webAddress use their own field names as keys.
     */
    public static class UpdateInfo {
        @SerializedName("version_code")
        private int versionCode;
        @SerializedName("version_name")
        private String versionName;
        @SerializedName("update_description")
        private String updateDescription;
        /**
         * Stored as an int flag; only the value 1 means forced, so 0, 2 or -1 all read as not
         * forced.
         */
        private int force = 0;
        private String downloadUrl;
        private String webAddress;

        public int getVersionCode() {
            return versionCode;
        }

        public void setVersionCode(int versionCode) {
            this.versionCode = versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public void setVersionName(String versionName) {
            this.versionName = versionName;
        }

        public String getUpdateDescription() {
            return updateDescription;
        }

        public void setUpdateDescription(String updateDescription) {
            this.updateDescription = updateDescription;
        }

        public boolean isForce() {
            return force == 1;
        }

        public void setForce(int force) {
            this.force = force;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public void setDownloadUrl(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public String getWebAddress() {
            // When StringUtil.isEmpty reports the stored address empty, a fixed default address is
            // returned instead; the stored field itself is left unchanged.
            if (StringUtil.isEmpty(webAddress)) {
                return "http://www.app-home.example";
            } else {
                return webAddress;
            }
        }

        public void setWebAddress(String webAddress) {
            this.webAddress = webAddress;
        }
    }
}
