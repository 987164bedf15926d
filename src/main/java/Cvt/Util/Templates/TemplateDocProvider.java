package Cvt.Util.Templates;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Import.DocumentEntityImporter;
import Cvt.Import.DocumentProvider;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;

import java.io.File;

/**
 * Lecture des documents modèles : un modèle est lu comme un document complet (entités chargées),
 * rattaché à son fichier ; le fichier n'est jamais modifié par cette lecture.
 */
public class TemplateDocProvider {

	/**
	 * Created eagerly when the class loads; getInstance always returns this same object.
	 */
	private static final TemplateDocProvider __instance = new TemplateDocProvider();

	/**
	 * @return l'instance unique
	 */
	public static TemplateDocProvider getInstance() {
		return __instance;
	}

	protected TemplateDocProvider() {
		super();
	}

	/**
	 * @param msgs messages de lecture
	 * @param path chemin du document modèle
	 * @return le document lu, ou null si le fichier n'existe pas ou n'a pu être lu (la raison est dans msgs)
	 */
	public Document getDoc(GRIFMessages msgs, String path) {
		// A null path is reported in msgs instead of throwing an exception.
		if (path == null) {
			msgs.addError(ResCvt.getString("DLG_MSG_FILE_OPEN_TEMPLATE_ERROR"));
			return null;
		}
		return getDoc(msgs, new File(path));
	}

	/**
	 * @param msgs messages de lecture
	 * @param file le document modèle
	 * @return le document lu, ou null si le fichier n'existe pas ou n'a pu être lu (la raison est dans msgs)
	 */
	public Document getDoc(GRIFMessages msgs, File file) {
		if (file == null || !file.isFile()) {
			// A missing file or a directory is reported with its path; a null file is reported
			// with an empty path.
			msgs.addError(ResCvt.msgFormat("DLG_MSG_TEMPLATE_NOT_FOUND_MF", file == null ? "" : file.getAbsolutePath()));
			return null;
		}
		final Appl appl = Appl.getAppl();
		final Document doc = appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		if (doc == null) {
			// A generic error is added only when the reader left none, so a failure always puts at
			// least one reason in msgs.
			if (!msgs.containsErrors()) {
				msgs.addError(ResCvt.getString("DLG_MSG_FILE_OPEN_TEMPLATE_ERROR"));
			}
			return null;
		}
		// Entities read lazily are loaded now, so the template can be used once its file is released.
		new DocumentEntityImporter(doc).run();
		return doc;
	}
}
