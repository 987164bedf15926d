package Plugins.Beta61508;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Plugins.Beta61508.Enum.BetaFailureType;
import Plugins.Beta61508.Res.ResBetaPlugin;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.EnumWithDesc;
import Util.Logging.GRIFMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Common cause factors β and βD defined in the manner of IEC 61508-6 annex D.
 * <ul>
 * <li>The measures against common cause failures of table D.1 that are applied ("c." properties)
 * give their X and Y scores ("x." and "y." properties, entered from the table for the nature of
 * the subsystem: logic solver or sensors/final elements).</li>
 * <li>Z (property "Z") comes from the diagnostic coverage (tables D.2 and D.3).</li>
 * <li>The scores S = X + Y and SD = X (Z + 1) + Y give the factors βint and βD,int (table D.4).</li>
 * <li>With "autokoon", the factors are multiplied by the factor of the MooN architecture of the
 * variable (table D.5).</li>
 * <li>With "betaPrct", the values given are in percent (the SIL variables hold their β in
 * percent).</li>
 * </ul>
 * For a constant (data type 101), "FailureType" chooses which of β and βD gives its value.
 */
public class BetaLogProps extends PluginLogPropsValue {

    public static final String PROP_NATURE = "nature";
    public static final String PROP_Z = "Z";
    public static final String PROP_AUTOKOON = "autokoon";
    public static final String PROP_BETA_PRCT = "betaPrct";
    public static final String PROP_FAILURE_TYPE = "FailureType";

    /** Prefix of the properties telling that a measure is applied */
    public static final String PREFIX_CHECKED = "c.";
    /** Prefix of the properties of the X score of a measure */
    public static final String PREFIX_X = "x.";
    /** Prefix of the properties of the Y score of a measure */
    public static final String PREFIX_Y = "y.";

    /**
     * Nature of the subsystem: its scores and the limits of table D.4 differ.
     */
    public enum Nature implements EnumWithDesc {
        /** Logic solver */
        LS(ResBetaPlugin.BETA_COMPONENT_NATURE_LS),
        /** Sensors or final elements */
        SF(ResBetaPlugin.BETA_COMPONENT_NATURE_SF);

        private final String _descKey;

        private Nature(String descKey) {
            _descKey = descKey;
        }

        @Override
        public String getDesc() {
            return ResBetaPlugin.getString(_descKey);
        }

        @Override
        public EnumWithDesc[] getValues() {
            return values();
        }

        @Override
        public String toString() {
            return getDesc();
        }
    }

    /** The measures of table D.1, by category, as the resources name them */
    private static final List<String> MEASURES;
    static {
        // The counts fix the names SEPARATION_1 to SEPARATION_5 and so on, 35 measures in all. The
        // names are both property and resource keys, so changing a count or order changes stored
        // keys and export rows.
        List<String> measures = new ArrayList<String>();
        addMeasures(measures, "SEPARATION", 5);
        addMeasures(measures, "DIVERSITY", 9);
        addMeasures(measures, "COMPLEXITY", 6);
        addMeasures(measures, "ASSESSMENT", 3);
        addMeasures(measures, "PROCEDURE", 6);
        addMeasures(measures, "COMPETENCE", 2);
        addMeasures(measures, "ENVIRONMENT_CTRL", 3);
        addMeasures(measures, "ENVIRONMENT_TEST", 1);
        MEASURES = Collections.unmodifiableList(measures);
    }

    private static void addMeasures(List<String> measures, String category, int count) {
        for (int i = 1; i <= count; i++) {
            measures.add(category + "_" + i);
        }
    }

    /**
     * @return the measures of table D.1 ("SEPARATION_1"...); the resource of the text of a measure
     *         is "D1_" followed by its name
     */
    public static List<String> getMeasures() {
        return MEASURES;
    }

    /**
     * Defaults: no measure applied, all scores 0, Z = 0, nature SF, both options on. S = SD = 0
     * then gives β = βD = 10 % before the MooN factor.
     */
    public BetaLogProps() {
        setProperty(PROP_PLUGIN_ID, BetaPlugin.PLUGIN_ID);
        setProperty(PROP_PLUGIN_VERSION, BetaPlugin.VERSION_NORME_BETA_DD_DU);
        setProperty(PROP_NATURE, Nature.SF);
        setProperty(PROP_Z, new CvtFloat(0.0));
        setProperty(PROP_AUTOKOON, new CvtBool(true));
        setProperty(PROP_BETA_PRCT, new CvtBool(true));
        setProperty(PROP_FAILURE_TYPE, BetaFailureType.DU);
        for (String measure : MEASURES) {
            setProperty(PREFIX_CHECKED + measure, new CvtBool(false));
            setProperty(PREFIX_X + measure, new CvtFloat(0.0));
            setProperty(PREFIX_Y + measure, new CvtFloat(0.0));
        }
    }

    @Override
    public BetaLogProps clone() {
        BetaLogProps clone = new BetaLogProps();
        clone.copy(this);
        return clone;
    }

    // ---------------------------------------------------------------------------
    // Values
    // ---------------------------------------------------------------------------

    private double getDouble(String key) {
        // A CvtFloat or any Number is read; a missing or other value reads as 0.
        Object value = getProperty(key);
        if (value instanceof CvtFloat) {
            return ((CvtFloat) value).Float();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        return 0.0;
    }

    private boolean getBool(String key) {
        // A missing or non-boolean value reads as false, so such a measure counts as not applied.
        Object value = getProperty(key);
        if (value instanceof CvtBool) {
            return ((CvtBool) value).Bool();
        }
        return value instanceof Boolean && ((Boolean) value).booleanValue();
    }

    /**
     * @return the nature of the subsystem
     */
    public Nature getNature() {
        Object nature = getProperty(PROP_NATURE);
        // A missing or unknown nature falls back to SF.
        return nature instanceof Nature ? (Nature) nature : Nature.SF;
    }

    /**
     * @return the sum of the X scores of the measures applied
     */
    public double getX() {
        double x = 0;
        for (String measure : MEASURES) {
            // Scores of measures not applied stay stored but are not summed.
            if (getBool(PREFIX_CHECKED + measure)) {
                x += getDouble(PREFIX_X + measure);
            }
        }
        return x;
    }

    /**
     * @return the sum of the Y scores of the measures applied
     */
    public double getY() {
        double y = 0;
        for (String measure : MEASURES) {
            if (getBool(PREFIX_CHECKED + measure)) {
                y += getDouble(PREFIX_Y + measure);
            }
        }
        return y;
    }

    /**
     * @return the Z factor of the diagnostic coverage
     */
    public double getZ() {
        return getDouble(PROP_Z);
    }

    /**
     * @param type DU or DD
     * @return the score: S = X + Y for DU, SD = X (Z + 1) + Y for DD
     */
    public double getScore(BetaFailureType type) {
        if (type == BetaFailureType.DD) {
            // Example: X = 50, Y = 20, Z = 1 gives SD = 50 × 2 + 20 = 120, while S = 70.
            return getX() * (getZ() + 1.0) + getY();
        }
        return getX() + getY();
    }

    /**
     * Table D.4 of IEC 61508-6.
     *
     * @param type DU or DD
     * @return βint or βD,int, as a fraction
     */
    public double getBetaInt(BetaFailureType type) {
        double score = getScore(type);
        boolean logic = getNature() == Nature.LS;
        // Thresholds are tested from the highest down. For SF, S = 70 gives 0.02 and S = 69.9
        // gives 0.05.
        if (score >= 120) {
            return logic ? 0.005 : 0.01;
        }
        if (score >= 70) {
            return logic ? 0.01 : 0.02;
        }
        if (score >= 45) {
            return logic ? 0.02 : 0.05;
        }
        return logic ? 0.05 : 0.10;
    }

    /**
     * Table D.5 of IEC 61508-6: factor of a MooN architecture (M channels out of N needed).
     *
     * @param m the number of channels needed
     * @param n the number of channels
     * @return the factor (1 outside the table)
     */
    public static double getCMooN(int m, int n) {
        // A single channel, M ≤ 0 or M ≥ N falls outside the table and gets 1, as does 1oo2.
        if (n <= 1 || m <= 0 || m >= n) {
            return 1.0;
        }
        // Example: 2oo3 gives 1.5 and 1oo4 gives 0.3; N above 5 gives 1.
        switch (n) {
            case 2:
                return 1.0;
            case 3:
                return m == 1 ? 0.5 : 1.5;
            case 4:
                return m == 1 ? 0.3 : (m == 2 ? 0.6 : 1.75);
            case 5:
                return m == 1 ? 0.2 : (m == 2 ? 0.4 : (m == 3 ? 0.8 : 2.0));
            default:
                return 1.0;
        }
    }

    /**
     * @param type DU or DD
     * @param k the number of channels needed (K of KooN)
     * @param n the number of channels
     * @return the factor β or βD, with the MooN factor when "autokoon" is set, in percent when
     *         "betaPrct" is set
     */
    public CvtFloat getBeta(BetaFailureType type, int k, int n) {
        // Example: SF with S = 70, 2oo3 and both options on gives 0.02 × 1.5 × 100 = 3.0.
        double beta = getBetaInt(type);
        if (getBool(PROP_AUTOKOON)) {
            beta *= getCMooN(k, n);
        }
        if (getBool(PROP_BETA_PRCT)) {
            beta *= 100.0;
        }
        return new CvtFloat(beta);
    }

    // ---------------------------------------------------------------------------
    // Definition of the logical
    // ---------------------------------------------------------------------------

    /**
     * Sets the factors of the group: the properties ending with "DD" take βD, the others β; the
     * value of a constant takes the factor of its "FailureType". K and N are the parameters given
     * (two integers), else the architecture of the variable ("cgfk" and its sons), else 1oo2.
     */
    @Override
    public Command updateValues(Logical log, GRIFMessages msgs, String propKeyDefined, String[] properties,
            Object... params) {
        Document doc = log.getDoc();
        CmdArray cmds = new CmdArray(doc);
        int[] kn = getKooN(log, params);
        for (String prop : properties) {
            BetaFailureType type;
            // "Init" holds the value of a constant, so its stored failure type picks the factor;
            // other properties go by their "DD" suffix.
            if ("Init".equals(prop)) {
                Object ft = getProperty(PROP_FAILURE_TYPE);
                type = ft instanceof BetaFailureType ? (BetaFailureType) ft : BetaFailureType.DU;
            } else {
                type = prop.endsWith("DD") ? BetaFailureType.DD : BetaFailureType.DU;
            }
            CvtFloat value = getBeta(type, kn[0], kn[1]);
            cmds.add(new CmdLogChgDataProperty<CvtFloat>(doc, log, prop, value, false));
        }
        return cmds;
    }

    private static int[] getKooN(Logical log, Object... params) {
        // K and N given as parameters win, truncated to int; fewer than two numbers fall back to
        // the logical.
        if (params != null && params.length >= 2 && params[0] instanceof Number && params[1] instanceof Number) {
            return new int[] { ((Number) params[0]).intValue(), ((Number) params[1]).intValue() };
        }
        // The default 1oo2 has a MooN factor of 1.
        int k = 1;
        int n = 2;
        Object cgfk = log.getProperty("cgfk");
        if (cgfk instanceof CvtLong) {
            // "cgfk" sets K only when it is a CvtLong; the long is narrowed to int.
            k = (int) ((CvtLong) cgfk).Long();
        }
        if (log instanceof SIL.Doc.SLogWithSons) {
            // N is the count of true sons, and only for a logical with sons.
            n = ((SIL.Doc.SLogWithSons) log).getTrueSonsCount();
        }
        return new int[] { k, n };
    }

    @Override
    public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts, Logical log, String propKeyPlugin) {
        boolean ok = true;
        for (String measure : MEASURES) {
            // Every measure is checked, applied or not, and one error at most is reported for the
            // logical.
            if (getDouble(PREFIX_X + measure) < 0 || getDouble(PREFIX_Y + measure) < 0) {
                ok = false;
            }
        }
        if (getZ() < 0) {
            ok = false;
        }
        if (!ok) {
            mess.addError(ResBetaPlugin.msgFormat(ResBetaPlugin.VERIFY_DEFINE_INCORRECT,
                    log.getUserUnderstandableName()));
        }
        return ok;
    }

    @Override
    public String getUserDisplayInformation(OptionsToolsInterface options, Cvt.Document doc) {
        // Shows βint and βD,int in percent, without the MooN factor and regardless of "betaPrct".
        return "\u03b2 = " + format(getBetaInt(BetaFailureType.DU) * 100.0) + " %, \u03b2D = "
                + format(getBetaInt(BetaFailureType.DD) * 100.0) + " %";
    }

    private static String format(double value) {
        // Rounds to three decimals: 12.34567 gives "12.346".
        return String.valueOf(Math.round(value * 1000.0) / 1000.0);
    }

    // ---------------------------------------------------------------------------
    // Export
    // ---------------------------------------------------------------------------

    /**
     * @return the table of the definition: the nature, the measures applied with their scores, Z,
     *         the scores and the factors
     */
    public TableModel export() {
        // Read-only table with two columns: label and value.
        DefaultTableModel model = new DefaultTableModel(new Object[] { "", "" }, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        model.addRow(new Object[] { ResBetaPlugin.getString(ResBetaPlugin.BETA_COMPONENT_NATURE), getNature().getDesc() });
        for (String measure : MEASURES) {
            // Only applied measures get a row.
            if (getBool(PREFIX_CHECKED + measure)) {
                model.addRow(new Object[] { ResBetaPlugin.getString("D1_" + measure),
                        "X = " + format(getDouble(PREFIX_X + measure)) + ", Y = " + format(getDouble(PREFIX_Y + measure)) });
            }
        }
        model.addRow(new Object[] { ResBetaPlugin.getString(ResBetaPlugin.D1_Z_VALUE), format(getZ()) });
        model.addRow(new Object[] { "S = X + Y", format(getScore(BetaFailureType.DU)) });
        model.addRow(new Object[] { "SD = X (Z + 1) + Y", format(getScore(BetaFailureType.DD)) });
        model.addRow(new Object[] { ResBetaPlugin.getString(ResBetaPlugin.BETA_EXPORT_BETA_FAILURE_TYPE_DU),
                format(getBetaInt(BetaFailureType.DU) * 100.0) + " %" });
        model.addRow(new Object[] { ResBetaPlugin.getString(ResBetaPlugin.BETA_EXPORT_BETA_FAILURE_TYPE_DD),
                format(getBetaInt(BetaFailureType.DD) * 100.0) + " %" });
        return model;
    }
}
