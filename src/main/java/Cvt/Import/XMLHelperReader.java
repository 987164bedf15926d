package Cvt.Import;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Util.Xml.XMLAttributHelper;

import java.util.Map;

/**
 * Accès donné aux objets qui se relisent dans un document en cours de lecture : lecture typée des
 * attributs, versions du fichier, document destination et objets déjà lus (Logicals et
 * graphiques, par leur identifiant dans le fichier).
 */
public interface XMLHelperReader extends XMLAttributHelper {

	/** @return le numéro de version de la DTD de base (commune à tous les modules) du fichier */
	int getBaseDtdVersion();

	/** @return le numéro de version de la DTD du module du fichier */
	int getDtdVersion();

	/** @return la version de l'application qui a écrit le fichier ("15.17.0.0"), "" si inconnue */
	String getApplVersion();

	/** @return le type du document lu (nom de sa DTD, "TDoc", "MDoc" ...) */
	String getDocType();

	/** @return le document dans lequel les objets sont lus */
	Document getDoc();

	/**
	 * @return true si le fichier est ajouté à un document existant : les identifiants de création
	 *         lus sont alors remplacés par de nouveaux
	 */
	boolean appendDoc();

	/** @return la page en cours de lecture (celle des graphiques lus) */
	Page getCurPage();

	/** @return la partie du document lue (0 pour tout le document) */
	int getStartingState();

	/** @return les Logicals lus, par leur identifiant de création dans le fichier */
	Map<Long, Logical> getLogicalsMap();

	/** @return les graphiques lus, par leur identifiant de création dans le fichier */
	Map<Long, ToolGraph> getGraphicsMap();
}
