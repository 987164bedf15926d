package SIL.Ihm;

/**
 * A panel of the SIL that follows the SIF shown: it registers the listeners that give it the SIF
 * of the current document, of the current page and of the selection.
 */
public interface SEventListener {

    /** Follows the change of the current document. */
    void registerSIFChangeDocListener();

    /** Follows the change of the current page (each SIF is on its own page). */
    void registerSIFChangePageListener();

    /** Follows the selection in the view. */
    void registerSIFChangeSelectionListener();
}
