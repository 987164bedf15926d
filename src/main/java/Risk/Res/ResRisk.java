package Risk.Res;

import Cvt.Res.ResCvt;

/**
 * Text resources of the Risk module. The bundle named by {@link #RESOURCES} is added to the
 * application bundles by DAppl and BoolMultiAppl; the lookups themselves go through ResCvt, which
 * searches every registered bundle.
 */
public final class ResRisk {

    /**
     * Bundle of the Risk texts, named after the module prefix "D" like the other modules
     * (Petro: OStringResources, Flex: UStringResources): "Risk.Res.DStringResources".
     */
    public static final String RESOURCES = ResRisk.class.getPackage().getName() + ".DStringResources";

    private ResRisk() {
    }

    /**
     * @param id the resource key
     * @return the text of the key, as ResCvt gives it
     */
    public static String getString(final String id) {
        return ResCvt.getString(id);
    }

    /**
     * @param idFormat the key of a MessageFormat pattern
     * @param args the arguments of the pattern
     * @return the formatted text
     */
    public static String msgFormat(final String idFormat, final Object... args) {
        return ResCvt.msgFormat(idFormat, args);
    }
}
