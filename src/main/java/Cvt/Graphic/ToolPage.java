/*
 * Draws and edits a page's footer block: a main rectangle split into a full-width description
 * strip on the top third, source and revision boxes in the right half of the middle and bottom
 * thirds, and an optional logo in the left half of the lower two thirds. Each text strip is a
 * DescRectProperty whose content is refreshed by updateRessources from the current rectangle sizes
 * before drawing. Handle drags become undoable commands; when this page's logical is cached and
 * other cached pages exist, the user picks between moving every cached footer or detaching this
 * one. Width and height are stored as the XML attributes w and h.
 */
package Cvt.Graphic;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Cmd.Footer.CmdModifyFooterPage;
import Cvt.Cmd.Footer.FooterUtils;
import Cvt.Document;
import Cvt.File.LogFile;
import Cvt.File.Wrapper.WrapperImg;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogPage;
import Cvt.Mediator;
import Cvt.Res.ResCvt;
import Cvt.Util.Collection.TreeRankLog;

import Util.Bean.CvtBool;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.xml.sax.SAXParseException;

public class ToolPage extends ToolNode implements WithRmk {

	public static final int MARGIN = 5;
	/**
	 * Padding in pixels around the logo inside its slot, subtracted twice from each slot dimension
	 * both when the image is generated and when it is placed.
	 */
	private static final int MARGIN_IMG = 2;

	public static final String OPTION_KEY_PAGE = "FooterPage";
	public static final String OPTION_KEY_PAGE_DESC = "_Desc";
	public static final String OPTION_KEY_PAGE_SRC = "_Src";
	public static final String OPTION_KEY_PAGE_RMK = "_Rmk";

	/**
	 * The third argument is the suffix that getRmkOptionKey appends to OPTION_KEY_PAGE; getRmk
	 * maps index 0 to the description, IDX_RMK to revision and IDX_SRC to source.
	 */
	private DescRectProperty _descRectUtil = new DescRectProperty(this, "Desc", OPTION_KEY_PAGE_DESC);
	private DescRectProperty _srcRectUtil = new DescRectProperty(this, "DatasourceFooter", OPTION_KEY_PAGE_SRC);
	private DescRectProperty _rmkRectUtil = new DescRectProperty(this, "Revision", OPTION_KEY_PAGE_RMK);

	public final static int IDX_RMK = 1;
	public final static int IDX_SRC = 2;

	public ToolPage() {
	}

	@Override
	public void copy(ToolGraph src) {
		super.copy(src);
		ToolPage page = (ToolPage)src;
		_descRectUtil.copy(page._descRectUtil);
		_srcRectUtil.copy(page._srcRectUtil);
		_rmkRectUtil.copy(page._rmkRectUtil);
	}

	@Override
	public Object clone() {
		ToolPage obj = new ToolPage();
		obj.copy(this);
		return obj;
	}

	@Override
	public String getOptionKey() {
		return OPTION_KEY_PAGE;
	}

	@Override
	protected String getXMLType() {
		return "page-info";
	}

	@Override
	public boolean isPropertiesModificable() {
		return true;
	}

	@Override
	public void setProperties() {
		Document doc = getParentDoc();
		LogPage logPage = (LogPage)getLogical();
		Page page = getParentPage();
		if(doc==null || logPage==null || page==null)
			return;
		CmdModifyFooterPage cmd = new CmdModifyFooterPage(doc, logPage);
		cmd.setCurrentPage(page);
		cmd.firstdo();

		if(cmd.noEffect()==false)
			doc.addCommandUndo(cmd);
	}

	@Override
	public void doDraw(Graphics2D g, DrawingInfos drawingInfo) {
		Color oldColor = g.getColor();
		g.setColor(Color.BLACK);
		Rectangle2D mainRectangle = getMainRect();
		g.draw(mainRectangle);
		double widthMainRect = mainRectangle.getWidth();
		double heightMainRect = mainRectangle.getHeight();
		drawSubRectCartridge(g,widthMainRect,heightMainRect);
		drawInfo(g);

		if(getBufferedImg()!=null){
			double xImg = mainRectangle.getX();
			// The logo slot starts one third down, just below the description strip.
			double yImg = mainRectangle.getY() + heightMainRect/3;
			double maxWImg = mainRectangle.getWidth()/2 - 2*MARGIN_IMG;
			double maxHImg = 2*mainRectangle.getHeight()/3 - 2*MARGIN_IMG;
			BufferedImage img = getBufferedImg();
			double wImg = img.getWidth();
			double hImg = img.getHeight();

			int offsetX = 0, offsetY = 0;

			if(wImg < maxWImg)
				offsetX = (int)((maxWImg - wImg)/2);
			if(hImg < maxHImg)
				offsetY = (int)((maxHImg - hImg)/2);

			g.drawImage(img,null,(int)xImg+MARGIN_IMG+offsetX,(int)yImg+MARGIN_IMG+offsetY);
		}
		g.setColor(oldColor);
	}

	@Override
	protected void drawInfo(Graphics2D g, Color forcedBackGround) {
		_descRectUtil.draw(g,false);
		_srcRectUtil.draw(g,false);
		_rmkRectUtil.draw(g,false);
	}

	@Override
	public void updateRessources(Graphics2D g) {
		Rectangle2D mainRectangle = getMainRect();
		double widthMainRect = mainRectangle.getWidth();
		double heightMainRect = mainRectangle.getHeight();

		_descRectUtil.updateRessourceRmk((g==null) ? getViewGraphics() : g, getDescRect(widthMainRect,heightMainRect));
		_srcRectUtil.updateRessourceRmk((g==null) ? getViewGraphics() : g, getSrcRect(widthMainRect,heightMainRect));
		_rmkRectUtil.updateRessourceRmk((g==null) ? getViewGraphics() : g, getRmkRect(widthMainRect,heightMainRect));

		super.updateRessources(g);
	}

	@Override
	public void modifyHeatPoint(int ID, int dx, int dy){
		Document doc = getParentDoc();
		LogPage page = (LogPage)getLogical();

		int[] pos = getCoordsModifyHeatPoint(ID, dx, dy);
		if(pos==null)
			return;

		List<ToolPage> logsToModify = new ArrayList<>();
		logsToModify.add(this);

		boolean isCached = page.isCached();

		if(isCached){
			TreeRankLog logs = doc.getLogicalManager().collect(111);

			for(Object obj : logs){
				LogPage tmpPage = (LogPage)obj;

				if(page!=tmpPage && tmpPage.isCached()){
					Mediator med = doc.getMediator();
					ToolPage tmpToolPage = (ToolPage)med.getGraph(tmpPage);
					logsToModify.add(tmpToolPage);
				}
			}
		}

		// 0: apply on all footers, 1: apply on this footer only
		int res = 1;

		// The dialog is shown only when other cached footers exist; any answer other than 0 or 1
		// changes nothing.
		if(logsToModify.size()>1){
			String msg = ResCvt.getString("ASK_FOOTER_CHANGE_ON_ALL_FOOTERS");//$NON-NLS$
			res = CvtOptionPane.showConfirmDialog(getView(),msg);
		}

		if(res==0) {
			Command cmd = new CmdModifyAllFooters(doc, logsToModify, pos[0],pos[1],pos[2],pos[3]);
			if(cmd!=null){
				cmd.firstdo();
				doc.addCommandUndo(cmd);
			}
		} else if(res==1) {
			CmdArray cmds = new CmdArray(doc);

			// Clearing IsCached detaches this page from the shared footer before the resize, and
			// both go into one CmdArray so a single undo restores both.
			if(isCached && logsToModify.size()>1){
				CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(doc, page, "IsCached",new CvtBool(false));
				cmd.firstdo();
				cmds.add(cmd);
			}

			Command cmdModifyHeatPoint = new CmdDrawModifyHeatPointFooter(doc, this, pos[0],pos[1],pos[2],pos[3]);
			if(cmdModifyHeatPoint!=null){
				cmdModifyHeatPoint.firstdo();
				cmds.add(cmdModifyHeatPoint);
			}

			doc.addCommandUndo(cmds);
		}
	}

	/**
	 * The three sub-rectangles share edges with each other and with the main outline drawn just
	 * before.
	 */
	private void drawSubRectCartridge(Graphics2D g, double widthMainRect, double heightMainRect){
		g.draw(getDescRect(widthMainRect,heightMainRect));
		g.draw(getSrcRect(widthMainRect,heightMainRect));
		g.draw(getRmkRect(widthMainRect,heightMainRect));
	}

	/**
	 * Example at origin with size 300x150: description (0,0,300,50), source (150,50,150,50),
	 * revision (150,100,150,50).
	 */
	private Rectangle2D getDescRect(double width, double height){
		return new Rectangle2D.Double(getX(),getY(),width,height/3);
	}

	public Rectangle2D getMainRect(){
		Point2D coord = getCoord();
		double x = coord.getX();
		double y = coord.getY();
		return new Rectangle2D.Double(x,y,_width,_height);
	}

	private Rectangle2D getSrcRect(double width, double height){
		return new Rectangle2D.Double(getX()+width/2, getY()+height/3,width/2,height/3);
	}

	private Rectangle2D getRmkRect(double width, double height){
		return new Rectangle2D.Double(getX()+width/2, getY()+2*height/3,width/2,height/3);
	}

	@Override
	public void initialize(){
		Page page = getParentPage();
		if(page==null)
			return;
		Rectangle2D defaultCoord = getDefaultCoord(page);
		setCoord(defaultCoord.getX(), defaultCoord.getY());
		setWidth(defaultCoord.getWidth());
		setHeight(defaultCoord.getHeight());
	}

	public static Rectangle2D getDefaultCoord(Page page) {
		// The block starts at two thirds of the page width and 11/14 of its height and stops 13
		// units from the right and bottom edges; an 840x1400 page gives (560,1100) with size
		// 267x287.
		double x = page.getSize().getWidth()*(2./3);
		double y = page.getSize().getHeight()*(11./14);
		double pageWidth = page.getSize().getWidth();
		double pageHeight = page.getSize().getHeight();
		return new Rectangle2D.Double(x,y,pageWidth-x-13,pageHeight-y-13);
	}

	@Override
	public BufferedImage getBufferedImg(){
		LogPage log = (LogPage)getLogical();
		if(log==null)
			return null;
		FormatLogicals fl = log.getFLProperty("Logo");
		LogFile file = (fl!=null) ? (LogFile)fl.getFirstLogical() : null;
		if(file==null || fl.getAttachedCount()!=1)
			return null;
		try{
			WrapperImg wrap = (WrapperImg)file.getWrapper();
			BufferedImage img = wrap.getImg();
			Rectangle2D mainRect = getMainRect();
			double widthImg = mainRect.getWidth()/2;
			double heightImg = 2*mainRect.getHeight()/3;
			if(img==null || log.isCached()==false || wrap.needRefresh())
				img = wrap.createNewImage(log, widthImg-2*MARGIN_IMG,heightImg-2*MARGIN_IMG);
			return img;
		}
		catch(IOException error){
			Loggeur.log(Level.SEVERE, error.getMessage());
			return null;
		}
	}

	//-------------------------- XML I/O ------------------

	@Override
	protected void writeAttributXML(IndentWriter out) throws IOException{
		// Base attributes are written first, then the size, so w and h follow them in the element.
		super.writeAttributXML(out);
		out.write(" w=\"");out.write(String.valueOf(_width));out.write("\"");
		out.write(" h=\"");out.write(String.valueOf(_height));out.write("\"");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		// Both w and h are required: a missing one throws NullPointerException and a non-numeric
		// one NumberFormatException. The size is set before the base class reads the remaining
		// attributes.
		double w = Double.parseDouble(attMap.get("w").toString());
		double h = Double.parseDouble(attMap.get("h").toString());
		setWidth(w);
		setHeight(h);
		super.readExternalXML(attMap, helper);
	}

	@Override
	public boolean isAnchorable() {
		return true;
	}

	/**
	 * Applies one handle move to each listed footer whose logical is still cached, adding a page
	 * resize whenever FooterUtils returns one; all sub-commands go into _cmds so undo and redo
	 * replay them as a group.
	 */
	static class CmdModifyAllFooters extends Command{

		private CmdArray _cmds;
		private List<ToolPage> _footersToMove;
		private int _dox;
		private int _doy;
		private int _dtx;
		private int _dty;

		public CmdModifyAllFooters(Document doc, List<ToolPage> footersToMove, int dox, int doy, int dtx, int dty) {
			super(doc);
			_cmds = new CmdArray(doc);
			_footersToMove = footersToMove;
			_dox = dox;
			_doy = doy;
			_dtx = dtx;
			_dty = dty;
		}

		@Override
		public void firstdo() {
			for(ToolPage page : _footersToMove) {
				if(((LogPage)page.getLogical()).isCached()==false)
					continue;

				CmdDrawModifyHeatPointFooter cmd = new CmdDrawModifyHeatPointFooter(getDoc(), page, _dox,_doy,_dtx,_dty);
				cmd.firstdo();
				_cmds.add(cmd);

				Command resizePageCmd = FooterUtils.getCmdResizePage(_doc,_page, page);

				if(resizePageCmd!=null){
					resizePageCmd.firstdo();
					_cmds.add(resizePageCmd);
				}
			}
		}

		@Override
		public void undo() {
			for(ToolPage page : _footersToMove) {
				if(page!=null){
					LogPage logPage = (LogPage)_doc.getMediator().getLogical(page);
					((WrapperImg)logPage.getCachedData().getWrapper()).setNeedRefresh(true);
				}
			}
			_cmds.undo();
		}

		@Override
		public void redo() {
			for(ToolPage page : _footersToMove) {
				if(page!=null){
					LogPage logPage = (LogPage)_doc.getMediator().getLogical(page);
					((WrapperImg)logPage.getCachedData().getWrapper()).setNeedRefresh(true);
				}
			}
			_cmds.redo();
		}

		@Override
		public boolean isUndoable() {
			return true;
		}
	}

	/**
	 * Same move as the base command, but undo and redo also flag the footer's cached logo for
	 * regeneration at the new size.
	 */
	static class CmdDrawModifyHeatPointFooter extends ToolDraw.CmdDrawModifyHeatPoint{

		public CmdDrawModifyHeatPointFooter(Document doc, ToolPage page, int dox, int doy, int dtx, int dty) {
			super(doc, page, dox, doy, dtx, dty);
		}

		@Override
		public void undo() {
			LogPage logPage = (LogPage)_doc.getMediator().getLogical(_draw);
			((WrapperImg)logPage.getCachedData().getWrapper()).setNeedRefresh(true);
			super.undo();
		}

		@Override
		public void redo() {
			LogPage logPage = (LogPage)_doc.getMediator().getLogical(_draw);
			((WrapperImg)logPage.getCachedData().getWrapper()).setNeedRefresh(true);
			super.redo();
		}
	}

	@Override
	public DescRectAbstract getRmk( int i ) {
		if( 0 == i )
			return _descRectUtil;
		if( IDX_SRC == i )
			return _srcRectUtil;
		if( IDX_RMK == i )
			return _rmkRectUtil;
    		return null;
  	}

	@Override
	public String getRmkProperty( int stringPos ) {
		if( IDX_SRC == stringPos )
			return "DatasourceFooter";
		if( IDX_RMK == stringPos )
			return "Revision";
		return WithRmk.super.getRmkProperty(stringPos);
	}

	@Override
	public int getRmkConfigKey(int stringPos) {
		return -1;
	}

 	/**
 	 * For example IDX_SRC gives "FooterPage_Src"; an unknown index returns null instead of the
 	 * bare prefix.
 	 */
 	public String getRmkOptionKey( int idx ) {
		StringBuilder sb = new StringBuilder();
		sb.append( OPTION_KEY_PAGE );
		if( 0 == idx )
			sb.append( OPTION_KEY_PAGE_DESC );
		else if( IDX_SRC == idx )
			sb.append( OPTION_KEY_PAGE_SRC );
		else if( IDX_RMK == idx )
			sb.append( OPTION_KEY_PAGE_RMK );
		else
			return null;
		return sb.toString();
  	}
}
