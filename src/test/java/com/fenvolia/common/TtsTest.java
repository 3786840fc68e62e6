/*
 * Checks that createTtsAsync emits its TextToSpeech only after the engine reports success, and
 * ends with an error when the engine reports failure. The tests fire the engine's init callback
 * themselves through Robolectric's shadow. A TtsProgressListener set on the engine must then hear
 * the end of an utterance under its id.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.observers.TestObserver;

/**
 * Speaking through Android's TextToSpeech, started by TtsProgressListener.createTtsAsync.
 */
@RunWith(RobolectricTestRunner.class)
public class TtsTest {
    @Test
    public void speaksOnceTheEngineHasStarted() {
        TestObserver<TextToSpeech> started = TtsProgressListener.createTtsAsync(RuntimeEnvironment.getApplication()).test();
        // The engine is created on subscription, which test() performs, so the instance already
        // exists here.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Nothing is emitted until init reports.
        started.assertEmpty();
        // the engine service reports that it has started, as on a device
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        started.assertValue(tts);

        List<String> done = new ArrayList<>();
        // Only onDone records anything; the other callbacks are left empty.
        tts.setOnUtteranceProgressListener(new TtsProgressListener() {
            @Override
            public void onInit(int status) {
            }

            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                done.add(utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
        tts.speak("Hello there", TextToSpeech.QUEUE_FLUSH, null, "greeting");
        // Idling the main looper lets queued callbacks run before done is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Hello there", shadowOf(tts).getLastSpokenText());
        assertEquals(List.of("greeting"), done);
    }

    @Test
    public void engineThatFailsToStartEndsWithError() {
        TestObserver<TextToSpeech> started = TtsProgressListener.createTtsAsync(RuntimeEnvironment.getApplication()).test();
        // ERROR from the engine becomes an error with a fixed message instead of a value.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        started.assertErrorMessage("Couldn't initialize TTS");
    }
}
