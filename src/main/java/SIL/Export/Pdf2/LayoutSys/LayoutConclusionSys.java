/*
 * Builds the conclusion table for a system export: a header row followed by a value row. In PFD
 * mode there are six columns, with RRF columns and an RRF image spanning both rows; otherwise
 * there are five columns with PFH labels and values. Cells are made with formatCell from
 * LayoutConclusion, and the table is kept together and wrapped in a spaced paragraph.
 */
package SIL.Export.Pdf2.LayoutSys;

import Cvt.Document;

import SIL.Doc.RequestModeType;
import SIL.Doc.SLogSys;
import SIL.Export.Pdf2.LayoutSif.LayoutConclusion;
import SIL.Export.Pdf2.SDocExport;
import SIL.Res.ResSIL;

import Util.DigitsFormater;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ImgTemplate;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

public class LayoutConclusionSys extends LayoutConclusion{
	public static Element createLayout(SysExport exporter) throws DocumentException
	{
		SLogSys sys=exporter.getSys();
		// PFD mode adds the RRF columns and the sixth image column, which is why the width arrays
		// differ only in their last entry.
		boolean withRRF=sys.isPFD();
		
		SDocExport docExporter=exporter.getExporter();
		DigitsFormater dFormat=docExporter.getFormatDigits();
		
		PdfPTable table;
		if(withRRF==true)
		{
			table=new PdfPTable(6);
			table.setWidths(new int[]{155,155,165,200,240,450});
			table.setWidthPercentage(100);
			table.setKeepTogether(true);
		}
		else
		{
			table=new PdfPTable(5);
			table.setWidths(new int[]{155,155,165,200,240});
			table.setWidthPercentage(100);
			table.setKeepTogether(true);
		}
		
		// PdfPTable fills cells row by row, so header cells must come first and values in the same
		// column order.
		table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_SIL_REQUIRED"),true,false,false));
		
		Document doc=docExporter.getCvtDoc();
		String percent=null;
		// The confidence suffix is used only in the computed-RRF header, for example "(90%)".
		if(doc.getDocOptions().isProperty("Aralia","Activatepropag"))
			percent="(" + doc.getDocOptions().getProperty("Aralia","ConfPercent") + "%)";
		else
			percent="";
		if(withRRF==true)
		{
			table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_RRF_REQUIRED"),true,false,false));
			table.addCell(formatCell(ResSIL.msgFormat("EXPORT_XLS_RES_SIF_RRF_COMPUTED",percent),true,false,false));
		}
		else
		{
			// High-demand requests get the high-demand PFH labels; any other non-PFD request gets
			// the continuous labels.
			boolean withHighDemand=sys.getProperty("request")==RequestModeType.PFH_HIGH;

			String requiredVal=withHighDemand?ResSIL.getString("EXPORT_XLS_RES_SIF_PFH_HIGH_REQUIRED"):ResSIL.getString("EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_REQUIRED");
			table.addCell(formatCell(requiredVal,true,false,false));
			
			String computedVal=withHighDemand?ResSIL.getString("EXPORT_XLS_RES_SIF_PFH_HIGH_COMPUTED"):ResSIL.getString("EXPORT_XLS_RES_SIF_PFH_CONTINUOUS_COMPUTED");
			table.addCell(formatCell(computedVal,true,false,false));
		}

		table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_SIL_REALISED"),true,true,false));
		table.addCell(formatCell(ResSIL.getString("EXPORT_XLS_RES_SIF_CONCLUSION"),true,false,true));
		
		// The image cell is the sixth cell of the header row, and its rowspan of 2 also fills the
		// sixth column of the value row, so that row takes only five cells.
		if(withRRF==true)
		{
			com.lowagie.text.pdf.PdfContentByte canvas=docExporter.getPdfWriter().getDirectContent();
			ImgTemplate img=buildImageRRF(docExporter,canvas,sys);
			
			PdfPCell cell=new PdfPCell(img);
			cell.setBorder(0);
			cell.setRowspan(2);
			
			table.addCell(cell);
		}
		
		// toString is called directly on the stored properties, so each must be present.
		table.addCell(formatCell(sys.getProperty("expvalue").toString(),false,false,false));
		if(withRRF==true)
		{
			table.addCell(formatCell(sys.getProperty("exprrf").toString(),false,false,false));
			// The computed RRF is truncated to an integer, so 153.7 prints as "153".
			table.addCell(formatCell(String.valueOf((int)sys.getComputedRRF()),false,false,false));
		}
		else
		{
			table.addCell(formatCell(sys.getProperty("exppfh").toString(),false,false,false));
			// The PFH value uses the exporter's shared digit formatter.
			table.addCell(formatCell(dFormat.formatValue(sys.getPFDorPFH()),false,false,false));
		}
		table.addCell(formatCell(String.valueOf(sys.getAchievedSIL()),false,true,false));
		table.addCell(formatCell(sys.getConclusion(),false,false,true));
		
		Paragraph paragraph=new Paragraph();
			
		paragraph.add(table);
		
		paragraph.setSpacingAfter(10);
		
		return paragraph;
	}
}
