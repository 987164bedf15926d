package Tree.Import;

import Cvt.Document;
import Cvt.Import.DocumentProvider;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Tree.Doc.LogEvt;
import Tree.Res.ResTree;

import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Grouped import of the events of another fault tree document: the events of the file are added
 * to the document (or update the events of the same name), with their law, description,
 * attributes and behaviour.
 */
public class TCmdImportEvtFromGRIF extends TCmdImportEvtFromTable {

	/** File to read, asked to the user when not given */
	private File _file;
	/** Temporary document holding the file read */
	private Document _tmpDoc;

	public TCmdImportEvtFromGRIF(Document doc) {
		super(doc);
	}

	/**
	 * @param file the file to read (the user chooses it when it is not given)
	 */
	public void setFile(File file) {
		_file = file;
	}

	@Override
	protected TableModel createTableModel() {
		return null;
	}

	@Override
	protected List<? extends LogNode> createImportedNode() {
		File file = _file;
		if (file == null)
			file = FileChooserUtility.chooserOpenFile(_doc.getAppl().getCurrentModal(), _doc.getExtNameDoc(), null);
		if (file == null)
			return null;
		List<LogNode> nodes = new ArrayList<LogNode>();
		try {
			// The file is read into a temporary document of the same class. It is kept until
			// trash, because the events returned belong to it.
			_tmpDoc = _doc.getAppl().createDocumentTmp(_doc.getClass());
			Set<Logical> read = DocumentProvider.readModel(_tmpDoc, file, 10);
			for (Logical log : read) {
				// Only the events are kept; the other logicals read are dropped.
				if (log instanceof LogEvt)
					nodes.add((LogEvt) log);
			}
		} catch (RuntimeException e) {
			Loggeur.log(e);
			_msgs.addException(e);
			return null;
		}
		if (nodes.isEmpty())
			_msgs.addError(ResTree.getString(ResTree.DLG_MSG_IMPORT_NO_EVENT));
		return nodes;
	}

	/**
	 * The numbers of the events of the other document would collide with the ones of this
	 * document: the new events keep the numbers given at their creation.
	 */
	@Override
	public Set<String> getNotModifiablePropertiesKeys(boolean logCreation) {
		Set<String> keys = super.getNotModifiablePropertiesKeys(logCreation);
		// Only on creation: when an event of the same name is updated, ID is not in this set.
		if (logCreation)
			keys.add("ID");
		return keys;
	}

	@Override
	protected void trash() {
		// _tmpDoc is set to null so that a second trash does not trash the temporary document
		// twice.
		super.trash();
		if (_tmpDoc != null) {
			_tmpDoc.trash();
			_tmpDoc = null;
		}
	}
}
