package Cvt.Box.Modifiers;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import SIL.Ihm.UI.CmdRegister;

/**
 * Interface for our logical modifier component
 */
public interface ILogModifier {
		
	/**
	 * Record the active Logical Manager
	 */
	public void setLogicalManager(DataManager mng);

	/**
	 * Record the logical to update.
	 * @param log
	 */
	public void setLogical(Logical log);

	/**
	 * Record the CmdRegister to use for command registering.
	 * @param cmdRegister
	 */
	public void setCmdRegister(CmdRegister cmdRegister);
	
}
