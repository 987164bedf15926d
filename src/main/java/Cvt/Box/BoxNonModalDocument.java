package Cvt.Box;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialogEX;
import Util.CvtDesktop;
import Util.Logging.GRIFMessages;
import Util.Swing.ToolBarButtonUtils;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Gère les boites qu'on ne peux ouvrir qu'avec un document
 */
public abstract class BoxNonModalDocument extends BoxDialogEX
{

	/** le document associé à la boite */
	protected Document _doc;

	/**
	 * @param parent
	 *            dialogue parent
	 * @param doc
	 *            le document
	 */
	public BoxNonModalDocument(JFrame parent, Document doc)
	{
		super(parent);
		_doc = doc;
	}

	/**
	 * @param parent
	 *            dialogue parent
	 * @param doc
	 *            le document
	 */
	public BoxNonModalDocument(JDialog parent, Document doc)
	{
		super(parent);
		_doc = doc;
	}

	/**
	 * @param parent
	 *            dialogue parent
	 * @param doc
	 *            le document
	 */
	public BoxNonModalDocument(Window parent, Document doc)
	{
		super(parent);
		_doc = doc;
	}

	/**
	 * Appelé quand la boite se ferme
	 */
	@Override
	protected void onClosing()
	{
		// Undoes the registerNonModal done in copyToCtrl, so the document no longer tracks a
		// closed box.
		if (_doc != null)
			_doc.unRegisterNonModal(this);
		super.onClosing();
	}

	/**
	 * @see Util.BoxDialog.BoxDialogEX#closeByEscape()
	 */
	@Override
	protected void closeByEscape()
	{
		// Runs onClosing after the escape close, so an escape also unregisters the box from its
		// document.
		super.closeByEscape();
		onClosing();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();

		// Registers to the doc
		if (_doc != null)
			_doc.registerNonModal(this);

	}

	/**
	 * @return le document associé à la boite
	 */
	public Document getDoc()
	{
		return _doc;
	}

	protected final AbstractButton createMaximizeButton() {
		// The button starts in the maximised state showing the MAXIMIZE icon, so the first click
		// maximizes. Each later click switches between maximize and minimize.
		final MyJButton btn = new MyJButton();
		btn.setBorder(BorderFactory.createEtchedBorder());
		btn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				BoxNonModalDocument box = BoxNonModalDocument.this;
				if( btn.maximised ){
					CvtDesktop.maximize(box);
				}
				else{
					CvtDesktop.minimize(box);
				}
				btn.changeState();
			}
		});
		ToolBarButtonUtils.configureSize(btn);
		return btn;

	}

	/**
	 * Le bouton pour agrandir/rétrècir la fiche
	 *
	 */
	private class MyJButton extends JButton
	{
		public boolean maximised;
		public final Icon max = ResIcon.getIcon("MAXIMIZE");
		public final Icon min = ResIcon.getIcon("MINIMIZE");
		public MyJButton() {
			setIcon(max);
			maximised = true;
		}
		public void changeState() {
			maximised = !maximised;
			setIcon(maximised?max:min);
		}
	}

	/**
	 * Vérifie que l'utilisateur n'a pas d'exportation interdite sur son document.
	 * Si l'exportation est interdite, l'utilisateur est averti en affichant le(s) message(s).
	 *
	 * @return true si l'utilisateur a les droits pour exporter quelque chose.
	 */
	public boolean isExportAllowed() {
		// Checks the application's current document, which can differ from _doc. With no current
		// document, export is allowed.
		GRIFMessages msgs = new GRIFMessages();
		Document currentDoc = Appl.getAppl().getDocument();
		if( currentDoc != null && currentDoc.isExportForbiden(msgs) ) {
			GRIFMessagesBox.showMessages(this,msgs);
			return false;
		}
		return true;
	}

}
