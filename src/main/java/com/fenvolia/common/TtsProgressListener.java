/*
 * Provides a factory that wraps a new TtsSource for the context in a TtsPromise; the class itself
 * adds no listener behaviour.
 */
package com.fenvolia.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import promises.TtsPromise;

abstract public class TtsProgressListener extends UtteranceProgressListener implements TextToSpeech.OnInitListener {


	public static TtsPromise createTtsAsync(final Context context) {
		return TtsPromise.create(new TtsSource(context));
	}
}
