package Cvt.Bloc;

/**
 * Noeud d'un diagramme de blocs (bloc, connecteur, étiquette). Il indique aux liens de blocs
 * ({@link ToolBLink}) s'ils doivent arriver ou partir par le haut et le bas du noeud plutôt que par
 * ses côtés.
 */
public interface ToolBNode {

	/**
	 * @return vrai si les liens arrivants se répartissent sur le haut et le bas du noeud (noeud
	 *         de convergence) ; faux par défaut
	 */
	default boolean isTopBotommArrivingLinks() {
		// By default links use the sides of the node; a node overrides this to spread arriving
		// links over its top and bottom.
		return false;
	}

	/**
	 * @return vrai si les liens partants se répartissent sur le haut et le bas du noeud (noeud de
	 *         divergence) ; faux par défaut
	 */
	default boolean isTopBotommOutgoingLinks() {
		// Same default as for arriving links: outgoing links leave by the sides unless a node
		// overrides this.
		return false;
	}
}
