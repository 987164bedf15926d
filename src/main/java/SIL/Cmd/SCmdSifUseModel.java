package SIL.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import SIL.Doc.SLogComponent;

import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Copies into a component the parameters of the model of component saved in a file (a document
 * holding a component of the same kind): the properties given by
 * {@link SLogComponent#getPropertiesForModel()}. With the lock, the component stays locked to the
 * file ("Lock", "LockedFile"): its parameters can no more be edited.
 */
public class SCmdSifUseModel extends Command
{
	/** Data type of the components of a SIF. */
	private static final int COMPONENT_TYPE = 500;

	protected final SLogComponent _comp;
	protected File _modelFile;
	protected boolean _lockToFile = false;
	protected Component _parentComponent = null;
	protected CmdArray _cmds;

	public SCmdSifUseModel(Document doc, SLogComponent comp)
	{
		super(doc);
		_comp = comp;
	}

	/** @param file the file of the model */
	public void setModelFile(File file)
	{
		_modelFile = file;
	}

	/** @param lock true to lock the component to the model */
	public void setLockToFile(boolean lock)
	{
		_lockToFile = lock;
	}

	/** @param parent the component over which the errors are shown (none: they are logged) */
	public void setParentComponent(Component parent)
	{
		_parentComponent = parent;
	}

	@Override
	public void firstdo()
	{
		// Created before any early return so that undo and redo never meet a null array, even for
		// a command without effect.
		_cmds = new CmdArray(_doc);
		if (_comp == null || _modelFile == null)
		{
			withoutEffect = true;
			return;
		}
		// False for a missing path and for a directory alike: both give the same "not found"
		// error.
		if (!_modelFile.isFile())
		{
			showError(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", _modelFile.getAbsolutePath()));
			withoutEffect = true;
			return;
		}
		// The model is read into a temporary document of the same class, so reading it adds
		// nothing to the edited document.
		Document tmpDoc = _doc.getAppl().createDocumentTmp(_doc.getClass());
		SLogComponent model = null;
		for (Logical log : DocumentProvider.readModel(tmpDoc, _modelFile, COMPONENT_TYPE))
		{
			// The class must be exactly that of the component: a subclass or superclass does not
			// match. The first match in the file wins.
			if (log.getClass() == _comp.getClass())
			{
				model = (SLogComponent) log;
				break;
			}
		}
		if (model == null)
		{
			showError(ResCvt.msgFormat("DLG_MSG_MODEL_NO_COMPONENT_MF", _modelFile.getAbsolutePath()));
			withoutEffect = true;
			return;
		}
		copyFrom(model, _modelFile.getAbsolutePath());
	}

	/**
	 * Copies the parameters of the model into the component, then locks it when asked.
	 *
	 * @param model the model
	 * @param lockedFile the file locked to
	 */
	protected void copyFrom(SLogComponent model, String lockedFile)
	{
		// Read once here; the anonymous command below keeps only the keys of the component's model
		// properties.
		final String[] props = _comp.getPropertiesForModel();
		CmdLogCopyFromLog cmd = new CmdLogCopyFromLog(_doc)
		{
			@Override
			protected Set<String> getPropertiesKeys(Logical toBeModified, Logical ref)
			{
				Set<String> keys = new HashSet<String>(Arrays.asList(props));
				// properties absent from the model keep their values
				keys.removeIf(key -> ref.getProperty(key) == null);
				return keys;
			}

			@Override
			public Set<String> getNotModifiablePropertiesKeys(Logical toBeModified, Logical inModelLog)
			{
				// An empty set: no property of the component is kept out of the copy.
				return new TreeSet<String>();
			}
		};
		cmd.setReferenceLog(model);
		List<Logical> toBeModified = new ArrayList<Logical>();
		toBeModified.add(_comp);
		cmd.setToBeModifiedLog(toBeModified);
		cmd.setSwitchMap(new HashMap<>());
		// The copy reports its own errors only when there is a window to show them over.
		cmd.setShowErrors(_parentComponent != null);
		cmd.firstdo();
		// A failed copy adds nothing: the lock and the failure modes are left as they were.
		if (cmd.isFailed())
		{
			withoutEffect = true;
			return;
		}
		_cmds.add(cmd);
		if (_lockToFile)
		{
			// Each sub-command is run before it is added, so the array holds only done commands
			// for undo and redo. The lock is set only after a copy that succeeded.
			CmdLogChgDataProperty<CvtBool> cmdLock = new CmdLogChgDataProperty<CvtBool>(_doc, _comp, "Lock", new CvtBool(true));
			cmdLock.firstdo();
			_cmds.add(cmdLock);
			CmdLogChgDataProperty<String> cmdFile = new CmdLogChgDataProperty<String>(_doc, _comp, "LockedFile", lockedFile);
			cmdFile.firstdo();
			_cmds.add(cmdFile);
		}
		// the laws of the failure modes follow the new parameters
		Command cmdFM = SCmdUpdateFailureMode.updateFailureMode(_doc, _comp);
		// Runs after the copy and the lock so the laws are built from the copied parameters.
		cmdFM.firstdo();
		_cmds.add(cmdFM);
		// Without effect only when none of the sub-commands changed anything, for example when the
		// model holds the values the component already has.
		if (_cmds.noEffect())
			withoutEffect = true;
	}

	/** Shows an error over the parent component, or logs it without one. */
	protected void showError(String msg)
	{
		// Without a parent component, for example when run without a window, the error goes to the
		// log at WARNING level.
		if (_parentComponent != null)
		{
			GRIFMessages msgs = new GRIFMessages();
			msgs.addError(msg);
			GRIFMessagesBox.showMessages(_parentComponent, msgs);
		}
		else
		{
			Loggeur.log(Level.WARNING, msg);
		}
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
