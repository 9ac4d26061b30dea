package com.brirenix.hanju.tv_library.media.record;

import com.brirenix.hanju.tv_library.utils.StringUtils;

import org.json.JSONObject;

/**
 * Describes one play record of video
 * 一个播放记录
 */
public class PlayRecord {

    private String json;

    private boolean uploaded = false;

    private boolean pending = false;

    private Integer index;

    private String title;

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public boolean isPending() {
        return pending;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when json is empty or cannot be parsed. optString gives an empty string when
     * the key is absent.
     */
    public String getAccountId() {
        String accountId = null;

        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jsonRecord = new JSONObject(json);
                accountId = jsonRecord.optString("accountId");
            } catch (Exception e) {
                //empty
            }
        }
        return accountId;
    }

    /**
     * Falls back to 0 for empty or unparsable json, and optInt also gives 0 for a missing or
     * non-numeric "fid". The json is parsed again on every call.
     */
    public int getFid() {
        int fid = 0;
        if (!StringUtils.isEmpty(json)) {
            try {
                JSONObject jRecord = new JSONObject(json);
                fid = jRecord.optInt("fid");
            } catch (Exception e) {
                //empty
            }
        }
        return fid;
    }
}
