package Cvt.Plugin.Plugins;

import Cvt.Import.XMLDocumentHandler;
import Cvt.Logical.Logical;
import Cvt.Plugin.Actions.GrifPluginAction;
import Cvt.Plugin.Actions.GrifPluginDefineAction;
import Cvt.Plugin.Props.PluginLogProps;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Plugin.Res.ResIconPlugin;
import Cvt.Plugin.Res.ResPlugin;
import Cvt.Plugin.Table.PluginLogPropsValueEditPanel;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.TableLog.PanelEditLog;

import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import org.xml.sax.SAXParseException;

public abstract class LogicalDefinePluginAdapater extends LogicalDefinePlugin {

	@Override
	public ResPlugin getResources() {
		return null;
	}

	@Override
	public ResIconPlugin getIconResources() {
		return null;
	}

	/**
	 * Retourne l'icône associée au plugin.
	 * 
	 * @return <code>null</code>, aucune icône par défaut
	 */
	@Override
	public Icon getIcon() {
		return null;
	}

	@Override
	public List<GrifPluginAction> getActions() {
		return new ArrayList<GrifPluginAction>();
	}

	@Override
	public void loadConfigAndInit() throws GrifException {
		super.loadConfigAndInit();
		// Logs the ID and version only after the shared maps are filled; for example "Foo=1".
		Loggeur.log(Loggeur.CONFIG, getPluginID() + "=" + getPluginVersion()); //$NON-NLS-1$
	}

	@Override
	public GrifPluginDefineAction getDefineAction(Logical log, String propPlugin) {
		return null;
	}

	@Override
	public List<GrifPluginAction> getTableCtxActions(CvtJXTableLog tableLog) {
		return new ArrayList<GrifPluginAction>();
	}

	@Override
	public List<GrifPluginAction> getTableToolBarActions(PanelEditLog tableLog) {
		return new ArrayList<GrifPluginAction>();
	}

	@Override
	public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model) {
		return null;
	}

	/**
	 * Pour ce pugin, doit on cacher les choix d'applications de prpriétés par groupe de propriété(un groupe de propriété pouvant ne posséder qu'une seule propriété).
	 * 
	 * @return <code>true</code> si l'on doit cacher les choix d'application, sinon <code>false</code>.
	 */
	@Override
	public boolean hideInPluginChoice() {
		return false;
	}

	/**
	 * Retourne une table d'édition du groupe de propriété.
	 * 
	 * @param model la table d'édition complete.
	 * @param propPluginChoice une clé d'un groupe de propriété.
	 * @return une table d'édition du groupe de propriété ou <code>null</code> si aucune édition n'est possible.
	 */
	@Override
	public ModelTableLogDelegate getTableModel(ModelTableLogWithDelegates model, String propPluginChoice) {
		return null;
	}

	@Override
	public PluginLogProps readPluginsLogProps(Map attMap, XMLDocumentHandler h) throws SAXParseException {
		// Reads every attribute onto a clone of the default value, so the shared default object is
		// never changed; the nId -1 is only passed through.
		PluginLogPropsValue prop = getPluginLogPropsDefaultValueStatic(-1).clone();
		prop.readAttributsXML(attMap, h);
		return prop;
	}

	@Override
	public PluginLogPropsValueEditPanel getPanelEditLogPropsValue() {
		return null;
	}
}
