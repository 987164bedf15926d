package Plugins.ImportExcel.Res;

import Cvt.Plugin.Res.ResPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Text resources of the import-excel plug-in (bundle "Plugins.ImportExcel.Res.ImportExcelStringResources").
 */
public class ResImportExcel extends ResPlugin {

    /**
     * The bundle name follows the package of this class:
     * "Plugins.ImportExcel.Res.ImportExcelStringResources".
     */
    public static final String RESOURCES = ResImportExcel.class.getPackage().getName() + ".ImportExcelStringResources";

    /**
     * One instance is created when the class loads and is shared by the static getters.
     */
    private static final ResImportExcel __instance = new ResImportExcel();

    @Override
    protected List<String> getResourceBundles() {
        List<String> ress = new ArrayList<String>();
        ress.add(RESOURCES);
        return ress;
    }

    /**
     * @return the resources of the plug-in
     */
    public static final ResPlugin getInstance() {
        return __instance;
    }

    /**
     * @param key a key
     * @return its text
     */
    public static String getString(final String key) {
        return __instance.getStringRes(key);
    }

    /**
     * @param idPattern the key of a pattern
     * @param arguments its arguments
     * @return the text formatted
     */
    public static String msgFormat(final String idPattern, final Object... arguments) {
        return __instance.msgFormatRes(idPattern, arguments);
    }
}
