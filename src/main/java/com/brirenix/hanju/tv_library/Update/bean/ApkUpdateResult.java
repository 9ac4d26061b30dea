/*
 * Plain holder for an update offer from the server: a numeric version code, a version name, a
 * content string and a url. Each stays null or 0 until its setter runs, and nothing here checks or
 * compares them.
 */
package com.brirenix.hanju.tv_library.Update.bean;

/**
 * The latest app version the server offers; versionCode is 0 when there is none newer.
 */
public class ApkUpdateResult {

    private int versionCode;

    private String versionName;

    private String content;

    private String url;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
