package Petro.Export.Blocs;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;

import Petri.Doc.PLogCst;

import Petri12.Doc.QLogTrans;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.Blocs.OLogBlocRessourceSpare;
import Petro.Doc.Blocs.OLogBlocRessourceTeam;
import Petro.Doc.OComponent;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithRdp;
import Petro.Export.OComponentExportPetri12;
import Petro.Export.OExpLogBlocWithRdp;

import Util.Bean.CvtBool;
import Util.Bean.CvtNumber;
import Util.EnumWithDesc;
import Util.Exception.GrifException;

import java.util.ArrayList;
import java.util.List;

/**
 * Exporter of a component whose model gives statistics (time spent in each state...): the
 * statistics are configured once the network is built, when they are asked.
 */
public interface OExpLogBlocWithStatistic {

	/** Configures the statistics of the model of the component in the network. */
	public void configureForStats(QDoc dstDoc, OComponentWithRdp comp) throws GrifException;

	/**
	 * Exporter of a component whose model is given by a Petri12 prototype configured by the
	 * properties of the component:
	 * <ul>
	 * <li>each property of a list (an expression or a boolean) defines the data of the model of
	 * the same name (variable or constant);
	 * <li>each condition (a set of conditions) defines a boolean variable of the model;
	 * <li>each assignment (code) is added to the assignments of a transition of the model.
	 * </ul>
	 * A component with flows gets the variables of the flows it sends to its neighbours, defined
	 * by its model when the model is connected to them.
	 */
	public static class PropertiesExporter extends OExpLogBlocWithRdp implements OExpLogBlocWithStatistic {

		/**
		 * These arrays are never null, because the constructors replace null by an empty array.
		 */
		private final String[] _flProps;
		private final String[] _condProps;
		private final String[] _condVarNames;
		private final String[] _affectProps;
		private final String[] _affectTransNames;

		/**
		 * @param flProps properties defining the data of the same name of the model
		 * @param condProps properties holding conditions
		 * @param condVarNames variables of the model defined by the conditions (same order)
		 */
		public PropertiesExporter(final String[] flProps, final String[] condProps, final String[] condVarNames) {
			// This constructor makes no assignments: both assignment arrays are empty.
			this(flProps, condProps, condVarNames, new String[0], new String[0]);
		}

		/**
		 * @param affectProps properties holding assignments
		 * @param affectTransNames transitions of the model receiving the assignments (same order)
		 */
		public PropertiesExporter(final String[] flProps, final String[] condProps, final String[] condVarNames, final String[] affectProps,
				final String[] affectTransNames) {
			_flProps = flProps == null ? new String[0] : flProps;
			_condProps = condProps == null ? new String[0] : condProps;
			_condVarNames = condVarNames == null ? new String[0] : condVarNames;
			_affectProps = affectProps == null ? new String[0] : affectProps;
			_affectTransNames = affectTransNames == null ? new String[0] : affectTransNames;
		}

		/**
		 * Creates the variables of the flows the component sends to its neighbours (K, P, N
		 * downstream, Dr, Dp upstream), set to 0 until the model is connected to them.
		 */
		@Override
		public void createVar(final DataManager dstMng, final OComponentExportPetri12.ExportMode mode, final OComponent src, final Page pageSupervisor)
				throws GrifException {
			// Only components that have flows and are nodes of the graph get placeholder flows.
			if (!(src instanceof OComponentWithFlow) || !(src instanceof LogNode))
				return;
			createPlaceHolderFlows(dstMng, (OComponentWithFlow) src);
		}

		/** Creates the flows of the component set to 0 (the model defines them when connected). */
		public static void createPlaceHolderFlows(final DataManager dstMng, final OComponentWithFlow comp) {
			final LogNode node = (LogNode) comp;
			final int n = comp.getFlowSize();
			// A side with no neighbour still gets one set of flows, named for a null neighbour
			// (see neighbours).
			final List<OComponentWithFlow> avals = neighbours(node.getNextNodes());
			final List<OComponentWithFlow> amonts = neighbours(node.getPreviousNodes());
			// Downstream neighbours get K, P and N tables of n zeros. Upstream neighbours get a Dr
			// table and a single float Dp of 0.0.
			for (OComponentWithFlow aval : avals) {
				createZeros(dstMng, comp.getVarNameK(aval), n);
				createZeros(dstMng, comp.getVarNameP(aval), n);
				createZeros(dstMng, comp.getVarNameN(aval), n);
			}
			for (OComponentWithFlow amont : amonts) {
				createZeros(dstMng, comp.getVarNameDr(amont), n);
				final String dp = comp.getVarNameDp(amont);
				if (dstMng.findByName(100, dp) == null)
					addToManager(dstMng, createVar(dp, CvtDomain.FLOAT, "0.0"));
			}
		}

		private static List<OComponentWithFlow> neighbours(final List<LogNode> nodes) {
			final List<OComponentWithFlow> lst = new ArrayList<>();
			// A neighbour linked several times counts once, and nodes without flows are ignored.
			for (LogNode node : nodes)
				if (node instanceof OComponentWithFlow && !lst.contains(node))
					lst.add((OComponentWithFlow) node);
			// The list is never empty: null stands for the missing neighbour, so the loops run
			// once.
			if (lst.isEmpty())
				lst.add(null);
			return lst;
		}

		private static void createZeros(final DataManager dstMng, final String name, final int n) {
			// A flow that already exists, under its name or as the name followed by _1_, is kept.
			// Only missing flows get zeros.
			if (dstMng.findByName(105, name) != null || dstMng.findByName(100, name) != null || dstMng.findByName(100, name + "_1_") != null)
				return;
			final List<FormatLogicals> vect = new ArrayList<>();
			// A flow size of 0 or less still gives one element.
			for (int i = 0; i < Math.max(1, n); i++)
				vect.add(new FormatLogicals("0.0"));
			createTabFlow(dstMng, name, vect);
		}

		@Override
		public void configureRdp(final QDoc docDst, final OComponentExportPetri12.ExportMode mode, final OComponentWithRdp comp, final Page dstPage,
				final OLogBlocRessourceTeam team, final OLogBlocRessourceSpare spare, final boolean contributionToLosses, final boolean withSupervisor)
				throws GrifException {
			final QNetManager qMng = (QNetManager) docDst.getLogicalManager();
			assignProperties(qMng, comp, _flProps);
			// The condition pairs and assignment pairs stop at the shorter array. A condition is
			// assigned only when the model has its variable.
			for (int i = 0; i < _condProps.length && i < _condVarNames.length; i++) {
				if (qMng.findByName(100, getVarNameFromRdp((Logical) comp, _condVarNames[i])) != null)
					assignCondition(qMng, comp, _condProps[i], _condVarNames[i]);
			}
			for (int i = 0; i < _affectProps.length && i < _affectTransNames.length; i++)
				assignAffectation(qMng, comp, _affectProps[i], _affectTransNames[i]);
		}

		@Override
		public void configureForStats(final QDoc dstDoc, final OComponentWithRdp comp) throws GrifException {
			configureForStatsOnStateVars(dstDoc, comp);
		}

		/**
		 * Defines the data of the model named as the properties (variables or constants of the
		 * prototype prefixed by the name of the component) by the values of the properties:
		 * expressions, booleans, numbers or enumerations (their rank). A property whose data is not
		 * in the model is skipped.
		 */
		public static void assignProperties(final QNetManager qMng, final OComponentWithRdp comp, final String... props) throws GrifException {
			final Logical log = (Logical) comp;
			for (String prop : props) {
				// Empty or unsupported values are skipped, and the model keeps its own data.
				final String value = getValueText(log.getProperty(prop));
				if (value == null)
					continue;
				final String name = getVarNameFromRdp(log, prop);
				final Logical var = qMng.findByName(100, name);
				// A variable of that name takes precedence over a constant of the same name.
				if (var instanceof QLogVar) {
					setVarDefine((QLogVar) var, value);
					continue;
				}
				// A constant that cannot take the value raises a GrifException naming the
				// component, the property and the value.
				final Logical cst = qMng.findByName(101, name);
				if (cst instanceof PLogCst) {
					try {
						setCstDefine((PLogCst) cst, value);
					} catch (RuntimeException e) {
						// an expression which is not a number: the constant becomes a variable of the same value
						throw new GrifException(comp.getExport() + " : " + prop + " = " + value + " : " + e.getMessage());
					}
				}
			}
		}

		/** Text of the value of a property in the network, null if it has none. */
		private static String getValueText(final Object value) {
			if (value instanceof FormatLogicals) {
				final String txt = ((FormatLogicals) value).getFormatedText();
				return (txt == null || txt.trim().isEmpty()) ? null : txt.trim();
			}
			if (value instanceof CvtBool)
				return ((CvtBool) value).Bool() ? "true" : "false";
			if (value instanceof Boolean)
				return ((Boolean) value).booleanValue() ? "true" : "false";
			if (value instanceof CvtNumber || value instanceof Number)
				return value.toString();
			// An enumeration is exported as its rank, so the third constant gives 2. An enum that
			// is not an EnumWithDesc gives null and is skipped.
			if (value instanceof EnumWithDesc && value instanceof Enum)
				return String.valueOf(((Enum<?>) value).ordinal());
			return null;
		}

		/**
		 * Adds the assignments of the property to the assignments (MsgOut) of the transition of the
		 * model; nothing is done when the property is empty or the transition is not in the model.
		 */
		protected static void assignAffectation(final QNetManager qMng, final OComponentWithRdp comp, final String prop, final String transName) {
			final Logical log = (Logical) comp;
			final FormatLogicals fl = log.getFLProperty(prop);
			final String code = fl == null ? null : fl.getFormatedText();
			if (code == null || code.trim().isEmpty())
				return;
			final Logical tr = qMng.findByName(4, getVarNameFromRdp(log, transName));
			if (!(tr instanceof QLogTrans))
				return;
			final Object old = tr.getProperty("MsgOut");
			final String oldCode = (old instanceof FormatLogicals) ? ((FormatLogicals) old).getFormatedText() : (old == null ? "" : old.toString());
			final StringBuilder sb = new StringBuilder();
			// Existing code is kept before the new code, with a semicolon added if missing.
			// Example: x = 1 followed by y = 2 gives x = 1; with y = 2 on the next line.
			if (oldCode != null && !oldCode.trim().isEmpty()) {
				sb.append(oldCode.trim());
				if (!oldCode.trim().endsWith(";"))
					sb.append(";");
				sb.append("\n");
			}
			sb.append(code.trim());
			final FormatLogicals msgOut = new FormatLogicals(sb.toString());
			// The new text is attached to the transition before it replaces the old MsgOut.
			msgOut.setParent(tr);
			tr.setProperty("MsgOut", msgOut);
		}
	}
}
