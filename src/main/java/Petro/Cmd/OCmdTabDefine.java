package Petro.Cmd;

import Cvt.Cmd.CmdLogModifierCloneable;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Cmd.QCmdTabDefine;
import Petri12.Doc.QLogTab;
import Petri12.QHelpVerifyEvaluation;

import Petro.Util.Compiler.OHelpVerifyEvaluation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Petro implementation of the command defining a table,
 * using the Petro evaluation helper.
 */
public class OCmdTabDefine extends QCmdTabDefine implements CmdLogModifierCloneable {
    /**
     * Constructor for a command which will define the text of a table not yet definite.
     * @param doc the current document
     */
    public OCmdTabDefine(final Document doc) {
        super(doc);
    }
    /**
     * Constructor for a command which will redefine the text of a defined table.
     * @param doc the current document
     * @param log the table to modify
     * @param newDef the new definition of the table.
     */
    public OCmdTabDefine(final Document doc, QLogTab log, List<FormatLogicals> newDef) {
        super(doc, log, newDef);
    }
    /**
     * Constructor for a command which will redefine the text of a defined table.
     * @param doc the current document
     * @param log the table to modify
     * @param newDef the new definition of the table.
     * @param updateInitValues <code>true</code> so that the initial values of properties are updated.
     */
    public OCmdTabDefine(final Document doc, final QLogTab log, final List<FormatLogicals> newDef, final boolean updateInitValues) {
        super(doc, log, newDef, updateInitValues);
    }
    @Override
    protected QHelpVerifyEvaluation getEvaluate() {
        // The evaluator is built lazily once and then reused across calls, so its settings are
        // applied only the first time.
        if (_vEvaluate == null) {
             _vEvaluate = new OHelpVerifyEvaluation();
            _vEvaluate.setManager(_doc.getLogicalManager());
            _vEvaluate.setCmds(_internalsCmds);
            _vEvaluate.setParent(_doc.getAppl().getCurrentModal());
            _vEvaluate.setUserInterrupt(false);
            ((OHelpVerifyEvaluation) _vEvaluate).setConstant(true);
        }
        return _vEvaluate;
    }
    /**
     * Returns <code>ID of XML Command</code> used by the Command factory to extract a Command from XML Document.
     * @return the ID of Command for XML
     */
    @Override
    public String getXMLID() {
        return "Petro.Cmd.OCmdTabDefine";
    }
    // ------------------------ methods for CmdLogModifierCloneable ------------------------
    @Override
    public OCmdTabDefine clone() {
        // The copy shares the same table, definition list and flag, so it reproduces the same
        // redefinition.
        return new OCmdTabDefine(_doc, (QLogTab) _log, _newDef, _updateInitValues);
    }
    @Override
    public Object getEditorCellValue() {
        final Map<String, Object> properties = new HashMap<String, Object>();
        // The editor cell value is a map whose "Args" entry holds the new definition.
        properties.put("Args", _newDef);
        return properties;
    }
}
