package promises;

/**
 * Starts a TextToSpeech engine and tells the callback when it is ready.
 */
public interface TtsInitializer {
    void subscribe(TtsInitCallback callback);
}
