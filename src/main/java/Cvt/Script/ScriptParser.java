/*
 * Rewrites a user script by locating three kinds of references with regular expressions:
 * $result.bank(...).target(...) items, $data property items and $data list items. Each recognised
 * reference is parsed into a ScriptItem, appended to the caller's list and replaced in the output
 * by "$n$", where n is its index in that list. Text that does not parse is copied through
 * unchanged. Result references are split into five parameters by getResultsParams, their case is
 * looked up in the result bank and their target path is normalised by getCAREsultPath.
 */
package Cvt.Script;

import Computation.Bank.ResultBank;
import Computation.Case.CaseAnalysis;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ScriptParser {

	/**
	 * Returns null on every failure, and the caller then keeps the original text. Because the item
	 * is split on every dot, it must give exactly four parts, so a filter text containing a dot is
	 * rejected. Example "$data.Cout.id(12).CostPrice1" gives type "Cout", filter key "id",
	 * matching text "12" and keyword "costprice1".
	 */
	static private ScriptItem parseData (String txtItem, DataManager mng) {
		String[] parts = txtItem.split("\\.");
		if (parts.length != 4) {
			return null;
		}
		// ex: $data.Project.name("Project_1").DoubleProjectPrice
		// ex: $data.Cout.id(12).CostPrice1
		assert (parts[0].toLowerCase().equals("$data".toLowerCase()));
		String type = parts[1];
		int itemType = mng.getShortNametype(type);
		if (itemType == -1) {
			return null;
		}
		String propKeyForFilter = null;
		String matchingTxt = null;
		String filter = parts[2];
		// The "name" prefix is tested before "id", both case-insensitively. The substring drops
		// the key, its opening parenthesis and the last character, so name("Project_1") yields
		// "\"Project_1\"" with the quotes kept.
		if (filter.toLowerCase().startsWith("name".toLowerCase())) {
			propKeyForFilter = "name";
			matchingTxt = filter.substring("name".length() + 1, filter.length() - 1);
		} else if (filter.toLowerCase().startsWith("id".toLowerCase())) {
			propKeyForFilter = "id";
			matchingTxt = filter.substring("id".length() + 1, filter.length() - 1);
		}
		if (propKeyForFilter == null) {
			return null;
		}
		Logical log = null;
		if (propKeyForFilter.equals("name")) {
			log = mng.findByName(itemType, matchingTxt);
		} else {
			// A non-numeric id throws here. The exception is swallowed, log stays null and the
			// method returns null.
			try {
				log = mng.findById(itemType, new CvtLong (matchingTxt));
			} catch (Exception e) {
			}
		}
		if (log == null) {
			return null;
		}
		// The keyword is lowercased before it is checked against the script codes that apply to
		// the logical that was found.
		String keyWordToDisplay = parts[3].toLowerCase();
		SortedSet<String> possibleKeyWords = ScriptItemDataResolverMng.getInstance().getApplicableScriptCode(log);
		if (!possibleKeyWords.contains(keyWordToDisplay)) {
			return null;
		}
		FormatLogicals newFL = FormatLogicals.createUnAttachedFormatLogicals(log, null);
		return new ScriptItemData (mng.getDoc(), itemType, propKeyForFilter, matchingTxt, keyWordToDisplay, newFL);
	}
	
	/**
	 * Example "$data.Invoice.list.RNC(x)" gives the prefix "$data.Invoice.list.RNC" and the
	 * template "x". The template runs from the first '(' to just before the last character.
	 * "$data" is compared case-insensitively, but "list" and the mode key must match exactly.
	 */
	static private ScriptItem parseList (String txtItem, DataManager mng) {
		int idxPar = txtItem.indexOf('(');
		if (idxPar == -1) {
			return null;
		}
		String txtItemNoPar = txtItem.substring(0, idxPar);
		String template = txtItem.substring(txtItem.indexOf('(') + 1, txtItem.length() - 1);
		String[] parts = txtItemNoPar.split("\\.");
		if ( (parts.length != 4) || (parts[0] == null) || (! parts[0].toLowerCase().equals("$data".toLowerCase()))) {
			return null;
		}
		// ex: $data.Invoice.list.RNC
		String type = parts[1];
		int dataType = mng.getShortNametype(type);
		if (dataType == -1)
			return null;		
		String list = parts[2];
		if (list == null || (!list.equals("list"))) {
			return null;
		}
		String modeTxt = parts[3];
		Set<ScriptMode> availablesModes = mng.getScriptModes(dataType);
		for (ScriptMode mode : availablesModes) {
			if (mode.getScriptKey().equals(modeTxt)) {
				return new ScriptItemList(mng.getDoc(), dataType, modeTxt, template);
			}
		}
		return null;
	}

	/**
	 * Returns null if the text does not fully match the result pattern or the bank has no case for
	 * the bank text. The resolved path is passed on as returned, including null.
	 */
	static public ScriptItemResult parseResultV2 (String txtItem, ResultBank bank, DataManager mng) {
		// ex :  $result.bank((Valo)).target(TEST_D_0/TotalCapex).Evolution.filter(,)
		String[] params = getResultsParams (txtItem);
		if (params == null) {
			return null;
		}
		String caPath = params[IDX_PARAM_CASE];
		CaseAnalysis ca = bank.getCAFromScript (caPath);
		if (ca == null) {
			return null;
		}
		String resultPath = params[IDX_PARAM_RESULT]; // should be form like /Invoice_1/TotalSale (POC), indexes or missing /. 
		// could be also TotalSales...
		Object[] caResultPath = getCAREsultPath (ca, resultPath, mng);
		return new ScriptItemResult (ca, caResultPath, params[IDX_PARAM_VALUE], params[IDX_PARAM_FILTER_KEY], params[IDX_PARAM_FILTER_MATCHING_TXT], txtItem);
	}

	/**
	 * If the first segment is neither a short type name of the case nor an integer, the whole user
	 * path goes to the case unchanged. Otherwise the path is rebuilt with the numeric type, e.g.
	 * "Invoice/Invoice_1/TotalSale", with Invoice mapping to type 7, becomes
	 * "/7/Invoice_1/TotalSale". StringTokenizer skips empty tokens, so doubled slashes vanish, and
	 * an empty or slash-only path returns null.
	 */
	static public Object[] getCAREsultPath (CaseAnalysis ca, String userPath, DataManager mng) {
		// either regarde si on a export type/id ou id direct
		StringTokenizer st = new StringTokenizer(userPath, "/");
		if (!st.hasMoreTokens()) {
			return null;
		}
		String possibleDataType = st.nextToken();
		int dataType = ca.getShortNametype(possibleDataType);
		if (dataType == -1) {
			try {
				dataType = Integer.parseInt(possibleDataType);
			} catch (Exception e) {
				dataType = -1;
			}
		}
		if (dataType == -1) {
			return ca.fromXMLResultPath(userPath, mng.getComputeHelper());
		} else {
			StringBuffer goodPath = new StringBuffer();
			goodPath.append ("/");
			goodPath.append (String.valueOf(dataType));
			while (st.hasMoreElements()) {
				goodPath.append ("/");
				goodPath.append (st.nextToken());
			}
			return ca.fromXMLResultPath(goodPath.toString(), mng.getComputeHelper());
		}
	}

	/**
	 * Groups are $data, the type word, a filter holding exactly one parenthesised part without
	 * ')', and the property word.
	 */
	private static Pattern __dataCodePattern = Pattern.compile("(\\$data)\\.([\\w]*)\\.([^\\(]*\\([^\\)]*\\))\\.([\\w]*)");
	/**
	 * Group 5 takes the filter word and its optional parenthesised text, so the script text that
	 * follows, e.g. an operator, is kept.
	 */
	private static Pattern __resultCodePattern = Pattern.compile("(\\$result)\\.(bank\\([^\\)]*\\))\\.(target\\([^\\)]*\\))\\.([\\w]*)\\.([\\w]*(?:\\([^\\)]*\\))?)");

	/**
	 * Compiles to (\$data)\.([\w]*)\.(list)\.([\w]*)\(([^\)]*)\), so a list template cannot
	 * contain ')'.
	 */
	private static final Pattern __listCodePattern;
	 static {
			StringBuilder sb = new StringBuilder ();
			sb.append ("(\\").append("$data").append(")");
			sb.append ("\\").append(".");
			sb.append ("([\\w]*)");
			sb.append ("\\").append(".");
			sb.append ('(').append("list").append(')');
			sb.append ("\\").append(".");
			sb.append ("([\\w]*)");
			sb.append ("\\(").append('(').append("[^\\)]*").append(')').append("\\)");
			__listCodePattern = Pattern.compile(sb.toString());
	 }


	/**
	 * Used with matches(), so after bank(...) only non-whitespace may follow, up to the end of the
	 * string.
	 */
	private static Pattern __resultCodePattern_CaseOnly = Pattern.compile("(\\$result)\\.(bank\\([^\\)]*\\))([\\S]*)");

	/**
	 * Strips "bank(" and the closing parenthesis, then asks the bank for the case named by the
	 * remaining text.
	 */
	public static CaseAnalysis parseCaseOnly (String scriptItem, ResultBank bank) {
		Matcher matcherResult = __resultCodePattern_CaseOnly.matcher(scriptItem);
		if (! matcherResult.matches()) {
			return null;
		}		
		// remove bank
		String fullBankPath = matcherResult.group(2);
		fullBankPath = fullBankPath.substring("bank".length() + 1, fullBankPath.length() - 1);
		return bank.getCAFromScript(fullBankPath);
	}
	
	/**
	 * Placeholder numbers start at newItems.size(), so items already in the list keep their
	 * indices. Example: "a + $data.Cout.id(12).CostPrice1" with an empty list gives "a + $0$" and
	 * one item.
	 */
	public static String parseScriptV2RegExp (String userScript, DataManager mng, List<ScriptItem> newItems) {
		StringBuffer scriptCode = new StringBuffer ();
		Matcher matcherResult = __resultCodePattern.matcher (userScript);
		Matcher matcherData = __dataCodePattern.matcher (userScript);
		Matcher matcherList = __listCodePattern.matcher (userScript);
		
		int currentUserScriptIdx = 0;
		
		boolean resultFound = matcherResult.find();
		boolean dataFound = matcherData.find();
		boolean listFound = matcherList.find();

		// Integer.MAX_VALUE marks an exhausted matcher, so the minimum below only picks live
		// matches.
		int startIdxOfResult = Integer.MAX_VALUE;
		int startIdxOfData = Integer.MAX_VALUE;
		int endIdxOfResult = Integer.MAX_VALUE;
		int endIdxOfData = Integer.MAX_VALUE;
		int startIdxOfList = Integer.MAX_VALUE;
		int endIdxOfList = Integer.MAX_VALUE;
		
		// The three matchers run independently. Each pass takes whichever match starts earliest
		// and advances that matcher; the others skip matches inside the item taken, so items are
		// emitted in text order.
		while (resultFound || dataFound || listFound) {
			// Do for or data or list, the lowest first...
			if (resultFound) {
				startIdxOfResult = matcherResult.start();
				endIdxOfResult = matcherResult.end() -1 ;
			} else {
				startIdxOfResult = Integer.MAX_VALUE;
				endIdxOfResult = Integer.MAX_VALUE;
			}
			if (dataFound) {
				startIdxOfData = matcherData.start();
				endIdxOfData = matcherData.end() -1;
			} else {
				startIdxOfData = Integer.MAX_VALUE;
				endIdxOfData = Integer.MAX_VALUE;
			}
			if (listFound) {
				startIdxOfList = matcherList.start ();
				endIdxOfList = matcherList.end() -1;
			} else {
				startIdxOfList = Integer.MAX_VALUE;
				endIdxOfList = Integer.MAX_VALUE;
			}
			// add everything before the script item
			scriptCode.append (userScript.substring(
					currentUserScriptIdx, 
					Math.min (Math.min (startIdxOfResult, startIdxOfData), startIdxOfList)));
			
			// Data and list matches can start at the same index, e.g.
			// "$data.Invoice.list.RNC(x).foo" matches both patterns. Then isData and isResult are
			// both false and the list branch takes it.
			boolean isData  = (startIdxOfData < startIdxOfResult) && (startIdxOfData < startIdxOfList);
			boolean isResult = (startIdxOfResult < startIdxOfData) && (startIdxOfResult < startIdxOfList);
			
			// ok we have found what we search for;
			if (isData) {
				String dataScript = userScript.substring(startIdxOfData, endIdxOfData + 1);
				ScriptItem item = parseData (dataScript, mng);
				if (item == null) {
					scriptCode.append(dataScript);
				} else {
					scriptCode.append("$").append(newItems.size()).append("$");
					newItems.add(item);
				}
				// Output resumes just after the item taken, whether or not it parsed.
				currentUserScriptIdx = endIdxOfData + 1;
				dataFound = matcherData.find();
				
			}
			// ok we have found what we search for;
			else if (isResult) {
				String resultScript = userScript.substring(startIdxOfResult, endIdxOfResult + 1);
				ScriptItem item = parseResultV2 (resultScript, mng.getDoc().getResultBank(), mng);
				if (item == null) {
					scriptCode.append(resultScript);
				} else {
					scriptCode.append("$").append(newItems.size()).append("$");
					newItems.add(item);
				}
				currentUserScriptIdx = endIdxOfResult + 1;
				resultFound = matcherResult.find();
			} 
			// ok we have found what we search for;
			else { //  list
				String listScript = userScript.substring(startIdxOfList, endIdxOfList + 1);
				ScriptItem item = parseList (listScript, mng);
				if (item == null) {
					scriptCode.append(listScript);
				} else {
					scriptCode.append("$").append(newItems.size()).append("$");
					newItems.add(item);
				}
				currentUserScriptIdx = endIdxOfList + 1;
				listFound = matcherList.find();
			}
			// find(int) resets the matcher and searches from the given index, dropping matches
			// that overlap text already consumed.
			if (resultFound && matcherResult.start() < currentUserScriptIdx) {
				resultFound = matcherResult.find(currentUserScriptIdx);
			}
			if (dataFound && matcherData.start() < currentUserScriptIdx) {
				dataFound = matcherData.find(currentUserScriptIdx);
			}
			if (listFound && matcherList.start() < currentUserScriptIdx) {
				listFound = matcherList.find(currentUserScriptIdx);
			}
		}
		// add the last portion of the string
		if (currentUserScriptIdx < userScript.length()) {
			scriptCode.append (userScript.substring(currentUserScriptIdx, userScript.length()));
		}
		return scriptCode.toString();
	}
	
	/**
	 * These are the positions in the array built by getResultsParams.
	 */
	public static final int IDX_PARAM_CASE = 0;
	public static final int IDX_PARAM_RESULT = 1;
	public static final int IDX_PARAM_VALUE = 2;
	public static final int IDX_PARAM_FILTER_KEY = 3;
	public static final int IDX_PARAM_FILTER_MATCHING_TXT = 4;
	/**
	 * Example
	 * "$result.bank(,,Valo,Pnl).target(TEST_D_9/TotalCoutHistoriqueReel).TOTAL.filter(id,4)" gives
	 * case ",,Valo,Pnl", result "TEST_D_9/TotalCoutHistoriqueReel", value "TOTAL", filter key
	 * "filter" and matching text "id,4". The whole string must match, otherwise the method returns
	 * null.
	 */
	static private String[] getResultsParams (String resultScript) {
		// ex "$result.bank(,,Valo,Pnl).target(TEST_D_9/TotalCoutHistoriqueReel).TOTAL.filter(id,4)"
		// $result.bank(,,Valo)
		// ..target(TEST_D_0/TotalSale)
		// ..Evolution
		// ..filter(,)
		Matcher matcherResult = __resultCodePattern.matcher(resultScript);
		if (! matcherResult.matches()) {
			return null;
		}
		String[] params = new String[5];
		assert(matcherResult.groupCount() == 5);
		
		// group 1 => $result
		
		// group 2 => bank(,,Valo)
		// remove bank
		String fullBankPath = matcherResult.group(2);
		params[IDX_PARAM_CASE] = fullBankPath.substring("bank".length() + 1, fullBankPath.length() - 1);
		
		// group 3 => target(TEST_D_9/TotalCoutHistoriqueReel)
		// remove target
		String fullResultPath = matcherResult.group (3);
		params[IDX_PARAM_RESULT] = fullResultPath.substring("target".length() + 1, fullResultPath.length() - 1);
		
		// group 4 => value, e.g. Evolution
		params[IDX_PARAM_VALUE] = matcherResult.group (4);
		
		// group 5 => filter(Month,4)
		String filterAndMatch = matcherResult.group(5);
		int ptIdx = filterAndMatch.indexOf("(");
		// A filter word without parentheses becomes the key, with an empty matching text.
		if (ptIdx != -1) {
			params[IDX_PARAM_FILTER_KEY] = filterAndMatch.substring(0, ptIdx);
			params[IDX_PARAM_FILTER_MATCHING_TXT] = filterAndMatch.substring(ptIdx + 1, filterAndMatch.length() - 1);
		} else {
			params[IDX_PARAM_FILTER_KEY] = filterAndMatch;
			params[IDX_PARAM_FILTER_MATCHING_TXT] = "";
		}
		return params;
	}
}
