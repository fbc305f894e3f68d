// Stand-in for the speech SDK's grammar upload, whose cloud service can't be had here: show()
// "uploads" at once, answering a grammar id made from the content; empty content is refused.
package com.iflytek.ui;

import android.content.Context;

import com.iflytek.speech.SpeechError;

import java.util.UUID;

public class UploadDialog {
	private byte[] content;
	private String name;
	private UploadDialogListener listener;

	public UploadDialog(Context context, String params) {
	}

	public void setContent(byte[] content, String params, String name) {
		this.content = content;
		this.name = name;
	}

	public void setListener(UploadDialogListener listener) {
		this.listener = listener;
	}

	public void show() {
		if (content.length == 0) {
			listener.onEnd(new SpeechError());
			return;
		}
		listener.onDataUploaded(name, UUID.nameUUIDFromBytes(content).toString());
		listener.onEnd(null);
	}
}
