package Cvt.Box.Modifiers;

import Cvt.Appl;
import Cvt.Logical.Logical;

/**
 * Associe une propriété avec un composant IHM.
 * Cette interface devra être implémentée dans les boxes (par ex JTFLogModifierString).
 *
 * On utilise dans une LogsModifierDialog, 
 *   - la méthode "setLogicalManager()"  pour donner le gestionnaire de logiques auquel est rattachée la logique modifiée. 
 *   - la méthode "setLogical()"         pour donner la logique à modifier.
 *
 * Les méthodes "copyFromCtrl()" et "copyToCtrl()" sont alors utilisées pour synchronisation avec cette logique.
 */
public interface ILogModifierBoxOneProp extends ILogModifierBox {
	
	/**
	 * get prop name
	 */
	public String getProperty();

	/**
	 * get logical
	 */
	public Logical getLogical();
	
	
	
	/**
	 * 
	 * @return  true if all necessary data is available in order to edit the values (LogicalManager, Logical, ...)
	 */
	default boolean isModifiable() {
		// Editing needs both a logical to edit and an open document in the application.
		return getLogical() != null && Appl.getAppl().getDocument() != null ;

	}


	
}
