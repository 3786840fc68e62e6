package events;

/**
 * Posted on the EventBus when the activity profile or a geofence status changed.
 */
public class ProfileChangedEvent {
}
