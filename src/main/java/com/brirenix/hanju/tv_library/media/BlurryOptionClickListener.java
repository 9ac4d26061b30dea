/*
 * Retry popup row that reports a blurry picture as the reason "blurry", then closes the popup.
 */
package com.brirenix.hanju.tv_library.media;

import com.baoyun.common.ui.popup.OptionsPopup;

/**
 * The picture is blurry.
 */
class BlurryOptionClickListener extends OptionClickListener {

    BlurryOptionClickListener(VideoBridge bridge, String sid, String pid, OptionsPopup dialog) {
        super(bridge, sid, pid, dialog, "blurry");
    }
}
