/*
 * Replaces every property listed in WithEtatStat.PROPERTIES on one logical with the values from a
 * map, as an undoable command. firstdo snapshots the current values into _oldProps and then
 * applies the new ones through redo, while undo writes the snapshot back. Both directions send the
 * DataManager a willBeModified and a modified notice built from the same event. For XML, the new
 * values are flattened to a "name=value|" string stored under the "Observed" key, and addLogProp
 * parses such a string back into _newProps after readCommandXML has restored the logical.
 */
package Petri12.Cmd;

import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManager;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventMultiProp;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogVar;
import Petri12.Doc.WithEtatStat;
import Petri12.EtatStatUtils;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CvtBool;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.SAXParseException;

public class QCmdConfigVarComputeFromMap extends Command implements CmdLogModifier {

	/**
	 * Filled only by firstdo; redo and undo both read it, so firstdo must run before either of
	 * them.
	 */
	private Map<String, Object> _oldProps;

	/**
	 * Keyed by property name; addLogProp replaces it with the map parsed from the saved string.
	 */
	private Map<String, Object> _newProps;

	private Logical _log;

	/** Constructeur ne permettant pas d'effectuer l'action. */
	public QCmdConfigVarComputeFromMap(Document doc) {
		super(doc);
	}

	public QCmdConfigVarComputeFromMap(Document doc, WithEtatStat log, Map<String, Object> newProps) {
		super(doc);
		_newProps = newProps;
		_log = (Logical) log;
	}

	@Override
	public QCmdConfigVarComputeFromMap clone() {
		// The copy shares the same _newProps map and logical but not the snapshot, so it must take
		// its own through firstdo.
		return new QCmdConfigVarComputeFromMap(_doc, (WithEtatStat) _log, _newProps);
	}

	@Override
	public void firstdo() {
		// The snapshot has to be taken before redo, because redo overwrites the very properties
		// read here.
		_oldProps = EtatStatUtils.getProperties(_log);
		redo();
	}

	@Override
	public boolean isUndoable() {
		return true;
	}

	@Override
	public void redo() {
		// 1 - Notify model and view
		DataManager mng = _doc.getLogicalManager();
		// Both arrays follow the order of WithEtatStat.PROPERTIES index by index, since the event
		// receives that names array beside them.
		Object[] oldValues = new Object[WithEtatStat.PROPERTIES.length];
		Object[] newValues = new Object[WithEtatStat.PROPERTIES.length];
		for (int i = 0; i < WithEtatStat.PROPERTIES.length; i++) {
			oldValues[i] = _oldProps.get(WithEtatStat.PROPERTIES[i]);
			newValues[i] = _newProps.get(WithEtatStat.PROPERTIES[i]);
		}
		LogEvent evt = new LogEventMultiProp(_log, WithEtatStat.PROPERTIES, oldValues, newValues);
		evt.setNeedRefreshParentUsers(false);
		mng.willBeModified(evt);

		// 2- Effective modification
		for (String property : WithEtatStat.PROPERTIES) {
			// A property absent from _newProps is set to null.
			_log.setProperty(property, _newProps.get(property));
		}
		// 3- Notify model and view
		mng.modified(evt);
		// 4- Modified document
		_doc.setModified(true);
	}

	@Override
	public void undo() {
		// 1 - Notify model and view
		DataManager mng = _doc.getLogicalManager();
		Object[] oldValues = new Object[WithEtatStat.PROPERTIES.length];
		Object[] newValues = new Object[WithEtatStat.PROPERTIES.length];
		for (int i = 0; i < WithEtatStat.PROPERTIES.length; i++) {
			oldValues[i] = _oldProps.get(WithEtatStat.PROPERTIES[i]);
			newValues[i] = _newProps.get(WithEtatStat.PROPERTIES[i]);
		}
		// The arrays are built as in redo but passed swapped, so the event describes the move from
		// the new values back to the old ones.
		LogEvent evt = new LogEventMultiProp(_log, WithEtatStat.PROPERTIES, newValues, oldValues);
		evt.setNeedRefreshParentUsers(false);
		mng.willBeModified(evt);

		// 2- Effective modification
		for (String property : WithEtatStat.PROPERTIES) {
			_log.setProperty(property, _oldProps.get(property));
		}
		// 3- Notify model and view
		mng.modified(evt);
	}

	/**
	 * @return the map as a string
	 */
	private String getStringMap() {
		// gets infos on the map and formats it as a string
		StringBuffer sb = new StringBuffer();
		for (String property : WithEtatStat.PROPERTIES) {
			sb.append(property);
			sb.append("=");
			// Values are written with their string form; properties A and B holding x and true
			// give "A=x|B=true|".
			sb.append(_newProps.get(property));
			sb.append("|");
		}
		return sb.toString(); // has the following format: "property1=value1|propepty2=value2|..etc"
	}

	/**
	 * StringTokenizer skips the empty token after the trailing "|", so "A=x|B=true|" yields only
	 * "A=x" and "B=true", each split at its first "=". The type of the current value in _log
	 * decides the parsed type: a CvtBool current value gives new CvtBool("true"), a String gives
	 * "x", and any other type leaves the key out of the map.
	 */
	private Map toMap(String logPropString) {
		StringTokenizer st = new StringTokenizer(logPropString, "|");
		Map<String, Object> map = new HashMap<>();
		while (st.hasMoreTokens()) {
			String entry = st.nextToken();
			int idxOfEqual = entry.indexOf("=");
			String key = entry.substring(0, idxOfEqual);
			String valStr = entry.substring(idxOfEqual + 1);
			Object valInLog = _log.getProperty(key);
			if (valInLog instanceof CvtBool) // find a better way...
				map.put(key, new CvtBool(valStr));
			else if (valInLog instanceof String) {
				map.put(key, valStr);
			} else {
				assert (false);
			}
		}
		return map;
	}

	/**
	 * used to add the Map to the node
	 */
	@Override
	public void addLogProp(Object prop) {
		// 0- save a backup -> done in firstDo

		// 1- recall the map from the prop
		_newProps = toMap((String) prop);

	}

	@Override
	public Command getCommand() {
		return this;
	}

	@Override
	public void saveCommandToXML(IndentWriter out) throws IOException {
		out.append("<modifier-cmd ");
		writeAttributs(out);
		out.append(">");
		CloneableLogProperties.writeStringProperty(out, getStringMap(), "Observed");
		out.append("</modifier-cmd>");
	}

	protected void writeAttributs(IndentWriter out) throws IOException {
		out.append("class=\"");
		out.append(getXMLID());
		out.append("\" log=\"");
		// The logical's "$Create" value identifies it; readCommandXML looks the logical up by this
		// number in the helper's map of logicals.
		out.append(_log.getProperty("$Create").toString());
		out.append("\"  propkey=\"");
		out.append("Observed");
		out.append("\" ");
	}

	@Override
	public void readCommandXML(Map attMAp, XMLHelperReader helper) throws SAXParseException {
		// Only the logical is restored here; _newProps is filled afterwards by addLogProp from the
		// saved string.
		_log = (QLogVar) helper.getLogicalsMap().get(helper.getLongAttribut(attMAp, "log"));
	}

	@Override
	public Logical getLogical() {
		return _log;
	}

	@Override
	public Object getNewProperty() {
		// Only the "Observed" entry is reported, although redo changes every listed property.
		return _newProps.get("Observed");
	}

	@Override
	public String getPropertyKey() {
		return "Observed";
	}

	@Override
	public String getXMLID() {
		return "Petri12.Cmd.QCmdConfigVarComputeFromMap";
	}
}
