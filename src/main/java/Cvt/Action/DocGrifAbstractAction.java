/*
 * Routes a Swing action to the application's current document and beeps instead of acting when no
 * document is open. Subclasses implement only the two-argument actionPerformed.
 */
package Cvt.Action;

import Cvt.Appl;
import Cvt.Document;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public abstract class DocGrifAbstractAction extends GrifAbstractAction {

	public DocGrifAbstractAction(String name, Icon icon, KeyStroke keyStroke) {
		super(name, icon, keyStroke);
	}

	public DocGrifAbstractAction(String name, Icon icon) {
		super(name, icon);
	}

	public DocGrifAbstractAction(String name) {
		super(name);
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		Document doc = Appl.getAppl().getDocument();
		// With no document open, the beep is the only feedback the user gets.
		if (doc == null) {
			Toolkit.getDefaultToolkit().beep();
		} else {
			actionPerformed(doc, evt);
		}
	}

	public abstract void actionPerformed(Document doc, ActionEvent evt);
}
