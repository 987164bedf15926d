package Cvt.Util.Templates;

import Cvt.Util.Templates.Tree.TemplateDocReader;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import java.io.File;

import org.w3c.dom.Node;

/**
 * Fabrique par défaut de l'arbre des modèles : noeuds {@link TemplateTreeNodeDoc} et lecteur {@link TemplateDocReader}.
 */
public class DefaultTemplateTreeFactory extends TemplateTreeFactory {

	public DefaultTemplateTreeFactory() {
		super();
	}

	@Override
	public TemplateTreeNodeDoc createTemplateTreeNodeDoc(File parent, Node node, String defaultTemplate) {
		// Each call builds a new node or reader; nothing is cached.
		return new TemplateTreeNodeDoc(parent, node, defaultTemplate);
	}

	@Override
	public TemplateDocReader createTemplateDocReader() {
		return new TemplateDocReader();
	}
}
