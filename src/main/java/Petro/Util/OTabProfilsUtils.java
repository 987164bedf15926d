package Petro.Util;

import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petro.Doc.Blocs.OLogBlocProcessOutput;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OLogFlow;
import Petro.Doc.PetroManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Expressions tirées des profils de production de référence, pour l'export du modèle : la
 * production de référence d'une sortie est la somme des variables "_Ref" (profil de référence) de
 * ses flux.
 */
public final class OTabProfilsUtils {

	/** Suffixe des variables de production de référence d'un flux d'une sortie. */
	public static final String REF_SUFFIX = "_Ref";
	/** Suffixe des variables de production nominale d'un flux d'une sortie sans profil de référence. */
	public static final String NOMINAL_SUFFIX = "_N";

	private OTabProfilsUtils() {
	}

	/**
	 * @return l'expression de la production de référence du composant : la somme des productions
	 *         de référence de ses flux calculés (tous ses flux s'il n'est pas une sortie), "0.0"
	 *         s'il n'en a pas
	 */
	public static String getRef(PetroManager mng, OComponentWithFlow src) {
		// Null means every flow counts; only a process output narrows the sum to its computed
		// flows.
		List<? extends Logical> computed = null;
		String suffix = REF_SUFFIX;
		if (src instanceof OLogBlocProcessOutput) {
			OLogBlocProcessOutput out = (OLogBlocProcessOutput) src;
			computed = out.getComputedFlow();
			// sans profil de référence, l'export d'une sortie n'écrit pas de variable "_Ref" : la
			// référence est alors la production nominale "_N" (voir OExpLogBlocProcessOutput)
			boolean withRef = Boolean.TRUE.equals(out.getBoolProperty(OLogBlocProcessOutput.PROP_WITH_PROFILES_REF))
					&& out.getTabProfils(OLogBlocProcessOutput.PROP_PROFILES_REF) != null;
			if (!withRef) {
				suffix = NOMINAL_SUFFIX;
			}
		}
		StringBuilder sb = new StringBuilder();
		int size = src.getFlowSize();
		for (int i = 0; i < size; i++) {
			OLogFlow flow = src.getFlow(i);
			// Flows of an output that are not in its computed list add no term to the sum.
			if (computed != null && !computed.contains(flow)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("+");
			}
			sb.append(src.getVarNameOutputFlow(i)).append(suffix);
		}
		// With no term the result is the literal "0.0"; getSumOutputsProfiles compares against
		// this exact string to skip a component.
		return sb.length() == 0 ? "0.0" : sb.toString();
	}

	/**
	 * @return l'expression de la somme des productions de référence des sorties atteintes en aval
	 *         du composant (le composant compris), "0.0" s'il n'y en a pas
	 */
	public static String getSumOutputsProfiles(PetroManager mng, OComponentWithFlow aval) {
		List<OComponentWithFlow> outputs = new ArrayList<>();
		collectOutputs(aval, outputs, new HashSet<>());
		StringBuilder sb = new StringBuilder();
		for (OComponentWithFlow out : outputs) {
			String ref = getRef(mng, out);
			// An output without reference terms adds nothing, so "0.0" never appears as a term.
			// For example, outputs giving "a_Ref" and "0.0" sum to "a_Ref".
			if ("0.0".equals(ref)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append("+");
			}
			sb.append(ref);
		}
		return sb.length() == 0 ? "0.0" : sb.toString();
	}

	private static void collectOutputs(Object node, List<OComponentWithFlow> outputs, Set<Object> visited) {
		// The visited set stops cycles and counts an output reached by two paths only once.
		if (node == null || !visited.add(node)) {
			return;
		}
		// The walk stops at an output, so nodes downstream of an output are not searched.
		if (node instanceof OLogBlocProcessOutput) {
			outputs.add((OComponentWithFlow) node);
			return;
		}
		// A node that is neither an output nor a LogNode ends this branch.
		if (node instanceof LogNode) {
			for (LogNode next : ((LogNode) node).getNextNodes()) {
				collectOutputs(next, outputs, visited);
			}
		}
	}
}
