package ETree.Doc;

import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;
import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Column of an event tree: the column of the initiating event (data type 46), the column of the
 * sequences (data type 47), or a barrier column ({@link ELogBarrier}, data type 45). The nodes of
 * the tree refer to their column ("Column"); the columns are ordered from the left by their
 * "Order".
 */
public class ELogColumn extends Logical {

	static final long serialVersionUID = 1L;

	/** Data type of the column of the initiating event */
	public static final int INIT_EVENT_COLUMN = 46;
	/** Data type of the column of the sequences */
	public static final int SEQUENCE_COLUMN = 47;

	/** Rank of the column from the left */
	public static final String PROP_ORDER = "Order";

	/** Element name of a column in the files (the data type is the attribute "t") */
	public static final String ID_XML = "column";

	private final int _dataType;

	/**
	 * With no argument, the column is an initiating event column.
	 */
	public ELogColumn() {
		this(INIT_EVENT_COLUMN);
	}

	/**
	 * @param dataType {@link #INIT_EVENT_COLUMN} or {@link #SEQUENCE_COLUMN}
	 */
	public ELogColumn(int dataType) {
		_dataType = dataType;
		setProperty(PROP_AUTONAME, new Util.Bean.CvtBool(true));
		// The sequence column takes Integer.MAX_VALUE, so it sorts after every barrier column. The
		// initiating event column takes 0, so it sorts first.
		setProperty(PROP_ORDER, new CvtLong(dataType == SEQUENCE_COLUMN ? Integer.MAX_VALUE : 0L));
	}

	@Override
	public int getDataType() {
		return _dataType;
	}

	@Override
	public Logical clone() {
		// The data type is final and set only by the constructor, so the clone must be built with
		// it.
		ELogColumn clone = new ELogColumn(_dataType);
		clone.copy(this);
		return clone;
	}

	@Override
	public String getBaseName() {
		return _dataType == SEQUENCE_COLUMN ? "SeqCol" : "IECol";
	}

	/**
	 * @return the rank of the column from the left
	 */
	public long getOrder() {
		return getLongProperty(PROP_ORDER).longValue();
	}

	/**
	 * @return true for the column of the sequences
	 */
	public boolean isSequenceColumn() {
		return getDataType() == SEQUENCE_COLUMN;
	}

	/**
	 * @return true for the column of the initiating event
	 */
	public boolean isInitEventColumn() {
		return getDataType() == INIT_EVENT_COLUMN;
	}

	/**
	 * @return the nodes of the column, from the top of the page (by the place of their graphic, else
	 *         by their number)
	 */
	public List<ELogNode> getNodes() {
		List<ELogNode> nodes = new ArrayList<ELogNode>(getParentUsers(ELogNode.class, ELogNode.PROP_COLUMN));
		final Document doc = getDoc();
		nodes.sort(new Comparator<ELogNode>() {
			@Override
			public int compare(ELogNode a, ELogNode b) {
				// Nodes are ordered by the Y of their graphics. The number is used instead when
				// there is no document, when either node has no graphic, or when both sit at the
				// same Y.
				if (doc != null) {
					ToolGraph ta = doc.getMediator().getGraph(a);
					ToolGraph tb = doc.getMediator().getGraph(b);
					if (ta != null && tb != null && ta.getAlignBounds().getY() != tb.getAlignBounds().getY())
						return Double.compare(ta.getAlignBounds().getY(), tb.getAlignBounds().getY());
				}
				return Long.compare(a.getLongProperty(PROP_ID).longValue(), b.getLongProperty(PROP_ID).longValue());
			}
		});
		return nodes;
	}

	/**
	 * @return the element name of the column in the files
	 */
	protected String getXMLKey() {
		return ID_XML;
	}

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		// The attribute "t" carries the data type, 46, 47 or that of a barrier column.
		out.write(" t=\"");
		out.write(String.valueOf(getDataType()));
		out.write("\"");
		writePropertyXML(out, PROP_ORDER, new CvtLong(-1L));
	}

	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + getXMLKey());
		writeAttributXML(out);
		out.write("/>");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readLongPropertyXML(attMap, helper, PROP_ORDER, 0L);
	}
}
