package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Appl;
import Cvt.Res.Icon.ToolIcon;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.CvtJXTableLog;
import Cvt.TableLog.GroupableCol.CvtJXTableLogWithGroupedCol;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Petro.Doc.Blocs.OToolBlocGeneric;
import Petro.OContextualActionsManager;

import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * Rotating machine table whose columns are grouped; a foldable panel of one check box per group
 * shows or hides whole groups.
 */
public class OPanelEditRotatingMachine
 extends PanelEditLogWithUsers
 	{
	/** Panel des colonnes où figurent les cases à cocher permettant de n'afficher que certaines colonnes */
	private JPanel _colsPanel;
	
	/** Cases à cocher pour masquer tout ou partie des colonnes */
	private JCheckBox[] 	_colCtrls;
	/** Critères détaillés (un formulaire permettant d'avoir le choix les colonnes à masquer ou afficher) */
	private JButton 		_advancedBut;
	
	/** Liste des actions que l'on va gérer dans le menu contextuel */
	private static String[] ACTIONS_CONTEXTUALS;
	/**
	 * Contextual actions are the copy-from-other-log-props sub-actions followed by the direct
	 * actions, in that order, concatenated once at class load.
	 */
	static
		{
		String[] subActions = OContextualActionsManager.ACTION_COPY_FROM_OTHER_LOG_PROPS_IDS;
		String[] directActions = new String[] {
			"copy-from-log",
			"chg-icon-type", "addAF",
			"ACTION_SWITCH_PC",
			"editAttributs"};
		ACTIONS_CONTEXTUALS = new String[subActions.length + directActions.length];
		int k = 0;
		for (int i = 0; i < subActions.length; i++)
			ACTIONS_CONTEXTUALS[k++] = subActions[i];
		for (int i = 0; i < directActions.length; i++)
			ACTIONS_CONTEXTUALS[k++] = directActions[i];
		}
	
	public OPanelEditRotatingMachine(Appl appl)
		{
		super(appl);
		_icon = OToolBlocGeneric.getIcon(ToolIcon.IconConfiguration.TREENODE);
		}

    public OPanelEditRotatingMachine(Appl appl, boolean withButtons, boolean displaySelection)
        {
        super(appl, withButtons, displaySelection);
		_icon = OToolBlocGeneric.getIcon(ToolIcon.IconConfiguration.TREENODE);
        }
    
    @Override
    protected void createModelLog()
        {
        m_modelLog = new OModelTableRotatingMachine2(m_appl);
        }
    
    @Override
    protected CvtJXTableLog createTable(ModelTableLogDocListener tableModel)
    	{
    	// Crée la table avec options de regroupement de colonnes
    	CvtJXTableLogWithGroupedCol table = new CvtJXTableLogWithGroupedCol((OModelTableRotatingMachine2) tableModel);
    	// With a single group, group headers are hidden.
    	table.setHideGroupsIfOnlyOneGroup(true);
    	return table;
    	}
    
	@Override
	protected GrifAbstractAction createAddAction()
		{
		// No add action for this table; callers must accept null.
		return null;
		}
    
    @Override
    protected GrifAbstractAction createColsAction()
        {
        GrifAbstractCheckAction cols = new GrifAbstractCheckAction("DLG_COLUMN_MANAGER_TITLE", ResIcon.getIcon("cols.gif"))
	        {
	    	/**
	    	 * (non-Javadoc)
	    	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	    	 */
			public void actionPerformed(ActionEvent e)
				{
				assert(e.getSource() instanceof JToggleButton || e.getSource() instanceof JMenuItem);
				
				boolean select = false;
				
				// The columns panel is built lazily on first toggle; check boxes are synced once
				// from the current filter so they match columns already hidden.
				if (_colsPanel == null)
					{
					// 1. Créé le panel
					_colsPanel = createColsPanel();
					
					// 2. Au premier dépliage on met a jour les checkbox à partir des colonnes à afficher
					updateCheckBoxFromFilter();
					}
				// A toggle button already holds the new state; a menu item does not, so the state
				// is flipped here and pushed back to the action.
				if (e.getSource() instanceof JToggleButton)
					select = ((JToggleButton)e.getSource()).isSelected();
				else
					{
					select = ! isSelected();
					refreshSelect(select);
					}
				
				
				if (select)
					{
					// Removed first so repeated toggles never add the panel twice.
					_buts.remove(_colsPanel);
					int y = _buts.getComponentCount();
					// Places the panel on the row below the last component in _buts; this assumes
					// _buts uses GridBagLayout and is not empty once the panel is removed.
					y = ((GridBagLayout) _buts.getLayout()).getConstraints(_buts.getComponent(y-1)).gridy;
					y++;
					_buts.add(_colsPanel,
					new GBC(0, y)
						.setFill(GridBagConstraints.HORIZONTAL)						// augmente dans sa cellule
						.setAnchor(GridBagConstraints.WEST)			// left of cell
						.setWeight(100.0, 100.0));
					_rootPanel.validate();
					}
				else
					{
					_buts.remove(_colsPanel);
					_rootPanel.validate();
					}
				}
	        };
		
		return cols;
        }
    
    /**
     * Création du panneau qui permet de modifier le choix des colonnes affichées
     */
    protected JPanel createColsPanel()
    	{
    	// One check box per group, in the map's iteration order; updateCheckBoxFromFilter and
    	// refreshUI rely on iterating the same map in the same order to index _colCtrls.
    	OModelTableRotatingMachine2 model = (OModelTableRotatingMachine2)getModel();
    	Map<String, List<String>> colsGroups = model.getGroups();
    	
    	// Création des checkbox
    	_colCtrls = new JCheckBox[colsGroups.size()];
    	
    	// 1. Créé le panel
    	final JPanel shorcutsPanel = new JPanel(new GridLayout(colsGroups.size() / 2 + colsGroups.size() % 2, 2));
		int i = 0;
		for (Map.Entry<String, List<String>> entry : colsGroups.entrySet())
		{
			final String grpKey = entry.getKey(); 
			JCheckBox grpCtrl = new JCheckBox(model.getGroupName(grpKey));
			// Copied into a final local so each listener keeps its own index, not the final value
			// of i.
			final int ctrlIdx = i;
			_colCtrls[i++] = grpCtrl;
			
			grpCtrl.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
					{
					updateFilterFromCheckBox(model, ctrlIdx, grpKey);
					}
				});
			shorcutsPanel.add(grpCtrl);
		}
		
	    // Ajoute le panel qui permet le paramétrage avancé
		_advancedBut = new JButton(ResCvt.getString("GLOBAL_ADVANCED"));
		_advancedBut.setBorder(BorderFactory.createEtchedBorder());
		// After the advanced dialog the filter may have changed in any way, so the check boxes are
		// resynced from it.
		_advancedBut.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// Ouvre le formulaire d'édition des colonnes
				actionColsChange();
				
				// Met à jour les checkbox en cohérence avec les modifcations
				updateCheckBoxFromFilter();
				}
			});
				
		JPanel colsPanel = new JPanel(new GridBagLayout());
		colsPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_COLUMN_MANAGER_TITLE")));
		colsPanel.add(shorcutsPanel,
			new GBC(0, 0)
				.setAnchor(GridBagConstraints.WEST)			// left of cell
				.setFill(GridBagConstraints.BOTH)		// nbr place
				.setWeight(100.0, 100.0)						// weight
				.setInsets(0, 5, 0, 5));						// 5 points de marge
		
		colsPanel.add(_advancedBut,
				new GBC(0, 1)
				.setAnchor(GridBagConstraints.EAST)			// right of cell
				.setFill(GridBagConstraints.NONE)			// nbr place
				.setWeight(0.0, 0.0)						// weight
				.setInsets(0, 5, 0, 15));					// marges

		return colsPanel;
    	}
    
    /**
     * Une case a cocher à été cochée ou décochée : affiche ou supprime la colonne correspondante a partir du filtre de colonne
     */
    private void updateFilterFromCheckBox(OModelTableRotatingMachine2 model, int ctrlIdx, String grpKey)
    	{
    	// The filter is changed and then reapplied through setColFilter so the table picks up the
    	// new selection.
    	CvtJXTableColumnFilter filter = getTable().getColumnFilter();
    	Set<Integer> cols = model.getGroupColumns(grpKey);
    	if (_colCtrls[ctrlIdx].isSelected())
    		filter.selectColums(cols, true);
    	else
    		filter.selectColums(cols, false);
    	
    	setColFilter(filter);
    	}
    
    @Override
    public void updateActions()
        {
        // Check boxes are resynced on every action update so column changes made elsewhere show in
        // them.
        super.updateActions();
        
        // Met a jour les checkBoxes associées au regroupement de colonnes
        updateCheckBoxFromFilter();
        }
    
    /**
     * Met a jour les checkboxes en cohérence avec la selection des colonnes
     */
    private void updateCheckBoxFromFilter()
    	{
    	// Nothing to sync before the panel is first opened.
    	if (_colsPanel == null)
    		return;
    	
    	// Chaque case sera cochée ssi les colonnes correspondantes sont actuellement affichées
    	OModelTableRotatingMachine2 model = (OModelTableRotatingMachine2)getModel();
    	Map<String, List<String>> colsGroups = model.getGroups();
    	CvtJXTableColumnFilter filter = getTable().getColumnFilter();
		Collection<Integer> selectedColumns = filter.getSelectedColumns();
		Set<Integer> filterSelection = new HashSet<Integer>(selectedColumns);
		int i = 0;
		for (Map.Entry<String, List<String>> entry : colsGroups.entrySet())
			{
			Set<Integer> cols = model.getGroupColumns(entry.getKey());
			boolean allSelect = true;
			for (Integer c : cols)
				if (! filterSelection.contains(c) && model.isVisible(c))
					{
					allSelect = false;
					break;
					}
			
			JCheckBox ctrl = _colCtrls[i++];
			ctrl.setSelected(allSelect);
			}

    	}
    
    @Override
	protected String[] getContextualMenuItemsIds()
		{
		return new String[]
		        {
		        "copy-from-log",
		        "menu-copy-from-log-props",
		        null,
				"chg-icon-type", "addAF",
				"ACTION_SWITCH_PC",
				"editAttributs"
				
		        };
		}
    
    @Override
    protected String[] getContextualActionIds()
	    {
    	return ACTIONS_CONTEXTUALS;
	    }
    
    @Override
    protected String[] getContextualMenuIds()
		{
		return new String []
		        {
				"menu-copy-from-log-props"
		        };
		}
    
    /**
     * (non-Javadoc)
     * @see Cvt.TableLog.PanelEditLogWithUsers#refreshUI()
     */
    @Override
    public void refreshUI()
    	{
    	super.refreshUI();
    	
    	// Before the columns panel exists there are no labels to translate.
    	if (_colCtrls == null || _advancedBut == null)
    		return;
    	
    	// Màj des titres des groupes de de colonnes (en fonction de la langue utilisée)
    	OModelTableRotatingMachine2 model = (OModelTableRotatingMachine2)getModel();
    	Map<String, List<String>> colsGroups = model.getGroups();
    	int i = 0;
		for (Map.Entry<String, List<String>> entry : colsGroups.entrySet())
			_colCtrls[i++].setText(model.getGroupName(entry.getKey()));
		
		_advancedBut.setText(ResCvt.getString("GLOBAL_ADVANCED"));
    	}

}
