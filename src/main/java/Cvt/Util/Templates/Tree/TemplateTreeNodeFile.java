/*
 * Wraps one DOM element of a template tree and resolves it to a File under a parent directory.
 * getChilds builds child nodes on demand from the element's "directory" and "file" children,
 * resolving each against this node's file. Equality and the sync check both rely on that resolved
 * file.
 */
package Cvt.Util.Templates.Tree;

import Cvt.Arbo.CvtTreeUserObject;
import Cvt.Util.Templates.TemplateTreeFactory;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.regex.Pattern;

import javax.swing.Icon;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class TemplateTreeNodeFile extends TemplateTreeNode {

	public static final String ATT_URL = "url";
	public static final String ATT_LASTMODIF = "lastmodif";

	protected Element _node;
	protected File _file;
	protected String defaultTemplate;

	protected TemplateTreeNodeFile(File parent, Node node, String defaultTemplate) {
		super();
		this._node = (Element) node;
		this.defaultTemplate = defaultTemplate;
		String url = _node.getAttribute(ATT_URL);
		// seul le dernier élément du chemin est conservé, relativement au parent
		String[] path = url.split(Pattern.quote(File.separator));
		_file = new File(parent, path[path.length - 1]);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof TemplateTreeNodeFile node)) {
			return false;
		}
		return this._file.equals(node._file);
	}

	@Override
	public Collection<CvtTreeUserObject> getChilds() {
		Collection<CvtTreeUserObject> childNodes = new ArrayList<>();

		NodeList nodes = this._node.getChildNodes();
		// Text nodes and any node not named "directory" or "file" are skipped.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if ("directory".equals(node.getNodeName())) {
				childNodes.add(new TemplateTreeNodeDir(_file, node, defaultTemplate));
			} else if ("file".equals(node.getNodeName())) {
				TemplateTreeNodeDoc treeNode = TemplateTreeFactory.getInstance().createTemplateTreeNodeDoc(_file, node, defaultTemplate);
				childNodes.add(treeNode);
			}
		}

		return childNodes;
	}

	@Override
	public String getDisplayedName() {
		return _file.getName();
	}

	@Override
	public Icon getDisplayedIcon() {
		return null;
	}

	@Override
	public String getToolTip(MouseEvent e) {
		return _file.getAbsolutePath();
	}

	@Override
	public boolean checkSync() {
		// A missing or non-numeric attribute makes parseLong throw NumberFormatException; a
		// missing file reports lastModified 0, so it counts as out of sync unless the attribute is
		// 0.
		long timestamp = Long.parseLong(this._node.getAttribute(ATT_LASTMODIF));
		return timestamp == this._file.lastModified();
	}

	public String getFileAbsolutePath() {
		return this._file.getAbsolutePath();
	}

}
