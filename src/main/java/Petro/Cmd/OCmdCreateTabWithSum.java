package Petro.Cmd;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Doc.QLogTabProfils;
import Petri12.Doc.QLogTabProfils.ProfilsType;

import Petro.Res.ResPetro;

import Util.Exception.GrifException;
import Util.Swing.CvtOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Création d'un profil égal à la somme des profils choisis.
 * <p>
 * Les profils sommés doivent être de même nature : tous temps/valeur, ou tous par flux (avec les
 * mêmes flux). Chaque profil est une fonction en escalier du temps (sa valeur à un instant est
 * celle de la dernière ligne dont le temps est atteint, 0 avant la première) ; le profil créé a une
 * ligne à chaque instant d'un des profils, avec la somme des valeurs à cet instant.
 */
public class OCmdCreateTabWithSum extends Command {

	protected final CmdArray _cmds;
	private List<Logical> _tabs = new ArrayList<>();
	protected QLogTabProfils _createdLog = null;

	public OCmdCreateTabWithSum(Document doc) {
		super(doc);
		_cmds = new CmdArray(doc);
	}

	/** Profils à sommer (les données qui ne sont pas des profils sont ignorées). */
	public void setTabs(List<Logical> tabs) {
		// Copied, so later changes to the caller's list have no effect. Null means no profiles,
		// and firstdo then does nothing.
		_tabs = tabs == null ? new ArrayList<>() : new ArrayList<>(tabs);
	}

	/** @return le profil créé (null s'il n'a pas été créé) */
	public QLogTabProfils getCreatedLog() {
		return _createdLog;
	}

	@Override
	public void firstdo() {
		List<QLogTabProfils> tabs = new ArrayList<>();
		List<Double> coeffs = new ArrayList<>();
		for (Logical log : _tabs) {
			if (log instanceof QLogTabProfils) {
				tabs.add((QLogTabProfils) log);
				// Every profile has weight 1 here. Subclasses can call createSum with other
				// coefficients.
				coeffs.add(1.);
			}
		}
		createSum(tabs, coeffs);
	}

	/**
	 * Crée et ajoute au document le profil somme (coefficients appliqués) ; affiche une erreur et
	 * ne fait rien si les profils ne peuvent pas être sommés.
	 */
	protected void createSum(List<QLogTabProfils> tabs, List<Double> coeffs) {
		// No profile selected: nothing is created, and the command is not undoable.
		if (tabs.isEmpty()) {
			withoutEffect = true;
			return;
		}
		DataManager mng = _doc.getLogicalManager();
		QLogTabProfils sum;
		try {
			long id = mng.getLastID(107) + 1;
			String name = mng.findAvailableName("Sum", 107, id);
			sum = createSum(mng, tabs, coeffs, name, id);
		} catch (GrifException e) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getCurrentModal(), e.getMessage());
			withoutEffect = true;
			return;
		}
		CmdLogDataAdd cmd = new CmdLogDataAdd(_doc, mng, sum, true);
		cmd.firstdo();
		_cmds.add(cmd);
		_createdLog = sum;
		updateAllView();
	}

	/** @return la colonne des temps du profil */
	private static int getTimeCol(QLogTabProfils tab) {
		// Times are in column 0 and values start in column 1.
		return 0;
	}

	/** @return la première colonne de valeurs du profil */
	private static int getFirstValueCol(QLogTabProfils tab) {
		return 1;
	}

	/**
	 * Crée le profil somme.
	 *
	 * @throws GrifException si les profils sont de natures différentes, ne sont pas sommables
	 *             (profils en boucle ou en quantités) ou ne s'évaluent pas
	 */
	public static QLogTabProfils createSum(DataManager mng, List<QLogTabProfils> tabs, List<Double> coeffs, String name, long id)
			throws GrifException {
		QLogTabProfils first = tabs.get(0);
		ProfilsType type = (ProfilsType) first.getProperty(QLogTabProfils.PROP_TYPE);
		// Only TIME_VALUE and FLOWS profiles can be summed. The first profile fixes the type and
		// the column count that every other profile must match.
		if (type != ProfilsType.TIME_VALUE && type != ProfilsType.FLOWS) {
			throw new GrifException(ResPetro.getString("DLG_PANEL_TABPROFILS_SUM_TYPE_ERROR"));
		}
		int colCount = first.getColumnCount();
		for (QLogTabProfils tab : tabs) {
			if (tab.getProperty(QLogTabProfils.PROP_TYPE) != type || tab.getColumnCount() != colCount) {
				throw new GrifException(ResPetro.getString("DLG_PANEL_TABPROFILS_SUM_TYPE_ERROR"));
			}
		}
		EvaluateHelper helper = mng.getEvaluateHelper();
		// The value columns follow the time column. For example, 4 columns give 3 sums per row.
		int valueCols = colCount - getFirstValueCol(first);

		// valeurs des profils
		List<double[][]> values = new ArrayList<>();
		// A sorted union of all times. Equal times from several profiles give a single output row.
		TreeSet<Double> times = new TreeSet<>();
		for (QLogTabProfils tab : tabs) {
			// Args are stored row by row. Integer division drops an incomplete last row, e.g. 7
			// args with 3 columns give 2 rows.
			int rows = tab.getArgsCount() / colCount;
			double[][] v = new double[rows][colCount];
			for (int r = 0; r < rows; r++) {
				for (int c = 0; c < colCount; c++) {
					FormatLogicals fl = tab.getArg(r * colCount + c);
					// A missing cell counts as 0.
					v[r][c] = fl == null ? 0. : helper.evaluate(fl);
				}
				times.add(v[r][getTimeCol(tab)]);
			}
			values.add(v);
		}

		List<FormatLogicals> args = new ArrayList<>();
		for (double t : times) {
			double[] sums = new double[valueCols];
			for (int i = 0; i < values.size(); i++) {
				double[][] v = values.get(i);
				int row = -1;
				// Keeps the last row, in table order, whose time is <= t. When rows are sorted by
				// time, this is the step in force at t.
				for (int r = 0; r < v.length; r++) {
					if (v[r][0] <= t) {
						row = r;
					}
				}
				// A profile that has not started at t adds nothing.
				if (row < 0) {
					continue;
				}
				// A null coefficient counts as 1. coeffs needs one entry per profile, in the same
				// order as tabs.
				double coeff = coeffs.get(i) == null ? 1. : coeffs.get(i);
				for (int c = 0; c < valueCols; c++) {
					sums[c] += coeff * v[row][c + 1];
				}
			}
			// Each output row is the time followed by one sum per value column. For example, A =
			// (0:5, 10:7) and B = (5:2) give the rows (0:5), (5:7) and (10:9).
			args.add(new FormatLogicals(String.valueOf(t)));
			for (double s : sums) {
				args.add(new FormatLogicals(String.valueOf(s)));
			}
		}

		// The sum is a new profile of the same type. Its Args are plain number texts and do not
		// refer to the source profiles.
		QLogTabProfils sum = OCmdCreateTabProfils.createLogical(mng, name, id, type);
		sum.setProperty("Args", args);
		return sum;
	}

	@Override
	public void undo() {
		_cmds.undo();
		updateAllView();
	}

	@Override
	public void redo() {
		_cmds.redo();
		updateAllView();
	}

	@Override
	public boolean isUndoable() {
		// Undoable only when a profile was actually created.
		return !withoutEffect;
	}

	public String getXMLID() {
		return "Petro.Cmd.OCmdCreateTabWithSum";
	}
}
