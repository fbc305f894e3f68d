// Stand-in for the speech SDK's recognition result: only the text that voicecall reads.
package com.iflytek.speech;

public class RecognizerResult {
	public String text;
}
