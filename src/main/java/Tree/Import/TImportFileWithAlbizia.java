package Tree.Import;

import Bool.Doc.ComputeBehavior;
import Bool.Doc.GateType;
import Bool.Law.LawConverter;

import Cvt.Appl;
import Cvt.Cmd.CmdCreateLink;
import Cvt.Cmd.CmdCreateNode;
import Cvt.Document;
import Cvt.Graphic.NodeObservable;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolNode;
import Cvt.Graphic.ToolReport;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Tree.Cmd.TCmdOrganisePage;
import Tree.Doc.LogEvt;
import Tree.Doc.LogGate;
import Tree.Doc.TReportEvent;
import Tree.Doc.TReportGate;
import Tree.Doc.ToolEvent;
import Tree.Doc.ToolGate;
import Tree.Doc.ToolTLink;
import Tree.Res.ResTree;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.awt.Cursor;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.total.albizia.api.AlbiStore;

/**
 * Import of a fault tree written in another format into a new document: the DAG language of the
 * boolean engine (Aralia, SimTree) and the Open-PSA model exchange format. The other formats of
 * the engine cannot be read by the application: the import then reports an error.
 * <p>
 * The gates and the events of the file are drawn on the first page from the tops of the trees;
 * a node used by several gates is drawn once, the other uses are shortcuts of it. The page is then
 * laid out automatically.
 */
public class TImportFileWithAlbizia {

	private final Appl _appl;
	private AlbiStore.Format _format;

	/**
	 * @param appl the application opening the file
	 * @param format the format of the file
	 */
	public TImportFileWithAlbizia(Appl appl, AlbiStore.Format format) {
		_appl = appl;
		// A null format falls back to ARALIA, as in setFormat.
		_format = format == null ? AlbiStore.Format.ARALIA : format;
	}

	/**
	 * @param format the format of the file
	 */
	public void setFormat(AlbiStore.Format format) {
		_format = format == null ? AlbiStore.Format.ARALIA : format;
	}

	/**
	 * @return the format of the file
	 */
	public AlbiStore.Format getFormat() {
		return _format;
	}

	// ---------------------------------------------------------------------------------------
	// Recognition of the formats
	// ---------------------------------------------------------------------------------------

	/**
	 * @param file a file
	 * @return its first characters (4 kB at most), empty when it cannot be read
	 */
	private static String readHead(File file) {
		if (file == null || !file.canRead())
			return "";
		// Only one read of at most 4096 bytes is done, so a marker further in the file is not
		// seen.
		byte[] buf = new byte[4096];
		try (InputStream in = new FileInputStream(file)) {
			int n = in.read(buf);
			// ISO-8859-1 maps every byte to one character, so any file decodes without error and
			// ASCII markers can be searched.
			return n <= 0 ? "" : new String(buf, 0, n, "ISO-8859-1");
		} catch (IOException e) {
			Loggeur.log(e);
			return "";
		}
	}

	/**
	 * @param file a DAG file
	 * @return true when it was written by the SimTree tools (version 2.1 and after)
	 */
	public static boolean isSimTree21(File file) {
		String head = readHead(file).toLowerCase();
		return head.contains("simtree");
	}

	/**
	 * @param file an XML file
	 * @return true when it is written in the Open-PSA model exchange format
	 */
	public static boolean isOpenPSAFormat(File file) {
		String head = readHead(file);
		// The search is case-sensitive, unlike isSimTree21 and isCeciliaXMLFormat.
		return head.contains("<opsa-mef") || head.contains("<define-fault-tree") || head.contains("<define-gate");
	}

	/**
	 * @param file a file in the Open-PSA model exchange format
	 * @return the dialect of the format the file is written in
	 */
	public static AlbiStore.Format getDialect(File file) {
		return AlbiStore.Format.OPENPSA;
	}

	/**
	 * @param file an XML file
	 * @return true when it is a fault tree exported by Cecilia
	 */
	public static boolean isCeciliaXMLFormat(File file) {
		String head = readHead(file).toLowerCase();
		return head.contains("cecilia");
	}

	// ---------------------------------------------------------------------------------------
	// Import
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads a file and opens its fault trees in a new document.
	 * @param file the file
	 * @param msgs receives the errors and warnings
	 * @param displayError true to show the messages
	 * @return the new document, null when the file could not be read
	 */
	public Document importInNewDoc(File file, GRIFMessages msgs, boolean displayError) {
		Document doc = null;
		// The cursor is put back in the finally block, even when reading fails.
		_appl.setApplCursor(Cursor.WAIT_CURSOR);
		try {
			ImportedModel model = readModel(file, msgs);
			if (model != null && !msgs.containsErrors()) {
				// A file with no node gives an error and no document.
				if (model.nodes.isEmpty()) {
					msgs.addError(ResTree.getString(ResTree.DLG_MSG_IMPORT_NO_EVENT));
				} else {
					doc = _appl.createDocument();
					String path = file.getAbsolutePath();
					int dot = path.lastIndexOf('.');
					// The extension of the file is replaced by the one of the document:
					// "/x/tree.dag" becomes "/x/tree." followed by getExtNameDoc().
					doc.createDocumentFile((dot > 0 ? path.substring(0, dot) : path) + "." + doc.getExtNameDoc());
					build(doc, doc.getCurrentPage(), model, msgs);
				}
			}
		} catch (Exception e) {
			Loggeur.log(e);
			msgs.addException(e);
			doc = null;
		} finally {
			_appl.setApplCursor(Cursor.DEFAULT_CURSOR);
		}
		// the version may refuse the document (size of the demo version): the messages say why
		if (doc == null || msgs.containsErrors() || doc.isOpeningForbiden(msgs) || !_appl.openNewDocument(doc, false))
			doc = null;
		// The messages are shown even on success, when there are only warnings.
		if (displayError && !msgs.isEmpty())
			GRIFMessagesBox.showMessages(_appl.getFrame(), msgs, ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"), null);
		return doc;
	}

	/**
	 * @param file the file
	 * @param msgs receives the errors
	 * @return the model read, null when the format cannot be read
	 */
	public ImportedModel readModel(File file, GRIFMessages msgs) throws IOException {
		switch (_format) {
		case ARALIA:
		// SimTree 2.1 files are read with the same parser as Aralia files.
		case SIMTREE21:
			try (Reader reader = new BufferedReader(new FileReader(file))) {
				return parseDag(reader, msgs);
			}
		case OPENPSA:
			return parseOpenPSA(file, msgs);
		default:
			// Any other format only adds an error, and the null model stops importInNewDoc.
			msgs.addError(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_FORMAT_NOT_SUPPORTED_MF, _format.name()));
			return null;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Model read
	// ---------------------------------------------------------------------------------------

	/**
	 * A node read in a file: a gate with its inputs or an event with its law.
	 */
	public static final class ImportedNode {
		public final String name;
		public boolean gate = false;
		public GateType type = GateType.OR;
		public int k = 1;
		public int atMost = 1;
		public final List<String> inputs = new ArrayList<String>();
		public String law = null;
		public ComputeBehavior behavior = ComputeBehavior.DEFAULT;
		public String desc = "";

		public ImportedNode(String name) {
			this.name = name;
		}
	}

	/**
	 * The nodes read in a file, by name, in their order of definition.
	 */
	public static final class ImportedModel {
		/**
		 * Insertion order sets the order of the roots, and so the order in which the trees are
		 * drawn.
		 */
		public final Map<String, ImportedNode> nodes = new LinkedHashMap<String, ImportedNode>();
		private int _anonymous = 0;

		/**
		 * @param name a name
		 * @return the node of this name, created (as an event) when it is not known yet
		 */
		public ImportedNode get(String name) {
			// A name used before its definition is created as an event. Its definition later turns
			// it into a gate.
			ImportedNode node = nodes.get(name);
			if (node == null) {
				node = new ImportedNode(name);
				nodes.put(name, node);
			}
			return node;
		}

		/**
		 * @param parent the name of the gate holding an inner formula
		 * @return a new gate for the inner formula
		 */
		ImportedNode newInnerGate(String parent) {
			String name;
			// One counter serves the whole model, and names already taken are skipped. For
			// example, in "G := a & (b | c)" the inner OR gate is named G_1, or G_2 when G_1
			// already exists.
			do {
				name = parent + "_" + (++_anonymous);
			} while (nodes.containsKey(name));
			ImportedNode node = get(name);
			node.gate = true;
			return node;
		}

		/**
		 * @return the nodes that are the input of no gate
		 */
		public List<ImportedNode> getRoots() {
			Set<String> used = new HashSet<String>();
			// In a loop every node is an input of another one, so no node of the loop is a root.
			for (ImportedNode node : nodes.values())
				used.addAll(node.inputs);
			List<ImportedNode> roots = new ArrayList<ImportedNode>();
			for (ImportedNode node : nodes.values()) {
				if (!used.contains(node.name))
					roots.add(node);
			}
			return roots;
		}
	}

	// ---------------------------------------------------------------------------------------
	// DAG language
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads a text in the DAG language: the gates ({@code name := formula;}), the laws of the
	 * events ({@code law name <law>;}); the parameters, attributes and CCF are not read (warning).
	 * @param reader the text
	 * @param msgs receives the errors and warnings
	 * @return the model
	 */
	public static ImportedModel parseDag(Reader reader, GRIFMessages msgs) throws IOException {
		ImportedModel model = new ImportedModel();
		StringBuilder text = new StringBuilder();
		char[] buf = new char[8192];
		int n;
		// read returns -1 at the end of the text. It never returns 0 here because the buffer is
		// not empty.
		while ((n = reader.read(buf)) > 0)
			text.append(buf, 0, n);
		List<String> statements = splitStatements(text.toString());
		boolean warnedIgnored = false;
		for (String st : statements) {
			String s = st.trim();
			if (s.isEmpty())
				continue;
			try {
				int def = s.indexOf(":=");
				// "law" must be followed by a space or a tabulation, so "lawA := b" is read as a
				// gate definition.
				if (s.startsWith("law ") || s.startsWith("law\t")) {
					DagTokenizer tk = new DagTokenizer(s.substring(4));
					String name = tk.nextName();
					ImportedNode node = model.get(name);
					// Commas and parentheses become spaces: "law e1 exponential(1.0e-4)" gives the
					// law "exponential 1.0e-4".
					node.law = tk.rest().replace(',', ' ').replace('(', ' ').replace(')', ' ').trim();
				} else if (def > 0 && !s.startsWith("parameter") && !s.startsWith("attribute")) {
					DagTokenizer tk = new DagTokenizer(s.substring(0, def));
					String name = tk.nextName();
					ImportedNode node = model.get(name);
					DagTokenizer formula = new DagTokenizer(s.substring(def + 2));
					parseFormula(model, node, formula);
				} else if (!warnedIgnored) {
					warnedIgnored = true;
					msgs.addWarning(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_DAG_SYNTAX_MF, s));
				}
			} catch (IllegalArgumentException e) {
				// An error is recorded for the statement, and parsing goes on with the next one.
				msgs.addError(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_DAG_SYNTAX_MF, s + " : " + e.getMessage()));
			}
		}
		return model;
	}

	/**
	 * @return the statements of the text (separated by ';'), without the comments
	 */
	private static List<String> splitStatements(String text) {
		List<String> res = new ArrayList<String>();
		StringBuilder cur = new StringBuilder();
		int i = 0;
		int len = text.length();
		while (i < len) {
			char c = text.charAt(i);
			if (c == '/' && i + 1 < len && text.charAt(i + 1) == '*') {
				int end = text.indexOf("*/", i + 2);
				i = end < 0 ? len : end + 2;
				cur.append(' ');
				continue;
			}
			if (c == '/' && i + 1 < len && text.charAt(i + 1) == '/') {
				int end = text.indexOf('\n', i);
				// The newline is kept (i stops on it), so it still separates the tokens around the
				// comment.
				i = end < 0 ? len : end;
				continue;
			}
			// Quoted names are copied whole, so a ';' or "//" inside them neither ends a statement
			// nor opens a comment. An unclosed quote runs to the end of the text.
			if (c == '\'' || c == '`') {
				int end = text.indexOf(c, i + 1);
				if (end < 0)
					end = len - 1;
				cur.append(text, i, end + 1);
				i = end + 1;
				continue;
			}
			if (c == ';') {
				res.add(cur.toString());
				cur.setLength(0);
			} else {
				cur.append(c);
			}
			i++;
		}
		// A last statement without ';' is kept unless it is blank.
		if (cur.toString().trim().length() > 0)
			res.add(cur.toString());
		return res;
	}

	/**
	 * Tokens of a statement of the DAG language: names (identifiers or quoted), numbers and
	 * operators.
	 */
	private static final class DagTokenizer {
		private final String _statement;
		private int _pos = 0;

		DagTokenizer(String statement) {
			_statement = statement;
		}

		private void skip() {
			while (_pos < _statement.length() && Character.isWhitespace(_statement.charAt(_pos)))
				_pos++;
		}

		boolean atEnd() {
			skip();
			return _pos >= _statement.length();
		}

		char peek() {
			skip();
			// '\0' at the end matches no operator, so the parsers stop there.
			return _pos < _statement.length() ? _statement.charAt(_pos) : '\0';
		}

		void expect(char c) {
			if (peek() != c)
				throw new IllegalArgumentException("'" + c + "' expected at " + _pos);
			_pos++;
		}

		boolean accept(char c) {
			if (peek() == c) {
				_pos++;
				return true;
			}
			return false;
		}

		String nextName() {
			skip();
			if (_pos >= _statement.length())
				throw new IllegalArgumentException("name expected");
			char c = _statement.charAt(_pos);
			if (c == '\'' || c == '`') {
				int end = _statement.indexOf(c, _pos + 1);
				if (end < 0)
					throw new IllegalArgumentException("unclosed quote");
				String name = _statement.substring(_pos + 1, end);
				_pos = end + 1;
				return name;
			}
			int start = _pos;
			while (_pos < _statement.length()) {
				char d = _statement.charAt(_pos);
				// '-' is allowed only after the first character: "a-b" is one name, while "-a"
				// starts with the negation read by parseUnary.
				if (Character.isLetterOrDigit(d) || d == '_' || d == '.' || (d == '-' && _pos > start))
					_pos++;
				else
					break;
			}
			if (_pos == start)
				throw new IllegalArgumentException("name expected at " + start);
			return _statement.substring(start, _pos);
		}

		int nextInt() {
			// Numbers are read as names, so "3" is accepted. "-3" fails, because a name cannot
			// start with '-'.
			String t = nextName();
			try {
				return Integer.parseInt(t);
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException("integer expected: " + t);
			}
		}

		String rest() {
			skip();
			return _statement.substring(_pos);
		}
	}

	/**
	 * Reads the formula of a gate.
	 */
	private static void parseFormula(ImportedModel model, ImportedNode node, DagTokenizer tk) {
		Object res = parseOr(model, node, tk);
		// The whole right-hand side must be read; text left over is a syntax error.
		if (!tk.atEnd())
			throw new IllegalArgumentException("unexpected text: " + tk.rest());
		fillGate(model, node, res);
	}

	/**
	 * Makes the node the gate of a formula read (a formula read is a name, a constant or a gate
	 * not named yet).
	 */
	private static void fillGate(ImportedModel model, ImportedNode node, Object formula) {
		// An unnamed formula makes the node itself that gate, with no extra level: "G := a & b"
		// makes G an AND gate of a and b.
		if (formula instanceof ImportedNode && ((ImportedNode) formula).name == null) {
			ImportedNode inner = (ImportedNode) formula;
			node.gate = true;
			node.type = inner.type;
			node.k = inner.k;
			node.atMost = inner.atMost;
			node.inputs.clear();
			node.inputs.addAll(inner.inputs);
		} else if ("0".equals(formula) || "1".equals(formula) || "true".equals(formula) || "false".equals(formula)) {
			// a constant: an event forced to this value
			node.gate = false;
			// "G := 1" makes G an event that is always true. Any constant makes the node an event,
			// even a node used as a gate before.
			node.behavior = ("1".equals(formula) || "true".equals(formula)) ? ComputeBehavior.TRUE : ComputeBehavior.FALSE;
		} else {
			// a copy of another node: a remark gate
			node.gate = true;
			// "G := a" or "G := (a)" makes G a remark gate with the single input a.
			node.type = GateType.RMK;
			node.inputs.clear();
			node.inputs.add(nameOf(model, node, formula));
		}
	}

	/**
	 * @return the name of the node of a formula read, an inner gate being created for a gate not
	 *         named yet
	 */
	private static String nameOf(ImportedModel model, ImportedNode parent, Object formula) {
		if (formula instanceof String) {
			String name = (String) formula;
			if ("0".equals(name) || "1".equals(name) || "true".equals(name) || "false".equals(name)) {
				boolean value = "1".equals(name) || "true".equals(name);
				// All constants of one value share a single node: every "1" of the file is an
				// input to CONSTANT_1.
				ImportedNode cst = model.get("CONSTANT_" + (value ? "1" : "0"));
				cst.behavior = value ? ComputeBehavior.TRUE : ComputeBehavior.FALSE;
				return cst.name;
			}
			// The name is registered now, so an input that is never defined still exists in the
			// model as an event.
			model.get(name);
			return name;
		}
		ImportedNode inner = (ImportedNode) formula;
		// An inner formula becomes a named gate: in "G := a & (b | c)" the OR becomes G_1, and G
		// is the AND of a and G_1.
		ImportedNode gate = model.newInnerGate(parent.name);
		gate.type = inner.type;
		gate.k = inner.k;
		gate.atMost = inner.atMost;
		gate.inputs.addAll(inner.inputs);
		return gate.name;
	}

	private static ImportedNode newFormula(GateType type) {
		ImportedNode node = new ImportedNode(null);
		node.gate = true;
		node.type = type;
		return node;
	}

	private static Object parseOr(ImportedModel model, ImportedNode parent, DagTokenizer tk) {
		Object first = parseAnd(model, parent, tk);
		// The conditional binds loosest, then '|', then '&', then the unary operators. "c ? a : b"
		// gives inputs in the order if, then, else, which build relies on.
		if (tk.peek() == '?') {
			tk.expect('?');
			Object then = parseOr(model, parent, tk);
			tk.expect(':');
			Object other = parseOr(model, parent, tk);
			ImportedNode ite = newFormula(GateType.ITE);
			ite.inputs.add(nameOf(model, parent, first));
			ite.inputs.add(nameOf(model, parent, then));
			ite.inputs.add(nameOf(model, parent, other));
			return ite;
		}
		// A single operand is returned as it is, so no one-input gate is made.
		if (tk.peek() != '|')
			return first;
		ImportedNode or = newFormula(GateType.OR);
		or.inputs.add(nameOf(model, parent, first));
		while (tk.accept('|'))
			or.inputs.add(nameOf(model, parent, parseAnd(model, parent, tk)));
		return or;
	}

	private static Object parseAnd(ImportedModel model, ImportedNode parent, DagTokenizer tk) {
		Object first = parseUnary(model, parent, tk);
		if (tk.peek() != '&')
			return first;
		ImportedNode and = newFormula(GateType.AND);
		and.inputs.add(nameOf(model, parent, first));
		while (tk.accept('&'))
			and.inputs.add(nameOf(model, parent, parseUnary(model, parent, tk)));
		return and;
	}

	private static Object parseUnary(ImportedModel model, ImportedNode parent, DagTokenizer tk) {
		char c = tk.peek();
		// '-' and '~' are both negation and bind tighter than '&': "-a & b" is the AND of NEG(a)
		// and b.
		if (c == '-' || c == '~') {
			tk.expect(c);
			ImportedNode neg = newFormula(GateType.NEG);
			neg.inputs.add(nameOf(model, parent, parseUnary(model, parent, tk)));
			return neg;
		}
		if (c == '(') {
			tk.expect('(');
			Object res = parseOr(model, parent, tk);
			tk.expect(')');
			return res;
		}
		// "@(2,[a,b,c])" gives KOFN with k = 2. "#(1,2,[a,b,c])" and "@([1,2],[a,b,c])" both give
		// CARD with k = 1 and atMost = 2.
		if (c == '@' || c == '#') {
			tk.expect(c);
			tk.expect('(');
			ImportedNode count;
			if (tk.accept('[')) {
				count = newFormula(GateType.CARD);
				count.k = tk.nextInt();
				tk.expect(',');
				count.atMost = tk.nextInt();
				tk.expect(']');
			} else {
				count = newFormula(GateType.KOFN);
				count.k = tk.nextInt();
				if (c == '#') {
					count.type = GateType.CARD;
					tk.expect(',');
					count.atMost = tk.nextInt();
				}
			}
			tk.expect(',');
			tk.expect('[');
			do {
				// Each item of the list may be a whole formula; nested ones become named inner
				// gates.
				count.inputs.add(nameOf(model, parent, parseOr(model, parent, tk)));
			} while (tk.accept(','));
			tk.expect(']');
			tk.expect(')');
			return count;
		}
		return tk.nextName();
	}

	// ---------------------------------------------------------------------------------------
	// Open-PSA model exchange format
	// ---------------------------------------------------------------------------------------

	/**
	 * Reads the gates, basic events and house events of a file in the Open-PSA model exchange
	 * format. The laws read are the constant probabilities ({@code float}) and the laws of the
	 * application (exponential, GLM, Weibull, periodic-test..., as its export writes them); another
	 * expression of an event is reported (warning) and not read, nor are the parameters.
	 */
	public static ImportedModel parseOpenPSA(File file, GRIFMessages msgs) {
		final ImportedModel model = new ImportedModel();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(false);
			// External entities and the external DTD are not loaded, so the parse only reads this
			// file. A parser that lacks one of these features throws, and the import then fails
			// with a null model.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.newSAXParser().parse(file, new OpenPSAHandler(model, msgs));
		} catch (Exception e) {
			Loggeur.log(e);
			msgs.addException(e);
			// The null model reaches importInNewDoc through readModel, with the exception in msgs.
			return null;
		}
		return model;
	}

	/**
	 * SAX reader of the Open-PSA model exchange format.
	 */
	private static final class OpenPSAHandler extends DefaultHandler {
		private static final Set<String> CONNECTIVES = new HashSet<String>(java.util.Arrays.asList("and", "or",
				"atleast", "not", "cardinality", "imply", "iff", "xor", "nand", "nor"));

		private final ImportedModel _model;
		private final GRIFMessages _msgs;
		/** Formulas opened (the gate defined first) */
		private final List<ImportedNode> _formulas = new ArrayList<ImportedNode>();
		/** Gate being defined */
		private ImportedNode _gate = null;
		/** Event being defined */
		private ImportedNode _event = null;
		/** Law being read for the event */
		private String _lawName = null;
		private final List<String> _lawValues = new ArrayList<String>();
		/** An expression of the event that cannot be read, null when none */
		private String _unknownExpression = null;
		private boolean _inLabel = false;
		private final StringBuilder _label = new StringBuilder();

		OpenPSAHandler(ImportedModel model, GRIFMessages msgs) {
			_model = model;
			_msgs = msgs;
		}

		private static int intAtt(Attributes atts, String name, int dft) {
			String val = atts.getValue(name);
			if (val == null)
				return dft;
			try {
				return Integer.parseInt(val.trim());
			} catch (NumberFormatException e) {
				return dft;
			}
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
			// Namespaces are off, so the tags are matched on the qualified name as written in the
			// file.
			String tag = qName;
			String name = atts.getValue("name");
			if ("define-gate".equals(tag)) {
				_gate = _model.get(name);
				_gate.gate = true;
				// The stack of formulas restarts with each gate, so formulas left open by an
				// earlier gate do not carry over.
				_formulas.clear();
			} else if ("define-basic-event".equals(tag) || "define-house-event".equals(tag)) {
				_event = _model.get(name);
				_lawName = null;
				_unknownExpression = null;
				_lawValues.clear();
			} else if ("label".equals(tag)) {
				_inLabel = true;
				_label.setLength(0);
			} else if (_gate != null && CONNECTIVES.contains(tag)) {
				GateType type;
				switch (tag) {
				case "and":
					type = GateType.AND;
					break;
				case "not":
					type = GateType.NEG;
					break;
				case "atleast":
					type = GateType.KOFN;
					break;
				case "cardinality":
					type = GateType.CARD;
					break;
				case "or":
					type = GateType.OR;
					break;
				// imply, iff, xor, nand and nor are not translated: they are read as OR, with a
				// warning.
				default:
					_msgs.addWarning(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_DAG_SYNTAX_MF, tag));
					type = GateType.OR;
					break;
				}
				ImportedNode formula = newFormula(type);
				// Missing or non-integer "min" gives 1, and "max" defaults to k. For example, an
				// atleast with min="2" gives k = 2 and atMost = 2.
				formula.k = intAtt(atts, "min", 1);
				formula.atMost = intAtt(atts, "max", formula.k);
				_formulas.add(formula);
			} else if (_gate != null && ("gate".equals(tag) || "basic-event".equals(tag) || "house-event".equals(tag)
					|| "event".equals(tag))) {
				ImportedNode ref = _model.get(name);
				// A referenced gate that is never defined is still marked as a gate.
				if ("gate".equals(tag))
					ref.gate = true;
				addInput(name);
			} else if (_gate != null && "constant".equals(tag)) {
				String value = atts.getValue("value");
				// Any value other than "true" gives the constant false.
				String cst = "CONSTANT_" + ("true".equals(value) ? "1" : "0");
				ImportedNode node = _model.get(cst);
				node.behavior = "true".equals(value) ? ComputeBehavior.TRUE : ComputeBehavior.FALSE;
				addInput(cst);
			} else if (_event != null) {
				// Reached only outside a gate definition, because the branches for gates are
				// tested first.
				if (isLawName(tag)) {
					_lawName = tag;
				} else if ("float".equals(tag) || "int".equals(tag)) {
					_lawValues.add(atts.getValue("value"));
				} else if ("bool".equals(tag)) {
					_event.behavior = "true".equals(atts.getValue("value")) ? ComputeBehavior.TRUE : ComputeBehavior.FALSE;
				} else if ("parameter".equals(tag)) {
					_msgs.addWarning(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_UNDEFINED_VAR_MF, name));
				} else if (!"system-mission-time".equals(tag) && !"attributes".equals(tag) && !"attribute".equals(tag)) {
					// an expression that is not a law of the application: the values read are not a
					// constant probability
					_unknownExpression = tag;
				}
			}
		}

		/**
		 * @return true when the element is a law of the application (the export name of an Aralia
		 *         law: exponential, GLM, Weibull, periodic-test...), as the export of the
		 *         application writes them
		 */
		private static boolean isLawName(String tag) {
			LawManager mng = LawManager.getManager("Aralia");
			if (mng == null)
				return "exponential".equals(tag) || "GLM".equals(tag) || "Weibull".equals(tag);
			for (int id : mng.getLaws()) {
				if (tag.equals(mng.getLawExport(id)))
					return true;
			}
			return false;
		}

		private void addInput(String name) {
			// A reference directly under define-gate makes a remark gate equal to that node.
			if (_formulas.isEmpty()) {
				// a gate equal to another node
				_gate.type = GateType.RMK;
				_gate.inputs.add(name);
			} else {
				_formulas.get(_formulas.size() - 1).inputs.add(name);
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			if (_inLabel)
				_label.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			String tag = qName;
			if ("label".equals(tag)) {
				_inLabel = false;
				// The label goes to the gate being defined when there is one, otherwise to the
				// event.
				if (_gate != null)
					_gate.desc = _label.toString().trim();
				else if (_event != null)
					_event.desc = _label.toString().trim();
			} else if ("define-gate".equals(tag)) {
				_gate = null;
			} else if (_gate != null && CONNECTIVES.contains(tag) && !_formulas.isEmpty()) {
				ImportedNode formula = _formulas.remove(_formulas.size() - 1);
				if (_formulas.isEmpty()) {
					_gate.type = formula.type;
					_gate.k = formula.k;
					_gate.atMost = formula.atMost;
					_gate.inputs.addAll(formula.inputs);
				} else {
					_formulas.get(_formulas.size() - 1).inputs.add(nameOf(_model, _gate, formula));
				}
			} else if ("define-basic-event".equals(tag) || "define-house-event".equals(tag)) {
				// The law is its name followed by the values in order, values missing their
				// attribute being skipped. For example, an exponential with value 1e-4 gives
				// "exponential 1e-4".
				if (_lawName != null && !_lawValues.isEmpty()) {
					StringBuilder law = new StringBuilder(_lawName);
					for (String v : _lawValues) {
						if (v != null)
							law.append(' ').append(v);
					}
					// the mission time of the exponential law of the format is not a parameter
					if ("exponential".equals(_lawName) && _lawValues.size() > 1)
						law = new StringBuilder("exponential ").append(_lawValues.get(0));
					_event.law = law.toString();
				} else if (_unknownExpression != null) {
					_msgs.addWarning(ResTree.msgFormat(ResTree.DLG_MSG_IMPORT_DAG_SYNTAX_MF, _event.name + " : "
							+ _unknownExpression));
				} else if (!_lawValues.isEmpty() && _lawValues.get(0) != null) {
					_event.law = "constant " + _lawValues.get(0) + " 0";
				}
				_event = null;
			}
		}
	}

	// ---------------------------------------------------------------------------------------
	// Construction of the document
	// ---------------------------------------------------------------------------------------

	/**
	 * Draws the nodes of a model on a page of a document: each tree from its top, a node used by
	 * several gates drawn once and shown by shortcuts elsewhere; then lays out the page.
	 * @param doc the document
	 * @param page the page
	 * @param model the model
	 * @param msgs receives the errors (laws that cannot be read...)
	 */
	public static void build(Document doc, Page page, ImportedModel model, GRIFMessages msgs) {
		Map<String, ToolNode> drawn = new HashMap<String, ToolNode>();
		Map<String, LogNode> logs = new HashMap<String, LogNode>();
		List<ImportedNode> roots = model.getRoots();
		// a loop has no root: its nodes are drawn from the first one
		for (ImportedNode node : model.nodes.values()) {
			if (!roots.contains(node))
				continue;
			// Each top gets a new path, so a loop is only detected along the current descent.
			draw(doc, page, model, node, drawn, logs, new HashSet<String>(), msgs);
		}
		for (ImportedNode node : model.nodes.values()) {
			if (!drawn.containsKey(node.name))
				draw(doc, page, model, node, drawn, logs, new HashSet<String>(), msgs);
		}
		// the inputs of the if-then-else gates
		for (ImportedNode node : model.nodes.values()) {
			if (node.gate && node.type == GateType.ITE && node.inputs.size() == 3) {
				LogNode gate = logs.get(node.name);
				gate.setProperty(LogGate.PROP_SON_IF, new FormatLogicals(logs.get(node.inputs.get(0))));
				gate.setProperty(LogGate.PROP_SON_THEN, new FormatLogicals(logs.get(node.inputs.get(1))));
				gate.setProperty(LogGate.PROP_SON_ELSE, new FormatLogicals(logs.get(node.inputs.get(2))));
			}
		}
		// Every graphic is created at (0, 0); the layout of the page places them.
		TCmdOrganisePage organise = new TCmdOrganisePage(doc);
		organise.setCurrentPage(page);
		organise.firstdo();
		doc.setModified(true);
	}

	/**
	 * Draws a node and its inputs.
	 * @return the graphic linked to the parent: the node, or a shortcut of it when it is already
	 *         drawn
	 */
	private static ToolNode draw(Document doc, Page page, ImportedModel model, ImportedNode node,
			Map<String, ToolNode> drawn, Map<String, LogNode> logs, Set<String> path, GRIFMessages msgs) {
		ToolNode existing = drawn.get(node.name);
		// A node already drawn is not drawn again: a shortcut of the matching kind observes it,
		// and its inputs are not repeated.
		if (existing != null) {
			ToolReport report = node.gate ? new TReportGate() : new TReportEvent();
			report.setParentDoc(doc);
			report.setParentPage(page);
			report.setObserved((NodeObservable) existing);
			report.setCoord(new Point2D.Double(0, 0));
			report.updateRessources(null);
			Cvt.Cmd.CmdCreateToolReport cmd = new Cvt.Cmd.CmdCreateToolReport(doc, report);
			cmd.setCurrentPage(page);
			cmd.firstdo();
			return report;
		}
		LogNode log = createNodeLogical(doc, node, msgs);
		ToolNode tool = node.gate ? new ToolGate(node.type) : new ToolEvent();
		tool.setCoord(new Point2D.Double(0, 0));
		CmdCreateNode cmd = new CmdCreateNode(doc, tool, log);
		cmd.setCurrentPage(page);
		cmd.firstdo();
		drawn.put(node.name, tool);
		logs.put(node.name, log);
		if (node.gate && path.add(node.name)) {
			for (String input : node.inputs) {
				ImportedNode child = model.nodes.get(input);
				if (child == null)
					continue;
				ToolNode childTool;
				// An input already on the current path closes a loop. It gives an error, and
				// neither a link nor a shortcut is created.
				if (path.contains(child.name)) {
					msgs.addError(ResCvt.getString("VERIFY_LOOP") + " : " + child.name);
					continue;
				}
				childTool = draw(doc, page, model, child, drawn, logs, path, msgs);
				ToolTLink link = new ToolTLink();
				link.setParentDoc(doc);
				link.setParentPage(page);
				// The link goes from the input (node or shortcut) to the gate.
				link.setConnect(childTool, tool);
				CmdCreateLink cmdLink = new CmdCreateLink(doc, link);
				cmdLink.setCurrentPage(page);
				cmdLink.firstdo();
			}
			// The node leaves the path after its inputs, so a node reached again through another
			// branch is drawn as a shortcut, not reported as a loop.
			path.remove(node.name);
		}
		return tool;
	}

	/**
	 * @param doc the document receiving the node
	 * @param node a node read
	 * @param msgs receives the errors (law that cannot be read)
	 * @return the logical of the node, with its name, type, law and behaviour, attached to the
	 *         document (not yet in its manager)
	 */
	public static LogNode createNodeLogical(Document doc, ImportedNode node, GRIFMessages msgs) {
		DataManager mng = doc.getLogicalManager();
		LogNode log;
		if (node.gate) {
			LogGate gate = new LogGate();
			gate.setProperty(LogGate.PROP_TYPE, node.type);
			// Negative bounds are clamped: min="-1" gives k = 0.
			gate.setProperty(LogGate.PROP_KOFN, new CvtLong((long) Math.max(0, node.k)));
			gate.setProperty(LogGate.PROP_AT_MOST, new CvtLong((long) Math.max(0, node.atMost)));
			log = gate;
		} else {
			LogEvt evt = new LogEvt();
			if (node.law != null && !node.law.isEmpty()) {
				Law law = LawConverter.createLaw(node.law, LawManager.getManager("Aralia"), msgs);
				// A law that cannot be converted leaves the event without a law.
				if (law != null)
					evt.setProperty(LogEvt.PROP_LAW, law);
			}
			log = evt;
		}
		log.setProperty("Behavior", node.behavior);
		log.setProperty(Logical.PROP_NAME, node.name);
		// The automatic name is turned off so that the name read from the file is kept.
		log.setProperty(Logical.PROP_AUTONAME, new CvtBool(false));
		log.setProperty(Logical.PROP_DESC, node.desc == null ? "" : node.desc);
		int type = log.getDataType();
		// The ID is one past the last one the manager has for this data type. In draw, each node
		// is created by its command before the next one is built.
		log.setProperty(Logical.PROP_ID, new CvtLong(mng.getLastIDSpace(type) + 1L));
		log.setDoc(doc);
		return log;
	}
}
