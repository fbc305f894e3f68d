// Stand-in for the speech SDK's settings: only the sample rate that voicecall sets.
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE { rate16k }
}
