package Petro.Cmd;

import Cvt.Cmd.CmdLogChgPropertyEX;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Doc.BlocTypeWithIcon;
import Petro.Doc.Blocs.OLogRotatingMachine;

/**
 * Change le type d'un équipement (machine tournante générique, standard, équipement statique...) :
 * le type fixe son icône dans les schémas et son modèle Petri prototype. Les vues sont redessinées.
 */
public class OCmdChgIconOfRotatingMachine extends CmdLogChgPropertyEX {

	public OCmdChgIconOfRotatingMachine(Document doc) {
		super(doc);
	}

	public OCmdChgIconOfRotatingMachine(Document doc, OLogRotatingMachine log, BlocTypeWithIcon type) {
		super(doc, log, OLogRotatingMachine.PROP_ENGINE_TYPE, type);
	}

	/**
	 * Used by clone, where the value is only known as Object. Outside callers pass a
	 * BlocTypeWithIcon.
	 */
	private OCmdChgIconOfRotatingMachine(Document doc, Logical log, Object type) {
		super(doc, log, OLogRotatingMachine.PROP_ENGINE_TYPE, type);
	}

	@Override
	protected void myRedo() {
		// Views are redrawn after the value is restored, because the type fixes the icon drawn in
		// the diagrams.
		super.myRedo();
		updateAllView();
	}

	@Override
	protected void myUndo() {
		super.myUndo();
		updateAllView();
	}

	@Override
	public OCmdChgIconOfRotatingMachine clone() {
		return new OCmdChgIconOfRotatingMachine(_doc, _log, _nVal);
	}

	@Override
	public String getXMLID() {
		return "Petro.Cmd.OCmdChgIconOfRotatingMachine";
	}
}
