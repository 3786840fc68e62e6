/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. A geofence is only data here: the request id, the transitions asked
 * for and the circle, kept in the GeofencingClient registry. Expiration and notification
 * responsiveness are accepted and ignored, because there is no geofencing engine to apply them.
 */
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    int getTransitionTypes();

    double getLatitude();

    double getLongitude();

    float getRadius();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setNotificationResponsiveness(int notificationResponsivenessMs) {
            return this;
        }

        public Geofence build() {
            final String requestId = this.requestId;
            final int transitionTypes = this.transitionTypes;
            final double latitude = this.latitude;
            final double longitude = this.longitude;
            final float radius = this.radius;
            return new Geofence() {
                @Override
                public String getRequestId() {
                    return requestId;
                }

                @Override
                public int getTransitionTypes() {
                    return transitionTypes;
                }

                @Override
                public double getLatitude() {
                    return latitude;
                }

                @Override
                public double getLongitude() {
                    return longitude;
                }

                @Override
                public float getRadius() {
                    return radius;
                }

                @Override
                public String toString() {
                    return "Geofence{" + requestId + " transitions=" + transitionTypes + " at " + latitude + ","
                            + longitude + " r=" + radius + "}";
                }
            };
        }
    }
}
