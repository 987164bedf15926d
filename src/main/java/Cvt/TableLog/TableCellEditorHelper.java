/*
 * Shared singleton holding one pending command array and one editor-used flag; each getter returns
 * its value once and resets it.
 */
package Cvt.TableLog;

import Cvt.Cmd.CmdArray;

public class TableCellEditorHelper
{
	private static TableCellEditorHelper __instance = new TableCellEditorHelper();
	private TableCellEditorHelper(){}
	
	public static TableCellEditorHelper getInstance()
	{
		return __instance;
	}
	
	private CmdArray _store = null;
	
	public void storeCommands(Object key, CmdArray cmds)
	{
		_store = cmds;
	}
	
	/**
	 * The key is not used; one slot holds the last stored array, and this call returns it and
	 * clears it.
	 */
	public CmdArray getCommand(Object key)
	{
		CmdArray cmd = _store;
		_store = null;
		return cmd;
	}
	
	private boolean _editorUsed = false;
	public void flagEditorUsed()
	{
		_editorUsed = true;
	}
	
	public boolean getEditorUsed()
	{
		boolean ret = _editorUsed;
		_editorUsed = false;
		return ret;
	}
}
