package promises;

import android.speech.tts.TextToSpeech;

/**
 * Told once a TextToSpeech engine has finished starting, or failed to.
 */
public interface TtsInitCallback {
    void onSuccess(TextToSpeech tts);

    void onError(Throwable error);
}
