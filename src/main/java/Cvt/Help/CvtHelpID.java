/*
 * Holds the help identifiers that components register with CvtHelp.setHelpID or pass to
 * CvtHelpAction. CvtHelp.displayHelp appends each value after '#' to the documentation file's URL,
 * so the value must match an anchor in that HTML file exactly, including case. The constant name
 * plays no part in the lookup. The class has only constants and, being abstract, is not
 * instantiated directly. HOME reuses CvtHelp.HELPHOME, so the default of CvtHelpAction(Component)
 * and the alt F1 shortcut open the same page.
 */
package Cvt.Help;

/**
 * Classe associant l'identifiant d'un element avec l'ID qui permettra de
 * trouver la bonne aide d'un composant dans le fichier aide.
 */
public abstract class CvtHelpID {

	// L'HelpID de base qui redirige sur la page de garde
	public final static String HOME = CvtHelp.HELPHOME;
	/**
	 * Values are used verbatim: Calculs becomes the fragment #Calculs of the file URL.
	 */
	public static final String COMPUTE = "Calculs";

	public static final String OPTIONS = "Options";
	// Base de données
	public final static String DATABASE_CSV = "datamanager.Data.csv";
	/**
	 * The value ends in Xls while its CSV sibling uses lowercase csv; each must match its own
	 * anchor as written.
	 */
	public final static String DATABASE_XLS = "datamanager.Data.Xls";
	public final static String DATABASE_OTHER = "datamanager.Data.Other";
	public final static String DATABASE_USE = "datamanager.Data.Utilisation";

	// Tableaux de capteurs
	public final static String RESEAU_TABLEAU = "Reseau.Tableaux";
	/**
	 * This is its own anchor, separate from RESEAU_TABLEAU; a fragment is matched whole, so it
	 * does not fall back to the shorter prefix.
	 */
	public final static String RESEAU_TABLEAU_MULTI = "Reseau.Tableaux.Multi";

	// Iconsbar
	public final static String PRESENTATION_ICONSBAR = "Presentation.Iconsbar";
	public final static String PRESENTATION_MENUS = "Presentation.Menus";
	// Dialogue de description
	public final static String RESEAU_SAISIE_COMMENT = "Reseau.Saisie.Commentaire";

	/**
	 * Callers refer to these constants, so renaming an anchor in the documentation means changing
	 * the value here.
	 */
	public final static String MODIF_GLOBAL = "AideSaisie.ModifGlobal";
	public final static String AIDE_SAISIE_ALIGN = "AideSaisie.Alignement";
	public final static String AIDE_SAISIE_GLUE = "AideSaisie.Glue";
	public final static String AIDE_SAISIE_CONNEX = "AideSaisie.Connex";
	public final static String AIDE_SAISIE_CCR = "AideSaisie.CCRSansRenvoi";
	public final static String AIDE_SAISIE_CC = "AideSaisie.CC";

	public final static String AIDE_SAISIE_PAGE_SIZE = "AideSaisie.PageSize";

	public final static String AIDE_SAISIE_LINE = "AideSaisie.Line";
	public final static String AIDE_SAISIE_RECTANGLE = "AideSaisie.Rectangle";
	public final static String AIDE_SAISIE_CIRCLE = "AideSaisie.Circle";
	public final static String AIDE_SAISIE_ELLIPSE = "AideSaisie.Ellipse";
	public final static String AIDE_SAISIE_POLYGON = "AideSaisie.Polygon";
	public final static String AIDE_SAISIE_IMAGE = "AideSaisie.Image";

	/**
	 * The value begins with Reseau although the constant name begins with AIDE_SAISIE; only the
	 * value decides which section opens.
	 */
	public final static String AIDE_SAISIE_PAGE_GRP = "Reseau.PagesGroupes";
	// Constrainte entre document
	public final static String AIDE_SAISIE_CC_INTER_DOC = "AideSaisie.CCInterDoc";
	public final static String AIDE_SAISIE_LOCAL_DATA = "AideSaisie.CCRAVL";
	public final static String AIDE_SAISIE_NAVIGATE_REPORT = "AideSaisie.Naviguer.Renvois";
	public final static String AIDE_SAISIE_PROP_IMG = "AideSaisie.Properties";

	// Courbes
	public final static String COURBES = "courbes.Courbes";
	public final static String COURBES_EDIT = "courbes.Courbes.fenetre";
	public final static String COURBES_CA = "courbes.CourbesCA";

	public static final String IMPRESSION = "Impression";
	public static final String ENREGISTRER = "enregistrer.Enregistrer.fichier";
	/**
	 * This extends the ENREGISTRER value with .rtf; the two are distinct fragments, so each needs
	 * its own anchor in the documentation.
	 */
	public static final String SAVE_RTF = "enregistrer.Enregistrer.fichier.rtf";
	public final static String RESEAU_SAISIE_DYNAFIELD = "Saisie.ChampsDynamiques";
	public final static String CARESULT_BOX = "calculs.resultats.new";
	public final static String BATCH = "calculs.batch";
	public final static String BATCH_AUTOMATIC = "calculs.batch.automatic";
	public final static String USEMODEL = "Model.use";
	/**
	 * Values with no dot, such as Template, are single fragments with nothing appended.
	 */
	public static final String TEMPLATE = "Template";

	public final static String AIDE_SAISIE_ATTRIBUTS = "AideSaisie.Attributs";
	public final static String AIDE_SAISIE_FILES = "AideSaisie.Fichiers";

	public final static String AIDE_SAISIE_ASSUMPTIONS = "AideSaisie.Hypotheses";
	public final static String LAWS_DESC = "Lois.Lois";

	public final static String AIDE_ATTACH_FILE = "Aide.AttachFile";
	public static final String INSTALLATION_ERR_42 = "Solution.Error42";
	public static final String UPDATES = "Updates";

}
