/*
 * Changes an attribute's Domain property through a list of sub-commands built in firstdo. After a
 * confirmation, every logical that uses the attribute has its value cleared. The domain change is
 * queued next. For BOOL the constraint becomes the boolean constraint; for any other domain an
 * existing constraint is removed. Finally the default value is reset to empty. Refusing the
 * confirmation leaves the command without effect and flagged as failed.
 */
package Cvt.Att;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdFailable;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Command that modifies domain attribute property
 * 
 *
 */
public class CmdLogModifierAttDomain extends AbstractCmdListLogModifier implements CmdFailable {

    private boolean _failed = false;

    public CmdLogModifierAttDomain(Document doc) {
        super(doc);
    }

    public CmdLogModifierAttDomain(Document doc, Attribut log, Attribut.AttDomain dim) {
        super(doc, log);
        _key = "Domain";
        _nVal = dim;
    }

    /**
     * Unlike the constraint check, values are not tested one by one: any real domain change lists
     * every logical using the attribute, and the prompt is always shown when that list is not
     * empty.
     */
    private static Collection<Logical> checkRemoveDefines(Component comp, Attribut att, Attribut.AttDomain oldDomain,
            Attribut.AttDomain newDomain) {
        assert (!(oldDomain == newDomain));
        if (oldDomain == newDomain)
            return (new ArrayList<>());
        Collection<Logical> parentsUser = att.getParentUsers();
        if (!parentsUser.isEmpty()) {
            // The deletion of one or more defined values entails an intervention of the user
            int ret = CmdLogModifierAttLinkedDataTypes.showMessage(comp, att, parentsUser );
            // A nonzero answer returns null, which firstdo treats as cancel.
            if (ret != 0)
                return (null);
        }

        return (parentsUser);
    }

    @Override
    public void firstdo() {
        Attribut.AttDomain oVal = (Attribut.AttDomain) _log.getProperty("Domain");
        // _nVal must be non-null here; an unchanged domain makes the command a no-op.
        if (_nVal.equals(oVal)) {
            withoutEffect = true;
            return;
        }
        assert (oVal != _nVal);
        Collection<Logical> parentsToRemove = checkRemoveDefines(getComponent(), (Attribut) _log, oVal,
                (Attribut.AttDomain) _nVal);
        if (parentsToRemove == null) {
            withoutEffect = true;
            _failed = true;
            return;
        }
        for (Logical log : parentsToRemove) {
            // Creates command that allows the removal of an Assoc
            CmdLogChgAttVal cmdRemoveDefine = new CmdLogChgAttVal(_doc, log, (Attribut) _log, (FormatLogicals) null);
            _cmds.add(cmdRemoveDefine);
        }

        CmdLogChgPropertyEX cmd = new CmdLogChgDataProperty(_doc, _log, "Domain", _nVal);
        _cmds.add(cmd);

        // BOOL always gets the fixed boolean constraint, replacing any earlier one. Other domains
        // drop an existing constraint, and nothing is queued when there is none.
        if(_nVal == Attribut.AttDomain.BOOL) {
            cmd = new CmdLogChgDataProperty(_doc, _log, "Constraint", AttConstraint.BOOL_CONSTRAINT); 
            _cmds.add(cmd);
        } else {
            AttConstraint constraint = (AttConstraint) _log.getProperty("Constraint");
            if(constraint!=null) {
                cmd = new CmdLogChgDataProperty(_doc, _log, "Constraint", null); 
                _cmds.add(cmd);
            }
        }

        // The default value is reset for the new domain
        cmd = new CmdLogModifierFormatLogical(_doc, _log, "DefValue", new FormatLogicals(""));
        _cmds.add(cmd);
        // Hands the queued removals and property changes to the parent class.
        super.firstdo();
    }

    @Override
    public String getXMLID() {
        return "Cvt.Att.CmdLogModifierAttDomain";
    }

    @Override
    public boolean isFailed() {
        // True only when the user declined the removal prompt.
        return _failed;
    }

    @Override
    public CmdLogModifierAttDomain clone() {
        return new CmdLogModifierAttDomain(_doc, (Attribut) _log, (Attribut.AttDomain) _nVal);
    }

}
