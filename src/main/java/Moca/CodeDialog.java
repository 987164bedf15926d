/*
 * Dialog that hosts a MocaPanelEditCode as its content. It can be owned by a dialog, frame or
 * window, and has a fixed initial size of 450 by 350 and the code editor title. It reports a fixed
 * help ID.
 */
package Moca;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CodeDialog  extends DefaultBoxDialogEx
{
	public CodeDialog(JDialog parent, MocaPanelEditCode panelContent)
	{
		super(parent, panelContent);
	}

	public CodeDialog(JFrame parent, MocaPanelEditCode panelContent)
	{
		super(parent, panelContent);
	}

	public CodeDialog(Window parent, MocaPanelEditCode panelContent)
	{
		super(parent, panelContent);
	}

	@Override
	protected void doCreate()
	{
		setSize(new Dimension(450,350));
		setTitle(ResCvt.getString("GLOBAL_CODE_EDITOR"));
		// Size and title are applied before the inherited creation step runs.
		super.doCreate();
	}

	@Override
	public String getJavaHelpID()
	{
		return "reseau.Creation.Var";
	}

	public MocaPanelEditCode getCodePanel()
	{
		// Every constructor only accepts a MocaPanelEditCode as content, which this cast relies
		// on.
		return (MocaPanelEditCode)this.getPanel();
	}

}
