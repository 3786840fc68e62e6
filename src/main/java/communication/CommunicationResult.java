package communication;

/**
 * What handling a communication gives back to the sending app; null when there is nothing.
 */
public class CommunicationResult {
}
