package Cvt.Box;

import Cvt.Graphic.ToolGroup;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Saisie du nom d'un groupe d'outils. Les sous-classes ajoutent leurs panneaux a celui de
 * {@link #createPanel()}.
 */
public class BoxEditGroup extends BoxDialogEX
{
	private static final long serialVersionUID = 1L;

	/** Le groupe edite. */
	public ToolGroup _toolGroup;
	/** Le nom saisi (initialise avec le nom du groupe). */
	public String _name;
	/** Le champ du nom. */
	protected CvtJTextField _nameCtrl;

	public BoxEditGroup(Window parent)
	{
		super(parent);
	}

	/**
	 * @param toolGroup le groupe edite ; son nom devient le nom propose
	 */
	public void setToolGroup(ToolGroup toolGroup)
	{
		_toolGroup = toolGroup;
		// No name when there is no group or it has no underlying group; the field then starts
		// empty.
		_name = toolGroup != null && toolGroup.getGroup() != null ? toolGroup.getGroup().getName() : null;
	}

	/**
	 * @return le panneau de saisie du nom
	 */
	protected JPanel createPanel()
	{
		JPanel panel = new CvtJPanel();
		_nameCtrl = new CvtJTextField(20);
		panel.add(new JLabel(ResCvt.getString("GLOBAL_NAME")), new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(5).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		panel.add(_nameCtrl, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(5));
		return panel;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("MENU_GROUP"));
		classicInit(createPanel());
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		_nameCtrl.setText(_name == null ? "" : _name);
	}

	/**
	 * Le nom ne peut pas etre vide.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		// The name is trimmed. A blank name is rejected and leaves _name unchanged.
		String name = _nameCtrl.getText().trim();
		if (name.isEmpty())
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _nameCtrl);
		_name = name;
	}
}
