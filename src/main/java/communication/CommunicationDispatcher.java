package communication;

import com.fenvolia.log.ActivityLogTabs;

/**
 * Picks the data class of an app-to-app communication by its type (the class's name) and hands
 * the JSON and the class to the callback. An unknown type is logged and not handled.
 */
public final class CommunicationDispatcher {
    private CommunicationDispatcher() {
    }

    public static CommunicationResult dispatch(String type, String dataJson, CommunicationCallback callback) {
        Class dataClass;
        try {
            dataClass = Class.forName(String.valueOf(type));
        } catch (ClassNotFoundException e) {
            ActivityLogTabs.log("Unknown communication type: " + type, "Communication");
            return null;
        }
        return callback.handle(dataJson, dataClass);
    }
}
