package Util.Swing.textComponent;

import java.awt.KeyboardFocusManager;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/***
 * Décorateur de composant
 * Désactive le drop et gère la touche echap
 * (passage au composant suivant)
 *
 */
public class JTextComponentDefaultDecorator implements JTextComponentDecorator {
	
	private final JTextComponent _textComponent;
	public JTextComponentDefaultDecorator(JTextComponent textComponent) {
		_textComponent = textComponent;
		installDecorator();
	}

	@Override
	public void installDecorator() {
		// 1st Contre indique le drag avec le top model
		_textComponent.setDropTarget(null);
		// 2nd gérer la touche echap sur la selection des composants
		_textComponent.addKeyListener(_escapeKeyListener);
	}
	
	@Override
	public void removeDecorator() {
		_textComponent.removeKeyListener(_escapeKeyListener);
	}

	//Gère la touche escape
	private boolean _addedToTheEnd = false;
	private final KeyAdapter _escapeKeyListener= new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// The first key press only moves this listener to the end of the list, so it runs
			// after listeners added later and can see whether they consumed the event; that key
			// press itself is ignored.
			if (!_addedToTheEnd) {
				// Au premier appui, on se replace en dernier dans la liste des listeners
				_textComponent.removeKeyListener(_escapeKeyListener);
				_textComponent.addKeyListener(_escapeKeyListener);
				_addedToTheEnd=true;
				// On sort
				return;
			}
			if (e.isConsumed()) {
				return;
			}
			int key = e.getKeyCode();
			if (key==KeyEvent.VK_ESCAPE) {
				KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
				manager.focusNextComponent();
				// Subclasses can return false to let escape pass on to other listeners after the
				// focus move.
				if(consumeOnEscapeKey()){
					e.consume();	
				}
			} 
		}
	};

	protected boolean consumeOnEscapeKey(){
		return true;
	}

}
