/*
 * Builds the multi-line info text for a logical, for a tooltip or a view, from a
 * GetInfoUtils.GetInfoParams object. getInfo resolves the logical that is actually described and
 * its boolean reference, then runs the append steps in a fixed order. Each step checks its own
 * option under params.optionKey and params.forToolTip and ends its lines with a newline.
 * appendGateType follows the same pattern but is not called by getInfo.
 */
package Bool.Doc;

import Bool.BoolCCFUtils;
import Bool.Computation.BDDComputeTypes;
import Bool.OptionItemResultDisplayForNodes;
import Bool.Res.ResAralia;
import Bool.WithBooleanReference;

import Cvt.Graphic.GetInfoUtils;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Logical.WithLogDelegate;
import Cvt.Option.OptionsTools;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Res.ResCvt;
import Cvt.Script.ScriptItemResultList;

import Util.DigitsFormater;

import java.util.Collection;

public abstract class BoolGetInfoUtils {

    public static String getInfo(Logical logical, String optionKey, boolean forToolTip, boolean displayIdInInfo, boolean displayDescInInfo, boolean displayLawAndCCF, boolean displayResult) {
        return "";
    }

    public static String getInfo(GetInfoUtils.GetInfoParams params) {
        Logical logical = params.logical;
        // Nothing in params is touched when there is no logical.
        if (logical == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder(64);
        Logical log = null;
        Logical ref = null;
        // A delegating logical is described through its delegate, or through itself when the
        // delegate is null.
        if (logical instanceof WithLogDelegate) {
            log = ((WithLogDelegate) logical).getLogDelegate();
            if (log == null) {
                log = logical;
            }
        } else {
            log = logical;
        }
        if (log instanceof WithBooleanReference) {
            ref = (Logical) ((WithBooleanReference) log).getBooleanReference();
        }
        // params is updated in place, so the caller's object keeps the resolved logical and
        // reference afterwards.
        params.logical = log;
        params.ref = ref;

        GetInfoUtils.appendID(sb, params);
        appendName(sb, params);

        // The ID and name were written for the delegate; the description, law, results, target and
        // allocation now describe the reference when one exists.
        if (ref != null) {
            params.logical = ref;
        }

        GetInfoUtils.appendDesc(sb, params);

        appendLawCCF(sb, params);
        appendScriptItems(sb, params);
        appendTargetValue(sb, params);
        appendAllocationValue(sb, params);

        GetInfoUtils.appendAttributs(sb, params);
        GetInfoUtils.removeLastCR(sb);
        GetInfoUtils.appendReportLoc(sb, params);
        GetInfoUtils.removeLastCR(sb);
        return sb.toString();
    }

    public static void appendLawCCF(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        if (!params.displayLawAndCCF) {
            return;
        }
        Logical log = params.logical;
        // Behavior
        ComputeBehavior behavior = (ComputeBehavior) log.getProperty("Behavior");
        // A behavior other than DEFAULT replaces the whole CCF and law part with its short
        // description; the initiator line is still added afterwards.
        boolean withBehavior = behavior != null && behavior != ComputeBehavior.DEFAULT;
        if (withBehavior) {
            sb.append(behavior.getShortDesc());
            sb.append("\n");
        } else {
            // CCF
            boolean ccfNuclear = false;
            StringBuilder sbCCF = new StringBuilder();
            // CCFs are listed only for failure modes with the "ccf" option on for this display.
            // Any CCF whose type is not BETA_TOTAL sets ccfNuclear; for example, one BETA_TOTAL
            // and one other CCF are both listed, but the law line is hidden.
            if (log instanceof FailureMode) {
                boolean displayCCF = ((ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "ccf")).getValue(params.forToolTip);
                if (displayCCF) {
                    Collection<LogCCF> ccfs = BoolCCFUtils.getCCF(log);
                    if (!ccfs.isEmpty()) {
                        sbCCF.append("ccf : ");
                        for (LogCCF logCCF : ccfs) {
                            CCFType type = (CCFType) logCCF.getProperty("Type");
                            if (type != CCFType.BETA_TOTAL) {
                                ccfNuclear = true;
                            }
                            sbCCF.append(logCCF.getExport() + " ");
                        }
                        sbCCF.append("\n");
                    }
                }
            }
            // Law
            ViewOrToolTipOption optionItem = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "Law");
            // The law line needs the "Law" option to be present and on, and ccfNuclear to be
            // false.
            if (optionItem != null && !ccfNuclear && optionItem.getValue(params.forToolTip)) {
                Law law = (Law) log.getProperty("Law");
                if (law != null) {
                    // On any exception the error text is appended after whatever writeForUser had
                    // already put into sb, and the line is then closed as usual.
                    try {
                        law.writeForUser(sb, log.getDoc().getLogicalManager().getEvaluateHelper(), null, params.opts);
                    } catch (Exception e) {
                        // on revient au Law: <erreur>
                        sb.append("Law : <error>");
                    }
                    sb.append("\n");
                }
            }
            // ajout des CCF s'il y en a.
            sb.append(sbCCF.toString());
        }
        // initiator
        if (log.isBoolProperty("Initiator")) {
            sb.append(ResAralia.getString("MENU_TOOLS_INITIATOR"));
            sb.append("\n");
        }

    }

    public static void appendGateType(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        // Gate
        IGate gate = (IGate) params.logical;
        GateType gateType = gate.getGateType();
        ViewOrToolTipOption opt = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "KofN");
        // With no KofN option, every gate type reaches the switch; with the option present, only
        // KOFN and CARD gates are shown, and only when it is on.
        if (opt == null || (opt.getValue(params.forToolTip) && (gateType == GateType.KOFN || gateType == GateType.CARD))) {
            switch (gateType) {
                case OR:
                    break;
                case KOFN:
                case CARD:
                    // si plus d'un child, on affiche la valeur k
                    int N = gate.getChildren().size();
                    if (N > 1) {
                        sb.append(gate.getK());
                        if (gateType == GateType.CARD) {
                            sb.append(",");
                            sb.append(gate.getAtMost());
                        }
                        sb.append("/");
                        sb.append(N);
                        sb.append("\n");
                    }
                    break;
                default:
                    sb.append(gateType.getDesc());
                    sb.append("\n");
                    break;
            }
        }
    }

    public static void appendScriptItems(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        if (!params.displayResult) {
            return;
        }
        ScriptItemResultList scriptsList = (ScriptItemResultList) params.opts.getProperty(params.optionKey, "AddInfoString");
        if (scriptsList != null && scriptsList.size() > 0) {
            // Runs only with displayResult. params.logical must be a DagVariable, since the
            // scripts are evaluated for its variable name, and a newline follows only when the
            // evaluation reports output.
            boolean withInfo = OptionItemResultDisplayForNodes.evaluateResult(params.logical.getDoc(), scriptsList, ((DagVariable) params.logical).getVariableName(), sb);
            if (withInfo) {
                sb.append("\n");
            }

        }
    }
    private static final String TARGET = ResCvt.getString("DLG_TARGET_VALUE");

    public static void appendTargetValue(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        ViewOrToolTipOption targetValue = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "TargetValue");
        if (targetValue != null && targetValue.getValue(params.forToolTip)) {
            Double objectif = params.logical.getFloatProperty("TgtValue");
            // Only a non-NaN target above zero is shown, as the localized label, "=" and the value
            // formatted with the Digits option.
            if (!objectif.isNaN() && objectif > 0) {
                sb.append(TARGET);
                sb.append("=");
                DigitsFormater format = (DigitsFormater) params.opts.getProperty("Digits", "Format");
                sb.append(format.format(objectif));
                sb.append("\n");
            }
        }
    }
    private static final String ALLOC = ResCvt.getString("DLG_ALLOCATION_VALUE");

    public static void appendAllocationValue(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        Logical log = params.logical;
        if (!(log instanceof WithAllocation)) {
            return;
        }
        // Options come from the logical's own document, not from params.opts as in the other
        // steps.
        OptionsTools opts = log.getDoc().getDocOptions();
        ViewOrToolTipOption targetValue = (ViewOrToolTipOption) opts.getProperty(params.optionKey, "AllocValue");
        if (targetValue != null && targetValue.getValue(params.forToolTip)) {
            double allocation = ((WithAllocation) log).getAllocation();
            if (!Double.isNaN(allocation) && allocation > 0) {
                DigitsFormater format = (DigitsFormater) opts.getProperty("Digits", "Format");
                sb.append(ALLOC);
                sb.append("=");
                sb.append(format.format(allocation));
                // on ajoute le pourcentage de la proba par rapport a l'allocation.
                double trueProba = BooleanManagerUtils.getLastValue(log, BDDComputeTypes.PR);
                sb.append(" (");
                // Shows the last PR result relative to the allocation: allocation 1e-3 and PR 5e-4
                // give 50, printed with the normal percent format; PR 5e-6 gives 0.5, which is
                // below 1, so the higher-precision format is used.
                double percent = trueProba / allocation * 100.0;
                if (percent >= 1.0) {
                    sb.append(DigitsFormater.getPercentDF().format(percent));
                } else {
                    sb.append(DigitsFormater.getPercentDFPrecision().format(percent));
                }
                sb.append("%)");
                sb.append("\n");
            }
        }
    }

    public static void appendName(StringBuilder sb, GetInfoUtils.GetInfoParams params) {
        // The "Name" option is read without a null check, so it must exist under params.optionKey.
        if (((ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "Name")).getValue(params.forToolTip)) {
            // Tooltips show the export of the described logical and, when there is a reference, a
            // "Ref = " line with its export. Other displays show only the Name property, taken
            // from the reference if there is one.
            if (params.forToolTip) {
                sb.append(params.logical.getExport());
                sb.append("\n");
                if (params.ref != null) {
                    sb.append("Ref = ");
                    sb.append(params.ref.getExport());
                    sb.append("\n");
                }
            } else {
                Logical log = params.ref == null ? params.logical : params.ref;
                sb.append(log.getProperty("Name"));
                sb.append("\n");
            }
        }
    }
}
