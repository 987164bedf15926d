package Plugins.ImportExcel;

import Cvt.ApplProperties;
import Cvt.Plugin.PluginOptionsCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Options of the import-excel plug-in: "excel.count" configurations of workbooks, each one a group
 * "excel.&lt;index&gt;.&lt;key&gt;" whose keys are the ones read by {@link ImportExcelUtils}
 * (FILE_PATH, FILE_NAME, NBR_PROF, PROFILE_TYPE...). A configuration is known by its FILE_NAME.
 */
public class ImportExcelOptionsCreator implements PluginOptionsCreator {

    public static final String KEY_COUNT = "excel.count";
    private static final String PREFIX = "excel.";

    @Override
    public void createOptions(Properties glbProps) {
        // Only a missing count is set to 0; an existing count and its configurations are kept as
        // they are.
        if (glbProps.getProperty(KEY_COUNT) == null) {
            glbProps.setProperty(KEY_COUNT, "0");
        }
    }

    /**
     * @param props the options of the plug-in
     * @return the number of configurations
     */
    public static int getCount(Properties props) {
        try {
            // A missing or non-numeric count reads as 0, so no configuration is found.
            return Integer.parseInt(props.getProperty(KEY_COUNT, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param props the options of the plug-in
     * @param idx the index of a configuration
     * @param withDefaults true to start from the default values
     * @return the configuration (keys without prefix)
     */
    public static ApplProperties getIndexedOptions(Properties props, String idx, boolean withDefaults) {
        ApplProperties opts = withDefaults ? createDefaultOptions() : new ApplProperties();
        // The trailing dot keeps index 1 from also matching the keys of indexes 10, 11 and so on.
        String prefix = PREFIX + idx + ".";
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                opts.setProperty(key.substring(prefix.length()), props.getProperty(key));
            }
        }
        return opts;
    }

    /**
     * Writes a configuration at an index, replacing the one there.
     */
    public static void addExcelOptions(Properties props, Properties opts, String idx) {
        String prefix = PREFIX + idx + ".";
        // The former keys are removed before the new ones are written, so a key absent from the
        // new configuration does not survive from the old one.
        List<String> old = new ArrayList<String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                old.add(key);
            }
        }
        for (String key : old) {
            props.remove(key);
        }
        // KEY_COUNT is not changed here. A configuration written at an index of count or more is
        // not seen by getSubProperty.
        for (String key : opts.stringPropertyNames()) {
            props.setProperty(prefix + key, opts.getProperty(key));
        }
    }

    /**
     * @param props the options of the plug-in
     * @param excelName the name of a workbook (FILE_NAME of its configuration)
     * @return the configuration of this workbook, empty when there is none
     */
    public static ApplProperties getSubProperty(Properties props, String excelName) {
        int count = getCount(props);
        // Indexes are searched from 0, and the first configuration with that FILE_NAME wins. A
        // null name matches none.
        for (int i = 0; i < count; i++) {
            ApplProperties opts = getIndexedOptions(props, String.valueOf(i), false);
            if (excelName != null && excelName.equals(opts.getProperty("FILE_NAME"))) {
                return opts;
            }
        }
        return new ApplProperties();
    }

    /**
     * @return the values of a new configuration: one profile a column, named in its first cell,
     *         its times in the first column (durations in hours) and one flow
     */
    public static ApplProperties createDefaultOptions() {
        // With these values, the profile names are read from B1 rightwards, the times from A2
        // downwards, and the single flow from B2 downwards.
        ApplProperties opts = new ApplProperties();
        opts.setProperty("FILE_PATH", "");
        opts.setProperty("FILE_NAME", "");
        opts.setProperty("NBR_PROF", "1");
        opts.setProperty("PROFILE_TYPE", "OPT_PROFILE_TYPE_CELL_GIVEN");
        opts.setProperty("OFFSET_TYPE", "OFFSET_TYPE_COLONNE");
        opts.setProperty("OFFSET_VALUE", "1");
        opts.setProperty("PROFILE_TABLE", "");
        opts.setProperty("FIRST_POS_PROF", "B1");
        opts.setProperty("PROFILE_SUFF", "false");
        opts.setProperty("PROFILE_SUFF_VAL", "");
        opts.setProperty("COMMON_TIMES", "true");
        opts.setProperty("VERTICAL_WAY_TIMES", "true");
        opts.setProperty("FIRST_POS_TIME", "A2");
        opts.setProperty("UNIT_TIME", "UNIT_TIME_HOUR");
        opts.setProperty("TYPE_TIME", "TYPE_TIME_DURATION");
        opts.setProperty("TIME_TABLE", "");
        opts.setProperty("DATE_T0_VALUE", "DATE_T0_VALUE_FIRST");
        opts.setProperty("VERTICAL_WAY_FLOW", "true");
        opts.setProperty("NUMBER_FLOW", "1");
        opts.setProperty("FACT_FLOW_N1", "1.0");
        opts.setProperty("FIRST_POS_FLOW_N1", "B2");
        opts.setProperty("FLOW_TABLE_N1", "");
        opts.setProperty("TYPE_FLOW_N1", "");
        return opts;
    }
}
