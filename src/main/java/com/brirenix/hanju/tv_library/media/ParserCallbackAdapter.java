package com.brirenix.hanju.tv_library.media;

import android.os.Bundle;

import com.brirenix.hanju.tv_library.media.record.PlayRecordStore;

/**
 * Passes PlayRecordStore results back into the parser's load and retry logic.
 */
class ParserCallbackAdapter implements PlayRecordStore.Callback {

	final VideoParser parser;

	ParserCallbackAdapter(VideoParser parser) {
		this.parser = parser;
	}

	@Override
	public void onSourceLoaded(boolean init) {
		if (init) {
			parser.retryLoad();
		} else {
			parser.notifyCallback(false);
		}
	}

	@Override
	public void onSourceFailed(boolean init, Bundle data) {
		// An init result fails at once with 10002. Any other result goes through onParseError's
		// retries.
		if (init) {
			parser.notifyParseFailed(10002, data);
		} else {
			parser.onParseError("", 10002, data);
		}
	}
}
