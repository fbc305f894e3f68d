// Stand-in for the speech SDK's recognizer dialog, whose cloud service and microphone can't be
// had here: a text field takes the place of the microphone, and the words typed are what was said.
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;

import java.util.ArrayList;

public class RecognizerDialog {
	private final Context context;
	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
		this.context = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * The rate is ignored here; the real dialog records at the rate given.
	 */
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setEngine(String engine, String params, String grammarId) {
	}

	/** OK hands the typed words on as the one result; either way the dialog's end calls onEnd. */
	public void show() {
		final EditText speech = new EditText(context);
		new AlertDialog.Builder(context)
				.setTitle("请说出联系人姓名")
				.setView(speech)
				.setPositiveButton("确定", (dialog, which) -> {
					RecognizerResult result = new RecognizerResult();
					result.text = speech.getText().toString();
					ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
					results.add(result);
					listener.onResults(results, true);
				})
				.setNegativeButton("取消", null)
				.setOnDismissListener(dialog -> listener.onEnd(null))
				.show();
	}
}
