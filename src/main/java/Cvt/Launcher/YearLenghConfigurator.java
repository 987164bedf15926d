/*
 * Lets the user set the length of a year in hours through a modal dialog, save it in the setup
 * properties and apply it at once as a system property. setUpYearLenght loads the stored value
 * into a YearPanel, shows it in a DefaultBoxDialogEx and, if the dialog is accepted, writes the
 * panel's hours back. The panel's copyFromCtrl parses and range-checks the typed text before it
 * changes hours. If saving fails, the previous in-memory property is restored.
 */
package Cvt.Launcher;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Math.TimeUnit;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Reglage de la duree d'une annee en heures (Options.YearLength du setup.ini), entre 8760 h
 * (365 jours) et 8766 h (365,25 jours). La valeur est aussitot appliquee aux calculs
 * (propriete systeme {@link TimeUnit#YEAR_LENGHT_SYSPROP}).
 */
public final class YearLenghConfigurator
{
	/** Valeurs proposees. */
	private static final String[] PROPOSED = { "8760", "8766" };

	private YearLenghConfigurator()
	{
	}

	/**
	 * Ouvre la boite de reglage et enregistre la duree choisie.
	 * @param parent la fenetre parente
	 */
	public static void setUpYearLenght(Frame parent)
	{
		GRIFSetup setup = GRIFSetup.getInstance();
		YearPanel panel = new YearPanel();
		// panel.hours starts from the stored setting, normalized by TimeUnit, instead of the 8760
		// default.
		panel.hours = TimeUnit.normalizeYearDuration(setup.getProperties().getProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR));
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(parent, panel, ResCvt.getString(ResCvt.MENU_TOOLS_YEAR_DURATION_SETUP));
		if (!box.DoModal())
			return;
		// Whole numbers are written without a fraction: 8766.0 is stored as "8766".
		String value = formatHours(panel.hours);
		String old = setup.getProperties().getProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR);
		setup.getProperties().setProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR, value);
		try
		{
			setup.saveProperties();
		}
		catch (IOException e)
		{
			Loggeur.log(e);
			// Puts the in-memory property back as it was, removing it if it was absent, so a
			// failed save leaves the setting unchanged.
			if (old == null)
				setup.getProperties().remove(GRIFSetup.OPTION_NB_HOURS_PER_YEAR);
			else
				setup.getProperties().setProperty(GRIFSetup.OPTION_NB_HOURS_PER_YEAR, old);
			CvtOptionPane.showErrorDialog(parent, e.getMessage());
			return;
		}
		// Reached only after a successful save; the saved text is normalized again through
		// TimeUnit before it becomes the system property.
		System.setProperty(TimeUnit.YEAR_LENGHT_SYSPROP, String.valueOf(TimeUnit.normalizeYearDuration(value)));
	}

	private static String formatHours(double hours)
	{
		// 8766.0 equals its rint and prints as "8766"; 8765.5 keeps its decimal text.
		return hours == Math.rint(hours) ? String.valueOf((long) hours) : String.valueOf(hours);
	}

	/**
	 * Choix de la duree de l'annee.
	 */
	private static final class YearPanel extends BoxDialogEXPanel
	{
		private static final long serialVersionUID = 1L;

		double hours = 8760.;
		private JComboBox<String> _hoursCtrl;

		@Override
		public void doCreate()
		{
			_hoursCtrl = new JComboBox<String>(PROPOSED);
			_hoursCtrl.setEditable(true);
			add(new JLabel(ResCvt.getString(ResCvt.MENU_TOOLS_YEAR_DURATION_SETUP) + " (h)"),
					new GBC(0, 0).setAnchor(GridBagConstraints.WEST).setInsets(10).setWeight(0, 0).setFill(GridBagConstraints.NONE));
			add(_hoursCtrl, new GBC(1, 0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100, 0).setInsets(10));
		}

		@Override
		public void copyToCtrl()
		{
			_hoursCtrl.setSelectedItem(formatHours(hours));
		}

		/**
		 * La duree doit etre un nombre d'heures entre 8760 et 8766.
		 */
		@Override
		public void copyFromCtrl() throws DialogException
		{
			// Reads the editor's text rather than the selected item, so a value that was typed but
			// not yet committed is still taken.
			Object item = _hoursCtrl.getEditor().getItem();
			double h;
			try
			{
				// A comma works as the decimal separator: "8765,25" parses as 8765.25.
				h = Double.parseDouble(String.valueOf(item).trim().replace(',', '.'));
			}
			catch (NumberFormatException e)
			{
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_NUMBER_ERROR"), _hoursCtrl);
			}
			// The bounds are inclusive. Unparsable or out-of-range input throws before hours is
			// assigned, so hours keeps its previous value.
			if (h < 8760. || h > 8766.)
				throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR") + " : [8760, 8766]", _hoursCtrl);
			hours = h;
		}
	}
}
