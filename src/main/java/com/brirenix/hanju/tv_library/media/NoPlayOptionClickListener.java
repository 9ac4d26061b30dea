/*
 * Retry popup row that reports the episode as not playing, with reason "no_play", then closes the
 * popup.
 */
package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The episode does not play.
 */
class NoPlayOptionClickListener extends OptionClickListener {

    NoPlayOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, "no_play");
    }
}
