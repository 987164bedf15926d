/*
 * Holds, for each document family, a name string and a run of integer DTD version constants, and
 * derives a DTD file's base name from its path. Within every family the values rise by one in
 * declaration order, and the family's last constant aliases its highest value, so callers can ask
 * for the current version without naming a year. Each family starts its numbering at its own
 * value, so a version number only means something next to its family name. getDtdPrefix(Document)
 * reads the document's DTD location and passes it to the String overload, which does the trimming.
 */
package Dtd;

import Cvt.Document;

/**
 * Abstract and made only of static members, so it is never instantiated directly and is used
 * through the class name.
 */
public abstract class DTDVersions {
    // **************************************************
    // Base
    public static final String BASE = "Base";
    /**
     * The base series runs from 4 to 19 with no gaps; a newer version means appending 20 and
     * repointing BASE_DTD_VERSION to it.
     */
    public static final int GRIF2009_AND_OLDER_DTD_VERSION = 4; 
    public static final int GRIF2010_DTD_VERSION = 5; 
    public static final int GRIF2011_DTD_VERSION = 6;
    public static final int GRIF2011_H2_DTD_VERSION = 7;
    public static final int GRIF2012_DTD_VERSION = 8;
    public static final int GRIF2013_DTD_VERSION = 9;
    public static final int GRIF2014_DTD_VERSION = 10;
    public static final int GRIF2015_DTD_VERSION = 11;
    public static final int GRIF2016_DTD_VERSION = 12;
    public static final int GRIF2017_DTD_VERSION = 13;
    public static final int GRIF2018_DTD_VERSION = 14;
    public static final int GRIF2019_DTD_VERSION = 15;
    public static final int GRIF2020_DTD_VERSION = 16;
    public static final int GRIF2021_DTD_VERSION = 17;
    public static final int GRIF2022_DTD_VERSION = 18;
    public static final int GRIF2023_DTD_VERSION = 19;
    /**
     * Equals 19; code that compares against this alias moves to a new release when only this line
     * changes.
     */
    public static final int BASE_DTD_VERSION = GRIF2023_DTD_VERSION;
    
    // **************************************************
    // BDoc
    public static final String BAPPL = "BDoc";
    /**
     * The years in these names skip some releases, but the values stay consecutive from 9 to 12.
     */
    public static final int BAPPL2012_DTD_VERSION = 9; 
    public static final int BAPPL2013_DTD_VERSION = 10; 
    public static final int BAPPL2015_DTD_VERSION = 11; 
    public static final int BAPPL2021_DTD_VERSION = 12; 
    public static final int BAPPL_DTD_VERSION = BAPPL2021_DTD_VERSION; 

    // **************************************************
    // MULTIBOOL
    public static final String MULTIBOOL = "MultiBool";
    public static final int MULTIBOOL_APPL_DTD_VERSION_2012 = 1; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2013 = 2; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2014 = 3; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2015 = 4; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2016 = 5; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2018 = 6; 
    public static final int MULTIBOOL_APPL_DTD_VERSION_2021 = 7; 
    /**
     * Resolves to 7, the highest MultiBool value.
     */
    public static final int MULTIBOOL_APPL_DTD_VERSION = MULTIBOOL_APPL_DTD_VERSION_2021; 

    // **************************************************
    // EDoc
    public static final String EAPPL = "EDoc";
    public static final int EAPPL_DTD_VERSION_2012 = 1; 
    public static final int EAPPL_DTD_VERSION_2013 = 2; 
    public static final int EAPPL_DTD_VERSION_2018 = 3; 
    public static final int EAPPL_DTD_VERSION_2021 = 4; 
    /**
     * Resolves to 4; EAppl.getMaxDtdVersion returns this value for every document type it is asked
     * about.
     */
    public static final int EAPPL_DTD_VERSION = EAPPL_DTD_VERSION_2021;

    // **************************************************
    // RDoc
    public static final String RAPPL = "RDoc";
    public static final int RAPPL_2012_DTD_VERSION = 7; 
    public static final int RAPPL_2013_DTD_VERSION = 8; 
    public static final int RAPPL_2021_DTD_VERSION = 9; 
    public static final int RAPPL_DTD_VERSION = RAPPL_2021_DTD_VERSION;
    
    // **************************************************
    // SDoc
    public static final String SAPPL = "SDoc";
    public static final int SIL2012_DTD_VERSION = 2; 
    public static final int SIL2013_DTD_VERSION = 3; 
    public static final int SIL2014_DTD_VERSION = 4; 
    public static final int SIL2015_DTD_VERSION = 5; 
    public static final int SIL2016_DTD_VERSION = 6; 
    public static final int SIL2021_DTD_VERSION = 7; 
    public static final int SILAPPL_DTD_VERSION = SIL2021_DTD_VERSION; 
    
    // **************************************************
    // TDoc
    public static final String TAPPL = "TDoc";
    public static final int TAPPL_2011_DTD_VERSION = 9; 
    public static final int TAPPL_2012_DTD_VERSION = 10; 
    public static final int TAPPL_2013_DTD_VERSION = 11; 
    public static final int TAPPL_2021_DTD_VERSION = 12; 
    public static final int TAPPL_DTD_VERSION = TAPPL_2021_DTD_VERSION;
    
    // **************************************************
    // DDoc
    public static final String DAPPL = "DDoc";
    public static final int DAPPL2018_DTD_VERSION = 1; 
    public static final int DAPPL2021_DTD_VERSION = 2; 
    public static final int DAPPL_DTD_VERSION = DAPPL2021_DTD_VERSION; 

    // **************************************************
    // ODoc
    public static final String OAPPL = "ODoc";
    public static final int OAPPL_DTD_VERSION_2013 = 1; 
    /**
     * ODoc gives pre-release steps values of their own, so the series runs from 1 to 15 with
     * several entries for some years, still one step apart in declaration order.
     */
    public static final int OAPPL_DTD_VERSION_2014_ALPHA_10 = 2; 
    public static final int OAPPL_DTD_VERSION_2014 = 3; 
    public static final int OAPPL_DTD_VERSION_2014_3 = 4; 
    public static final int OAPPL_DTD_VERSION_2015_ALPHA_6 = 5; 
    public static final int OAPPL_DTD_VERSION_2015_ALPHA_10 = 6; 
    public static final int OAPPL_DTD_VERSION_2015_BETA_3 = 7; 
    public static final int OAPPL_DTD_VERSION_2015 = 8; 
    public static final int OAPPL_DTD_VERSION_2016 = 9; 
    public static final int OAPPL_DTD_VERSION_2017_ALPHA_9 = 10; 
    public static final int OAPPL_DTD_VERSION_2017 = 11; 
    public static final int OAPPL_DTD_VERSION_2018 = 12; 
    public static final int OAPPL_DTD_VERSION_2019 = 13; 
    public static final int OAPPL_DTD_VERSION_2020 = 14; 
    public static final int OAPPL_DTD_VERSION_2021 = 15; 
    public static final int OAPPL_DTD_VERSION = OAPPL_DTD_VERSION_2021; 

    // **************************************************
    // PDoc
    public static final String PAPPL = "PDoc";
    public static final int PAPPL2012_DTD_VERSION = 8; 
    public static final int PAPPL2013_DTD_VERSION = 9; 
    public static final int PAPPL2021_DTD_VERSION = 10; 
    public static final int PAPPL_DTD_VERSION = PAPPL2021_DTD_VERSION; 

    
    // **************************************************
    // QDoc
    public static final String QAPPL = "QDoc";
    public static final int QAPPL2011_DTD_VERSION = 8;
    public static final int QAPPL2012_DTD_VERSION = 9;
    public static final int QAPPL2013_DTD_VERSION = 10;
    public static final int QAPPL2014_DTD_VERSION = 11;
    public static final int QAPPL2014_SP1_DTD_VERSION = 12;
    public static final int QAPPL2016_DTD_VERSION = 13;
    public static final int QAPPL2017_DTD_VERSION = 14;
    public static final int QAPPL2019_DTD_VERSION = 15;
    public static final int QAPPL2021_DTD_VERSION = 16;
    public static final int QAPPL_DTD_VERSION = QAPPL2021_DTD_VERSION;
    
    // **************************************************
    // UDoc
    public static final String UAPPL = "UDoc";
    public static final int UAPPL_DTD_VERSION_2017 = 1; 
    public static final int UAPPL_DTD_VERSION_2019 = 2; 
    public static final int UAPPL_DTD_VERSION_2020 = 3; 
    /**
     * Resolves to 3, the UDoc entry named for 2020, which is the last UDoc entry declared.
     */
    public static final int UAPPL_DTD_VERSION = UAPPL_DTD_VERSION_2020; 
    
    // **************************************************
    // KDoc
    public static final String KAPPL = "KDoc";
    public static final int KAPPL2012_DTD_VERSION = 11;
    public static final int KAPPL2013_DTD_VERSION = 12;
    /**
     * Points at 12, the KDoc 2013 entry, because no later KDoc entry is declared.
     */
    public static final int KAPPL_DTD_VERSION = KAPPL2013_DTD_VERSION;
    
    // **************************************************
    // MDoc
    public static final String MAPPL = "MDoc";
    public static final int MAPPL2012_DTD_VERSION = 9;
    public static final int MAPPL2013_DTD_VERSION = 10;
    public static final int MAPPL2015_DTD_VERSION = 11;
    public static final int MAPPL_DTD_VERSION = MAPPL2015_DTD_VERSION;
    
    /**
     * Extracts the dtd file name, without its extension, from the document's dtd location
     */
    public static String getDtdPrefix(Document doc) {
        // Both overloads share one parsing rule, so a document and a raw path give the same
        // prefix.
        String pathDtd = doc.getDtdLocation();
        return getDtdPrefix(pathDtd);
    }
    
    /**
     * Expects a non-null path of at least four characters: null throws NullPointerException and a
     * shorter string makes substring throw StringIndexOutOfBoundsException.
     */
    public static String getDtdPrefix(String pathDtd) {
        // Drops the last four characters, which removes a four-character extension such as ".dtd";
        // for "dtd/EDoc.dtd" (length 12) this keeps "dtd/EDoc".
        String shortPath = pathDtd.substring(0,pathDtd.length() - 4);
        // Keeps what follows the last '/', giving "EDoc" in the example; with no '/', lastIndexOf
        // returns -1, the +1 makes the start 0, and the whole trimmed string comes back. Only '/'
        // counts as a separator.
        return shortPath.substring(shortPath.lastIndexOf("/")+1);
    }
}
