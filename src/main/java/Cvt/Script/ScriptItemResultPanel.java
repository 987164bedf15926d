/*
 * Edits one script entry: a compute type, the column whose value is shown, and how the point is
 * chosen. The point is chosen either by a column whose value must equal a matching text or by one
 * of the keywords last, min, max and avg. The column lists come from a point model, which starts
 * as the default given by setDefaultPointModel and switches to a CAPointOmega25 while the OMEGA25
 * compute type is selected. The calls are expected in the order setAvailableComputeTypes,
 * setDefaultPointModel, initFromScript, doCreate, copyToCtrl; after user edits, copyFromCtrl
 * writes the controls back into the stored fields read by the getters. Stored values are script
 * names, while the combos show the column names at the same index.
 */
package Cvt.Script;

import Bool.Computation.BDDComputeTypes;

import Computation.Case.Point.CAPoint;

import Cvt.Res.ResCvt;

import Risk.Computation.Omega25.CAPointOmega25;

import Util.EnumWithDesc;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ScriptItemResultPanel extends CvtJPanel {

    private JComboBox _computeTypeCbo;
    private JComboBox _valueToDisplayCbo;
    private JComboBox _valueForFilterCbo;
    private JTextField _matchingJTF;
    private JComboBox _specificSearchCbo;
    private JRadioButton _normalFilterBut;
    private JRadioButton _specificFilterBut;
    /**
     * Model restored whenever a BDDComputeTypes value other than OMEGA25 is chosen.
     */
    private CAPoint _defaultPointModel;
    /**
     * Its columns fill both column combos; copyToCtrl and copyFromCtrl do nothing while it is
     * null.
     */
    private CAPoint _currentPointModel;
    /**
     * When null, the compute-type combo has no items, and copyToCtrl hides it together with its
     * label.
     */
    private EnumWithDesc[] _computeTypes;
    private JLabel _computeTypeLbl;

    /**
     * Only builds the controls. They stay empty until copyToCtrl fills them, so the stored fields
     * and point model must already be set.
     */
    public void doCreate() {

        JPanel main = new CvtJPanel();
        int y = 0;

        if (_computeTypes != null) {
            _computeTypeCbo = new JComboBoxForEnum(_computeTypes);
        } else {
            _computeTypeCbo = new JComboBox();
        }
        // A change of compute type may switch the point model and rebuild both column lists, which
        // drops their selections.
        _computeTypeCbo.addActionListener(e -> updateFromComputeType());


        _computeTypeLbl = new JLabel(ResCvt.getString("DLG_SCRIPT_BOOL_COMPUTE_TYPE"));
        main.add(_computeTypeLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0));
        main.add(_computeTypeCbo, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0));


        _valueToDisplayCbo = new JComboBox();
        JLabel valueToDisplayLbl = new JLabel(ResCvt.getString("DLG_SCRIPT_BOOL_VALUE_TO_DISPLAY"));
        main.add(valueToDisplayLbl, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0));
        main.add(_valueToDisplayCbo, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0));

        JPanel forWhichPoint = new CvtJPanel();
        _normalFilterBut = new JRadioButton(ResCvt.getString("DLG_SCRIPT_BOOL_FOR_WHICH_POINT_WHEN"));
        // Toggling either radio button updates which filter controls are enabled.
        _normalFilterBut.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updatePanels();
            }
        });
        _valueForFilterCbo = new JComboBox();
        _matchingJTF = new CvtJTextField(5);
        _specificFilterBut = new JRadioButton(ResCvt.getString("DLG_SCRIPT_BOOL_FOR_WHICH_POINT_THE"));
        _specificFilterBut.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updatePanels();
            }
        });
        // The items are the keywords themselves, which copyFromCtrl stores; the renderer below
        // only shows localized labels for them.
        _specificSearchCbo = new JComboBox(new Object[]{"last", "min", "max", "avg"});
        _specificSearchCbo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value,
                                                          int index, boolean isSelected,
                                                          boolean cellHasFocus) {
                JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                if (value.equals("last")) {
                    lbl.setText(ResCvt.getString("GLOBAL_LAST_POINT"));
                } else if (value.equals("min")) {
                    lbl.setText(ResCvt.getString("GLOBAL_MINIMUM"));
                } else if (value.equals("max")) {
                    lbl.setText(ResCvt.getString("GLOBAL_MAXIMUM"));
                } else if (value.equals("avg")) {
                    lbl.setText(ResCvt.getString("GLOBAL_AVERAGE"));
                }
                return lbl;
            }
        });

        // The group makes the two filter modes exclusive; neither mode is selected until
        // copyToCtrl picks one.
        ButtonGroup grp = new ButtonGroup();
        grp.add(_normalFilterBut);
        grp.add(_specificFilterBut);
        forWhichPoint.add(_normalFilterBut, new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0));
        forWhichPoint.add(_valueForFilterCbo, new GBC(1, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(50, 0));
        forWhichPoint.add(new JLabel(ResCvt.getString("DLG_SCRIPT_BOOL_FOR_WHICH_POINT_WHEN_IS_EQUAL")), new GBC(2, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0));
        forWhichPoint.add(_matchingJTF, new GBC(3, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0).setFill(GBC.HORIZONTAL));
        forWhichPoint.add(new JPanel(), new GBC(4, 0));
        forWhichPoint.add(_specificFilterBut, new GBC(0, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0));
        forWhichPoint.add(_specificSearchCbo, new GBC(1, 1).setAnchor(GBC.WEST).setInsets(5).setWeight(50, 0));
        forWhichPoint.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_SCRIPT_BOOL_FOR_WHICH_POINT_PANEL_TITLE")));
        main.add(forWhichPoint, new GBC(0, y++, 2, 1).setFill(GBC.BOTH).setAnchor(GBC.WEST).setInsets(5));
        add(main, new GBC(0, 0));
    }

    /**
     * Restores the stored values into the controls. The compute type is applied first because it
     * may change the point model and reset the column lists; the column selections are made only
     * afterwards.
     */
    public void copyToCtrl() {
        if (_currentPointModel == null) {
            return;
        }

        if ((_computeType != null) && (_computeTypes != null)) {
            _computeTypeCbo.setSelectedItem(_computeType);
            updateFromComputeType();
        }

        updateValueToDisplay();

        // getIndex turns the stored script name into a combo position. A code absent from the
        // model leaves the current selection unchanged.
        int idx = getIndex(_currentPointModel, _scriptCodeToDisplay);
        if ((idx >= 0) && (idx < _valueToDisplayCbo.getModel().getSize())) {
            _valueToDisplayCbo.setSelectedIndex(idx);
        }

        // A filter code naming a column selects that column and the normal filter. The keyword
        // check below runs afterwards and takes precedence, so 'last', 'min' and 'max' always end
        // on the specific filter. 'avg' ends there only when the matching text is blank; for
        // example, filter 'last' with empty text selects the specific filter with 'last'.
        idx = getIndex(_currentPointModel, _scriptCodeForFilter);
        if ((idx >= 0) && (idx < _valueForFilterCbo.getModel().getSize())) {
            _valueForFilterCbo.setSelectedIndex(idx);
            _normalFilterBut.setSelected(true);
        }
        // A null code falls back to the first column with the normal filter.
        if (_scriptCodeForFilter == null) {
            _valueForFilterCbo.setSelectedIndex(0);
            _normalFilterBut.setSelected(true);
        } else if (_scriptCodeForFilter.equals("min") || _scriptCodeForFilter.equals("max") ||
                _scriptCodeForFilter.equals("last") || isSpecififAVG()) {
            _specificSearchCbo.setSelectedItem(_scriptCodeForFilter);
            _specificFilterBut.setSelected(true);
        }
        _computeTypeCbo.setVisible(_computeTypes != null);
        _computeTypeLbl.setVisible(_computeTypes != null);
        _matchingJTF.setText(_matchingTxt != null ? _matchingTxt : "");
        // Called last so the enabled state follows the radio button just selected.
        updatePanels();
    }

    /**
     * Reads the controls into the stored fields. With the normal filter, the selected column's
     * script name and the matching text are kept. With the specific filter, the keyword is kept
     * and the matching text is cleared.
     */
    public void copyFromCtrl() {
        if (_currentPointModel == null) {
            return;
        }
        _scriptCodeToDisplay = _currentPointModel.getScriptName(_valueToDisplayCbo.getSelectedIndex());
        if (_normalFilterBut.isSelected()) {
            _scriptCodeForFilter = _currentPointModel.getScriptName(_valueForFilterCbo.getSelectedIndex());
            _matchingTxt = _matchingJTF.getText();
        } else {
            _scriptCodeForFilter = _specificSearchCbo.getSelectedItem().toString();
            _matchingTxt = "";
        }
        // Without compute types the combo has no items, so this stores null.
        _computeType = (EnumWithDesc) _computeTypeCbo.getSelectedItem();
    }


    /**
     * Only BDDComputeTypes values change the model; any other selection keeps the current model
     * and does not rebuild the lists.
     */
    private void updateFromComputeType() {
       Object obj = _computeTypeCbo.getSelectedItem();
       if (obj instanceof BDDComputeTypes bddCmptType) {
           // update point model
           if (bddCmptType == BDDComputeTypes.OMEGA25) {
               setPointModel(new CAPointOmega25());
           } else {
               setPointModel(_defaultPointModel);
           }

           // update idx panels
           updateValueToDisplay();
       }
    }

    /**
     * Enables the column combo and matching text only for the normal filter, and the keyword combo
     * only for the specific one. The disabled text field takes the panel background.
     */
    private void updatePanels() {
        boolean normalSelected = _normalFilterBut.isSelected();
        _valueForFilterCbo.setEnabled(normalSelected);
        _matchingJTF.setEnabled(normalSelected);
        _matchingJTF.setBackground(normalSelected ? Color.white : getBackground());
        _specificSearchCbo.setEnabled(!normalSelected);
    }

    /**
     * Both combos receive the same column names, so an index in either maps to the same column
     * through getScriptName.
     */
    private void updateValueToDisplay() {
        Object[] values = new Object[_currentPointModel.size()];
        for (int i = 0; i < _currentPointModel.size(); i++) {
            values[i] = _currentPointModel.getColumnName(i, null);
        }
        _valueToDisplayCbo.setModel(new DefaultComboBoxModel(values));
        _valueForFilterCbo.setModel(new DefaultComboBoxModel(values));
    }


    /**
     * Treats 'avg' as the keyword only when no matching text is set. It is called only after
     * copyToCtrl has checked the filter code for null.
     */
    private boolean isSpecififAVG() {
        return _scriptCodeForFilter.equals("avg") &&
                ((_matchingTxt == null) || (_matchingTxt.trim().length() == 0));
    }

    /**
     * Linear search by script name that returns the first matching column position. It returns -1
     * when no column matches, including when scriptName is null.
     */
    private int getIndex(CAPoint pt, String scriptName) {
        for (int i = 0; i < pt.size(); i++) {
            if (pt.getScriptName(i).equals(scriptName)) {
                return i;
            }
        }
        return -1;
    }


    // ------------------- store vars ------------------------------------------

    private String _matchingTxt = "";
    /**
     * Values held between initFromScript, copyToCtrl and copyFromCtrl; the empty strings are the
     * state before any script is loaded.
     */
    private String _scriptCodeToDisplay = "";
    private String _scriptCodeForFilter = "";
    private EnumWithDesc _computeType;

    public String getMatchingTxt() {
        return _matchingTxt;
    }

    public String getIdxToDisplay() {
        return _scriptCodeToDisplay;
    }

    public String getIdxForFilter() {
        return _scriptCodeForFilter;
    }

    public EnumWithDesc getComputeType() { return _computeType;}

    public void setComputeType(EnumWithDesc computeType) { this._computeType = computeType; }

    public void setIdxToDisplay(String idxTiDisplay) {
        this._scriptCodeToDisplay = idxTiDisplay;
    }

    public void setIdxForFilter(String idxForFilter) {
        this._scriptCodeForFilter = idxForFilter;
    }

    public void setMatchingTxt(String matchingTxt) {
        this._matchingTxt = matchingTxt;
    }

    /**
     * Copies a script's codes and matching text into the stored fields. The second element of the
     * result path is taken as the compute type and must be an EnumWithDesc or null. A path shorter
     * than two elements keeps the previous compute type.
     */
    public void initFromScript(ScriptItemResult scriptItem) {
        setIdxForFilter(scriptItem.getIdxFilter());
        setIdxToDisplay(scriptItem.getIdx());
        setMatchingTxt(scriptItem.getMatching());

        Object[] rPath = scriptItem.getResultPath();
        if ( (rPath != null) && (rPath.length > 1)) {
           Object computeType = rPath[1];
            setComputeType((EnumWithDesc) computeType);
        }
    }

    public void setAvailableComputeTypes(EnumWithDesc[] enumWithDescs) {
        this._computeTypes = enumWithDescs;
    }

    /**
     * Also makes it the current model, so a panel starts on the default until OMEGA25 is chosen.
     */
    public void setDefaultPointModel(CAPoint pt) {
        _defaultPointModel = pt;
        setPointModel(pt);
    }

    private void setPointModel(CAPoint pt) {
        this._currentPointModel = pt;
    }
}
