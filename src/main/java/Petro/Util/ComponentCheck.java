package Petro.Util;

import Cvt.Cmd.CmdArray;
import Cvt.Law.Law;
import Cvt.Law.Param;
import Cvt.Law.ParamLaw;
import Cvt.Law.ParamNamed;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsVerifyHelper;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Petro.Util.Compiler.OHelpVerifyEvaluation;

import Util.Exception.DialogException;
import Util.Exception.GrifException;
import Util.Exception.UserInterruptException;
import Util.Math.Interval;

import com.total.moca.MoKSimulator;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

/**
 * Contrôles de saisie des boîtes d'édition Petro.
 * <p>
 * Chaque contrôle lit la valeur dans un champ de texte ou dans une cellule d'une table (indices du
 * modèle), la vérifie, et lève une {@link DialogException} qui désigne le composant fautif si la
 * valeur n'est pas correcte. Les vérifications de syntaxe passent par le vérificateur du
 * gestionnaire ({@link DataManager#getSyntaxVerifyHelper()}), qui peut proposer de créer les données
 * manquantes : les créations sont rangées dans le tableau de commandes donné.
 */
public final class ComponentCheck {

	/** Cible des expressions vérifiées (expression numérique). */
	private static final int EXPRESSION_TARGET = 1;

	private ComponentCheck() {
	}

	// =================================================================================================
	// Expressions (variables admises)

	/**
	 * Vérifie la syntaxe de l'expression saisie dans le champ : variables et constantes du modèle
	 * sont admises. Un champ vide est accepté.
	 */
	public static void checkVariable(DataManager mng, CmdArray cmds, JTextComponent ctrl) throws DialogException {
		verify(mng, cmds, false, ctrl.getText(), ctrl);
	}

	/**
	 * Vérifie la syntaxe de l'expression contenue dans la cellule (indices du modèle) : variables et
	 * constantes du modèle sont admises. Une cellule vide est acceptée.
	 */
	public static void checkVariable(DataManager mng, CmdArray cmds, JTable table, int row, int col) throws DialogException {
		String code = getCellText(table, row, col);
		try {
			verify(mng, cmds, false, code, table);
		} catch (UserInterruptException e) {
			throw e;
		} catch (DialogException e) {
			CvtJXTable.throwError(e.getMessage(), table, code, toViewRow(table, row), toViewCol(table, col));
		}
	}

	// =================================================================================================
	// Constantes

	/**
	 * Vérifie que l'expression de la cellule (indices du modèle) ne fait appel qu'à des constantes.
	 */
	public static void checkConstant(DataManager mng, CmdArray cmds, JTable table, int row, int col) throws DialogException {
		String code = getCellText(table, row, col);
		try {
			checkConstant(mng, cmds, table, code);
		} catch (UserInterruptException e) {
			throw e;
		} catch (DialogException e) {
			CvtJXTable.throwError(e.getMessage(), table, code, toViewRow(table, row), toViewCol(table, col));
		}
	}

	/**
	 * Vérifie que l'expression ne fait appel qu'à des constantes.
	 *
	 * @param cmds commandes où ranger les constantes créées à la demande de l'utilisateur ; si null,
	 *            aucune donnée n'est créée et un nom inconnu est une erreur
	 * @param src composant désigné par l'erreur (peut être null)
	 */
	public static void checkConstant(DataManager mng, CmdArray cmds, Component src, String code) throws DialogException {
		if (cmds != null) {
			verify(mng, cmds, true, code, src);
			return;
		}
		if (code == null || code.trim().isEmpty()) {
			return;
		}
		try {
			verifyConstantNoCreate(mng, code);
		} catch (GrifException e) {
			throw new DialogException(e, src);
		}
	}

	/**
	 * Valeur d'une expression constante (nombre ou expression de constantes du modèle).
	 *
	 * @throws GrifException si l'expression est vide, fait appel à une variable ou ne s'évalue pas
	 */
	public static double getCstValue(DataManager mng, String code) throws GrifException {
		if (code == null || code.trim().isEmpty()) {
			throw new GrifException(ResCvt.getString("VERIFY_DEFINE_EMPTY"));
		}
		verifyConstantNoCreate(mng, code);
		double value = mng.getEvaluateHelper().evaluate(code);
		if (Double.isNaN(value)) {
			throw new GrifException(ResCvt.getString("VERIFY_DOUBLE_CST") + " : " + code);
		}
		return value;
	}

	// =================================================================================================
	// Valeurs de cellules

	/**
	 * Vérifie que la cellule (indices du modèle) est renseignée.
	 */
	public static void checkNotNull(DataManager mng, JTable table, int row, int col) throws DialogException {
		Object val = table.getModel().getValueAt(row, col);
		if (val == null || val.toString().trim().isEmpty()) {
			CvtJXTable.throwError(ResCvt.getString("VERIFY_DEFINE_EMPTY"), table, val, toViewRow(table, row), toViewCol(table, col));
		}
	}

	/**
	 * Vérifie l'expression de la cellule (indices du modèle) comme {@link #checkVariable}, puis,
	 * si elle se réduit à une constante, que sa valeur est une fraction comprise entre 0 et 1.
	 */
	public static void checkPrct(DataManager mng, CmdArray cmds, JTable table, int row, int col) throws DialogException {
		checkVariable(mng, cmds, table, row, col);
		String code = getCellText(table, row, col);
		if (code.isEmpty()) {
			return;
		}
		Double value = getCstValueOrNull(mng, code);
		if (value != null) {
			StringBuilder err = new StringBuilder();
			if (!Interval.PROBABILITY.verify(value, err)) {
				String msg = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + (err.length() > 0 ? " " + err : "");
				CvtJXTable.throwError(msg, table, code, toViewRow(table, row), toViewCol(table, col));
			}
		}
	}

	/**
	 * Vérifie que la cellule (indices du modèle) contient le nom d'un Logical existant du type donné.
	 *
	 * @param allowEmpty true si une cellule vide est acceptée
	 */
	public static void checkLogical(DataManager mng, int dataType, JTable table, int row, int col, boolean allowEmpty) throws DialogException {
		Object val = table.getModel().getValueAt(row, col);
		String name = val == null ? "" : val.toString().trim();
		if (name.isEmpty()) {
			if (!allowEmpty) {
				CvtJXTable.throwError(ResCvt.getString("VERIFY_DEFINE_EMPTY"), table, val, toViewRow(table, row), toViewCol(table, col));
			}
			return;
		}
		if (val instanceof Logical) {
			Logical log = (Logical) val;
			if (log.getDataType() == dataType) {
				return;
			}
		}
		Logical log = mng.findByName(dataType, name);
		if (log == null) {
			log = mng.findByNamespace(dataType, name);
		}
		if (log == null) {
			String msg = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : " + name + " (" + mng.getTypeName(dataType) + ")";
			CvtJXTable.throwError(msg, table, val, toViewRow(table, row), toViewCol(table, col));
		}
	}

	/**
	 * Vérifie que la cellule (indices du modèle) contient un entier strictement positif.
	 */
	public static void checkPositiveLong(DataManager mng, JTable table, int row, int col) throws DialogException {
		Object val = table.getModel().getValueAt(row, col);
		long value;
		try {
			if (val instanceof Number) {
				value = ((Number) val).longValue();
				if (val instanceof Double || val instanceof Float) {
					double d = ((Number) val).doubleValue();
					if (d != Math.rint(d)) {
						throw new NumberFormatException(String.valueOf(d));
					}
				}
			} else if (val != null) {
				value = Long.parseLong(val.toString().trim());
			} else {
				throw new NumberFormatException();
			}
		} catch (NumberFormatException e) {
			CvtJXTable.throwError(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"), table, val, toViewRow(table, row), toViewCol(table, col));
			return;
		}
		if (value <= 0) {
			CvtJXTable.throwError(ResCvt.getString("VERIFY_GLOBAL_STRIC_POSITIVE_NUMBER_ERROR"), table, val, toViewRow(table, row), toViewCol(table, col));
		}
	}

	// =================================================================================================
	// Lois

	/**
	 * Vérifie les paramètres d'une loi : chaque paramètre obligatoire est renseigné et chaque
	 * expression est syntaxiquement correcte (variables admises). Les sous-lois sont vérifiées de
	 * la même façon.
	 */
	public static void checkLaw(DataManager mng, CmdArray cmds, Law law, Component parent) throws DialogException {
		if (law == null) {
			return;
		}
		int nbr = law.getNbrParam();
		for (int i = 0; i < nbr; i++) {
			Param param = law.getParamAt(i);
			if (param == null) {
				continue;
			}
			if (param instanceof ParamLaw) {
				checkLaw(mng, cmds, ((ParamLaw) param).getLaw(), parent);
			} else if (param instanceof ParamNamed) {
				FormatLogicals fl = ((ParamNamed) param).getExpression();
				String code = fl == null ? "" : fl.getFormatedText();
				if (code == null || code.trim().isEmpty()) {
					if (law.getManager().isFacultativParam(param.getID())) {
						continue;
					}
					throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY") + " : "
							+ law.getManager().getParamLabel(param.getID()), parent);
				}
				verify(mng, cmds, false, code, parent);
			}
		}
	}

	// =================================================================================================
	// Outils

	/**
	 * Vérification de syntaxe par le vérificateur du gestionnaire. Les erreurs (et les avertissements
	 * refusés) deviennent une DialogException sur le composant ; l'interruption par l'utilisateur
	 * devient une UserInterruptException.
	 */
	private static void verify(DataManager mng, CmdArray cmds, boolean cst, String code, Component src) throws DialogException {
		if (code == null || code.trim().isEmpty()) {
			return;
		}
		CmdArray c = cmds != null ? cmds : new CmdArray(mng.getDoc());
		FormatLogsVerifyHelper helper = mng.getSyntaxVerifyHelper();
		boolean correct;
		try {
			correct = helper.verifySyntax(mng, c, cst, EXPRESSION_TARGET, false, code);
		} catch (GrifException e) {
			throw new DialogException(e, src);
		}
		if (helper.getUserInterrupt()) {
			throw new UserInterruptException(null, src);
		}
		if (!correct) {
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR") + " : " + code, src);
		}
	}

	/**
	 * Vérifie, sans rien créer ni interroger l'utilisateur, que l'expression ne fait appel qu'à des
	 * constantes existantes du modèle.
	 */
	private static void verifyConstantNoCreate(DataManager mng, String code) throws GrifException {
		OHelpVerifyEvaluation h = new OHelpVerifyEvaluation();
		h.clearErrors();
		h.setUserInterrupt(false);
		h.setManager(mng);
		h.setTarget(EXPRESSION_TARGET);
		h.setConstant(true);
		h.setNoCreate(true);
		h.setAutoCreate(false);
		h.setCmds(null);
		h.setCode(code);
		try {
			MoKSimulator.verifyCode(h);
		} catch (Exception e) {
			throw new GrifException(ResCvt.getString("VERIFY_DOUBLE_CST") + " : " + code + "\n" + e.getMessage());
		}
		if (h.hasErrors() || !h.getMissingDatas().isEmpty()) {
			throw new GrifException(ResCvt.getString("VERIFY_DOUBLE_CST") + " : " + code
					+ (h.hasErrors() ? "\n" + h.getErrors() : ""));
		}
	}

	/** @return la valeur si l'expression est constante, null sinon. */
	private static Double getCstValueOrNull(DataManager mng, String code) {
		try {
			return getCstValue(mng, code);
		} catch (GrifException e) {
			return null;
		}
	}

	private static String getCellText(JTable table, int row, int col) {
		Object val = table.getModel().getValueAt(row, col);
		if (val == null) {
			return "";
		}
		if (val instanceof FormatLogicals) {
			String txt = ((FormatLogicals) val).getFormatedText();
			return txt == null ? "" : txt;
		}
		return val.toString();
	}

	private static int toViewRow(JTable table, int row) {
		int v = row;
		try {
			v = table.convertRowIndexToView(row);
		} catch (IndexOutOfBoundsException e) {
			// modèle non trié : indice inchangé
		}
		return v < 0 ? row : v;
	}

	private static int toViewCol(JTable table, int col) {
		int v = table.convertColumnIndexToView(col);
		return v < 0 ? col : v;
	}
}
