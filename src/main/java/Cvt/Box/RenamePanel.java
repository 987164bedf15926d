/*
 * Lets the user choose how copies are named: automatic names, or a find regular expression and a
 * replacement text applied to the original name. The choice and the two texts live in fields that
 * copyToCtrl shows and copyFromCtrl checks and stores. The getters hand the stored values to the
 * caller once the box is validated. Clicking either radio button enables or disables the two text
 * fields through refreshFields.
 */
package Cvt.Box;

import Cvt.Res.ResCvt;
import Cvt.Util.LogicalRenamer;

import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Choix du nommage des copies : noms automatiques, ou noms obtenus en remplacant dans le nom
 * d'origine une expression reguliere par un texte de remplacement.
 */
public class RenamePanel extends BoxDialogEXPanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts on automatic naming with empty texts, so the first opening selects the automatic
	 * button.
	 */
	private LogicalRenamer.RenamerType _choice = LogicalRenamer.RenamerType.AUTO;
	private String _find = "";
	private String _replace = "";

	private JRadioButton _autoCtrl;
	private JRadioButton _regExpCtrl;
	private CvtJTextField _findCtrl;
	private CvtJTextField _replaceCtrl;

	public RenamePanel()
	{
		super();
	}

	@Override
	public void doCreate()
	{
		_autoCtrl = new JRadioButton(ResCvt.getString("GLOBAL_AUTOMATIC"));
		_regExpCtrl = new JRadioButton(ResCvt.getString("DLG_GLOBALACTION_FIND"));
		// The group makes the two radio buttons exclusive, so exactly one choice is selected after
		// copyToCtrl.
		ButtonGroup grp = new ButtonGroup();
		grp.add(_autoCtrl);
		grp.add(_regExpCtrl);
		_findCtrl = new CvtJTextField(20);
		_replaceCtrl = new CvtJTextField(20);
		// Both buttons call refreshFields, so the text fields follow the choice as soon as the
		// user clicks.
		_autoCtrl.addActionListener(e -> refreshFields());
		_regExpCtrl.addActionListener(e -> refreshFields());

		int y = 0;
		add(_autoCtrl, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_regExpCtrl, new GBC(0, y++, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		// The left inset of 20 indents the find and replace rows under the radio buttons.
		add(new JLabel(ResCvt.getString("DLG_GLOBALACTION_FIND")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3, 20, 3, 3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_findCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
		add(new JLabel(ResCvt.getString("DLG_GLOBALACTION_REPLACE")), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(3, 20, 3, 3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_replaceCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));
	}

	private void refreshFields()
	{
		boolean regExp = _regExpCtrl.isSelected();
		_findCtrl.setEnabled(regExp);
		_replaceCtrl.setEnabled(regExp);
	}

	@Override
	public void copyToCtrl()
	{
		_autoCtrl.setSelected(_choice == LogicalRenamer.RenamerType.AUTO);
		// Any choice other than AUTO selects the expression button.
		_regExpCtrl.setSelected(_choice != LogicalRenamer.RenamerType.AUTO);
		_findCtrl.setText(_find);
		_replaceCtrl.setText(_replace);
		// setSelected does not fire action events, so the enabled state of the fields is set here
		// explicitly.
		refreshFields();
	}

	/**
	 * L'expression cherchee doit etre une expression reguliere correcte et non vide.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		if (_regExpCtrl.isSelected())
		{
			String find = _findCtrl.getText();
			// An empty expression is refused, and the error points at the find field.
			if (find.isEmpty())
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _findCtrl);
			try
			{
				// The compiled pattern is only a syntax check and is dropped. On an error the
				// pattern's description is shown, the box stays open and the stored values are
				// unchanged.
				Pattern.compile(find);
			}
			catch (PatternSyntaxException e)
			{
				throw new DialogException(e.getDescription(), _findCtrl);
			}
			_choice = LogicalRenamer.RenamerType.REGEXPR;
			_find = find;
			// The replacement is stored as typed, with no check, and may be empty.
			_replace = _replaceCtrl.getText();
		}
		else
		{
			// With automatic naming the previous find and replace texts are kept, so copyToCtrl
			// shows them again at the next opening.
			_choice = LogicalRenamer.RenamerType.AUTO;
		}
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("GLOBAL_DUPLICATE");
	}

	/**
	 * @return le nommage choisi
	 */
	public LogicalRenamer.RenamerType getChoice()
	{
		return _choice;
	}

	/**
	 * @return l'expression reguliere cherchee dans les noms
	 */
	public String getFindRegExp()
	{
		return _find;
	}

	/**
	 * @return le texte de remplacement
	 */
	public String getReplaceRegExp()
	{
		return _replace;
	}
}
