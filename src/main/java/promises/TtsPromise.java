package promises;

import android.speech.tts.TextToSpeech;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposables;

/**
 * A TextToSpeech engine that is ready to speak: each subscription starts one through the
 * initializer and gets it once it has started.
 */
public final class TtsPromise extends Single<TextToSpeech> {
    private final TtsInitializer initializer;

    private TtsPromise(TtsInitializer initializer) {
        this.initializer = initializer;
    }

    public static TtsPromise create(TtsInitializer initializer) {
        return new TtsPromise(initializer);
    }

    @Override
    protected void subscribeActual(SingleObserver<? super TextToSpeech> observer) {
        observer.onSubscribe(Disposables.empty());
        initializer.subscribe(new TtsInitCallback() {
            @Override
            public void onSuccess(TextToSpeech tts) {
                observer.onSuccess(tts);
            }

            @Override
            public void onError(Throwable error) {
                observer.onError(error);
            }
        });
    }
}
