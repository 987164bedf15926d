/*
 * Extends the evaluation callbacks for formula verification: existing variables and tables are
 * encoded without current values, and an unknown name is recorded as missing, created with
 * defaults, or defined by the user through a dialog or command. Each creation is executed at once
 * as a command and appended to the CmdArray so it can be undone, and the created logicals are kept
 * until the caller collects them with getAndFlushCreatedData. A cancelled creation sets a
 * user-interrupt flag that makes later variable lookups fail at once until the caller resets it.
 * The manager, command array and, for dialogs, the parent component need to be set before any
 * creation.
 */
package Petri12;

import Cvt.Box.BoxCreateVarCst;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Petri.Doc.PLogTab;

import Petri12.Box.QBoxEditOneTab;
import Petri12.Cmd.QCmdCreateTab;
import Petri12.Doc.QLogTab;
import Petri12.Doc.QLogTabProfils;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Math.CvtDimension;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import com.total.moca.MoK12HlpVerifyCode;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

public class QHelpVerifyEvaluation extends QHelpEvaluateCode implements MoK12HlpVerifyCode {

    public QHelpVerifyEvaluation() {
    }

    // =============================================================================
    private boolean _autoCreateData = false;

    /**
     * True creates missing data without a dialog: variables default to FLOAT, value 0, dimension
     * OTHER and no unit, tables to a bare named table.
     */
    public void setAutoCreate(boolean autoCreate) {
        _autoCreateData = autoCreate;
    }

    // =============================================================================
    // le lieu ou l'on enregistre les variables creees (annulable par undo)
    protected CmdArray _cmds = null;

    public void setCmds(CmdArray cmds) {
        _cmds = cmds;
    }

    // fenetre servant de parent dans laquelle l'utilisateur entre les données de nouvelles var
    protected Component _parent = null;

    public void setParent(Component parent) {
        _parent = parent;
    }

    private List<Logical> _createdData = new ArrayList<Logical>();

    /**
     * Returns a copy and empties the list, so each created logical is reported once.
     */
    public List<Logical> getAndFlushCreatedData() {
        List<Logical> list = new ArrayList<Logical>(_createdData);
        _createdData.clear();
        return list;
    }

    // =============================================================================
    // Verifie simplement la formule (pas de creation de variable)
    protected boolean _noCreate = false;

    public void setNoCreate(boolean noCreate) {
        _noCreate = noCreate;
    }

    /**
     * Maps each missing name to the namespace it was searched for, 100 for variables and 105 for
     * tables, filled only in check-only mode and never emptied here.
     */
    protected Map<String, Integer> _missingDatas = new HashMap<String, Integer>();

    public Map<String, Integer> getMissingDatas() {
        return _missingDatas;
    }

    // =============================================================================
    int _target = 2;

    public int getTarget() {
        return _target;
    }

    public void setTarget(int target) {
        _target = target;
    }

    // =============================================================================
    public int getVerify() {
        return 2;
    }

    // =============================================================================
    protected boolean _verifyCst = false;

    /**
     * When true, a variable found under namespace 100 is rejected and newly created data defaults
     * to a constant.
     */
    public void setConstant(boolean verifyCst) {
        _verifyCst = verifyCst;
    }

    // =============================================================================

    protected BoxCreateVarCst _dlgVar = null;

    /**
     * The owner is the window containing _parent, or _parent itself when it is a window; the
     * dialog is rebuilt only when that owner changes, but the constant flags, unit visibility and
     * document are refreshed on every call.
     */
    protected BoxCreateVarCst getDlgVar() {
        Window newParent = SwingUtilities.getWindowAncestor(_parent); // peut etre null
        if (newParent == null && _parent instanceof Window) {
            newParent = (Window) _parent;
        }
        if ((_dlgVar == null) || (_dlgVar.getParent() != newParent)) {
            // La boite est recreee si la fenetre parente a change
            _dlgVar = new BoxCreateVarCst(newParent);
            _dlgVar._nameDisable = true;
            _dlgVar._domain = CvtDomain.FLOAT;
            _dlgVar._forVar = true;
        }
        _dlgVar._typeCst = _verifyCst;
        _dlgVar._typeDisable = _verifyCst;
        _dlgVar.setShowUnit(false);
        _dlgVar._doc = (_mng != null) ? _mng.getDoc() : null;
        return _dlgVar;
    }

    // =============================================================================
    protected QBoxEditOneTab _dlgTab = null;

    /**
     * Uses the same owner rule as getDlgVar; the table dialog is rebuilt only when the owner
     * changes and is shown without its header panel.
     */
    protected QBoxEditOneTab getDlgTab() {
        Window newParent = SwingUtilities.getWindowAncestor(_parent); // peut etre null
        if (newParent == null && _parent instanceof Window) {
            newParent = (Window) _parent;
        }
        if ((_dlgTab == null) || (_dlgTab.getParent() != newParent)) {
            // La boite est recreee si la fenetre parente a change
            _dlgTab = QBoxEditOneTab.create(newParent);
            _dlgTab.headerPanelVisible(false);
        }
        return _dlgTab;
    }

// =============================================================================

    protected boolean _userInterrupt = false;

    /**
     * Once set to true, findVariable refuses every lookup until this is called with false.
     */
    public void setUserInterrupt(boolean v) {
        _userInterrupt = v;
    }

    public boolean getUserInterrupt() {
        return _userInterrupt;
    }

    // =============================================================================

    public final LogCst createCst(String name, CvtDomain domain, double value) {

        // The true flag passed to createVar produces a constant, hence the cast to LogCst;
        // findVariable sets the dimension again afterwards.
        return (LogCst) _mng.createVar(name, value, domain, CvtDimension.OTHER, true);
    }

    // =============================================================================


    protected final LogVar createVar(String name, CvtDomain domain, double value) {
        return _mng.createVar(name, value, domain, CvtDimension.OTHER, false);
    }

    // =============================================================================
    protected QLogTab createTab(String name) {
        QLogTab log = new QLogTab();
        log.setProperty("Name", name);
        log.setProperty("AutoName", new CvtBool(false));
        // The new ID is one above the last ID in namespace 105; the table is only built here and
        // is added to the model by the caller's command.
        log.setProperty("ID", new CvtLong(_mng.getLastID(105) + 1L));
        return log;
    }

    // =============================================================================
    protected String findCodeVariable(String name) throws GrifException {
        // Searches namespace 100, then 101, returning a code without the current value; null means
        // the name is in neither.
        LogVar var = (Cvt.Logical.LogVar) _mng.findByName(100, name);
        if (var != null) {
            // This exception is unchecked, so it passes the catch in findVariable and aborts the
            // lookup instead of leading to creation.
            if (_verifyCst)
                throw new GrifRuntimeException(name + " is not constant");
            return getCodeVariable(var, false,false);
        } else {
            var = (LogVar) _mng.findByName(101, name);
            if (var != null)
                return getCodeVariable(var, false,false);
        }
        return null;
    }

    @Override
    public String findVariable(String name) {
        // A previous cancel blocks all further variable lookups, so one refusal stops the whole
        // verification.
        if (_userInterrupt) {
            throw new GrifRuntimeException("User interrupt for old variable ");
        }

        if (_mng == null) {
            throw new GrifRuntimeException("Error : No Manager");
        }
        // Quotes are removed before any lookup, so the quoted and plain forms of a name reach the
        // same data.
        name = DataManager.unQuote(name);
        try {
            // A GrifException while encoding an existing variable, such as an invalid domain, is
            // ignored and the name is then handled as missing.
            String code = findCodeVariable(name);
            if (code != null)
                return code;
        } catch (GrifException e) {
        }

        // In check-only mode the name is recorded under 100 and the lookup fails, so nothing is
        // created.
        if (_noCreate) {
            _missingDatas.put(name, 100);
            throw new GrifRuntimeException("missing var " + name);
        }

        double newVal = 0.0;
        CvtDomain newDomain = CvtDomain.FLOAT;
        boolean newTypeIsCst = _verifyCst;
        CvtDimension newDim = CvtDimension.OTHER;
        CvtUnit newUnit = NoUnit.NO_UNIT;

        // The dialog supplies domain, value, kind, dimension and unit; cancelling it sets the
        // interrupt flag and fails this lookup.
        if (!_autoCreateData) {
            BoxCreateVarCst dlg = getDlgVar();
            dlg._name = name;
            dlg._doc = _mng.getDoc();
            if (!dlg.DoModal()) {
                _userInterrupt = true;
                throw new GrifRuntimeException("User interrupt for variable " + name);
            }
            newDomain = dlg._domain;
            newVal = dlg._value;
            newTypeIsCst = dlg._typeCst;
            newDim = dlg._dim;
            newUnit = dlg._unit;
            if (newUnit == null) newUnit = NoUnit.NO_UNIT;
        }

        LogVar var;
        // Only constants receive a Unit property; variables get none.
        if (newTypeIsCst) {
            var = createCst(name, newDomain, newVal);
            var.setProperty("Unit", newUnit);
        } else {
            var = createVar(name, newDomain, newVal);
        }
        if (var == null) {
            throw new GrifRuntimeException("Error : No var created");
        }
        var.setProperty("Dimension", newDim);
        // firstdo applies the addition now and the command joins _cmds so the creation can be
        // undone; setCmds must have been called with a non-null array first.
        CmdLogDataAdd cmd = new CmdLogDataAdd(_cmds.getDoc(), _mng, var);
        cmd.firstdo();
        _cmds.add(cmd);

        _createdData.add(var);
        try {
            // New data is encoded without its value, the same way existing data is.
            String code = getCodeVariable(var, false,false);
            if (code != null)
                return code;
        } catch (GrifException e) {
        }
        throw new GrifRuntimeException("Error : No var created");
    }

    // =============================================================================
    @Override
    public String findTab(String name) {
        if (_mng == null) {
            throw new GrifRuntimeException("Error : mng is null");
        }

        // Namespace 105 is searched before profile tables in 107; a table found in either is
        // encoded with default values, not its stored ones.
        PLogTab tab = (QLogTab) _mng.findByName(105, name);
        if (tab == null) {
            tab = (QLogTabProfils) _mng.findByName(107,
                                                   name);
        }
        if (tab != null) {
            return getCodeTab(tab, false,false);
        }

        if (_noCreate) {
            _missingDatas.put(name, 105);
            throw new GrifRuntimeException("missing tab " + name);
        }

        // Automatic mode adds a bare table named after the lookup; otherwise a QCmdCreateTab
        // command makes it, and a command that ends with no effect counts as a user interrupt.
        if (_autoCreateData) {
            tab = createTab(name);
            CmdLogDataAdd cmd = new CmdLogDataAdd(_cmds.getDoc(), _mng, tab);
            cmd.firstdo();
            _cmds.add(cmd);
            _createdData.add(tab);
        } else {
            QCmdCreateTab cmd = new QCmdCreateTab(_mng.getDoc());
            cmd.setName(name);
            cmd.firstdo();
            if (cmd.noEffect()) {
                _userInterrupt = true;
                throw new GrifRuntimeException("User interrupt for table " + name);
            }
            tab = cmd.getCreatedLog();
            _cmds.add(cmd);
            _createdData.add(tab);
        }

        // The new table is encoded like an existing one, with default values for its declared
        // argument count.
        return getCodeTab(tab, false,false);
    }
}
