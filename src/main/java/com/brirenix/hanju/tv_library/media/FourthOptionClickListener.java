package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The sound is wrong.
 */
class FourthOptionClickListener extends OptionClickListener {

    FourthOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, "sound");
    }
}
