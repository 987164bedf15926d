package Risk;

import Bool.Law.ArlLawManager;

import Cvt.Document;
import Cvt.UseMode.UseMode;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * "Omega 25" use mode of the risk models: the probabilities of the states and barriers are given
 * by the Omega N/P law (or a constant), and the results are read as probability levels (see
 * {@link Risk.Computation.Omega25.Omega25Utils}). The laws are edited in the advanced panel only.
 */
public class UseModeRiskOmega25 extends UseMode {

    /** Key of the option of this mode */
    public static final String OPT_KEY = "UseModeRiskOmega25";

    /** The Omega N/P law of Aralia */
    public static final int OMEGA_NP_LAW = 30;

    public UseModeRiskOmega25() {
        super("USEMODE_RISK_OMEGA25", "USEMODE_RISK_OMEGA25_TIP", OPT_KEY);
    }

    @Override
    public void define() {
        // super.define() runs first, so the laws set below for key 0 are the last ones written for
        // that key.
        super.define();
        // LinkedHashSet keeps the insertion order: the Omega N/P law comes before the constant
        // law.
        Set<Integer> laws = new LinkedHashSet<Integer>();
        laws.add(Integer.valueOf(OMEGA_NP_LAW));
        laws.add(Integer.valueOf(ArlLawManager.CONSTANT_LAW));
        // key 0: the laws of every data type
        _availableLaws.put(Integer.valueOf(0), laws);
    }

    /**
     * @param doc a document (may be null)
     * @return true when the document is in the Omega 25 mode
     */
    public static boolean isCurrent(Document doc) {
        // A null document is never in this mode, and the shared check below never receives null.
        if (doc == null) {
            return false;
        }
        return isCurrent(doc, OPT_KEY);
    }
}
