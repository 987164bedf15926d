package SIL.Ihm.SArch;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.Cmd.SCmdCreateComponent;
import SIL.Doc.LogSILBDDVariable;
import SIL.Doc.SChanel;
import SIL.Doc.SPart;
import SIL.Ihm.ExistingPanel;
import SIL.Ihm.UI.CmdRegister;
import SIL.Res.ResSIL;

import Util.Logging.GRIFMessages;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;

/**
 * Existing component panel for SChanel
 * 
 */
public class ExistingChanelPanel
	extends ExistingPanel
{
	
	/**
	 * Le constructeur
	 */
	public ExistingChanelPanel()
	{
		// On change le registre , puisque nous travaillons avec des Cmd du module Doc
		setCmdRegister(CmdRegister.DOC_REGISTER);
	}
    
    @Override
    public boolean verifyParameter(boolean fullCheck, GRIFMessages msgs, CmdArray cmds){
        // - Si on ne veut pas créer une ref, pas de contrôle
        // - Si on veut créer une ref, vérifier que la sélection peut être référencée
        if (!_existComponentCheckBox.isSelected()) return true;
        WithBooleanReference compWithRef = (WithBooleanReference)_log;
        BooleanReference compRef = (BooleanReference) _existComponentComboBox.getSelectedItem();
        StringBuilder msg = new StringBuilder();
        boolean canBeRef = BooleanReferenceUtils.canBeRef(compWithRef, compRef, msg);
        if (!canBeRef){
            GRIFMessageLog.addLogicalError(msgs, _log, msg.toString());
            return false;
        }
        return true;
    }
	
	@Override
	protected String getBooleanReferenceRenderer(BooleanReference ref)
	{
		return ((Logical)ref).getUserUnderstandableName();
	}
	
	@Override
	protected BooleanReference getPossibleRef()
	{
		if (_existComponentComboBox.getItemCount() == 0) return null;
		WithBooleanReference compWithRef = (WithBooleanReference)_log;
		// Si la sélection est OK, la renvoyer
		BooleanReference compRef = (BooleanReference) _existComponentComboBox.getSelectedItem();
		// The current selection is kept if it can be referenced; otherwise the first referenceable
		// entry in the list is used, and null means none.
		if (compRef  != null  ){
			boolean canBeRef = BooleanReferenceUtils.canBeRef(compWithRef, compRef, null);
		    if (canBeRef) return compRef;
		}
		// Sinon, en chercher une dans la liste 
		ComboBoxModel model =  _existComponentComboBox.getModel();
		for(int i= 0; i < model.getSize(); i++){
			compRef = (BooleanReference) model.getElementAt(i);
			boolean canBeRef = BooleanReferenceUtils.canBeRef(compWithRef, compRef, null);
			if (canBeRef) return compRef;
		}
		// Sinon, aucune
		return null;
	}
	
	@Override
	public void refreshUI()
	{
		_existComponentCheckBox.setText(ResSIL.getString("DLG_SIF_EXIST_CHANEL"));
		_existComponentCheckBox.setToolTipText(ResSIL.getString("DLG_SIF_EXIST_CHANEL_TOOLTIP"));
		_existComponentComboBox.setToolTipText(ResSIL.getString("DLG_SIF_EXIST_CHANEL_TOOLTIP"));
	}
	
	@Override
	protected List<BooleanReference> getReferences()
	{
		// La liste des Components "existants" est la liste des SChanel
		// qui sont attachés à la même partie que le chanel dont le DLG_SIF est appelé
		// et qui ne sont pas déjà une référence
		List<BooleanReference> otherComps = new ArrayList<BooleanReference>();
		// With no current logical there is nothing to compare against, so an empty list is
		// returned rather than null.
		if (_log == null) return otherComps;
		// Les SChanel sont ceux de la même partie
		SChanel chanel = (SChanel) _log;
		Iterator itComponent = _mng.logicals(503).iterator();
		SPart.PartID  partID = (SPart.PartID) chanel.getParent().getProperty("partid");
        while (itComponent.hasNext())
        {
            SChanel component = (SChanel) itComponent.next();
            // Only channels under a parent with the same partid are offered; the parent's partid
            // is compared by identity, so a channel with no parent is skipped rather than
            // dereferenced.
            if ((_log != component) && // ce n'est pas notre chanel
            	(component.getParent() != null ) &&
            	(component.getParent().getProperty("partid") == partID)) // ce n'est pas un chanel d'une autre partie
            {
            		BooleanReference ref = BooleanReferenceUtils.getBooleanReference(component);
                    // A channel that already references another is left out, so a reference never
                    // points at a channel that is itself a reference.
                    if (ref == null) // ce n'est pas déjà une référence
                    {         	
                    	otherComps.add(component);
                    }
            }
        }
			return otherComps;
	}
	
	@Override
	protected Command getModificationCmd(Document doc,Logical log,BooleanReference newRef)
	{
		CmdArrayFailable cmds = new CmdArrayFailable(doc);
		SChanel chanel = (SChanel) _log;
		if (newRef != null) // il y aura une référence
		{
			StringBuffer msg = new StringBuffer();
			if (! chanel.isReferenceAllowed(msg))
			{
			// The reason for refusal filled in by isReferenceAllowed is shown to the user, and
			// null means no command is run.
			CvtOptionPane.showMessageDialog(this, msg);
			return null;
			}
			BooleanReference ref = BooleanReferenceUtils.getBooleanReference(chanel);
			// The sons are removed only when the channel is not yet a reference; switching from
			// one reference to another has no sons left to lose.
			if (ref == null) {
				// Vérifier qu'on ne perde pas des fils
				assert(newRef instanceof SChanel);
				String descChanel = chanel.getUserUnderstandableName();
				String descRefChanel = ((SChanel)newRef).getUserUnderstandableName();
				int res = CvtOptionPane.showConfirmDialog
					(this, 
					 ResCvt.msgFormat("DLG_MSG_BOOL_REF_SONS_DELETED", descChanel, descRefChanel),
					 ResCvt.getString("GLOBAL_WARNING"), JOptionPane.OK_CANCEL_OPTION);
					// Cancel, or closing the dialog, aborts the whole modification by returning
					// null, before any command has been run.
					if (res != JOptionPane.OK_OPTION) return null;
					List<LogSILBDDVariable> sons = new ArrayList<LogSILBDDVariable>(chanel.getSons(false)); 
					SCmdBDDVarsRemove cmdRemove = new SCmdBDDVarsRemove(doc, sons);
					// The removal is executed now with firstdo and then added to the failable
					// array, so a later command that has no effect rolls it back.
					cmdRemove.firstdo();
					cmds.add(cmdRemove, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			}
			// The reference change comes after the son removal, so the sons are gone before the
			// channel points at its reference.
			Command cmdRef = super.getModificationCmd(doc, log, newRef);
			cmds.add(cmdRef, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		}
		else // Pas de référence
		{
			// super.getModificationCmd : pour supprimer une ref qui pourrait exister sur le component
			Command cmdRef = super.getModificationCmd(doc, log, newRef);
			cmds.add(cmdRef, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			// Ajouter la création d'un composant fils
			SPart.PartID partid = (SPart.PartID) chanel.getParent().getProperty("partid");
			// The child component is created under the same partid as the channel's parent, at
			// index 0.
			SCmdCreateComponent cmd = new SCmdCreateComponent(doc, partid, chanel, 0);
			cmd.firstdo();
			cmds.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		}
		return cmds;
	}
	
	
	
}
