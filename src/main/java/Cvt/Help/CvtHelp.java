package Cvt.Help;

import Cvt.Res.ResCvt;
import Cvt.Util.File.GrifDirectories;

import Util.CvtDesktop;
import Util.File.FileUtility;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * <p>
 * Titre : Configuration des raccourcis associé à l'aide. Les raccourcis
 * utilisent les gestionnaires "Action Map" et "Input Map" pour que les
 * raccourcis soient actif que si une des fenêtres de l'application est active.
 * </p>
 * <p>
 * L'aide de calcul-cvt s'affiche directement dans le navigateur
 * </p>
 */
public class CvtHelp {
	/**
	 * Keystroke strings are parsed by KeyStroke.getKeyStroke, so they must follow its grammar;
	 * "alt F1" opens the manual home, plain "F1" the contextual help.
	 */
	public final static String SHORTCUT_HELP = "alt F1";
	public final static String SHORTCUT_HELP_CONTEXT = "F1";

	/**
	 * Clé associé dans jcomp.putClientProperty
	 */
	public static final String HELPKEY = "CVT_HELP_KEY";
	/**
	 * Anchor of the manual home page, also used as CvtHelpID.HOME and as the fallback ID for
	 * ALT-F1.
	 */
	public final static String HELPHOME = "UserManual";
	public final static String ACTION_HELP = "CVT_HELP";
	public final static String ACTION_HELP_CONTEXT = "CVT_HELP_CONTEXT";
	/**
	 * Semicolon-separated lists where each level includes the levels above it, so "basic" also
	 * matches default and expert.
	 */
	public final static String USERLEVEL_BASIC = "basic;default;expert";
	public final static String USERLEVEL_DEFAULT = "default;expert";
	public final static String USERLEVEL_EXPERT = "expert";

	/**
	 * Affiche l'aide à partir de l'HelpID
	 *
	 * @param parentComp
	 * @param HelpID
	 */
	public static void displayInstallationHelp(final Component parentComp, final String HelpID, ActionEvent e) {
		File docFile = GrifDirectories.getInstallationDocHTMLFile();
		displayHelp(parentComp, docFile, HelpID, e);
	}

	/**
	 * Affiche l'aide à partir de l'HelpID
	 *
	 * @param parentComp
	 * @param HelpID
	 */
	public static void displayModuleHelp(final Component parentComp, final String HelpID, ActionEvent e) {
		File docFile = GrifDirectories.getModuleDocHTMLFile();
		displayHelp(parentComp, docFile, HelpID, e);
	}

	/**
	 * Shows an error dialog instead of browsing when the file is missing or is a directory.
	 */
	private static void displayHelp(final Component parentComp, File docFile, final String HelpID, ActionEvent e) {
		if (docFile.exists() && docFile.isFile()) {
			StringBuilder sb = new StringBuilder();
			sb.append("\"file:///");
			sb.append(docFile.getAbsolutePath());
			sb.append('#');
			sb.append(HelpID);
			sb.append("\"");
			String url = sb.toString();
			// When the browser cannot be opened, the file is opened without the anchor, so the
			// reader lands on the top of the page.
			if (!CvtDesktop.browse(url)) {
				FileUtility.open(docFile);
			}
		} else {
			String msg = ResCvt.msgFormat("DLG_HELP_DOC_NOT_FOUND_MF", docFile.getAbsoluteFile());
			CvtOptionPane.showErrorDialog(parentComp, msg);
		}
	}

	/**
	 * Configuration du raccourci ALT-F1 pour l'accés au système d'aide
	 */
	public static void addHelpSystem(JDialog jdial, final String helpID) {
		assert helpID != null;
		final Component comp = jdial;
		// F1 (context) is bound first, then ALT-F1; both go on the root pane's
		// WHEN_IN_FOCUSED_WINDOW map, so they fire only while this window has focus.
		addHelpContext(jdial.getRootPane().getActionMap(),
				jdial.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), jdial, helpID);
		addHelpGlobal(jdial.getRootPane().getActionMap(),
				jdial.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), comp);
	}

	/**
	 * Configuration du raccourci ALT-F1 pour l'accés au système d'aide
	 */
	public static void addHelpSystem(JFrame frame, final String helpID) {
		assert helpID != null;
		final Component comp = frame;
		addHelpContext(frame.getRootPane().getActionMap(),
				frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), frame, helpID);
		addHelpGlobal(frame.getRootPane().getActionMap(),
				frame.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW), comp);
	}

	/**
	 * Configuration du raccourci ALT-F1 pour l'accés au système d'aide
	 *
	 */
	private static void addHelpGlobal(ActionMap amap, InputMap imap, final Component comp) {
		// Always opens the module help at HELPHOME, whatever component has focus.
		amap.put(ACTION_HELP, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				displayModuleHelp(comp, CvtHelp.HELPHOME, e);
			}
		});
		imap.put(KeyStroke.getKeyStroke(SHORTCUT_HELP), ACTION_HELP);
	}

	/**
	 * Configuration du raccourci F1 pour l'accés à l'aide contextuelle
	 */
	private static void addHelpContext(ActionMap amap, InputMap imap, Component comp, final String helpID) {

		// The given helpID is only the default; CvtHelpAction prefers the ID found on the focused
		// component.
		amap.put(ACTION_HELP_CONTEXT, new CvtHelpAction(helpID, comp));
		imap.put(KeyStroke.getKeyStroke(SHORTCUT_HELP_CONTEXT), ACTION_HELP_CONTEXT);

	}

	/**
	 * Configuration du helpId à utiliser pour ce composant
	 *
	 * @param jcomp
	 * @param helpID
	 */
	public static void setHelpID(JComponent jcomp, String helpID) {
		jcomp.putClientProperty(HELPKEY, helpID);
	}

	@SuppressWarnings("unused")
	private static void updateAnchorHTML(File htmlAnchorFile, String newAnchor) {
		Path path = htmlAnchorFile.toPath();
		Charset charset = StandardCharsets.ISO_8859_1;
		try {
			String content = new String(Files.readAllBytes(path), charset);
			// Replaces the quoted value in the first-group pattern; newAnchor is inserted into the
			// replacement string, so '$' or '\' in it would be treated as group references or
			// escapes. The greedy ".*" runs to the last "\";" on the line.
			content = content.replaceAll("(let htmlAnchor = \")(.*)\";", "$1" + newAnchor + "\";");
			Files.write(path, content.getBytes(charset));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
