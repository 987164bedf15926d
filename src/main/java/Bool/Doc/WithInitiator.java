package Bool.Doc;

/**
 * Interface for elements with an initiator property.
 */
public interface WithInitiator {

/**
 * Name of the initiator property.
 */
String PROP_INITITOR = "Initiator";

}
