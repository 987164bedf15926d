/*
 * References one computed value inside a case analysis and formats it for scripts. The reference
 * has several parts: a case analysis, and a result path whose first element is an Integer type id.
 * It also has a column script name, or "summary", and a filter that is min, max, avg, last or the
 * name of another column matched against _matching. compileScriptString turns these into the text
 * kept in _script, and getResultObject walks the case result's points to pick the value. Loading
 * from XML takes two steps: readExternalXML keeps the raw paths and registers with the result
 * bank, then initialiseCaseAfterOpenning resolves them or reparses a stored script text.
 */
package Cvt.Script;

import Computation.Bank.BankNode;
import Computation.Bank.BankUser;
import Computation.Bank.ResultBank;
import Computation.Case.CAParams;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Courbe.GenericValue;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Res.ResCvt;
import Cvt.Util.IO.DocumentWriter;

import Util.Bean.CvtFloatEspsilon;
import Util.Logging.GRIFMessages;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

public class ScriptItemResult implements ScriptItem, BankUser {
	/**
	 * The text-only constructor asserts that neither this nor a newline appears in a script.
	 */
	public static final String SCRIPT_SEPARATOR = "\t"; //$NON-NLS-1$
	public static final String RESULT="$result"; //$NON-NLS-1$
	public static final String BANK="bank"; //$NON-NLS-1$
	public static final String TARGET="target"; //$NON-NLS-1$
	public static final String SYNTHESIS="summary"; //$NON-NLS-1$

	private CaseAnalysis _ca;
	/**
	 * Element 0 is an Integer type id; later elements are Enum values, CATarget objects or null,
	 * each printed as a target path segment.
	 */
	private Object[] _resultPath;
	private String _idx;
	private String _idxFilter;
	/**
	 * Value looked up in the filter column; unused for min, max and last, and for avg only while
	 * blank.
	 */
	private String _matching;
	
	/**
	 * Setters do not refresh this text, so compileScript must be called after changing the
	 * reference.
	 */
	private String _script=null;
	
	public static final String MIN = "min"; //$NON-NLS-1$
	public static final String MAX = "max"; //$NON-NLS-1$
	public static final String AVG = "avg"; //$NON-NLS-1$
	public static final String LAST = "last"; //$NON-NLS-1$
	
	
	public ScriptItemResult(CaseAnalysis ca, Object[] resultPath, String idx, String idxFilter, String matching, String script) {
		init(ca, resultPath, idx, idxFilter, matching, script);
	}
	
	public ScriptItemResult(CaseAnalysis ca, Object[] resultPath, String idx, String idxFilter, String matching) {
		init(ca, resultPath, idx, idxFilter, matching, null);
	}
	

	private void init(CaseAnalysis ca, Object[] resultPath, String idx, String idxFilter, String matching, String script){
		_ca=ca;
		_resultPath=resultPath;
		assert _resultPath==null || resultPath.length<=0 || Integer.parseInt(resultPath[0].toString())!=0 || ca.getEngineID().equals("albiziaMarkov"); //resultPath[0] must different from 0 (pos numbers are reserved for fields) //$NON-NLS-1$
		_idx=idx;
		_idxFilter=idxFilter;
		_matching=matching;
		_script=script;
		
		// Stays null when there is no case analysis.
		if(_script==null){
			_script=compileScriptString();
		}
	}
	
	/**
	 * Fake ScriptItemResult containing a unmodifiable script 
	 */
	public ScriptItemResult(String script) {
		// Only the text is set, so getResult answers "error" and hasResult false until
		// initialiseCaseAfterOpenning parses it.
		_script=script;
		assert !_script.contains(SCRIPT_SEPARATOR); //script can't contains SCRIPT_SEPARATOR
		assert !_script.contains("\n"); //script can't contains \n //$NON-NLS-1$
	}
	
	@Override
	public ScriptItemResult clone(){
		// The constructor compiles a fresh script, which is then overwritten with this one's text
		// so a text-only or reparsed script is kept; pending XML paths are copied as well.
		ScriptItemResult clone=new ScriptItemResult(_ca, _resultPath, _idx, _idxFilter, _matching);
		clone._script=this._script;
		clone._tmpXMLResultPath=_tmpXMLResultPath;
		clone._tmpXMLCAPath=_tmpXMLCAPath;
		return clone;
	}
	
	/**
	 * Leaves every field null for readExternalXML to fill.
	 */
	public ScriptItemResult() {
	}

	@Override
	public void compilFormat(FormatLogsCompiler lfc){
	}

	/**
	 * Unit of the _idx column, found by script name on the first point of the result; NO_UNIT when
	 * there is no result.
	 */
	public CvtUnit getUnit(){
		if(_ca==null || _resultPath==null)
			return NoUnit.NO_UNIT;
		
		CAResult<CAPoint> result=_ca.getCAResult(_resultPath);
		if(result==null || result.size()==0){
			return NoUnit.NO_UNIT;
		}
		CAPoint pt=result.get(0);
		int idxInPoint=getIndex(pt, _idx);
		
        return result.getUnit(idxInPoint);
	}
	
	@Override
	public String getResult(ScriptContext context){
		if(_ca==null || _resultPath==null)
			return "error"; //$NON-NLS-1$
		//TODO use ScriptContext
		return ScriptItemData.format(getResultObject(), getCa().getParams().getFormater()); 
	}
	
	public String getResult(){
		return getResult(null);
	}
	
	/**
	 * True only when the case analysis yields at least one point for the result path.
	 */
	public boolean hasResult(){
		if(_ca==null || _resultPath==null)
			return false;
		
		CAResult<CAPoint> result=_ca.getCAResult(_resultPath);
		if(result==null || result.size()==0){
			return false;
		}else{
			return true;	
		}
	}

	/**
	 * Time of the last point, only when the filter is last and that point is a CAPointTimeValue;
	 * NaN in every other case.
	 */
	public double getLastTime(){
		if(_ca==null || _resultPath==null)
			return Double.NaN;
		
		CAResult<CAPoint> result=_ca.getCAResult(_resultPath);
		if(result==null || result.size()==0){
			return Double.NaN;
		}else{
			if(_idxFilter.equals(LAST)){
				CAPoint last= result.get(result.size()-1);
				if (last instanceof CAPointTimeValue) {
                	return ((CAPointTimeValue)last).getTimeInDouble();
                }
			}
		}
		return Double.NaN;
	}
	
	/**
	 * Returns "error" without a reference, "?" when the result is empty or nothing matches, and
	 * "???(name)" when a column or aggregate key is not found.
	 */
	public Object getResultObject() {
		if(_ca==null || _resultPath==null)
			return "error"; //$NON-NLS-1$
		
		CAResult<CAPoint> result=_ca.getCAResult(_resultPath);
		if(result==null || result.size()==0){
			return "?"; //$NON-NLS-1$
		}else{
			// summary ignores column and filter and returns the case result's synthesis.
			if(_idx.equals(ScriptItemResult.SYNTHESIS)){
				return result.getSynthesis(_ca);
			}else{
				CAPoint pt=result.get(0);
				int idx=getIndex(pt, _idx);
				if(idx==-1)
					return "???("+_idx+")"; //$NON-NLS-1$ //$NON-NLS-2$
				if(_idxFilter.equals(ScriptItemResult.LAST)){
					return result.get(result.size()-1).getValue(idx, _ca.getParams());
				}else if(_idxFilter.equals(ScriptItemResult.MIN) || _idxFilter.equals(ScriptItemResult.MAX) || isSpecififAVG()){
					// Aggregates are taken from the generic values of column idx, picked by key
					// Min, Max or Mean.
					List<GenericValue> generics=result.getGenerics(0,  idx, NoUnit.NO_UNIT, _ca.getParams(), _ca);
					String genericKey=""; //$NON-NLS-1$
					if(_idxFilter.equals(ScriptItemResult.MIN)){
						genericKey="Min"; //$NON-NLS-1$
					}else if(_idxFilter.equals(ScriptItemResult.MAX)){
						genericKey="Max"; //$NON-NLS-1$
					}else if (_idxFilter.equals(ScriptItemResult.AVG)){ //use only if _matching is empty
						genericKey="Mean"; //$NON-NLS-1$
					}

					for(GenericValue genericValue:generics){
						if(genericValue.getKey().equals(genericKey)){
							
							return genericValue.getValue(); 
						}
					}
					return "???("+_idxFilter+")";  //$NON-NLS-1$ //$NON-NLS-2$
				}else{
					// Matching case: for _idx "y", _idxFilter "x" and _matching "2.5", the first
					// point whose x value equals 2.5 returns its y value.
					int idxFilter=getIndex(pt, _idxFilter);
					if(idxFilter==-1)
						return "???("+_idxFilter+")"; //$NON-NLS-1$ //$NON-NLS-2$
					
					CAParams options=_ca.getParams();

					try{
						// First pass compares values as CvtFloatEspsilon, and a null filter value
						// ends it with "error". Any exception here, such as a non-numeric
						// _matching or point value, starts a second pass from the first point
						// using exact text equality.
						CvtFloatEspsilon matchingValue=new CvtFloatEspsilon(_matching);
						for(int i=0;i<result.size();i++){
							pt=result.get(i);
							Object valueToTest=pt.getValue(idxFilter, options);
							if(valueToTest==null)
								return "error"; //$NON-NLS-1$
							if(matchingValue.equals(new CvtFloatEspsilon(valueToTest.toString()))){
								return pt.getValue(idx, options);
							}
						}
					}catch(Exception e){
						//if _matching is not a number use the standard matching method
						for(int i=0;i<result.size();i++){
							pt=result.get(i);
							Object valueToTest=pt.getValue(idxFilter, options);
							if(valueToTest!=null && valueToTest.toString().equals(_matching)){
								return pt.getValue(idx, options);
							}
						}
					}
					return "?"; //$NON-NLS-1$
				}
			}
		}
	}
	
	private boolean isSpecififAVG(){
		return AVG.equals(_idxFilter) && (_matching == null || _matching.trim().isEmpty());
	}
	
	/**
	 * Position of the first column whose script name equals scriptName, or -1.
	 */
	public static int getIndex(CAPoint pt, String scriptName){
		for(int i=0;i<pt.size();i++){
			if(pt.getScriptName(i).equals(scriptName))
				return i;
		}
		return -1;
	}
	
	/**
	 * Keeps the previous text when no case analysis is set.
	 */
	public void compileScript() {
		String script = compileScriptString();
		if (script != null) {
			_script = script;
		}
	}
	
	/**
	 * Builds the script string of the current result reference
	 * @return the script string, or null when no case analysis is set
	 */
	private String compileScriptString(){
		if(_ca==null){
			return null;
		}
		StringBuilder sb=new StringBuilder();
		sb.append("$result"); //$NON-NLS-1$
		sb.append(".");		 //$NON-NLS-1$
		sb.append(BANK);
		sb.append("("); //$NON-NLS-1$
		// Node 0 is left out and empty names print as default, giving for example
		// bank(/A/default).
		BankNode[] path=ResultBank.getCAPath(_ca);
		for(int i=1;i<path.length;i++){
			sb.append("/"); //$NON-NLS-1$
			String name = path[i].getName();
			if ((name == null) || (name.length() <= 0)) {
				 sb.append("default"); //$NON-NLS-1$
			} else {
				 sb.append(path[i].getName());
			}
		}
		sb.append(")"); //$NON-NLS-1$
		
		sb.append("."); //$NON-NLS-1$
		sb.append(TARGET);
		sb.append("("); //$NON-NLS-1$
		sb.append("/"); //$NON-NLS-1$
		
		// Target path: type short name, then each element as Enum name, CATarget engine id, or
		// default for null; any other type leaves a bare slash. Without a result path the target
		// is just (/).
		if(_resultPath!=null){
			sb.append(_ca.getTypeShortName(((Integer) _resultPath[0]).intValue()));
			for(int i=1;i<_resultPath.length;i++){
				sb.append("/"); //$NON-NLS-1$
				Object node=_resultPath[i];
				if(node==null){
					sb.append("default"); //$NON-NLS-1$
				}else if(node instanceof Enum){
					sb.append(((Enum)node).name());
				}else if(node instanceof CATarget){
					sb.append(((CATarget) node).getEngineID());
				}
			}
		}
		sb.append(")"); //$NON-NLS-1$
		sb.append("."); //$NON-NLS-1$
		sb.append(_idx);
		if(SYNTHESIS.equals(_idx)){
			return sb.toString();
		}else{
			sb.append("."); //$NON-NLS-1$
			sb.append(_idxFilter);

			// Only filters needing a value carry it: "….value.last" ends the text, while
			// "….y.x(2.5)" includes the matching value.
			if(!(MIN.equals(_idxFilter) || MAX.equals(_idxFilter) || isSpecififAVG() || LAST.equals(_idxFilter))){
				sb.append("("); //$NON-NLS-1$
				sb.append(_matching);
				sb.append(")"); //$NON-NLS-1$
				return sb.toString();
			}else{
				return sb.toString();
			}
		}
	}
	
	@Override
	public String getScript() {
		return _script;
	}
	
	/**
	 * Raw XML paths held between readExternalXML and initialiseCaseAfterOpenning; non-null means
	 * not yet resolved.
	 */
	String _tmpXMLCAPath=null;
	String _tmpXMLResultPath=null;
	/**
	 * capath comes from the document's result bank and respath from the case analysis, so _ca must
	 * be set before writing.
	 */
	@Override
	public void writeExternalXML(DocumentWriter out) throws IOException{
		out.append("<"); //$NON-NLS-1$
		out.append("script-item"); //$NON-NLS-1$
		out.append(" "); //$NON-NLS-1$
		out.append("type"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(RESULT);
		out.append("\" "); //$NON-NLS-1$
		out.append("capath"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(out.getDoc().getResultBank().toXMLPath(_ca));
		out.append("\" "); //$NON-NLS-1$
		out.append("respath"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(_ca.toXMLResultPath(_resultPath));
		out.append("\" "); //$NON-NLS-1$
		out.append("idx"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(_idx);
		out.append("\" "); //$NON-NLS-1$
		out.append("idxfilter"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(_idxFilter);
		out.append("\" "); //$NON-NLS-1$
		out.append("matching"); //$NON-NLS-1$
		out.append("=\""); //$NON-NLS-1$
		out.append(_matching);
		out.append("\"/>"); //$NON-NLS-1$

	}
	
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException{
		_tmpXMLCAPath=helper.getAttribut(attMap, "capath"); //$NON-NLS-1$
		_tmpXMLResultPath=helper.getAttribut(attMap, "respath"); //$NON-NLS-1$
		_idx=helper.getAttribut(attMap, "idx"); //$NON-NLS-1$
		_idxFilter=helper.getAttribut(attMap, "idxfilter"); //$NON-NLS-1$
		_matching=helper.getAttribut(attMap, "matching"); //$NON-NLS-1$

		// _ca and _resultPath stay unset here until initialiseCaseAfterOpenning resolves the
		// stored paths.
		helper.getDoc().getResultBank().addUser(_tmpXMLCAPath, this);
	}

	@Override
	public void initialiseCaseAfterOpenning(Document doc, GRIFMessages msgs) {
		if(doc==null){
			return;
		} else if(_tmpXMLCAPath!=null && _tmpXMLResultPath!=null){
			// An unknown case path falls back to the default case analysis, with a warning when
			// msgs is given.
			_ca = doc.getResultBank().fromXMLPath(_tmpXMLCAPath);
			if (_ca == null) {
        		_ca = doc.getResultBank().getDefaultCaseAnalysis();
        		if (msgs != null) {
        			msgs.addWarning(ResCvt.msgFormat("DLG_MSG_DYNAFIELD_INVALID_REPLACE_BY_DEFAULT",_tmpXMLCAPath+" - "+_tmpXMLResultPath)); //$NON-NLS-1$ //$NON-NLS-2$
        		}
        	}
			
			_resultPath=_ca.fromXMLResultPath(_tmpXMLResultPath, doc.getLogicalManager().getComputeHelper());
			
			// Clearing the paths means a later call takes the script-text branch instead.
			_tmpXMLCAPath=null;
			_tmpXMLResultPath=null;
			_script=compileScriptString();
		}else if(_script!=null){

			// Short forms are expanded before parsing: an empty bank() becomes bank(/default), and
			// an empty first target segment becomes 100.
			if (_script.contains(".bank().")){ //$NON-NLS-1$
				_script = _script.replace(".bank().",".bank(/default)."); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (_script.contains(".target(//")){ //$NON-NLS-1$
				_script = _script.replace(".target(//",".target(/100/"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			ScriptItemResult res=ScriptParser.parseResultV2(_script, doc.getResultBank(), doc.getLogicalManager());
			if(res!=null){
				// Passing the script text stops init from recompiling it.
				init(res.getCa(), res.getResultPath(), res.getIdx(), res.getIdxFilter(), res.getMatching(), _script);

			}else{
				if(msgs!=null){
					msgs.addWarning(ResCvt.msgFormat("DLG_MSG_DYNAFIELD_INVALID_REPLACE_BY_DEFAULT",_script)); //$NON-NLS-1$
				}
				CaseAnalysis ca=doc.getResultBank().getDefaultCaseAnalysis();
				// Unparsable text is replaced by the default case analysis with type path {100},
				// column value and filter last.
				init(ca, new Object[] {100},"value","last","","bank(/default).target(/100).value.last");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			}
		}
	}
	
	public Object[] getResultPath() {
		return _resultPath;
	}

	public void setResultPath(Object[] resultPath) {
		_resultPath = resultPath;
	}

	public String getIdx() {
		return _idx;
	}

	public void setIdx(String idx) {
		_idx = idx;
	}

	public String getIdxFilter() {
		return _idxFilter;
	}

	public void setIdxFilter(String idxFilter) {
		_idxFilter = idxFilter;
	}

	public String getMatching() {
		return _matching;
	}

	public void setMatching(String matching) {
		_matching = matching;
	}

	public void setCa(CaseAnalysis ca) {
		_ca = ca;
	}

	public CaseAnalysis getCa() {
		return _ca;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();
		// Gives "X : last value" for aggregate filters and "X : y(x=2.5)" for matching, where X is
		// result path element 1 or default.
		if(_resultPath!=null && _resultPath.length>1){
			sb.append(_resultPath[1]==null ? "default" : _resultPath[1].toString()); //$NON-NLS-1$
		}
		if(_idxFilter.equals(ScriptItemResult.MIN) || _idxFilter.equals(ScriptItemResult.MAX) || isSpecififAVG() || _idxFilter.equals(ScriptItemResult.LAST)){
			sb.append(" : "); //$NON-NLS-1$
			sb.append(_idxFilter);
			sb.append(" "); //$NON-NLS-1$
			sb.append(_idx);
			return sb.toString();
		}else{
			sb.append(" : "); //$NON-NLS-1$
			sb.append(_idx);
			sb.append("("); //$NON-NLS-1$
			sb.append(_idxFilter);
			sb.append("="); //$NON-NLS-1$
			sb.append(_matching);
			sb.append(")"); //$NON-NLS-1$
			return sb.toString();
		}
	}
	
	
}
