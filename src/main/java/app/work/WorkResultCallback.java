package app.work;

import androidx.work.e_2;

/**
 * Reports a finished work operation with its result, or an error message.
 */
public interface WorkResultCallback {
    void onResult(String operation, e_2 result);
    void onError(String error);
}
