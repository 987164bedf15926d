package Petro.Box;

import Cvt.Cmd.CmdArray;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Petro.Doc.LogProp.LogPropWithFormatLogicalsExpression;
import Petro.Res.ResPetro;
import Petro.Util.ConditionUser.LineModel;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Panneau de saisie d'une valeur de type {@link LogPropWithFormatLogicalsExpression} : une
 * expression ("#1 &amp; #2"...) et une liste de lignes, la ligne i étant l'argument "#i" de
 * l'expression. <br>
 * Les sous-classes décrivent le contenu d'une ligne (contrôles, lecture et écriture) ; cette
 * classe gère la liste des lignes (ajout, suppression, numérotation) et l'expression.
 */
@SuppressWarnings("serial")
public abstract class OPanelEditDataSet extends CvtJPanel
{
	/** Référence à une ligne dans l'expression : #1, #2... */
	private static final Pattern ARG_PATTERN = Pattern.compile("#([0-9]+)");

	/**
	 * Contrôles d'une ligne : le numéro de la ligne ("#i") et le bouton de suppression ; les
	 * sous-classes ajoutent les leurs.
	 */
	protected class LineCtrl
	{
		/**
		 * The label shows the line's "#i" number and is reset by updateLines.
		 */
		public JLabel _lineIdxLbl;
		public JButton _delButton;

		protected LineCtrl()
		{
		}

		/** Tous les contrôles de la ligne (retirés du panneau à la suppression de la ligne). */
		public Component[] getChilds()
		{
			return new Component[] { _lineIdxLbl, _delButton };
		}
	}

	protected DataManager _mng;
	protected Logical _log;
	protected CmdArray _cmds;

	/** Panneau contenant les lignes (créé par les sous-classes). */
	protected CvtJPanel _conditionsPane;

	/** Saisie de l'expression (créée par les sous-classes). */
	protected CvtJTextField _expression;

	/** Les lignes, dans l'ordre des arguments. */
	protected List<LineCtrl> _lines = new ArrayList<LineCtrl>();

	protected OPanelEditDataSet()
	{
		super();
	}

	/** Arguments (non compilés) correspondant aux lignes. */
	protected abstract List<FormatLogicals> computeFLs(List<LineModel> lines);

	/** Lignes correspondant aux arguments de la valeur. */
	protected abstract List<LineModel> computeLines(LogPropWithFormatLogicalsExpression set);

	/** Nouvelle instance (vide) de contrôles de ligne. */
	protected abstract LineCtrl newLineCtrlInstance();

	/** Place les contrôles de la ligne dans {@link #_conditionsPane}, à la rangée y. */
	protected abstract void addLineToPanel(LineCtrl line, int y);

	/** Ajoute une ligne initialisée avec le contenu de lineds. */
	protected abstract void addNewLine(LineModel lineds);

	/** Lecture de la ligne saisie ; DialogException si la saisie est incorrecte. */
	protected abstract LineModel getLineModel(LineCtrl lineCond) throws DialogException;

	/**
	 * Initialisation du panneau avec la valeur à éditer (null : valeur vide). Les lignes existantes
	 * sont remplacées.
	 */
	public void init(DataManager mng, Logical log, LogPropWithFormatLogicalsExpression dataSet, CmdArray otherCmds)
	{
		_mng = mng;
		_log = log;
		_cmds = otherCmds;

		// Lines already present are dropped before the value's lines are added, so calling init
		// again does not pile them up.
		removeAllLines();

		String expr = "";
		if (dataSet != null && dataSet.getExpression() != null)
		{
			expr = dataSet.getExpression().getFormatedText();
			if (expr == null)
				expr = "";
		}
		// The field may be null when the subclass has not created it yet.
		if (_expression != null)
			_expression.setText(expr);

		if (dataSet != null)
		{
			for (LineModel line : computeLines(dataSet))
				addNewLine(line);
		}
		// This sets the line numbers and places every line in the panel.
		updateLines();
	}

	/**
	 * Crée les contrôles communs d'une ligne : son numéro et le bouton qui la supprime.
	 */
	protected void makeNewLine(final LineCtrl lineCtrl)
	{
		lineCtrl._lineIdxLbl = new JLabel();
		lineCtrl._delButton = new JButton(ResIcon.getIcon("REMOVE"));
		lineCtrl._delButton.setToolTipText(ResPetro.getString("DLG_DATASET_DELETE_LINE"));
		lineCtrl._delButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The line is removed by identity, so the button still targets its own line after
				// renumbering.
				removeLine(lineCtrl);
			}
		});
	}

	/** Ajoute une nouvelle ligne (vide) en fin de liste et la retourne. */
	protected LineCtrl addNewLine()
	{
		LineCtrl line = newLineCtrlInstance();
		makeNewLine(line);
		// The new line goes last, so its number is the new size: with 2 lines, it becomes "#3".
		_lines.add(line);
		updateLines();
		return line;
	}

	/** Supprime une ligne ; les lignes suivantes sont renumérotées. */
	protected void removeLine(LineCtrl line)
	{
		// A line that is no longer in the list is ignored. Removing a line does not rewrite the
		// expression, so with 3 lines, deleting #2 makes the old #3 become #2.
		if (!_lines.remove(line))
			return;
		updateLines();
	}

	/** Supprime toutes les lignes. */
	protected void removeAllLines()
	{
		_lines.clear();
		// If the pane is not created yet, only the list is cleared.
		if (_conditionsPane != null)
			_conditionsPane.removeAll();
	}

	/** Replace toutes les lignes dans le panneau et met à jour leur numéro. */
	protected void updateLines()
	{
		if (_conditionsPane == null)
			return;
		// Everything is removed and added back in list order, so panel row y always matches _lines
		// index y.
		_conditionsPane.removeAll();
		for (int i = 0; i < _lines.size(); i++)
		{
			LineCtrl line = _lines.get(i);
			// Numbers start at 1: index 0 shows "#1".
			line._lineIdxLbl.setText("#" + (i + 1));
			addLineToPanel(line, i);
		}
		_conditionsPane.revalidate();
		_conditionsPane.repaint();
	}

	/**
	 * Texte de l'expression saisie. Vide : erreur si errIfEmpty, sinon "#1" avec une seule ligne
	 * (l'expression est la ligne) et "" sans ligne. Chaque #i doit désigner une ligne existante.
	 */
	protected String getExpression(boolean errIfEmpty) throws DialogException
	{
		String txt = _expression == null ? "" : _expression.getText();
		txt = txt == null ? "" : txt.trim();
		if (txt.isEmpty())
		{
			if (errIfEmpty)
				throw new DialogException(ResPetro.getString("DLG_DATASET_EXPRESSION_EMPTY"), _expression);
			// With a single line the empty expression means that line ("#1"); with several lines
			// it gives "".
			return _lines.size() == 1 ? "#1" : "";
		}
		Matcher m = ARG_PATTERN.matcher(txt);
		while (m.find())
		{
			int idx = Integer.parseInt(m.group(1));
			// Every reference must be between 1 and the line count: with 2 lines, "#1 & #3" fails
			// on "#3", and "#0" always fails.
			if (idx < 1 || idx > _lines.size())
				throw new DialogException(ResPetro.msgFormat("DLG_DATASET_EXPRESSION_UNKNOWN_LINE", m.group()), _expression);
		}
		return txt;
	}

	/** Les lignes saisies, dans l'ordre ; DialogException sur la première ligne incorrecte. */
	protected List<LineModel> getLineModels() throws DialogException
	{
		List<LineModel> lines = new ArrayList<LineModel>();
		for (LineCtrl line : _lines)
			lines.add(getLineModel(line));
		return lines;
	}

	/**
	 * Objet choisi dans une liste de la ligne. Un Logical doit exister dans le gestionnaire (pour
	 * une liste {@link JComboBoxWithUndef}), un texte saisi ou une absence de choix est une erreur.
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getSelectedData(JComboBox combo) throws DialogException
	{
		Object o = combo.getSelectedItem();
		// A String is text typed into an editable combo rather than a chosen item, so it is
		// rejected like an empty choice.
		if (o == null || o instanceof String)
			throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), combo);
		if (o instanceof Logical)
		{
			// For this combo type with an editable model, the result is its selected data rather
			// than the raw item, and the manager check below is skipped.
			if (combo instanceof JComboBoxWithUndef && combo.getModel() instanceof OLogComboModelEditable)
				return (T) ((JComboBoxWithUndef) combo).getSelectedData();
			Logical log = (Logical) o;
			// A Logical must still be registered in the manager under its own data type.
			if (_mng != null && !_mng.contains(log.getDataType(), log))
				throw new DialogException(ResCvt.getString("VERIFY_DEFINE_DETACH"), combo);
		}
		return (T) o;
	}
}
