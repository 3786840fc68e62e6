/*
 * Creates a TextToSpeech engine on subscribe and reports its initialization through a
 * TtsInitListener tied to this source.
 */
package com.fenvolia.common;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import promises.TtsInitCallback;
import promises.TtsInitializer;

class TtsSource implements TtsInitializer {
    private TextToSpeech tts;
    final Context context;

    TtsSource(Context context) {
        this.context = context;
    }

    static TextToSpeech getTts(TtsSource ttsSource) {
        return ttsSource.tts;
    }

    @Override
    public void subscribe(TtsInitCallback ttsInitCallback) {
        // Each subscribe builds a new engine and replaces the stored one.
        this.tts = new TextToSpeech(this.context, new TtsInitListener(this, ttsInitCallback));
    }
}
