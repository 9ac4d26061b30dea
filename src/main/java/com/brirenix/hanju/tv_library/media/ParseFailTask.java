/*
 * Runnable that VideoBridge.onParseFailed posts. It clears any error shown, hides the controls,
 * then shows the code, plus the bundle's "hint" string as the message when that string is not
 * empty. The bundle must not be null.
 */
package com.brirenix.hanju.tv_library.media;

import android.os.Bundle;

import com.brirenix.hanju.tv_library.utils.StringUtils;

class ParseFailTask implements Runnable {
    final VideoBridge owner;
    final Bundle bundle;
    final int code;

    ParseFailTask(VideoBridge owner, Bundle bundle, int code) {
        this.owner = owner;
        this.bundle = bundle;
        this.code = code;
    }

    @Override
    public void run() {
        owner.view.dismissError();
        owner.view.hideControls();
        String hint = bundle.getString("hint");
        if (StringUtils.isEmpty(hint)) {
            owner.view.showError(code);
        } else {
            owner.view.showErrorMessage(code, hint);
        }
    }
}
