package Cvt.Util.Templates.Tree;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Construit et met à jour l'index ("index.xml") d'une bibliothèque de modèles :
 * <pre>
 * &lt;prototypes url=".." lastmodif=".."&gt;
 *   &lt;directory url="sous/rep" lastmodif=".."&gt; ... &lt;/directory&gt;
 *   &lt;file url="sous/rep/doc.ext" lastmodif=".." name=".." version=".." pid=".." aut=".." date=".." comment=".."&gt;
 *     &lt;image name="icon" data=".."/&gt; &lt;image name="preview" data=".."/&gt;
 *   &lt;/file&gt;
 * &lt;/prototypes&gt;
 * </pre>
 * Les url sont relatives à la bibliothèque et lastmodif est la date de modification du fichier.
 * A la mise à jour, seuls les documents nouveaux ou modifiés sont relus.
 */
public class TemplateIndexBuilder {

	private final Appl _appl;
	private final GRIFMessages _msgs;
	private final File _directory;
	private final TemplateDocReader _reader;
	/** Eléments "file" de l'ancien index, par url, réutilisés quand le document n'a pas changé. */
	private final Map<String, Element> _previous = new HashMap<>();

	/**
	 * @param appl l'application
	 * @param msgs messages des documents illisibles
	 * @param directory la bibliothèque
	 * @param reader le lecteur des documents modèles
	 */
	public TemplateIndexBuilder(Appl appl, GRIFMessages msgs, File directory, TemplateDocReader reader) {
		_appl = appl;
		_msgs = msgs;
		_directory = directory;
		_reader = reader;
	}

	/**
	 * Ecrit un nouvel index de la bibliothèque, en relisant tous les documents.
	 * @param indexFile le fichier d'index
	 */
	public void build(File indexFile) {
		// The map is emptied so that every document is read again, even if an earlier update
		// filled it.
		_previous.clear();
		try {
			write(createIndex(), indexFile);
		} catch (Exception e) {
			Loggeur.log(e);
			_msgs.addError(ResCvt.getString("DLG_MSG_TEMPLATE_INDEX_ERROR") + " : " + indexFile.getAbsolutePath());
		}
	}

	/**
	 * Met à jour un index existant : les documents inchangés gardent leurs informations, les autres sont relus.
	 * L'index n'est réécrit que s'il a changé.
	 * @param indexFile le fichier d'index
	 * @throws Exception si l'index existant est illisible ou ne peut être réécrit
	 */
	public void update(File indexFile) throws Exception {
		// An unreadable or missing index file throws here, before anything is written.
		final Document old = newBuilder().parse(indexFile);
		final Element oldRoot = old.getDocumentElement();
		if (oldRoot == null || !TemplateTreeNodeBiblio.ELT_PROTOTYPES.equals(oldRoot.getNodeName())) {
			throw new IllegalStateException("not a template index: " + indexFile.getAbsolutePath());
		}
		// The map is refilled only once the old file is known to be an index.
		_previous.clear();
		final NodeList files = oldRoot.getElementsByTagName(TemplateTreeNodeDoc.ELT_FILE);
		for (int i = 0; i < files.getLength(); i++) {
			final Element elt = (Element) files.item(i);
			// The key is the relative url that createFileElement looks up. If two elements share a
			// url, the last one is kept.
			_previous.put(elt.getAttribute(TemplateTreeNodeFile.ATT_URL), elt);
		}
		final Document index = createIndex();
		// Only the children are compared. If nothing has changed, the file keeps its old content
		// and date.
		if (!sameContent(oldRoot, index.getDocumentElement())) {
			write(index, indexFile);
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	private Document createIndex() throws Exception {
		final Document index = newBuilder().newDocument();
		final Element root = index.createElement(TemplateTreeNodeBiblio.ELT_PROTOTYPES);
		// The root url is absolute, unlike the relative urls of its children.
		root.setAttribute(TemplateTreeNodeFile.ATT_URL, _directory.getAbsolutePath());
		root.setAttribute(TemplateTreeNodeFile.ATT_LASTMODIF, String.valueOf(_directory.lastModified()));
		index.appendChild(root);
		addDirectoryContent(index, root, _directory, "");
		return index;
	}

	/**
	 * Adds the sub-directories holding templates, then the templates, each sorted by name.
	 */
	private void addDirectoryContent(Document index, Element parent, File dir, String relPath) {
		final File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		// The order has to be the same from one run to the next, because sameContent compares
		// children by position.
		Arrays.sort(children, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		for (File child : children) {
			if (child.isDirectory()) {
				// The url is built with the platform separator. For example, relPath "a/" and
				// directory "b" give "a/b", and its files get "a/b/doc.ext".
				final String url = relPath + child.getName();
				final Element dirElt = index.createElement(TemplateTreeNodeDir.ELT_DIRECTORY);
				dirElt.setAttribute(TemplateTreeNodeFile.ATT_URL, url);
				dirElt.setAttribute(TemplateTreeNodeDir.ATT_NAME, child.getName());
				dirElt.setAttribute(TemplateTreeNodeFile.ATT_LASTMODIF, String.valueOf(child.lastModified()));
				// The directory is filled before it is attached, so that its emptiness can be
				// tested below.
				addDirectoryContent(index, dirElt, child, url + File.separator);
				// Directories without any template are left out.
				if (dirElt.hasChildNodes()) {
					parent.appendChild(dirElt);
				}
			}
		}
		// This is a second pass, so directories always come before the documents of the same
		// level.
		for (File child : children) {
			if (child.isFile() && _reader.isTemplateFile(child)) {
				final Element fileElt = createFileElement(index, child, relPath + child.getName());
				if (fileElt != null) {
					parent.appendChild(fileElt);
				}
			}
		}
	}

	private Element createFileElement(Document index, File file, String url) {
		// The date is compared as text with the stored attribute. Any other value, even an older
		// date, makes the document be read again.
		final String lastModif = String.valueOf(file.lastModified());
		final Element previous = _previous.get(url);
		if (previous != null && lastModif.equals(previous.getAttribute(TemplateTreeNodeFile.ATT_LASTMODIF))) {
			// A deep import is needed because the previous element belongs to the old document.
			// Its image children come along with it.
			return (Element) index.importNode(previous, true);
		}
		// The reader's messages are kept apart and passed on only when the document is rejected.
		final GRIFMessages readMsgs = new GRIFMessages();
		final TemplateDocReader.TemplateInfos infos = _reader.read(file, readMsgs);
		// An unreadable document is left out of the index, and the update does not fail.
		if (infos == null) {
			_msgs.addWarning(ResCvt.msgFormat("DLG_MSG_TEMPLATE_READ_ERROR_MF", file.getAbsolutePath()));
			_msgs.addMessages(readMsgs);
			return null;
		}
		final Element elt = index.createElement(TemplateTreeNodeDoc.ELT_FILE);
		elt.setAttribute(TemplateTreeNodeFile.ATT_URL, url);
		elt.setAttribute(TemplateTreeNodeFile.ATT_LASTMODIF, lastModif);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_NAME, infos.name);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_VERSION, infos.version);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_PID, infos.pid);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_AUTHOR, infos.author);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_DATE, infos.date);
		elt.setAttribute(TemplateTreeNodeDoc.ATT_COMMENT, infos.comment);
		addImage(index, elt, TemplateTreeNodeDoc.ATT_IMAGE_NAME_ICON, infos.icon);
		addImage(index, elt, TemplateTreeNodeDoc.ATT_IMAGE_NAME_PREVIEW, infos.preview);
		return elt;
	}

	private static void addImage(Document index, Element fileElt, String name, String data) {
		// With no image data, no image element is written.
		if (data == null || data.isEmpty()) {
			return;
		}
		final Element img = index.createElement(TemplateTreeNodeDoc.ELT_IMAGE);
		img.setAttribute(TemplateTreeNodeDoc.ATT_IMAGE_NAME, name);
		img.setAttribute(TemplateTreeNodeDoc.ATT_IMAGE_DATA, data);
		fileElt.appendChild(img);
	}

	/**
	 * The roots are compared without their own time stamp, which changes whenever the index is written.
	 */
	private static boolean sameContent(Element oldRoot, Element newRoot) {
		final NodeList oldChilds = oldRoot.getChildNodes();
		final NodeList newChilds = newRoot.getChildNodes();
		int j = 0;
		// Nodes that are not elements, such as whitespace text, are skipped on both sides, so the
		// layout of the old file does not matter. isEqualNode compares names, attributes and
		// children deeply.
		for (int i = 0; i < oldChilds.getLength(); i++) {
			final Node oldChild = oldChilds.item(i);
			if (oldChild.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			while (j < newChilds.getLength() && newChilds.item(j).getNodeType() != Node.ELEMENT_NODE) {
				j++;
			}
			if (j >= newChilds.getLength() || !oldChild.isEqualNode(newChilds.item(j))) {
				return false;
			}
			j++;
		}
		// Any element left over in the new list means the new index has more entries.
		while (j < newChilds.getLength()) {
			if (newChilds.item(j).getNodeType() == Node.ELEMENT_NODE) {
				return false;
			}
			j++;
		}
		return true;
	}

	/**
	 * Writes without indentation, so the prototypes element stays the first node read back.
	 */
	private void write(Document index, File indexFile) throws Exception {
		final Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		transformer.transform(new DOMSource(index), new StreamResult(indexFile));
		Loggeur.log(Loggeur.INFO, "template index written for " + _appl.getID() + " : " + indexFile.getAbsolutePath());
	}
}
