/*
 * Changes the document options as one undoable command, taking the new state from a full option
 * set, a single key/id value, or the options dialog. Every constructor clones the current options,
 * so creating the command captures the state to restore. firstdo picks the source; redo and undo
 * both go through updateOption, which copies the target set into the document, and into the
 * application too when Synchroappl is on, then runs the document's post-change actions and queues
 * a repaint.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialog;

import java.awt.EventQueue;

/**
 * Contextual dialog box for document options.
 */
public class CmdChgOptionDoc extends Command
{
	protected OptionsTools _newOpt;
	protected OptionsTools _oldOpt;
	protected Object _newVal;	
	protected String _key;
	protected String _id;
	
	public CmdChgOptionDoc(Document doc)
	{
		super(doc);
		_oldOpt = doc.getDocOptions().clone();
	}
	public CmdChgOptionDoc(Document doc, OptionsTools newOpt)
	{
		super(doc);
		_oldOpt = doc.getDocOptions().clone();
		_newOpt = newOpt;
	}
	public CmdChgOptionDoc(Document doc, String key, String id, Object val)
	{
		super(doc);
		_oldOpt = doc.getDocOptions().clone();
		_key = key;
		_id  = id;
		_newVal = val;
	}
	
	@Override
	public void firstdo()
	{
		final Appl appl = _doc.getAppl(); 
		if (_newOpt != null)
		{
			redo();
		}
		else if (_key != null)
		{
			// Verify real change
			final Object oldVal = _oldOpt.getProperty(_key, _id);			
			// Reference equality covers both values being null; equal non-null values are caught
			// next, so setting a value that already holds leaves the command without effect.
			if (oldVal == _newVal)
			{
				withoutEffect = true; return;
			}
			else if (oldVal != null && _newVal != null &&
				oldVal.equals(_newVal))
			{
				withoutEffect = true; return;
			}
			// New options
			_newOpt = _doc.getDocOptions().clone();
			_newOpt.setProperty(_key, _id, _newVal);
			redo();
		}
		else
		{
			// Get dialog box
			final BoxDialog box = appl.getOptionManager().getOptionBox(appl.getFrame(), _doc);
			box.setTitle(ResCvt.getString("MENU_TOOLS_OPTIONS_DOC"));
			
			// Play
			if (box.DoModal())
			{
				// After a confirmed dialog the document's current options become the new state; a
				// cancelled dialog leaves the command without effect.
				_newOpt = _doc.getDocOptions().clone(); // Real constant value
				_doc.getDocOptions().changeIndice(); // Update indice for window with blindly concern
				if ((Boolean) appl.getApplOptions().getProperty("Options", "Synchroappl")) // Synchro?
				{
					appl.getDocOptions().copy(_newOpt, false);
					appl.getDocOptions().changeIndice();
				}
				_doc.setModified(true);
				appl.updateAllView();
				appl.updateAllPanels();
				updateLater();
				_doc.doAfterOptionChanged(_oldOpt, _newOpt);
			}
			else
			{
				withoutEffect = true;
			}
		}
	}
	@Override
	public boolean isUndoable() { return true; }
	@Override
	public void redo() { updateOption(_oldOpt, _newOpt); }	
	@Override
	public void undo() { updateOption(_newOpt, _oldOpt); }
	
	private void updateOption(OptionsTools oldOpt, OptionsTools newOpt)
	{
		final Appl appl = _doc.getAppl(); 
		
		appl.getCentralisedUseMode().clearOptions();
		
		_doc.getDocOptions().copy(newOpt, false); // Real constant value
		_doc.getDocOptions().changeIndice();
		
		if ((Boolean) appl.getApplOptions().getProperty("Options", "Synchroappl")) // Synchro?
		{
			appl.getDocOptions().copy(newOpt, false);
			appl.getDocOptions().changeIndice();
		}
		// Actions
		_doc.doAfterOptionChanged(oldOpt, newOpt);
		_doc.setModified(true);
		updateLater();
	}
	
	private void updateLater()
	{
		// Views and the tree panel are refreshed later on the AWT event thread, once the current
		// event has finished.
		EventQueue.invokeLater(new Runnable()
		{
			@Override public void run()
			{
				CmdChgOptionDoc.this._doc.getAppl().updateAllView();
				if (CmdChgOptionDoc.this._doc.getAppl().getArboPanel() != null)
				{ 
					CmdChgOptionDoc.this._doc.getAppl().getArboPanel().repaint();
				}
			}
		});
	}
}
