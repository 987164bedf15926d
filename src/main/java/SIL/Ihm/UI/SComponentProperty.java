package SIL.Ihm.UI;

/**
 * A control of a panel of a component of a SIF bound to one property of the logical.
 */
public interface SComponentProperty extends SComponentForSILPanel {

    /** @return the key of the property shown */
    String getProperty();
}
