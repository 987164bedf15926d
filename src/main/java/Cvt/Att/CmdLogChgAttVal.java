/*
 * Sets or clears one attribute's value on a logical, as a change command stored under the "Atts"
 * key of the parent class. The String constructor wraps the text in a FormatLogicals.
 * compileNewValue checks the text's syntax for the attribute's domain and compiles values that are
 * not strings. It then attaches the value to the logical and tests it against any constraint on
 * the attribute. On any failure it shows a message and returns false.
 */
package Cvt.Att;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgAssocVal;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

public class CmdLogChgAttVal extends CmdLogChgAssocVal {
    public CmdLogChgAttVal(Document doc, Logical log, Attribut att, FormatLogicals val) {
        super(doc, log, "Atts", att, val);
    }

    public CmdLogChgAttVal(Document doc, Logical log, Attribut att, String val) {
        // A null string is passed on as null rather than wrapped, so no empty expression is built
        // in its place.
        this(doc, log, att, ((val == null) ? null : new FormatLogicals(val)));
    }

    public CmdLogChgAttVal(Document doc) {
        super(doc);
    }

    @Override
    public CmdLogChgAttVal clone() {
        // The copy is rebuilt from the new value, so it applies the same change to the same
        // logical and attribute.
        return new CmdLogChgAttVal(_doc, _log, (Attribut) _att, (FormatLogicals) _nVal);
    }

    @Override
    protected boolean compileNewValue() {
        // Precondition: a value to compile must be present.
        assert (_value != null);
        Attribut.AttDomain domain = (Attribut.AttDomain) _att.getProperty("Domain");
        boolean syntaxOK = false;
        try {
            // A GrifException from the syntax check is shown to the user and cancels; a plain
            // false result cancels without a message here.
            syntaxOK = domain.getEvaluateHelper().verifySyntax(_mng, _cmds, true, _value.toString());
        }
        catch (GrifException e) {
            GRIFMessagesBox.showMessages(getComponent(), e);
            return false;
        }
        if(!syntaxOK) {
            return(false);
        }
        // First compile
        FormatLogicals fl = (FormatLogicals) _value;
        // STRING values skip compilation and keep their text as written; every other domain is
        // compiled as an expression for _log.
        if (domain != Attribut.AttDomain.STRING) {
            FormatLogsCompileHelper compiler = _mng.getCompileHelper();
            compiler.init(_mng, _log);
            compiler.setTarget(compiler.getExpressionTarget());
            compiler.action(fl);
        }
        // The parent is set whether or not compilation ran, before the constraint evaluation below
        // uses the value.
        fl.setParent(_log);

        AttConstraint constraint = (AttConstraint) _att.getProperty("Constraint");
        if (constraint != null) {
            boolean match = false;
            try {
                // The value is evaluated from the compiled expression and then matched, so a
                // rejected value opens an error dialog that shows both the constraint and the
                // entered text.
                Object value = ((Attribut) _att).getEvaluateValue(fl);
                match = constraint.match(value);
            }
            catch (GrifException e) {
                GRIFMessagesBox.showMessages(getComponent(), e);
                return false;
            }
            if (!match) {
                CvtOptionPane.showMessageDialog(Appl.getAppl().getFrame(),
                        ResCvt.msgFormat("DLG_ATTRIBUT_CONSTRAINT_VERIFY", constraint.toString(), _value.toString()),
                        ResCvt.getString("GLOBAL_ERROR"), 0);
                return false;
            }
        }
        return true;
    }

    @Override
    public String getXMLID() {
        return "Cvt.Att.CmdLogChgAttVal";
    }
}
