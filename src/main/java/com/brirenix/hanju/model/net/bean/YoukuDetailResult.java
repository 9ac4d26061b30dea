/*
 * Wraps one YoukuDetail in the field detail, which is null until set.
 */
package com.brirenix.hanju.model.net.bean;

public class YoukuDetailResult {

    private YoukuDetail detail;

    public YoukuDetail getDetail() {
        return detail;
    }

    public void setDetail(YoukuDetail detail) {
        this.detail = detail;
    }
}
