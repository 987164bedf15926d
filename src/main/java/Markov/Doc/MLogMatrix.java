package Markov.Doc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;

import Markov.Res.ResMarkov;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Logical matrix of a multi-phase Markov computation (data type 200): at the end of a phase, it
 * carries the probability of each state of the model of the phase to the states of the model of
 * the next phase. Each entry gives a state "from", a state "to" and the share (an expression) of
 * the probability of "from" that goes to "to".
 * <p>
 * The entries are kept as text (property "Chain"), one entry per line: "from;to;value", the states
 * being named by their ID.
 * @see MPeriod
 */
public class MLogMatrix extends Logical {

	static final long serialVersionUID = 1L;

	/** Property of the entries of the matrix */
	public static final String PROP_CHAIN = "Chain";

	/** Separator of the fields of an entry */
	public static final String FIELD_SEPARATOR = ";";

	/** An entry of the matrix */
	public static class Entry {
		/**
		 * Entries are immutable; a change of the matrix means a new chain text.
		 */
		private final long _from;
		private final long _to;
		private final String _value;

		public Entry(long from, long to, String value) {
			_from = from;
			_to = to;
			_value = value;
		}

		/** @return the ID of the state the probability comes from */
		public long getFrom() {
			return _from;
		}

		/** @return the ID of the state the probability goes to */
		public long getTo() {
			return _to;
		}

		/** @return the expression of the share of probability carried */
		public String getValue() {
			return _value;
		}
	}

	public MLogMatrix() {
		super();
		// An empty chain stands for a matrix with no entries.
		setProperty(PROP_CHAIN, "");
	}

	@Override
	public int getDataType() {
		// data type of the matrixes
		return 200;
	}

	@Override
	public String getBaseName() {
		return "M";
	}

	@Override
	public Logical clone() {
		MLogMatrix clone = new MLogMatrix();
		clone.copy(this);
		return clone;
	}

	/**
	 * @return the text of the entries, one per line "from;to;value"
	 */
	public String getChain() {
		Object chain = getProperty(PROP_CHAIN);
		// A missing property is read as empty text, so parseChain gets an empty list rather than
		// null.
		return chain == null ? "" : chain.toString();
	}

	/**
	 * @param text the text of the entries, one per line "from;to;value"
	 * @return the entries of the text
	 * @throws IllegalArgumentException if a line is not an entry
	 */
	public static List<Entry> parseChain(String text) {
		// Null or blank text gives an empty, unmodifiable list.
		if (text == null || text.trim().isEmpty())
			return Collections.emptyList();
		List<Entry> res = new ArrayList<Entry>();
		for (String line : text.split("\n")) {
			line = line.trim();
			if (line.isEmpty())
				continue;
			// The limit of 3 keeps any further ';' in the value: "1;2;a;b" gives from 1, to 2 and
			// the value "a;b".
			String[] fields = line.split(FIELD_SEPARATOR, 3);
			// A line with fewer than two separators is rejected, and the line becomes the message.
			if (fields.length != 3)
				throw new IllegalArgumentException(line);
			try {
				// Fields are trimmed, so "4 ; 7 ; 0.5" reads as 4, 7 and "0.5".
				res.add(new Entry(Long.parseLong(fields[0].trim()), Long.parseLong(fields[1].trim()), fields[2].trim()));
			} catch (NumberFormatException e) {
				// A bad ID is reported like a malformed line, keeping the cause.
				throw new IllegalArgumentException(line, e);
			}
		}
		return res;
	}

	/**
	 * @return the entries of the matrix
	 * @throws IllegalArgumentException if the text of the matrix is not correct
	 */
	public List<Entry> getEntries() {
		return parseChain(getChain());
	}

	/**
	 * The entries must be readable, name existing states, and have values between 0 and 1.
	 */
	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// Without a document only the syntax of the entries can be checked.
		DataManager mng = getDoc() == null ? null : getDoc().getLogicalManager();
		List<Entry> entries;
		try {
			entries = getEntries();
		} catch (IllegalArgumentException e) {
			GRIFMessageLog.addLogicalError(mess, this, ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_MATRIX_ERROR_MF, e.getMessage()));
			// Unreadable text stops the check at once, so no entry is checked.
			return false;
		}
		if (mng == null)
			return result;
		for (Entry entry : entries) {
			// An unknown state skips the value check of that entry only; the loop goes on so every
			// faulty entry is reported.
			if (mng.findById(30, new CvtLong(entry.getFrom())) == null || mng.findById(30, new CvtLong(entry.getTo())) == null) {
				GRIFMessageLog.addLogicalError(mess, this,
						ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_MATRIX_ERROR_MF, entry.getFrom() + FIELD_SEPARATOR + entry.getTo()));
				result = false;
				continue;
			}
			try {
				double value = mng.getEvaluateHelper().evaluate(entry.getValue());
				// Each share must lie in [0, 1]; NaN is excluded explicitly because the
				// comparisons let it pass.
				if (Double.isNaN(value) || value < 0 || value > 1) {
					GRIFMessageLog.addLogicalError(mess, this,
							ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_MATRIX_ERROR_MF, entry.getValue()));
					result = false;
				}
			} catch (GrifException e) {
				GRIFMessageLog.addLogicalError(mess, this,
						ResMarkov.msgFormat(ResMarkov.VERIFY_MARKOV_MATRIX_ERROR_MF, entry.getValue() + " : " + e.getMessage()));
				result = false;
			}
		}
		return result;
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The entries are stored as one attribute, read back under the same name and default "".
		writeStringPropertyXML(out, PROP_CHAIN, true, "");
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<matrix");
		writeAttributXML(out);
		// The element is self-closing because all its data is in attributes.
		out.write("/>");
	}

	@Override
	public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attribs, helper);
		readStringPropertyXML(attribs, helper, PROP_CHAIN, true, "");
	}

	/**
	 * @return the GlobalAction applied to the matrixes (data type 200)
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}

	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(200);
}
