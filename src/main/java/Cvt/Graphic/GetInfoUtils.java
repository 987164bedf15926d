package Cvt.Graphic;

import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.Logical;
import Cvt.Option.ViewOrToolTipOption;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Txt.StringUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * UtilitySupport class for computation of toolTip or node info
 */

public abstract class GetInfoUtils {
	
	/**
	 * Paramters that are common to several graph.
	 * These elements must be set for GetInfoUtils method
	 *
	 */
	public static class GetInfoParams{
		/** Graph concerned **/
		public final ToolGraph toolGraph;
		/** logical associated to graph**/
		public Logical logical = null;
		/** Logical for link **/
		public Logical ref = null;
		/** Current options **/
		public OptionsToolsInterface opts = null;
		/** Application key for current options **/
		public String optionKey = null;
		/** To know if the result is for a toolTip or for a report **/
		public boolean forToolTip = false;
		/** if not null or empty, text added at the beginning of a string (for format)**/
		public String	header = "";
		/** if not null or empty, text added at end of a string (for format) **/
		public String	footer = "";
		/** Indicate if shorcuts must be displayed **/
		public boolean displayShorcuts = true;
		/** For courbe, indicate if name of law and CCF name are displayed **/
		public boolean displayLawAndCCF = true;
		/** For fonction, indicate if result must be displayed **/
		public boolean displayResult = true;
		/** for report, indicate if Id may be displayed when the "Id" option is set **/
		public boolean displayIdInInfo = true;
		/** for report, indicate if "Desc" may be displayed when the "Desc" option is set **/
		public boolean displayDescInInfo = true;
		
		/**
		 * A ToolNode takes its logical from its source graph, so a node and its source share one
		 * logical. Without a parent document, logical and opts stay null and the append methods
		 * that read them will fail.
		 */
		public GetInfoParams(ToolGraph tg) {
			toolGraph = tg;
			Document doc = tg.getParentDoc();
			if (doc != null) {
				logical = doc.getMediator().getLogical(tg instanceof ToolNode ? ((ToolNode)tg).getSource(): tg);
				opts = doc.getDocOptions();
			}
			optionKey = tg.getOptionKey();
		}
	}
	
	/**
	 * Nothing is appended when the property is absent; any other value is turned into text with
	 * String.valueOf.
	 */
	public static void appendLogInfo (String propName, String optionDisplayID, GetInfoParams params, boolean shorten, StringBuilder sb) {
		Object prop = params.logical.getProperty(propName);
		if (prop != null) {
			appendInfo(String.valueOf(prop), optionDisplayID, params ,shorten, sb);
		}
	}

	/**
	 * Append additionnal information into string Buffer;
	 * @param txt information to add
	 * @param optionDisplayID ID of option used to know if the information must be displayed or not
	 * @param params classe containing all of the necessary paramaters for computing 
	 * @param shorten if true, lines are reduced to the "MaxLenght" option
	 * @param sb StringBuilder to complete with specified information
	 */
	public static void appendInfo (String txt, String optionDisplayID, GetInfoParams params,  
								boolean shorten, StringBuilder sb) {
		// The option is cast and used without a null check, so every optionDisplayID passed here
		// must be defined for params.optionKey.
		ViewOrToolTipOption voto = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, optionDisplayID);
		if (voto.getValue(params.forToolTip) && txt != null && !txt.isEmpty()) {
			String displayedTxt; 
			if (shorten) {
				Long maxLenght = (Long) params.opts.getProperty(params.optionKey, "MaxLenght");
				// Only reached when shorten is true, and then the "MaxLenght" option must exist
				// and hold a Long.
				displayedTxt = StringUtils.reduceLinesSize(maxLenght.intValue(), txt);
			}
			else {
				displayedTxt = txt;
			}
			// A null header or footer is skipped; the default empty string adds nothing either.
			if (params.header != null) {
				sb.append(params.header);
			}
			sb.append(displayedTxt);
			if (params.footer != null) {
				sb.append(params.footer);
			}
			sb.append("\n");
		}
	}
	
	public static void appendName(StringBuilder sb, GetInfoParams params) {
		appendLogInfo ("Name", "Name", params ,false, sb);
	}

	public static void appendDesc(StringBuilder sb, GetInfoParams params) {
		// Desc is always shown in a tooltip; in a report it is shown only when displayDescInInfo
		// is set.
		if (!  (params.displayDescInInfo  || params.forToolTip))
			return;
		appendLogInfo("Desc", "Desc", params,false, sb);
	}
	
	public static void appendID(StringBuilder sb, GetInfoParams params) {
		ViewOrToolTipOption showId = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "Id");
		if (showId != null && showId.getValue(params.forToolTip)) {
			// Same rule as for Desc: the ID is left out of a report when displayIdInInfo is false,
			// even if the "Id" option is on.
			if (!  (params.displayIdInInfo  || params.forToolTip))
				return;
			sb.append(params.logical.getProperty("ID"));
			sb.append("\n");
		}
	}	

	/**
	 * Append attributs to toolTip text or report text
	 * @param sb
	 * @param params
	 */
	public static void appendAttributs (StringBuilder sb, GetInfoParams params) {
		Document doc = params.logical.getDoc();
		ViewOrToolTipOption showAtts = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "Attributs");
		if (showAtts != null && showAtts.getValue(params.forToolTip)) {
			
			ViewOrToolTipOption showAttsDefault = (ViewOrToolTipOption) params.opts.getProperty(params.optionKey, "Attributs.Default.Val");
			// With default values on, every attribute of the data type is listed, including those
			// not set on this logical; otherwise only the values stored in "Atts" are used.
			boolean displayDefaultValue = showAttsDefault != null && showAttsDefault.getValue(params.forToolTip);
			// Always false, so empty values are skipped in both branches.
			boolean displayEmptyValue = false;
			StringBuilder sbAtt = new StringBuilder();
			boolean added = false;
			if (displayDefaultValue) {
				Collection<Attribut> atts = doc.getLogicalManager().collectAttributs(params.logical.getDataType());
				// The TreeSet sorts attributes by their natural order and drops duplicates.
				TreeSet<Attribut> sortedAtts = new TreeSet<Attribut>(atts);
				Iterator<Attribut> attsIt = sortedAtts.iterator();
				while (attsIt.hasNext()){
					Attribut att = attsIt.next();
					// String.valueOf turns a null value into the text "null", so unset attributes
					// are not skipped by the empty test below.
					String attVal = String.valueOf(params.logical.getAttValue(att));
					if (attVal.isEmpty() && ! displayEmptyValue) {
						continue;
					}
					// Newlines go only between entries, so the block has no trailing newline until
					// header and footer are added.
					if (added) {
						sbAtt.append("\n");
					}
					sbAtt.append(att.getProperty("Name"));
					sbAtt.append("=");
					sbAtt.append(attVal);
					added = true;
				}
			}
			else {
				AssocValues attValues = (AssocValues) params.logical.getProperty("Atts");
				if (attValues == null) {
					return;
				}
				Collection<AssocValue> values = attValues.getAttValues();
				if (values == null || values.isEmpty()) {
					return;
				}
				Iterator<AssocValue> valuesIt = values.iterator();		
				while (valuesIt.hasNext()){
					AssocValue assocValue = valuesIt.next();
					Attribut att = (Attribut) assocValue.getAssociable();
					Object val = assocValue.getProperty(VALUE_KEY);
					if (att != null && val != null) {
						String stVal = val.toString();
						if (stVal.isEmpty() && ! displayEmptyValue) {
							continue;
						}
						if (added) {
							sbAtt.append("\n");
						}
						sbAtt.append(att.getProperty("Name"));
						sbAtt.append("=");
						sbAtt.append(stVal);
						added = true;
					}
				}
			}
			// Header and footer wrap the whole attribute block once, not each line.
			if (added && sbAtt.length() > 0) {
				if (params.header != null) {
					sb.append(params.header);
				}
				sb.append(sbAtt.toString());
				if (params.footer != null) {
					sb.append(params.footer);
				}
				sb.append("\n");
			}
		}
	}
	
	/** Property key of the value of an attribut association **/
	private static final String VALUE_KEY = "value";

	public static void appendReportLoc (StringBuilder sb, GetInfoParams params) {
		ToolNode toolNode = params.toolGraph instanceof ToolNode ? (ToolNode)params.toolGraph: null;
		if (toolNode == null) {
			return;
		}
		// Nothing is added unless the node enables "ReportLoc" and shortcuts are allowed.
		if (! toolNode.isOption(toolNode.getOptionKey(),
				"ReportLoc" , params.forToolTip) || ! params.displayShorcuts ) {
			return;
		}
		
		// The TreeMap sorts page names, so the output order does not depend on observer order.
		Map<String, Integer> pagesMap = new TreeMap<String, Integer>();
		for (NodeObserver observer : toolNode.getSource().getObservers()) {
			// Counts other reports of the same source by their page, leaving out this node.
			if (observer instanceof NodeReport && observer != toolNode) {
				
				String pageName = ((ToolGraph)observer).getParentPage().getName();
				Integer existingCount = pagesMap.computeIfAbsent(pageName, key -> 0);
				pagesMap.put(pageName, existingCount+1);
			}
		}
		
		if (! pagesMap.isEmpty()) {
			// Drops one trailing newline so that the page list starts on its own line without an
			// extra blank line.
			removeLastCR(sb);
			sb.append("\n");
			// The first line holds the larger half: 5 pages give 3 on the first line and 2 on the
			// second.
			int nbMaxOnFirstLine = (pagesMap.size()+1)/2;
			int nbNames = 0;
			for (Map.Entry<String,Integer> entry : pagesMap.entrySet()) {
				if (nbNames == nbMaxOnFirstLine) {
					sb.append("\n");
				}
				else if (nbNames != 0) {
					sb.append(", ");
				}
				String name = entry.getKey();
				sb.append(name);
				int nb = entry.getValue();
				// A page holding several reports is shown once with its count, as "P1(*3)".
				if (nb > 1) {
					sb.append("(");
					sb.append("*");
					sb.append(nb);
					sb.append(")");
				}
				nbNames++;
			}
			sb.append("\n");
		}
	}
		
	/**
	 * Remove last \n if there is one at the end of the buffer
	 * @param sb
	 */
	public static void removeLastCR(StringBuilder sb) {
		int lenght = sb.length();
		// Only one trailing newline is removed; an empty builder is left as it is.
		if (lenght > 0 && sb.charAt(lenght-1) == '\n') {
			sb.replace(lenght-1,lenght,"");
		}
		
	}
}
