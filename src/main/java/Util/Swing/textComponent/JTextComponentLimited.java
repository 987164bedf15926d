package Util.Swing.textComponent;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;

/***
 * Limite la longueur du texte saisi dans un JTextComponent
 * 
 *
 */
public class JTextComponentLimited implements JTextComponentDecorator {
	
	private final JTextComponent _textComponent;
	private final int _limit ;
	public JTextComponentLimited(JTextComponent textComponent, int limit) {
		_textComponent = textComponent;
		_limit = limit;
		installDecorator();
	}

	@Override
	public void installDecorator() {
		// Replaces the whole document, so text already in the component is lost; removeDecorator
		// does not restore the old document.
		_textComponent.setDocument( new CvtPlainDocumentWithLimit() );
		_textComponent.revalidate();
	}

	@Override
	public void removeDecorator() {
		// Rien
	}
	
	private class CvtPlainDocumentWithLimit  extends PlainDocument {

		@Override
		public void insertString( int offs, String str, AttributeSet attr )
				throws BadLocationException {

			// The insert is accepted only if the resulting length stays within the limit. A negative
			// limit disables the check.
			if ( _limit < 0 || str == null || getLength() + str.length() <= _limit ) {
				super.insertString( offs, str, attr );
			}
		}

	}

}
