package Cvt.Launcher;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Base des panneaux de configuration du setup.ini (licence, reseau) : les champs publics portent les
 * valeurs editees. Le panneau {@link #createConfigPanel()} propose d'appliquer la configuration a
 * tous les utilisateurs ({@link #applyForAll}) : la configuration de l'utilisateur est alors copiee
 * dans celle de l'installation.
 */
public abstract class GRIFConfigPanel extends BoxDialogEXPanel
{
	private static final long serialVersionUID = 1L;

	/** Appliquer la configuration a tous les utilisateurs. */
	public boolean applyForAll = false;

	/** La case "pour tous les utilisateurs", si le panneau l'a creee. */
	private JCheckBox _applyForAllCtrl;

	public GRIFConfigPanel()
	{
		super();
	}

	/**
	 * @return le panneau de la case "appliquer a tous les utilisateurs"
	 */
	protected JPanel createConfigPanel()
	{
		JPanel panel = new CvtJPanel();
		// The check box exists only if a subclass calls this. Otherwise copyToCtrl and
		// copyFromCtrl skip it, and applyForAll keeps its field value.
		_applyForAllCtrl = new JCheckBox(ResCvt.getString("DLG_SETUP_APPLY_FOR_ALL_USERS"));
		_applyForAllCtrl.setToolTipText(ResCvt.getString("DLG_SETUP_APPLY_FOR_ALL_USERS_TOOLTIP"));
		panel.add(_applyForAllCtrl, new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setWeight(100, 0).setFill(GridBagConstraints.NONE));
		return panel;
	}

	@Override
	public void copyToCtrl()
	{
		if (_applyForAllCtrl != null)
			_applyForAllCtrl.setSelected(applyForAll);
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		if (_applyForAllCtrl != null)
			applyForAll = _applyForAllCtrl.isSelected();
	}
}
