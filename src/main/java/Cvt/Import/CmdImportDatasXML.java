package Cvt.Import;

import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;

import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Import des données d'un autre document (ou d'un modèle enregistré) : les données des types
 * demandés sont lues dans un document temporaire puis copiées dans le document. Les données
 * qu'elles utilisent sont cherchées parmi les données importées, puis par leur nom dans le
 * document; à défaut, la référence est rompue.
 */
public class CmdImportDatasXML extends CmdImportDatas {

	/**
	 * Import d'un document de l'application
	 * @param doc le document qui reçoit les données
	 * @param types les types des données importées
	 */
	public CmdImportDatasXML(Document doc, int[] types) {
		this(doc, doc.getExtNameDoc(), types);
	}

	/**
	 * @param doc le document qui reçoit les données
	 * @param ext l'extension des fichiers proposés
	 * @param types les types des données importées
	 */
	public CmdImportDatasXML(Document doc, String ext, int[] types) {
		super(doc, ext, types);
	}

	@Override
	protected List<Logical> getDatas() {
		Document tmpDoc = _doc.getAppl().createDocumentTmp(_doc.getClass());
		try {
			// With no type requested, { 0 } asks for every type, the same rule as isImportedType.
			Set<Logical> read = DocumentProvider.readModel(tmpDoc, _file, _types.length == 0 ? new int[] { 0 } : _types);
			return copyToDoc(read);
		} catch (RuntimeException e) {
			Loggeur.log(e);
			return null;
		} finally {
			// The temporary document is trashed on success and on failure. The copies are already
			// made by then.
			tmpDoc.trash();
		}
	}

	/** Copie les données lues : les copies utilisent les copies des données importées */
	private List<Logical> copyToDoc(Set<Logical> read) {
		// Identity keys give each object read its own copy, even when two of them are equal.
		Map<Logical, Logical> copies = new IdentityHashMap<>();
		List<Logical> result = new ArrayList<>();
		for (Logical log : read) {
			Logical copy = log.clone();
			copy.setProperty(Logical.PROP_CREATE, null);
			copies.put(log, copy);
			result.add(copy);
		}
		DataManager mng = _doc.getLogicalManager();
		// References are relinked in a second pass, once every copy exists, so a datum can point
		// to one read after it.
		for (Logical copy : result) {
			final Logical parent = copy;
			copy.compilFormat(fl -> {
				relink(fl, copies, mng);
				fl.setParent(parent);
				return true;
			});
		}
		return result;
	}

	/** Remplace les Logicals d'une expression par leurs copies, ou par ceux du document de même nom */
	private static void relink(FormatLogicals fl, Map<Logical, Logical> copies, DataManager mng) {
		List<Logical> logs = fl.getLogicals();
		if (logs == null || logs.isEmpty())
			return;
		List<Logical> newLogs = new ArrayList<>(logs.size());
		for (Logical log : logs) {
			Logical target = null;
			if (log != null) {
				target = copies.get(log);
				// Failing a copy, a datum of the same type and name already in the document is
				// used.
				if (target == null && log.getProperty(Logical.PROP_NAME) != null)
					target = mng.findByName(log.getDataType(), log.getProperty(Logical.PROP_NAME).toString());
			}
			// A null is kept in place so the list stays aligned with the expression text; the
			// reference is broken.
			newLogs.add(target);
		}
		// The expression is recompiled with its own text and the new data.
		fl.compile(fl.getText(), newLogs);
	}
}
