package Cvt.Util.Swing.textComponent;

import Cvt.Box.BoxCreateVarCst;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Math.NoUnit;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;

import java.awt.BorderLayout;
import java.awt.Window;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/**
 * Champ de saisie d'une valeur ou d'un nom de paramètre, suivi d'un bouton qui crée un paramètre
 * (une constante) : la boîte de création s'ouvre avec la valeur saisie, le paramètre créé est
 * ajouté au document par des commandes enregistrées dans la liste de commandes donnée
 * ({@link #setUndoableCmd(CmdArray)}), et son nom remplace la valeur dans le champ.
 * <p>
 * Le champ a la complétion et les tooltips du manager donné à {@link #init(DataManager)}.
 */
public class CvtJTextFieldWithButton extends JPanel
{
	private static final long serialVersionUID = 1L;

	/** Type des constantes. */
	private static final int CST_TYPE = 101;

	private final CvtJTextField _textField;
	private final JButton _button;
	private DataManager _mng;
	private CmdArray _cmds;

	/**
	 * @param columns largeur du champ en caractères
	 */
	public CvtJTextFieldWithButton(int columns)
	{
		this(new CvtJTextField(columns));
	}

	/**
	 * @param textField le champ à utiliser
	 */
	public CvtJTextFieldWithButton(CvtJTextField textField)
	{
		super(new BorderLayout(2, 0));
		setOpaque(false);
		_textField = textField;
		_button = new JButton(ResIcon.getIcon("ADD_NEW"));
		_button.setToolTipText(ResCvt.getString("DLG_VAR_CST_CREATION"));
		_button.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		// Not focusable, so clicking the button does not take the focus away from the text field.
		_button.setFocusable(false);
		// Starts disabled; only updateButton enables it, once a manager is set.
		_button.setEnabled(false);
		_button.addActionListener(e -> createParameter());
		add(_textField, BorderLayout.CENTER);
		add(_button, BorderLayout.EAST);
	}

	/**
	 * Complétion et tooltips sur les données du manager, qui reçoit aussi les paramètres créés.
	 */
	public void init(DataManager mng)
	{
		_mng = mng;
		if (mng != null)
			CvtTextComponentFactory.init(_textField, mng);
		updateButton();
	}

	/**
	 * Complétion limitée aux mots donnés, tooltips sur les données du manager.
	 */
	public void init(DataManager mng, Collection<Object> completionList)
	{
		_mng = mng;
		if (mng != null)
			CvtTextComponentFactory.init(_textField, mng, completionList);
		updateButton();
	}

	/**
	 * @param cmds liste où sont enregistrées les commandes de création de paramètre ; null pour
	 *        les enregistrer directement dans l'historique du document
	 */
	public void setUndoableCmd(CmdArray cmds)
	{
		_cmds = cmds;
	}

	public CvtJTextField getTextField()
	{
		return _textField;
	}

	public Document getDocument()
	{
		return _textField.getDocument();
	}

	public String getText()
	{
		return _textField.getText();
	}

	public void setText(String text)
	{
		_textField.setText(text);
	}

	@Override
	public void setToolTipText(String text)
	{
		super.setToolTipText(text);
		// _textField is still null if this runs from the superclass constructor, before the field
		// is assigned.
		if (_textField != null)
			_textField.setToolTipText(text);
	}

	public void setEditable(boolean editable)
	{
		_textField.setEditable(editable);
		updateButton();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		_textField.setEnabled(enabled);
		updateButton();
	}

	private void updateButton()
	{
		// Enabled only with a manager, an enabled panel and an editable field.
		_button.setEnabled(_mng != null && isEnabled() && _textField.isEditable());
	}

	/**
	 * Ouvre la boîte de création d'une constante, initialisée avec la valeur du champ, crée la
	 * constante et met son nom dans le champ.
	 */
	private void createParameter()
	{
		// Without a document there is nowhere to add the constant.
		if (_mng == null || _mng.getDoc() == null)
			return;
		Window parent = SwingUtilities.getWindowAncestor(this);
		BoxCreateVarCst dlg = new BoxCreateVarCst(parent);
		dlg._typeCst = true;
		dlg._typeDisable = true;
		dlg._domain = CvtDomain.FLOAT;
		dlg._domainDisable = true;
		dlg._nameDisable = false;
		dlg._name = "";
		dlg._define = null;
		dlg._doc = _mng.getDoc();
		dlg._forVar = false;
		// The dialog opens with the typed number; text that is not a number starts it at 0.
		dlg._value = parseValue(_textField.getText());

		boolean more;
		// The dialog reopens until the name is valid and unused. Cancelling returns and leaves
		// both the field and the document unchanged.
		do
		{
			more = false;
			if (!dlg.DoModal())
				return;
			if (!_mng.verifyName(CST_TYPE, dlg._name))
			{
				CvtOptionPane.showMessageDialog(this, ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"));
				more = true;
			}
			else if (_mng.findByNamespace(CST_TYPE, dlg._name) != null)
			{
				CvtOptionPane.showMessageDialog(this, ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"));
				more = true;
			}
		}
		while (more);

		Cvt.Document doc = _mng.getDoc();
		LogVar log = _mng.createVar(dlg._name, dlg._value, dlg._domain, dlg._dim, true);
		// Only constants get a unit; a missing unit is stored as NO_UNIT.
		if (log instanceof LogCst)
			log.setProperty("Unit", dlg._unit == null ? NoUnit.NO_UNIT : dlg._unit);

		// With a list given, the commands join it and its owner records them. Otherwise they are
		// grouped in a new list and added to the document history as a single undo step.
		CmdArray cmds = _cmds != null ? _cmds : new CmdArray(doc);
		CmdLogDataAdd cmd = new CmdLogDataAdd(doc, _mng, log);
		// firstdo applies the command now; the list only records it so it can be undone.
		cmd.firstdo();
		cmds.add(cmd);
		// The definition command runs only after the constant has been added, and only when the
		// dialog returned a non-empty definition.
		if (dlg._define != null && !dlg._define.isEmpty())
		{
			CmdVarDefine cmdDefine = new CmdVarDefine(doc, log, null, dlg._define);
			cmdDefine.firstdo();
			cmds.add(cmdDefine);
		}
		if (_cmds == null)
			doc.addCommandUndo(cmds);

		_textField.setText(dlg._name);
		_textField.requestFocusInWindow();
	}

	/**
	 * @return la valeur numérique du texte, 0 si le texte n'est pas un nombre
	 */
	private static double parseValue(String text)
	{
		if (text == null)
			return 0.0;
		try
		{
			double value = Double.parseDouble(text.trim());
			// Text is trimmed first, so " 2.5 " gives 2.5. "NaN" gives 0, while infinities are
			// kept.
			return Double.isNaN(value) ? 0.0 : value;
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}
	}
}
