package Cvt.Plugin.Plugins;

import Aladdin.CvtHasp;

import Util.Logging.Loggeur;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;

public abstract class TEPluginUtils {

	/**
	 * Test si le plugin est toujours autorisé à s'exécuter en fonction de la date limite stockée dans le hasp et de la date du logiciel.
	 * 
	 * @param nSoftVersion l'année du logiciel
	 * @return <code>true</code> si l'année du logiciel est inférieur ou égale à celle stockée dans le hasp et que la date du jour est antérieure à celle du hasp.
	 */
	public static boolean isTEPluginValid(int nSoftVersion) {
		CvtHasp h = CvtHasp.getInstance();
		boolean bValid = false;

		// A full version accepts the plugin without reading the date stored in the key.
		if (h.isVersionFullTotal()) {
			// version complète : on valide le plugin
			bValid = true;
		} else {

			byte[] buffer = new byte[4];
			try {
				// Reads 4 bytes at offset 24 of the key; the first two characters are the month
				// and the last two the year within 2000.
				CvtHasp.getInstance(8).readOnly(24, buffer);
				String yearInKey = new String(buffer);
			    Loggeur.log(Loggeur.INFO, "TE-Plugin:" + yearInKey); //$NON-NLS-1$
				// Example: "0625" gives month 6 and year 2025.
				int yearPluginTE = 2000 + Integer.parseInt(yearInKey.substring(2));
				int monthPluginTE = Integer.parseInt(yearInKey.substring(0, 2));
				// A month above 12 is capped so it is still a valid limit.
				if (monthPluginTE > 12) {
					monthPluginTE = 12;
				}

				bValid = isTEPluginValid(nSoftVersion, monthPluginTE, yearPluginTE);
			} catch (Exception e) {
				Loggeur.log(Level.CONFIG, e.getMessage());
			}
		}
		return bValid;
	}

	/**
	 * Test si le plugin est toujours autorisé à s'exécuter en fonction de la date limite stockée dans le hasp et de la date du logiciel.
	 * @apiNote  Fonction exposée pour tester son usage avec une date arbitraire.
	 * @param nSoftVersion l'année du logiciel
	 * @param pluginMonthLimit date limite pour le plugin permettant de vérifier la validité de la date actuelle. NE PEUT PAS ÊTRE > 12.
	 * @param pluginYearLimit date limite pour le plugin permettant de vérifier la validité de la date actuelle.
	 * @return <code>true</code> si l'année du logiciel est inférieur ou égale à celle stockée dans le hasp et que la date du jour est antérieure à celle du hasp.
	 */
	public static boolean isTEPluginValid(int nSoftVersion, int pluginMonthLimit, int pluginYearLimit) {
		// All three conditions must hold: software year, current year, and, in the limit year, the
		// current month.
		boolean bValid = nSoftVersion <= pluginYearLimit;

		Calendar calendar = GregorianCalendar.getInstance();
		int currentYear = calendar.get(Calendar.YEAR);
		bValid &= currentYear <= pluginYearLimit;

		if (currentYear == pluginYearLimit) {
			// les années sont égales, vérification des mois.
			int currentMonth = calendar.get(Calendar.MONTH) + 1; // Java mois de 0 à 11
			bValid &= currentMonth <= pluginMonthLimit;
		}
		return bValid;
	}
}
