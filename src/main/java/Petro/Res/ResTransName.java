/*
 * Singleton string-resource provider bound to the OTransNameStringResources bundle of this
 * package. The static getString and msgFormat methods delegate to the single instance.
 * msgFormatResWithDefault looks up a pattern by id and fills placeholders {0} and {1} with a bloc
 * name and extra information. It returns the caller's default whenever a step fails.
 */
package Petro.Res;

import Cvt.Plugin.Res.ResPlugin;

import Util.Logging.Loggeur;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ResTransName
        extends ResPlugin {

    /**
     * Bundle name built from this class's package, giving "Petro.Res.OTransNameStringResources".
     */
    public static final String RESOURCES = ResTransName.class.getPackage().getName() + '.' +
                                           "OTransNameStringResources";

    private static ResTransName __instance = new ResTransName();



    @Override
    protected List<String> getResourceBundles() {
        List<String> ress = new ArrayList<>();
        ress.add(RESOURCES);
        return ress;
    }


    public static final ResPlugin getInstance() {
        return __instance;
    }



    public static String getString(String key) {
        return __instance.getStringRes(key);
    }

    public static String msgFormat(String idPattern,
                                   String defaultValue, String blocName, String additionalInfo) {
        return __instance.msgFormatResWithDefault(idPattern, defaultValue, blocName, additionalInfo);
    }

    public String msgFormatResWithDefault(String idPattern,
                                          String defaultValue, String blocName, String additionalInfo) {
        // The default is returned for a null id, a missing pattern, a blank pattern or a
        // formatting error.
        if (idPattern == null) return defaultValue;

        String msgPattern = findStringRes(idPattern);

        if (msgPattern == null) return defaultValue;

        if (msgPattern.trim().length() == 0) return defaultValue;

        try {
            // For example, the pattern "{0} fails: {1}" with "B1" and "x" gives "B1 fails: x".
            return MessageFormat.format(msgPattern, blocName, additionalInfo);
        } catch (Throwable thrown) {
            // Any Throwable from formatting is logged as a warning and swallowed, and the default
            // is used instead.
            Loggeur.log(Level.WARNING, "ResTransName error:" + msgPattern);
        }

        return defaultValue;
    }
}
