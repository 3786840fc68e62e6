/*
 * Gets one location through CallbackTask. The builder carries the context, the priority and the
 * timeout. The task starts a TimedLocationListener, and its callback supplies the task's result.
 */
package com.fenvolia.common;

import android.content.Context;
import android.location.Location;

/**
 * Waits for the first fresh location of the given priority (TimedLocationListener's answer).
 */
public class LocationFetcher extends TimedFutureTask<Location> {
    public LocationFetcher(LocationFetcherTask task) {
        super(task);
    }

    public static class LocationFetcherBuilder extends SyncActionArgsBase {
        final Context context;
        final Integer priority;

        public LocationFetcherBuilder(Context context, Integer priority) {
            this.context = context;
            this.priority = priority;
        }
    }

    public static class LocationFetcherTask extends CallbackTask<Location> {
        public LocationFetcherTask(LocationFetcherBuilder builder) {
            super(builder);
        }

        @Override
        protected boolean doOnStart(SyncActionArgsBase args) {
            LocationFetcherBuilder builder = (LocationFetcherBuilder) args;
            // The listener isn't kept. Its callback calls setResult, which releases the waiting
            // call(), and call() returns that location.
            new TimedLocationListener(builder.context, location -> setResult((Location) location), builder.priority, builder.getTimeOutMillis());
            // Returning true makes call() wait for setResult instead of giving null at once.
            return true;
        }
    }
}
