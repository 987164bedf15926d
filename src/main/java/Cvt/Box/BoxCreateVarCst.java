/*
 * Dialog for creating a logical variable or constant, and for editing a constant with the type
 * locked. The caller fills the public fields and must set _doc. copyToCtrl then loads those fields
 * into the controls, or throws IllegalAccessError if _doc is null. copyFromCtrl checks the input
 * against the application's current document and writes the results back into the same fields.
 * Listeners set up in doCreate link the dimension combo to the unit list, and the domain combo to
 * whichever value editor is shown.
 */
package Cvt.Box;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Logical.Utils.VarUtils;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Petri12.Utils.QTextCompletionProvider;

import Util.Bean.CvtNumber;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.CvtUnitUtils;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;
import Util.Swing.CvtJTextField;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialogue d'aide a la cr√©ation d'une variable ou d'une constante logique. <br>
 * L'interface est reprise pour la modification d'une constante logique en ne permettant pas de changer de type
 * variable/constante. Ainsi, il n'est pas ncessaire de faire une autre interface.
 * 
 */
public class BoxCreateVarCst extends BoxDialogEX {
    /**
     * Label kept as a field so copyToCtrl can grey it out and recolour it together with the type
     * combo.
     */
    private JLabel _lblType;
    /**
     * Index 0 means variable and index 1 means constant; copyToCtrl and copyFromCtrl both rely on
     * this order.
     */
    private javax.swing.JComboBox _ctrlType2;
    private JLabel _lblName;
    private JTextField _ctrlName;
    /**
     * The entries are the CvtDomain values in enum order, so the value listener below reads the
     * first index as the boolean domain.
     */
    public javax.swing.JComboBox _ctrlDomain;
    public javax.swing.JComboBox _ctrlValueBoolean;
    public CvtJTextField _ctrlValueNumerical;
    private javax.swing.JComboBox _ctrlDimension;
    private JLabel _lblUnit;
    private JComboBoxForEnum _ctrlUnit;
    // parametre de conf
    public boolean _showUnit = true;
    /**
     * True selects the constant entry in the type combo; copyFromCtrl sets it again from the
     * combo.
     */
    public boolean _typeCst;
    /**
     * When true the type cannot be changed, and on focus the name field is focused instead of the
     * type combo.
     */
    public boolean _typeDisable;
    public String _name;
    public boolean _nameDisable;

    public BoxCreateVarCst(Window parent) {
        super(parent);
        setTitle(ResCvt.getString("DLG_VAR_CST_CREATION"));
    }

    @Override
    public String getJavaHelpID() {
        return "Reseau.Tableaux";
    }

    @Override
    protected void doCreate() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.gridheight = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.WEST;
        c.weighty = 100;
        c.weightx = 100;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridwidth = 1;
        /*
         * colonne des labels
         */
        c.gridx = 0;
        c.gridy = 0;
        _lblType = new JLabel(ResCvt.getString("GLOBAL_TYPE"));
        panel.add(_lblType, c);
        c.gridy++;
        _lblName = new JLabel(ResCvt.getString("GLOBAL_NAME"));
        panel.add(_lblName, c);
        c.gridy++;
        panel.add(new JLabel(ResCvt.getString("GLOBAL_DOMAIN")), c);
        c.gridy++;
        panel.add(new JLabel(ResCvt.getString("DLG_DIM_DIMENSION")), c);
        c.gridy++;
        _lblUnit = new JLabel(ResCvt.getString("GLOBAL_UNIT"));
        panel.add(_lblUnit, c);
        c.gridy++;
        panel.add(new JLabel(ResCvt.getString("GLOBAL_VALUE")), c);
        /*
         * colonne des controles
         */
        c.gridx = 1;
        c.gridy = 0;
        // Items are added in the fixed order variable, then constant.
        _ctrlType2 = new javax.swing.JComboBox();
        _ctrlType2.addItem(ResCvt.getString("GLOBAL_VARIABLE"));
        _ctrlType2.addItem(ResCvt.getString("GLOBAL_CONSTANT"));
        _ctrlType2.setEditable(false);
        panel.add(_ctrlType2, c);
        // nom de la variable / constante
        c.gridy++;
        _ctrlName = new CvtJTextField(16);
        panel.add(_ctrlName, c);
        // domaine numerique :
        c.gridy++;
        _ctrlDomain = new JComboBoxForEnum(CvtDomain.values());
        _ctrlDomain.setEditable(false);
        panel.add(_ctrlDomain, c);

        c.gridy++;
        _ctrlDimension = new JComboBoxForEnum(CvtDimension.values());
        // Picking a dimension replaces the unit list with the units allowed for it and preselects
        // its standard unit; a null selection leaves the units untouched.
        _ctrlDimension.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                CvtDimension dim = (CvtDimension) _ctrlDimension.getSelectedItem();
                if (dim != null) {
                    _ctrlUnit.setModel(CvtUnitUtils.getPossibleUnit(dim));
                    _ctrlUnit.setSelectedItem(dim.getStandardUnit());
                }
            }
        });
        panel.add(_ctrlDimension, c);
        c.gridy++;
        // unite
        _ctrlUnit = new JComboBoxForEnum(TimeUnit.values());
        panel.add(_ctrlUnit, c);

        c.gridy++;
        _ctrlValueBoolean = new javax.swing.JComboBox();
        _ctrlValueBoolean.addItem("false");
        _ctrlValueBoolean.addItem("true");
        panel.add(_ctrlValueBoolean, c);
        // The boolean combo and the numeric field share the same grid cell, and only one of them
        // is visible at a time.
        _ctrlValueNumerical = new CvtJTextField();
        panel.add(_ctrlValueNumerical, c);
        _ctrlValueBoolean.setVisible(false);
        _ctrlValueNumerical.setVisible(false);
        _ctrlDomain.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Index 0 shows the true/false combo, indexes 1 and 2 show the text field, and any
                // other index, including -1 for no selection, changes nothing.
                int idx = _ctrlDomain.getSelectedIndex();
                if (idx < 0 || idx > 2) {
                    return;
                }
                boolean isBoolean = idx == 0;
                _ctrlValueBoolean.setVisible(isBoolean);
                _ctrlValueNumerical.setVisible(!isBoolean);
            }
        });
        _ctrlDomain.setSelectedIndex(0);
        _root.setLayout(new BorderLayout());
        _root.add("Center", panel);
        // Each time the window gains focus, focus goes to the first editable input: the type
        // combo, or the name field when the type is locked.
        addWindowFocusListener(new WindowAdapter() {

            @Override
            public void windowGainedFocus(WindowEvent event) {
                if (!_typeDisable) {
                    _ctrlType2.requestFocusInWindow();
                } else {
                    _ctrlName.requestFocusInWindow();
                }
            }
        });
        getContentPane().add(_root);
        addButtons();
        pack();
        centerBox();
    }

    public void setShowUnit(boolean show) {
        _showUnit = show;
    }
    /**
     * Defaults to FLOAT, so the numeric field is shown unless the caller picks BOOL.
     */
    public CvtDomain _domain = CvtDomain.FLOAT;
    public boolean _domainDisable;
    /**
     * Numeric value; copyFromCtrl overwrites it with the evaluated input.
     */
    public double _value;
    /**
     * Stays null when the input parses as a plain number; holds the raw text when it is an
     * algebraic expression.
     */
    public String _define;
    public CvtDimension _dim = CvtDimension.OTHER;
    public CvtUnit _unit = NoUnit.NO_UNIT;
    public Document _doc;
    /**
     * When true the value field gets expression auto-completion from the document; otherwise any
     * completion manager is removed.
     */
    public boolean _forVar = false;

    @Override
    protected void copyToCtrl() {
        // Reset so that a value left over from an earlier run of the dialog is not reported again.
        _define = null;
        _ctrlType2.setSelectedIndex(_typeCst ? 1 : 0);
        _ctrlType2.setEnabled(!_typeDisable);
        // The type row is drawn red while the type is editable and black once it is locked.
        _ctrlType2.setForeground(_typeDisable ? Color.black : Color.red);
        _lblType.setEnabled(!_typeDisable);
        _lblType.setForeground(_typeDisable ? Color.black : Color.red);
        _ctrlName.setText(_name);
        _ctrlName.setEnabled(!_nameDisable);
        _lblName.setEnabled(!_nameDisable);
        _ctrlDomain.setSelectedItem(_domain);
        _ctrlDomain.setEnabled(!_domainDisable);
        switch (_domain) {
            case BOOL:
                // Zero maps to "false" and any other value, for example 0.5, maps to "true".
                _ctrlValueBoolean.setSelectedIndex(_value == 0 ? 0 : 1);
                break;
            case INT:
                // The value is truncated, so 3.7 is shown as "3".
                _ctrlValueNumerical.setText(Long.toString((long) _value));
                break;
            case FLOAT:
                _ctrlValueNumerical.setText(Double.toString(_value));
                break;
        }
        // Visibility is set here directly rather than through the domain listener, so it matches
        // _domain whichever item the combo held before.
        _ctrlValueBoolean.setVisible(_domain == CvtDomain.BOOL);
        _ctrlValueNumerical.setVisible(_domain != CvtDomain.BOOL);
        _ctrlDimension.setSelectedItem(_dim);
        // The unit list is rebuilt from _dim before _unit is selected; a unit that is not valid
        // for that dimension would not be in the list.
        _ctrlUnit.setModel(CvtUnitUtils.getPossibleUnit(_dim));
        _ctrlUnit.setSelectedItem(_unit);
        _ctrlUnit.setVisible(_showUnit);
        _lblUnit.setVisible(_showUnit);
        // The controls are already filled by this point, but the auto-completion and tooltip setup
        // below need the document.
        if (_doc == null) {
            throw new IllegalAccessError(ResCvt.getString("VERIFY_CREATEPARAM_NO_DOCUMENT"));
        }
        if (_forVar) {
            QTextCompletionProvider provider = QTextCompletionProvider.getInstance();
            provider.setDocument(_doc);
            provider.withIfWhileFunc(false);
            CvtTextComponentFactory.setAutoCompletionManager(_ctrlValueNumerical, provider);
            CvtTextComponentFactory.setToolTipManager(_ctrlValueNumerical, _doc.getLogicalManager());
        } else {
            CvtTextComponentFactory.removeAutoCompletionManager(_ctrlValueNumerical);
            CvtTextComponentFactory.setToolTipManager(_ctrlValueNumerical, _doc.getLogicalManager());
        }
    }

    @Override
    protected void copyFromCtrl() throws DialogException {
        String lname = _ctrlName.getText();
        Document doc = Appl.getAppl().getDocument();
        DataManager mng = doc.getLogicalManager();
        // Verification du nom
        boolean ltypeCst = _ctrlType2.getSelectedIndex() == 1;
        // The name check passes 101 for a constant and 100 for a variable; an empty or null name
        // fails before verifyName is called.
        if (lname == null || (lname.isEmpty()) || !mng.verifyName(ltypeCst ? 101 : 100, lname)) {
            throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _ctrlName);
        }
        // verification que le nom ne soit pas deja utilise
        Logical var = doc.getLogicalManager().findByNamespace(100, lname);
        if (null != var) {
            throw new DialogException(ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _ctrlName);
        }
        // Verification de la valeur
        CvtDomain ldomain = (CvtDomain) _ctrlDomain.getSelectedItem();
        // recuperation de la valeur saisie
        String selectedValue;
        Component comp;
        // The input text and the component that gets focus on error both follow the chosen domain.
        if (ldomain == CvtDomain.BOOL) {
            selectedValue = (String) _ctrlValueBoolean.getSelectedItem();
            comp = _ctrlValueBoolean;
        } else {
            selectedValue = _ctrlValueNumerical.getText();
            comp = _ctrlValueNumerical;
        }

        try {
            // _value is assigned here, before the domain check, so it can change even when
            // validation then fails.
            _value = VarUtils.verifyAndEvaluate(doc, selectedValue, !ltypeCst);
            // An INT domain rejects fractional results; for example 2.5 differs from rint(2.5) =
            // 2.0, so it raises the wrong-domain error.
            if (ldomain == CvtDomain.INT && _value != Math.rint(_value)) {
                throw new GrifException(ResCvt.msgFormat("DLG_ERROR_WRONG_DOMAIN_MF", _value));
            }
            // on verifie si c'est un nombre.
            CvtNumber.createNumber(selectedValue);
        } catch (GrifException error) {
            // erreur
            throw new DialogException(error, comp);
        } catch (NumberFormatException error) {
            // expression algebrique:
            _define = selectedValue;
        }
        // These fields are written only after every check has passed, so a rejected input leaves
        // them as the caller set them.
        _typeCst = _ctrlType2.getSelectedIndex() == 1;
        _name = lname;
        _domain = ldomain;
        _dim = (CvtDimension) _ctrlDimension.getSelectedItem();
        _unit = (CvtUnit) _ctrlUnit.getSelectedItem();
    }
}
