package com.fenvolia.reactive.rx.startactivityforresult;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Starts an activity for a result from a FragmentActivity, as a Single. The request goes to the
 * object getNewFragment makes for the activity (by default this one), which builds the intent
 * (getIntent), converts an OK result (convertResults) and turns any other into an error
 * (handleResultNotOk). Results come through the activity's ActivityResultRegistry.
 */
public abstract class RxStartActivityForResult {
    private FragmentActivity activity;
    private RxStartActivityForResult fragment;
    private SingleEmitter<Object> emitter;

    public RxStartActivityForResult() {
    }

    public RxStartActivityForResult(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * The object that starts the request's activity and gets its result, made once.
     */
    public Object getFragment(ActivityRequest request) {
        if (fragment == null) {
            fragment = getNewFragment();
            fragment.activity = activity;
        }
        return fragment;
    }

    protected RxStartActivityForResult getNewFragment() {
        return this;
    }

    protected Intent getIntent(ActivityRequest request) {
        return null;
    }

    protected String getResultNotOkMessage() {
        return "Cancelled";
    }

    protected void handleResultNotOk(Intent data) {
        onError(new Exception(getResultNotOkMessage()));
    }

    protected Object convertResults(Intent data) throws Exception {
        return data;
    }

    public void onError(Throwable error) {
        if (emitter != null) emitter.tryOnError(error);
    }

    @SuppressWarnings("unchecked")
    public <T> Single<T> startActivityForResult(ActivityRequest request) {
        return Single.<T>create(emitter -> ((RxStartActivityForResult) getFragment(request)).start(request, (SingleEmitter<Object>) emitter))
                .subscribeOn(AndroidSchedulers.mainThread());
    }

    @SuppressWarnings("unchecked")
    private void start(ActivityRequest request, SingleEmitter<Object> emitter) {
        Intent intent = getIntent(request);
        if (intent == null) {
            emitter.onError(new IllegalArgumentException("Nothing to start"));
            return;
        }
        this.emitter = emitter;
        ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register(getClass().getName() + request.getRequestCode(),
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    launcher[0].unregister();
                    if (result.getResultCode() != Activity.RESULT_OK) {
                        handleResultNotOk(result.getData());
                        return;
                    }
                    try {
                        emitter.onSuccess(convertResults(result.getData()));
                    } catch (Exception e) {
                        onError(e);
                    }
                });
        launcher[0].launch(intent);
    }
}
