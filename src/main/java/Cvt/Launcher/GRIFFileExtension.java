/*
 * Maps model file extensions to the module that opens them, and each module to its main extension,
 * through two static tables filled once when the class loads. getModuleToUse reads the end of a
 * file path and looks it up in the first table, and getMainExtension reads the second. matchFilter
 * tests a file against a "*.ext" pattern through one shared DocFileFilter. Extensions are stored
 * lower case and without a dot, while getExtension returns the dot-prefixed suffix of a name.
 */
package Cvt.Launcher;

import Util.File.DocFileFilter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class GRIFFileExtension {

    /**
     * Bare lower-case extensions; only some have an entry in the module tables below, and the
     * others (jpn, ft9x, kb3, mdb, zip, arb) give no module.
     */
    public static final String JBD = "jbd";
    public static final String JBK = "jbk";
    public static final String JBK2 = "jbk2";
    public static final String JETR = "jetr";
    public static final String JMA = "jma";
    public static final String JPN = "jpn";
    public static final String JPP = "jpp";
    public static final String JOG = "jog";
    public static final String JRA = "jra";
    public static final String SIL = "sil";
    public static final String JTR = "jtr";
    public static final String JPR = "jpr";
    public static final String JRI = "jri";
    public static final String BOOL = "bool";
    public static final String DAG = "dag";
    public static final String XML = "xml";
    public static final String ARA = "ara";
    public static final String FT9 = "ft9x";
    public static final String KB3 = "kb3";
    public static final String MDB = "mdb";
    public static final String ZIP = "zip";
    public static final String ARB = "arb";
    public static final String OPSA = "opsa";

    /**
     * Glob-style patterns built from the extensions, for example "*.jbd", in the form matchFilter
     * passes to the shared filter.
     */
    public static final String JBD_FILTER = "*." + JBD;
    public static final String JBK_FILTER = "*." + JBK;
    public static final String JBK2_FILTER = "*." + JBK2;
    public static final String JETR_FILTER = "*." + JETR;
    public static final String JMA_FILTER = "*." + JMA;
    public static final String JPN_FILTER = "*." + JPN;
    public static final String JPP_FILTER = "*." + JPP;
    public static final String JOG_FILTER = "*." + JOG;
    public static final String JRA_FILTER = "*." + JRA;
    public static final String JRI_FILTER = "*." + JRI;
    public static final String SIL_FILTER = "*." + SIL;
    public static final String JTR_FILTER = "*." + JTR;
    public static final String BOOL_FILTER = "*." + BOOL;
    public static final String DAG_FILTER = "*." + DAG;
    public static final String XML_FILTER = "*." + XML;
    public static final String JPR_FILTER = "*." + JPR;
    public static final String ARA_FILTER = "*." + ARA;
    public static final String FT9_FILTER = "*." + FT9;
    public static final String KB3_FILTER = "*." + KB3;
    public static final String MDB_FILTER = "*." + MDB;
    public static final String ZIP_FILTER = "*." + ZIP;
    public static final String ARB_FILTER = "*." + ARB;
    public static final String OPSA_FILTER = "*." + OPSA;

    /**
     * Several extensions share one module: jtr, dag, xml, ara and opsa all map to the Tree module.
     */
    private static Map<String, String> __extensionToModule;

    /**
     * Holds one extension per module, so for Tree only jtr is returned; modules absent here, such
     * as the launcher, give null.
     */
    private static Map<String, String> __moduleToMainExtension;

    /**
     * One filter instance is reused by every matchFilter call, which overwrites its suffix first.
     */
    private static final DocFileFilter __fileMatcher;

    static {
        __extensionToModule = new HashMap<>();
        __extensionToModule.put(JBD, QuabeVan.TALVEVEL_MODULE);
        __extensionToModule.put(JBK, QuabeVan.BSTOK_MODULE);
        __extensionToModule.put(JBK2, QuabeVan.SELBENEX_MODULE);
        __extensionToModule.put(JETR, QuabeVan.ETREE_MODULE);
        __extensionToModule.put(JMA, QuabeVan.MARKOV_MODULE);
        __extensionToModule.put(JPP, QuabeVan.PETRI12_MODULE);
        __extensionToModule.put(JOG, QuabeVan.PETRO_MODULE);
        __extensionToModule.put(JRA, QuabeVan.TORSALIO_MODULE);
        __extensionToModule.put(SIL, QuabeVan.SIL_MODULE);
        __extensionToModule.put(JTR, QuabeVan.TREE_MODULE);
        __extensionToModule.put(BOOL, QuabeVan.BOOL_MODULE);
        __extensionToModule.put(DAG, QuabeVan.TREE_MODULE);
        __extensionToModule.put(XML, QuabeVan.TREE_MODULE);
        __extensionToModule.put(JPR, QuabeVan.FLEX_MODULE);
        __extensionToModule.put(JRI, QuabeVan.RISK_MODULE);
        __extensionToModule.put(ARA, QuabeVan.TREE_MODULE);
        __extensionToModule.put(OPSA, QuabeVan.TREE_MODULE);

        __moduleToMainExtension = new HashMap<>();
        __moduleToMainExtension.put(QuabeVan.TALVEVEL_MODULE, JBD);
        __moduleToMainExtension.put(QuabeVan.BSTOK_MODULE, JBK);
        __moduleToMainExtension.put(QuabeVan.SELBENEX_MODULE, JBK2);
        __moduleToMainExtension.put(QuabeVan.ETREE_MODULE, JETR);
        __moduleToMainExtension.put(QuabeVan.MARKOV_MODULE, JMA);
        __moduleToMainExtension.put(QuabeVan.PETRI12_MODULE, JPP);
        __moduleToMainExtension.put(QuabeVan.PETRO_MODULE, JOG);
        __moduleToMainExtension.put(QuabeVan.TORSALIO_MODULE, JRA);
        __moduleToMainExtension.put(QuabeVan.SIL_MODULE, SIL);
        __moduleToMainExtension.put(QuabeVan.BOOL_MODULE, BOOL);
        __moduleToMainExtension.put(QuabeVan.TREE_MODULE, JTR);
        __moduleToMainExtension.put(QuabeVan.FLEX_MODULE, JPR);
        __moduleToMainExtension.put(QuabeVan.RISK_MODULE, JRI);

        __fileMatcher = new DocFileFilter(null);
    }

    /**
     * Retrieve the module to use to open the file.
     * 
     * @return the module to use or null if module not used by GRIF
     */
    public static String getModuleToUse(File file) {

        // retrieve extension from filename
        String fileName = file.getAbsolutePath().toLowerCase();
        // The three-letter lookup runs first; for "plan.jbk2" it gives "bk2", which has no entry,
        // so the four-letter "jbk2" is tried next. Only the trailing characters are compared, not
        // the dot, and lowercasing lets "A.JBD" match "jbd".
        String ext = fileName.substring(fileName.length() - 3);

        // return module from extension
        String module = __extensionToModule.get(ext);
        if (module != null) {
            return module;
        }

        // Reached for four-letter extensions such as jbk2, jetr and opsa; a null from this lookup
        // means no module handles the file.
        ext = fileName.substring(fileName.length() - 4);

        // return module from extension
        return __extensionToModule.get(ext);
    }

    public static String getMainExtension(String moduleID) {
        return __moduleToMainExtension.get(moduleID);
    }

    /**
     * Expects the map's key form, bare and lower case like "jbd", not the ".jbd" form getExtension
     * returns; unknown keys give null.
     */
    public static String getModuleToUseByExtension(String ext) {
        return __extensionToModule.get(ext);
    }

    public static boolean matchFilter(File f, String fileExtensionFilter) {
        // The suffix must be set before accept, since the filter keeps whatever suffix the last
        // call left.
        __fileMatcher.setSuffix(fileExtensionFilter);
        return __fileMatcher.accept(f);
    }

    public static String getExtension(File f) {
        // The result keeps the leading dot, for example ".jbd". A name without a dot gives
        // an empty string.
        int dot = f.getName().lastIndexOf(".");
        return dot < 0 ? "" : f.getName().substring(dot);
    }

}
