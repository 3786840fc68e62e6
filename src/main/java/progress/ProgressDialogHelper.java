package progress;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

/**
 * A progress dialog that may be shown and dismissed from any thread: both are posted to the main
 * thread, in order.
 */
public final class ProgressDialogHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;

    private ProgressDialogHelper() {
    }

    public static ProgressDialogHelper show(Activity activity, String title, String message) {
        ProgressDialogHelper helper = new ProgressDialogHelper();
        helper.handler.post(() -> helper.dialog = ProgressDialog.show(activity, title, message));
        return helper;
    }

    public void dismiss() {
        handler.post(() -> {
            if (dialog != null) dialog.dismiss();
        });
    }
}
