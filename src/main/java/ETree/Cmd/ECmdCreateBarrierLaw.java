package ETree.Cmd;

import Bool.Law.LawUtils;

import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import ETree.Doc.BarrierMode;
import ETree.Doc.ELogBarrierLaw;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;

/**
 * Creation of a new barrier law in the data of the document, of the given mode, with the first free
 * number, its generic name and the default law of the options of its kind.
 */
public class ECmdCreateBarrierLaw extends Command {

	private final BarrierMode _mode;
	private String _optionKey = "Barrier";
	private ELogBarrierLaw _created;
	private CmdLogDataAdd _cmdAdd;

	public ECmdCreateBarrierLaw(Document doc) {
		this(doc, BarrierMode.BARRIER);
	}

	/**
	 * @param doc the document
	 * @param mode the mode of the new barrier (barrier, enabling event, conditional modifier)
	 */
	public ECmdCreateBarrierLaw(Document doc, BarrierMode mode) {
		super(doc);
		// A null mode gives a barrier.
		_mode = mode == null ? BarrierMode.BARRIER : mode;
	}

	/**
	 * @param optionKey the option key giving the default law of the new barrier
	 */
	public void setOptionKey(String optionKey) {
		_optionKey = optionKey;
	}

	/**
	 * @return the barrier law created, null before the command is done
	 */
	public ELogBarrierLaw getCreatedLog() {
		return _created;
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void firstdo() {
		DataManager mng = _doc.getLogicalManager();
		ELogBarrierLaw law = new ELogBarrierLaw();
		law.setProperty(ELogBarrierLaw.PROP_MODE, _mode);
		// First free number: the last ID in use plus one, e.g. 5 when laws go up to 4.
		law.setProperty(Logical.PROP_ID, new CvtLong(mng.getLastIDSpace(ELogBarrierLaw.DATA_TYPE) + 1L));
		// The name comes from the export ID and is marked as automatic.
		law.setProperty(Logical.PROP_NAME, law.getExportID());
		law.setProperty(Logical.PROP_AUTONAME, new CvtBool(true));
		// The default law is read from the document options under _optionKey, "Barrier" unless
		// setOptionKey changed it.
		LawUtils.setUserDefaultLaw(law, _doc.getDocOptions(), _optionKey, true);
		_cmdAdd = new CmdLogDataAdd(_doc, mng, law);
		_cmdAdd.firstdo();
		// When the law could not be added, _created stays null and getCreatedLog returns null.
		if (_cmdAdd.noEffect()) {
			withoutEffect = true;
			return;
		}
		_created = law;
		_doc.setModified(true);
		refresh();
	}

	@Override
	public void undo() {
		_cmdAdd.undo();
		refresh();
	}

	@Override
	public void redo() {
		_cmdAdd.redo();
		refresh();
	}
}
