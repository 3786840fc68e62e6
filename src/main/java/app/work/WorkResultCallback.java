/*
 * Receives an operation name with its result Data, or an error message.
 */
package app.work;

import androidx.work.Data;

public interface WorkResultCallback {
    void onResult(String operation, Data result);
    void onError(String error);
}
