/*
 * Draws and describes a link between two tree nodes as an orthogonal polyline made of a source
 * point, a corner at the source's x and the destination's y, and a destination point.
 * updateRessources recomputes the end points from the attached nodes and rebuilds or moves the
 * corner. It then lays out the label beside the vertical segment and refreshes each graph whose
 * logical uses this link under "RefLink". Drawing and hit-testing are skipped when both end nodes
 * are hidden. getInfo builds label and tooltip text from the link's ELogLink properties and
 * display options, and setProperties either displays a referenced graph or runs an undoable edit
 * command.
 */
package ETree.Doc;

import Bool.BooleanReference;
import Bool.OptionItemResultDisplayForNodes;

import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.LinkPoint;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolLink;
import Cvt.Graphic.ToolNode;
import Cvt.Law.Law;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Option.ViewOrToolTipOption;
import Cvt.Script.ScriptItemResultList;
import Cvt.Util.Draw.LinePaintConfiguration;

import ETree.Cmd.ECmdEditLink;

import Util.DigitsFormater;
import Util.Logging.Loggeur;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.logging.Level;

import javax.swing.Icon;

public class EToolLink extends ToolLink {
	
	public static final String FAILURE_NAME = "Failure";
	public static final String SUCCESS_NAME = "Success";

	/**
	 * One instance shared by every link; getConfiguration hands out this same object, so changing
	 * it would affect all links.
	 */
	private static final LinePaintConfiguration __configNoDir = new LinePaintConfiguration(Color.BLACK, 0, 1, false, false, 10, 10);
	

	@Override
	public LinePaintConfiguration getConfiguration() {
		return __configNoDir;
	}
	
	
	@Override
	public String getOptionKey() {
		return "ELink";
	}

	
	
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
	}

	@Override
	public Object clone() {
		EToolLink clone = new EToolLink();
		clone.copy( this );
		return clone;
	}


	@Override
	public ToolGraph create(Document doc) {
		// Links of this type are not built through this factory: with assertions enabled any call
		// fails, otherwise it yields null.
		assert false;
		return null;
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		// The link disappears only when both ends are hidden, so a link leading into the first
		// node of a collapsed branch still draws.
		if (((EToolNode)_src).getHidden() && ((EToolNode)_dest).getHidden())
			return;
		
		super.doDraw(g, drawingInfo);
	}	
	
	@Override
	protected void drawIcon(Graphics2D g, DrawingInfos drawingInfo) {
		ELogLink log = (ELogLink) getLogical();
		if (log != null ) {
			BooleanReference ref = log.getBooleanReference(); 
			// The icon is painted only for references that are also Logical objects, 5 px right of
			// the vertical segment and 2 px above the destination's y, next to the corner.
			if (ref != null && ref instanceof Logical) {
				Icon icon = ref.getDisplayedIcon();
				if (icon != null) 
					icon.paintIcon(getView(), g, (int)_pointSrc.getX() + 5, (int)_pointDst.getY() - icon.getIconHeight() - 2);			
			}
		}
	}

	@Override
	protected boolean withText() {
		ELogLink log = (ELogLink)getLogical();
		
		if (log != null) {
			BooleanReference ref = log.getBooleanReference(); 
			// Text and icon are exclusive: text is shown only when there is no boolean reference,
			// and also when no logical is attached.
			return ref == null;
		} 
		return true;
	}

	@Override
	public void translate(double dx, double dy, boolean force) {
		
		// The offsets are ignored because the geometry is derived entirely from the end nodes, so
		// a move just recomputes it from them.
		updateRessources(null);
	}

	@Override
	public boolean inside(double x, double y) {
		if (((EToolNode)_src).getHidden() && ((EToolNode)_dest).getHidden())
			return false;
		
		boolean inside = super.inside(x, y);
		// The label area counts as part of the link, so clicking the text selects it.
		if (!inside && _drawTxt != null) {
			Rectangle2D bounds = _drawTxt.getBounds();
			return bounds.contains(x, y);			
		}
		return inside; 
	}
	
	@Override
	public boolean insideAlignBounds(double x, double y) {
		return inside(x, y);
	}
	
	@Override
	public void updateRessources(Graphics2D g) {
		Logical logLink = getLogical();
		if (logLink == null)
			return;
		
		if (_src == null || _dest == null)
			return;
		
		// Each end is computed against the other end's point, so the source is placed against the
		// old destination point and the destination against the freshly updated source point.
		Point2D realPtSrc = _src.getRealPtSrc(this, _pointDst);
		_pointSrc.setLocation( realPtSrc.getX(), realPtSrc.getY());
		
		Point2D realPtDst = _dest.getRealPtDst(this, _pointSrc);
		_pointDst.setLocation( realPtDst.getX(), realPtDst.getY());
		
		Logical logDst = m_ParentDoc.getMediator().getLogical(_dest);
		
		// Orthogonal link: source, corner, destination
		int nbrPts = _points.size();
		// The corner is built only when the destination has a logical, e.g. source (100,50) and
		// destination (200,120) give corner (100,120); a 3-point list is reused and only its
		// middle point moves, otherwise the list is rebuilt around the same end point objects.
		if (logDst != null) {
			if (nbrPts != 3) {
				_points = new ArrayList<>(3);
				_points.add(_pointSrc);
				_points.add(new LinkPoint(_pointSrc.getX(), _pointDst.getY()));
				_points.add(_pointDst);			
			} else {
				_points.get(1).setLocation(_pointSrc.getX(), _pointDst.getY());
			}
		}
		
		// Without any graphics context the text layout and the refresh of dependent graphs are
		// skipped, but align bounds and bounds are still updated from the current text box.
		if (g == null)
			g = getViewGraphics();
		
		if (g != null)
			computeDrawInfoDimension(g);
		
		if (g != null) {
			_drawTxt.setInterLine(0);
			_drawTxt.setBorder(0);
			_drawTxt.setXAlignment(1);
			_drawTxt.setYAlignment(3);
				
			
			_drawTxt.computeDimension(g);			
			// The text starts 5 px right of the vertical segment and its top lies one text height
			// above the destination's y.
			_drawTxt.setCoord(_pointSrc.getX() + 5,  _pointDst.getY()-_drawTxt.getHeight());
			
			// Graphs whose logicals use this link under "RefLink" are refreshed afterwards with
			// the same graphics, so they follow the link's new position.
			Collection<Logical> sequences= logLink.getParentUsers("RefLink");
			for (Logical log : sequences) {
				ToolGraph toolSeq = m_ParentDoc.getMediator().getGraph(log);
				assert toolSeq != null;
				if (toolSeq != null)
					toolSeq.updateRessources(g);
			}
		}
		updateAlignBounds();
		_bounds.setRect(getBounds(true));
	}
	

	@Override
	protected void updateAlignBounds() {
		// The text box is grown by half the heat-point width on each side, e.g. text at (10,20)
		// sized 30x12 with width 6 gives (7,17,36,18).
		m_alignBounds.setRect(_drawTxt.getX() - getWidthHeatPoint() / 2,
				_drawTxt.getY() - getWidthHeatPoint() / 2,
				_drawTxt.getWidth() + getWidthHeatPoint(),
				_drawTxt.getHeight() + getWidthHeatPoint());
	}
	
	@Override
	public String getInfo (Graphics2D g) {
		return getInfo(false);
	}

	@Override
	public String getToolTip (MouseEvent e) {
		return getInfo(true);
	}

	public String getInfo(boolean forToolTip) {
		// Only links leaving a barrier node carry text; every other link yields an empty string.
		// Each section below is switched on by its ViewOrToolTipOption for either the label or the
		// tooltip.
		if (!(getSource() instanceof EToolNodeBarrier))
			return "";
		
		StringBuilder sb = new StringBuilder(64);
		Mediator mediator = getParentDoc().getMediator();
		ELogLink log = (ELogLink)mediator.getLogical(this);
		if (log == null)
			return "";
		Logical ref = (Logical)log.getBooleanReference();		
		ToolNode src = getSource();

		if (((ViewOrToolTipOption)getOption("ELink", "SuccessType")).getValue(forToolTip)) {
			// The outcome is shown only when the source has at least two outgoing links: type 0
			// gives "Success", type 2 gives "Failure 2".
			if(src != null && src.getOutGoingLinks().size() >= 2){
				long type = log.getLongProperty("SuccessType");
				if(0 == type)
					sb.append(SUCCESS_NAME);
				else{
					sb.append(FAILURE_NAME);
					sb.append(" ") ;
					sb.append(type);
				}
				sb.append("\n");
			}
		}
			
		if (((ViewOrToolTipOption)getOption("ELink", "DisplayProba")).getValue(forToolTip)) {
			double proba = log.getConstanteProba();
			
			
			if (! Double.isNaN(proba))				
				sb.append(((DigitsFormater)getOption("Digits", "Format")).format(proba));
		}		
		
		// The law is written only without a reference and only when SpecificLaw is set and a Law
		// exists; an IOException is logged at FINEST and the line break is still appended before
		// any scripted extra info.
		if ( (ref == null) &&
			 ((ViewOrToolTipOption)getOption("ELink", "Law")).getValue(forToolTip)) {
			boolean specificLaw = log.getBoolProperty("SpecificLaw");
			
			Law law = (Law) log.getProperty("Law");
			if (specificLaw && law != null) {		
				try {
					law.writeForUser(sb, null, null, getParentDoc().getDocOptions());
				} catch (IOException e) {
					Loggeur.log(Level.FINEST, e);
				}
				sb.append("\n");				
				ScriptItemResultList scriptsList = (ScriptItemResultList)log.getDoc().getDocOptions().getProperty("ELink", "AddInfoString");
				if(scriptsList != null && scriptsList.size()>0){
					OptionItemResultDisplayForNodes.evaluateResult(log.getDoc(), scriptsList, log.getVariableName(), sb);				
					sb.append("\n");				
				}
			}		
		}
		
		// The description appears only in tooltips and only when there is no reference.
		if ((ref == null) && forToolTip) {
			String desc = log.getProperty("Desc").toString();
			if(desc.length() > 0){
				sb.append(desc);
				sb.append("\n");
			}
		}		
		if(ref != null){
			sb.append("Ref = ");
			sb.append(ref.getExport());
		}

		return sb.toString();
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public void setProperties() {
		// Only links leaving a barrier node react. A referenced link displays the referenced
		// logical's graph instead of being edited; otherwise an edit command is run and pushed on
		// the undo stack only for a nonzero SuccessType.
		if (getSource() instanceof EToolNodeBarrier) {
			Document doc = getParentDoc();
			ELogLink log = (ELogLink)doc.getMediator().getLogical(this);
			BooleanReference ref = log.getBooleanReference();
			if (ref != null) {
				ToolGraph refTg = doc.getMediator().getGraph((Logical)ref);				
				if (refTg != null)
					doc.getAppl().displayGraphical(refTg);
				return;
			}
			
			long type = log.getLongProperty("SuccessType");
			if (type != 0) {
				ECmdEditLink cmd = new ECmdEditLink(doc, this);
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		}
	}
	
	
	/**
	 * Midpoint of the last segment, which for a 3-point link lies between the corner and the
	 * destination; the list needs at least two points.
	 */
	public Point2D getSequenceCoords(){
		Point2D a= _points.get(_points.size()-2);
		Point2D b= _points.get(_points.size()-1);
		return new Point2D.Double((b.getX()+a.getX())/2,(b.getY()+a.getY())/2);
	}
}
