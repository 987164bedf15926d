/*
 * Base for tree nodes that adds a hidden flag, which is copied with the node, written as a
 * "hidden" XML attribute and read back before the base attributes. Nodes are neither draggable nor
 * resizable, their info text is the logical's export ID, and attaching or detaching an observer
 * notifies observers with code 1 after the base call.
 */
package ETree.Doc;

import Cvt.Graphic.NodeObserver;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.awt.Graphics2D;
import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

public abstract class EToolNode extends ToolNode {
	private boolean _isHidden = false;

	public void setHidden ( boolean hidden ) {
			_isHidden = hidden;
	}

	public boolean getHidden () {
			return _isHidden;
	}

	
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		EToolNode Src = (EToolNode) src;
		_isHidden = Src._isHidden;
	}

	@Override
	public String getInfo(Graphics2D g) {
		Logical log = getParentDoc().getMediator().getLogical(this);
		if (log != null)
			return log.getExportID();
		else
			return "";
	}
	
	@Override
	public boolean isDraggable() {
		return false;
	}
	
	
	@Override
	public boolean isResizable() {
		return false;
	}
	
	protected double getFontSize() {
		return 10;
	}

	
	@Override
	public void attach(NodeObserver observer, boolean updateRessource) {
		super.attach(observer, updateRessource);
		notifyObservers(1);
	}
	
	@Override
	public void detach(NodeObserver observer) {
		super.detach(observer);
		notifyObservers(1);
	}
	
	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		out.write(" hidden=\"");
		out.write(String.valueOf(_isHidden));
		out.write("\"");
	}
	
	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// The "hidden" attribute must be present, since its value is converted with toString; any
		// text other than "true", ignoring case, gives false.
		boolean hidden = Boolean.parseBoolean(attMap.get("hidden").toString());
		setHidden(hidden);
		super.readExternalXML(attMap, helper);
	}
}
