package Risk.Box;

import Bool.ComponentCheck;
import Bool.Law.ArlLawManager;
import Bool.Res.ResAralia;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Util.Swing.textComponent.CvtJTextFieldWithButton;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Simplified edition of the law of a state of a risk model: a constant law (Aralia law 23) given
 * by its probability Q and its frequency W (the usual form of an initiating cause). Each value is
 * a number or the name of a parameter. When the law edited is not a constant law, the fields start
 * from Q = 0 and W = 0, and the law is replaced by a constant law on validation.
 */
public class PanelEditLawSimplified extends BoxDialogEXPanel {

    /** Identifier of the constant law */
    protected static final int CONSTANT_LAW = ArlLawManager.CONSTANT_LAW;
    /** Identifier of the Q parameter of the constant law */
    protected static final int PARAM_Q = 65;
    /** Identifier of the W parameter of the constant law */
    protected static final int PARAM_W = 66;

    protected Logical _log;
    protected DataManager _mng;
    protected CmdArray _cmds;
    protected Law _law;

    protected CvtJTextFieldWithButton _qCtrl;
    protected CvtJTextFieldWithButton _wCtrl;
    private JLabel _wLbl;

    private ChangeListener _paramListener;

    public PanelEditLawSimplified() {
        super();
    }

    /**
     * @return true when the frequency W is edited (false: the probability Q alone)
     */
    protected boolean withFrequency() {
        return true;
    }

    @Override
    public void doCreate() {
        JLabel qLbl = new JLabel(ResAralia.getString("DLG_INITIATOR_Q_SIMPLE"));
        qLbl.setToolTipText(ResAralia.getString("DLG_INITIATOR_Q_TOOLTIP"));
        _qCtrl = createField();
        _qCtrl.setToolTipText(ResAralia.getString("DLG_INITIATOR_Q_TOOLTIP"));
        add(qLbl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
        add(_qCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));

        _wLbl = new JLabel(ResAralia.getString("DLG_INITIATOR_W_SIMPLE"));
        _wLbl.setToolTipText(ResAralia.getString("DLG_INITIATOR_W_TOOLTIP"));
        _wCtrl = createField();
        _wCtrl.setToolTipText(ResAralia.getString("DLG_INITIATOR_W_TOOLTIP"));
        add(_wLbl, new GBC(0, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setWeight(0, 0).setInsets(5));
        add(_wCtrl, new GBC(1, 1).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
        // The W row is only hidden, never left out, so _wCtrl exists whenever _qCtrl does.
        _wLbl.setVisible(withFrequency());
        _wCtrl.setVisible(withFrequency());

        add(new JPanel(), new GBC(0, 2, 2, 1).setFill(GBC.BOTH).setWeight(100, 100));
    }

    private CvtJTextFieldWithButton createField() {
        CvtJTextFieldWithButton field = new CvtJTextFieldWithButton(15);
        field.setEditable(true);
        // Any insert, removal or attribute change in either field tells the listener, with this
        // panel as the event source.
        field.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                fireParamChanged();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                fireParamChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                fireParamChanged();
            }
        });
        return field;
    }

    private void fireParamChanged() {
        if (_paramListener != null) {
            _paramListener.stateChanged(new ChangeEvent(this));
        }
    }

    /**
     * @param listener told when a value is typed
     */
    public void setParamListener(ChangeListener listener) {
        _paramListener = listener;
    }

    /**
     * @param log the logical whose law is edited
     * @param mng its data manager (parameters)
     * @param cmds receives the creations of parameters
     */
    public void init(Logical log, DataManager mng, CmdArray cmds) {
        _log = log;
        _mng = mng;
        _cmds = cmds;
    }

    /**
     * @param law the law edited
     */
    public void setLaw(Law law) {
        _law = law;
    }

    /**
     * @return the law, once {@link #copyFromCtrl()} is done
     */
    public Law getLaw() {
        return _law;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The fields are null until doCreate has run, and both are created together, so testing
        // _qCtrl covers _wCtrl.
        if (_qCtrl != null) {
            _qCtrl.setEditable(enabled);
            _wCtrl.setEditable(enabled);
        }
    }

    /**
     * @return the texts of the values (numbers or parameters)
     */
    public List<String> getCurrentParams() {
        List<String> params = new ArrayList<String>();
        // Before doCreate there are no fields, and the list is empty rather than null.
        if (_qCtrl == null) {
            return params;
        }
        params.add(_qCtrl.getText());
        if (withFrequency()) {
            params.add(_wCtrl.getText());
        }
        return params;
    }

    @Override
    public void copyToCtrl() {
        // This assumes doCreate has run, since the fields are used without a null check. Only the
        // binding to the data manager depends on _mng.
        if (_mng != null) {
            _qCtrl.init(_mng);
            _wCtrl.init(_mng);
        }
        _qCtrl.setUndoableCmd(_cmds);
        _wCtrl.setUndoableCmd(_cmds);
        // A missing law, or any law other than the constant law, shows 0 in both fields.
        // Validation then always saves a constant law.
        boolean cst = _law != null && _law.getID() == CONSTANT_LAW;
        _qCtrl.setText(cst ? format(_law.getParamWithID(PARAM_Q)) : "0");
        _wCtrl.setText(cst ? format(_law.getParamWithID(PARAM_W)) : "0");
    }

    private String format(Param param) {
        if (param == null) {
            return "0";
        }
        // Numeric values use the document's number format. Named parameters, and values with no
        // document to format them, fall back to toString.
        if (param instanceof ParamValue && _mng != null && _mng.getDoc() != null) {
            return _mng.getDoc().getDocOptions().getFormater().formatValue(param.getDoubleValue(null));
        }
        return param.toString();
    }

    @Override
    public void copyFromCtrl() throws DialogException {
        // A new constant law is built on each call and _law is never edited in place. If Q or W
        // fails a check, the DialogException leaves _law as it was, and Q is checked before W.
        LawManager lawMng = LawManager.getManager("Aralia");
        Param q = readParam(lawMng, _qCtrl, PARAM_Q, Interval.PROBABILITY);
        // Q must lie in the probability interval and W must be zero or more. With no frequency
        // edited, W is saved as the value 0.
        Param w = withFrequency() ? readParam(lawMng, _wCtrl, PARAM_W, Interval.POSITIV_OR_NULL_INTERVAL)
                : new ParamValue(PARAM_W, lawMng, 0.0);
        Law law = lawMng.createLaw(CONSTANT_LAW);
        law.setParamWithID(PARAM_Q, q);
        law.setParamWithID(PARAM_W, w);
        _law = law;
    }

    private Param readParam(LawManager lawMng, CvtJTextFieldWithButton ctrl, int id, Interval interval)
            throws DialogException {
        // This check runs before the value is resolved and is given _cmds, which receives the
        // creations of parameters.
        ComponentCheck.checkConstant(_mng, _cmds, ctrl, ctrl.getText());
        Object value = ComponentCheck.checkDoubleOrParam(_mng, ctrl, ctrl.getText(), interval);
        // A number becomes a value parameter. Any other result is taken as a LogCst and stored by
        // its export name.
        if (value instanceof Double) {
            return new ParamValue(id, lawMng, ((Double) value).doubleValue());
        }
        return new ParamNamed(id, lawMng, ((LogCst) value).getExport());
    }
}
