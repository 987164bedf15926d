/*
 * Abstract split panel listing logical objects in a tree on the left and showing the selected one
 * in a detail panel on the right, with add, delete and edit buttons. Subclasses supply createLog
 * and may replace the detail and edit panels. Call order matters: init runs doCreate to build the
 * widgets, including the edit action, then copyToCtrl builds a LogicalByPropTreeModel2 from the
 * data type and properties and calls updateDetailPanel, which needs that action. Deleting and
 * editing go through commands added to the document's undo history, and document changes are
 * forwarded to the model through refreshDoc.
 */
package Cvt.Arbo.LogProp;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Arbo.CvtDefaultMutableTreeNode;
import Cvt.Arbo.CvtTree;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.IBoxDialogEXPanel;
import Cvt.Box.Modifiers.PanelLogModifier;
import Cvt.Box.Modifiers.PanelLogModifierWithDelegates;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.CmdRegisterForBox;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.CvtSplitPane;
import Util.Swing.GBC;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.tree.TreePath;

/**
 * Panel construit à partir d'une liste de propriétés.
 * Les objets logicaux que l'on peut créer sont donc ceux ayant ces propriétés.
 */
public abstract class LogicalByPropTreePanel2 extends CvtJPanelWithTitleAndIcon implements IBoxDialogEXPanel
{
    /**
     * Created by getToolbarEditionButtons and enabled only while the selection resolves to a
     * Logical; both the edit button and the tree's edit shortcut check it.
     */
    private AbstractAction         _editAction;
    
    protected CvtTree              _tree;
    
    protected LogicalByPropTreeModel2 _logicalbypTreeModel;
    
    protected final Appl           _appl;
    /**
     * Passed with _props to every LogicalByPropTreeModel2 created by copyToCtrl.
     */
    private final int              _dataType;
    private final String[]         _props;
    
    private PanelLogModifier       _panelDetail;

    protected AbstractButton _addBtn;
    protected AbstractButton _delBtn;
    
    public LogicalByPropTreePanel2(Appl appl, int dataType, String ... props)
    {
        _appl = appl;
        _dataType = dataType;
        _props = props;
    }
            
    
    /**
     * Called by the add button; the panel itself adds no command for the creation.
     */
    public abstract void createLog();

    /**
     * Crée le panel de détail affiché à droite de l'arbre
     * 
     * @return Le panel vide
     */
    public PanelLogModifier createDetailPanel()
    {
        // Overridable; the result is created once in doCreate and reused for every selection.
        return new PanelLogModifierWithDelegates();
    }
    /**
     * Crée le panel d'édition de l'objet logique
     * 
     * @param log
     * @return Le panel vide
     */
    public PanelLogModifierWithDelegates createEditPanel(Logical log)
    {
        // Overridable factory called each time the edit dialog opens, so every edit gets a fresh
        // panel; openEditPanel then sets its command register, logical manager and logical.
        PanelLogModifierWithDelegates panel = new PanelLogModifierWithDelegates();
        
        return panel;
    }
    
    ////////////////////////////////////////////////////////////
    /// CVT PANEL
    ////////////////////////////////////////////////////////////
    @Override
    public void doCreate() 
    {
        _tree = new CvtTree(null)
        {
            /**
             * Remplire le menu popup
             * 
             * @param popup 
             */
            @Override
            protected void fillPopup(JPopupMenu popup)
            {
               super.fillPopup(popup);
               
               // Appends the actions the tree stores under these keys after the default popup
               // entries.
               popup.add(_actionsMap.get("ACTION_ENTER"));
               popup.add(_actionsMap.get("ACTION_DEL"));
            }

            /**
             * Edition de la logique
             */
            @Override
            protected void editSelection()
            {
                // Guarded so the shortcut does nothing when no Logical is selected, matching the
                // disabled button.
                if (_editAction.isEnabled())
                    _editAction.actionPerformed(null);
            }
            
            /**
             * Suppression d'une feuille
             */
            @Override
            protected void deleteSelection()
            {
                // Same path as the delete button.
                deleteSelectionPanel();
            }
        };
        
        //Recharger le panel de droite lors d'une nouvelle selection
        _tree.getSelectionModel().addTreeSelectionListener((e) -> updateDetailPanel());

        JScrollPane jsp = new JScrollPane(_tree);
        JPanel buttonsCreatePanel = createButtonsPanel(true);
        
        // The detail panel must exist before any selection event, since the selection listener
        // writes into it.
        _panelDetail = createDetailPanel();
        _panelDetail.doCreate();

        this.setPreferredSize(new Dimension(700,700));
        
        JPanel left = new CvtJPanel();
        left.add(buttonsCreatePanel, new GBC(0, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0));
        left.add(jsp, new GBC(0, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH).setWeight(100, 100));

        JPanel right = new CvtJPanel();
        // This call also creates _editAction, so it must run before copyToCtrl triggers
        // updateDetailPanel.
        JPanel buttonsEditingPanel = createButtonsPanel(false);
        right.add(buttonsEditingPanel, new GBC(0, 0).setAnchor(GridBagConstraints.NORTHEAST).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(5,0,0,20));
        right.add(_panelDetail, new GBC(0, 1).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH).setWeight(100, 100).setInsets(5));

        JSplitPane split = new CvtSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        split.add(left);
        split.add(right);
        
        // The left side starts 300 pixels wide out of the 700 preferred.
        split.setDividerLocation(300);
        add(split, new GBC(0, 0).setAnchor(GridBagConstraints.NORTHWEST).setFill(GridBagConstraints.BOTH).setWeight(100, 100));
    }

    /**
     * Récupérer la logique sélectionné et lui faire afficher ce qui existe.
     * Controle le _editAction sur la sélection du noeud de l'arbre
     */
    private void updateDetailPanel()
    {
        // When nothing or a non-logical node is selected, log is null and the panel is cleared
        // with a null logical and a null logical manager.
        Logical log = getSelectedLogical();
        _editAction.setEnabled(log != null);

		_panelDetail.setLogical(log != null ? log : null);
        _panelDetail.setLogicalManager(log != null ? log.getDoc().getLogicalManager() : null);    
		// No command register here, unlike the edit dialog, which registers into a CmdArray.
		_panelDetail.setCmdRegister(null);
		_panelDetail.copyToCtrl();
        _panelDetail.revalidate();
    }
	
	private AbstractButton createButton(GrifAbstractAction action) {
		AbstractButton but = action.createButton();
		ToolBarButtonUtils.configureSize(but);
        return but;
    }

	/**
	 * Met dans un JPanel une barre d'outils pour la création d'objets logiques, sinon -> les boutons édition
	 *
	 * @param forCreating
	 * @return
	 */
	private JPanel createButtonsPanel(boolean forCreating) {
        JPanel buttons = new JPanel(new GridBagLayout());
        buttons.setBorder(BorderFactory.createEmptyBorder());

		// true gives the add and delete toolbar for the left side, false the edit toolbar for the
		// right side.
		Box toolBar = forCreating ? getToolbarCreationButtons() : getToolbarEditionButtons();
		buttons.add(toolBar, new GBC(0, 0).setFill(GridBagConstraints.HORIZONTAL).setInsets(2, 0, 0, 0));
		return buttons;
	}

	/**
	 * ToolBar sur le panneau de gauche (liste des objets créer)
	 *
	 * @return Box, qui contient les boutons (ajouter, supprimer)
	 */
	protected Box getToolbarCreationButtons() {
        GrifAbstractAction add = createAddAction();
        GrifAbstractAction del = createDelAction();

        Box toolBar = Box.createHorizontalBox();
        // Glue ahead of the buttons pushes them to the right end of the box.
        toolBar.add(Box.createGlue());

	        _addBtn = createButton(add);
	        _addBtn.setBorder(BorderFactory.createEtchedBorder());
	        toolBar.add(_addBtn);
        // Rigid areas space the buttons 10 pixels apart and give the bar a 35-pixel height.
        toolBar.add(Box.createRigidArea(new Dimension(10, 35)));

	        _delBtn = createButton(del);
	        _delBtn.setBorder(BorderFactory.createEtchedBorder());
	        toolBar.add(_delBtn);
        toolBar.add(Box.createRigidArea(new Dimension(10, 35)));
		return toolBar;
	}

	/**
	 * ToolBar sur le panneau de droite (édition d'un objet sélectionné dans la liste de gauche)
	 *
	 * @return Box, qui contient le bouton éditer
	 */
	protected Box getToolbarEditionButtons() {
		Box toolBar = Box.createHorizontalBox();
		toolBar.add(Box.createGlue());

		_editAction = doEditAction();
		// Stays disabled until updateDetailPanel sees a selected Logical.
		_editAction.setEnabled(false);

		JButton btnEdit = new JButton(_editAction);
		ToolBarButtonUtils.configureSize(btnEdit);
		toolBar.add(btnEdit);

		return toolBar;
	}
	
    ////////////////////////////////////////////////////////////
    /// ACTIONS
    ////////////////////////////////////////////////////////////
    private GrifAbstractAction createAddAction()
    {
        return new GrifAbstractAction(null, ResIcon.getIcon("ADD_NEW"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                createLog();
            }
        };
    }
    private GrifAbstractAction createDelAction()
    {
        return new GrifAbstractAction(null, ResIcon.getIcon("REMOVE"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                deleteSelectionPanel();
            }
        };
    }

    /**
     * Actions quand on supprime un objet logique créé
     */
    protected void deleteSelectionPanel()
    {
        // A non-null result implies the model had a document, so doc below is not null.
        Logical log = getSelectedLogical();
        if (log==null) return;

        Document doc = _logicalbypTreeModel.getDocument();

        CmdLogDataDel cmd = new CmdLogDataDel(doc, doc.getLogicalManager(), log);
        // firstdo runs the command before it is stored in the undo history, so the deletion can be
        // undone.
        cmd.firstdo();
        doc.addCommandUndo(cmd);
    }

	/**
	 * Récupérer l'objet logique sélectionné dans l'arbre (situé à gauche)
	 */
	public Logical getSelectedLogical(){
        Document doc = _logicalbypTreeModel.getDocument();
        // Without a document the tree has nothing to select from.
        if (doc == null)
			return null;

		TreePath path = _tree.getSelectionPath();
		if (path == null) 
			return null;
		
		// Assumes every node of the model is a CvtDefaultMutableTreeNode; a node whose user object
		// is not a Logical gives null.
		CvtDefaultMutableTreeNode node = (CvtDefaultMutableTreeNode)path.getLastPathComponent();

		Object userObj = node.getUserObject();
		if (userObj instanceof Logical)
		{
			return (Logical)userObj;
		}
		return null;
	}
	
    public AbstractAction doEditAction()
    {
        return new AbstractAction(null, ResIcon.getIcon("Global.Edit"))
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                Document doc = _logicalbypTreeModel.getDocument();
                if (doc == null)
                   return;

                Logical log = getSelectedLogical();
                if (log==null) 
                    return;

                // Collects every command the edit panel registers, so a confirmed edit becomes a
                // single undo entry.
                CmdArray cmds = new CmdArray(doc);
                boolean successfullEdit = openEditPanel(doc, log, cmds);
                // On confirmation the whole batch goes into the undo history; on cancel undo
                // reverts the registered commands.
                if (successfullEdit)
                {
                    doc.addCommandUndo(cmds);    
                }
                else
                {
                    cmds.undo();
                }
                
            }
        };
    }

    protected final boolean openEditPanel(Document doc, Logical log, CmdArray cmds)
    {
        PanelLogModifierWithDelegates panel = createEditPanel(log);
        
        CmdRegister reg = new CmdRegisterForBox(cmds);
        panel.setCmdRegister(reg);
        panel.setLogicalManager(doc.getLogicalManager());        
        panel.setLogical(log);
        //Ne pas sauver si on clique sur un autre logique
        panel.setSaveOnFocusLoss(false);
        
        // The modal dialog returns only when closed and reports whether it was confirmed.
        DefaultBoxDialogEx box = new DefaultBoxDialogEx(getParentWindow(), panel);
        return box.DoModal();
    }
    ////////////////////////////////////////////////////////////
    /// MODEL
    ////////////////////////////////////////////////////////////
    public void init() 
    {
        // Widgets first: copyToCtrl needs _tree and the edit action.
        doCreate();
        copyToCtrl();
         
        // On each document change the existing model is re-pointed at the application's current
        // document with refreshDoc.
        _appl.getDoc().addChangeListener((evt) -> {
            Document doc = _appl.getDocument();
            if (_logicalbypTreeModel!=null) _logicalbypTreeModel.refreshDoc(doc);
        });
    }
    
    /**
     * {@inheritDoc }
     */
    @Override
	public void copyToCtrl(){

		// Each call replaces the model, so the tree is rebuilt from the current document and fully
		// expanded.
		_logicalbypTreeModel = new LogicalByPropTreeModel2(_dataType, _props);
        _logicalbypTreeModel.refreshDoc(_appl.getDocument());
        _tree.setModel(_logicalbypTreeModel);
		_logicalbypTreeModel.setTree(_tree);
		_tree.expandAll();

        // Setting a new model clears the tree selection, so this resets the detail panel and
        // disables the edit action.
        updateDetailPanel();
    }
    
    /**
     * {@inheritDoc }
     */
	@Override
	public void copyFromCtrl() throws DialogException{
	}


    @Override
    public String getTitle(){
        // Title read from resources under GLOBAL_DATA.
        return ResCvt.getString("GLOBAL_DATA");
    }
}
