/*
 * A barrier node drawn as a filled circle with an italic label to its upper left. Once hidden it
 * is neither drawn nor hit, unless it starts a collapsed branch, in which case it shows "...".
 * updateRessources sizes the node from the "NodeBarrier"/"Size" option and lays out text,
 * selection and align bounds, but only when its logical has a column whose graph exists. Hovering
 * shows an expand/collapse popup whose panel, popup, hide listener and one-second timer are static
 * and shared by all barrier nodes; leaving the node starts the timer that hides it.
 */
package ETree.Doc;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolNode;
import Cvt.Logical.Logical;
import Cvt.Mediator;
import Cvt.Res.ResIcon;
import Cvt.View;

import ETree.Cmd.ECmdEditNodeBarrier;
import ETree.Cmd.ECmdShowHideNode;
import ETree.Res.ResETree;

import Util.Graphics.FontManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class EToolNodeBarrier extends EToolNode {

	public EToolNodeBarrier() {
		initialize();
	}
	
	@Override
	public String getOptionKey() {
		return "NodeBarrier";
	}

	
	@Override
	public void initialize () {
		super.initialize();
		
		// Position and size start at zero; the size is set from the option in updateRessources.
		_x = 0;
		_y = 0;
		_width = 0;
		_height = 0;
	}


	
	
	@Override
	public boolean isPropertiesModificable () {
		return true;
	}
		
	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
	}
	
	@Override
	public Object clone () {
		EToolNodeBarrier clone = new EToolNodeBarrier();
		clone.copy( this );
		return clone;
	}

	
	@Override
	public void updateRessources(Graphics2D g) {
		ELogNodeBarrier log = (ELogNodeBarrier)m_ParentDoc.getMediator().getLogical(this);
		// Returning here leaves width, height and all bounds as they were.
		if (log == null || log.getColumn() == null)
			return;
		
		EToolColumn column = (EToolColumn)m_ParentDoc.getMediator().getGraph(log.getColumn());
		
		if (column == null) {
			return;
		}

		if (g == null)
			g = getViewGraphics();




		// The option is stored as a Long; equal width and height make the node a circle.
		_width = ((Long)getOption("NodeBarrier", "Size")).doubleValue();
		_height = _width;
		
		if (g != null) {
				
			
			_drawTxt.setBorder(1);
			_drawTxt.setInterLine(1);
			_drawTxt.setXAlignment(2);
			
			Font originalFont = g.getFont();
			
			// Italic at one point below getFontSize (10 gives 9), the same font doDraw uses, so
			// the measured text matches the drawn text; the caller's font is restored afterwards.
			int size = (int) Math.round(getFontSize()) - 1;
			g.setFont(FontManager.addFont(size, Font.ITALIC));		
			_drawTxt.computeDimension(g);
			g.setFont(originalFont);
			
			// The text's right edge sits at the node's center x and its bottom at the node's top.
			_drawTxt.setCoord(_x+_width/2-_drawTxt.getWidth(), _y-_drawTxt.getHeight());
		}		
		
		// The circle padded by half the heat-point width on each side, plus the text box once it
		// has been laid out.
		_boundsSelect.setRect(_x - getWidthHeatPoint() / 2, 
							  _y - getWidthHeatPoint() / 2,
							  _width + getWidthHeatPoint(),
							  _height + getWidthHeatPoint());
		if (g != null)			
			_boundsSelect.add(_drawTxt.getBounds());
		 
		
		refreshHeatPoint();		
		
		m_alignBounds.setRect(_x, _y, _width, _height);

		notifyObservers(1);
	}
	

	@Override
	public boolean inside(double x, double y) {
		if (getHidden() && !isFirstHiddenNode())
			return false;

		return super.inside(x, y);
	}
	
	
	@Override
	public boolean insideAlignBounds(double x, double y) {
		return inside(x, y);
	}
	
	
	// A hidden node whose single predecessor is visible: start of a collapsed branch
	public boolean isFirstHiddenNode() {
		// E.g. a hidden node whose single predecessor is visible starts a collapsed branch; a
		// hidden node after another hidden node, or one with several predecessors, does not.
		if (getHidden()) {
			List<ToolNode> prevs = getPrevs();
			if (prevs != null && prevs.size() == 1 && !((EToolNode)prevs.get(0)).getHidden())
				return true;
		}
		
		return false;
	}
	
	
	@Override
	public final void doDraw(Graphics2D g, DrawingInfos drawingInfo) {


		VerifyOptions(g);
		Color originalColor = g.getColor();
		Stroke originalStroke = g.getStroke();
		Font originalFont = g.getFont();


		if (isSelected() && drawingInfo.isDrawSelectionBounds())
			g.setColor(Color.red);
		else
			g.setColor(Color.black);

		if (isFirstHiddenNode()) {
			// The first hidden node draws "..." at its right edge, at mid height, in place of the
			// whole collapsed branch.
			g.drawString("...", (int)(_x+_width), (int)(_y + (_height/2)));
		} else if (! getHidden()) {			
	
			Ellipse2D shape = new Ellipse2D.Double(_x, _y, _width, _height);
			g.fill(shape);
	
	
			
				 
			int size = (int) Math.round(getFontSize()) - 1;
			g.setFont(FontManager.addFont(size, Font.ITALIC));
			_drawTxt.draw(g);
		}
		
		g.setFont(originalFont);
		g.setColor(originalColor);
		g.setStroke(originalStroke);
	}

	@Override
	public String getInfo(Graphics2D g) {
		return getInfo(false);
	}
	
	@Override
	public String getToolTip(MouseEvent e) {
		return getInfo(true);
	}
	
	public String getInfo(boolean forToolTip) {
		
		StringBuffer sb = new StringBuffer(64);
		
		Mediator mediator = getParentDoc().getMediator();
		Logical log = mediator.getLogical(this);
		if (log == null)
			return "Internal Error : no find logical information";

		double eff = log.getFloatProperty("Efficacity");
		
		// Efficacity is shown only when it differs from 1.0: tooltips show the label and eff*100,
		// so 0.75 gives "75.0 %", while labels use the locale's percent format.
		if (eff != 1.0) {
			if (forToolTip) {
				sb.append(ResETree.getString("DLG_EDIT_NODE_EFFICACITY"));
				sb.append(" : ");
				sb.append(String.valueOf(eff*100 ));
				sb.append(" %");
			} else {	
				NumberFormat nf = NumberFormat.getPercentInstance();
				sb.append(nf.format(eff));
			}
		}
		
		if ( forToolTip) {
			String key = log.getProperty("Desc").toString();
			if(key.length() > 0){
				sb.append("\n");
				sb.append(key);
			}
		}
			
		return sb.toString();
	}
	
	@Override
	public void setProperties() {	
		ECmdEditNodeBarrier cmd = new ECmdEditNodeBarrier(getParentDoc(), this);
		cmd.firstdo();
		getParentDoc().addCommandUndo(cmd);
	}

	@Override
	protected String getXMLType(){
		return ID_XML;
	}
	
	public static final String ID_XML = "node";

		
	
	/**
	 * Static state shared by every barrier node: one panel, one popup, one timer and one hide
	 * listener for the whole program.
	 */
	private static boolean _popupVisible = false;

	private static PanelPopUp _panelPopup = null;

	private static Timer _timer = null;
	
	private static ActionListener _hider = null;
	
	private static Popup _currentPopup = null;
	
	private class PanelPopUp extends JPanel{
		private EToolNode _currentNode;
		
		public PanelPopUp(){
			super(new GridLayout(2,1));
			int smallIconSize = (int)(ResIcon.getIconSize()*2/3.0);
			
			JButton butPlus = new JButton(new DocGrifAbstractAction("MENU_DEPLIER", ResIcon.getIcon("EXPAND_SIMPLE" , smallIconSize-2) , null) {
					@Override
					public void actionPerformed(Document doc, ActionEvent ae) {
						// Expand passes false and collapse passes true as the hidden state, both
						// acting on the node the popup was last shown for and both undoable.
						ECmdShowHideNode cmd = new ECmdShowHideNode(doc, _currentNode, false);
						cmd.firstdo();
						doc.addCommandUndo(cmd);
					}
			    });
			butPlus.setBorder(BorderFactory.createEmptyBorder());
			butPlus.setHideActionText(true);
			butPlus.setPreferredSize(new Dimension(smallIconSize, smallIconSize));
			// Entering a button stops the hide timer, so the popup stays while the pointer moves
			// from the node onto it; a click hides it at once.
			butPlus.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {				
					_timer.stop();
				}
				@Override
				public void mouseClicked(MouseEvent e) {				
					_timer.stop();
					_hider.actionPerformed(null);
				}
			});
			
			JButton butMoins = new JButton(new DocGrifAbstractAction("MENU_REPLIER", ResIcon.getIcon("COLAPSE_SIMPLE" , smallIconSize-2), null) {
				@Override
				public void actionPerformed(Document doc, ActionEvent ae) {
					ECmdShowHideNode cmd = new ECmdShowHideNode(doc, _currentNode, true);
					cmd.firstdo();
					doc.addCommandUndo(cmd);
				}
			});			 
			butMoins.setHideActionText(true);
			butMoins.setPreferredSize(new Dimension(smallIconSize, smallIconSize));
			butMoins.setBorder(BorderFactory.createEmptyBorder());
			butMoins.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {					
					_timer.stop();
				}
				@Override
				public void mouseClicked(MouseEvent e) {				
					_timer.stop();
					_hider.actionPerformed(null);
				}
			});
			
			add(butPlus);
			add(butMoins);
		}
		
		public void setCurrentNode(EToolNode currentNode) {
			this._currentNode = currentNode;
		}
		
		public EToolNode getCurrentNode() {
			return _currentNode;
		}
	}

	@Override
	public void onMouseEntered(MouseEvent e, Document doc){
		super.onMouseEntered(e, doc);
		

		boolean showButtons = ((Boolean)getOption("Display", "ShowHideButtons")).booleanValue();
		if (!showButtons)
			return;
		
		// Created lazily on the first hover while the option is on; the timer fires once, one
		// second after it starts.
		if(_panelPopup == null){
			_panelPopup = new PanelPopUp();
			_popupVisible = false;
			_currentPopup = null;
			// Hides the expand/collapse popup once the timer expires
			_hider = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					_currentPopup.hide();
					synchronized (this) {
						_popupVisible = false;						
					}
				}
			};
			_timer = new Timer(1000, _hider);
			_timer.setRepeats(false);
		}

		
		// No popup visible: show it here. Visible for another node: stop the timer, hide it and
		// show it again here. Visible for this node: nothing changes.
		if(!_popupVisible && (mustShowPopup( this))){		
			synchronized (this) {
				_popupVisible = true;				
			}
			showPopup(this);
		}
		else if(_popupVisible && _panelPopup.getCurrentNode() != this && (mustShowPopup( this))){
			_timer.stop();
			_currentPopup.hide();
				showPopup(this);
		}
	}
	
	@Override
	public void onMouseExit(MouseEvent e, Document doc){
		super.onMouseExit(e, doc);
		
		// Leaving the node starts the one-second countdown; entering a popup button stops it.
		if(_popupVisible)
			_timer.start();		
	}
	
	/**
	 * A visible node or the first node of a collapsed branch gets the popup; other hidden nodes do
	 * not.
	 */
	private static boolean mustShowPopup (EToolNodeBarrier node) {
		if (node.isFirstHiddenNode())
			return true;
		
		else if (node.getHidden())
			return false;
		
		else return true;
	}

	private static void showPopup(ToolGraph tg){
		EToolNodeBarrier node = (EToolNodeBarrier)tg;

		_panelPopup.setCurrentNode(node);
	
		int nodeSize= ((Long)node.getOption("NodeBarrier", "Size")).intValue();

		PopupFactory factory = PopupFactory.getSharedInstance();
			
		View view = Appl.getAppl().getView();
		
		// Node coordinates are scaled by the view zoom, shifted, then converted to screen
		// coordinates, e.g. node (100,40), zoom 2, size 10 gives (200,80), then (181,73).
		int x = (int) ((node.getX()) * view.getZoom());
		int y = (int) ((node.getY()) * view.getZoom());
		
		x = x - nodeSize - 9;
		y = y + nodeSize - 17;

		Point pt = new Point(x,y);
		SwingUtilities.convertPointToScreen(pt, view);		
		
		 _currentPopup = factory.getPopup(view, _panelPopup, pt.x, pt.y);		
		_currentPopup.show();
	}
}
