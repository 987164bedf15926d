package Cvt.Action;

/**
 * Visiteur des actions de l'application ({@link GrifActionMap#visit(GrifUIActionVisitor)}) : par
 * exemple pour activer ou desactiver des actions selon un etat de l'application.
 */
public interface GrifUIActionVisitor
{
	/**
	 * Traite une action.
	 */
	void visit(GrifUIAction action);
}
