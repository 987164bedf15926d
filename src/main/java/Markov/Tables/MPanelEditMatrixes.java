/*
 * Table panel for matrix logicals, backed by MModelTableMatrixes. Its add action creates a matrix,
 * opens the matrix editor on it and keeps it only if the edit changed something. The edit action
 * runs the same editor on the selected row. Both actions register their commands on the document's
 * undo stack.
 */
package Markov.Tables;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDataDel;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResIcon;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLog;

import Markov.Cmd.MCmdChgMatrix;
import Markov.Doc.MLogMatrix;

import Util.Bean.CvtLong;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.KeyStroke;

public class MPanelEditMatrixes extends PanelEditLog
{
	public MPanelEditMatrixes(Appl appOwner)
	{
		super(appOwner);
		_icon=ResIcon.getIcon("matrice");
	}

	@Override
	protected void createModelLog()
	{
		m_modelLog = new MModelTableMatrixes(m_appl);
	}

	@Override
	protected GrifAbstractAction createAddAction()
	{
		GrifAbstractAction ret = new GrifAbstractAction("GLOBAL_ADD",ResIcon.getIcon("ADD_NEW"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document document = m_appl.getDocument();
				((ModelTableLog)m_modelLog).getType();

				MLogMatrix newMat=new MLogMatrix();
				// The new ID is one more than the value getManager().getLastID(200) returns.
				newMat.setProperty("ID",new CvtLong(getManager().getLastID(200)+1));
				// The initial name is the matrix's export ID.
				newMat.setProperty("Name",newMat.getExportID());

				// Add the matrix, then let the user edit it; drop it again if the edit was cancelled
				CmdLogDataAdd cmd = new CmdLogDataAdd(document,getManager(),newMat);
				cmd.firstdo();
				MCmdChgMatrix cmdEdit=new MCmdChgMatrix(document,newMat);
				cmdEdit.firstdo();
				// If the editor made no change, the addition is undone at once, so no empty matrix
				// is left and nothing goes onto the undo stack.
				if(cmdEdit.noEffect())
				{
					CmdLogDataDel cmddel=new CmdLogDataDel(document,getManager(),newMat);
					cmddel.firstdo();
				}
				else
				{
					// Grouping the add and edit commands lets a single undo remove the edited
					// matrix entirely.
					CmdArray com1 = new CmdArray(document);
					com1.add(cmd);
					com1.add(cmdEdit);
					document.addCommandUndo(com1);
				}
			}
		};
		return ret;
	}

	@Override
	protected GrifAbstractAction createEditAction()
	{
		GrifAbstractAction ret = new GrifAbstractAction("GLOBAL_EDIT",ResIcon.getIcon("Global.Edit"),KeyStroke.getKeyStroke("alt ENTER"))
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				Document document=getDocument();
				// Without a document there is nothing to edit, so the action returns silently.
				if(document==null) return;
				Logical log=getSelectedLog();
				if(log==null)
				{
					// With no row selected, a beep is the only feedback.
					Toolkit.getDefaultToolkit().beep();
					return;
				}
				MCmdChgMatrix cmdEdit=new MCmdChgMatrix(document,(MLogMatrix)log);
				cmdEdit.firstdo();
				document.addCommandUndo(cmdEdit);
			}
		};
		return ret;
	}

}
