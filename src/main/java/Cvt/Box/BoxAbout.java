package Cvt.Box;

import Aladdin.CvtHasp;

import Cvt.Appl;
import Cvt.Plugin.PluginManager;
import Cvt.Plugin.Plugins.GRIFPlugin;
import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.Bean.CvtFloat;
import Util.IconUtils;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * La boite de dialogue "A propos" de l'application
 */
public class BoxAbout extends JDialog implements ActionListener {
	/** Fenêtre parente de la boite de dialogue */
	protected Frame _parent;
	/** Panel servant de fond Ã  la boite de dialogue */
	protected JPanel _root;
	/** Le bouton OK*/
	protected JButton _buttonOK;
	/** La chaÃ®ne du Model*/
	protected String _model;

	/**
	 * Constructeur
	 * @param parent Le parent de la boite de dialogue
	 * @param model La chaÃ®ne du Model
	 */
	public BoxAbout(Frame parent, String model) {
		super(parent, ResCvt.getString("DLG_ABOUT") + " " + ResCvt.getString("DLG_TITLE_DEFAULT"), true);
		_parent = parent;
		_root = new CvtJPanel();
		_buttonOK = new JButton("OK");
		init();
	}

	// =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
	// Methodes publiques
	// =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-

	/**
	 * Implementation interface {@link ActionListener}.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The dialog is only hidden, not disposed. The caller decides what happens to it
		// afterwards.
		if (e == null)  return;
		String cmd = e.getActionCommand();
		// OK
		if ("OK".equals(cmd))  {
			setVisible(false);
		}
	}

	// =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-
	// Methodes protegees
	// =-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-=-

	/**
	 * Initialisations
	 */
	protected void init() {
		setResizable(false);
		doCreate();
		getContentPane().add(_root);
		// pack() must run before getSize(), otherwise the size used for centring is zero.
		pack();
		// Centre la boite par rapport Ã  la fenêtre parente
		Dimension d = getSize();
		Dimension ds = _parent.getSize();		
		Point p = _parent.getLocation();
		// This centres the dialog on the parent. For example, a parent at x 100 with width 1000
		// and a dialog width of 500 gives x = 100 + 500 - 250 = 350.
		setLocation(new Point((p.x + (ds.width / 2) - (d.width / 2)), (p.y + (ds.height / 2) - (d.height / 2))));
	}

	/**
	 * Ajouter l'image principale
	 * @return succes de l'opÃ©ration
	 */
	protected boolean addImagePrincipale() {
		// Language 0 selects the French splash image, and any other value selects the English one.
		String res = "SplashBase" + (Appl.getAppl().getLanguage() == 0 ? "Fr" : "Eng");
		URL elfIcon = ResIcon.getURLIcon(res);
		ImageIcon imElf = new ImageIcon(IconUtils.getImageRes(elfIcon, 500, 332));
		JLabel imLabel = new JLabel(imElf);
		_root.add(imLabel, new GBC(0, 0).setWeight(100, 100).setFill(GBC.BOTH).setAnchor(GBC.NORTH));
		return true;
	}
	
	/**
	 * Renvoie les dimensions autorisees pour la boite
	 */
	@Override
	public Dimension getPreferredSize() {
		Dimension s = super.getPreferredSize();
		// The width is fixed at 500 to match the 500 px splash image, while the height follows the
		// content.
		return new Dimension(500, s.height);
	}

	/**
	 * CrÃ©ation du contenu d'interface voulu
	 */
	public void doCreate() {
		addImagePrincipale();
		addMessage();
		addButtons();
	}

	/**
	 * Modifier le contenu du message associÃ© Ã  la boite de dialogue.
	 * Permet la modification du message dans les dÃ©rivÃ©es.
	 */
	protected void addMessage() {
		JLabel lblDesc = new JLabel(ResCvt.getString("DLG_ABOUT_GRIF_DESC"));
		StringBuilder vers = new StringBuilder();
		vers.append(ResCvt.getString("GLOBAL_VERSION"));
		vers.append(" ");
		vers.append("2023.17");
		vers.append(" (");
		vers.append("15.17.0.0");
		vers.append(")");
		CvtHasp.GRIFVersion version = CvtHasp.getVersion();
		if (version == CvtHasp.GRIFVersion.TOTAL) {
			vers.append(" [Acme Corp]");
		}
		JLabel lblVersion = new JLabel(vers.toString());
		JLabel lblGenerated = new JLabel(ResCvt.getString("DLG_ABOUT_GENERATED_VERSION_DATE"));
		StringBuilder licence = new StringBuilder();
		// Si la version actuelle est la version standard: on est dans le cas d'une
		// licence Aladin
		if (version == CvtHasp.GRIFVersion.STANDARD) {
			CvtHasp hasp = CvtHasp.getInstance();
			licence.append("<html>");
			licence.append("License number : ");
			licence.append(hasp.getLicenseSerial());
			licence.append("<br />");
			licence.append("License version : ");
			licence.append(hasp.getLicenseYear());
			licence.append(" - ");
			licence.append(hasp.toStringLicenceInfos());
			licence.append("</html>");
		} else if (version != CvtHasp.GRIFVersion.TOTAL) {
			// Only the TIME and DEMO licences show an expiry date and a usage notice. TOTAL shows
			// nothing here, and other versions leave the licence label empty.
			if (version == CvtHasp.GRIFVersion.TIME || version == CvtHasp.GRIFVersion.DEMO) {
				Calendar dateLimit = CvtHasp.getTimeLimit();
				if (dateLimit != null) {
					licence.append("License time : ");
					// Calendar.MONTH is zero-based, so 1 is added. For example, March gives MONTH
					// 2 and is shown as 3. The day and month are not zero-padded.
					licence.append(
							dateLimit.get(Calendar.DAY_OF_MONTH) + "/" + (dateLimit.get(Calendar.MONTH) + 1) + "/"
									+ dateLimit.get(Calendar.YEAR));
				}
				// The space is only added when a date was written, so the bracketed notice never
				// starts with a space.
				if (! licence.isEmpty()) {
					licence.append(" ");
				}
				String company = CvtHasp.getTempCompany();
				// A company value that is empty or matches the number pattern is treated as
				// absent, and the non-commercial notice is shown instead.
				if (company != null && company.length() > 0 && ! CvtFloat.NUMBER_PATTERN.matcher(company).matches()) {
					licence.append("[");
					licence.append(company);
					licence.append(" use only]");
				} else {
					licence.append("[Non commercial use only]");
				}
			}
		}
		JLabel lblLicence = new JLabel(licence.toString());
		Collection<GRIFPlugin> plugins = PluginManager.getInstance().getPlugins();
		StringBuilder pluginsStr = new StringBuilder();
		pluginsStr.append("<html>Plugins :");
		Iterator<GRIFPlugin> it = plugins.iterator();
		int count = 0;
		while(it.hasNext()) {
			GRIFPlugin plugin = it.next();
			pluginsStr.append(" ");
			pluginsStr.append(plugin.getPluginName());
			pluginsStr.append(" (");
			pluginsStr.append(plugin.getPluginVersion());
			pluginsStr.append(")");
			// The comma goes before any <br>, so a line break never starts with a separator.
			if (it.hasNext()) {
				pluginsStr.append(",");
			}
			// 2 plugins will max be on a single line
			count++;
			if (count == 2) {
				pluginsStr.append("<br>");
				count = 0;
			}
		}
		
		// We remove last <br> if we have one
		if (!plugins.isEmpty()) {
			// The loop appends <br> after every second plugin. With 2 or 4 plugins the text ends
			// in <br>, which is trimmed so the label has no empty last line. With 3 plugins
			// nothing is trimmed.
			int charNbrToRemove = (pluginsStr.toString().endsWith("<br>") ? "<br>".length() : 0);
			pluginsStr.setLength(pluginsStr.length() - charNbrToRemove);
		}
		pluginsStr.append("</html>");
		JLabel lblPlugs = new JLabel(pluginsStr.toString());
		int y = 0;
		JPanel descPanel = new CvtJPanel();
		descPanel.add(lblDesc,      new GBC(0, y++).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(10,5,10,5));
		descPanel.add(lblVersion,   new GBC(0, y++).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0,5,2,5));
		descPanel.add(lblGenerated, new GBC(0, y++).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0,5,0,5));
		descPanel.add(lblLicence,   new GBC(0, y++).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(0,5,0,5));
		descPanel.add(lblPlugs,     new GBC(0, y++).setWeight(100, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setInsets(10,5,5,5));

		_root.add(descPanel, new GBC(0, 1).setWeight(100, 100).setAnchor(GBC.WEST).setFill(GBC.BOTH).setInsets(20));
	}

	/**
	 * Ajouter le(s) bouton(s)
	 * @return succes de l'opÃ©ration
	 */
	protected boolean addButtons() {
		JPanel buttonOK = new JPanel();
		buttonOK.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
		buttonOK.setLayout(new GridLayout(1, 1));
		buttonOK.add(_buttonOK);
		_buttonOK.setActionCommand("OK");
		_buttonOK.addActionListener(this);
		_root.add(buttonOK, new GBC(0, 2).setWeight(0, 0).setAnchor(GBC.SOUTH).setFill(GBC.NONE).setInsets(5));
		return true;
	}
}
