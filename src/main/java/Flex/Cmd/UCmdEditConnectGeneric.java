/*
 * Edits a generic connect logical as one undoable command through a modal dialog. toDlg records
 * the current ID, name, description, file path, upstream and downstream orders and generic model
 * properties, and loads them into the dialog. fromDlg reads the edited values back, and myRedo
 * writes them between willBeModified and modified events. It then moves format-logical users from
 * the old collections to the new ones. When the file path changes, firstdo also runs image
 * sub-commands and keeps them in _otherCmds. undo undoes those sub-commands and then restores the
 * old values; redo applies the new values and then redoes them.
 */
package Flex.Cmd;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdChgImage;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Images.CmdImagesListChangeNoGUI;
import Cvt.Images.DocImage;
import Cvt.Images.DocImagesList;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCollectionCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Flex.Box.UBoxEditConnectGeneric;
import Flex.Doc.ULogConnectGeneric;
import Flex.Doc.UToolConnectGeneric;

import Petro.Doc.PetroDoc;
import Petro.Doc.PetroManager;
import Petro.Util.GenericPropDefine;
import Petro.Util.OLogBlocGenericUtils;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UCmdEditConnectGeneric extends Command {

	/**
	 * Each constructor resolves the other end through the mediator, so _graph and _log always
	 * describe the same element.
	 */
	protected UToolConnectGeneric _graph;
	protected ULogConnectGeneric _log;
	/**
	 * Both lists only grow and are filled once by toDlg and fromDlg, so each instance expects a
	 * single firstdo. They are the collections whose users are swapped on redo and undo.
	 */
	protected List<FormatLogicals> _oldFormatLogicals;
	protected List<FormatLogicals> _newFormatLogicals;

	/**
	 * Sub-commands already executed in firstdo; undo undoes them first and redo redoes them last.
	 */
	protected CmdArray _otherCmds;

	protected long _oldID, _newID;
	protected String _oldName, _newName;
	protected boolean _oldAutoName, _newAutoName;
	protected String _oldDesc, _newDesc;
	protected String _oldPath, _newPath;
	
	protected Map<String,GenericPropDefine> _oldGenerics, _newGenerics;

	protected FormatLogicals _oldAmontOrder, _newAmontOrder;
	protected FormatLogicals _oldAvalOrder, _newAvalOrder;


	public UCmdEditConnectGeneric(Document doc, UToolConnectGeneric grph) {
		super(doc);
		_graph = grph;
		_log = (ULogConnectGeneric) doc.getMediator().getLogical(grph);
		_oldFormatLogicals = new ArrayList<>();
		_newFormatLogicals = new ArrayList<>();
		_otherCmds = new CmdArray(doc);
	}

	public UCmdEditConnectGeneric(Document doc, ULogConnectGeneric log) {
		super(doc);
		_graph = (UToolConnectGeneric) doc.getMediator().getGraph(log);
		_log = log;
		_oldFormatLogicals = new ArrayList<>();
		_newFormatLogicals = new ArrayList<>();
		_otherCmds = new CmdArray(doc);
	}

	protected static UBoxEditConnectGeneric __dlg = null;
	/**
	 * Starting at -1 has no effect before the first build, because the null check on __dlg already
	 * forces creation.
	 */
	protected static int __codeRefresh = -1;

	// The dialog is shared and rebuilt when the refresh code or the modal parent changes
	protected UBoxEditConnectGeneric getDlg() {
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if ((__dlg == null) || (appl.getCodeRefresh() != __codeRefresh) || (__dlg.getParentWindow() != currentModal)) {
			__dlg = UBoxEditConnectGeneric.create(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}

	@Override
    public boolean isUndoable() {
		return true;
	}

	/**
	 * Sorts linkNodes in place by each node's position in flNodes, and returns that same list.
	 * Nodes missing from flNodes go to the end, and Collections.sort keeps their relative order.
	 * For example, with flNodes [B, A] and linkNodes [A, C, B], the indices are A=1, C=-1 and B=0,
	 * which gives [B, A, C].
	 */
	protected List<LogNode> sortNodes(List<LogNode> linkNodes, List<LogNode> flNodes) {
		Collections.sort(linkNodes, new Comparator<LogNode>() {
			@Override
			public int compare(LogNode o1, LogNode o2) {
				int i1 = flNodes.indexOf(o1);
				int i2 = flNodes.indexOf(o2);
				if (i1 == i2) {
					return 0;
				}
				if (i1 < 0) {
					return 1;
				}
				if (i2 < 0) {
					return -1;
				}
				// Both indices are non-negative here, so the subtraction cannot overflow.
				return i1 - i2;
			}
		});

		return linkNodes;
	}

	/**
	 * Returns true when the stored order names a node that is no longer among the current links.
	 * An empty stored order gives false.
	 */
	protected boolean withDetach(List<LogNode> linkNodes, List<LogNode> flNodes) {
		if (!flNodes.isEmpty()) {
			for (Logical attach : flNodes) {
				if (!linkNodes.contains(attach)) {
					return true;
				}
			}
		}
		return false;
	}

	protected void toDlg(UBoxEditConnectGeneric dlg) {
		// Each chained assignment both records the old value for undo and seeds the dialog field.
		_oldID = dlg._ID = _log.getLongProperty("ID");
		_oldAutoName = dlg._autoName = _log.getBoolProperty("AutoName");
		_oldName = dlg._name = (String) _log.getProperty("Name");
		_oldDesc = dlg._desc = (String) _log.getProperty("Desc");
		_oldPath = dlg._filePath = (String) _log.getProperty("PetriFile");

		_oldAmontOrder = _log.getFLProperty("AmontOrder");
		_oldFormatLogicals.add(_oldAmontOrder);
		List<LogNode> amontFlLogs = (List<LogNode>) _oldAmontOrder.getAttachedLogicals();
		List<LogNode> amontLinksLogs = _log.getPreviousNodes();
		// The list returned by getPreviousNodes is reordered to follow the stored upstream order
		// before the dialog receives it.
		List<LogNode> amonts = sortNodes(amontLinksLogs, amontFlLogs);
		dlg.amonts = amonts;

		_oldAvalOrder = _log.getFLProperty("AvalOrder");
		_oldFormatLogicals.add(_oldAvalOrder);
		List<LogNode> avalFlLogs = (List<LogNode>) _oldAvalOrder.getAttachedLogicals();
		List<LogNode> avalLinksLogs = _log.getNextNodes();
		List<LogNode> avals = sortNodes(avalLinksLogs, avalFlLogs);
		dlg.avals = avals;
	
		// Detach is reported if either stored order flags it itself; otherwise both sides are
		// checked against the current links, and one stale entry is enough.
		boolean withDetach = _oldAmontOrder.withDetach() || _oldAvalOrder.withDetach();
		if (!withDetach) {
			withDetach |= withDetach(amonts, amontFlLogs);
			withDetach |= withDetach(avals, avalFlLogs);
		}
		dlg.withDetach = withDetach;
		
		_oldGenerics = dlg._mapProperties = OLogBlocGenericUtils.getModelProperties(_log);
		// Format logicals referenced by generic properties join the old set so that their users
		// are released on redo.
		_oldFormatLogicals.addAll(OLogBlocGenericUtils.getFLs(_oldGenerics.values()));

		dlg.setLogical(_log);
		dlg.setDataManager(_doc.getLogicalManager());
		dlg.setOtherCommands(_otherCmds);
	}
	
    private static FormatLogsCollectionCompiler _compiler = null;

    /**
     * The compiler instance is static and shared, but it is re-initialised on every call with the
     * current manager and log.
     */
    protected FormatLogsCollectionCompiler getCollectionCompiler() {
        if (_compiler == null)
            _compiler = new FormatLogsCollectionCompiler();
        PetroManager mng = (PetroManager) _doc.getLogicalManager();
        _compiler.init(mng, _log, mng.getComponentTypes());
        return _compiler;
    }

	protected void fromDlg(UBoxEditConnectGeneric dlg) {
		_newID = dlg._ID;
		_newName = dlg._name;
		_newAutoName = dlg._autoName;
		_newDesc = dlg._desc;
		_newPath = dlg._filePath;

		List<FormatLogicals> collections = new ArrayList<>();

		// The new orders are built unattached from the dialog lists. Only non-empty ones are
		// compiled, so an empty order skips the compiler.
		_newAmontOrder = FormatLogicals.createUnAttachedFormatLogicals(dlg.amonts, _log);
		collections.add(_newAmontOrder);

		_newAvalOrder  = FormatLogicals.createUnAttachedFormatLogicals(dlg.avals, _log);
		collections.add(_newAvalOrder);

		FormatLogsCollectionCompiler collectionCompiler = getCollectionCompiler();
		for (FormatLogicals fl : collections) {
			if (fl.getLogicals() != null && fl.getLogicals().size() > 0)
				collectionCompiler.action(fl);
		}
		_newFormatLogicals.addAll(collections);

		_newGenerics = dlg._mapProperties;
		_newFormatLogicals.addAll(OLogBlocGenericUtils.getFLs(_newGenerics.values()));
	}
	
	@Override
	public void firstdo() {
		UBoxEditConnectGeneric dlg = getDlg();
		toDlg(dlg);
		
		// On cancel the command is flagged as having no effect, and fromDlg and myRedo never run.
		if (!dlg.DoModal()) {
			withoutEffect = true;
			return;
		}

		fromDlg(dlg);
		// The properties are applied before any image sub-command runs.
		myRedo();

		// A null new path or an unchanged path skips image handling. For example, a new path
		// "dir/y.png" gives the name "y.png", which is looked up among the document images.
		if (_newPath != null && !_newPath.equals(_oldPath)) {
			DocImage img = OLogBlocGenericUtils.getProtoImage((PetroDoc) _doc, _log, "ICON_1");
			if (img != null) {
				String newImgName = new File(_newPath).getName();
				DocImage imgToUse = _doc.getGenInfo().getImages().getWithName(newImgName);
				if (imgToUse == null) {
					//create a new proto with the good imgFile
		            imgToUse = img.clone();
		            imgToUse.setId(-1L);
		            imgToUse.setUserKey(newImgName);

		            DocImagesList newImgList = _doc.getGenInfo().getImages().clone();
		            newImgList.addImage(imgToUse);
		            CmdImagesListChangeNoGUI addImageCmd = new CmdImagesListChangeNoGUI(_doc,newImgList);
		            addImageCmd.firstdo();
		            _otherCmds.add(addImageCmd);
				}
				CmdChgImage setImageCmd = new CmdChgImage(_doc);
				setImageCmd.setSelected(_log);
				setImageCmd.setNewImage(imgToUse);
				setImageCmd.firstdo();
	            _otherCmds.add(setImageCmd);
			} else {
				// Without a prototype image, the logical's image is reset instead.
				CmdChgImage setImageCmd = new CmdChgImage(_doc);
				setImageCmd.setSelected(_log);
				setImageCmd.setResetImg();
				setImageCmd.firstdo();
	            _otherCmds.add(setImageCmd);
			}
		}
	}

	private void myRedo() {
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		// Property writes must stay between willBeModified and modified on the same event. After
		// that, users move from the old collections to the new ones.
		math.willBeModified(evt);

		redoProperties();

		math.modified(evt);

		FormatLogicals.delUsers(_oldFormatLogicals);
		FormatLogicals.addUsers(_newFormatLogicals);

		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		// Sub-commands are undone before the properties, which reverses the order used in redo.
		_otherCmds.undo();
		DataManager math = _doc.getLogicalManager();
		LogEvent evt = new LogEvent(_log, true);
		math.willBeModified(evt);

		undoProperties();

		math.modified(evt);

		FormatLogicals.delUsers(_newFormatLogicals);
		FormatLogicals.addUsers(_oldFormatLogicals);

		_doc.setModified(true);
		refresh();
	}

	@Override
	public void redo() {
		myRedo();
		_otherCmds.redo();
	}

	/**
	 * First clears every new generic key and its switchable companion, then writes the old ones.
	 * Keys added by the edit disappear, and shared keys get their old values back.
	 */
	protected void undoProperties() {
		_log.setProperty("ID", new CvtLong(_oldID));
		_log.setProperty("Name", _oldName);
		_log.setProperty("AutoName", new CvtBool(_oldAutoName));
		_log.setProperty("Desc", _oldDesc);
		_log.setProperty("PetriFile", _oldPath);
		_log.setProperty("AmontOrder", _oldAmontOrder);
		_log.setProperty("AvalOrder", _oldAvalOrder);

		for (String petroPropName : _newGenerics.keySet()) {
			_log.setProperty(petroPropName, null);
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), null);
		}
		
		for (String petroPropName : _oldGenerics.keySet()) {
			GenericPropDefine define = _oldGenerics.get(petroPropName);
			_log.setProperty(petroPropName, define.getDefine());
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), new CvtBool(define.getSwitchable()));
		}
	}

	protected void redoProperties() {
		_log.setProperty("ID", new CvtLong(_newID));
		_log.setProperty("Name", _newName);
		_log.setProperty("AutoName", new CvtBool(_newAutoName));
		_log.setProperty("Desc", _newDesc);
		_log.setProperty("PetriFile", _newPath);
		_log.setProperty("AmontOrder", _newAmontOrder);
		_log.setProperty("AvalOrder", _newAvalOrder);
		
		// Old keys are cleared first, so a generic property removed in the dialog does not survive
		// on the logical.
		for (String petroPropName : _oldGenerics.keySet()) {
			_log.setProperty(petroPropName, null);
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), null);
		}
		
		for (String petroPropName : _newGenerics.keySet()) {
			GenericPropDefine define = _newGenerics.get(petroPropName);
			_log.setProperty(petroPropName, define.getDefine());
			String petriProp = OLogBlocGenericUtils.toPetriPropName(petroPropName);
			_log.setProperty(OLogBlocGenericUtils.toPetroSwitchableName(petriProp), new CvtBool(define.getSwitchable()));
		}
	}

}
