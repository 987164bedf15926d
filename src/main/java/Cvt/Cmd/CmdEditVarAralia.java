package Cvt.Cmd;

import Bool.Cmd.CmdLogModifierLawBoolParamCompiler;
import Bool.Doc.ComputeBehavior;

import Cvt.Att.Attribut;
import Cvt.Att.CmdLogChgAttVal;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Box.BoxEditVarAralia;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Law.Law;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.Logical;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Edition d'une variable dans un Aralia.
 * Les méthodes à surcharger sont : <br>
 * <code>BoxEditVarAralia getDlg()</code> et <br>
 * <code>Law getLaw()</code>
 */

public abstract class CmdEditVarAralia extends CmdEditBasicProp
{
	protected CmdArray _innerCmds;
	protected CmdArray _cmds;

	protected ComputeBehavior _oldBehavior, _newBehavior;


	public CmdEditVarAralia (Document doc, ToolGraph grph)
	{
		this(doc, doc.getMediator().getLogical(grph));
	}
	
	public CmdEditVarAralia (Document doc, Logical log)
	{
		super(doc, log);
		_tool = doc.getMediator().getGraph(log);
		_innerCmds = new CmdArray(_doc);
		_cmds = new CmdArray(_doc);
	}

	/**
	 * Fournir la boite d'édition
	 */
	@Override
    protected abstract BoxEditVarAralia getDlg();

	/**
	 * Place les valeurs du logical dans la boite.
	 * Surcharger dans les classes filles si d'autres valeurs supplémentaires sont à placer.
	 */
	@Override
    protected void toDlg (BoxEditLogNameIDDesc dlg)
	{
		super.toDlg(dlg);
		BoxEditVarAralia dlgAralia = (BoxEditVarAralia) dlg;
		// The behaviour is read once here and kept as the old value for undoProperties; the dialog
		// edits its own field, which fromDlg then reads back as the new value.
		_oldBehavior = dlgAralia._behavior = (ComputeBehavior) _log.getProperty("Behavior");
		Law oldLaw = this.getLaw();
		assert(oldLaw != null);
		// The dialog works on a clone, so cancelling it leaves the logical's law untouched.
		dlgAralia.setLaw(oldLaw.clone());
		dlgAralia.setLogical(_log);
		dlgAralia.init(_doc.getLogicalManager(), _innerCmds);
	}

	/**
	 * Fournit la loi du logical.
	 * Surcharger dans les classes filles si la loi est obtenue autrement.
	 */
	protected Law getLaw()
	{
		return (Law) _log.getProperty("Law");
	}

	/**
	 * Récupère les valeurs de la boite dans le logical.
	 * Surcharger dans les classes filles si d'autres values supplémentaires sont à récupérer.
	 * Concerne : comportement, loi, attributs
	 */
	@Override
    protected void fromDlg (BoxEditLogNameIDDesc dlg)
	{
		super.fromDlg(dlg);
		BoxEditVarAralia dlgAralia = (BoxEditVarAralia) dlg;
		_newBehavior = dlgAralia._behavior;
		// Cloned again so later edits in the dialog cannot reach the law now held by the command.
		Law newLaw = dlgAralia.getLaw().clone();
		CmdLogModifierLawBoolParamCompiler cmd = new CmdLogModifierLawBoolParamCompiler(_doc, _log, "Law", newLaw);
		// The law change is applied at once and recorded, so a later failure can undo it through
		// _cmds.
		cmd.firstdo();
		_cmds.add(cmd);
		Map<Attribut,String> newvalues = dlgAralia.getValues();
		boolean attChangeOK = changeAttValue(_log, newvalues, _cmds);
		if (attChangeOK) {
			//rien
		}
		else {
			// One attribute was refused: everything applied so far, law and inner dialog commands
			// included, is rolled back and the whole edit counts as having no effect.
			_cmds.undo();
			_innerCmds.undo();
			withoutEffect=true;
		}
	}


	/**
	 * Was there any actual change?
	 * @return true if objects are modified; no otherwise
	 */
	@Override
    protected boolean modified()
	{
		// Law or attribute commands alone count as a change even if the basic properties did not
		// move.
		return super.modified() || !_cmds.withoutEffect || !_innerCmds.withoutEffect;
	}

	/**
	 * Redo the change
	 */
	@Override
    public void redo()
	{
		// Redo runs in the reverse order of undo: inner commands, then law and attributes, then
		// the base properties.
		_innerCmds.redo();
		_cmds.redo();
		super.redo();
	}

	/**
	 * Undo the change
	 */
	@Override
    public void undo()
	{
		_innerCmds.undo();
		_cmds.undo();
		super.undo();
	}

	/**
	 * Change properties
	 */
	@Override
    protected void undoProperties()
	{
		super.undoProperties();
		_log.setProperty("Behavior", _oldBehavior);
	}

	/**
	 * Change properties
	 */
	@Override
    protected void redoProperties()
	{
		super.redoProperties();
		_log.setProperty("Behavior", _newBehavior);
	}

	/**
	 * Get modified properties
	 * @return list of properties to modify
	 */
	@Override
    protected String [] getModifiedProps()
	{
		String[] superModifiedProps = super.getModifiedProps();
		List<Object> modifiedProps = new ArrayList<Object>();
		modifiedProps.addAll(Arrays.asList(superModifiedProps));
		modifiedProps.add("Behavior");
		// Behavior is appended last, so getOldValues and getNewValues must append their behaviour
		// value last too to stay aligned with this array.
		return modifiedProps.toArray(new String[modifiedProps.size()]);
	}
	/**
	 * Get old values old properties
	 * @return array of old values
	 */
	@Override
    protected Object [] getOldValues()
	{
		Object[] oldValues = super.getOldValues();
		List<Object> oldValuesList = new ArrayList<Object>();
		oldValuesList.addAll(Arrays.asList(oldValues));
		oldValuesList.add(_oldBehavior);
		return oldValuesList.toArray();
	}

	/**
	 * Get new values old properties
	 * @return array of new values
	 */
	@Override
    protected Object [] getNewValues()
	{
		Object[] newValues = super.getNewValues();
		List<Object> newValuesList = new ArrayList<Object>();
		newValuesList.addAll(Arrays.asList(newValues));
		newValuesList.add(_newBehavior);
		return newValuesList.toArray();
	}	
	

    /**
     * Changement des valeurs des attributs
     * @return resultat de la change
     */
    public static boolean changeAttValue(Logical log, Map<Attribut,String> newvalues, CmdArray cmds)
    {
		// MAJ valeurs attributs
		AssocValue oldAssocVal;
		AssocValues oldAttValues = (AssocValues)log.getProperty("Atts");
		for (Attribut att:newvalues.keySet())
		{
			// An attribute with no value yet compares as the empty string, so a new empty value
			// makes no command.
			String oldValue = "";
			oldAssocVal = oldAttValues.get(att);
			if (oldAssocVal != null)
				oldValue = String.valueOf(oldAssocVal.getProperty("value"));
			String newValue = newvalues.get(att);
			if (newValue.equals(oldValue)) continue; // valeur inchangée : pas de commande
			CmdLogChgAttVal cmdChgAttVal = new CmdLogChgAttVal(log.getDoc(), log, att, newValue);
			cmdChgAttVal.firstdo();
			// Stops at the first failure; commands already applied stay in cmds and the caller
			// must undo them.
			if (cmdChgAttVal.isFailed()) {
				return false;
			}
			else cmds.add(cmdChgAttVal);
		}
		return true;
    }	
}
