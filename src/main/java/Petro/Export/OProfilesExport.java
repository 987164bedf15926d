package Petro.Export;

import Cvt.Graphic.Page;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Cmd.CmdCreateProfilGroup;
import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogVar;
import Petri12.Doc.QNetManager;

import Petro.Doc.LogProp.OTabProfile;
import Petro.Doc.OComponentWithFlow;
import Petro.Doc.OComponentWithProfile;
import Petro.Doc.OLogFlow;
import Petro.Doc.OLogVar;
import Petro.Doc.PetroManager;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;

/**
 * Export of the profiles (values changing along time) to the Petri12 network. A profiled variable
 * follows a table of profiles (time, value) through a group built by {@link CmdCreateProfilGroup}.
 * A table of profiles of flows (time, then one column per flow) is split into one table of
 * profiles (time, value) per flow, created once in the network.
 * <p>
 * The exporter belongs to the export data of a Petro document and is used again from one export
 * to the next.
 */
public class OProfilesExport {

	/** Suffix of the variables following the profile of a flow. */
	public static final String PROFILED_FLOW_SUFFIX = "_prof";

	/**
	 * Profiles the variable var of the network by the time-value table of profiles of the Petro
	 * variable varPetro.
	 */
	public void exportTimeValueProfils(final PetroManager petroMng, final QNetManager qMng, final Page dstPage, final QLogVar var, final OLogVar varPetro,
			final QLogTabProfils tabProfilsPetro) {
		// A table already in the network under the same name is reused, so variables profiled by
		// one Petro table share one network table.
		final QLogTabProfils tab = getOrCloneTab(qMng, tabProfilsPetro);
		createProfilGroup(qMng, dstPage, var, tab);
	}

	/**
	 * Profiles the variable var of the network by the column of the flow of the table of profiles
	 * of flows.
	 *
	 * @param name name of the table of profiles, base of the name of the table created for the flow
	 */
	public void exportFlowProfils(final PetroManager petroMng, final QNetManager qMng, final Page dstPage, final QLogVar var, final QLogTabProfils tabProfilsPetro,
			final OLogFlow flow, final String name) {
		final QLogTabProfils tab = getFlowTab(qMng, tabProfilsPetro, flow, name);
		// The flow has no column in the table: the variable is left without profile.
		if (tab == null) {
			Loggeur.log(Loggeur.WARNING, "No column for the flow " + flow.getExport() + " in the profiles " + name);
			return;
		}
		createProfilGroup(qMng, dstPage, var, tab);
	}

	/**
	 * Defines the array of flows exportName of the component (for instance its reference
	 * quantity Qt) by its profiles: for each flow, a variable follows the column of the flow of
	 * the table of profiles, and the element of the flow is this variable times the coefficient of
	 * the profiles. Without profile, the array is created with 0.0 when missing.
	 *
	 * @param aval the downstream neighbour the profiles are given for
	 */
	public void exportFlowProfils(final PetroManager petroMng, final QNetManager qMng, final Page dstPage, final OComponentWithProfile comp,
			final OComponentWithFlow aval, final OTabProfile profils, final String exportName) {
		// A null or empty profile is treated as no profile.
		final QLogTabProfils tabPetro = (profils == null || profils.isEmpty()) ? null : profils.getTabProfils();
		if (tabPetro == null) {
			// no profile: the quantities are 0.0
			final int n = comp.getFlowSize();
			// An existing array is left as it is; only a missing one is created with zeros.
			if (!existsTabFlow(qMng, exportName, n)) {
				final List<FormatLogicals> zeros = new ArrayList<>();
				for (int i = 0; i < n; i++)
					zeros.add(new FormatLogicals("0.0"));
				OExportUtils.createTabFlow(qMng, exportName, zeros);
			}
			return;
		}
		final FormatLogicals coeffFL = profils.getCoeff();
		// A missing or blank coefficient gives 1.0.
		final String coeff = (coeffFL == null || coeffFL.getFormatedText() == null || coeffFL.getFormatedText().trim().isEmpty()) ? "1.0"
				: coeffFL.getFormatedText().trim();

		final int n = comp.getFlowSize();
		final List<FormatLogicals> defines = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			final OLogFlow flow = comp.getFlow(i);
			// The network table is named "<table>_<flow>". A null flow or a flow without column
			// gives 0.0.
			final QLogTabProfils tab = flow == null ? null : getFlowTab(qMng, tabPetro, flow, tabPetro.getExport());
			if (tab == null) {
				defines.add(new FormatLogicals("0.0"));
				continue;
			}
			// For example, "Qt" and the second flow give "Qt_prof_2_".
			final String varName = exportName + PROFILED_FLOW_SUFFIX + "_" + (i + 1) + "_";
			QLogVar var = (QLogVar) qMng.findByName(100, varName);
			// An existing variable is reused without a second profile group, so an export run
			// again does not profile it twice.
			if (var == null) {
				var = new QLogVar(varName, 0.0);
				OExportUtils.addToManager(qMng, var);
				createProfilGroup(qMng, dstPage, var, tab);
			}
			// The coefficient is bracketed so an expression multiplies as a whole. For example,
			// coefficient "2.0" gives "(2.0) * Qt_prof_1_".
			defines.add(new FormatLogicals("(" + coeff + ") * " + varName));
		}
		// An existing array gets its definitions replaced; otherwise the array is created.
		if (existsTabFlow(qMng, exportName, n))
			OExportUtils.setTabFlowDefine(qMng, exportName, defines);
		else
			OExportUtils.createTabFlow(qMng, exportName, defines);
	}

	private static boolean existsTabFlow(final DataManager qMng, final String name, final int n) {
		if (OExportUtils.isTabsFlow())
			return qMng.findByName(105, name) != null;
		// In scalar mode the array exists when its first element "<name>_1_" exists. With n = 0 it
		// never exists.
		return n > 0 && qMng.findByName(100, name + "_1_") != null;
	}

	private static void createProfilGroup(final QNetManager qMng, final Page dstPage, final QLogVar var, final QLogTabProfils tab) {
		final CmdCreateProfilGroup cmd = new CmdCreateProfilGroup(qMng.getDoc());
		cmd.setVariable(var);
		cmd.setProfil(tab);
		cmd.setCurrentPage(dstPage);
		cmd.firstdo();
	}

	/** The table of the network of the same name, cloned from the one of Petro when missing. */
	private static QLogTabProfils getOrCloneTab(final QNetManager qMng, final QLogTabProfils tabPetro) {
		final Logical found = qMng.findByName(107, tabPetro.getExport());
		if (found instanceof QLogTabProfils)
			return (QLogTabProfils) found;
		final QLogTabProfils clone = (QLogTabProfils) tabPetro.createUncompiledClone();
		clone.setDoc(qMng.getDoc());
		// The new table takes the next free ID after the largest one in use.
		clone.setProperty("ID", new CvtLong(qMng.getLastID(107) + 1));
		qMng.addLogical(clone);
		return clone;
	}

	/**
	 * The time-value table of the column of the flow, created in the network the first time:
	 * "name_flow", loop table when the profiles of flows loop.
	 */
	private static QLogTabProfils getFlowTab(final QNetManager qMng, final QLogTabProfils tabPetro, final OLogFlow flow, final String name) {
		final String tabName = name + "_" + flow.getExport();
		final Logical found = qMng.findByName(107, tabName);
		if (found instanceof QLogTabProfils)
			return (QLogTabProfils) found;

		final int colCount = tabPetro.getColumnCount();
		final int col = getFlowColumn(tabPetro, flow, colCount);
		// Also keeps the division below from dividing by zero.
		if (col < 0 || colCount <= 0)
			return null;
		final boolean loop = tabPetro.isLoopProfile();
		// Integer division drops a trailing incomplete row. For example, 10 args in 3 columns give
		// 3 rows.
		final int nbRows = tabPetro.getArgsCount() / colCount;
		final List<FormatLogicals> args = new ArrayList<>();
		for (int r = 0; r < nbRows; r++) {
			// Row r starts at r * colCount, and its time is in column 0. For example, with
			// colCount 4, col 2 and row 1, the time is arg 4, the value arg 6, and the loop column
			// arg 7.
			args.add(new FormatLogicals(text(tabPetro.getArg(r * colCount))));
			args.add(new FormatLogicals(text(tabPetro.getArg(r * colCount + col))));
			if (loop)
				args.add(new FormatLogicals(text(tabPetro.getArg(r * colCount + colCount - 1))));
		}

		final QLogTabProfils tab = new QLogTabProfils(loop ? QLogTabProfils.ProfilsType.TIME_VALUE_LOOP : QLogTabProfils.ProfilsType.TIME_VALUE);
		tab.setProperty("Name", tabName);
		tab.setProperty("AutoName", new CvtBool(false));
		// Three columns (time, value, loop) for a looping table, otherwise two.
		tab.setProperty(QLogTabProfils.PROPERTY_COL_COUNT, new CvtLong(loop ? 3L : 2L));
		tab.setProperty(QLogTabProfils.PROP_ARGS, args);
		tab.setProperty("Domain", CvtDomain.FLOAT);
		tab.setDoc(qMng.getDoc());
		tab.setProperty("ID", new CvtLong(qMng.getLastID(107) + 1));
		qMng.addLogical(tab);
		return tab;
	}

	private static String text(final FormatLogicals fl) {
		if (fl == null)
			return "0.0";
		final String txt = fl.getFormatedText();
		// A null or blank cell becomes "0.0".
		return (txt == null || txt.trim().isEmpty()) ? "0.0" : txt.trim();
	}

	/** Column of the flow in the table of profiles of flows (the first column is the time), -1 if none. */
	@SuppressWarnings("unchecked")
	private static int getFlowColumn(final QLogTabProfils tab, final OLogFlow flow, final int colCount) {
		final List<FormatLogicals> names = (List<FormatLogicals>) tab.getProperty(QLogTabProfils.PROPERTY_COL_NAMES);
		if (names == null)
			return -1;
		// The names may leave out the time column. With fewer names than columns, name j is column
		// j + 1; for example, three columns and names [A, B] put A in column 1.
		final int offset = names.size() >= colCount ? 0 : 1;
		for (int j = 0; j < names.size(); j++) {
			final FormatLogicals fl = names.get(j);
			if (fl == null)
				continue;
			final Logical log = fl.getFirstLogical();
			final String txt = fl.getFormatedText();
			final String name = txt == null ? "" : txt.trim();
			// A column matches when it references the flow itself, or when its unquoted name is
			// the export name of the flow.
			if (log == flow || (!name.isEmpty() && flow.getExport().equals(DataManager.unQuote(name)))) {
				final int col = j + offset;
				// Column 0 is the time and never a flow; an out-of-range column gives -1.
				return (col > 0 && col < colCount) ? col : -1;
			}
		}
		return -1;
	}
}
