package Cvt.Logical;

/**
 * Integer codes for the manager types. Code 7 is not defined among these constants.
 */
public class DataManagerTypes {

    /** Tag d'identification des arbres de défaillance 	*/
    public final static int TREE = 1;
    /** Tag d'identification des arbres de décisions 	*/
    public final static int SIL = 2;
    /** Tag d'identification des réseaux bayésiens 		*/
    public final static int TALVEVEL = 3;
    /** Tag d'identification des réseaux de réa 			*/
    public final static int TORSALIO = 4;
    /** Tag d'identification des réseaux de markov 		*/
    public final static int MARKOV = 5;
    /** Tag d'identification des réseaux de Pétri 		*/
    public final static int PETRI = 6;
    /** Tag d'identification des arbres logiques TOC 		*/
    public final static int BSTOK = 8;
    /** Tag d'identification des arbres logiques TOC 		*/
    public final static int BOOLMULTI = 9;
    /** Tag d'identification des espaces de calculs 		*/
    public final static int ETREE = 10;
    /** Tag d'identification des arbres de flux de procédes		*/
    public final static int PETRO = 11;
    /** Tag d'identification des matrices de risques	interface de configuration base BDRisk 	*/
    public final static int RISK = 12;

    /**
     * Maps a document type string to its manager code. Matching is exact and case-sensitive;
     * unknown types return -1 and a null docType throws NullPointerException.
     */
    public final static int getManagerTypeForDocType(String docType) {
        if (docType.equals("TDoc")) {
            return TREE;
        } else if (docType.equals("SDoc")) {
            return SIL;
        } else if (docType.equals("BDoc")) {
            return TALVEVEL;
        } else if (docType.equals("RDoc")) {
            return TORSALIO;
        } else if (docType.equals("MDoc")) {
            return MARKOV;
        } else if (docType.equals("PDoc") || docType.equals("QDoc")) {
            return PETRI;
        } else if (docType.equals("KDoc")) {
            return BSTOK;
        } else if (docType.equals("MultiBool")) {
            return BOOLMULTI;
        } else if (docType.equals("EDoc")) {
            return ETREE;
        } else if (docType.equals("ODoc")) {
            return PETRO;
        } else if (docType.equals("DDoc")) {
            return RISK;
        }
        return -1;
    }

}
