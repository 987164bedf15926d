package Cvt.Images;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

/**
 * Images affichées par un graphique : des références vers des images de la liste du document
 * ({@link DocImagesList}). La première image est celle qui est dessinée.
 * <p>
 * Dans le fichier, la liste est écrite par les identifiants des images :
 * <code>&lt;node-images ids="51,52"/&gt;</code>.
 */
public class ToolNodeImagesList extends ArrayList<DocImage> {

	private static final long serialVersionUID = 1L;

	/** Balise XML de la liste */
	public static final String ID_XML = "node-images";

	public ToolNodeImagesList() {
		super();
	}

	/**
	 * Ecrit la liste par les identifiants de ses images.
	 */
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<");
		out.write(ID_XML);
		out.write(" ids=\"");
		for (int i = 0; i < size(); i++) {
			if (i > 0)
				out.write(",");
			// Ids are joined by commas with no spaces. An empty list writes ids="".
			out.write(String.valueOf(get(i).getId()));
		}
		out.write("\"/>");
	}

	/**
	 * Lit la liste : chaque identifiant est cherché dans la liste des images du document.
	 * 
	 * @param images les images du document
	 */
	public void readExternalXML(Map attMap, XMLHelperReader helper, DocImagesList images) throws SAXParseException {
		// The list is cleared first, so a missing attribute leaves it empty.
		clear();
		Object ids = attMap.get("ids");
		if (ids == null)
			return;
		StringTokenizer st = new StringTokenizer(ids.toString(), ",");
		while (st.hasMoreTokens()) {
			String tok = st.nextToken().trim();
			// Blank entries, as in "51, ,52", are skipped.
			if (tok.length() == 0)
				continue;
			long id;
			try {
				id = Long.parseLong(tok);
			} catch (NumberFormatException e) {
				// A non-numeric id aborts the read and reports the position in the file.
				throw new SAXParseException("Invalid image id: " + tok, helper.getLocator());
			}
			DocImage img = images.getWithId(id);
			// An image missing from the document is skipped.
			if (img != null)
				add(img);
		}
	}
}
