/*
 * Binds a modifier box to an optional label and optional resource keys, so a language change
 * retranslates the label text and the tooltips and then lets the box refresh itself. setEnabled
 * switches the label and the box's component together.
 */
package Cvt.Box.Modifiers;

import Cvt.Res.ResCvt;

import Util.LanguageChangeListener;

import javax.swing.JLabel;

/**
 * A Composant que l'on peut traduire id&eacute;alement
 */
public class ILogModifierWithRessource implements LanguageChangeListener {

	/**
	 * final
	 */
	private final ILogModifierBox modifier;
	/**
	 * final
	 */
	private final JLabel label;
	/**
	 * final
	 */
	private final String lblKey;
	/**
	 * final
	 */
	private final String tipKey;

	public ILogModifierWithRessource(ILogModifierBox modifier, JLabel label, String lblKey, String tipKey) {
		// Only the modifier is required; the label and both keys may be null.
		assert modifier != null;
		this.modifier = modifier;
		this.label = label;
		this.lblKey = lblKey;
		this.tipKey = tipKey;
	}

	/**
	 * @return modifier
	 */
	public ILogModifierBox getModifier() {
		return this.modifier;
	}

	/**
	 * Traduction
	 */
	@Override
	public void refreshUI() {
		if (this.label != null) {
			if (this.lblKey != null) {
				this.label.setText(ResCvt.getString(this.lblKey));
			}
			if (this.tipKey != null) {
				this.label.setToolTipText(ResCvt.getString(this.tipKey));
			}
		}
		// The same tooltip key serves both the label and the editing component; the component is
		// only touched when it exists.
		if (this.modifier.getJComponent() != null && this.tipKey != null) {
			this.modifier.getJComponent().setToolTipText(ResCvt.getString(this.tipKey));
		}
		// The modifier's own refresh always runs, even with no label or keys.
		this.modifier.refreshUI();
	}

	public void setEnabled(boolean enabled) {
		if (this.label != null) {
			this.label.setEnabled(enabled);
		}
		if (this.modifier.getJComponent() != null) {
			this.modifier.getJComponent().setEnabled(enabled);
		}
	}
}
