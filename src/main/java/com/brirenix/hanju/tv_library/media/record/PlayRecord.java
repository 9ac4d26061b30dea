package com.brirenix.hanju.tv_library.media.record;

import com.brirenix.hanju.tv_library.utils.StringUtils;

import org.json.JSONObject;

/**
 * Describes one play record of video
 * 一个播放记录
 */
public class PlayRecord {

    private String extra;

    private boolean m3u8 = false;

    private boolean baiduYun = false;

    private Integer level;

    private String playUrl;

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public boolean isBaiduYun() {
        return baiduYun;
    }

    public boolean isM3U8() {
        return m3u8;
    }

    public void setM3U8(boolean m3u8) {
        this.m3u8 = m3u8;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    /**
     * Returns null when extra is empty or cannot be parsed. optString gives an empty string when
     * the key is absent.
     */
    public String getAccountId() {
        String accountId = null;

        if (!StringUtils.isEmpty(extra)) {
            try {
                JSONObject jsonRecord = new JSONObject(extra);
                accountId = jsonRecord.optString("accountId");
            } catch (Exception e) {
                //empty
            }
        }
        return accountId;
    }

    /**
     * Falls back to 0 for empty or unparsable extra, and optInt also gives 0 for a missing or
     * non-numeric "fid". The extra is parsed again on every call.
     */
    public int getFid() {
        int fid = 0;
        if (!StringUtils.isEmpty(extra)) {
            try {
                JSONObject jRecord = new JSONObject(extra);
                fid = jRecord.optInt("fid");
            } catch (Exception e) {
                //empty
            }
        }
        return fid;
    }
}
