package Cvt.Util.IO;

import Cvt.Document;

import Util.IO.IndentWriter;

import java.io.Writer;

/**
 * Écriture indentée d'un document : elle connaît le document écrit et les choix d'écriture des
 * résultats (sans résultats, ou seulement les résultats calculés depuis le dernier enregistrement
 * du fichier du document).
 */
public class DocumentWriter extends IndentWriter {

	/** Document écrit */
	private final Document _doc;
	/** Les cas d'analyse ne sont pas écrits */
	private boolean _exportWithoutResults = false;
	/** Seuls les cas calculés après la dernière modification du fichier du document sont écrits */
	private boolean _exportOnlyNewResults = false;

	/**
	 * @param out flux de sortie
	 * @param indent chaîne d'une indentation
	 * @param doc le document écrit
	 */
	public DocumentWriter(Writer out, String indent, Document doc) {
		// Writing and indentation are left to IndentWriter; this class only adds the document and
		// the two result options.
		super(out, indent);
		_doc = doc;
	}

	/** @return le document écrit */
	public Document getDoc() {
		return _doc;
	}

	/** @param withoutResults true pour ne pas écrire les cas d'analyse */
	public void setExportWithoutResults(boolean withoutResults) {
		// This class only stores the two result options. They are independent, and nothing here
		// stops both from being set.
		_exportWithoutResults = withoutResults;
	}

	public boolean getExportWithoutResults() {
		return _exportWithoutResults;
	}

	/** @param onlyNew true pour n'écrire que les cas calculés depuis le dernier enregistrement */
	public void setExportOnlyNewResults(boolean onlyNew) {
		_exportOnlyNewResults = onlyNew;
	}

	public boolean getExportOnlyNewResults() {
		return _exportOnlyNewResults;
	}
}
