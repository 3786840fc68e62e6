/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. A Result is anything that carries a Status, as in the real API.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
