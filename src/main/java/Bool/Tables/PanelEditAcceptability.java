/*
 * Panel that edits acceptability logicals through ModelTableAcceptability. It has a standard
 * duplicate action and an add action that prompts for a name, builds a LogAcceptability and
 * applies it through an undoable command.
 */
package Bool.Tables;

import Bool.Doc.LogAcceptability;
import Bool.Res.ResAralia;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.TableLog.DuplicationAction;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.PanelEditLogWithUsers;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class PanelEditAcceptability extends PanelEditLogWithUsers {

    @Override
	protected void createModelLog() {
		m_modelLog = new ModelTableAcceptability(m_appl); 
	}

	public PanelEditAcceptability(Appl appl) {
		super(appl, true, false);
		_icon = ResIcon.getIcon("TRAFFIC_LIGHT_16");
	}
	
	@Override
	protected GrifAbstractAction createDuplicateAction() {
		return new DuplicationAction(this);
	}
	@Override
 protected GrifAbstractAction createAddAction() { return new
	 GrifAbstractAction("GLOBAL_ADD", ResIcon.getIcon("ADD_NEW")) {
	 public void actionPerformed(ActionEvent e) 
	 {
		 if (m_appl.getDocument() == null) return;
		 DataManager mng = getManager();
		 int modelType = ((ModelTableLog)m_modelLog).getType();
		 // The new ID is computed once, before prompting: if the last ID is 4, the logical gets ID
		 // 5 and the dialog first proposes Acceptability5.
		 long id = mng.getLastID(modelType) + 1;
		 String name = "Acceptability"+ id;
		 Logical log = null;
		 boolean loop = true;
		 // Loops until the name passes verifyName and no logical of this type already has it. Each
		 // retry shows the last entry, and cancelling or entering nothing abandons creation.
		 while (loop) {
			 name = (String) CvtOptionPane.showInputDialog(
					 m_appl.getCurrentModal(), 
					 ResAralia.getString("DLG_NEW_ACCEPTABILITY_NAME"),
					 ResAralia.getString("DLG_NEW_ACCEPTABILITY_NAME"), 
					 JOptionPane.QUESTION_MESSAGE, 
					 null, 
					 null,
					 name);
			 
			 if (name == null || name.length() == 0)
				 return;
			 
			 if (!mng.verifyName(modelType, name)) 
			 {
				 CvtOptionPane.showMessageDialog(PanelEditAcceptability.this, ResCvt
						 .getString("VERIFY_GLOBAL_NAME_ERROR"));
			 }
			 else {
				 log = mng.findByName(modelType, name);
				 if (log != null)
				 {
					 CvtOptionPane.showMessageDialog(PanelEditAcceptability.this, ResCvt
							 .getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
				 }
				 else
					 loop = false;
			 }
		 }
		 log = new LogAcceptability();
		 CvtLong ID = (CvtLong) log.getProperty("ID");
		 ID.setValue(id);
		 log.setProperty("Name", name);

		// If the export ID differs from the typed name, AutoName is turned off on the new logical.
		if (!log.getExportID().equals(name)) {
			// identifier is forced
			log.setProperty("AutoName", new CvtBool(false));
		}

		Document doc = m_appl.getDocument();
		 CmdLogDataAdd cmd = new CmdLogDataAdd(doc, mng, log);
		 // firstdo applies the addition and addCommandUndo records it, so the new logical can be
		 // undone like any other edit.
		 cmd.firstdo();
		 doc.addCommandUndo(cmd);
	 }
	 }; 
 }
	
}
