/*
 * Builds the PDF header block of a SIF export: a table holding a drawing of the SIF tool (and, for
 * internal reports, its curve), then a title row giving the PFD or PFH result over the mission
 * period, all wrapped in a paragraph ending with a separator line. createLayout picks the internal
 * or external table builder from the exporter's report flag and then appends the title row. Each
 * image is drawn into a PdfTemplate taken from the writer's direct content, scaled to a target
 * width, and wrapped as an ImgTemplate cell. While drawing the curve, the global
 * "Courbe"/"Encadre" document option is turned off and then restored.
 */
package SIL.Export.Pdf2.LayoutSif;

import Bool.AraliaOptions;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.DrawingInfos;
import Cvt.Res.ResCvt;

import SIL.Doc.RequestModeType;
import SIL.Doc.SPart;
import SIL.Doc.SSIF;
import SIL.Doc.SToolCourbe;
import SIL.Doc.ToolSIF;
import SIL.Draw.SIFDrawer2010;
import SIL.Export.Pdf2.SDocExport;

import Util.DigitsFormater;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.Math.TimeUnit;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.ImgTemplate;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.ImageIcon;

public class LayoutTools {
	/**
	 * Title cell in 16-point bold dark blue, bottom-centred and borderless; it spans three columns
	 * so it fills a whole row of the three-column internal layout.
	 */
	protected static PdfPCell formatCellTitle(String title)
	{
		PdfPCell cell = new PdfPCell(new Phrase(title,new com.lowagie.text.Font(SDocExport.getBaseFont(),16,com.lowagie.text.Font.BOLD,SDocExport.BLUE_DARK)));
		cell.setVerticalAlignment(PdfPCell.ALIGN_BOTTOM);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorder(0);
		cell.setColspan(3);
		cell.setPaddingTop(10);
		return cell;
	}

	
	/**
	 * The image row or rows are added first, and the title row is appended to the same table, so
	 * the title sits below the pictures.
	 */
	public static Element createLayout(SifExport exporter) throws DocumentException
	{
		SDocExport docExporter=exporter.getExporter();
		boolean extern=docExporter.isReportExtern();
		
		PdfPTable table=null;
		if(extern==true)
			table=createForExternalReport(exporter);
		else
			table=createForInternalReport(exporter);
		SSIF sif=exporter.getSif();
		

		// The maximum probability time is stored in hours and converted to years, then formatted
		// with the document's formatter to fill the period placeholder of the title.
		double timesInHour=AraliaOptions.getMaxProbaTime(sif.getDoc().getDocOptions());
		double years=TimeUnit.YEAR.fromStandardValue(timesInHour);
		String period=sif.getDoc().getDocOptions().getFormater().format(years);
		double result=sif.getPFDorPFH();
		// The result is shown with one digit before the separator and four after it.
		DigitsFormater dformat=new DigitsFormater();
		dformat.setDigitsAfterSeparator(4);
		dformat.setDigitsBeforeSeparator(1);
		dformat.setScientificBeginLimit(0);
		dformat.setScientificEndLimit(0);
		
		// The request mode picks the message key; for any other mode resourceKey stays null and is
		// passed to msgFormat unchanged.
		RequestModeType mode=(RequestModeType)sif.getSRS().getProperty("request");
		String resourceKey=null;
		if(mode==RequestModeType.PFD_LOW)
			resourceKey="EXPORT_XLS_TOOL_SIF_PFD";
		else if(mode==RequestModeType.PFH_CONT)
			resourceKey="EXPORT_XLS_TOOL_SIF_PFH_CONTINUOUS";
		else if(mode==RequestModeType.PFH_HIGH)
			resourceKey="EXPORT_XLS_TOOL_SIF_PFH_HIGH";

		Document doc=docExporter.getCvtDoc();
		String percent=null;
		// When propagation is active, a ConfPercent of 90 gives "(90%)"; otherwise the placeholder
		// gets an empty string.
		if(doc.getDocOptions().isProperty("Aralia","Activatepropag"))
			percent="(" + doc.getDocOptions().getProperty("Aralia","ConfPercent") + "%)";
		else
			percent="";		
		table.addCell(formatCellTitle(ResCvt.msgFormat(resourceKey,percent,period,dformat.format(result))));
		
		table.setSpacingAfter(2);
		
		// A blue rule drawn 15 units from the baseline separates this block from what follows.
		LineSeparator sep=new LineSeparator();
		sep.setLineColor(SDocExport.BLUE_BORDER);
		sep.setOffset(15);
		
		Paragraph paragraph=new Paragraph();
		paragraph.add(table);
		
		paragraph.add(sep);
		paragraph.setSpacingAfter(10);
		
		
		
		return paragraph;
	}
	
	/**
	 * Lays out the tool image and the curve image, either side by side or stacked, depending on
	 * the actuator channel count.
	 */
	private static PdfPTable createForInternalReport(SifExport exporter) throws DocumentException
	{
		SDocExport docExporter=exporter.getExporter();
		SSIF sif=exporter.getSif();
		ToolSIF tool=exporter.getToolSif();
		SToolCourbe courbe=exporter.getToolCourbe();
		int nbActuChanel=sif.getPart(SPart.PartID.ACTUATORS).getTrueSonsCount();
		
		// Up to 8 actuator channels keep both images on one row at 40% of page width; more
		// channels switch to one column at 50% width. For example, a 595-unit page gives 238 or
		// 297.5.
		boolean sameRow=nbActuChanel<=8;
		
		com.lowagie.text.Rectangle pageBounds=exporter.getExporter().getItextDoc().getPageSize();
		double width;
		if(sameRow)
			width=pageBounds.getWidth()*0.4;
		else
			width=pageBounds.getWidth()*0.5;
		PdfContentByte canvas=docExporter.getPdfWriter().getDirectContent();
		
		Image imgToolTemplate=buildImageTool(canvas,tool,sif,(float)width,docExporter);
		

		// The curve image is sized to a third of the page width, or is null when the exporter has
		// no curve tool.
		ImgTemplate imgToolcourbeTemplate=buildImageToolCourbe(canvas,courbe,pageBounds.getWidth()/3);
		
		// Three columns in a 100:2:100 ratio, where the middle one is a narrow empty spacer; with
		// one column each cell takes its own row.
		PdfPTable table=new PdfPTable(sameRow?3:1);
		if(sameRow)
			table.setWidths(new int[]{100,2,100});
		table.setWidthPercentage(100);
		
		
		PdfPCell cell=new PdfPCell(imgToolTemplate);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		if(sameRow)
			cell.setPadding(2);
		else
			cell.setBorder(0);
		table.addCell(cell);
		
		if(sameRow)
		{
			cell=new PdfPCell(new Phrase(""));
			cell.setBorder(0);
			table.addCell(cell);
		}
		
		// An empty cell stands in for a missing curve so that the row still receives its full
		// count of cells.
		if(imgToolcourbeTemplate==null)
			cell=new PdfPCell(new Phrase(""));
		else
			cell=new PdfPCell(imgToolcourbeTemplate);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		if(sameRow)
			cell.setPadding(2);
		// Borders are kept only around a real curve image in the side-by-side layout.
		if(!sameRow || imgToolcourbeTemplate==null)
			cell.setBorder(0);
			
		table.addCell(cell);
		
		return table;	
	}
	
	/**
	 * External reports show only the tool drawing, at half the page width, in a single borderless
	 * cell.
	 */
	private static PdfPTable createForExternalReport(SifExport exporter) throws DocumentException
	{
		SDocExport docExporter=exporter.getExporter();
		SSIF sif=exporter.getSif();
		ToolSIF tool=exporter.getToolSif();

		
		com.lowagie.text.Rectangle pageBounds=exporter.getExporter().getItextDoc().getPageSize();
		float width=pageBounds.getWidth()/2f;
		PdfContentByte canvas=docExporter.getPdfWriter().getDirectContent();
		
		Image imgToolTemplate=buildImageTool(canvas,tool,sif,width,docExporter);
		
		PdfPTable table=new PdfPTable(1);
		table.setWidthPercentage(100);
		
		
		PdfPCell cell=new PdfPCell(imgToolTemplate);
		cell.setVerticalAlignment(PdfPCell.ALIGN_MIDDLE);
		cell.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
		cell.setBorder(0);
		table.addCell(cell);
		
		return table;
	}

	
	/**
	 * Renders the tool to a template exactly `width` units wide, using either its first stored
	 * bitmap or a vector redraw of the SIF diagram.
	 */
	private static Image buildImageTool(PdfContentByte canvas,ToolSIF tool,SSIF sif,float width,SDocExport docExporter) throws BadElementException
	{
		PdfTemplate template;
		Graphics2D g2;
		// The bitmap path is taken only when the "ExportImg" option is set and the tool has a
		// buffered image; it then draws the first entry of the images list.
		boolean drawImg=docExporter.getOptions().isProperty("Export","ExportImg") && tool.getBufferedImg()!=null;
		if(drawImg)
		{
			ImageIcon icon=tool.getImagesList().get(0).getFullImageIcon();
		
			Rectangle2D bounds=new Rectangle2D.Double(0,0,icon.getIconWidth(),icon.getIconHeight());
			
			// The height follows the aspect ratio. For example, an 800x600 icon at width 300 gives
			// a zoom of 0.375 and a height of 225.
			float zoom=(float)(width/bounds.getWidth());
			float newWidth=width;
			float newHeight=(float)(bounds.getHeight()*zoom);
			
			template=canvas.createTemplate(newWidth,newHeight);
			g2=template.createGraphics(newWidth,newHeight,new DefaultFontMapper());
			
			Graphics2D g2D=new ProxyPrintGraphics2D(g2,null);
			g2D.setBackground(null);
			g2D.drawImage(icon.getImage(),0,0,(int)newWidth,(int)newHeight,null);
			
			g2D.dispose();
		}
		else
		{
			// The drawer is bound to this SIF and its structure and resources are refreshed
			// against the view graphics before getBounds is read, so the measured size matches the
			// current diagram.
			SIFDrawer2010 sifDrawer=tool.getSIFDrawerForReport();
			sifDrawer.setBDDVAriable(sif);
			sifDrawer.updateStructure();
			sifDrawer.updateRessources(tool.getViewGraphics());
			
			Rectangle2D bounds=sifDrawer.getBounds();
			
			float zoom=(float)(width/bounds.getWidth());
			float newWidth=(float)(bounds.getWidth()*zoom);
			float newHeight=(float)(bounds.getHeight()*zoom);
			
			template=canvas.createTemplate(newWidth,newHeight);
			g2=template.createGraphics(newWidth,newHeight,new DefaultFontMapper());
			
			Graphics2D g2D=new ProxyPrintGraphics2D(g2,null);
			

			// Scaling comes before the translation, so the offset is in unscaled units and the
			// drawer's bounds origin lands on the template's top-left corner.
			g2D.scale(zoom,zoom);
			g2D.setBackground(null);
			g2D.translate(-bounds.getX(),-bounds.getY());
			
			// Resources are refreshed again against the PDF graphics before drawing.
			sifDrawer.updateRessources(g2D);
				
			sifDrawer.draw(null,g2D);
			
			g2D.dispose();
		}			
		ImgTemplate imgToolTemplate=new ImgTemplate(template);
		
		return imgToolTemplate;		
	}
	

	/**
	 * Returns null when there is no curve tool; otherwise it draws the curve's selection bounds
	 * scaled to `width`, the same way as the vector tool drawing.
	 */
	private static ImgTemplate buildImageToolCourbe(PdfContentByte canvas,SToolCourbe tool,float width) throws BadElementException
	{
		if(tool==null)
			return null;

		Rectangle2D bounds=tool.getBoundsSelect();
		double zoom=width/bounds.getWidth();

		double w=bounds.getWidth()*zoom;
		double h=bounds.getHeight()*zoom;
		PdfTemplate template=canvas.createTemplate((float)w,(float)h);

		Graphics2D g2=template.createGraphics((float)w,(float)h,new DefaultFontMapper());
		
		g2.scale(zoom,zoom);

		g2.setBackground(null);

		g2.translate(-bounds.getX(),-bounds.getY());

		// The application-wide frame option is saved, forced to false for this drawing, and
		// restored once the template is wrapped.
		Boolean oldOption=null;
		oldOption=(Boolean)Appl.getAppl().getDocument().getDocOptions().getProperty("Courbe","Encadre");
		Appl.getAppl().getDocument().getDocOptions().setProperty("Courbe","Encadre",new Boolean(false));
		
		DrawingInfos infos=new DrawingInfos();
		// The drawing is tied to the curve's own page, and selection bounds are suppressed so they
		// do not appear in the PDF.
		infos.setOriginalPage(tool.getParentPage());
		infos.setDrawSelectionBounds(false);
		tool.doDraw(g2,infos);

		g2.dispose();	

		ImgTemplate imgToolTemplate=new ImgTemplate(template);
		
		Appl.getAppl().getDocument().getDocOptions().setProperty("Courbe","Encadre",oldOption);

		return imgToolTemplate;
	}
}
