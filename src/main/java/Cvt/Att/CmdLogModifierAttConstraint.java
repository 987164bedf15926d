/*
 * Replaces an attribute's Constraint property through a list of sub-commands built in firstdo and
 * handed to the parent class. No-op changes are dropped. So is an enumerated constraint with a
 * value that does not fit the attribute's domain. It finds the logicals whose current values the
 * new constraint would no longer allow and asks the user before clearing them, unless the prompt
 * is disabled. It then queues the value removals, the constraint change and, when needed, the
 * reset of the default value. Refusing the prompt sets the failed flag reported through
 * CmdFailable.
 */
package Cvt.Att;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdFailable;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Command that modifies Constraint attribute property
 * 
 *
 */
public class CmdLogModifierAttConstraint extends AbstractCmdListLogModifier implements CmdFailable {

    /**
     * When false, the values found are queued for removal without asking the user.
     */
    private boolean _showMessage = true;
    private boolean _failed = false;
    
    public CmdLogModifierAttConstraint(Document doc) {
        super(doc);
    }
    
    public CmdLogModifierAttConstraint(Document doc, Attribut log, AttConstraint nVal) {
        super(doc, log);
        _key = "Constraint";
        _nVal = nVal;
    }

    /**
     * Indicates if a warning message must be displayed
     * 
     * @param showMessage
     */
    public void setShowMessage(boolean showMessage) {
        _showMessage = showMessage;
    }
 
    /**
     * Verify if attribut values are conform to newValue
     * If the answer is false, list of values is empty
     * If null is returned, the operation must be cancelled
     * 
     * @param comp
     * @param att
     * @param oldval
     * @param newVal
     * @return
     */
    public static Collection<Logical> checkRemoveDefines(Component comp, Attribut att, AttConstraint oldval, AttConstraint newVal){
        return(checkRemoveDefines(comp, att, oldval, newVal, true));
    }
    
    private static Collection<Logical> checkRemoveDefines(Component comp, Attribut att, AttConstraint oldval, AttConstraint newVal, boolean showMessage){
        assert(!(oldval == newVal));
        // With the same reference on both sides there is nothing to remove.
        if(oldval==newVal) return(new ArrayList<>());
        List<Logical> toRemove = new ArrayList<>();
        Collection<Logical> parentsUser = att.getParentUsers();        
        
        // If either side is null or the constraint kinds differ, every logical using the attribute
        // loses its value without being checked. For example, adding a constraint where there was
        // none clears all defined values.
        if(oldval==null || newVal==null || !oldval.getAttConstraintEnum().equals(newVal.getAttConstraintEnum())) {
            toRemove.addAll(parentsUser);
         } else {
            // For the same kind, each value is tested as text against the new constraint. Values
            // for which withDetach is true are skipped and kept.
            for (Logical parent : parentsUser) {
                AssocValues attValues = (AssocValues) parent.getProperty("Atts");
                assert (attValues != null);
                if(attValues==null) continue;
                AssocValue assocValue = attValues.get(att);
                if(assocValue!=null && !assocValue.withDetach()) { // assocValue should exist but we check it
                    FormatLogicals value = (FormatLogicals) assocValue.getProperty("value");
                    String expr = value.toString();
                    if(!newVal.match(expr)) {
                        toRemove.add(parent);
                    }
                }
            }            
        }
        
        // The confirmation result decides the return. A nonzero answer returns null, which means
        // cancel. An empty list means there is nothing to remove.
        if(showMessage && !toRemove.isEmpty()) {
            // The deletion of one or more defined values entails an intervention of the user
            int ret = CmdLogModifierAttLinkedDataTypes.showMessage(comp, att, toRemove );
            if(ret!=0) return(null);
        }
    
        return(toRemove);
    }
    
    @Override
    public void firstdo() {
        AttConstraint oVal = (AttConstraint) _log.getProperty("Constraint");
        AttConstraint nVal = (AttConstraint)_nVal;
                
        // Verify if new constraint is compatible with constraint
        if(oVal==null && nVal==null) {
            withoutEffect = true;
            return;
        }        
        if(oVal!=null && nVal!=null && nVal.equals(oVal)) {
            withoutEffect = true;
            return;
        }

        // Each enumerated value is checked against the attribute's domain. The first incompatible
        // one is shown in an error dialog and stops the command before anything is queued.
        if(nVal instanceof AttConstraintEnumerate) {
            @SuppressWarnings("unchecked")
            Attribut.AttDomain domain = (Attribut.AttDomain)_log.getProperty("Domain");
            AttConstraintEnumerate cst = (AttConstraintEnumerate) nVal;
            List<Object> objs = (List<Object>)cst.getProperty("values");
            for(Object o : objs) {
                if(!Attribut.isCompatible(domain, o)) {
                    CvtOptionPane.showErrorDialog(getComponent(),
                            ResCvt.getString("DLG_ATTRIBUT_CONSTRAINT_DOMAIN_INCOMPATIBLE") + " : " + o.toString());
                    withoutEffect = true;
                    return;
                }
            }
        }
        
        // Whether the prompt appears depends on _showMessage.
        Collection<Logical> parentsToRemove = checkRemoveDefines(getComponent(), (Attribut)_log, oVal, nVal, _showMessage);
        if(parentsToRemove == null) {
            withoutEffect = true;
            _failed = true;
            return;
        }
        // Value removals are queued ahead of the constraint change itself.
        for(Logical log : parentsToRemove) {
            //  Creates command that allows the removal of an Assoc
            CmdLogChgAttVal cmdRemoveDefine = new CmdLogChgAttVal(_doc, log, (Attribut)_log, (FormatLogicals) null);
            _cmds.add(cmdRemoveDefine);
        }   
        
        CmdLogChgPropertyEX cmd = new CmdLogChgDataProperty(_doc, _log, "Constraint", nVal);
        _cmds.add(cmd);     
        
        // If defaultValue does not fit the new constraint, it is removed
        FormatLogicals defValue = _log.getFLProperty("DefValue");
        // An empty default is left alone. A non-empty default is reset to empty when the new
        // constraint is null or does not match its text.
        String expr = defValue.toString();
        if(!expr.isEmpty() && (nVal==null || !nVal.match(expr))) {
            cmd = new CmdLogModifierFormatLogical(_doc, _log, "DefValue", new FormatLogicals(""));
            _cmds.add(cmd);    
        }
        // Hands the queued list to the parent class.
        super.firstdo();        
    }

    @Override
    public String getXMLID() {
        return "Cvt.Att.CmdLogModifierAttConstraint";
    }

    @Override
    public boolean isFailed() {
        // True only when the user declined the removal prompt.
        return _failed;
    }

    @Override
    public CmdLogModifierAttConstraint clone() {
        // The copy carries the same attribute and new constraint but not the _showMessage setting.
        return new CmdLogModifierAttConstraint(_doc, (Attribut)_log, (AttConstraint)_nVal);
    }
}
