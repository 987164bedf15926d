package Cvt.Graphic;

import Cvt.Document;
import Cvt.Import.XMLHelperReader;

import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

/**
 * Page d'un groupe : les graphiques regroupés, dessinés sur leur page parente par un
 * {@link ToolGroup}. Un groupe connaît sa page parente (qui peut elle-même être un groupe) et le
 * graphique qui le représente.
 */
public class Group extends Page {

	/** Page qui contient le graphique du groupe */
	private Page _parentPage = null;

	/** Graphique qui représente le groupe sur sa page parente */
	private ToolGroup _toolGroup = null;

	/** Identifiant de la page du groupe dans le fichier, attribué une fois */
	private String _pageId = null;

	/**
	 * Crée un groupe vide du document.
	 */
	public Group(Document doc) {
		super(doc);
	}

	/**
	 * Copie profonde : les graphiques du groupe sont clonés. La copie a la même page parente et
	 * n'a pas encore de graphique (voir {@link #setToolGroup(ToolGroup)}).
	 */
	@Override
	public Object clone() {
		Group clone = new Group(getParentDoc());
		clone.copy(this);
		// The parent page is set after copy(). _toolGroup is left null, so the clone never points
		// at the original's graph until setToolGroup is called.
		clone._parentPage = _parentPage;
		return clone;
	}

	@Override
	public Page getParentPage() {
		return _parentPage;
	}

	public void setParentPage(Page page) {
		_parentPage = page;
	}

	public ToolGroup getToolGroup() {
		return _toolGroup;
	}

	public void setToolGroup(ToolGroup toolGroup) {
		_toolGroup = toolGroup;
	}

	/**
	 * La page racine d'un groupe est celle de sa page parente.
	 */
	@Override
	public Page getRootPage() {
		// A group given itself as parent is treated as a root rather than recursing without end.
		if (_parentPage == null || _parentPage == this)
			return this;
		return _parentPage.getRootPage();
	}

	/**
	 * Nom complet : le nom complet de la page parente, le séparateur, puis le nom du groupe.
	 */
	@Override
	public void getFullName(StringBuffer sb) {
		// Example: group "G" on page "P" gives "P", PATH_SEPARATOR, "G". A group that is its own
		// parent gives just its name.
		if (_parentPage != null && _parentPage != this) {
			_parentPage.getFullName(sb);
			sb.append(PATH_SEPARATOR);
		}
		sb.append(getName());
	}

	/**
	 * Identifiant de la page du groupe dans le fichier ; le même identifiant est écrit par la page
	 * et par le graphique du groupe.
	 */
	@Override
	public String getPageId() {
		// Taken from the inherited id the first time, then kept, so every later call returns the
		// same string.
		if (_pageId == null)
			_pageId = super.getPageId();
		return _pageId;
	}

	/**
	 * L'identifiant lu est gardé, il est réécrit à la sauvegarde.
	 */
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		// An id read from the file replaces any id computed before. A reloaded group therefore
		// writes back the id it was saved with.
		Object id = attMap.get("id");
		if (id != null)
			_pageId = id.toString();
	}

	@Override
	protected String getXMLType() {
		return "group";
	}

	/**
	 * Dans l'arbre, un groupe est rangé sous sa page parente.
	 */
	@Override
	public TreeNode getParent() {
		// With no parent page, the inherited parent is used.
		if (_parentPage != null)
			return _parentPage;
		return super.getParent();
	}

	@Override
	public Icon getDisplayedIcon() {
		// A group with a graph shows that graph's icon. Without one, it shows the inherited page
		// icon.
		if (_toolGroup != null)
			return _toolGroup.getDisplayedIcon();
		return super.getDisplayedIcon();
	}
}
