/*
 * Builds boolean variables that gate a component's utilities. The user's Utilities condition is
 * rewritten so that each flow component named in it points at that component's K or P variable at
 * index 0. A separate variable combines the upstream P sum, the downstream Dp, the component's Pk
 * and the P condition. Each method returns a new Logical from OExportUtils.createVar. When the
 * Utilities property is absent or empty, the condition is the literal true.
 */
package Petro.Export;

import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;

import Petro.Doc.LogProp.OConditionSet;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithUtilities;
import Petro.Doc.OLogBlocWithAttributsAndUtilities;
import Petro.Doc.OLogBlocWithUtilities;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OExportConditionUtility {
	private static final Pattern WORD_ALPHANUM_PATTERN = Pattern.compile("(\\w+)");

	private OExportConditionUtility() {

	}

	/**
	 * Scans whole \w+ tokens and replaces only those that are keys in the map, leaving other words
	 * and every separator untouched. For example, with P1 mapped to X[0], "P1 & P12" becomes "X[0]
	 * & P12", because P12 is its own token.
	 */
	private static String getReplacedText(String s, Map<String, String> replacements) {
		Matcher m = WORD_ALPHANUM_PATTERN.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String rep = replacements.get(m.group(1));
			if (rep != null) {
				m.appendReplacement(sb, rep);
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * The result is true only when all four terms are positive or true: amont's P summed over the
	 * source's flow size, aval's Dp, the source's Pk and its P utilities condition. src must be an
	 * OLogBlocWithAttributsAndUtilities, or the cast throws.
	 */
	public static Logical createDuc(final OComponentWithUtilities src, final OComponentWithFlow amont, final OComponentWithFlow aval) {
		OLogBlocWithAttributsAndUtilities compSrc = (OLogBlocWithAttributsAndUtilities) src;

		StringBuilder si = new StringBuilder();
		si.append("(");
		si.append(OExportUtils.sumT(amont.getVarNameP(src), src.getFlowSize()));
		si.append(" > 0 & ");
		si.append(aval.getVarNameDp(src));
		si.append(" > 0 & ");
		si.append(compSrc.getVarNamePk());
		si.append(" > 0 & ");
		si.append(src.getVarNameConditionUtilitiesP());
		si.append(")");

		return OExportUtils.createVar(src.getVarNameDuc(), CvtDomain.BOOL, si.toString());
	}

	/**
	 * Maps each flow component's export name to its K variable at index 0 and rewrites the
	 * formatted condition text. Logicals that are not flow components keep their names.
	 */
	public static Logical createConditionUtilitiesK(OComponentWithUtilities src) {
		String userCond = "true";
		OConditionSet set = (OConditionSet) ((OLogBlocWithUtilities) src).getProperty("Utilities");

		if (set != null && !set.isEmpty()) {
			final Set<Logical> logSet = set.getLogicals();
			final Map<String, String> tokens = new HashMap<>();

			for (final Logical logical : logSet) {
				if (logical instanceof OComponentWithFlow) {
					final String export = logical.getExport();
					final String replace = OExportUtils.getTabVar(((OComponentWithFlow) logical).getVarNameK(null), 0);
					tokens.put(export, replace);
				}
			}

			userCond = set.getFormatedText();
			userCond = getReplacedText(userCond, tokens);
		}

		return OExportUtils.createVar(src.getVarNameConditionUtilitiesK(), CvtDomain.BOOL, userCond);
	}

	/**
	 * Same steps as createConditionUtilitiesK, but each token maps to the component's P variable
	 * instead.
	 */
	public static Logical createConditionUtilitiesP(final OComponentWithUtilities src) {
		String userCond = "true";
		OConditionSet set = (OConditionSet) ((OLogBlocWithUtilities) src).getProperty("Utilities");

		if (set != null && !set.isEmpty()) {
			final Set<Logical> logSet = set.getLogicals();
			final Map<String, String> tokens = new HashMap<>();

			for (final Logical logical : logSet) {
				if (logical instanceof OComponentWithFlow) {
					final String export = logical.getExport();
					final String replace = OExportUtils.getTabVar(((OComponentWithFlow) logical).getVarNameP(null), 0);
					tokens.put(export, replace);
				}
			}

			userCond = set.getFormatedText();
			userCond = getReplacedText(userCond, tokens);
		}

		return OExportUtils.createVar(src.getVarNameConditionUtilitiesP(), CvtDomain.BOOL, userCond);
	}

}
