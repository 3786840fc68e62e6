package dialogs;

import android.app.Activity;

import com.fenvolia.reactive.rx.util.DialogRx;

import io.reactivex.Single;

/**
 * A message with an OK button, shown on the main thread from any thread.
 */
public class MessageDialog {
    public static Single<Boolean> show(Activity activity, String title, String message) {
        return DialogRx.showMessage(activity, title, message);
    }
}
