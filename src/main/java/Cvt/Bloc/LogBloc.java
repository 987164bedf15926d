package Cvt.Bloc;

import Cvt.Box.GlobalActionType;
import Cvt.Box.GlobalActionTypeForLogNodes;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.LogNode;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Logique d'un bloc d'un diagramme de blocs (type de donnée 20). Un bloc a au plus un bloc
 * précédent et un bloc suivant ; il peut être une source (<code>Src</code>), une cible
 * (<code>Tgt</code>) ou les deux (ressource), et peut être nié (<code>Neg</code>).
 */
abstract public class LogBloc extends LogNode {

	/**
	 * The same keys as BlocManager, so the link checks in ToolBLink read these same properties.
	 */
	public static final String PROP_SRC = BlocManager.PROP_SRC;
	public static final String PROP_TGT = BlocManager.PROP_TGT;
	public static final String PROP_NEG = "Neg";

	/** Nom de base des blocs */
	static public final String BASENAME = "B";

	public LogBloc() {
		super();
		// A new bloc is neither source, target nor negated until its properties are set or read.
		setProperty(PROP_SRC, new CvtBool(false));
		setProperty(PROP_TGT, new CvtBool(false));
		setProperty(PROP_NEG, new CvtBool(false));
	}

	@Override
	public int getDataType() {
		// The same type, 20, as the global action below.
		return 20;
	}

	@Override
	public String getBaseName() {
		return BASENAME;
	}

	// L'action globale associée à la donnée - Globale à la classe
	public static GlobalActionType getGlobalAction() {
		return _globalAction;
	}

	protected static GlobalActionType _globalAction = new GlobalActionTypeForLogNodes(20);

	/**
	 * @return le noeud précédent (bloc ou connecteur), <code>null</code> s'il n'y en a pas
	 */
	public LogNode getPrevious() {
		List<LogNode> prevs = getPreviousNodes();
		// Only the first previous node is returned, in line with one incoming link per bloc.
		return prevs.isEmpty() ? null : prevs.get(0);
	}

	/**
	 * @return le noeud suivant (bloc ou connecteur), <code>null</code> s'il n'y en a pas
	 */
	public LogNode getNext() {
		List<LogNode> nexts = getNextNodes();
		return nexts.isEmpty() ? null : nexts.get(0);
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<bloc");
		writeAttributXML(out);
		// An empty element: all the data is in the attributes.
		out.write("/>");
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writePropertyXML(out, PROP_SRC);
		writePropertyXML(out, PROP_TGT);
		writePropertyXML(out, PROP_NEG);
	}

	@Override
	public void readExternalXML(Map attribs, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attribs, helper);
		readBoolPropertyXML(attribs, helper, PROP_SRC, false);
		readBoolPropertyXML(attribs, helper, PROP_TGT, false);
		readBoolPropertyXML(attribs, helper, PROP_NEG, false);
	}
}
