/*
 * Retry popup row that reports the reason "sound" for the episode, then closes the popup.
 */
package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The sound is wrong.
 */
class SoundOptionClickListener extends OptionClickListener {

    SoundOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, "sound");
    }
}
