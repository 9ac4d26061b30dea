/*
 * Retry popup row that reports the reason "stutter" for the episode, then closes the popup.
 */
package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The episode stutters.
 */
class StutterOptionClickListener extends OptionClickListener {

    StutterOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, "stutter");
    }
}
