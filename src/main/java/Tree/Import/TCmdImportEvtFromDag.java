package Tree.Import;

import Bool.Law.LawConverter;

import Cvt.Document;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logical.LogNode;

import Tree.Doc.LogEvt;
import Tree.Res.ResTree;

import Util.File.FileChooserUtility;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Grouped import of events from a file in the DAG language of the boolean engine: the leaves of
 * the file (the variables that are not gates) become events, with their law when the file gives
 * one. The gates of the file are not imported.
 */
public class TCmdImportEvtFromDag extends TCmdImportEvtFromTable {

	/** File to read, asked to the user when not given */
	private File _file;

	public TCmdImportEvtFromDag(Document doc) {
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
		// There is no table: the events are built directly by createImportedNode.
		return null;
	}

	@Override
	protected List<? extends LogNode> createImportedNode() {
		File file = _file;
		if (file == null)
			file = FileChooserUtility.chooserOpenFile(_doc.getAppl().getCurrentModal(), "dag", null);
		if (file == null)
			return null;
		TImportFileWithAlbizia.ImportedModel model;
		// FileReader reads with the default charset of the platform.
		try (Reader reader = new BufferedReader(new FileReader(file))) {
			model = TImportFileWithAlbizia.parseDag(reader, _msgs);
		} catch (IOException e) {
			Loggeur.log(e);
			_msgs.addException(e);
			return null;
		}
		// One bad statement in the file stops the whole import, even though parseDag goes on
		// through the other statements.
		if (_msgs.containsErrors())
			return null;
		List<LogNode> nodes = new ArrayList<LogNode>();
		for (TImportFileWithAlbizia.ImportedNode node : model.nodes.values()) {
			// Only the leaves are kept. A name used as an input but never defined is held in the
			// model as an event.
			if (node.gate)
				continue;
			LogEvt evt = new LogEvt();
			evt.setDoc(_doc);
			evt.setProperty("Name", node.name);
			evt.setProperty("Desc", node.desc == null ? "" : node.desc);
			evt.setProperty("Behavior", node.behavior);
			evt.updateAutoname();
			if (node.law != null && !node.law.isEmpty()) {
				Law law = LawConverter.createLaw(node.law, LawManager.getManager("Aralia"), _msgs);
				// A law that cannot be converted leaves the event without a law; the event is
				// still imported.
				if (law != null)
					evt.setProperty("Law", law);
			}
			nodes.add(evt);
		}
		// The empty list is still returned, along with the error.
		if (nodes.isEmpty())
			_msgs.addError(ResTree.getString(ResTree.DLG_MSG_IMPORT_NO_EVENT));
		return nodes;
	}

	/**
	 * The numbers of the events are not in the file: the new events keep the numbers given at
	 * their creation.
	 */
	@Override
	public Set<String> getNotModifiablePropertiesKeys(boolean logCreation) {
		Set<String> keys = super.getNotModifiablePropertiesKeys(logCreation);
		// ID is added on update as well as on creation, whatever logCreation is.
		keys.add("ID");
		return keys;
	}
}
