package SIL.Ihm.SArch;

import Bool.BooleanReference;
import Bool.BooleanReferenceUtils;
import Bool.WithBooleanReference;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdArrayFailable;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Cmd.SCmdBDDVarsRemove;
import SIL.Cmd.SCmdCreateChanel;
import SIL.Doc.LogSILBDDVariable;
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

public class ExistingPartPanel
	extends ExistingPanel
{
	
	/**
	 * Le constructeur
	 */
	public ExistingPartPanel()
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
		// The selection is kept when referenceable; otherwise the first referenceable entry is
		// taken, or null if none.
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
		_existComponentCheckBox.setText(ResSIL.getString("DLG_SIF_EXIST_PART"));
		_existComponentCheckBox.setToolTipText(ResSIL.getString("DLG_SIF_EXIST_PART_TOOLTIP"));
		_existComponentComboBox.setToolTipText(ResSIL.getString("DLG_SIF_EXIST_PART_TOOLTIP"));
	}
	
	@Override
	protected List<BooleanReference> getReferences()
	{
		return getReferences(_log, _mng);
		
	}
	
	/**
	 * Retourner les références possible pour un contexte logique
	 * par rapport à l'ensemble des Part existants dans le Data manager
	 * @param part la Part pour laquelle chercher des références
	 * @param mng le Data manager contenant les Part
	 * @return la liste des Part pouvant servir de référence
	 */
	static public List<BooleanReference> getReferences(Logical part, DataManager mng)
	{
		// La liste des Part "existants" est la liste des Part
		// qui sont dans le même Data manager que celle dont le DLG_SIF est appelé
		// et qui ne sont pas déjà une référence et de la même partid que part
		List<BooleanReference> otherComps = new ArrayList<BooleanReference>();
		// A null part or manager yields an empty list, which lets this static helper be called
		// outside the panel.
		if (part == null || mng == null) return otherComps;
		// Les Part sont ceux de la même partie
		Iterator itComponent = mng.logicals(502).iterator();
		SPart.PartID  partID = (SPart.PartID) part.getProperty("partid");
        while (itComponent.hasNext())
        {
        	SPart component = (SPart) itComponent.next();
            // The partid is compared by identity, so only parts of the same kind (sensors or
            // actuators) are candidates, excluding the part itself.
            if ((part != component) && // ce n'est pas notre Part
            	(component.getProperty("partid") == partID)) // ce n'est pas un Part d'une autre partie
            {
            		BooleanReference ref = BooleanReferenceUtils.getBooleanReference(component);
                    // A part that already references another is excluded, so references are never
                    // chained.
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
		SPart part = (SPart) _log;
		if (newRef != null) // il y aura une référence
		{
			StringBuffer msg = new StringBuffer();
			if (! part.isReferenceAllowed(msg))
			{
			// Shows the refusal reason from isReferenceAllowed; null means nothing is done.
			CvtOptionPane.showMessageDialog(this, msg);
			return null;
			}
			BooleanReference ref = BooleanReferenceUtils.getBooleanReference(part);
			// Sons are removed only on the first switch to a reference; a part already referencing
			// another has none to lose.
			if (ref == null) {
				// Vérifier qu'on ne perde pas des fils
				assert(newRef instanceof SPart);
				String descPart = part.getUserUnderstandableName();
				String descRefPart = ((SPart)newRef).getUserUnderstandableName();
				int res = CvtOptionPane.showConfirmDialog
					(this, 
					 ResCvt.msgFormat("DLG_MSG_BOOL_REF_SONS_DELETED", descPart, descRefPart),
					 ResCvt.getString("GLOBAL_WARNING"), JOptionPane.OK_CANCEL_OPTION);
					// Cancel, or closing the dialog, returns null before anything has run, so the
					// part is left unchanged.
					if (res != JOptionPane.OK_OPTION) return null;
					// The sons are copied into a new list before the removal command gets them.
					List<LogSILBDDVariable> sons = new ArrayList<LogSILBDDVariable>(part.getSons(false)); 
					SCmdBDDVarsRemove cmdRemove = new SCmdBDDVarsRemove(doc, sons);
					// firstdo runs the removal now; RollBack_On_noEffect undoes it if a later
					// command in the array has no effect.
					cmdRemove.firstdo();
					cmds.add(cmdRemove, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			}
			// The reference is set only after the sons are removed.
			Command cmdRef = super.getModificationCmd(doc, log, newRef);
			cmds.add(cmdRef, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		}
		else // Pas de référence
		{
			// super.getModificationCmd : pour supprimer une ref qui pourrait exister sur le component
			Command cmdRef = super.getModificationCmd(doc, log, newRef);
			cmds.add(cmdRef, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
			// Ajouter la création d'un chanel fils
			SCmdCreateChanel cmd = new SCmdCreateChanel(doc, part, 0);
			cmd.firstdo();
			cmds.add(cmd, CmdArrayFailable.RollBackMode.RollBack_On_noEffect);
		}
		return cmds;
	}
	
	
	
}
