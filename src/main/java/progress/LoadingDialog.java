package progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog shown while work runs in the background; dismiss may be called from any
 * thread.
 */
public class LoadingDialog {
    private final ProgressDialog dialog;

    private LoadingDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    public static LoadingDialog show(Activity activity, String title, String message) {
        return new LoadingDialog(ProgressDialog.show(activity, title, message));
    }

    public void dismiss() {
        new Handler(Looper.getMainLooper()).post(dialog::dismiss);
    }
}
