/*
 * Duplicates the logicals selected in an edit panel under new names and adds the copies to the
 * panel's data manager through an undoable command. A single selection prompts for one name,
 * pre-filled with an automatic rename. A multiple selection opens a rename dialog for automatic
 * naming or find/replace. Each copy is a clone carrying its new name and an ID counted up from the
 * manager's last ID for the table model's type.
 */
package Cvt.TableLog;

import Cvt.Action.GrifAbstractAction;
import Cvt.Appl;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Box.RenamePanel;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogDatasAdd;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;
import Cvt.Util.LogicalRenamer;

import Util.Bean.CvtLong;
import Util.Swing.CvtOptionPane;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JOptionPane;

public class DuplicationAction extends GrifAbstractAction
{
	
	/**
	 * Le panel d'edition des donnees.
	 */
	private final PanelEditLog _panelEditLog;

	public DuplicationAction(PanelEditLog panelEditLogWithUsers)
	{
		super("GLOBAL_DUPLICATE",ResIcon.getIcon("duplicate.gif"));
		_panelEditLog = panelEditLogWithUsers;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		if(_panelEditLog.getDocument()==null)
		{
			return;
		}

		DataManager mng = _panelEditLog.getManager();


		List<Logical>logicals = _panelEditLog.getSelectedLogs();

		if(logicals.isEmpty())
		{
			return;
		}

		// Name checks and ID numbering in both branches use the type of the panel's table model,
		// which is cast to ModelTableLog.
		int modelType = ((ModelTableLog) _panelEditLog.m_modelLog).getType();

		Document doc = _panelEditLog.getDocument();

		if(logicals.size()==1)
		{
			Logical toBeDuplicated = logicals.get(0);
			LogicalRenamer renamer = new LogicalRenamer(LogicalRenamer.RenamerType.AUTO);
			String newNameTmp = renamer.getNewName(mng,toBeDuplicated,null);

			
			String newName = (String) CvtOptionPane.showInputDialog(_panelEditLog, ResCvt.getString("DLG_DUPLICATE_ENTER_NEW_NAME"), ResCvt.getString("DLG_DUPLICATE_ENTER_NEW_NAME"), JOptionPane.QUESTION_MESSAGE, null, null, newNameTmp);
	
			// A cancelled or empty input ends the action with nothing added.
			if(null == newName || newName.length() == 0)
			{
				//abord
				return;
			}
	
			/* Verification de la validité format/nom */
			if(!mng.verifyName(modelType,newName))
			{
				CvtOptionPane.showMessageDialog(_panelEditLog, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
				return;
			}
			
			/* Verification de l'existence dans le contexte source */
			Logical existingLog = mng.findByName(modelType,newName);
			if(existingLog!=null)
			{
				CvtOptionPane.showMessageDialog(_panelEditLog, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
				return;
			}
			
	
			// The clone's ID is one past the manager's last ID for the model type, e.g. last ID 41
			// gives 42.
			Logical clone = clone(toBeDuplicated, newName, mng.getLastID(modelType) + 1);
			
			CmdLogDataAdd cmd = new CmdLogDataAdd(doc,mng,clone,true);
			// The command runs once here and is then registered with the document's undo history.
			cmd.firstdo();
			doc.addCommandUndo(cmd);
		}
		else 
		{
			DefaultBoxDialogEx box = new DefaultBoxDialogEx(_panelEditLog.getParentWindow(), new RenamePanel());
			RenamePanel renamePanel = (RenamePanel) box.getPanel();
			
			if(!box.DoModal())
			{
				return;
			}
			
			
			//construction de la liste de nouveau noms.
			int dataType = logicals.get(0).getDataType();
			// Names are kept in selection order so names.get(i) pairs with logicals.get(i) when
			// cloning below.
			ArrayList<String> names = new ArrayList<String>(logicals.size());

			LogicalRenamer.RenamerType choice = renamePanel.getChoice();
			if(choice == LogicalRenamer.RenamerType.AUTO)
			{
				LogicalRenamer renamer = new LogicalRenamer(choice);
				for(Logical logical:logicals)
				{
					// The names already chosen are passed in, so each automatic name avoids those
					// given to earlier copies.
					String newName = renamer.getNewName(mng, logical,names);
					names.add(newName);	
				}
			}
			else 
			{
				String find = renamePanel.getFindRegExp();
				String replace = renamePanel.getReplaceRegExp();
				LogicalRenamer renamer = new LogicalRenamer(choice,find,replace);
				for(Logical logical:logicals)
				{
					// Every find/replace name is checked against the first logical's data type;
					// the first invalid name aborts before anything is cloned.
					String newName = renamer.getNewName(mng, logical,names);
	
					/* Verification de la validité regex/nom */
					if(!mng.verifyName(dataType,newName))
					{
						CvtOptionPane.showMessageDialog(Appl.getAppl().getFrame(), ResCvt.msgFormat("DLG_MSG_DUPLICATE_INVALID_NAME_ERROR_MF",newName));
						return;
					}
					
					names.add(newName);	
				}
				
				//Erreur de duplication et destruction de donnees. 
				//Utilisation d'un sorted set pour verifier qu'il n'y a pas de doublons
				TreeSet<String> testingSet = new TreeSet<String>();
				for(String newName:names)
				{
					// TreeSet.add returns false for a name already seen, so two selections mapped
					// to the same new name stop on the second.
					if(!testingSet.add(newName))
					{
						CvtOptionPane.showMessageDialog(Appl.getAppl().getFrame(), ResCvt.msgFormat("DLG_MSG_DUPLICATE_NAME_CONFLICT_WITH_DUPLICATED_MF",newName));
						return;
					}
				} 
	
				
				
				// Erreur de duplication et destruction de donnees.
				//Verification que les noms cree n'existe pas deja.
				for(String newName:names)
				{
					// A new name must also not match any logical of that type already in the
					// manager.
					if(mng.findByName(dataType, newName)!=null)
					{
						CvtOptionPane.showMessageDialog(Appl.getAppl().getFrame(), ResCvt.msgFormat("DLG_MSG_DUPLICATE_NAME_CONFLICT_WITH_EXISTING_MF",newName));
						return;
					}
				}
					
			}
			
			
			// IDs run on from the last ID in selection order, e.g. last ID 10 with three copies
			// gives 11, 12 and 13.
			long nextId = mng.getLastID(modelType) + 1;
			List<Logical> duplicatedLogs = new ArrayList<Logical>();
			
			for(int i = 0;i<logicals.size();i++)
			{
				Logical logical = logicals.get(i); 
				String name = names.get(i);
				
				Logical clone = clone(logical,name,nextId++);
				duplicatedLogs.add(clone);
				
			}
			
			//On ajoute toutes les donnees en meme temps a la fin proprement. 
			//C'est mieux pour les perfs et les mises a jours de virtuals.
			CmdLogDatasAdd cmd = new CmdLogDatasAdd(mng.getDoc(), mng ,duplicatedLogs, true);
			// All copies go into one command, added once to the undo history.
			cmd.firstdo();
			mng.getDoc().addCommandUndo(cmd);
		}

		
		

		
		
	}
	
	/**
	 * Clones the logical, then overwrites its Name and ID properties so the copy differs from its
	 * source in both.
	 */
	protected Logical clone(Logical logical,String newName, long nextId )
	{
		Logical clone = logical.clone();
		clone.setProperty("Name", newName);
		clone.setProperty("ID", new CvtLong(nextId));
		return clone;
	}

}
