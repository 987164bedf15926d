/*
 * Maps a BDD variable to a display key chosen by its logical data type, and finds the SIF at the
 * root of a variable's parent chain. Both static helpers return null for a null variable.
 */
package SIL.Util;

import Cvt.Logical.Logical;

import SIL.Doc.SBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SComponentGroup;
import SIL.Doc.SLogComponent;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;

public class SBDDVariableUtils {

    /**
     * The variable must also be a Logical, since the cast is unchecked; code 500 gives the
     * component code, 501 a fixed resource key, 502 to 504 the key of the part, chanel or group
     * id, and any other code gives null.
     */
    public static String getKeyTitle(SBDDVariable var) {
        if (var == null) {
            return null;
        }
        Logical log = (Logical) var;

        // data types: component, system, part, chanel, component group
        switch (log.getDataType()) {
            case 500: {
                SLogComponent comp = (SLogComponent) log;
                return comp.getCompCode().getCode();
            }
            case 501: {
                return "DLG_SIL_CONTAINT";
            }
            case 502: {
                return ((SPart.PartID) log.getProperty("partid")).getKey();
            }
            case 503: {
                return ((SChanel.ChanelID) log.getProperty("chanelid")).getKey();
            }
            case 504: {
                return ((SComponentGroup.GroupID) log.getProperty("grpid")).getKey();
            }
            default:
                return null;
        }
    }

    public static SSIF getSif(SBDDVariable var) {
        if (var == null) {
            return null;
        }
        SBDDVariable parent;
        // A variable with no parent is its own root and is returned only when it is an SSIF.
        if (var.getParent() == null) {
            return (var instanceof SSIF) ? (SSIF) var : null;
        }
        // the root of the parent chain is the SIF
        for (parent = var.getParent(); parent.getParent() != null; parent = parent.getParent()) {
        }
        // The empty loop leaves parent on the topmost ancestor, the one whose own parent is null.
        return (SSIF) parent;
    }
}
