package communication;

/**
 * Handles one communication: its JSON and the data class its type names.
 */
public interface CommunicationCallback {
    CommunicationResult handle(String dataJson, Class dataClass);
}
