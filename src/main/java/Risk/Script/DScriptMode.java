/*
 * Two script modes, preventive and protective, whose filter collects the laws of barriers reached
 * from the ERC state node on the current page. Each call resets a shared flag bit on logicals of
 * types 301, 302 and 304, propagates it from the ERC, and keeps the laws of the flagged barriers.
 */
package Risk.Script;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Logical.Logical;
import Cvt.Script.ScriptContext;
import Cvt.Script.ScriptMode;

import Risk.Doc.DLogBarrierNode;
import Risk.Doc.DLogStateNode;
import Risk.Doc.DToolState;

import Util.Collection.TreeRank;

import java.util.Iterator;
import java.util.SortedSet;
import java.util.function.Function;

public abstract class DScriptMode {

	private static final long SCRIPT_FLAG = 2048L;

	public static final ScriptMode MODE_BARRIERS_PREVENTIVE = new ScriptMode("preventive",
			"SCRIPT_MODE_BARRIER_PREVENTIVE", "SCRIPT_MODE_BARRIER_PREVENTIVE_TOOLTIP",
			createFilterMode(true));

	public static final ScriptMode MODE_BARRIERS_PROTECTIVE = new ScriptMode("protective",
			"SCRIPT_MODE_BARRIER_PROTECTIVE", "SCRIPT_MODE_BARRIER_PROTECTIVE_TOOLTIP",
			createFilterMode(false));

	private final static SortedSet<Logical> getBarriers(ScriptContext context, boolean isPreventive) {
		Document doc = context.getDoc();
		Page page = context.getPage();
		Iterator iterator = doc.getLogicalManager().iterator(304);
		// Takes the first state node on the context page with CCE set; if there is none, the
		// filter returns null, not an empty set.
		DLogStateNode erc = null;
		//check if it is an ERC
		while (iterator.hasNext()) {
			DLogStateNode node = (DLogStateNode) iterator.next();
			DToolState state = (DToolState) doc.getMediator().getGraph(node);
			if (state.getParentPage() == page && node.getBoolProperty("CCE")) {
				erc = node;
				break;
			}
		}
		if (erc == null)
			return null;
		// Resetting first keeps marks from an earlier run, possibly in the other mode, out of the
		// result.
		doc.getLogicalManager().resetFlagBinLogicals(SCRIPT_FLAG, 301, 302, 304);
		erc.propageFlagOnStateNode(SCRIPT_FLAG, isPreventive, !isPreventive, true);
		// As a sorted set, it holds a law shared by several barriers only once.
		SortedSet<Logical> laws = new TreeRank();
		for (Object obj : doc.getLogicalManager().collect(301)) {
			DLogBarrierNode node = (DLogBarrierNode) obj;
			if (node.getBarrierLaw() != null && node.matchFlag(SCRIPT_FLAG))
				laws.add(node.getBarrierLaw());
		}
		return laws;
	}

	public final static Function<ScriptContext, SortedSet<Logical>> createFilterMode(boolean isPreventive) {
		return new Function<ScriptContext, SortedSet<Logical>>() {

			@Override
			public SortedSet<Logical> apply(ScriptContext context) {
				return getBarriers(context, isPreventive);
			}
		};
	}
}
