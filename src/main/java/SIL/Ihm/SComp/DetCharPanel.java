/*
 * Shows the "DetCar" property of an SIF component as radio buttons S and F in one button group,
 * and writes a user's choice back as an undoable command. setLogical stores the SLogComponent and
 * setCmdRegister stores the undo register; both must be set before a click reaches saveToLogical.
 * updateFromLog copies the property into the buttons, while each button's action listener calls
 * saveToLogical, which issues a command only when the selection differs from the stored value.
 * setLogicalManager does nothing.
 */
package SIL.Ihm.SComp;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Doc.SLogComponent;
import SIL.Ihm.UI.CmdRegister;
import SIL.Ihm.UI.SComponentProperty;
import SIL.Res.ResSIL;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Txt.TextWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

/**
 * Pannel de saisie : determination des caracteristiques du composant du SIF.
 */
public class DetCharPanel
    extends CvtJPanel implements SComponentProperty{


    /** Label du composant du SIF. */
    protected JLabel _detCharLabel;
    /** Bouton <i>type de composant : Not Specified</i>. */
    protected JRadioButton _typeNSRadioButton;
    /** Bouton <i>type de composant : S</i>. */
    protected JRadioButton _typeSRadioButton;
    /** Bouton <i>type de composant : F</i>. */
    protected JRadioButton _typeFRadioButton;
    /**
     * The group keeps the selection exclusive, so selecting one button clears the others.
     */
    protected ButtonGroup _detCharGroup;

    /** Logical : composant du SIF. */
    private SLogComponent _log;
    /** La gestion des annulation/refaire. */
    private CmdRegister _cmdRegister;

    
    /** Constructeur du Panel. */
    public DetCharPanel() {
        createLayout();
    }

    @Override
    public void setLogical(Logical log) {
        // The logical must be an SLogComponent; any other type makes this cast throw
        // ClassCastException.
        _log = (SLogComponent) log;
    }


    /**
     * @return logical
     */
    public Logical getLogical() {
        return _log;
    }


    @Override
    public void setLogicalManager(DataManager mng) {
    }

    @Override
    public void setCmdRegister(CmdRegister cmdRegister) {
        _cmdRegister = cmdRegister;
    }


    @Override
    public String getProperty() {
        // The same "DetCar" key is used to read and write the value in saveToLogical and
        // updateFromLog.
        return "DetCar";
    }


    /**
     * Creation des composants du Panel.
     */
    protected void createLayout() {
        // The border must be a titled border, because refreshUI casts it to TitledBorder.
        setBorder(BorderFactory.createTitledBorder(
                ResSIL.getString("DLG_SIFCOMP_DETCHAR_TITLE")));
        _detCharLabel = new JLabel(ResSIL.getString("DLG_SIFCOMP_DETCHAR_COMPONENT"));
        _typeSRadioButton = new JRadioButton(ResSIL.getString(
           "DLG_SIFCOMP_DETCHAR_TYPE_S_SHORT"));
        _typeFRadioButton = new JRadioButton(ResSIL.getString(
           "DLG_SIFCOMP_DETCHAR_TYPE_F_SHORT"));
        _detCharGroup = new ButtonGroup();
        _detCharGroup.add(_typeNSRadioButton);
        _detCharGroup.add(_typeSRadioButton);
        _detCharGroup.add(_typeFRadioButton);

        // All three components sit on row 0, in grid columns 0, 2 and 3.
        add(_detCharLabel, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5));
        add(_typeSRadioButton, new GBC(2, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5));
        add(_typeFRadioButton, new GBC(3, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0, 5, 0, 5));


        // An ActionListener fires on user clicks but not on setSelected, so updateFromLog does not
        // loop back into saveToLogical.
        _typeSRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                saveToLogical();
            }
        });

        _typeFRadioButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                saveToLogical();
            }
        });

        // refreshUI is the only place that sets the tooltips, so it runs once at the end of
        // construction.
        refreshUI();
    } // createLayout();



    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds) {
        // pas de cas d'erreur possible pour les RadioButton
        return true;
    }




    @Override
    public void saveToLogical() {
        // Nothing is saved until a logical is bound and the application has an open document.
        if (_log==null) {
            return;
        }
        if (Appl.getAppl().getDocument() == null) {
            return;
        }

        SLogComponent.SifComponentDeterminatedChar selection = getSelectedItem();
        SLogComponent.SifComponentDeterminatedChar logVal = (SLogComponent.SifComponentDeterminatedChar) _log.getProperty("DetCar");
        // Enum identity comparison; clicking the already-selected button therefore adds no undo
        // entry.
        if (selection==logVal) { // pas de changement
            return;
        }
        Document doc = _log.getDoc();

        CmdLogChgDataProperty cmd = new
                CmdLogChgDataProperty(doc, _log, "DetCar", selection);
        // The change is applied first and then registered for undo; this requires setCmdRegister
        // to have been called.
        cmd.firstdo();
        _cmdRegister.addCommandUndo(doc, cmd);
    }


    @Override
    public void updateFromLog() {
        if (_log==null) {
            return;
        }

        SLogComponent.SifComponentDeterminatedChar logVal = (SLogComponent.SifComponentDeterminatedChar) _log.getProperty("DetCar");
        switch (logVal) {
            case NS :
                _typeSRadioButton.setSelected(true);
                break;
            case S :
                _typeSRadioButton.setSelected(true);
                break;
            // Selecting F through the group also deselects S.
            case F :
                _typeFRadioButton.setSelected(true);
                break;
            default : assert false;
        } // switch
    }


    private SLogComponent.SifComponentDeterminatedChar getSelectedItem() {
        // S is tested before F. With the group, at most one of them can be selected.
        if (_typeSRadioButton.isSelected()) {
            return SLogComponent.SifComponentDeterminatedChar.S;
        }
        if (_typeFRadioButton.isSelected()) {
            return SLogComponent.SifComponentDeterminatedChar.F;
        }
        assert false;
        return SLogComponent.SifComponentDeterminatedChar.F;
    }



    @Override
    public void refreshUI() {
        ((TitledBorder) getBorder()).setTitle(ResSIL.getString("DLG_SIFCOMP_DETCHAR_TITLE"));

        _detCharLabel.setText(ResSIL.getString("DLG_SIFCOMP_DETCHAR_COMPONENT"));
        _typeSRadioButton.setText(ResSIL.getString("DLG_SIFCOMP_DETCHAR_TYPE_S_SHORT"));
        _typeFRadioButton.setText(ResSIL.getString("DLG_SIFCOMP_DETCHAR_TYPE_F_SHORT"));

        // Tooltips are wrapped into HTML at 80 characters so that long resource texts break over
        // several lines.
        _typeSRadioButton.setToolTipText(TextWrapper.wrapToHtml(ResSIL.getString("DLG_SIFCOMP_DETCHAR_TYPE_S_TOOLTIP"), 80));
        _typeFRadioButton.setToolTipText(TextWrapper.wrapToHtml(ResSIL.getString("DLG_SIFCOMP_DETCHAR_TYPE_F_TOOLTIP"), 80));
    }


} // class
