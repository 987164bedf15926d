package Cvt.Box.Modifiers;

import Cvt.Box.IBoxDialogEXPanel;

import javax.swing.JComponent;

/**
 * Composant d'edition de logical place dans une boite : il recoit le logical, le gestionnaire et le
 * registre de commandes ({@link ILogModifier}), suit le cycle de la boite ({@link IBoxDialogEXPanel} :
 * construction, remplissage, lecture) et peut enregistrer sa valeur quand il perd le focus.
 */
public interface ILogModifierBox extends ILogModifier, IBoxDialogEXPanel
{
	/**
	 * @param saveOnFocusLoss vrai pour enregistrer la valeur dans le logical quand le composant perd
	 *        le focus (a donner avant {@link #doCreate()})
	 */
	void setSaveOnFocusLoss(boolean saveOnFocusLoss);

	/**
	 * Met a jour les textes du composant apres un changement de langue.
	 */
	default void refreshUI()
	{
		// aucun texte propre par defaut
	}

	/**
	 * @return le composant Swing de l'editeur (lui-meme s'il en est un), ou null
	 */
	default JComponent getJComponent()
	{
		// An editor that is not a Swing component gets null unless it overrides this, so callers
		// must check for null before adding the result to a container.
		return this instanceof JComponent ? (JComponent) this : null;
	}
}
