// Stand-in for the speech SDK's grammar upload callbacks.
package com.iflytek.ui;

import com.iflytek.speech.SpeechError;

public interface UploadDialogListener {
	void onDataUploaded(String name, String grammarId);

	void onEnd(SpeechError error);
}
