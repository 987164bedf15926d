package Petro.Cmd;

import Cvt.Cmd.CmdLogModifierCloneable;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Petri12.Cmd.QCmdTabProfilsDefine;
import Petri12.Doc.QLogTabProfils;
import Petri12.QHelpVerifyEvaluation;

import Petro.Util.Compiler.OHelpVerifyEvaluation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Petro implementation of the command defining a profiles table,
 * using the Petro evaluation helper.
 */
public class OCmdTabProfilsDefine extends QCmdTabProfilsDefine implements CmdLogModifierCloneable {
    /**
     * Constructor for a command which will define the text of a table not yet definite.
     * @param doc the current document
     */
    public OCmdTabProfilsDefine(final Document doc) {
        super(doc);
    }
    /**
     * Constructor for a command which will redefine the text of a defined table.
     * @param doc    the current document
     * @param log    the table to modify
     * @param newDef the new definition of the table
     */
    public OCmdTabProfilsDefine(final Document doc, final QLogTabProfils log, final List<FormatLogicals> newDef) {
        super(doc, log, newDef);
    }
    @Override
    protected QHelpVerifyEvaluation getEvaluate() {
        // The evaluator is built lazily once and configured in constant mode, which needs the cast
        // to the Petro helper.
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
        return "Petro.Cmd.OCmdTabProfilsDefine";
    }
    // ------------------------ methods for CmdLogModifierCloneable ------------------------
    @Override
    public OCmdTabProfilsDefine clone() {
        // The copy shares the table and definition list, and unlike the table command it takes no
        // flag for updating initial values.
        return new OCmdTabProfilsDefine(_doc, (QLogTabProfils) _log, _newDef);
    }
    @Override
    public Object getEditorCellValue() {
        final Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("Args", _newDef);
        // The column names are read from the table at call time rather than from the command, so
        // they reflect the table's current state.
        properties.put("colnames", _log.getProperty("colnames"));
        return properties;
    }
}
