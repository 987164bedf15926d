package Cvt.File.Wrapper;

import Cvt.File.LogFile;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfWriter;

import java.io.IOException;

/**
 * Présentation d'un contenu donné (un titre de section des annexes, par exemple) : le contenu est
 * ajouté au document PDF, sur une nouvelle page s'il est ajouté à un fichier existant. Le fichier
 * passé aux méthodes n'est pas utilisé.
 */
public class WrapperContent extends WrapperTxt {

	/** Contenu présenté */
	private final Element _content;

	/** @param content le contenu (paragraphe, titre ...) */
	public WrapperContent(Element content) {
		super();
		_content = content;
	}

	@Override
	protected void appendToPDF(ColumnText ct, Document bounds, LogFile log) throws DocumentException, IOException {
		// Null content adds nothing. The log file is never used.
		if (_content != null)
			ct.addElement(_content);
	}

	@Override
	public void exportPDF(PdfWriter writer, Document pdfDoc, LogFile log) throws DocumentException {
		if (_content != null)
			pdfDoc.add(_content);
		// A new page always follows, even when content is null, so later output starts on a fresh
		// page.
		pdfDoc.newPage();
	}
}
