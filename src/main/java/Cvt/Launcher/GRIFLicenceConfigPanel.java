/*
 * Edits the licence part of the setup: local or network key, a licence server found automatically
 * or at a given address, and the licence type. The public fields hold the values; copyToCtrl loads
 * them into the controls and copyFromCtrl checks the controls and writes them back. doCreate must
 * run before either, since both use the controls it builds. refreshEnabled keeps the enabled state
 * of the server choices in line with the key and radio selections.
 */
package Cvt.Launcher;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import java.awt.GridBagConstraints;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Configuration de la licence dans le setup.ini : cle locale ou cle reseau (serveur de licences
 * cherche automatiquement, ou a l'adresse donnee) et genre de licence (package ou module).
 */
public class GRIFLicenceConfigPanel extends GRIFConfigPanel
{
	private static final long serialVersionUID = 1L;

	/** Cle reseau (Options.Netkey). */
	public boolean netHasp;
	/** Serveur de licences cherche automatiquement (Options.NetIpAuto). */
	public boolean licenseAuto;
	/** Adresse du serveur de licences (Options.NetIp). */
	public String licenseIp;
	/** Genre de licence (Options.LicenceType). */
	public GRIFSetup.LicenceType licenceType = GRIFSetup.LicenceType.PACKAGE;

	private JCheckBox _netHaspCtrl;
	private JRadioButton _autoCtrl;
	private JRadioButton _ipCtrl;
	private CvtJTextField _ipFieldCtrl;
	private JComboBoxForEnum _licenceTypeCtrl;

	public GRIFLicenceConfigPanel()
	{
		super();
	}

	@Override
	public void doCreate()
	{
		_netHaspCtrl = new JCheckBox(ResCvt.getString("DLG_SETUP_NETKEY"));
		_autoCtrl = new JRadioButton(ResCvt.getString("DLG_SETUP_NETIP_AUTO"));
		_ipCtrl = new JRadioButton(ResCvt.getString("DLG_SETUP_NETIP"));
		// The group makes the two radio buttons exclusive, so selecting one in copyToCtrl
		// deselects the other.
		ButtonGroup grp = new ButtonGroup();
		grp.add(_autoCtrl);
		grp.add(_ipCtrl);
		_ipFieldCtrl = new CvtJTextField(20);
		_licenceTypeCtrl = new JComboBoxForEnum(GRIFSetup.LicenceType.values());

		// Each click re-runs refreshEnabled so the enabled controls follow the current choices.
		_netHaspCtrl.addActionListener(e -> refreshEnabled());
		_autoCtrl.addActionListener(e -> refreshEnabled());
		_ipCtrl.addActionListener(e -> refreshEnabled());

		JPanel netPanel = new CvtJPanel();
		netPanel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("DLG_SETUP_NETKEY")));
		netPanel.add(_netHaspCtrl, new GBC(0, 0, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		netPanel.add(_autoCtrl, new GBC(0, 1, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(3, 20, 3, 3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		netPanel.add(_ipCtrl, new GBC(0, 2).setAnchor(GridBagConstraints.WEST).setInsets(3, 20, 3, 3).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		netPanel.add(_ipFieldCtrl, new GBC(1, 2).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(3));

		// y counts grid rows: the network panel takes row 0, the licence type label and combo row
		// 1, and the all-users panel row 2.
		int y = 0;
		add(netPanel, new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
		add(new JLabel(ResCvt.getString(ResCvt.DLG_SETUP_LICENCE_TYPE)), new GBC(0, y).setAnchor(GridBagConstraints.WEST).setInsets(10).setWeight(0, 0).setFill(GridBagConstraints.NONE));
		add(_licenceTypeCtrl, new GBC(1, y++).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
		// createConfigPanel also builds the all-users checkbox that the base copyToCtrl and
		// copyFromCtrl use; without this call applyForAll is never shown or read.
		add(createConfigPanel(), new GBC(0, y++, 2, 1).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
	}

	/**
	 * Le serveur ne se choisit qu'avec une cle reseau, et l'adresse qu'hors recherche automatique.
	 */
	private void refreshEnabled()
	{
		boolean net = _netHaspCtrl.isSelected();
		_autoCtrl.setEnabled(net);
		_ipCtrl.setEnabled(net);
		// For example, with a network key and automatic search selected, both radios are enabled
		// but the address field is not.
		_ipFieldCtrl.setEnabled(net && _ipCtrl.isSelected());
	}

	@Override
	public void copyToCtrl()
	{
		super.copyToCtrl();
		_netHaspCtrl.setSelected(netHasp);
		_autoCtrl.setSelected(licenseAuto);
		// The address radio takes the opposite of licenseAuto, so exactly one of the two is
		// selected.
		_ipCtrl.setSelected(!licenseAuto);
		_ipFieldCtrl.setText(licenseIp == null ? "" : licenseIp);
		_licenceTypeCtrl.setSelectedItem(licenceType);
		// setSelected fires no action events, so the enabled state is refreshed here by hand.
		refreshEnabled();
	}

	/**
	 * Avec une cle reseau a une adresse donnee, l'adresse ne peut pas etre vide.
	 */
	@Override
	public void copyFromCtrl() throws DialogException
	{
		super.copyFromCtrl();
		boolean net = _netHaspCtrl.isSelected();
		boolean auto = _autoCtrl.isSelected();
		String ip = _ipFieldCtrl.getText().trim();
		// The check runs before any licence field is written, so a refused entry leaves them
		// unchanged; for example, a network key, the address radio and a blank field raise the
		// error on the address field.
		if (net && !auto && ip.isEmpty())
			throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _ipFieldCtrl);
		netHasp = net;
		licenseAuto = auto;
		licenseIp = ip;
		// The cast holds because the combo was built from the LicenceType values.
		licenceType = (GRIFSetup.LicenceType) _licenceTypeCtrl.getSelectedItem();
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("DLG_SETUP_LICENCE_TITLE");
	}
}
