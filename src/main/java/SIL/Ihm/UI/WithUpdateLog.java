package SIL.Ihm.UI;

/**
 * A view of a logical that can show again the values of the logical.
 */
public interface WithUpdateLog {

    /** Shows again the values of the logical. */
    void updateFromLog();
}
