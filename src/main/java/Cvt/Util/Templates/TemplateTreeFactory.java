package Cvt.Util.Templates;

import Cvt.Appl;
import Cvt.Util.Templates.Tree.TemplateDocReader;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Fabrique des éléments de l'arbre des modèles propres à une application : le noeud d'un document
 * modèle et le lecteur des documents modèles. La fabrique en service est celle de l'application
 * courante ({@link Appl#getTemplateTreeFactoryImpl()}).
 */
public abstract class TemplateTreeFactory {

	/**
	 * @return la fabrique de l'application courante, ou la fabrique par défaut sans application
	 */
	public static TemplateTreeFactory getInstance() {
		// Without an application, or when the application gives no factory, the default factory is
		// used.
		final Appl appl = Appl.getAppl();
		if (appl != null) {
			final TemplateTreeFactory factory = appl.getTemplateTreeFactoryImpl();
			if (factory != null) {
				return factory;
			}
		}
		// A new default factory is returned on each call; it is not shared.
		return new DefaultTemplateTreeFactory();
	}

	/**
	 * @param parent répertoire du document
	 * @param node élément "file" de l'index de la bibliothèque
	 * @param defaultTemplate nom du fichier du modèle par défaut
	 * @return le noeud du document modèle
	 */
	public abstract TemplateTreeNodeDoc createTemplateTreeNodeDoc(File parent, Node node, String defaultTemplate);

	/**
	 * @return le lecteur des documents modèles, utilisé pour construire les index des bibliothèques
	 */
	public abstract TemplateDocReader createTemplateDocReader();
}
