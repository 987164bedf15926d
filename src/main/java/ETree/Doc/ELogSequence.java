package ETree.Doc;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Doc.DagVariable;
import Bool.Doc.LogConsequence;
import Bool.Doc.WithConsequence;
import Bool.Doc.WithObservable;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logging.GRIFMessageLog;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import ETree.Res.ResETree;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXParseException;

/**
 * Sequence of an event tree (data type 43): the end of a branch, in the column of the sequences.
 * Its frequency is the frequency of the initiating event times the probabilities of the branches
 * leading to it. A sequence leads to consequences ("Consequence") and has the character of its
 * end state ("Character"). "RefLink" is the branch that ends at the sequence.
 */
public class ELogSequence extends ELogNode implements DagVariable, WithConsequence, WithObservable {

	static final long serialVersionUID = 1L;

	/** Data type of the sequences */
	public static final int DATA_TYPE = 43;

	public static final String PROP_CHARACTER = "Character";
	public static final String PROP_REF_LINK = "RefLink";

	/** Element name of a sequence in the files */
	public static final String ID_XML = "sequence";

	public ELogSequence() {
		super();
		setProperty(PROP_AUTONAME, new CvtBool(true));
		// An empty consequence list is set so that PROP_CONSEQUENCE is present from the start.
		setProperty(PROP_CONSEQUENCE, new FormatLogicals(""));
		setProperty(PROP_CHARACTER, StateCharacter.UNDEFINED);
	}

	@Override
	public int getDataType() {
		return DATA_TYPE;
	}

	@Override
	public Logical clone() {
		ELogSequence clone = new ELogSequence();
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return "S";
	}

	/**
	 * @return the character of the end state
	 */
	public StateCharacter getCharacter() {
		Object c = getProperty(PROP_CHARACTER);
		// A missing character, or one of another type, reads as UNDEFINED.
		return c instanceof StateCharacter ? (StateCharacter) c : StateCharacter.UNDEFINED;
	}

	/**
	 * @return the consequences the sequence leads to
	 */
	public List<LogConsequence> getConsequences() {
		FormatLogicals fl = getFLProperty(PROP_CONSEQUENCE);
		List<LogConsequence> res = new ArrayList<LogConsequence>();
		if (fl != null) {
			for (Logical log : fl.getAttachedLogicals()) {
				if (log instanceof LogConsequence)
					res.add((LogConsequence) log);
			}
		}
		return res;
	}

	/**
	 * @return the branch ending at the sequence: its "RefLink", else its incoming link
	 */
	public ELogLink getRefLink() {
		Logical ref = getLogicalUsed(PROP_REF_LINK);
		if (ref instanceof ELogLink)
			return (ELogLink) ref;
		// With no "RefLink" set, or one that is not a branch, the incoming link is used.
		return getInLink();
	}

	/**
	 * @return the branches from the initiating event to the sequence, the first one first; empty
	 *         when the sequence is not linked to an initiating event
	 */
	public List<ELogLink> getPath() {
		List<ELogLink> path = new ArrayList<ELogLink>();
		Set<LogNode> seen = new HashSet<LogNode>();
		ELogLink link = getRefLink();
		while (link != null) {
			path.add(link);
			LogNode src = link.getSrc();
			// A null source or a node already seen means the branches never reach an initiating
			// event, or loop back on themselves; an empty path is returned instead of looping
			// forever.
			if (src == null || !seen.add(src))
				return new ArrayList<ELogLink>();
			if (src instanceof ELogInitEvt)
				break;
			link = src instanceof ELogNode ? ((ELogNode) src).getInLink() : null;
			// A source that is not a node, or a node without an incoming branch, ends the walk
			// short of an initiating event, so the path is discarded.
			if (link == null)
				return new ArrayList<ELogLink>();
		}
		// Branches are collected from the sequence backwards, so the list is reversed to start at
		// the initiating event.
		Collections.reverse(path);
		return path;
	}

	/**
	 * @return the initiating event of the tree of the sequence, null when there is none
	 */
	public ELogInitEvt getInitEvt() {
		List<ELogLink> path = getPath();
		if (path.isEmpty())
			return null;
		LogNode src = path.get(0).getSrc();
		// A non-empty path only comes out of getPath by reaching an initiating event, so this
		// check only guards the cast.
		return src instanceof ELogInitEvt ? (ELogInitEvt) src : null;
	}

	// ---------------------------------------------------------------------------
	// DAG
	// ---------------------------------------------------------------------------

	@Override
	public String getVariableName() {
		// This quoted export name is the name that sequence formulas, consequence formulas and the
		// observed attributes use.
		return AlbiziaEngineManager.quote(getExport());
	}

	/**
	 * A sequence depends on its initiating event and on the branches leading to it (and their
	 * barrier laws).
	 */
	@Override
	public void flagDAGChildren(long flag, boolean incr, OptionsToolsInterface opts) {
		// When changeFlag returns false, the path is not walked again.
		if (!changeFlag(flag, incr))
			return;
		for (ELogLink link : getPath()) {
			LogNode src = link.getSrc();
			if (src instanceof DagVariable)
				((DagVariable) src).flagDAGChildren(flag, incr, opts);
			// The success formula of a node negates the failures of its sibling branches, so every
			// branch of the node is flagged, not just the one on the path.
			if (src instanceof ELogNode) {
				// the success of a node depends on its failures
				for (ELogLink branch : ((ELogNode) src).getBranches())
					branch.flagDAGChildren(flag, incr, opts);
			} else {
				link.flagDAGChildren(flag, incr, opts);
			}
		}
	}

	// ---------------------------------------------------------------------------
	// Verification, compilation, XML
	// ---------------------------------------------------------------------------

	@Override
	public boolean isCorrect(GRIFMessages mess, OptionsToolsInterface opts) {
		boolean result = super.isCorrect(mess, opts);
		// Without a path to an initiating event, the sequence formula is "0".
		if (getInitEvt() == null) {
			GRIFMessageLog.addLogicalError(mess, this, ResETree.getString(ResETree.VERIFY_ETREE_SEQUENCE_NO_PATH));
			result = false;
		}
		return result;
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		FormatLogicals csq = getFLProperty(PROP_CONSEQUENCE);
		if (csq != null)
			lfc.action(csq);
		FormatLogicals ref = getFLProperty(PROP_REF_LINK);
		if (ref != null)
			lfc.action(ref);
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The default must match the one read in readExternalXML, or an undefined character would
		// not survive a round trip.
		writeEnumPropertyXML(out, PROP_CHARACTER, StateCharacter.UNDEFINED);
		for (String prop : OBSERVABLE_PROPS_LIST)
			writePropertyXML(out, prop, CvtBool.False);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		// The attributes go inside the opening tag, before ">".
		out.write("<" + ID_XML);
		writeAttributXML(out);
		out.write(">\n");
		out.addIndent(1);
		writeColumnXML(out);
		writeFLRessource(out, PROP_CONSEQUENCE);
		writeFLRessource(out, PROP_REF_LINK);
		out.addIndent(-1);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readEnumPropertyXML(attMap, helper, PROP_CHARACTER, StateCharacter.class, StateCharacter.UNDEFINED);
		for (String prop : OBSERVABLE_PROPS_LIST)
			readBoolPropertyXML(attMap, helper, prop, false);
	}

	// ---------------------------------------------------------------------------
	// Global actions
	// ---------------------------------------------------------------------------

	/** Shared by every sequence and keyed to data type 43 */
	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(DATA_TYPE);

	/**
	 * @return the global action of the sequences
	 */
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}
}
