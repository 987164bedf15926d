package Cvt.Plugin.Plugins;

import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;

import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Plugin qui agit sur des types de logicals : il ajoute des actions et des colonnes aux tables de
 * ces logicals et peut ranger des proprietes dans les logicals ({@link PluginLogProps}).
 */
public interface LogicalActionPlugin extends ActionPlugin
{
	/**
	 * @param dataType un type de donnees de logical
	 * @return vrai si le plugin agit sur les logicals de ce type
	 */
	boolean manageLogical(int dataType);

	/**
	 * @return les actions ajoutees au menu contextuel d'une table de logicals (liste vide si aucune)
	 */
	List<GrifPluginAction> getTableCtxActions(CvtJXTableLog tableLog);

	/**
	 * @return les actions ajoutees a la barre d'outils d'une table de logicals (liste vide si aucune)
	 */
	List<GrifPluginAction> getTableToolBarActions(PanelEditLog panel);

	/**
	 * @return les colonnes ajoutees par le plugin a une table de logicals, ou null
	 */
	ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model);

	/**
	 * Lit, dans les attributs d'un element du document, des proprietes rangees par le plugin.
	 * @return les proprietes lues
	 */
	PluginLogProps readPluginsLogProps(Map attMap, XMLDocumentHandler handler) throws SAXParseException;

	/**
	 * @return les proprietes du plugin rangees dans un logical, par cle de propriete
	 */
	Map<String, PluginLogProps> getAllProps(Logical log);
}
