package TalveVel.Doc;

import TalveVel.Cmd.CmdEditConnect;

import Bool.Doc.DagVariable;
import Bool.Doc.GateType;
import Bool.OptionItemResultDisplayForNodes;

import Cvt.Bloc.ConnectorIcon;
import Cvt.Bloc.LogConnect;
import Cvt.Bloc.ToolConnect;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Script.ScriptItemResultList;
import Cvt.Util.Draw.ShapePaintConfiguration;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

/**
 * BToolConnect : derivate de ToolConnect
 * Ajout de la methode getK et du type de gate (NEG, AND, OR, KOFN)
 */
public class BToolConnect extends ToolConnect {
	// ********************************************************************
	// Fields
	// ********************************************************************
	
	/**
	 * Type du gate
	 */
	private GateType _type;
	
	/**
	 * triangle for NEGconnect
	 */
	private Path2D _triangle;
	
	// ********************************************************************
	// Constructor
	// ********************************************************************
	
	/**
	 * Constructor
	 */
	public BToolConnect() {
		this(GateType.KOFN);
	}
	
	/**
	 * Constructor
	 * @param type : type of connect
	 */
	public BToolConnect(GateType type) {
		super();
		_type = type;
	}
	
	/**
	 * Get type of connect
	 * @return the type of connect
	 */
	public GateType getType() {
		return _type;
	}
	
	// ********************************************************************
	// ToolViewList interface
	// ********************************************************************

	/**
	 * clone
	 * @return the clone
	 */
	@Override
	public Object clone() {
		// The no-arg constructor sets KOFN, and copy then overwrites it with the source's type.
		BToolConnect clone = new BToolConnect();
		clone.copy(this);
		return clone;
	}
	
	// ********************************************************************
	// ToolGraph interface
	// ********************************************************************
	
	/**
	 * Copy
	 * @param src : source of copy
	 */
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);

		// The type is copied only from another BToolConnect; other sources leave it unchanged.
		if (src instanceof BToolConnect) {
			_type = ((BToolConnect) src)._type;
		}
	}
	
	/**
	 * getInfo
	 * @param g : graphic context
	 * @return the string who contains information
	 */
	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}

	/**
	 * toString for toolTipText
	 * @param e : source (for position)
	 * @return the string who contains information (Name, K of N, Script)
	 */
	@Override
	public String getToolTip(MouseEvent e) {
		return getInfo(true);
	}
	
	/**
	 * @param forToolTip : if true display to tool tip
	 * @return the information associated to block Connect
	 */
	public String getInfo(boolean forToolTip) {
		StringBuilder sb = new StringBuilder(64);

		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		if (log == null) {
			return "Internal Error : no find logical information";
		}

		if (((ViewOrToolTipOption) getOption("Connector", "Name")).getValue(forToolTip)) {
			String key = log.getExport();
			if (key.length() > 0) {
				sb.append(key).append("\n");
			}
		}
		
		if (((ViewOrToolTipOption) getOption("Connector", "KofN")).getValue(forToolTip)) {
			int N = ((LogConnect) log).getCountPrev();
			// The K/N line shows only with two or more inputs, matching the KofN check in
			// BLogConnect.
			if (N > 1) {
				sb.append(getK(getParentDoc(), log));
				sb.append("/");
				sb.append(N);
				sb.append("\n");
			}
		}
		
		ScriptItemResultList scriptsList = (ScriptItemResultList) getOption("Connector", "AddInfoString");
		if (scriptsList != null && scriptsList.size() > 0) {
			// The cast assumes the connector logical is a DagVariable.
			OptionItemResultDisplayForNodes.evaluateResult(log.getDoc(), scriptsList,
					((DagVariable) log).getVariableName(), sb);
			sb.append("\n");
		}

		return sb.toString();
	}

	/**
	 * setProperty for connector (CmdEditConnect)
	 */
	@Override
	public void setProperties() {
		CmdEditConnect cmd = new CmdEditConnect(getParentDoc(), this);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}
	
	/** WIDTH_NEG_TRIANGLE */
	public static int WIDTH_NEG_TRIANGLE = 30;
	/** HEIGHT_NEG_TRIANGLE */
	public static int HEIGHT_NEG_TRIANGLE = 30;
	@Override
	public int getRectWidth() {
		// A NEG gate widens by the triangle width and has a fixed height.
		return super.getRectWidth() + (_type == GateType.NEG ? WIDTH_NEG_TRIANGLE : 0);
	}
	@Override
	public int getRectHeight() {
		return (_type == GateType.NEG ? HEIGHT_NEG_TRIANGLE : super.getRectHeight());
	}
	
	/**
	 * Do Draw
	 * @param g : graphic context
	 * @param log : logical associated to draw
	 * @param drawingInfo : drawing infos
	 */
	@Override
	protected void doDraw(Graphics2D g, Logical log, DrawingInfos drawingInfo) {
		if (_type == GateType.NEG) {
			ShapePaintConfiguration shapeCfg = getShapePaintCfg(0);
			// The triangle and the bubble are both drawn; _triangle is built in createShape, which
			// must run first.
			shapeCfg.drawAndFillShape(g, _triangle, true);
			shapeCfg.drawAndFillShape(g, _shape, true);
			if (_drawInfo) {
				drawInfo(g);
			}
		} else {
			super.doDraw(g, log, drawingInfo);
		}
	}
	
	/**
	 * createShape : cas of NEG gate
	 * @param width : the width
	 * @param height : the height
	 * @param x : the x coordinate
	 * @param y : the y coordinate
	 * @return the index of root
	 */
	@Override
	protected int createShape(double width, double height, double x, double y) {
		if (_type == GateType.NEG) {
			// Make Triangle shape for body
			_triangle = new Path2D.Double();
			_triangle.moveTo(x, y);
			// Triangle pointing right: 30 wide, apex at mid-height, y+15.
			_triangle.lineTo(x + WIDTH_NEG_TRIANGLE, y + HEIGHT_NEG_TRIANGLE / 2);
			_triangle.lineTo(x, y + HEIGHT_NEG_TRIANGLE);
			_triangle.lineTo(x, y);
			
			// for bubble
			_shape = ConnectorIcon.createShape(new Rectangle2D.Double(x + WIDTH_NEG_TRIANGLE, y + HEIGHT_NEG_TRIANGLE / 2 - 5, 10, 10), 3);
			
			return 0;
		} else {
			return super.createShape(width, height, x, y);
		}
	}
	
	@Override
	public void updateRessources(Graphics2D g) {
		if (getLogical() != null) {
			// The type is refreshed from the logical before the base class lays out, so size and
			// shape follow the current gate type.
			_type = ((BLogConnect) getLogical()).getGateType();
		}
		super.updateRessources(g);
	}

	/**
	 * Bounds used for alignment (triangle and bubble for NEG gate)
	 * @param arow : arrow to align
	 * @return the bounds of rectangle for right align
	 */
	@Override
	protected Rectangle2D computeAlignBounds(Shape arow) {
		if (_type == GateType.NEG) {
			// The bounds cover the triangle plus the bubble width to its right.
			return new Rectangle2D.Double(_triangle.getBounds().getX(), _triangle.getBounds().getY(),
					_triangle.getBounds().getWidth() + _shape.getBounds().getWidth(), _triangle.getBounds().getHeight());
		} else {
			return super.computeAlignBounds(arow);
		}
	}
	
	@Override
	protected long getK(Document doc, Logical log) {
		GateType type = ((BLogConnect) log).getGateType();
		long N = -1;
		// The K shown: 1 for NEG and OR, the input count for AND, the stored KofN for KOFN.
		// Example: AND with 3 inputs shows 3/3.
		if (type != GateType.NEG && type != GateType.OR) {
			if (type == GateType.AND) {
				N = ((BLogConnect) log).getCountPrev();
			} else {
				N = super.getK(doc, log);
			}
		} else { // NEG or OR
			N = 1;
		}
		return N;
	}
}
