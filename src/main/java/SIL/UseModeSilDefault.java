package SIL;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.UseMode.UseMode;

/**
 * Default use mode of the SIL module: every architecture and every parameter may be used, nothing
 * is locked.
 */
public final class UseModeSilDefault extends UseMode {

    /**
     * Single instance: modes are compared through its option key, so no other instance is made.
     */
    private static final UseModeSilDefault __instance = new UseModeSilDefault();

    private UseModeSilDefault() {
        super(ResCvt.USEMODE_DEFAULT, ResCvt.USEMODE_DEFAULT_TIP, "UseModeSilDefault");
    }

    /**
     * @return the single default mode of the SIL module
     */
    public static UseModeSilDefault get() {
        return __instance;
    }

    /**
     * @param doc a document
     * @return true when the document is in the default mode of the SIL module
     */
    public static boolean isCurrent(Document doc) {
        // The check uses the option key of the single instance.
        return isCurrent(doc, __instance.getOptKey());
    }
}
