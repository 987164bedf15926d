package SIL.Util;

import Bool.Computation.Cuts.BDDCAResultCuts;
import Bool.SRS.LogSRS;

import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentActuSensor;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;

import Util.EnumWithDesc;
import Util.Logging.GRIFMessages;

/**
 * Architectural constraints of the standards of functional safety: the highest SIL that a part
 * of a SIF may claim given its hardware fault tolerance (HFT), and the checks of the SIF and of
 * the components against the standard.
 * <p>
 * The HFT of a part is the order of its shortest cut set of failed components minus one (a part
 * that fails as soon as one component fails has an HFT of 0). The standards give the HFT required
 * for each SIL:
 * <ul>
 * <li>IEC 61508 route 1H: from the HFT, the safe failure fraction (SFF) of the components and their
 * type (A: behaviour on failure completely determined, "DetCar" F; B otherwise);</li>
 * <li>IEC 61508 route 2H: SIL 1 and SIL 2 in low demand need HFT 0, SIL 2 in high demand and SIL 3
 * need HFT 1, SIL 4 needs HFT 2 (7.4.4.3.2 lets type A parts reach SIL 2 with HFT 0 whatever the
 * demand);</li>
 * <li>IEC 61511 (2003): HFT 0 for SIL 1, 1 for SIL 2, 2 for SIL 3, no SIL 4;</li>
 * <li>IEC 61511 (2016, table 6): SIL 1 and SIL 2 in low demand need HFT 0, SIL 2 in high demand
 * and SIL 3 need HFT 1, SIL 4 needs HFT 2 (11.4.6: the HFT required for SIL 1 to 3 is reduced by
 * one).</li>
 * </ul>
 */
public abstract class StandardIEC {

    /** The standards known, with their edition and variant. */
    public enum IEC implements EnumWithDesc {
        IEC_61508("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508", "EXPORT_PDF_STANDARD_IEC_61508"),
        IEC_61508_2H("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H", "EXPORT_PDF_STANDARD_IEC_61508_2H"),
        IEC_61508_2H_7_4_4_3_2("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61508_2H_7_4_4_3_2", "EXPORT_PDF_STANDARD_IEC_61508_2H_7_4_4_3_2"),
        IEC_61511("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511", "EXPORT_PDF_STANDARD_IEC_61511"),
        IEC_61511_2016("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016", "EXPORT_PDF_STANDARD_IEC_61511_2016"),
        IEC_61511_2016_11_4_6("MENU_DATA_AND_COMPUTE_STANDARD_IEC_61511_2016_11_4_6", "EXPORT_PDF_STANDARD_IEC_61511_2016_11_4_6");

        private final String _key;
        private final String _exportKey;

        private IEC(String key, String exportKey) {
            _key = key;
            _exportKey = exportKey;
        }

        /** @return the resource key of the name of the standard */
        public String getKey() {
            return _key;
        }

        @Override
        public String getDesc() {
            return ResSIL.getString(_key);
        }

        /** @return the name of the standard in the reports */
        public String getExportDesc() {
            return ResSIL.getString(_exportKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }

        /** @return the rules of this standard */
        public StandardIEC getVersion() {
            // The stateless rules are shared singletons, and the variants with a flag are built
            // anew. The default branch serves IEC_61511_2016_11_4_6, and any constant added later
            // would fall into it too.
            switch (this) {
            case IEC_61508:
                return IEC61508_1H.INSTANCE;
            case IEC_61508_2H:
                return new IEC61508_2H(false);
            case IEC_61508_2H_7_4_4_3_2:
                return new IEC61508_2H(true);
            case IEC_61511:
                return IEC61511_2003.INSTANCE;
            case IEC_61511_2016:
                return new IEC61511_2016(false);
            default:
                return new IEC61511_2016(true);
            }
        }

        /**
         * Checks a SIF against the standard.
         *
         * @return false when the SIF breaks a rule of the standard (warnings do not fail)
         */
        public boolean isCorrect(SSIF sif, GRIFMessages mess) {
            return getVersion().checkSIF(sif, mess);
        }

        /**
         * Checks a sensor or an actuator against the standard.
         *
         * @return false when the component breaks a rule of the standard
         */
        public boolean isCorrect(SLogComponentActuSensor comp, GRIFMessages mess) {
            return getVersion().checkComponent(comp, mess);
        }
    }

    /**
     * Gives the highest SIL that the architecture of a part allows.
     *
     * @param part the part
     * @param cuts the cut sets of the part in components (null when not computed)
     * @param highDemand true in high demand or continuous mode
     * @param mng the logical manager of the document
     * @return the SIL, -1 when it can not be known
     */
    public int getMaxSIL(SPart part, BDDCAResultCuts cuts, boolean highDemand, DataManager mng) {
        if (cuts == null) {
            return -1;
        }
        int hft;
        // With no cut set the part never fails, so Integer.MAX_VALUE reaches getMaxSILForHFT. Each
        // version must cope with it without overflowing.
        if (cuts.size() == 0) {
            // no set of failures makes the part fail
            hft = Integer.MAX_VALUE;
        } else {
            // The first index that holds a cut gives the HFT as that index minus one, floored at
            // 0. For example, first cuts at index 2 give HFT 1. If no index holds a cut, hft stays
            // -1 and the SIL is unknown.
            hft = -1;
            long[] orders = cuts.getOrders(false);
            for (int i = 0; i < orders.length; i++) {
                if (cuts.getNbCuts(i, false) > 0) {
                    hft = (i == 0) ? 0 : i - 1;
                    break;
                }
            }
            if (hft < 0) {
                return -1;
            }
        }
        // Whatever a version returns, the result is kept within 0 to 4.
        return Math.max(0, Math.min(4, getMaxSILForHFT(part, hft, highDemand)));
    }

    /**
     * @param part the part
     * @param hft its hardware fault tolerance (Integer.MAX_VALUE when it can not fail)
     * @param highDemand true in high demand or continuous mode
     * @return the highest SIL allowed
     */
    protected abstract int getMaxSILForHFT(SPart part, int hft, boolean highDemand);

    /** Checks a SIF; by default nothing is checked. */
    protected boolean checkSIF(SSIF sif, GRIFMessages mess) {
        return true;
    }

    /** Checks a component; by default nothing is checked. */
    protected boolean checkComponent(SLogComponentActuSensor comp, GRIFMessages mess) {
        return true;
    }

    /**
     * @return true when the behaviour of the component on failure is completely determined (type
     *         A of the IEC 61508)
     */
    protected static boolean isTypeA(SLogComponent comp) {
        // Only F counts as type A. Every other value, NS included, is treated as type B.
        return comp.getTrueProperty("DetCar") == SLogComponent.SifComponentDeterminatedChar.F;
    }

    /**
     * @return the required SIL of the SIF, -1 when it has no requirement
     */
    protected static int getRequiredSIL(SSIF sif) {
        LogSRS srs = sif.getSRS();
        // A SIF without an SRS has no requirement and gives -1.
        return (srs == null) ? -1 : srs.getRequieredSIL();
    }

    /**
     * IEC 61508, route 1H: tables 2 (type A) and 3 (type B) of the part 2.
     */
    private static final class IEC61508_1H extends StandardIEC {
        static final IEC61508_1H INSTANCE = new IEC61508_1H();

        /** SIL by SFF band (lines) and HFT 0, 1, 2 (columns) for type A elements. */
        private static final int[][] TYPE_A = { { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 4 }, { 3, 4, 4 } };
        /** Same for type B elements (0: not allowed). */
        private static final int[][] TYPE_B = { { 0, 1, 2 }, { 1, 2, 3 }, { 2, 3, 4 }, { 3, 4, 4 } };

        @Override
        protected int getMaxSILForHFT(SPart part, int hft, boolean highDemand) {
            // The SFF is the lowest over the sensors and actuators. Unknown (NaN) values are
            // skipped. When all of them are unknown, it stays 1.0, which is the highest band.
            double sff = 1.0;
            boolean typeA = true;
            boolean withInstrument = false;
            for (SLogComponent comp : part.getAllComponentsRec(true)) {
                if (comp instanceof SLogComponentActuSensor) {
                    SLogComponentActuSensor actuSensor = (SLogComponentActuSensor) comp;
                    double compSff = actuSensor.getSafeFailureFraction();
                    if (!Double.isNaN(compSff)) {
                        sff = Math.min(sff, compSff);
                    }
                    // One component that is not type A makes the whole part type B.
                    typeA &= isTypeA(comp);
                    withInstrument = true;
                }
            }
            // A part without any sensor or actuator gets no architectural limit.
            if (!withInstrument) {
                return 4;
            }
            int band;
            // The bands are below 60 %, 60 to 90 %, 90 to 99 %, and 99 % or more. For example, SFF
            // 0.95 with HFT 1 on type B gives band 2, column 1, SIL 3.
            if (sff < 0.6) {
                band = 0;
            } else if (sff < 0.9) {
                band = 1;
            } else if (sff < 0.99) {
                band = 2;
            } else {
                band = 3;
            }
            // An HFT above 2, Integer.MAX_VALUE included, uses the HFT 2 column. When called from
            // getMaxSIL, hft is never negative.
            int col = Math.min(hft, 2);
            return typeA ? TYPE_A[band][col] : TYPE_B[band][col];
        }

        @Override
        protected boolean checkSIF(SSIF sif, GRIFMessages mess) {
            for (SPart part : sif.getSons()) {
                // Manually configured parts only raise a warning. The check never fails here.
                if (part.isTrueProperty(SPart.PROP_PART_ACTIVATE_CONFIG_MANUAL)) {
                    GRIFMessageLog.addLogicalWarning(mess, part, ResSIL.getString("VERIFY_IEC_61508_1H_MANUAL"));
                }
            }
            return true;
        }

        @Override
        protected boolean checkComponent(SLogComponentActuSensor comp, GRIFMessages mess) {
            // An NS component is neither type A nor type B for this route, so it fails the check.
            if (comp.getTrueProperty("DetCar") == SLogComponent.SifComponentDeterminatedChar.NS) {
                GRIFMessageLog.addLogicalError(mess, comp, ResSIL.getString("VERIFY_IEC_61508_NON_A_B"));
                return false;
            }
            return true;
        }
    }

    /**
     * IEC 61508, route 2H (7.4.4.3.1); with 7.4.4.3.2, type A parts reach SIL 2 with HFT 0 whatever
     * the demand.
     */
    private static final class IEC61508_2H extends StandardIEC {
        private final boolean _withTypeAException;

        IEC61508_2H(boolean withTypeAException) {
            _withTypeAException = withTypeAException;
        }

        @Override
        protected int getMaxSILForHFT(SPart part, int hft, boolean highDemand) {
            // For example, HFT 1 gives SIL 3 in either mode. HFT 0 gives SIL 2 in low demand and
            // SIL 1 in high demand, unless the exception below applies.
            if (hft >= 2) {
                return 4;
            }
            if (hft == 1) {
                return 3;
            }
            if (!highDemand) {
                return 2;
            }
            // Every sensor and actuator must be type A. A part without any of them counts as type
            // A.
            if (_withTypeAException) {
                boolean typeA = true;
                for (SLogComponent comp : part.getAllComponentsRec(true)) {
                    if (comp instanceof SLogComponentActuSensor) {
                        typeA &= isTypeA(comp);
                    }
                }
                return typeA ? 2 : 1;
            }
            return 1;
        }

        /**
         * 7.4.4.3.4: a type B element needs a diagnostic coverage of 60 % at least.
         */
        @Override
        protected boolean checkComponent(SLogComponentActuSensor comp, GRIFMessages mess) {
            // The DC is compared in percent. An unknown DC raises no warning, and the check always
            // passes.
            if (!isTypeA(comp)) {
                double dc = comp.getNumericValue(SLogComponentActuSensor.PROPERTY_DC_D);
                if (!Double.isNaN(dc) && dc < 60.0) {
                    GRIFMessageLog.addLogicalWarning(mess, comp, ResSIL.getString("VERIFY_IEC_61508_7_4_4_3_4_DC_MIN_60"));
                }
            }
            return true;
        }
    }

    /**
     * IEC 61511, edition 2003: HFT 0 for SIL 1, 1 for SIL 2, 2 for SIL 3; SIL 4 is not covered.
     */
    private static final class IEC61511_2003 extends StandardIEC {
        static final IEC61511_2003 INSTANCE = new IEC61511_2003();

        @Override
        protected int getMaxSILForHFT(SPart part, int hft, boolean highDemand) {
            // The sum is widened to long because hft can be Integer.MAX_VALUE, and int hft + 1
            // would wrap to a negative value. For example, HFT 0 gives 1 and HFT 5 gives 3.
            return (int) Math.min(3L, (long) hft + 1L);
        }

        @Override
        protected boolean checkSIF(SSIF sif, GRIFMessages mess) {
            // Only a required SIL 4 warns. A SIF with no requirement (-1) is not flagged.
            if (getRequiredSIL(sif) >= 4) {
                GRIFMessageLog.addLogicalWarning(mess, sif, ResSIL.getString("DLG_SIF_SIL4_NOT_REACHABLE_OLD_STANDARD"));
            }
            return true;
        }
    }

    /**
     * IEC 61511, edition 2016, table 6; with 11.4.6, the HFT required for SIL 1 to 3 is reduced by
     * one.
     */
    private static final class IEC61511_2016 extends StandardIEC {
        private final boolean _reduced;

        IEC61511_2016(boolean reduced) {
            _reduced = reduced;
        }

        @Override
        protected int getMaxSILForHFT(SPart part, int hft, boolean highDemand) {
            if (hft >= 2) {
                return 4;
            }
            // With the reduction, HFT 0 and HFT 1 both reach SIL 3, whatever the demand.
            if (_reduced) {
                return 3;
            }
            if (hft == 1) {
                return 3;
            }
            return highDemand ? 1 : 2;
        }
    }

}
