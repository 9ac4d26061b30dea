/*
 * Retry popup row with a null reason: clicking only closes the popup, which leads to the reload.
 */
package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * Retry without a report.
 */
class RetryOptionClickListener extends OptionClickListener {

    RetryOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, null);
    }
}
