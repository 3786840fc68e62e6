/*
 * Bridges TextToSpeech initialization to a TtsInitCallback and hands over the engine created by
 * the TtsSource that owns this listener.
 */
package com.fenvolia.common;

import android.speech.tts.TextToSpeech;

import promises.TtsInitCallback;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final TtsSource ttsSource;
    final TtsInitCallback callback;

    TtsInitListener(TtsSource ttsSource, TtsInitCallback ttsInitCallback) {
        this.ttsSource = ttsSource;
        this.callback = ttsInitCallback;
    }

    @Override
    public void onInit(int status) {
        // Any status but TextToSpeech.SUCCESS rejects the callback.
        if (status != TextToSpeech.SUCCESS) {
            this.callback.onError(new RuntimeException("Couldn't initialize TTS"));
            return;
        }
        // The engine is read from the source at call time rather than captured when the listener
        // is constructed.
        this.callback.onSuccess(TtsSource.getTts(this.ttsSource));
    }
}
