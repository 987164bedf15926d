package Risk;

import Cvt.Document;
import Cvt.Res.ResCvt;
import Cvt.UseMode.UseMode;

/**
 * Default use mode of the risk models: every law may be used, the probabilities are numbers.
 */
public class UseModeRiskDefault extends UseMode {

    /** Key of the option of this mode */
    public static final String OPT_KEY = "UseModeRiskDefault";

    public UseModeRiskDefault() {
        super(ResCvt.USEMODE_DEFAULT, ResCvt.USEMODE_DEFAULT_TIP, OPT_KEY);
    }

    /**
     * @param doc a document
     * @return true when the document is in the default mode of the risk models
     */
    public static boolean isCurrent(Document doc) {
        // The mode is recognized by OPT_KEY alone; it is the same key the constructor registers,
        // so both must change together.
        return isCurrent(doc, OPT_KEY);
    }
}
