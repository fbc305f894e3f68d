// Stand-in for the speech SDK's error, handed to onEnd when an upload or a recognition failed.
package com.iflytek.speech;

public class SpeechError {
}
