/*
 * Builds and runs a filter bar for a table: a quick-search field, and optionally an
 * advanced-filter checkbox, an edit button and a label describing the filter. The inner action
 * shows or hides this panel. On show, it creates the panel if needed, adds it one grid row below
 * the last component of the container from getPanelContainer, and loads the table's current filter
 * into the controls while their listeners are detached. Edits to the controls go through
 * copyFromCtrl, which merges the search and advanced filters, hands the result to setUserRowFilter
 * and then calls filterChanged to refresh the label. Subclasses supply the table and the
 * container, and the static factory builds a toolbar whose bar has quick search only.
 */
package Cvt.Util.Swing.table.filter;

import Cvt.Action.GrifAbstractAction;
import Cvt.Box.BoxFilterAndSearch;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.FilterComposite;
import Util.Filters;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.Table.JTableWithOptionsTools;
import Util.Swing.ToolBarButtonUtils;
import Util.Xml.XMLEscape;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * Several methods cast getTable() to JTable, so an implementation must return an object that is
 * both a JTable and a JTableWithRowFilter.
 */
public abstract class CvtJXTableRowFilterUtils {
    /**
     * Null until createFilterPanel first runs, which happens lazily from getFilterPanel, the
     * action or showHideFilterPanel.
     */
    protected JPanel _filterPanel;

    private JLabel _searchLbl;
    private CvtJTextField _searchCtrl;
    private JCheckBox _activateFilter;
    private JButton _filterChoiceBut;
    private JLabel _filterInfo;
    /**
     * The three listeners are held in fields so that the same instances can be removed and added
     * again around copyToCtrl.
     */
    private DocumentListener _searchCtrlListener;
    private ActionListener _activateFilterListener;
    private ActionListener _filterChoiceButListener;

    /**
     * Holds the dialog's last result even while the checkbox is unchecked; createFilterAdvanced
     * applies it only when the box is checked.
     */
    private Filters _advancedFilter;

    public interface JTableWithRowFilter {
        public abstract TableModel getModel();

        public abstract void setUserFilterRowActivated(boolean userFilterRowActivated);
        public abstract Filters getUserRowFilter();
        public abstract void setUserRowFilter(Filters filter);
        public abstract boolean isColumnSearchable(int indexviewtable);
    }

    protected abstract JTableWithRowFilter getTable();

    /**
     * Composant conteneur à appelé validate quand l'ui change
     * @return
     */
    protected abstract Container getPanelContainer();// Doit etre redéfini

    /**
     * @return true si on veut afficher la recherche rapide
     */
    protected boolean withSearchFilter() {
        return true;
    }

    protected boolean withAdvancedSearchFilter() {
        return true;
    }

    /**
     * Needs createFilterPanel to have run, since _filterInfo is created there. Filters is stored
     * as a FilterComposite, and its text is escaped so the surrounding angle brackets and any
     * markup in it show literally inside the HTML label, which the tooltip copies.
     */
    protected final void rebuildLabel() {
        FilterComposite filter = _advancedFilter;
        if (filter == null) {
            _filterInfo.setText(" ");
        } else {
            _filterInfo.setText("<html>" + XMLEscape.toXML("< " + filter.toString() + " >") + "</html>");
        }
        _filterInfo.setToolTipText(_filterInfo.getText());
    }

    /**
     * Called at the end of every copyToCtrl and copyFromCtrl; overrides should still call
     * rebuildLabel or the description label goes stale.
     */
    protected void filterChanged() {
        rebuildLabel();
    }

    /**
     * Gestion du filtrage par choix utilisateur : affichage ou masquage du panneau de filtrage
     */
    public class GrifActionJTableWithRowFilter extends GrifAbstractAction {
        public GrifActionJTableWithRowFilter() {
            super("GLOBAL_FILTRER", ResIcon.getIcon("filter.gif"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The assert only runs with assertions enabled; otherwise the check below treats any
            // other source as a deselected toggle.
            assert (e.getSource() instanceof JToggleButton);

            if (_filterPanel == null) {
                createFilterPanel();
            }

            boolean select = false;
            if (e.getSource() instanceof JToggleButton) {
                select = ((JToggleButton) e.getSource()).isSelected();
            }
            ((JTable) getTable()).editingCanceled(null);
            showHideFilterPanel(select);
            getTable().setUserFilterRowActivated(select);
            if (getTable() instanceof JTableWithOptionsTools) {
                ((JTableWithOptionsTools) getTable()).writeOptionUserRowFilterActivate();
            }
        }

        @Override
        public void refreshUI() {
            super.refreshUI();
            // The controls do not exist until the panel is built, so a UI refresh before then only
            // updates the action itself.
            if (_activateFilter != null) {
                _activateFilter.setText(ResCvt.getString("GLOBAL_FILTER_ADVANCED"));
                _searchLbl.setText(ResCvt.getString("DLG_GLOBALACTION_FIND")+ " :");
                rebuildLabel();
            }
        }

        /**
         * Syncs every button created from this action, e.g. after the filter state was restored
         * elsewhere.
         */
        public void setSelected(boolean filterInUsed) {
            for (AbstractButton but : this.getButtonList()) {
                but.setSelected(filterInUsed);
            }
        }

        public void showHideFilterPanel(boolean showFilterPanel) {
            if (_filterPanel == null) {
                createFilterPanel();
            }

            Container parent = getPanelContainer();
            if (parent == null) {
                return;
            }

            if (showFilterPanel) {
                // The panel is removed before counting so that it is not counted as the last
                // component itself when it is already shown.
                parent.remove(_filterPanel);
                int y = parent.getComponentCount();
                // The next free row is the gridy of the last child plus one: with only a toolbar
                // at gridy 0, the panel goes to gridy 1. This needs a GridBagLayout container that
                // already holds at least one other component.
                y = ((GridBagLayout) parent.getLayout()).getConstraints(parent.getComponent(y - 1)).gridy;
                y++;//dernier y ébauche placé +1
                parent.add(_filterPanel, new GBC(0, y).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST).setWeight(0, 0));
                // Listeners are detached while copyToCtrl sets the search text, so the document
                // listener does not push a half-loaded filter back to the table. The first call
                // only removes listeners that were never added.
                unregisterListener();
                copyToCtrl();
                registerListener();
            } else {
                parent.remove(_filterPanel);
            }
            // Validating the parent of the container recomputes the layout after the panel was
            // added or removed.
            final Container parent2 = parent.getParent();
            if (parent2 != null) {
                parent2.validate();
            }
        }

        private void registerListener() {
            _searchCtrl.getDocument().addDocumentListener(_searchCtrlListener);
            _activateFilter.addActionListener(_activateFilterListener);
            _filterChoiceBut.addActionListener(_filterChoiceButListener);
        }

        private void unregisterListener() {
            _searchCtrl.getDocument().removeDocumentListener(_searchCtrlListener);
            _activateFilter.removeActionListener(_activateFilterListener);
            _filterChoiceBut.removeActionListener(_filterChoiceButListener);
        }
    }

    public JPanel getFilterPanel() {
        if (_filterPanel == null) {
            createFilterPanel();
        }

        return _filterPanel;
    }


    public GrifActionJTableWithRowFilter createFilterAction() {
        return new GrifActionJTableWithRowFilter();
    }

    /**
     * Création des barres d'outils et boutons et filtrage & search
     */
    public static JPanel createaAllButtonsBar(final CvtJXTable table) {
        final JPanel buts = new JPanel(new GridBagLayout());
        buts.setBorder(BorderFactory.createEmptyBorder());

        // A minimum width of zero lets the toolbar shrink; the height stays at the standard button
        // height.
        final JToolBar butsToolBar = new JToolBar() {
            @Override
            public Dimension getMinimumSize() {
                return new Dimension(0, ToolBarButtonUtils.getDefaultButtonHeight());
            }
        };
        butsToolBar.setFloatable(false);

        final CvtJXTableRowFilterUtils utils = new CvtJXTableRowFilterUtils() {

            @Override
            protected JTableWithRowFilter getTable() {
                return table;
            }

            @Override
            protected Container getPanelContainer() {
                return buts;
            }

            @Override
            protected boolean withAdvancedSearchFilter() {
                return false;
            }
        };

        final GrifActionJTableWithRowFilter filterAction = utils.createFilterAction();
        final JToggleButton but = filterAction.createToggleButton();
        ToolBarButtonUtils.configureSize(but);
        butsToolBar.add(but);

        buts.add(butsToolBar, new GBC(0, 0).setFill(GridBagConstraints.BOTH).setInsets(2, 0, 0, 0).setWeight(100, 100).setAnchor(GridBagConstraints.NORTHWEST));
        return buts;
    }

    /**
     * Resets the controls first, so a table without a user filter shows an empty search field and
     * an unchecked box.
     */
    private void copyToCtrl() {
        final Filters userFilter = getTable().getUserRowFilter();
        _advancedFilter = null;

        _activateFilter.setSelected(false);
        if (withSearchFilter()) {
            _searchCtrl.setText("");
        }

        if (userFilter != null) {
            final Filters searchFilter = userFilter.getFirstTyped(Filters.FilterType.SEARCH_FILTER);
            if (searchFilter != null) {
                final List<FilterComposite> filters = searchFilter.getFilters();
                if (!filters.isEmpty()) {
                    // Only the first column filter is read, since createFilterSearch gives every
                    // column filter of the search group the same value.
                    final ColumnFilterString firstFilter = (ColumnFilterString) filters.get(0);
                    _searchCtrl.setText(firstFilter.getMatchingValue().toString());
                }
            }

            // The stored data filter is kept as _advancedFilter, so reopening the dialog edits the
            // filter the table already uses.
            _advancedFilter = userFilter.getFirstTyped(Filters.FilterType.DATA_FILTER);
            _activateFilter.setSelected(_advancedFilter != null);
            updateAdvancedFilter();
        }

        filterChanged();
    }

    /**
     * Every control is created even when its section is not laid out, because other methods use
     * them all without null checks.
     */
    private JPanel createFilterPanel() {
        _filterPanel = new JPanel(new GridBagLayout());

        _searchLbl = new JLabel(ResCvt.getString("DLG_GLOBALACTION_FIND")+ " :");
        _searchCtrl = new CvtJTextField();
        _searchCtrl.setPreferredSize(new Dimension(100, 20));
        _searchCtrl.setSize(new Dimension(100, 20));
        _searchCtrl.setMinimumSize(new Dimension(100, 20));
        _searchCtrl.setMaximumSize(new Dimension(100, 20));

        // Each document change defers copyFromCtrl with invokeLater, so the filter is rebuilt
        // after the current event finishes; every keystroke causes one rebuild.
        _searchCtrlListener = new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                EventQueue.invokeLater(() -> {
                    copyFromCtrl();
                });
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                EventQueue.invokeLater(() -> {
                    copyFromCtrl();
                });
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                EventQueue.invokeLater(() -> {
                    copyFromCtrl();
                });

            }
        };

        _activateFilter = new JCheckBox(ResCvt.getString("GLOBAL_FILTER_ADVANCED"));
        // Checking the box with no advanced filter yet opens the dialog. Checking it with an
        // existing filter, or unchecking it, just pushes again; unchecked, createFilterAdvanced
        // returns null and only the search remains.
        _activateFilterListener = (ActionEvent e1) -> {
            updateAdvancedFilter();
            final boolean enable = _activateFilter.isSelected();
            final boolean edit = enable && _advancedFilter == null;
            editAdvancedFilter(edit);
        };

        _filterChoiceBut = new JButton(" ... ");
        _filterChoiceBut.setBorder(BorderFactory.createEtchedBorder());
        _filterChoiceButListener = (ActionEvent e) -> {
            editAdvancedFilter();
        };

        // Focus on any filter control cancels a table edit and clears the row selection. Focus is
        // then requested again for the search field.
        final FocusAdapter stopEditingWhenFocusGained = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                final JTable table = (JTable) getTable();
                if (table == null) {
                    return;
                }

                table.editingCanceled(null);
                table.clearSelection();

                if (e.getSource() == _searchCtrl) {
                    _searchCtrl.requestFocus();
                }
            }
        };

        _searchCtrl.addFocusListener(stopEditingWhenFocusGained);
        _filterChoiceBut.addFocusListener(stopEditingWhenFocusGained);
        _activateFilter.addFocusListener(stopEditingWhenFocusGained);

        // x gives each added control the next grid column. The search field takes weight 100 when
        // there is no advanced section, so it absorbs the extra width.
        int x = 0;
        _filterInfo = new JLabel();

        if (withSearchFilter()) {
            _filterPanel.add(_searchLbl, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(0, 5, 0, 5));
            _filterPanel.add(_searchCtrl, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(withAdvancedSearchFilter() ? 0 : 100, 0).setInsets(0,
                    5, 0, 5));
        }

        if (withAdvancedSearchFilter()) {
            _filterPanel.add(_activateFilter, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(0, 10, 0, 5));
            _filterPanel.add(_filterChoiceBut, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.NONE).setWeight(0, 0).setInsets(0, 5, 0, 5));
            _filterPanel.add(_filterInfo, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(0, 5, 0,
                    10));
        }

        JPanel customFilter = createCustomFilterPanel();
        if (customFilter != null) {
            _filterPanel.add(customFilter, new GBC(x++, 0).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(0, 5, 0, 10));
        }

        // The panel starts with the advanced filter off and its edit button disabled; copyToCtrl
        // changes this when it runs.
        _activateFilter.setSelected(false);
        _filterChoiceBut.setEnabled(false);
        _filterPanel.setBorder(BorderFactory.createEtchedBorder());
        return _filterPanel;
    }

    private void updateAdvancedFilter() {
        final boolean enable = _activateFilter.isSelected();
        _filterChoiceBut.setEnabled(enable);
        _filterInfo.setEnabled(enable);
    }

    /**
     * Edit is true only when there is no advanced filter yet. If the dialog is cancelled, the box
     * is unchecked and nothing is pushed, so the table's filter stays as it was.
     */
    private void editAdvancedFilter(boolean edit) {
        if (edit) {
            final boolean editionOK = editAdvancedFilter();
            if (!editionOK) { // Abandon de l'utilisateur
                _activateFilter.setSelected(false);
                _filterChoiceBut.setEnabled(false);
            }
        } else {
            copyFromCtrl();
        }
    }

    /**
     * The modal dialog is seeded with the current advanced filter; its owner is the nearest JFrame
     * ancestor of the table. On OK the result replaces _advancedFilter and is pushed at once. The
     * return value tells whether the user confirmed.
     */
    private boolean editAdvancedFilter() {
        final BoxFilterAndSearch box = new BoxFilterAndSearch((JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, (JTable) getTable()), getTable().getModel());
        box.filtre = _advancedFilter;
        if (box.DoModal()) {
            _advancedFilter = box.filtre;
            copyFromCtrl();
            return true;
        }
        return false;
    }

    /**
     * Does nothing until the panel has been built.
     */
    public void requestFocusOnSearch() {
        if (_searchCtrl != null) {
            _searchCtrl.requestFocus();
        }
    }

    /**
     * Both useful filters are wrapped in a new Filters with association 0; one alone is used as
     * is. The final isUseFull check turns a missing or empty result into null, so clearing the
     * search with no advanced filter removes user filtering.
     */
    private void copyFromCtrl() {
        final Filters advancedFilter = createFilterAdvanced();
        final Filters searchFilter = withSearchFilter() ? createFilterSearch() : null;
        final boolean withAdvancedFilter = advancedFilter != null && advancedFilter.isUseFull();
        final boolean withSearchFilter = searchFilter != null && searchFilter.isUseFull();
        Filters filter;
        if (withAdvancedFilter && withSearchFilter) {
            final Filters filters = new Filters();
            filters.addFilter(searchFilter);
            filters.addFilter(advancedFilter);
            filters.setAssociation(0);
            filter = filters;
        } else if (withAdvancedFilter) {
            filter = advancedFilter;
        } else {
            filter = searchFilter;
        }
        getTable().setUserRowFilter(filter != null && filter.isUseFull() ? filter : null);
        // Tables that keep options also save the new filter as a user option.
        if (getTable() instanceof JTableWithOptionsTools) {
            ((JTableWithOptionsTools) getTable()).writeOptionUserRowFilter();
        }
        filterChanged();
    }

    /**
     * Blank or whitespace-only text gives null, which copyFromCtrl treats as no search. The group
     * uses association 1.
     */
    private Filters createFilterSearch() {
        final String value = _searchCtrl.getText();
        if ((value == null) || value.trim().isEmpty()) {
            return null;
        }

        final JTableWithRowFilter table = getTable();
        final Filters filters = new Filters();
        filters.setFilterType(Filters.FilterType.SEARCH_FILTER);
        filters.setAssociation(1);

        final int colCount = ((JTable) table).getColumnCount();
        final TableModel model = table.getModel();
        // isColumnSearchable takes the view index, but ColumnFilterString is built on the model,
        // so each index is converted. With three view columns and the middle one not searchable,
        // two filters are added.
        for (int i = 0; i < colCount; i++) {
            if (table.isColumnSearchable(i)) {
                final int modelCol = ((JTable) table).convertColumnIndexToModel(i);
                final ColumnFilterString filter = new ColumnFilterString(model, modelCol, 0, value);
                filters.addFilter(filter);
            }
        }

        return filters;
    }

    /**
     * The type is set again on each call so that copyToCtrl can find this filter later with
     * getFirstTyped. This changes the shared _advancedFilter object itself.
     */
    private Filters createFilterAdvanced() {
        if ((_advancedFilter != null) && (_activateFilter.isSelected())) {
            _advancedFilter.setFilterType(Filters.FilterType.DATA_FILTER);
            return _advancedFilter;
        }
        return null;
    }

    /**
     * A non-null panel from an override is added in the next column and shares the extra width.
     */
    protected JPanel createCustomFilterPanel() {
        return null;
    }
}
