/*
 * Dialog that lets the user build a list of column filters over a table model, combined with AND
 * or OR. Each filter is one grid row: a column combo, a comparison combo, a match field and a
 * delete button. The column combo of each row is the key in three maps, and its position in
 * _colsCombos fixes the row's order. copyToCtrl rebuilds the rows from the public filtre field,
 * and copyFromCtrl writes back a Filters holding the useful lines. createRowFilter and
 * createProxyRowFilter turn the current rows into table row filters. The add and delete buttons
 * rebuild the whole grid after changing the list.
 */
package Cvt.Box;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.Swing.table.CvtJXTableUtils;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Filter;
import Util.Filters;
import Util.Swing.GBC;
import Util.Swing.Table.Filter.ProxyRowFilter;
import Util.Txt.TextWrapper;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableModel;

public class BoxFilterAndSearch extends BoxDialogEX {
    protected TableModel _realModel;
    /**
     * Row order: entry i here is shown on grid row i+1, row 0 being the header.
     */
    protected ArrayList<JComboBox> _colsCombos;
    protected HashMap<JComboBox, AbstractColumnFilter> _filterMap;
    protected HashMap<JComboBox, LineFilter> _linePanelMap;
    /**
     * Maps each delete button back to the column combo of its row, so the shared listener can find
     * which row to drop.
     */
    protected HashMap<JButton, JComboBox> _delButMap;
    protected int combinaisonType;
    /**
     * Input to copyToCtrl and output of copyFromCtrl; association 0 means AND and 1 means OR.
     */
    public Filters filtre;
    private JPanel _filters;
    private JRadioButton _and;
    private JRadioButton _or;
    protected JScrollPane _jsp;

    public BoxFilterAndSearch(JFrame parent, TableModel realModel) {
        super(parent);
        this._realModel = realModel;
    }

    public BoxFilterAndSearch(JDialog parent, TableModel realModel) {
        super(parent);
        this._realModel = realModel;
    }

    @Override
    protected void doCreate() {
        // The collections are created before createFiltersPanel, which iterates _colsCombos.
        _colsCombos = new ArrayList<>();
        _filterMap = new HashMap<>();
        _linePanelMap = new HashMap<>();
        _delButMap = new HashMap<>();
        _filters = new JPanel(new GridBagLayout());
        _filters.setBorder(new EmptyBorder(15, 15, 15, 15));
        this.setTitle(ResCvt.getString("DLG_FILTER_TITLEFILTER"));
        this.setSize(260, 150);
        createFiltersPanel();
        classicInit(_filters);
        setResizable(false);
    }

    // override to call addButtons(true,true,false);
    @Override
    protected void addButtons() {
        addButtons(true, true, false);
    }

    protected void createFiltersPanel() {
        // Clears and rebuilds the whole grid, including new AND/OR radio buttons. Callers that
        // rebuild after user edits therefore save the OR state first and restore it afterwards.
        _filters.removeAll();
        _filters.add(createTypeSelection(), new GBC(0, 0, 2, 1).setFill(GBC.HORIZONTAL).setInsets(5));
        _filters.add(new JLabel(ResCvt.getString("DLG_FILTER_ADDCRITERA")), new GBC(2, 0).setFill(GBC.NONE).setInsets(5));
        _filters.add(createAddbutton(),      new GBC(3, 0).setAnchor(GBC.EAST).setFill(GBC.NONE).setInsets(5));
        int i = 0;
        for (i = 0; i < _colsCombos.size(); i++) {
            LineFilter line = _linePanelMap.get(_colsCombos.get(i));
            constructLine(line, i);
        }
        _root.add(_filters,  BorderLayout.CENTER);
    }

    protected JPanel createTypeSelection() {
        JPanel type = new JPanel(new GridBagLayout());
        JLabel typeLbl = new JLabel(ResCvt.getString("DLG_FILTER_TYPELBL"));
        _and = new JRadioButton("AND");
        _or = new JRadioButton("OR");
        _and.setSelected(true);
        ButtonGroup grp = new ButtonGroup();
        grp.add(_and);
        grp.add(_or);
        type.add(typeLbl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
        type.add(_and, new GBC(1, 0).setAnchor(GridBagConstraints.WEST).setWeight(0, 0).setInsets(5));
        type.add(_or, new GBC(2, 0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setInsets(5));
        // New radio buttons start on AND unless filtre exists, in which case its association picks
        // the button; an association other than 0 or 1 leaves neither selected.
        if (filtre != null) {
            _or.setSelected(filtre.getAssociation() == 1);
            _and.setSelected(filtre.getAssociation() == 0);
        }
        return type;
    }

    private String getText(String colName) {
        return TextWrapper.unHtml(colName, " ").trim();
    }

    protected void createdNewFilterLine(AbstractColumnFilter filter) {
        JComboBox colSelect = new JComboBox();
        _colsCombos.add(colSelect);
        // One entry per model column, in model order, so the selected index equals the column
        // index given to the filter.
        for (int j = 0; j < _realModel.getColumnCount(); j++) {
            String columnName = CvtJXTableUtils.getColumnName(_realModel, j);
            colSelect.addItem(getText(columnName));
        }
        colSelect.setEditable(false);
        // The supplied filter's column is selected before the listener is attached, so this
        // preselection doesn't replace that filter with a fresh one.
        if (filter != null)
            colSelect.setSelectedIndex(filter.getColIdx());
        colSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox sourceCBO = (JComboBox) e.getSource();
                // Changing the column discards the row's filter. A new one for the chosen column
                // replaces it, and the row's widgets are swapped in place on the same grid row.
                AbstractColumnFilter newFilter = AbstractColumnFilter.getFilterForIdx(_realModel, sourceCBO.getSelectedIndex());
                newFilter.setColIdx(sourceCBO.getSelectedIndex());
                _filterMap.put(sourceCBO, newFilter);
                LineFilter oldLine = _linePanelMap.get(sourceCBO);
                LineFilter newLine = new LineFilter(sourceCBO, newFilter.getCompareAction(), newFilter.getTypingField(),
                        createDelbutton(sourceCBO));
                _linePanelMap.put(sourceCBO, newLine);
                reconstructLine(oldLine, newLine, sourceCBO);
                _root.validate();
                pack();
            }
        });
        // Without a given filter, the line starts with the default filter for the selected column.
        // JComboBox selects its first added item, so this is column 0 when the model has columns.
        if (filter == null)
            filter = AbstractColumnFilter.getFilterForIdx(_realModel, colSelect.getSelectedIndex());
        _filterMap.put(colSelect, filter);
        JButton del = createDelbutton(colSelect);
        LineFilter line = new LineFilter(colSelect, filter.getCompareAction(), filter.getTypingField(), del);
        _linePanelMap.put(colSelect, line);
    }

    protected void constructLine(LineFilter line, int filtreIdx) {
    	// Row filtreIdx+1 because row 0 holds the AND/OR choice and the add button; only the match
    	// field gets weight, so it takes the extra width.
    	_filters.add(line.getCombo(), new GBC(0, filtreIdx + 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(5));
        _filters.add(line.getActions(), new GBC(1, filtreIdx + 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.HORIZONTAL).setInsets(5));
        _filters.add(line.getMatchField(), new GBC(2, filtreIdx + 1).setAnchor(GridBagConstraints.WEST).setFill(GridBagConstraints.BOTH).setInsets(5).setWeight(200, 100));
        _filters.add(line.getDelBut(), new GBC(3, filtreIdx + 1).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE).setInsets(5));
    }

    protected void reconstructLine(LineFilter oldLine, LineFilter newLine, JComboBox cmbo) {
        // The old widgets are removed one by one, and the new ones go to the row index of the
        // combo, which keeps its place in _colsCombos.
        _filters.remove(oldLine.getCombo());
        _filters.remove(oldLine.getActions());
        _filters.remove(oldLine.getMatchField());
        _filters.remove(oldLine.getDelBut());
        constructLine(newLine, _colsCombos.indexOf(cmbo));
    }

    /**
     * Holds the four widgets of one row so they can be added to and removed from the grid
     * together.
     */
    class LineFilter {
        private JComboBox _cmbo;
        private JComponent _matchField;
        private JComboBox _actions;
        private JButton _delBut;

        public LineFilter(JComboBox cmbo, JComboBox actions, JComponent matchField, JButton delBut) {
            _cmbo = cmbo;
            _actions = actions;
            _matchField = matchField;
            _delBut = delBut;
        }

        public JComboBox getActions() {
            return _actions;
        }

        public JComboBox getCombo() {
            return _cmbo;
        }

        public JButton getDelBut() {
            return _delBut;
        }

        public JComponent getMatchField() {
            return _matchField;
        }
    }

    protected JButton createDelbutton(JComboBox cmbo) {
        JButton del = new JButton(ResIcon.getIcon("REMOVE"));
        _delButMap.put(del, cmbo);

        del.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JButton sourceBut = (JButton) e.getSource();
                JComboBox cbo = _delButMap.get(sourceBut);
                // The row is dropped from the list and maps, then the whole grid is rebuilt
                // because every later row moves up one grid row. The OR choice is captured first,
                // since the rebuilt radio buttons start from AND or from filtre.
                _colsCombos.remove(cbo);
                _linePanelMap.remove(cbo);
                _filterMap.remove(cbo);
                _delButMap.remove(sourceBut);
                boolean orSelected = _or.isSelected();
                createFiltersPanel();
                (orSelected ? _or : _and).setSelected(true);
                _root.validate();
                pack();
            }
        });
        return del;
    }

    protected JButton createAddbutton() {
        JButton add = new JButton(ResIcon.getIcon("ADD_NEW"));
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The new line is appended at the end with its column's default filter. The grid
                // is then rebuilt with the OR choice restored, and pack resizes the dialog to fit.
                createdNewFilterLine(null);
                boolean orSelected = _or.isSelected();
                createFiltersPanel();  
                (orSelected ? _or : _and).setSelected(true);
                _root.validate();
                pack();
            }
        });
        return add;
    }

    protected void readFilter(Filter filtreToRead) {
        // Null, or a Filters whose isUseFull is false, yields one blank line, so the dialog opens
        // with a row to fill in.
        if (filtreToRead == null || (filtreToRead instanceof Filters && !((Filters) filtreToRead).isUseFull())) {
            createdNewFilterLine(null);
            return;
        }
        if (filtreToRead instanceof AbstractColumnFilter) {
            AbstractColumnFilter absFiltre = (AbstractColumnFilter) filtreToRead;
            createdNewFilterLine(absFiltre);
        } else if (filtreToRead instanceof Filters) {
            // A group sets the AND/OR choice and each member is read recursively, so nested groups
            // are flattened into one list of rows.
            _and.setSelected((((Filters) filtreToRead).getAssociation() == 0));
            Iterator it = ((Filters) filtreToRead).iterator();
            while (it.hasNext()) {
                Filter filter = (Filter) it.next();
                readFilter(filter);
            }
        }
    }

    @Override
    protected void copyToCtrl() {
        // Every row and filter is dropped before reading, so repeated calls don't duplicate lines.
        _filters.removeAll();
        _filterMap.clear();
        _colsCombos.clear();
        _linePanelMap.clear();
        readFilter(filtre);
        createFiltersPanel();
        pack();
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        Filters filters = new Filters();
        filters.setFilterType(Filters.FilterType.DATA_FILTER);
        // Walks the rows in display order and validates each filter. A filter whose isUseFull is
        // false is left out, so two rows with one such filter give a Filters of one.
        for (int i = 0; i < _colsCombos.size(); i++) {
            AbstractColumnFilter currentFilter = _filterMap.get(_colsCombos.get(i));
            currentFilter.verifyAndValidate();
            if (currentFilter.isUseFull()) {
                filters.addFilter(currentFilter);
            }
        }
        // Same codes that createTypeSelection reads back: 1 for OR, 0 for AND.
        if (_or.isSelected())
            filters.setAssociation(1);
        else if (_and.isSelected())
            filters.setAssociation(0);
        filtre = filters;
    }

    public RowFilter createRowFilter() {
        // Takes every row's filter from _filterMap, in HashMap order rather than display order.
        // They are combined with OR when it is selected and there is at least one, and with AND
        // when AND is selected; an empty AND accepts every row.
        Collection<AbstractColumnFilter> filtres = _filterMap.values();
        ArrayList rowfiltres = new ArrayList<>();
        for (AbstractColumnFilter abstractColumnFilter : filtres)
            rowfiltres.add(abstractColumnFilter.createRowFilter());
        if (_or.isSelected() && !rowfiltres.isEmpty())
            return RowFilter.orFilter(rowfiltres);
        else if (_and.isSelected())
            return RowFilter.andFilter(rowfiltres);
        else {
            // Reached with OR and no filter line, or if neither radio button is selected.
            if (rowfiltres.size() > 0)
                return (RowFilter) rowfiltres.get(0);
        }
        // The pattern "^" matches at the start of any string, so this fallback accepts every row
        // via its column 0 value.
        return RowFilter.regexFilter("^", 0);
    }
    public ProxyRowFilter createProxyRowFilter() {
        // Mirrors createRowFilter using ProxyRowFilter's or and and combinators and the same
        // fallback regex.
        Collection<AbstractColumnFilter> filtres = _filterMap.values();
        ArrayList<ProxyRowFilter> rowfiltres = new ArrayList<>();
        for (AbstractColumnFilter abstractColumnFilter : filtres)
            rowfiltres.add(abstractColumnFilter.createProxyRowFilter());
        if (_or.isSelected() && !rowfiltres.isEmpty())
            return ProxyRowFilter.or(rowfiltres);
        else if (_and.isSelected())
            return ProxyRowFilter.and(rowfiltres);
        else {
            if (rowfiltres.size() > 0)
                return  rowfiltres.get(0);
        }
        return new ProxyRowFilter<>(RowFilter.regexFilter("^", 0),0);
    }
}
