package Risk.Computation.Omega25;

import Cvt.Res.ResCvt;

import Util.EnumWithDesc;

/**
 * Tools of the "Omega 25" use mode of the risk models: the probabilities are expressed in
 * classes (the probability levels NP), in the manner of the INERIS Omega guides. A level is given
 * by its frequency per year; its upper bound is ten times its value.
 */
public final class Omega25Utils {

    /** Hours in a year: the results are per hour, the levels per year */
    public static final double HOURS_PER_YEAR = 8760.0;

    private Omega25Utils() {
    }

    /**
     * The probability levels, from the least likely to the most likely. Each level is the class of
     * the frequencies per year from its value (included) to ten times its value (excluded).
     */
    public enum NPOmegaType implements EnumWithDesc {
        /** less than 1e-5 per year */
        E(1e-6),
        /** 1e-5 to 1e-4 per year */
        D(1e-5),
        /** 1e-4 to 1e-3 per year */
        C(1e-4),
        /** 1e-3 to 1e-2 per year */
        B(1e-3),
        /** 1e-2 per year and more */
        A(1e-2);

        private final double _perYear;

        private NPOmegaType(double perYear) {
            _perYear = perYear;
        }

        /**
         * @return the frequency of the level, per hour (the standard unit of the results)
         */
        public double getValue() {
            // Worked number: C gives 1e-4 / 8760, about 1.14e-8 per hour.
            return _perYear / HOURS_PER_YEAR;
        }

        /**
         * @return the frequency of the level, per year
         */
        public double getValuePerYear() {
            return _perYear;
        }

        @Override
        public String getDesc() {
            return ResCvt.msgFormat("DLG_OMEGA25_NP_MF", name());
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

    /**
     * @param freq a frequency, per hour
     * @return its probability level, null when the frequency is unknown
     */
    public static NPOmegaType getNPOmegaType(double freq) {
        // NaN and negative frequencies have no level, but 0 falls in E.
        if (Double.isNaN(freq) || freq < 0) {
            return null;
        }
        double perYear = freq * HOURS_PER_YEAR;
        // Frequencies under E's own value, 0 included, still count as E.
        NPOmegaType res = NPOmegaType.E;
        // This relies on values() running from E up to A. The last level whose value is reached
        // wins. Example: 2e-8 per hour is 1.75e-4 per year, so the result is C.
        for (NPOmegaType type : NPOmegaType.values()) {
            if (perYear >= type.getValuePerYear()) {
                res = type;
            }
        }
        return res;
    }

    /**
     * @param text the name of a level ("A" to "E"), as the engine gives it
     * @return the level, null when the text is not a level
     */
    public static NPOmegaType parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Surrounding spaces and lower case are accepted ("c " gives C). Any other text gives
            // null instead of an exception.
            return NPOmegaType.valueOf(text.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
