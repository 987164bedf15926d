package SIL.Doc;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * Mode of operation of a safety function ("request" property of an SRS and of a system of SIF),
 * which decides the measure of its failures.
 * <ul>
 * <li>PFD_LOW: low demand mode, measured by the average probability of failure on demand (PFDavg).</li>
 * <li>PFH_HIGH: high demand mode, measured by the average frequency of dangerous failures (PFH).</li>
 * <li>PFH_CONT: continuous mode, measured by the PFH as well.</li>
 * </ul>
 */
public enum RequestModeType implements EnumWithDesc {
    PFD_LOW("DLG_SIF_REQUEST_MODE_PFD_LOW"),
    PFH_HIGH("DLG_SIF_REQUEST_MODE_PFH_HIGH"),
    PFH_CONT("DLG_SIF_REQUEST_MODE_PFH_CONT");

    private final String _key;

    private RequestModeType(String key) {
        _key = key;
    }

    /**
     * @return true for the modes measured by the PFDavg (low demand), false for those measured
     *         by the PFH
     */
    public boolean isPFD() {
        // PFH_HIGH and PFH_CONT both give false, since both are measured by the PFH. A further low
        // demand mode would have to be added here.
        return this == PFD_LOW;
    }

    @Override
    public String getDesc() {
        return ResSIL.getString(_key);
    }

    @Override
    public EnumWithDesc[] getValues() {
        return values();
    }

    /**
     * Gives the translated text; name() is the stable identifier.
     */
    @Override
    public String toString() {
        return getDesc();
    }
}
