package Plugins.DBCst;

import Cvt.ApplProperties;
import Cvt.Plugin.PluginOptionsCreator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Options of the db-cst plug-in (file db-cst.properties): "db.count" databases, each one a group
 * of options "db.&lt;index&gt;.&lt;key&gt;". The keys of a database:
 * <ul>
 * <li>{@link #KEY_IDENTIFIER}: its name, unique;</li>
 * <li>{@link #KEY_TYPE}: CSV, XLS or OTHER (a JDBC database);</li>
 * <li>{@link #KEY_URL}: the file (CSV, XLS) or the JDBC URL;</li>
 * <li>{@link #KEY_SEP}: the separator of a CSV file; {@link #KEY_SHEETS}: the sheet of an XLS
 * file (empty: the first one);</li>
 * <li>{@link #KEY_DRIVER}, {@link #KEY_LOGIN}, {@link #KEY_PASSWORD}, {@link #KEY_REQUEST}: the
 * JDBC driver class (may be empty), the account and the SELECT request of a JDBC database;</li>
 * <li>the names of the fields of the records ({@link #KEY_ID_FIELD}... ) and the type of the
 * identifiers ({@link #KEY_ID_TYPE}: LONG or STRING);</li>
 * <li>{@link #KEY_LAST_UPDATE}: the time of the last reading (ms).</li>
 * </ul>
 */
public class DBPluginOptionsCreator implements PluginOptionsCreator {

    public static final String KEY_COUNT = "db.count";
    private static final String PREFIX = "db.";

    public static final String KEY_IDENTIFIER = "identifier";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_SEP = "sep";
    public static final String KEY_SHEETS = "sheets";
    public static final String KEY_DRIVER = "driver";
    public static final String KEY_LOGIN = "login";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_REQUEST = "request";
    public static final String KEY_ID_FIELD = "idField";
    public static final String KEY_ID_TYPE = "idType";
    public static final String KEY_NAME_FIELD = "nameField";
    public static final String KEY_VALUE_FIELD = "valueField";
    public static final String KEY_DESC_FIELD = "descField";
    public static final String KEY_DIM_FIELD = "dimField";
    public static final String KEY_UNIT_FIELD = "unitField";
    public static final String KEY_LAST_UPDATE = "lastupdate";

    public static final String TYPE_CSV = "CSV";
    public static final String TYPE_XLS = "XLS";
    public static final String TYPE_OTHER = "OTHER";

    public static final String ID_TYPE_LONG = "LONG";
    public static final String ID_TYPE_STRING = "STRING";

    @Override
    public void createOptions(Properties glbProps) {
        // An existing count is kept; "0" is set only when the key is absent.
        if (glbProps.getProperty(KEY_COUNT) == null) {
            glbProps.setProperty(KEY_COUNT, "0");
        }
    }

    /**
     * @param glbProps the options of the plug-in
     * @return the number of databases
     */
    public static int getCount(Properties glbProps) {
        try {
            // A missing or malformed count gives 0, so no database is listed. Spaces are ignored:
            // " 3 " gives 3.
            return Integer.parseInt(glbProps.getProperty(KEY_COUNT, "0").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * @param glbProps the options of the plug-in
     * @param idx the index of a database
     * @param withDefaults true to start from the default options
     * @return the options of the database (keys without prefix)
     */
    public static Properties getIndexedOptions(Properties glbProps, String idx, boolean withDefaults) {
        // Defaults are taken first, and the keys found override them. The trailing dot keeps index
        // 1 from taking the keys of index 10 (db.10.url).
        Properties opts = withDefaults ? createDefaultOptions() : new ApplProperties();
        String prefix = PREFIX + idx + ".";
        for (String key : glbProps.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                opts.setProperty(key.substring(prefix.length()), glbProps.getProperty(key));
            }
        }
        return opts;
    }

    /**
     * Writes the options of a database at an index, replacing the ones there.
     *
     * @param glbProps the options of the plug-in
     * @param opts the options of the database
     * @param idx the index
     */
    public static void addDatabaseOptions(Properties glbProps, Properties opts, String idx) {
        String prefix = PREFIX + idx + ".";
        List<String> old = new ArrayList<String>();
        // The old keys of the index are removed first, so no key of the database formerly at this
        // index survives beside the new options.
        for (String key : glbProps.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                old.add(key);
            }
        }
        for (String key : old) {
            glbProps.remove(key);
        }
        for (String key : opts.stringPropertyNames()) {
            glbProps.setProperty(prefix + key, opts.getProperty(key));
        }
    }

    /**
     * @return the options of a new database (a CSV file with the usual fields)
     */
    public static ApplProperties createDefaultOptions() {
        ApplProperties opts = new ApplProperties();
        opts.setProperty(KEY_IDENTIFIER, "");
        opts.setProperty(KEY_TYPE, TYPE_CSV);
        opts.setProperty(KEY_URL, "");
        opts.setProperty(KEY_SEP, ";");
        opts.setProperty(KEY_SHEETS, "");
        opts.setProperty(KEY_DRIVER, "");
        opts.setProperty(KEY_LOGIN, "");
        opts.setProperty(KEY_PASSWORD, "");
        opts.setProperty(KEY_REQUEST, "");
        // These field names match the header written by DBPlugin.saveAsCSV.
        opts.setProperty(KEY_ID_FIELD, "ID");
        opts.setProperty(KEY_ID_TYPE, ID_TYPE_LONG);
        opts.setProperty(KEY_NAME_FIELD, "Name");
        opts.setProperty(KEY_VALUE_FIELD, "Value");
        opts.setProperty(KEY_DESC_FIELD, "Desc");
        opts.setProperty(KEY_DIM_FIELD, "Dim");
        opts.setProperty(KEY_UNIT_FIELD, "Unit");
        return opts;
    }

    /**
     * @return the options of a new CSV database
     */
    public static Properties createCSVDefaultOptions() {
        Properties opts = createDefaultOptions();
        opts.setProperty(KEY_TYPE, TYPE_CSV);
        return opts;
    }

    /**
     * @param opts the options of a CSV database
     * @param file its new file
     */
    public static void changeCSVFile(Properties opts, File file) {
        opts.setProperty(KEY_TYPE, TYPE_CSV);
        // An absolute path is stored so the database does not depend on the working directory.
        opts.setProperty(KEY_URL, file.getAbsolutePath());
    }
}
