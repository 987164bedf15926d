package Cvt.Att;

import Cvt.Cmd.AbstractCmdListLogModifier;
import Cvt.Cmd.CmdFailable;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.Res.ResCvt;

import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Command that modifies the linkedDataTypes attribute property
 * 
 *
 */
public class CmdLogModifierAttLinkedDataTypes extends AbstractCmdListLogModifier implements CmdFailable {
    
    private boolean _showMessage = true;
    private boolean _failed = false;
    
    public CmdLogModifierAttLinkedDataTypes(Document doc) {
        super(doc);
    }
    
    public CmdLogModifierAttLinkedDataTypes(Document doc, Attribut log, List<Integer> dataTypes) {
        super(doc, log, "LinkedTypes", new NumberListOption<Integer>(dataTypes));
    }
    
    public CmdLogModifierAttLinkedDataTypes(Document doc, Attribut log, NumberListOption<Integer> dataTypes) {
        super(doc, log, "LinkedTypes", dataTypes);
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
     * Searches the logicals whose attribute values must be removed for the new data types
     * If null is returned, the operation must be cancelled
     * 
     * @param comp
     * @param att
     * @param oldDataTypes
     * @param newDataTypes
     * @return
     */
    public static Collection<Logical> checkRemoveDefines(Component comp, Attribut att, List<Integer> oldDataTypes, List<Integer> newDataTypes){
        return(checkRemoveDefines(comp, att, oldDataTypes, newDataTypes, true));
    }
    
    private static Collection<Logical> checkRemoveDefines(Component comp, Attribut att, List<Integer> oldDataTypes,
            List<Integer> newDataTypes, boolean showMessage){
        assert(!(oldDataTypes == newDataTypes));
        
        // Only types present before and absent after trigger removals; adding types never clears a
        // value. Example: old [1,2,3], new [2,4] gives [1,3].
        List<Integer> toRemove = new ArrayList<>(oldDataTypes);
        toRemove.removeAll(newDataTypes);
        List<Logical> parentsToRemove = new ArrayList<>();
        
        if(!toRemove.isEmpty()) {
            // Search for assocs which use att with a dataType to remove
            Collection<Logical> parentsUser = att.getParentUsers();
            for (Logical parent : parentsUser) {
                // A user is affected only when its own data type is one of the removed types.
                if(toRemove.contains(parent.getDataType())) {
                    parentsToRemove.add(parent);
                }
            }            
        }
        if(showMessage && !parentsToRemove.isEmpty()) {
            // The deletion of one or more defined values entails an intervention of the user
            int ret = showMessage(comp, att, parentsToRemove);
            if (ret != 0)
                return (null);
        }
        return(parentsToRemove);
    }

    /**
     * Creates and shows the dialog box displaying the types and attribute values of the logicals parents
     * 
     * @param comp
     * @param att the attribute impacted
     * @param parents list of parents to display
     * 
     * @return the dialog result
     */
    public static int showMessage(Component comp, Attribut att, Collection<Logical> parents ) {
        StringBuilder sb = new StringBuilder();
        sb.append(ResCvt.msgFormat("DLG_ATTRIBUT_REMOVE_DEFINED", att.getUserUnderstandableName()));
        sb.append("\n");
        for (Logical parent : parents) {
            addMessage(sb, att, parent);
        }
        sb.append(ResCvt.getString("DLG_ATTRIBUT_REMOVE_DEFINED_CONTINUE"));
        // Callers treat 0 as confirmation and any other result as cancellation.
        return (CvtOptionPane.showConfirmDialog(comp, sb.toString()));
    }

    /**
     * Adds a line displaying a logical type followed by its name and the attribute value
     * 
     * @param sb
     * @param att
     * @param parent
     */
    private static void addMessage(StringBuilder sb, Attribut att, Logical parent) {
        DataManager mng = att.getDoc().getLogicalManager();
        sb.append("\t");
        sb.append("[");
        sb.append(mng.getTypeName(parent.getDataType()));
        sb.append("] ");
        sb.append(parent.getUserUnderstandableName());
        sb.append(" - ");
        AssocValues attValues = (AssocValues) parent.getProperty("Atts");
        // Assumes every listed parent holds a value for att; a missing entry here would throw.
        AssocValue value = attValues.get(att);
        sb.append(value.getProperty("value").toString());
        sb.append("\n");
    }
    

    @Override
    public void firstdo() {
        NumberListOption<Integer> oVal = (NumberListOption<Integer>)_log.getProperty("LinkedTypes");
        // Equal type lists make the command a no-op, so no confirmation dialog is shown.
        if(_nVal.equals(oVal)) {
            withoutEffect = true;
            return;
        }       
        assert(!(oVal==_nVal));
        
        @SuppressWarnings("unchecked")
        List<Integer> oldDataTypes = oVal.getList();
        @SuppressWarnings("unchecked")
        List<Integer> newDataTypes = ((NumberListOption<Integer>)_nVal).getList();
        
        Collection<Logical> parentsToRemove = checkRemoveDefines(getComponent(), (Attribut)_log, oldDataTypes, newDataTypes, _showMessage);
        if(parentsToRemove==null) {
            withoutEffect = true;
            _failed = true;
            return;
        }
        // Clears values on users whose type is no longer linked, before the linked-types change so
        // the order undoes cleanly.
        for(Logical log : parentsToRemove) {
            //  Creates command that allows the removal of an Assoc
            CmdLogChgAttVal cmdRemoveDefine = new CmdLogChgAttVal(_doc, log, (Attribut)_log, (FormatLogicals) null);
            _cmds.add(cmdRemoveDefine);
        }        
        
        CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, _log, "LinkedTypes", _nVal); 
        _cmds.add(cmd);

        super.firstdo();
    }

    @Override
    public String getXMLID() {
        return "Cvt.Att.CmdLogModifierAttLinkedDataTypes";
    }

    @Override
    public boolean isFailed() {
        return _failed;
    }

    @Override
    public CmdLogModifierAttLinkedDataTypes clone() {
        return new CmdLogModifierAttLinkedDataTypes(_doc, (Attribut)_log, (NumberListOption<Integer>)_nVal); 
    }
}
