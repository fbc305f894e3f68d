/*
 * Shows the about screen by inflating the about layout on creation.
 */
package com.valratix;

import android.app.Activity;
import android.os.Bundle;

public class about extends Activity {
	/** 关于界面 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
	}
}
