package Cvt.Launcher;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Boite autonome de reglage du setup.ini, lancee hors de l'application (depuis le lanceur) : langue
 * (Appl.Language), licence (cle locale ou reseau, genre de licence), duree de l'annee et acces au
 * reglage reseau. Les proprietes ne sont enregistrees que si la boite est validee ; sinon les
 * anciennes sont remises.
 * Standalone setup box, run outside of the application (from the launcher): the setup file is the
 * one of the launcher (GRIFSetup "fromLauncher").
 */
public final class GRIFSetupBoxAction
{
	/** Le setup de la boite autonome est celui du lanceur. */
	private static final boolean FROM_LAUNCHER = true;

	private GRIFSetupBoxAction()
	{
	}

	/**
	 * Ouvre la boite de reglage ; les arguments ne sont pas utilises.
	 * @param args arguments de la ligne de commande (ignores)
	 */
	public static void main(String[] args)
	{
		GRIFSetup setup = GRIFSetup.getInstance(FROM_LAUNCHER);
		// Les textes sont dans la langue deja choisie dans le setup.
		ResCvt.updateLocale(toLocale(readLanguage(setup.getProperties())));
		Runnable show = () -> configure(setup);
		// main blocks until the box is closed: it runs directly on the event thread, otherwise
		// through invokeAndWait.
		if (EventQueue.isDispatchThread())
		{
			show.run();
			return;
		}
		try
		{
			EventQueue.invokeAndWait(show);
		}
		catch (InvocationTargetException | InterruptedException e)
		{
			// Failures here are only logged, and main returns normally.
			Loggeur.log(e);
		}
	}

	/**
	 * Ouvre la boite sur le setup et l'enregistre si elle est validee.
	 * @param setup le setup a regler
	 * @return vrai si le setup a ete modifie et enregistre
	 */
	public static boolean configure(GRIFSetup setup)
	{
		Properties props = setup.getProperties();
		// This copy restores the properties if saving fails.
		Properties oldProps = new Properties();
		oldProps.putAll(props);

		SetupPanel panel = new SetupPanel();
		panel.language = readLanguage(props);
		panel.hours = TimeUnit.normalizeYearDuration(props.getProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR));
		panel.netHasp = Boolean.parseBoolean(props.getProperty(GRIFSetup.OPTION_SETUP_NET));
		panel.licenseAuto = Boolean.parseBoolean(props.getProperty(GRIFSetup.OPTION_SETUP_NETIPAUTO));
		// A missing address defaults to 127.0.0.1.
		panel.licenseIp = props.getProperty(GRIFSetup.OPTION_SETUP_NETIP, "127.0.0.1");
		try
		{
			// An unknown licence type name throws IllegalArgumentException. It falls back to
			// PACKAGE with a warning.
			panel.licenceType = GRIFSetup.LicenceType.valueOf(props.getProperty(GRIFSetup.OPTION_LICENCE_TYPE,
					GRIFSetup.LicenceType.PACKAGE.name()));
		}
		catch (IllegalArgumentException e)
		{
			Loggeur.log(Loggeur.WARNING, e.getMessage());
			panel.licenceType = GRIFSetup.LicenceType.PACKAGE;
		}

		DefaultBoxDialogEx box = new DefaultBoxDialogEx(null, panel);
		// On cancel, props has not been touched yet.
		if (!box.DoModal())
			return false;

		// Properties are changed in memory first. If saving fails, they are restored from
		// oldProps.
		props.setProperty(GRIFSetup.OPTION_SETUP_LANGUAGE, String.valueOf(panel.language));
		props.setProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR, formatHours(panel.hours));
		props.setProperty(GRIFSetup.OPTION_SETUP_NET, String.valueOf(panel.netHasp));
		props.setProperty(GRIFSetup.OPTION_SETUP_NETIPAUTO, String.valueOf(panel.licenseAuto));
		props.setProperty(GRIFSetup.OPTION_SETUP_NETIP, panel.licenseIp == null ? "" : panel.licenseIp);
		props.setProperty(GRIFSetup.OPTION_LICENCE_TYPE, panel.licenceType.name());
		try
		{
			setup.saveProperties(FROM_LAUNCHER);
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			CvtOptionPane.showErrorDialog(null, e.getMessage());
			// clear() comes before putAll so that keys which were not in oldProps are also
			// removed.
			setup.getProperties().clear();
			setup.getProperties().putAll(oldProps);
			return false;
		}
		// The copy to the installation happens only after the user's setup was saved.
		if (panel.applyForAll)
			setup.copyUserPropertiesInInstall(FROM_LAUNCHER);
		return true;
	}

	/**
	 * @return l'indice de langue du setup ; anglais s'il manque ou n'est pas un nombre
	 */
	private static int readLanguage(Properties props)
	{
		try
		{
			int lgg = Integer.parseInt(props.getProperty(GRIFSetup.OPTION_SETUP_LANGUAGE, "").trim());
			// Any number other than French, and any non-number, gives English.
			return lgg == Appl.FRENCH_LANGAGE ? Appl.FRENCH_LANGAGE : Appl.ENGLISH_LANGAGE;
		}
		catch (NumberFormatException e)
		{
			return Appl.ENGLISH_LANGAGE;
		}
	}

	private static Locale toLocale(int language)
	{
		return language == Appl.FRENCH_LANGAGE ? Locale.FRENCH : Locale.ENGLISH;
	}

	private static String formatHours(double hours)
	{
		// A whole value has no decimals: 8760.0 gives "8760", while 8765.25 stays "8765.25".
		return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
	}

	/**
	 * Panneau de la boite : langue et duree de l'annee au-dessus du panneau de licence, et un bouton
	 * pour le reglage reseau (enregistre a part, par {@link GRIFNetworkConfigPanelAction}).
	 */
	private static final class SetupPanel extends GRIFLicenceConfigPanel
	{
		private static final long serialVersionUID = 1L;

		int language = Appl.ENGLISH_LANGAGE;
		double hours = 8760.;

		private JComboBox<String> _languageCtrl;
		private JComboBox<String> _hoursCtrl;

		@Override
		public void doCreate()
		{
			_languageCtrl = new JComboBox<String>(new String[] { ResCvt.getString("GLOBAL_FRENCH"),
					ResCvt.getString("GLOBAL_ENGLISH") });
			// The list is editable, so other values in the range can be typed.
			_hoursCtrl = new JComboBox<String>(new String[] { "8760", "8766" });
			_hoursCtrl.setEditable(true);
			JButton network = new JButton(ResCvt.getString("MENU_HELP_NET_CONF"));
			network.addActionListener(e -> GRIFNetworkConfigPanelAction.configure());

			// Lignes 100 et suivantes : placees sous celles du panneau de licence (GridBag, ordre des y).
			add(new JLabel(ResCvt.getString("OPTION_LANG_LANG")),
					new GBC(0, 100).setAnchor(GridBagConstraints.WEST).setInsets(10).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			add(_languageCtrl, new GBC(1, 100).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
			add(new JLabel(ResCvt.getString(ResCvt.MENU_TOOLS_YEAR_DURATION_SETUP) + " (h)"),
					new GBC(0, 101).setAnchor(GridBagConstraints.WEST).setInsets(10).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			add(_hoursCtrl, new GBC(1, 101).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
			add(network, new GBC(0, 102, 2, 1).setAnchor(GridBagConstraints.WEST).setInsets(10).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			// GridBag places by y, not by add order, so the licence rows 0 to 2 still come first.
			super.doCreate();
		}

		@Override
		public void copyToCtrl()
		{
			super.copyToCtrl();
			// Index 0 is French and 1 is English, in the order of the list above.
			_languageCtrl.setSelectedIndex(language == Appl.FRENCH_LANGAGE ? 0 : 1);
			_hoursCtrl.setSelectedItem(formatHours(hours));
		}

		@Override
		public void copyFromCtrl() throws DialogException
		{
			// The editor text is read because a typed value is not the selected item until it is
			// confirmed.
			Object sel = _hoursCtrl.getEditor().getItem();
			double h;
			try
			{
				// A comma is accepted as decimal mark: "8765,25" gives 8765.25.
				h = Double.parseDouble(String.valueOf(sel).trim().replace(',', '.'));
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _hoursCtrl);
			}
			// Bounds are inclusive: from 8760 to 8766 hours.
			if (h < 8760. || h > 8766.)
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR"), _hoursCtrl);
			// Hours are checked first, so an invalid value leaves the licence fields unchanged.
			super.copyFromCtrl();
			hours = h;
			language = _languageCtrl.getSelectedIndex() == 0 ? Appl.FRENCH_LANGAGE : Appl.ENGLISH_LANGAGE;
		}

		@Override
		public String getTitle()
		{
			return ResCvt.getString("DLG_SETUP_LICENCE_TITLE");
		}
	}
}
