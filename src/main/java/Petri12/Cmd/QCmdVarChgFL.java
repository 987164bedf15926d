package Petri12.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.CmdLogModifierPropInit;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Cmd.DefaultCmdLogModifier;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogVar;
import Cvt.Logical.Logical;

import Util.Bean.CvtNumber;

/**
 * Changement de la définition d'une variable.
 */
public class QCmdVarChgFL extends DefaultCmdLogModifier {
	//--------------------------------------------------------------------------
	// Données membres.
	//--------------------------------------------------------------------------

	/** Indicateur modifié.*/
	protected Logical _log;

	/** Nouvelle valeur pour la définition de la variable. */

	protected String _code;

	/** Liste des commandes annexes effectuées lors du changement de l'indicateur. */
	protected CmdArray _externalsCmds; 
	
	/** Commandes internes exécutées par cette commande. */ 
	protected CmdArray _internalsCmds = new CmdArray(_doc) {
		/**
		 * On indique au pere de la variable (un indicateur) qu'il faut maj les domaines.
		 * @see Cvt.Cmd.CmdArray#firstdo()
		 */
		public void firstdo() {
			// The parent is notified after the internal commands have run, so it updates its
			// domains from the new state.
			super.firstdo();
			QCmdVarChgFL.this.getLogical().fireParentsUpdateData();
		}

		/**
		 * On indique au pere de la variable (un indicateur) qu'il faut maj les domaines.
		 * @see Cvt.Cmd.CmdArray#undo()
		 */
		public void undo() {
			super.undo();
			QCmdVarChgFL.this.getLogical().fireParentsUpdateData();
		}

		/**
		 * On indique au pere de la variable (un indicateur) qu'il faut maj les domaines.
		 * @see Cvt.Cmd.CmdArray#redo()
		 */
		public void redo() {
			super.redo();
			QCmdVarChgFL.this.getLogical().fireParentsUpdateData();
		}
	}; 

	/**
	 * Constructeur de la commande.
	 * @param doc Document support.
	 * @param log Variable modifiée.
	 * @param code Nouvelle définition.
	 */
	public QCmdVarChgFL(Document doc, LogVar log, String code) {
		super(doc);
		_log = log;
		_code = code;
	}

	/**
	 * Constructeur de base.
	 * @param doc Document support.
	 */
	public QCmdVarChgFL(Document doc) {
		super(doc);
	}
	
	/**
	 * Donne une copie.
	 * @return clone.
	 */
	public QCmdVarChgFL clone() {
		return new QCmdVarChgFL(_doc, (LogVar)_log, _code);
	}
	
	public void setExternalsCommands(CmdArray cmds) {
	    _externalsCmds = cmds;
	}
	
	/**
	 * Annulation des commandes internes et des commandes annexes.
	 */
	protected void undoOtherCmds() {
		if (_internalsCmds != null) _internalsCmds.undo();
		if (_externalsCmds != null) _externalsCmds.undo();
	}

	/**
	 * Exécution de la commande la première fois.<br>
	 * Une définition numérique devient la valeur d'initialisation de la
	 * variable, sinon la définition est modifiée par une commande dédiée.
	 */
	public void firstdo() {
		// A blank code changes nothing: side commands are undone and the command is marked without
		// effect.
		if (_code.trim().length() == 0) {
			undoOtherCmds();
			withoutEffect = true;
			return;
		}
		
		CvtDomain dom = (CvtDomain) _log.getProperty("Domain");
		FormatLogicals oldDefine = _log.getFLProperty("Define");
		// ancienne valeur : define ou si define nulle : Init (donc une constante)
		Object oldVal = oldDefine;
		// With no definition, the variable is a constant and its "Init" value is compared instead.
		if (oldVal == null) oldVal = _log.getProperty("Init");
		
		try {
			// Code that CvtNumber cannot parse ends in the catch and is handled as a definition.
			CvtNumber newVal = CvtNumber.createNumber(_code);
			if (newVal.equals(oldVal)) {
				undoOtherCmds();
				withoutEffect = true;
				return;
			} 
			
			CmdLogModifierPropInit cmdPropInit = new CmdLogModifierPropInit(_doc, _log, newVal, true);
			// Each internal command is run before being added, so the array only holds applied
			// commands for undo and redo.
			cmdPropInit.firstdo();
			_internalsCmds.add(cmdPropInit);
			
			// comme on transforme une variable définie en variable constante
			// il faut supprimer l'ancienne définition
			if (oldDefine != null) {
				// Setting Init turns the variable into a constant, so any existing Define must be
				// cleared after it.
				CmdLogModifierFormatLogical cmdDel = new CmdLogModifierFormatLogical(_doc, _log,
					"Define", (FormatLogicals)null);
				cmdDel.firstdo();
				_internalsCmds.add(cmdDel);
			}
		} catch (NumberFormatException e) {
		    // oldVal may be the Init number when the variable had no definition.
		    CmdVarDefine cmdDef = getCmdVarDefine(_doc, _log, oldVal, _code, "Define");
			cmdDef.firstdo();
			// A definition with no effect discards the whole command, like a blank code.
			if (cmdDef.noEffect()) {
				undoOtherCmds();
				withoutEffect = true;
				return;
			} else {
				_internalsCmds.add(cmdDef);
			}
		}
	}

	
	/**
	 * Subclasses can override this to supply another CmdVarDefine.
	 */
	protected CmdVarDefine getCmdVarDefine(Document doc, Logical log, Object oldDef, String newDef, String defineProp) {
        return new CmdVarDefine(doc, log, oldDef, newDef, defineProp);
	}

	/**
	 * Oui, yes, sure.
	 * @see Cvt.Cmd.Command#isUndoable()
	 */
	public boolean isUndoable() {
		return true;
	}

	/**
	 * Rejoue les commandes annexes puis les commandes internes.
	 * @see Cvt.Cmd.Command#redo()
	 */
	public void redo() {
	    // Redo plays the side commands before the internal ones; undo runs in the reverse order.
	    if (_externalsCmds != null) _externalsCmds.redo();
		_internalsCmds.redo();
	}

	/**
	 * Annule les commandes internes puis les commandes annexes.
	 * @see Cvt.Cmd.Command#undo()
	 */
	public void undo() {
		_internalsCmds.undo();
		if (_externalsCmds != null) _externalsCmds.undo();
	}

	public Logical getLogical() {
		return _log;
	}
	public String getPropertyKey() {
		return "Define";
	}
	public Object getNewProperty() {
		return _code;
	}
	public void setLogical(Logical log) {
		_log = log;
	}
	/**
	 * The key is always "Define", so the given key is ignored.
	 */
	public void setPropertyKey(String key) {
	}
	public void setNewProperty(Object logProp) {
		_code = (String) logProp;
	}

	public String getXMLID() {
		return "Petri12.Cmd.QCmdVarChgLF";
	}
}
