/*
 * Table panel for variables that uses OModelTableVar and overrides editing so that the selected
 * OLogVar is changed through an OCmdEditVar command, run with firstdo and then added to the
 * document's undo list.
 */
package Petro.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResIcon;

import Petri12.Tables.QPanelEditVar;

import Petro.Cmd.OCmdEditVar;
import Petro.Doc.OLogVar;

import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class OPanelEditVar extends QPanelEditVar
{
	public OPanelEditVar(Appl appl)
	{
		// The single-argument constructor passes true for both withButton and displaySelection.
		super(appl, true, true);
	}


	public OPanelEditVar(Appl appl, boolean withButton, boolean displaySelection)
	{
		super(appl, withButton, displaySelection);
	}
	
	
	@Override
	protected void createModelLog()
	{
		m_modelLog = new OModelTableVar(m_appl);
	}

	
	/** Action d'edition
	 */
	@Override
	protected GrifAbstractAction createEditAction()
	{
		return new GrifAbstractAction("GLOBAL_EDIT", ResIcon.getIcon("Global.Edit"), KeyStroke.getKeyStroke("alt ENTER"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document doc = m_appl.getDocument();
				if (doc==null) return;
				
				OLogVar var = (OLogVar) getSelectedLog();
				// Nothing happens without an open document or a selected variable.
				if (var==null) return;

				OCmdEditVar cmd = new OCmdEditVar(doc, var);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		};
	}


	
}
