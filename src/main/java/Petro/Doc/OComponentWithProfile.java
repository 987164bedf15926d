package Petro.Doc;

import Petro.Doc.LogProp.OTabProfile;

/**
 * Component following production profiles (property "Profiles").
 */
public interface OComponentWithProfile extends OComponentWithFlow {

    /** Property holding the profiles. */
    public static final String PROP_PROFILES = "Profiles";

    /** The profiles of the component (property "Profiles"). */
    public OTabProfile getTabProfils();

    /** The profiles held by the property, null if none. */
    public OTabProfile getTabProfils(String prop);

    /** Name of the quantity array computed from the profiles. */
    public String getVarNameQt();
}
