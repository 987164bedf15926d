package Cvt.TableLog.GroupableCol;

import Cvt.Action.GrifAbstractCheckAction;
import Cvt.Box.BoxManageColumns;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;
import Cvt.Util.Swing.table.CvtJXTable;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import SIL.Res.ResSIL;

import Util.Swing.GBC;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.table.TableModel;

/**
 * Classe pour la gestion de raccourcis d'affichage de colonnes groupées.
 */
public abstract class CvtJXTableLogWithDelegatesWithGroupedColUtils {

    /** Le panneau contenant les raccourcis d'affichage de colonnes. */
    private JPanel _colsPanel;
    
    /** Liste contenant les checkbox pour la gestion des colonnes. */
    private JCheckBox[] _colCtrls;
    
    /** Bouton pour ouvrir la boîte de gestion des colonnes. */
    private JButton _advancedBut;
    
    /**
     * Accesseur du container situé en bas de la boîte de dialogue.
     * Ce panneau va contenir des raccourcis d'affichage de colonnes.
     * @return  le panneau sud de la boîte de dialogue contenant la table.
     */
    protected abstract Container getButtonsContainer();

    /**
     * Accesseur de la table, centre de la boîte de dialogue.
     * 
     * @return  la table de la boîte de dialogue.
     */
    protected abstract CvtJXTable getTable();

    /**
     * Accesseur du panneau racine de la boîte de dialogue.
     * @return le panneau racine de la boîte de dialogue.
     */
    protected abstract JPanel getRootPanel();

    /**
     * Indique si la colonne est valide à l'ajout à la listes des colonnes des raccourcis.
     * 
     * @param model le modèle contenant la colonne
     * @param colIdx l'index de la colonne dans ce modèle
     * @return vrai si la colonne est valide
     */
    protected abstract boolean isAValidColumn(TableModel model, int colIdx);
    
    /**
     * Crée l'action représentant le gestionnaire de colonnes.
     * L'action affiche ou masque, sous le container des boutons, un panneau contenant
     * des checkBoxes de raccourcis d'affichage des colonnes et un bouton de gestion avancée.
     * @return l'action du gestionnaire de colonnes
     */
    public GrifAbstractCheckAction createActionColumnManager()
    {
        TableModel model = getTable().getModel();
        assert (model instanceof ModelTableLogWithDelegateWithGroupedCol) :
            "N'est pas un tablemodel avec les colonnes groupables";
        assert (model instanceof ModelTableLogWithDelegates) :
            "N'est pas un tableModel avec délégués";
        
        return (new GrifAbstractCheckAction("DLG_COLUMN_MANAGER_TITLE", 
            ResIcon.getIcon("cols.gif"))
        {
            @Override
            public void actionPerformed(final ActionEvent e) 
            {
                assert (e.getSource() instanceof JToggleButton) || (e.getSource() instanceof JMenuItem);
                // The panel is built on first use only, and the check boxes are then set from the
                // current filter so they match the columns already shown.
                if (_colsPanel == null) {
                    _colsPanel = createColsPanel();
                    updateCheckBoxFromFilter();
                }
                // Utilisation d'une variable booléenne qui vaut si le toggle a été appuyé ou non.
                boolean select;
                if (e.getSource() instanceof JToggleButton) {
                    select = ((JToggleButton) e.getSource()).isSelected();
                } else {
                    // Déclenché depuis un menu : on inverse l'état courant.
                    select = !isSelected();
                    // A menu item carries no toggle state, so the new state is the negation of the
                    // action's state and is pushed back to the action to keep its bound toggle in
                    // step.
                    refreshSelect(select);
                }
                /**
                 * Quand on sélectionne le bouton, il faut ajouter le panel _colPanel
                 * en dessous du composant le plus bas du container. Pour cela,
                 * il suffit de mettre ce composant dans la ligne y suivant celle du plus bas.
                 */
                if (select) {
                    /*
                     * Remove the colPanel so that it is not counted among
                     * the components of the container.
                     */
                    getButtonsContainer().remove(_colsPanel);
                    //  Le dernier composant du container est le plus bas.
                    int y = getButtonsContainer().getComponentCount();
                    
                    // Components are laid out top to bottom by gridy, so the last component's
                    // gridy is taken as the lowest row. With three buttons on rows 0, 0 and 1, the
                    // count is 3, component 2 has gridy 1, and the panel goes on row 2. An empty
                    // container would make getComponent(-1) throw.
                    y = ((GridBagLayout) getButtonsContainer().getLayout()).getConstraints(
                        getButtonsContainer().getComponent(y - 1)).gridy;
                    
                    y++;
                    getButtonsContainer().add(_colsPanel, new GBC(0, y).
                        setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST).setWeight(
                        100, 100));
                    getRootPanel().validate();
                } else {
                    /**
                     * Sinon, il faut remove ce composant.
                     */
                    getButtonsContainer().remove(_colsPanel);
                    getRootPanel().validate();
                }
            }
        });
    }

    /**
     * Crée le panneau contenant les raccourcis.
     * 
     * @return le panneau des raccourcis
     */
    protected JPanel createColsPanel() {
        ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getTable().getModel();
        
        // Taille triviale du panneau des ctrl de ce panneau. Bien si size multiples 2. 
        int nOfDeleg = model.getSizeDelegates();
        _colCtrls    = new JCheckBox[nOfDeleg];
        
        // Two columns, with rows rounded up: 5 delegates give 5/2 + 5%2 = 3 rows. The array is
        // sized for all delegates, so it keeps null slots when some are not grouped.
        JPanel shorcutsPanel =  new JPanel(new GridLayout(nOfDeleg / 2 + (nOfDeleg % 2), 2));
        int i = 0;
        int indexCtrl = 0;
        while (i < model.getColumnCount()) {
            ModelTableLogDelegateInterface deleg = model.getDelegate(i);
            
            if (!((ModelTableLogWithDelegateWithGroupedCol) model).isGrouped(i)) {
                i += deleg.getColumnCount(); // On passe au prochain délégué.
                continue;
            }
            
            String keyDeleg = model.getDelegateKey(deleg);
            
            JCheckBox grpCtrl = new JCheckBox(ResSIL.getString(keyDeleg));
            _colCtrls[indexCtrl] = grpCtrl;
            
            final int ctrlIdx = indexCtrl++;
            
            grpCtrl.addActionListener(new ActionListener() 
            {
                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    updateFilterFromCheckBox(ctrlIdx);
                }
            });
            i += deleg.getColumnCount(); // On passe au prochain délégué.
            shorcutsPanel.add(grpCtrl);
        }
        // Création du bouton de la boîte de gestion avancée des colonnes.
        _advancedBut = new JButton(ResCvt.getString("GLOBAL_ADVANCED"));
        _advancedBut.setBorder(BorderFactory.createEtchedBorder());
        _advancedBut.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(final ActionEvent e)
            {
                BoxManageColumns filterBox = getTable().getColFilterBox();
                if (filterBox.DoModal()) {
                    CvtJXTableColumnFilter colFilter = filterBox.createColFilter(
                        getTable().getColumnFilter());
                    getTable().setColumnFilter(colFilter);
                }
                // Runs even when the dialog is cancelled, so the check boxes always reflect the
                // table's filter afterwards.
                updateCheckBoxFromFilter();
            }
        });
        
        JPanel colsPanel = new JPanel(new GridBagLayout());
        colsPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString(
                "DLG_COLUMN_MANAGER_TITLE")));
        colsPanel.add(shorcutsPanel, new GBC(0, 0).setAnchor(
                GridBagConstraints.WEST).setFill(GridBagConstraints.BOTH).setWeight(100, 100).
                setInsets(0,5,0,5));
        colsPanel.add(_advancedBut, new GBC(0, 1).setAnchor(
                GridBagConstraints.EAST).setFill(GridBagConstraints.NONE).setWeight(0, 0).
                setInsets(0, 5, 0, 15));
        return colsPanel;
    }

    /**
     * Reapplies each existing check box state to the column filter. It does nothing until the
     * panel has been built.
     */
    public void refreshDoc() {
        if (_colCtrls == null) {
            return;
        }
        for (int i = 0; i < _colCtrls.length; i++) {
            // Slots past the grouped delegates stay null and are skipped.
            if (_colCtrls[i] != null) {
                updateFilterFromCheckBox(i);
            }
        }
    }
    
    private void updateFilterFromCheckBox(int ctrlIdx) {
        ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getTable().getModel();
        CvtJXTableColumnFilter filter = getTable().getColumnFilter();
        // On ne modifie pas la liste d'origine
        List<Integer> listSelectedCols = new ArrayList<>(filter.getSelectedColumns());
        
        int idxModel    = 0;
        // Nombre de délégués qui ne sont pas dans un groupe.
        int delegatesNotGrouped = 0;
        
        Set<Integer> cols = new TreeSet<>();
        
        // Récupération du délégué associé à la checkBox.
        for (int i = 0; i < ctrlIdx + delegatesNotGrouped; i++) {
            ModelTableLogDelegateInterface deleg = model.getDelegateByIdx(i);
            
            if (!((ModelTableLogWithDelegateWithGroupedCol) model).isGrouped(idxModel)) {
                delegatesNotGrouped++;
            }
            idxModel += deleg.getColumnCount(); // On passe au prochain délégué.
        }
        ModelTableLogDelegateInterface delegate = model.getDelegate(idxModel);

        // On vérifie que le delegate est dans un groupe.
        ModelTableLogWithDelegateWithGroupedCol modelGrouped =
            (ModelTableLogWithDelegateWithGroupedCol) model;
        // The loop above can stop on an ungrouped delegate, so ungrouped ones are skipped until
        // the grouped delegate for this check box is reached.
        while (!modelGrouped.isGrouped(idxModel)) {
            idxModel += delegate.getColumnCount(); // On passe au prochain délégué.
            delegate = model.getDelegate(idxModel);
        }
        /* 
         * On remplit la liste des colonnes du délégué si elles sont
         * valides.
         */
        for (int i = idxModel; i < delegate.getColumnCount() + idxModel; i++) {
            // isAValidColumn gets the delegate as model and a column index local to it, unlike
            // updateCheckBoxFromFilter, which passes the whole model and a global index.
            if (isAValidColumn(delegate, i - idxModel)) {
                cols.add(i);
            }
        }
        
        // Clears every column of the current selection before the new list is applied in one call.
        filter.selectColums(listSelectedCols, false);
        // Tout sélectionner et déselectionner pour le délégué
        boolean isSelected = _colCtrls[ctrlIdx].isSelected();
        if (isSelected) {
            // On ajoute les colonnes de la liste cols à la liste listSelectedCols.
            listSelectedCols.addAll(cols);
            // The list is sorted after adding so selected columns stay in model order; duplicates
            // from columns already selected are not removed.
            Collections.sort(listSelectedCols);
            filter.selectColums(listSelectedCols, true);
        } else {
            listSelectedCols.removeAll(cols);
            filter.selectColums(listSelectedCols, true);
        }
        getTable().setColumnFilter(filter);
    }

    private void updateCheckBoxFromFilter() {
        if (_colsPanel == null) {
            return;
        }
        
        ModelTableLogWithDelegates model = (ModelTableLogWithDelegates) getTable().getModel();
        CvtJXTableColumnFilter filter = getTable().getColumnFilter();
        Collection<Integer> selectedColumns = filter.getSelectedColumns();
        Set<Integer> set = new HashSet<>(selectedColumns);
        
        int index               = 0;
        for (int idx = 0; idx < model.getColumnCount(); ) {
            boolean allSelect = true;
            ModelTableLogDelegateInterface delegate = model.getDelegate(idx);
            int sizeDel = delegate.getColumnCount();
            
            // On vérifie que le délégué est dans un groupe
            ModelTableLogWithDelegateWithGroupedCol modelGrouped = 
                (ModelTableLogWithDelegateWithGroupedCol) model;
            if (!modelGrouped.isGrouped(idx)) {
                idx += delegate.getColumnCount(); // On passe au prochain délégué.
                continue;
            }
            for (int j = 0; j < sizeDel; j++) {
                int indexInDel = idx + j;
                // A group counts as fully selected unless a visible, valid column of it is missing
                // from the filter; hidden or invalid columns do not uncheck the box.
                if (!set.contains(indexInDel) && // Cette colonne n'est pas sélectionnée.
                      model.isVisible(indexInDel) && // Cette colonne est visible selon le model.
                      isAValidColumn(model, indexInDel)) { // Cette colonne est valide.
                    allSelect = false;
                    break;
                }
            }
            // La CheckBox est dans le même ordre que les délégués
            JCheckBox ctrl = _colCtrls[index++];
            
            idx += sizeDel;

            ctrl.setSelected(allSelect);
        }
    }

    /**
     * Updates the texts of the controls from the current resources.
     */
    public void refreshUI() 
    {
        if ((_colCtrls == null) || (_advancedBut == null)) {
            return;
        }
        ModelTableLogWithDelegates modelWDeleg = 
            (ModelTableLogWithDelegates) getTable().getModel();
        
        // index in _colCtrls.
        int idxCB = 0;
        
        String key;
        // Goes over all delegates, but only those with a non-null key advance the check box index;
        // the index must stay below the number of check boxes created.
        for (int i = 0; i < modelWDeleg.getSizeDelegates(); i++) {
            key = modelWDeleg.getDelegateKey(modelWDeleg.getDelegateByIdx(i));
            if (key != null) {
                
                _colCtrls[idxCB++].setText(ResSIL.getString(key));    
            }
        }
        _advancedBut.setText(ResCvt.getString("GLOBAL_ADVANCED"));
    }

}
