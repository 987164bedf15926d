package Cvt.ToolsMode;

import Cvt.Action.GrifAbstractAction;
import Cvt.CentralizedMode;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Res.ResCvt;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Classe de gestion d'un mode outil qui contient une liste d'outils.
 */
public class ToolsMode implements ChangeListener, ItemListener {
	public static final String CREATE_MODE = "create"; ///< doit etre le prefixe des modes de creation de figure
	public static final String SELECT_TOOL_MODE = "Select";
	public static final String SIMUL_MODE = "simul"; ///< mode simulation : les barres d'outils ne sont pas activees car normalement il n'y a pas besoin d'utiliser les outils.
	public static final String STATS_MODE = "stats";

	private ArrayList<Tool> _tools = new ArrayList<>(); ///< ensemble d'outils contient des outils et des séparateur(null) lorsque l'on affiche cet ensemble.
	private ArrayList<Tool> _usertools = new ArrayList<>(); ///< ensemble d'outils de l'utilisateur contient des outils et des séparateur(null) lorsque l'on affiche cet ensemble.
	private ArrayList<AbstractButton> _buttonsOfMode = new ArrayList<>(); ///< ensemble de bouton associé au mode outil
	private int _curIdx = -1; ///< l'index de l'outil sélectionné dans ce mode outil.
	private String _id; ///< op pour operation ou sio pour simulation.
	private String _nameKey; ///< le nom du mode pour le traduction.
	private int _pgType; ///< type de projet associe a la barre outil.
	CentralizedMode _centralMode;

	public ToolsMode(String id, String name, CentralizedMode modes) {
		_id = id;
		_nameKey = name;
		_centralMode = modes;
		_curIdx = -1;
	}

	/**
	 * attache un outil à ce mode.
	 * l'outil doit etre ajoute via le ToolFactory pour avoir un toolID.
	 * @param id
	 * @param tool
	 * @param name nom par defaut
	 * @param helpID id de l'aide associé a l'outil.
	 * @param toolTipKey cle permettant de traduire le ToolTip
	 * @param icon
	 */
	public void addTool(String id, ToolGraph tool, String name, String helpID, String toolTipKey, Icon icon) {
		addTool(id, tool, name, helpID, toolTipKey, icon, null);
	}

	/**
	 * attache un outil à ce mode.
	 * l'outil doit etre ajoute via le ToolFactory pour avoir un toolID.
	 * @param id
	 * @param tool
	 * @param name nom par defaut
	 * @param helpID id de l'aide associé a l'outil.
	 * @param toolTipKey cle permettant de traduire le ToolTip
	 * @param icon
	 * @param keyStroke le raccourci clavier de l'outil
	 */
	public void addTool(String id, ToolGraph tool, String name, String helpID, String toolTipKey, Icon icon, KeyStroke keyStroke) {
		Tool add = new DefaultTool(this, id, tool, name, helpID, toolTipKey, icon, keyStroke);
		for (int i = 0; i < _tools.size(); i++) {
			// Ids are compared by reference here, so an equal but distinct string adds a second
			// entry instead of replacing the first; only the same string instance replaces the
			// tool in place and keeps its position.
			if (_tools.get(i)!=null && _tools.get(i).getToolId() == id) {
				_tools.set(i, add);
				return;
			}
		}
		_tools.add(add);
	}

	/**
	 * Ajouter un outil utilisateur personnalise.
	 * ATTENTION : il faut ajouter les outils un par un.
	 * @param toolID
	 */
	public void addUserTool(String toolID) {
		if (toolID==null) {
			_usertools.add(null);
			return;
		}
		// getIdxOfTool returns -2 for an unknown id, so _tools.get then throws; the id must
		// already be registered with addTool.
		int idx = getIdxOfTool(toolID);
		Tool tool = _tools.get(idx);
		_usertools.add(tool);
	}

	/**
	 * Ajouter un outil utilisateur personnalise qui est le Multitool regroupant les outils existants.
	 * @param ids
	 */
	public void addUserTool(String[] ids) {
		// recupere les graphs des Tools
		List<Tool> newMultiTools = new ArrayList<>();
		// Unknown ids are skipped, so the multitool holds only the known tools and may be empty if
		// none match.
		for(String id : ids) {
			int idx = getIdxOfTool(id);
			if(idx >= 0) {
				newMultiTools.add(_tools.get(idx));
			}
		}
		MultiTool multiToolsTool = new MultiTool(newMultiTools);
		_usertools.add(multiToolsTool);
	}

	public void addSeparator() {
		_tools.add(null);
	}

	/** supprime le premier outil associé à cet identifiant */
	public void removeTool(String id) {
		for (int i = 0; i < _tools.size(); i++) {
			// Same reference comparison as addTool: only the same string instance removes the
			// tool.
			if (_tools.get(i)!=null && _tools.get(i).getToolId() == id) {
				_tools.remove(i);
				// _curIdx must follow the shift of the list: removing the current tool clears the
				// selection, and removing an earlier entry moves the index down by one (remove at
				// 2 with _curIdx 5 gives 4).
				if (_curIdx == i)
					_curIdx = -1;
				else if (_curIdx > i) {
					_curIdx--;
				}
				return;
			}
		}
	}

	public void removeAllTools() {
		// Only the mode's tools are cleared; _usertools and _buttonsOfMode keep their entries.
		_tools.clear();
		this._curIdx = -1;
	}

	/**
	 * Regle l'outil courant sans rien notifier
	 * @pre l'outil doit exister.
	 * @param id id de l'outil ( peut etre null )
	 */
	public void setCurrentTool(String id) {
		Tool oldTool = getCurrentTool();
		// Leaving early when the tool is already current avoids deselecting and reselecting its
		// widgets.
		if (oldTool!=null && oldTool.getToolId().equals(id)) return;
		if (oldTool!=null) oldTool.setSelected(false);

		// An unknown id gives -2; the assert only catches this when assertions are enabled,
		// otherwise _tools.get(-2) below throws.
		_curIdx = getIdxOfTool(id);
		// precondition non verifie
		assert(_curIdx >= -1);

		// A null id leaves the mode with no current tool after deselecting the old one.
		if(_curIdx == -1) return;

		Tool tool = _tools.get(_curIdx);
		tool.setSelected(true);
	}

	/**
	 * Retourne l'index de l'outil
	 * @param id
	 * @return -1 si id est null et -2 si l'outil n'existe pas encore.
	 */
	private int getIdxOfTool(String id) {
		// de nombreux mode outil n'ont pas de mode par defaut et l'appelle avec null
		if (id == null) return -1;

		// Null entries are separators and are skipped, so indexes count separators too.
		for (int i = 0; i < _tools.size(); i++) {
			if (_tools.get(i)!=null && id.equals(_tools.get(i).getToolId()))  return i;
		}
		// -2 keeps an unknown id apart from null (-1), which callers read as "no tool".
		return -2;
	}

	/** retourne l'outil sélectionné dans ce mode */
	public ToolGraph getCurrentToolGraph() {
		if ( _curIdx ==-1) return null;
		Tool cur = _tools.get(_curIdx);
		return (cur!=null) ? cur.getToolGraph() : null;
	}

	/** retourne l'outil sélectionné dans ce mode */
	private Tool getCurrentTool() {
		if (_curIdx==-1) return null;
		return _tools.get(_curIdx);
	}


	/**  Retourne l'outil associe a ce mode outil.
	 *   @pre l'outil doit exister sinon retourne null.
	 */
	public ToolGraph getTool(String id) {
		int idx = getIdxOfTool(id);
		// id invalide
		if(idx < 0) return null;

		Tool cur = _tools.get(idx);
		return cur!=null ? cur.getToolGraph() : null;
	}

	/**  Retourne l'outil associe a ce mode outil.
	 *   @pre l'outil doit exister sinon retourne null.
	 *   @param mngType le type de projet ou le mode de gestion s'il existe un handler spécialisé pour un mode de gestion
	 */
	public ToolGraph getTool(String id, int mngType) {
		// The specialised tool is looked up under the id followed by the type number, e.g. "move"
		// and 3 give "move3"; the plain id is the fallback.
		ToolGraph tg = getTool(id + mngType);
		if(tg != null) return tg;

		return getTool(id);
	}

	/**
	 * Appelle lorsque le premier boutons d'outil {@link ToolGraph#getButtonWidget()} associé sur ce mode est sélectionné.
	 * Change l'outil courant.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		// The same notification serves every mode; each one compares itself with the central mode
		// to know whether it gained or lost the selection.
		boolean select = (_centralMode.getMode() == this);
		if (select) {
			// Entering the mode without a current tool selects the first entry, which must be a
			// tool and not a separator, or getToolId throws on null.
			if (_curIdx==-1) setCurrentTool(_tools.get(0).getToolId());
		} else {
			setCurrentTool(null);
		}
		for (int j = 0; j < _buttonsOfMode.size(); j++) {
			AbstractButton but = _buttonsOfMode.get(j);
			but.setSelected(select);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// provient de la selection d'un outil pas de sa deselection
		if(e.getStateChange()==ItemEvent.SELECTED) {
			// Only selection counts; the deselection event of the previous button would otherwise
			// switch modes again.
			this._centralMode.setValue(this);
		}
	}

	/**
	 * @param item un item associe a cet mode. Peut etre un bouton ou autre. Une fonction grisera toute les items pour lesquelles la classe AbstractButton est parente.
	 */
	public void addAbstractButton(AbstractButton item) {
		_buttonsOfMode.add(item);
		// The mode listens to its own buttons so that clicking one makes it the central mode.
		item.addItemListener(this);
	}

	/**
	 * @param bar une barre d'icone
	 */
	public void add(JComponent bar) {
		// With no user tools defined the bar shows all tools; this copy is kept, so later calls
		// reuse it and later addTool calls do not show up here.
		if(_usertools.size() == 0) _usertools.addAll(_tools);

		for (int i = 0; i < _usertools.size(); i++) {
			if (_usertools.get(i)!=null) {
				Tool tool = _usertools.get(i);
				JToggleButton button = tool.createToogleButton(false, false);
				// The button is selected only when this mode is active and its tool is the current
				// one.
				if (_curIdx>=0) {
					Tool currentTool = _tools.get(_curIdx);
					if (currentTool.equals(tool) && _centralMode.getMode() == this)
						button.setSelected(true);
				}
				if(bar instanceof JTabbedPane) {
					JTabbedPane tabbedPane = (JTabbedPane)bar;
					// In a tabbed pane each tool becomes a tab whose component is the button;
					// tabIdx is taken just after the tab is added so the listener selects its own
					// tab.
					tabbedPane.addTab(null, button.getIcon(), null);
					int tabIdx = tabbedPane.getTabCount()-1;
					tabbedPane.setTabComponentAt(tabIdx, button);
					button.addActionListener(e-> { if(tabbedPane.getSelectedIndex() != tabIdx) tabbedPane.setSelectedIndex(tabIdx); });
				} else {
					bar.add(button);
				}
			}
		}
	}

	/**
	 * Ajoute cet ensemble d'outil au menu.
	 * @param menu
	 */
	public void add(JMenu menu) {
		for (int i = 0; i < _tools.size(); i++) {
			if (_tools.get(i)==null) {
				menu.addSeparator();
			} else {
				Tool tool = _tools.get(i);
				JCheckBoxMenuItem item = new JCheckBoxMenuItem(  ResCvt.getString(tool.getName())  );
				item.setAction( new GrifAbstractAction( tool.getName()) {
					@Override
                    public void actionPerformed(ActionEvent e) {}
				});
				item.getAction().putValue("ActionCommandKey", tool.getName());
				KeyStroke keystroke = tool.getKeyStroke();
				if(keystroke!=null) item.getAction().putValue("AcceleratorKey",keystroke);
				// The menu is built from _tools, separators included, so i matches _curIdx
				// directly.
				if (i==_curIdx && _centralMode.getMode() == this) item.setSelected(true);
				item.addActionListener(tool);
				menu.add(item);
				// Keeping the item in the tool's widgets lets refreshUI, setEnabled and
				// clearButtonsOfToolMode reach it later.
				tool.getButtonsOfTool().add(item);
			}
		}
	}

	/** Alimente les menus conformement à la langue par defaut */
	public void refreshUI( ) {
		Iterator iter = _buttonsOfMode.iterator();
		while (iter.hasNext()) {
			AbstractButton but = (AbstractButton) iter.next();
			// Radio menu items are translated from the action's "ActionCommandKey"; toggle buttons
			// use their component name as key.
			if (but instanceof JRadioButtonMenuItem) {
				Action action = but.getAction();
				if (action != null) {
					String name = (String) action.getValue("ActionCommandKey");
					// Text is only reset when the item shows some, so icon-only widgets stay
					// without text.
					if (but.getText() != null) {
						but.setText(ResCvt.getString(name));
					}
					but.setToolTipText(ResCvt.getString(name));
				}
			} else if (but instanceof JToggleButton) {
				String name=but.getName();
				but.setToolTipText(ResCvt.getString(name));
			}
			but.repaint();
		}
		// Mise à jour des widgets associes aux outils.
		iter = _tools.iterator();
		while (iter.hasNext()) {
			Tool tool = (Tool) iter.next();
			if (tool == null) continue;

			Iterator it = tool.getButtonsOfTool().iterator();
			while (it.hasNext()) {
				AbstractButton but = (AbstractButton) it.next();
				if (but instanceof JCheckBoxMenuItem) {
					Action action = but.getAction();
					if (action != null) {
						String name = (String) action.getValue("ActionCommandKey");
						if (but.getText() != null) {
							but.setText(ResCvt.getString(name));
						}
						but.setToolTipText(ResCvt.getString(name));
					}
				} else if (but instanceof JToggleButton) {
					String name=but.getName();
					but.setToolTipText(ResCvt.getString(name));
				}
				but.repaint();
			}
		}
	}

	/**
	 * Active ou desactive ce mode.
	 * @param enable
	 */
	public void setEnabled(boolean enable) {
		if (_tools==null) return;

		for (int i = 0; i < _tools.size(); i++) {
			if (_tools.get(i)==null)  continue;

			Tool tool = _tools.get(i);
			for(int j=0;j<tool.getButtonsOfTool().size();j++) {
				AbstractButton but = tool.getButtonsOfTool().get(j);
				but.setEnabled(enable);
			}
		}
		for (int j = 0; j < _buttonsOfMode.size(); j++) {
			AbstractButton but = _buttonsOfMode.get(j);
			but.setEnabled(enable);
		}
	}

	/**
	 * Active uniquement les widgets des outils de ce mode qui peuvent l'etre.
	 */
	public void refreshEnabledTools() {
		if (_tools==null)  return;

		for (int i = 0; i < _tools.size(); i++) {
			if (_tools.get(i)==null) continue;

			Tool tool = _tools.get(i);
			for(int j=0;j<tool.getButtonsOfTool().size();j++) {
				AbstractButton but = tool.getButtonsOfTool().get(j);
				// Each widget follows the tool graph's own canBeEnable, unlike setEnabled which
				// forces one value on all.
				but.setEnabled(tool.getToolGraph().canBeEnable());
			}
		}
	}

	public boolean isMode(Document doc, String string) {
		if (doc!=null) {
			// For "create" any document mode with that prefix matches; other ids compare with this
			// mode's id. string must not be null.
			if (CREATE_MODE.equals(string)) {
				return doc.getDocMode().startsWith(CREATE_MODE);
			}  else 	if (SIMUL_MODE.equals(string)) {
				return (SIMUL_MODE.equals(doc.getDocMode()));
			}

		}
		return string.equals(_id);
	}

	public String getID() {
		return _id;
	}

	public boolean isCreateMode() {
		return _id.startsWith(CREATE_MODE);
	}

	public int getPgType() {
		return _pgType;
	}

	public void setPgType(int pgType) {
		this._pgType = pgType;
	}

	/**
	 * @return le nom du mode utilisable pour la traduction.
	 */
	public String getNameKey() {
		return _nameKey;
	}

	/**
	 * @return le nom du mode traduit suivant la langue courant.
	 */
	@Override
	public String toString() {
		return ResCvt.getString(getNameKey());
	}

	/**
	 * Nettoie les boutons (toggle et radio/checkbox) de tous les outils d'un mode courant.
	 */
	public void clearButtonsOfToolMode() {
		if(_tools == null)  return;

		for(int i = 0; i < _tools.size(); i++) {
			if(_tools.get(i) == null) continue;
			Tool tool = _tools.get(i);
			tool.clearButtonsOfTool();
		}
	}

	/**
	 * @return la liste des Tool
	 */
	public List<Tool> getTools() {
		return this._tools;
	}
}
