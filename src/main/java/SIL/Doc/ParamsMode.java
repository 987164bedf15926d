package SIL.Doc;

import SIL.Res.ResSIL;

import Util.EnumWithDesc;

/**
 * How the failure rates of a sensor or an actuator are given ("ParamsMode" property).
 * <ul>
 * <li>FACTORISED: a total rate lambda, the dangerous failure fraction (Dff) and the diagnostic
 * coverages of the dangerous and safe failures (DC, DCs).</li>
 * <li>DEVELOPED: the four rates lambda DU, DD, SU and SD.</li>
 * </ul>
 * Each form can be computed from the other (see
 * {@link SLogComponentActuSensor#updateFromFactorisedMode(boolean)}).
 */
public enum ParamsMode implements EnumWithDesc {
    FACTORISED("DLG_SIF_FACTORISED"),
    DEVELOPED("DLG_SIF_DEVELOPPED");

    /**
     * The key is looked up on each call to getDesc, not when the constant is built.
     */
    private final String _key;

    private ParamsMode(String key) {
        _key = key;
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
     * Gives the translated text; use name() wherever a stable identifier is needed.
     */
    @Override
    public String toString() {
        return getDesc();
    }
}
