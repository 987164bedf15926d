/*
 * Holds the plugin's option names and stores each one in a Properties object under the
 * "DBSilComps$" prefix. createOptions writes the defaults. getCountPaths and getDatabasePaths read
 * back the indexed list of database paths that the management panel writes.
 */
package Plugins.DBSilComponents;

import Cvt.ApplProperties;
import Cvt.Plugin.PluginOptionsCreator;

import Util.Logging.Loggeur;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

public class DBSilCompsPluginOptionsCreator implements PluginOptionsCreator {

    public static String OPT_DBSILCOMPS = "DBSilComps";
    public static String OPT_DBSILCOMPS_CONNECTED = "DBConnected";
    public static String OPT_DBSILCOMPS_CURRENT_PATH = "DBCurrentPath";
    public static String OPT_DBSILCOMPS_COUNT = "DBCount";
    public static String OPT_DBSILCOMPS_DBPATH = "DBPath";

    @Override
    public void createOptions(Properties glbProps) {
        // By default the plugin counts as connected, points at a relative database path and has no
        // listed paths.
        setProperty(glbProps, OPT_DBSILCOMPS_CONNECTED, String.valueOf(true));
        setProperty(glbProps, OPT_DBSILCOMPS_CURRENT_PATH, "../Plugins/INS600/INS600-DB_rev1.db");
        setProperty(glbProps, OPT_DBSILCOMPS_COUNT, "0");
    }

    public static void setProperty(Properties props, String id, String value) {
        // The id "DBCount", for example, is stored under "DBSilComps$DBCount".
        props.setProperty(OPT_DBSILCOMPS + '$' + id, value);
    }

    public static String getProperty(ApplProperties props, String id) {
        return props.getProperty(OPT_DBSILCOMPS + '$' + id);
    }

    public static Set<String> getDatabasePaths(ApplProperties props) {
        Set<String> dbPaths = new HashSet<String>();
        // With null properties the result is an empty set.
        if (props == null)
            return dbPaths;
        int count = getCountPaths(props);
        for (int i = 0; i < count; i++) {
            StringBuilder sb = new StringBuilder();
            sb.append(OPT_DBSILCOMPS_DBPATH);
            sb.append('.');
            sb.append(i);
            // An index missing from the properties adds null, and repeated paths collapse into one
            // entry.
            dbPaths.add(getProperty(props, sb.toString()));
        }
        return dbPaths;
    }

    public static int getCountPaths(ApplProperties props) {
        int count = 0;
        Object val = getProperty(props, OPT_DBSILCOMPS_COUNT);
        // A missing count gives 0, and so does a non-numeric one, which is also logged; a negative
        // count makes the path loop run zero times.
        if (val != null) {
            try {
                count = Integer.parseInt(val.toString());
            } catch (NumberFormatException error) {
                Loggeur.log(Level.SEVERE, "Unexpected number: " + val.toString());
            }
        }
        return count;
    }
}
