package Petro.Doc;

import Cvt.Logical.LogZoneGeo;

/**
 * Component placed in a geographic zone (property "ZoneGeo", a LogZoneGeo, data type 54). The
 * repair teams work by zone: the Petri12 model of the component holds the index of its zone
 * ("Zone") and tells whether the team is in that zone ("TeamInZoneOK").
 */
public interface OComponentWithZoneGeo extends OComponent {

    /** Property (FormatLogicals on one LogZoneGeo) holding the zone of the component. */
    public static final String PROP_ZONE_GEO = "ZoneGeo";

    /** Name, in the model of the component, of the variable holding the index of its zone. */
    public static String getVarNameZone() {
        return "Zone";
    }

    /** Name, in the model of the component, of the variable "the team is in the zone". */
    public static String getVarNameTeamInZoneOK() {
        return "TeamInZoneOK";
    }

    /** The zone of the component, the default zone of the document when none is set. */
    public default LogZoneGeo getZoneGeo() {
        Object fl = getProperty(PROP_ZONE_GEO);
        // Only the first logical of the property counts. A property of another kind, or a first
        // logical that is not a LogZoneGeo, falls back to the document default.
        if (fl instanceof Cvt.Logical.FormatLogicals.FormatLogicals) {
            Cvt.Logical.Logical log = ((Cvt.Logical.FormatLogicals.FormatLogicals) fl).getFirstLogical();
            if (log instanceof LogZoneGeo)
                return (LogZoneGeo) log;
        }
        if (getDoc() instanceof PetroDoc)
            return ((PetroDoc) getDoc()).getDefaultZoneGeo();
        // Null is returned only when the component belongs to no PetroDoc, or to no document at
        // all.
        return null;
    }
}
