/*
 * Renders the logical objects of one data type as text, one line per object, by filling a template
 * for each. getResult picks the objects through the ScriptMode whose key matches the stored mode
 * key. It uses that mode's filter applied to the context, or, when the mode has no filter, every
 * object the DataManager collects for the type. It then replaces each resolver's "$code" in the
 * template with that resolver's value for the object. getScript builds the matching script text,
 * and the XML methods store data type, mode key and template as attributes of one script-item
 * element.
 */
package Cvt.Script;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;
import Cvt.Util.IO.DocumentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.xml.sax.SAXParseException;

public class ScriptItemList implements ScriptItem {
	public static final String LIST="list";
	public final static ScriptMode MODE_DEFAULT=new ScriptMode("default", "SCRIPT_MODE_DEFAULT", "SCRIPT_MODE_DEFAULT_TOOLTIP", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	public final static String DEFAULT_TEMPLATE="$name : $rmk"; //$NON-NLS-1$
	private Document _doc;
	private int _dataType;
	/**
	 * Compared with ScriptMode.getScriptKey to pick the mode; null makes getResult return "error".
	 */
	private String _modeKey;
	private String _template;
	
	
	public ScriptItemList(Document doc) {
		_doc=doc;
	}
	public ScriptItemList(Document doc, int dataType, String modeKey, String template) {
		this(doc);
		_dataType=dataType;
		_modeKey=modeKey;
		_template=template;
	}

	/**
	 * Gives "$data.<type short name>.list.<mode key>(<template>)"; for mode key "m" and
	 * DEFAULT_TEMPLATE it yields "$data.X.list.m($name : $rmk)", where X is the type's short name.
	 * Without a document or data manager it gives an empty string.
	 */
	@Override
	public String getScript() {
		if(_doc==null || _doc.getLogicalManager()==null){
			return ""; //$NON-NLS-1$
		}else{
			StringBuilder sb = new StringBuilder();
			sb.append("$data"); //$NON-NLS-1$
			sb.append("."); //$NON-NLS-1$
			sb.append(_doc.getLogicalManager().getTypeShortName(_dataType));
			sb.append("."); //$NON-NLS-1$
			sb.append(LIST);
			sb.append(".");			 //$NON-NLS-1$
			sb.append(_modeKey);
			sb.append("("); //$NON-NLS-1$
			sb.append(_template);
			sb.append(")"); //$NON-NLS-1$
			return sb.toString();
		}
	}
	
	/**
	 * Returns "error" when a field is missing, the type has no name, no mode has the key, or the
	 * object set is null. An empty set gives an empty string; otherwise every line, the last
	 * included, ends with a newline.
	 */
	@Override
	public String getResult(ScriptContext context){
		if(_doc==null || _template==null || _modeKey==null)
			return "error"; //$NON-NLS-1$
		
		DataManager mng=_doc.getLogicalManager();
		if(mng.getTypeName(_dataType)==null){
			return "error"; //$NON-NLS-1$
		}
		
		SortedSet sortedSet=null;
		ScriptMode mode=getModeFromKey(mng, _modeKey, _dataType);
		if(mode==null)
			return "error"; //$NON-NLS-1$
		if(mode.getFilter()==null){
			sortedSet=mng.collect(_dataType);
		}else{
			// The filter result is cast to SortedSet, and its elements are cast to Logical below.
			sortedSet=(SortedSet) mode.getFilter().apply(context);
		}
		if(sortedSet==null)
			return "error"; //$NON-NLS-1$
		
		Iterator iterator=sortedSet.iterator();
		StringBuilder sb=new StringBuilder();
		List<ScriptItemDataResolver> collec = new ArrayList<ScriptItemDataResolver>(ScriptItemDataResolverMng.getInstance().getResolverAccessValues());
		// longest script codes first, so that a code is never replaced inside a longer one
        collec.sort(new Comparator<ScriptItemDataResolver>() {

			@Override
			public int compare(ScriptItemDataResolver o1, ScriptItemDataResolver o2) {
				// Positive when o2 is longer, so longer codes sort first: "rmk" against "name"
				// gives 4 - 3 = 1, putting "name" ahead. Equal lengths fall back to
				// case-insensitive order, and null codes go last.
				String scriptCode1 = o1.getScriptCode();
				String scriptCode2 = o2.getScriptCode();
				if (scriptCode1 == null)
				{
					return 1;
				}
				else if (scriptCode2 == null)
				{
					return -1;
				}
				else
				{
					int length = scriptCode2.length() - scriptCode1.length();
					if (length == 0)
					{
						return scriptCode1.compareToIgnoreCase(scriptCode2);
					}
					return length;
				}
			}
        });

		
		while(iterator.hasNext()){
			Logical log=(Logical) iterator.next();
			String strToAdd=new String(_template);
			
			for (ScriptItemDataResolver resolver : collec) {
				// String.valueOf turns a null resolved value into the text "null": an object whose
				// name resolver gives "P" and whose rmk resolver gives null yields "P : null".
				strToAdd=strToAdd.replace("$"+resolver.getScriptCode(), String.valueOf(resolver.resolveScript(log))); //$NON-NLS-1$
			}
			
			sb.append(strToAdd);
			sb.append('\n');
		}
		
		return sb.toString();
	}

	
	
	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
	}

	protected String getXMLKey(){
		return LIST;
	}
	
	@Override
	public void writeExternalXML(DocumentWriter out) throws IOException {
		out.append("<"); //$NON-NLS-1$
		out.append("script-item"); //$NON-NLS-1$
		out.append(" "); //$NON-NLS-1$
		out.append("type"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(LIST);
		out.append("\" "); //$NON-NLS-1$
		out.append("datatype"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(String.valueOf(_dataType));
		out.append("\" "); //$NON-NLS-1$
		out.append("mode"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(_modeKey);
		out.append("\" "); //$NON-NLS-1$
		out.append("template"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		// The template is written with XML escaping, so quotes and markup characters stay inside
		// the attribute.
		out.append(escapeXML(_template));
		out.append("\">"); //$NON-NLS-1$

		out.append("</"); //$NON-NLS-1$
		out.append("script-item"); //$NON-NLS-1$
		out.append(">"); //$NON-NLS-1$
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// Only the three stored fields are read; the document stays the one given to the
		// constructor. datatype is read as a Long and narrowed to int.
		_dataType=helper.getLongAttribut(attMap, "datatype").intValue(); //$NON-NLS-1$
		_modeKey=helper.getAttribut(attMap, "mode"); //$NON-NLS-1$
		_template=helper.getAttribut(attMap, "template"); //$NON-NLS-1$
	}
	@Override
	public ScriptItem clone() {
		return new ScriptItemList(_doc, _dataType, _modeKey, _template);
	}
	
	private static String escapeXML(String s){
		if(s==null)
			return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	}
	
	/**
	 * First mode of the data type whose script key equals keyMode, or null when none does.
	 */
	public static ScriptMode getModeFromKey(DataManager mng, String keyMode, int dataType){
		for(ScriptMode mode:mng.getScriptModes(dataType)){
			if(mode.getScriptKey().equals(keyMode))
				return mode;
		}
		return null;
	}
}
