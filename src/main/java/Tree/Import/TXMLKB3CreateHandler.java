package Tree.Import;

import Bool.Doc.BoolDocument;
import Bool.Doc.GateType;

import Cvt.Cmd.CmdCreateNode;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Tree.Doc.ToolEvent;
import Tree.Doc.ToolGate;
import Tree.Res.ResTree;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * First pass of the import of a fault tree exported by KB3 (XML): creates the gates and the
 * events of the file on the current page of the document. The second pass
 * ({@link TXMLKB3ConnectHandler}) links them.
 * <p>
 * The reader is tolerant about the names of the elements: a gate is an element "gate" (or "porte",
 * or named by its operator: "and", "or", "et", "ou", "atleast", "koon"...), an event an element
 * "event" (or "evenement", "basic-event", "leaf", "feuille"); the name is the attribute "name" (or
 * "nom", "id", "label"), the type of a gate the attribute "type" (or "operator"); the inputs of a
 * gate are the gates and events written inside it or the elements "input" ("son", "fils", "child",
 * "ref", "entree") naming them. The law of an event is given by the attributes "lambda", "mu",
 * "gamma", "proba" (or "q"), or "law" (the text of a law).
 */
public class TXMLKB3CreateHandler {

	/** The document receiving the trees */
	protected final BoolDocument _doc;
	/** Messages of the import */
	protected final GRIFMessages _msgs = new GRIFMessages();

	public TXMLKB3CreateHandler(BoolDocument doc) {
		_doc = doc;
	}

	/**
	 * @return the errors and warnings of the import
	 */
	public GRIFMessages getMessages() {
		return _msgs;
	}

	/**
	 * Reads the file and creates its gates and events.
	 * @param file the file
	 * @param validate true to validate the file against its DTD
	 * @throws Exception when the file cannot be read
	 */
	public void process(File file, boolean validate) throws Exception {
		// An empty model only adds an error; the document is not touched.
		TImportFileWithAlbizia.ImportedModel model = readModel(file, validate, _msgs);
		if (model.nodes.isEmpty()) {
			_msgs.addError(ResTree.getString(ResTree.DLG_MSG_IMPORT_NO_EVENT));
			return;
		}
		Page page = _doc.getCurrentPage();
		DataManager mng = _doc.getLogicalManager();
		double x = 20;
		for (TImportFileWithAlbizia.ImportedNode node : model.nodes.values()) {
			// Uses the same kind numbers as findNode. A name already present with that kind is
			// kept and not created again, so importing the same file twice adds no new nodes.
			int type = node.gate ? 11 : 10;
			if (mng.findByName(type, node.name) != null)
				continue;
			LogNode log = TImportFileWithAlbizia.createNodeLogical(_doc, node, _msgs);
			ToolNode tool = node.gate ? new ToolGate(node.type) : new ToolEvent();
			// Nodes are placed in a row at y 20, 10 apart: the first at x 20, the fourth at x 50.
			// The connect pass lays them out afterwards.
			tool.setCoord(new Point2D.Double(x, 20));
			x += 10;
			CmdCreateNode cmd = new CmdCreateNode(_doc, tool, log);
			cmd.setCurrentPage(page);
			cmd.firstdo();
		}
		_doc.setModified(true);
	}

	// ---------------------------------------------------------------------------------------
	// Reading
	// ---------------------------------------------------------------------------------------

	private static final Set<String> GATE_TAGS = new HashSet<String>(Arrays.asList("gate", "porte", "and", "or",
			"et", "ou", "atleast", "koon", "k_out_of_n", "kofn", "not", "non", "negation"));
	private static final Set<String> EVENT_TAGS = new HashSet<String>(Arrays.asList("event", "evenement",
			"événement", "basic-event", "basicevent", "leaf", "feuille", "be"));
	private static final Set<String> INPUT_TAGS = new HashSet<String>(Arrays.asList("input", "son", "fils", "child",
			"ref", "entree", "entrée"));

	/**
	 * Reads the gates and events of a KB3 file.
	 * @param file the file
	 * @param validate true to validate the file against its DTD
	 * @param msgs receives the warnings
	 * @return the model read
	 */
	public static TImportFileWithAlbizia.ImportedModel readModel(File file, boolean validate, GRIFMessages msgs)
			throws Exception {
		TImportFileWithAlbizia.ImportedModel model = new TImportFileWithAlbizia.ImportedModel();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(validate);
		// External entities are never loaded. Without validation the external DTD is not fetched
		// either; validation needs it.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (!validate)
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.newSAXParser().parse(file, new KB3Handler(model, msgs));
		return model;
	}

	/**
	 * Matching is done on the lower-cased qualified name, so the names passed must be lower case.
	 * The first attribute in the element's own order that matches any of the names wins. Returns
	 * null when none matches.
	 */
	private static String att(Attributes atts, String... names) {
		for (int i = 0; i < atts.getLength(); i++) {
			String qn = atts.getQName(i).toLowerCase(Locale.ROOT);
			for (String name : names) {
				if (qn.equals(name))
					return atts.getValue(i);
			}
		}
		return null;
	}

	/**
	 * @param txt an operator or a type of gate
	 * @return the gate type, null when the text is not one
	 */
	static GateType toGateType(String txt) {
		if (txt == null)
			return null;
		// Trimmed and lower-cased, so " AND " gives AND. Unknown text gives null, which lets the
		// caller try another source.
		switch (txt.trim().toLowerCase(Locale.ROOT)) {
		case "and":
		case "et":
		case "&":
			return GateType.AND;
		case "or":
		case "ou":
		case "|":
			return GateType.OR;
		case "atleast":
		case "koon":
		case "k_out_of_n":
		case "kofn":
		case "k/n":
		case "@":
			return GateType.KOFN;
		case "not":
		case "non":
		case "negation":
		case "-":
			return GateType.NEG;
		case "ite":
		case "if":
			return GateType.ITE;
		default:
			return null;
		}
	}

	private static final class KB3Handler extends DefaultHandler {
		private final TImportFileWithAlbizia.ImportedModel _model;
		private final GRIFMessages _msgs;
		/** Nodes opened, the innermost last */
		private final Deque<TImportFileWithAlbizia.ImportedNode> _open = new ArrayDeque<TImportFileWithAlbizia.ImportedNode>();
		/** Elements opened: true for a node */
		private final Deque<Boolean> _isNode = new ArrayDeque<Boolean>();
		/**
		 * Not null only inside an input element that has no name attribute. It collects that
		 * element's text, which may arrive over several characters calls.
		 */
		private StringBuilder _text = null;

		KB3Handler(TImportFileWithAlbizia.ImportedModel model, GRIFMessages msgs) {
			_model = model;
			_msgs = msgs;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Element names are matched without regard to case.
			String tag = qName.toLowerCase(Locale.ROOT);
			String name = att(atts, "name", "nom", "id", "label");
			String type = att(atts, "type", "operator", "op", "operateur");
			// "node" or "noeud" is a gate only when its type attribute names a gate type;
			// otherwise it is an event.
			boolean gate = GATE_TAGS.contains(tag) || ("node".equals(tag) || "noeud".equals(tag)) && toGateType(type) != null;
			boolean event = !gate && (EVENT_TAGS.contains(tag) || ("node".equals(tag) || "noeud".equals(tag)));
			// An element without a non-blank name is not a node; nodes nested in it attach to the
			// enclosing node.
			if ((gate || event) && name != null && !name.trim().isEmpty()) {
				TImportFileWithAlbizia.ImportedNode node = _model.get(name.trim());
				if (gate) {
					node.gate = true;
					GateType gt = toGateType(type);
					if (gt == null)
						gt = toGateType(tag);
					// The type comes from the type attribute, else from the tag ("and" gives AND);
					// "gate" or "porte" with no type becomes OR.
					node.type = gt == null ? GateType.OR : gt;
					String k = att(atts, "k", "min");
					if (k != null) {
						try {
							// When k is not an integer, a warning is added and the earlier k is
							// kept.
							node.k = Integer.parseInt(k.trim());
						} catch (NumberFormatException e) {
							_msgs.addWarning(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_DAG_SYNTAX_MF, k));
						}
					}
				} else {
					readLaw(node, atts);
				}
				String desc = att(atts, "desc", "description", "comment");
				if (desc != null)
					node.desc = desc;
				// A node written inside a gate becomes one of its inputs, once only and in
				// document order. Inside an event it is not an input.
				if (!_open.isEmpty() && _open.peekLast().gate && !_open.peekLast().inputs.contains(node.name))
					_open.peekLast().inputs.add(node.name);
				_open.addLast(node);
				_isNode.addLast(Boolean.TRUE);
				return;
			}
			// Every start pushes exactly one entry, so endElement pops in step and _open loses a
			// node only when that node's own element closes.
			_isNode.addLast(Boolean.FALSE);
			if (INPUT_TAGS.contains(tag) && !_open.isEmpty()) {
				if (name != null && !name.trim().isEmpty()) {
					addInput(name.trim());
				} else {
					_text = new StringBuilder();
				}
			}
		}

		private void addInput(String name) {
			TImportFileWithAlbizia.ImportedNode parent = _open.peekLast();
			// A node holding an input element becomes a gate, even when it was tagged as an event.
			parent.gate = true;
			_model.get(name);
			if (!parent.inputs.contains(name))
				parent.inputs.add(name);
		}

		private void readLaw(TImportFileWithAlbizia.ImportedNode node, Attributes atts) {
			String law = att(atts, "law", "loi");
			String lambda = att(atts, "lambda");
			String mu = att(atts, "mu");
			String gamma = att(atts, "gamma");
			String proba = att(atts, "proba", "probability", "q", "p");
			if (law != null) {
				node.law = law;
			} else if (lambda != null && mu != null) {
				// Example: gamma absent, lambda 1e-5, mu 0.1 gives "GLM 0 1e-5 0.1". A law
				// attribute wins over all the others.
				node.law = "GLM " + (gamma == null ? "0" : gamma) + " " + lambda + " " + mu;
			} else if (lambda != null) {
				node.law = "exponential " + lambda;
			} else if (proba != null || gamma != null) {
				// Example: proba 0.01 gives "constant 0.01 0". Gamma alone is used as the
				// probability. With none of these attributes the law is left as it was.
				node.law = "constant " + (proba != null ? proba : gamma) + " 0";
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (_text != null)
				_text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			// The text of a nameless input element becomes an input when an element ends; blank
			// text is ignored.
			if (_text != null) {
				String name = _text.toString().trim();
				_text = null;
				if (!name.isEmpty() && !_open.isEmpty())
					addInput(name);
			}
			// pollLast gives null on an empty deque rather than throwing.
			Boolean node = _isNode.pollLast();
			if (node != null && node.booleanValue())
				_open.pollLast();
		}
	}

	/**
	 * @param doc the document
	 * @param name a name
	 * @return the gate or the event of this name, null when there is none
	 */
	static Logical findNode(BoolDocument doc, String name) {
		DataManager mng = doc.getLogicalManager();
		// Gates are searched before events, so when a gate and an event share a name, the gate is
		// returned.
		Logical log = mng.findByName(11, name);
		if (log == null)
			log = mng.findByName(10, name);
		if (log == null)
			Loggeur.log(Loggeur.FINEST, "KB3 import: unknown node " + name);
		return log;
	}
}
