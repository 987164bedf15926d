/*
 * Holds the Greek-letter string keys and displays them from a small demo. Each letter normally has
 * three keys: its name and its upper- and lower-case symbols. getString does not read a bundle
 * itself; it passes every lookup to ResCvt.getString. The main method therefore registers the
 * Greek bundle with ResCvt first, then builds one HTML label per letter from the three keys, and
 * shows them in a frame.
 */
package Cvt.Res;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** list of string greek resource to be constructed in a Single bundle and accessed with getString() */
public class ResGreek  {
	/** resource string bundle path */
	public static final String RESOURCES    = ResGreek.class.getPackage().getName()+".GreekStringResources";

	/**
	 * Each constant's value is the same text as its own name, so the constant and the key in the
	 * Greek properties bundle are interchangeable. The pattern SYMBOL_<NAME>_MIN /
	 * SYMBOL_<NAME>_MAJ / <NAME> is relied on by main, which builds symbol keys by concatenation.
	 */
	public static final String SYMBOL_ALPHA_MIN = "SYMBOL_ALPHA_MIN";
	public static final String SYMBOL_ALPHA_MAJ = "SYMBOL_ALPHA_MAJ";
	public static final String ALPHA = "ALPHA";
	public static final String SYMBOL_BETA_MIN = "SYMBOL_BETA_MIN";
	public static final String SYMBOL_BETA_MAJ = "SYMBOL_BETA_MAJ";
	public static final String BETA = "BETA";
	public static final String SYMBOL_GAMMA_MIN = "SYMBOL_GAMMA_MIN";
	public static final String SYMBOL_GAMMA_MAJ = "SYMBOL_GAMMA_MAJ";
	public static final String GAMMA = "GAMMA";
	public static final String SYMBOL_DELTA_MIN = "SYMBOL_DELTA_MIN";
	public static final String SYMBOL_DELTA_MAJ = "SYMBOL_DELTA_MAJ";
	public static final String DELTA = "DELTA";
	public static final String SYMBOL_EPSILON_MIN = "SYMBOL_EPSILON_MIN";
	public static final String SYMBOL_EPSILON_MAJ = "SYMBOL_EPSILON_MAJ";
	public static final String EPSILON = "EPSILON";
	public static final String SYMBOL_ZETA_MIN = "SYMBOL_ZETA_MIN";
	public static final String SYMBOL_ZETA_MAJ = "SYMBOL_ZETA_MAJ";
	public static final String ZETA = "ZETA";
	public static final String SYMBOL_ETA_MIN = "SYMBOL_ETA_MIN";
	public static final String SYMBOL_ETA_MAJ = "SYMBOL_ETA_MAJ";
	public static final String ETA = "ETA";
	public static final String SYMBOL_THETA_MIN = "SYMBOL_THETA_MIN";
	public static final String SYMBOL_THETA_MAJ = "SYMBOL_THETA_MAJ";
	public static final String THETA = "THETA";
	public static final String SYMBOL_IOTA_MIN = "SYMBOL_IOTA_MIN";
	public static final String SYMBOL_IOTA_MAJ = "SYMBOL_IOTA_MAJ";
	public static final String IOTA = "IOTA";
	public static final String SYMBOL_KAPPA_MIN = "SYMBOL_KAPPA_MIN";
	public static final String SYMBOL_KAPPA_MAJ = "SYMBOL_KAPPA_MAJ";
	public static final String KAPPA = "KAPPA";
	public static final String SYMBOL_LAMBDA_MIN = "SYMBOL_LAMBDA_MIN";
	public static final String SYMBOL_LAMBDA_MAJ = "SYMBOL_LAMBDA_MAJ";
	/**
	 * LAMBDA has three extra symbol keys beyond the usual pair; main only reads the MIN and MAJ
	 * forms, so these extras are never shown by the demo.
	 */
	public static final String SYMBOL_LAMBDA_STAR = "SYMBOL_LAMBDA_STAR";
	public static final String SYMBOL_LAMBDA_ON = "SYMBOL_LAMBDA_ON";
	public static final String SYMBOL_LAMBDA_OFF = "SYMBOL_LAMBDA_OFF";
	public static final String LAMBDA = "LAMBDA";
	public static final String SYMBOL_MU_MIN = "SYMBOL_MU_MIN";
	public static final String SYMBOL_MU_MAJ = "SYMBOL_MU_MAJ";
	public static final String MU = "MU";
	public static final String SYMBOL_NU_MIN = "SYMBOL_NU_MIN";
	public static final String SYMBOL_NU_MAJ = "SYMBOL_NU_MAJ";
	public static final String NU = "NU";
	public static final String SYMBOL_XI_MIN = "SYMBOL_XI_MIN";
	public static final String SYMBOL_XI_MAJ = "SYMBOL_XI_MAJ";
	public static final String XI = "XI";
	public static final String SYMBOL_OMICRON_MIN = "SYMBOL_OMICRON_MIN";
	public static final String SYMBOL_OMICRON_MAJ = "SYMBOL_OMICRON_MAJ";
	public static final String OMICRON = "OMICRON";
	public static final String SYMBOL_PI_MIN = "SYMBOL_PI_MIN";
	public static final String SYMBOL_PI_MAJ = "SYMBOL_PI_MAJ";
	public static final String PI = "PI";
	public static final String SYMBOL_RHO_MIN = "SYMBOL_RHO_MIN";
	public static final String SYMBOL_RHO_MAJ = "SYMBOL_RHO_MAJ";
	public static final String RHO = "RHO";
	public static final String SYMBOL_SIGMA_MIN = "SYMBOL_SIGMA_MIN";
	public static final String SYMBOL_SIGMA_MAJ = "SYMBOL_SIGMA_MAJ";
	public static final String SIGMA = "SIGMA";
	public static final String SYMBOL_TAU_MIN = "SYMBOL_TAU_MIN";
	public static final String SYMBOL_TAU_MAJ = "SYMBOL_TAU_MAJ";
	public static final String TAU = "TAU";
	public static final String SYMBOL_UPSILON_MIN = "SYMBOL_UPSILON_MIN";
	public static final String SYMBOL_UPSILON_MAJ = "SYMBOL_UPSILON_MAJ";
	public static final String UPSILON = "UPSILON";
	public static final String SYMBOL_PHI_MIN = "SYMBOL_PHI_MIN";
	public static final String SYMBOL_PHI_MAJ = "SYMBOL_PHI_MAJ";
	public static final String PHI = "PHI";
	public static final String SYMBOL_CHI_MIN = "SYMBOL_CHI_MIN";
	public static final String SYMBOL_CHI_MAJ = "SYMBOL_CHI_MAJ";
	public static final String CHI = "CHI";
	public static final String SYMBOL_PSI_MIN = "SYMBOL_PSI_MIN";
	public static final String SYMBOL_PSI_MAJ = "SYMBOL_PSI_MAJ";
	public static final String PSI = "PSI";
	public static final String SYMBOL_OMEGA_MIN = "SYMBOL_OMEGA_MIN";
	/**
	 * OMEGA1 and OMEGA2 are extra lower-case variants; main never builds these keys, since it only
	 * appends _MIN and _MAJ to the letter name.
	 */
	public static final String SYMBOL_OMEGA1_MIN = "SYMBOL_OMEGA1_MIN";
	public static final String SYMBOL_OMEGA2_MIN = "SYMBOL_OMEGA2_MIN";
	public static final String SYMBOL_OMEGA_MAJ = "SYMBOL_OMEGA_MAJ";
	public static final String OMEGA = "OMEGA";
	/**
	 * The INDICE keys do not follow the letter pattern and are not part of the demo's letter list.
	 */
	public static final String INDICE1 = "INDICE1";
	public static final String INDICE2 = "INDICE2";
	public static final String INDICE3 = "INDICE3";

	/** returns a string given its key */
	public static String getString(String key){
		// No lookup happens here; the result depends entirely on which bundles ResCvt holds when
		// the call is made.
		return ResCvt.getString(key);
	}

	/** exemple of ressource use */
	public static void main(String[] args) {
		// The order of this array is the display order, one grid row per entry; 24 letters in all.
		String[] letters = new String[]{ALPHA,BETA,GAMMA,DELTA,EPSILON,ZETA,ETA,THETA,IOTA,KAPPA,LAMBDA,MU,NU,XI,OMICRON,PI,RHO,SIGMA,TAU,UPSILON,PHI,CHI,PSI,OMEGA};
		ResCvt.updateLocale(null);
		// Because getString resolves through ResCvt, the Greek bundle must be appended to
		// ResCvt.__resBundle before the label loop below, or the letter keys would be looked up
		// without it.
		ResCvt.__resBundle.add(ResourceBundle.getBundle(RESOURCES));
		// 25 rows for the 24 letters, so one row stays empty at the bottom.
		JPanel panel = new JPanel(new GridLayout(25,1));
		for (String letter : letters) {
			// For ALPHA the label text becomes "<html><h1>ALPHA => " + value of ALPHA + " " +
			// value of SYMBOL_ALPHA_MAJ + " " + value of SYMBOL_ALPHA_MIN + "</h1></html>", which
			// JLabel renders as HTML.
			StringBuffer sb = new StringBuffer();
			sb.append("<html><h1>");
			sb.append(letter);
			sb.append(" => ");
			sb.append(getString(letter));
			sb.append(" ");
			// The key is derived from the letter name, e.g. "SYMBOL_" + "BETA" + "_MAJ" gives
			// "SYMBOL_BETA_MAJ", so a letter whose constants break the naming pattern would fail
			// here.
			sb.append(getString("SYMBOL_"+letter+"_MAJ"));
			sb.append(" ");
			sb.append(getString("SYMBOL_"+letter+"_MIN"));
			sb.append("</h1></html>");
			JLabel lbl = new JLabel(sb.toString());
			panel.add(lbl);
		}
		JFrame frame = new JFrame();
		frame.add(panel);
		// pack sizes the frame to the labels' preferred sizes before it is made visible.
		frame.pack();
		frame.setVisible(true);
	}
}
