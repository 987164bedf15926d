/*
 * A dialog for choosing the data to attach locally: the user either defines a new variable or
 * constant through a nested creation dialog, or picks an existing variable or constant from one of
 * two read-only tables. doCreate builds the radio buttons and both tables and wires them so that
 * the chosen radio button and the enabled table stay in step. copyFromCtrl then turns the chosen
 * option into _selectedData, throwing a DialogException when the name is taken or nothing is
 * chosen. dispose releases both table panels.
 */
package Petri12.Box;

import Cvt.Appl;
import Cvt.Box.BoxCreateLocalData;
import Cvt.Box.BoxCreateVarCst;
import Cvt.Document;
import Cvt.Logical.Filter.LogFilterLogWithoutGraph;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.PanelEditLogWithUsers;
import Cvt.Util.Swing.table.CvtJXTable;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogVar;
import Petri12.Tables.QPanelEditCst;
import Petri12.Tables.QPanelEditVar;

import Util.Exception.DialogException;
import Util.Swing.GBC;
import Util.Swing.Table.Filter.ProxyRowFilter;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * Extends the shared local-data dialog. _newData, _selectedData, _mng and _root are inherited
 * fields that copyFromCtrl writes to or reads from.
 */
public class QBoxCreateLocalData extends BoxCreateLocalData {
    protected PanelEditLogWithUsers _varPanel;
    protected PanelEditLogWithUsers _cstPanel;
    protected JRadioButton butNew;
    protected JRadioButton butVar;
    protected JRadioButton butCst;

    /**
     * Passed unchanged to the nested BoxCreateVarCst when the user asks for a new data item.
     */
    public Document _doc;


    /**
     * Constructeur
     */
    public QBoxCreateLocalData(JFrame parent) {
        super(parent);
    }


    //-------------------------------------------------------------------------
    //
    //                   Creation
    //
    //-------------------------------------------------------------------------

    /**
     * Creation de la boite de dialogue
     */
    @Override
    protected void doCreate() {
        // Creation des controles
        butNew = new JRadioButton(ResCvt.getString("DLG_LOCAL_DATA_CREATE_FROM_NEW_DATA"));
        butVar = new JRadioButton(ResCvt.getString("DLG_LOCAL_DATA_CREATE_FROM_EXISTING_VAR"));
        butCst = new JRadioButton(ResCvt.getString("DLG_LOCAL_DATA_CREATE_FROM_EXISTING_CST"));

        // The group makes the three buttons mutually exclusive, so selecting one fires a
        // DESELECTED item event on the one that was selected before; the listeners below rely on
        // that event.
        ButtonGroup grp = new ButtonGroup();
        grp.add(butNew);
        grp.add(butVar);
        grp.add(butCst);


        // VARIABLES
        _varPanel = new QPanelEditVar(Appl.getAppl(), false, false);
        _varPanel.init();
        final CvtJXTable tableVar = _varPanel.getTable();

        tableVar.setEditable(false);
        // Both tables start disabled because "new data" is the initial choice; each is enabled
        // only while its own radio button is selected.
        tableVar.setEnabled(false);
        _varPanel.hideUser();

        // Rows are filtered through LogFilterLogWithoutGraph, applied via a proxy on column 0.
        tableVar.setDevRowFilter(new ProxyRowFilter<>(new LogFilterLogWithoutGraph(), 0));

        // CONSTANTES
        _cstPanel = new QPanelEditCst(Appl.getAppl(), false, false);
        _cstPanel.init();
        final CvtJXTable tableCst = _cstPanel.getTable();
        tableCst.setEditable(false);
        tableCst.setEnabled(false);

        _cstPanel.hideUser();
        _cstPanel.getTable().setDevRowFilter(new ProxyRowFilter<>(new LogFilterLogWithoutGraph(), 0));

        // Creation controles
        butNew.setSelected(true);
        // When the variable option loses its selection, its table selection is cleared, so a row
        // picked earlier cannot leak into copyFromCtrl after the user switches to another option.
        butVar.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    _varPanel.clearSelection();
                    tableVar.setEnabled(false);
                } else {
                    tableVar.setEnabled(true);
                }
            }
        });

        butCst.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.DESELECTED) {
                    _cstPanel.clearSelection();
                    tableCst.setEnabled(false);
                } else {
                    tableCst.setEnabled(true);
                }
            }
        });

        // Picking a row in the variable table selects the variable radio button, which deselects
        // the other buttons and so runs their clearing listeners; the table states are then set
        // directly as well.
        ListSelectionListener trv = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                butVar.setSelected(true);
                tableVar.setEnabled(true);
                tableCst.setEnabled(false);
            }
        };
        _varPanel.addListSelectionListener(trv);


        ListSelectionListener trk = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                butCst.setSelected(true);
                tableCst.setEnabled(true);
                tableVar.setEnabled(false);
            }
        };
        _cstPanel.addListSelectionListener(trk);

        // Creation panneau
        JPanel panel = new JPanel(new GridBagLayout());
        // The two tables get vertical weight 300 and the buttons 0, so any extra height in the
        // panel goes to the tables.
        panel.setPreferredSize(new Dimension(450, 500));

        // Insertion controles
        JLabel label;
        label = new JLabel(ResCvt.getString("DLG_LOCAL_DATA_CREATE_FROM"));
        panel.add(label, new GBC(0, 0));
        panel.add(butNew, new GBC(0, 1).setInsets(0, 5, 5, 0).setAnchor(GBC.WEST)
                .setWeight(100, 0));
        panel.add(butVar, new GBC(0, 2).setInsets(0, 5, 0, 0).setAnchor(GBC.WEST)
                .setWeight(100, 0));
        panel.add(_varPanel, new GBC(0, 3)
                .setInsets(0, 5, 0, 0)
                .setAnchor(GBC.WEST)
                .setFill(GBC.BOTH)
                .setWeight(100, 300)
                .setInsets(15));
        panel.add(butCst, new GBC(0, 4).setInsets(0, 5, 0, 0).setAnchor(GBC.WEST)
                .setWeight(100, 0));
        panel.add(_cstPanel, new GBC(0, 5)
                .setInsets(0, 5, 0, 0)
                .setAnchor(GBC.WEST)
                .setFill(GBC.BOTH)
                .setWeight(100, 300)
                .setInsets(15));


        // Creation boite de dialogue
        classicInit(panel);
    }


    //-------------------------------------------------------------------------
    //
    //                  Acces
    //
    //-------------------------------------------------------------------------

    @Override
    protected void copyFromCtrl() throws DialogException {
        // The "new data" option opens a modal creation dialog; the other two options read the row
        // selected in the matching table.
        _newData = butNew.isSelected();

        // Recuperation variable "currentSelection"
        if (_newData) {
            // Creation nouveau log
            BoxCreateVarCst box = new BoxCreateVarCst(this);
            box.setShowUnit(false);

            box._doc = this._doc;
            box._forVar = true;
            // If the creation dialog is cancelled, the method returns without error and leaves
            // _selectedData as it was.
            if (!box.DoModal()) {
                return;
            }

            // Constantes ou variable
            int dataType = (box._typeCst) ? 101 : 100;

            // Verification nom
            Logical alreadyLog = _mng.findByNamespace(dataType, box._name);
            if (alreadyLog != null) {
                throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _root);
            }

            // Creation
            if (box._typeCst) { // Constante
                switch (box._domain) {
                    case BOOL:
                        // The value comes back as a double: for BOOL, any nonzero value means
                        // true, so 0.5 gives true; for INT, longValue truncates toward zero, so
                        // 3.9 gives 3 and -3.9 gives -3.
                        _selectedData = new PLogCst(box._name, box._value != 0.);

                        break;
                    case INT: {
                        _selectedData = new PLogCst(box._name, new Double(box._value).longValue());

                        break;
                    }
                    case FLOAT: {
                        _selectedData = new PLogCst(box._name, box._value);

                        break;
                    }
                }
            } else { // Variable

                switch (box._domain) {
                    case BOOL:
                        _selectedData = new QLogVar(box._name, box._value != 0.);

                        break;
                    case INT: {
                        _selectedData = new QLogVar(box._name, new Double(box._value).longValue());

                        break;
                    }
                    case FLOAT: {
                        _selectedData = new QLogVar(box._name, box._value);

                        break;
                    }
                }
            }

        } else if (butVar.isSelected()) {
            _selectedData = (LogVar) _varPanel.getSelectedLog();
        } else {
            _selectedData = (LogVar) _cstPanel.getSelectedLog();
        }
        // This covers an option whose table has no selected row, and any creation path that left
        // _selectedData null.
        if (_selectedData == null) {
            throw new DialogException(ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION"), _root);
        }
    }


    /**
     * Refreshes only the variable table's rows; the constant table is left as it is.
     */
    @Override
    protected void copyToCtrl() {
        ((AbstractTableModel) _varPanel.getTable().getModel()).fireTableDataChanged();
    }

    //----------------------------------------------------------------------------
    //    Methodes commune
    //----------------------------------------------------------------------------
    @Override
    public String getJavaHelpID() {
        return "Reseau.Saisie.VarLocales";
    }

    //----------------------------------------------------------------------------
    //  	DISPOSE
    //----------------------------------------------------------------------------

    @Override
    public void dispose() {
        // Each panel is released only if it exists, since doCreate may not have run before
        // dispose.
        super.dispose();
        if (_varPanel != null) {
            _varPanel.dispose();
        }
        if (_cstPanel != null) {
            _cstPanel.dispose();
        }

    }
}
