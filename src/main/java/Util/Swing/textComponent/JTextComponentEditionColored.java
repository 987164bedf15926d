/*
 * Shows focus-driven editing on a text component through its border and background. Installing
 * adds a focus listener and sets a light gray background. When an editable component really gains
 * focus, its current border is saved and swapped for an etched border, and the background turns
 * white unless it is the error red. When it really loses focus, the saved border and the gray
 * background come back. Removing detaches the listener and leaves a white background.
 */
package Util.Swing.textComponent;

import Util.Swing.CvtFocusAdapter;

import java.awt.Color;
import java.awt.event.FocusEvent;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

/***
 * Décorateur de JTextComponent afin de rajouter l'effet suivant = Blanc
 * lorsqu'il est en mode édition
 * 
 *
 */
public class JTextComponentEditionColored implements JTextComponentDecorator {

	private final JTextComponent _textComponent;
	
	private static final Border 	EDITING_BORDER = BorderFactory.createEtchedBorder();
	
	public static final Color NOT_EDITING_COLOR = new Color( 248, 248, 248 );
	private static final Color EDITING_COLOR = Color.WHITE;
	public static final Color ERROR_COLOR = Color.RED;
	
	/**
	 * Written by startEditing and read by stopEditing, so stopEditing restores whatever the last
	 * startEditing saved, or null if none ran.
	 */
	private Border _borderBeforeEdit;

	public JTextComponentEditionColored(JTextComponent textComponent) {
		_textComponent = textComponent;
		installDecorator();
	}
	
	@Override
	public void installDecorator() {
		_textComponent.addFocusListener(_editionColoredFocusListener);
		_textComponent.setBackground(NOT_EDITING_COLOR);
		_textComponent.revalidate();
	}

	@Override
	public void removeDecorator() {
		_textComponent.removeFocusListener(_editionColoredFocusListener);
		_textComponent.setBackground(EDITING_COLOR);
		_textComponent.revalidate();
	}
	
	private final CvtFocusAdapter _editionColoredFocusListener= new CvtFocusAdapter() {
		@Override
		public void focusReallyLost(FocusEvent e) {
			JTextComponentEditionColored.this.stopEditing();
		}
		@Override
		public void focusReallyGain(FocusEvent e) {
			JTextComponentEditionColored.this.startEditing();
		}
	};
	
	
	protected void startEditing(){
		if (!_textComponent.isEditable()) {
			//Non éditable: on ne fait rien
			return;
		}
		_borderBeforeEdit = _textComponent.getBorder();
		_textComponent.setBorder( EDITING_BORDER );
		// This compares references, so only the exact ERROR_COLOR instance keeps the background
		// red; an equal Color built elsewhere is replaced.
		if(_textComponent.getBackground()!=ERROR_COLOR) {
			// Si CQ dans le même temps, on affiche en Rouge
			_textComponent.setBackground( EDITING_COLOR );
		}
		_textComponent.revalidate();
	}
	protected void stopEditing(){
		// Editability is checked again at each call, so if it changes between gaining and losing
		// focus, only one side of the border swap runs.
		if (!_textComponent.isEditable()) {
			//Non éditable: on ne fait rien
			return;
		}
		_textComponent.setBorder( _borderBeforeEdit );
		//Par défaut Remet non éditable
		_textComponent.setBackground( NOT_EDITING_COLOR );
		_textComponent.revalidate();
	}

}
