package Cvt.Courbe;

import Computation.Case.Point.CAPointKeyVal;

import Cvt.Courbe.bar.CourbesStyleBar;
import Cvt.Courbe.line.CourbesStyleLine;
import Cvt.Courbe.line.CourbesStyleStep;
import Cvt.Courbe.line.CourbesStyleStepArea;
import Cvt.Courbe.pie.CourbesStylePie;
import Cvt.Courbe.scatter.CourbesStyleScatter;
import Cvt.Courbe.stackedbar.CourbesStyleStackedBar;
import Cvt.Document;
import Cvt.Graphic.ToolGraph;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogCompilerFixParent;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.FormatLogicals.RecupLogicals;
import Cvt.Logical.Logical;
import Cvt.Logical.LogicalUtil;
import Cvt.Res.ResCvt;
import Cvt.View;

import Util.Bean.CvtBool;
import Util.Export.Excel.XlsXML2003Writer;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.Graphics.ColorConvert;
import Util.Graphics.TextPaintConfiguration;
import Util.IO.IndentWriter;
import Util.Math.NamedInterval;
import Util.Math.NoUnit;
import Util.Math.TimeUnit;
import Util.Math.WithNamedIntervals;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.xy.XYIntervalDataItem;
import org.jfree.data.xy.XYIntervalSeries;
import org.xml.sax.SAXParseException;

/**
 * Cette classe contient toutes les informations necessaire a la construction, le
 * dessin, et la gestion des differentes courbes y compris la type de dessin a ulitiser.<br>
 * Toutes les courbes stocker dans cette class doivent etre de type dessinable par le
 * style choisit.<br>
 * <br>On pourra faire du design a base de diagrame bar, de diagramme a ligne, a secteur.<br>
 * Pour se faire, il faut ajouter dans la classe une classe comportant les information
 * de la classe de diagrame choisit.
 *
 */
public class CourbeControleur extends LogicalUtil implements CompilFormater, WithNamedIntervals {

public final static String ID_XML = "cou";

	
	/**
	 * nombre de pixels laisser libre entre la legende et le diagramme, et entre le titre
	 * et le diagramme.<br>zones pouvant etre libre de taille si aucune courbes ou titre.
	 */
	public final static int INTERVAL_BETWEEN_PARTS = 6;

	/** Nom de constante pour designer le titre dans la propriete d'alignement */
	public static final String RIGHT ="RIGHT";

	/** Nom de constante pour designer le titre dans la propriete d'alignement */
	public static final String LEFT = "LEFT";

	/** Nom de constante pour designer le titre dans la propriete d'alignement */
	public static final String CENTER = "CENTER";

	/** liste de tous les styles de diagramme disponibles (ligne, bar, ...) */
	private static ArrayList<CourbesStyle> __availableStyle;


	/** Collection content all the the logicals for this controller*/
	protected List<CourbeData> _datas;


	protected CourbesStyle _style;

	/** id d nextCourbeData */
	protected long _nextID = 0l;

	/* (non-Javadoc)
	 * @see Cvt.Logical.Logical#getDataType()
	 */
	@Override public int getDataType() {
		// Type code identifying this logical among the others; the meaning of the number is set
		// outside this class.
		return 104;
	}
	

	/** label of proprty to display the generic datas */
	public static final String PROPERTY_SHOW_GENERIC = "dgene";

	/** label of proprty to display the title */
	public static final String PROPERTY_SHOW_TITLE = "dtitle";

	/** label of proprty of the title */
	public static final String PROPERTY_TITLE = "Name";



	/* (non-Javadoc)
	 * @see Cvt.Logical.Logical#clone()
	 */
	@Override
	public Logical clone() {
		CourbeControleur clone = new CourbeControleur();
		clone.copy(this);
		return clone;
	}

	/**
	 * copy all the proprity from src to this object
	 * @param src the source object
	 */
	public void copy(CourbeControleur src) {
		super.copy(src);
		_nextID = src._nextID;
		_datas = new ArrayList<CourbeData>();
		// Each curve is cloned, so editing the copy never changes the source chart; ids are kept,
		// which is why the next id is copied too.
		for (Iterator<CourbeData> iter = src._datas.iterator(); iter.hasNext();) {
			_datas.add(iter.next().clone());
		}
		
		// The style is cloned after the curves, so the copy has its own per-curve options rather
		// than sharing the source's.
		_style = src.getStyle().clone();
	}

	/* (non-Javadoc)
	 * @see Cvt.Logical.FormatLogicals.CompilFormater#compilFormat(Cvt.Logical.FormatLogicals.FormatLogsCompiler)
	 */
	@Override
	public void compilFormat(FormatLogsCompiler lfc) {
		super.compilFormat(lfc);
		// format of style 
		getStyle().getOptions().compilFormat(lfc);
	}


	/**
	 * updateData when this is modified 
	 * 
	 * @param logChg the changed logical
	 */
	@Override
	public boolean updateData(Logical logChg) {
		RecupLogicals logs = new RecupLogicals();
		compilFormat(logs);
		
		// Only a change to a format this chart or its style actually uses triggers a redraw; any
		// other logical returns false so the caller can keep looking.
		if(logs.getLogicals().contains(logChg)){
			View vw = _doc.getAppl().getView();
			ToolGraph tg = _doc.getMediator().getGraph(this);
			// The graphic's area is added to the clip both before and after its resources are
			// rebuilt, so both the old and the new bounds are repainted if the size changes.
			vw.addClipArea(tg);
			fireCourbeDataChanged();
			tg.updateRessources(null);
			vw.addClipArea(tg);
			vw.updateView();
			return true;
		}
		return false;
	}

	public String getBaseName(){
		return "";
	}

	/**
	 * get The data who correspond to this idex of the Courbes List
	 * @param idx an valid index in The data list
	 * @return the CourbeData
	 */
	public CourbeData getDataByIndex(int idx) {
		return _datas.get(idx);
	}

	public CourbeData getDataByID(int id) {
		for (Iterator iter = _datas.iterator(); iter.hasNext();) {
			CourbeData d = (CourbeData) iter.next();
			if(d.getID() == id)return d;
		}
		return null;
	}
	
	

	/**
	 * get The data list size
	 * @return the size
	 */
	public int dataSize() {
		return _datas.size();
	}

	/**
	 * get The data list
	 * @return the data list
	 */
	public List<CourbeData> getDatas() {
		return _datas;
	}

	/**
	 * get True if this object contains no data
	 * @return <tt>true</tt> if the list of data contains no elements<tt>false</tt> otherwise.
	 */
	public boolean isEmpty() {
		return _datas.isEmpty();
	}
	
	/**
	 * changer les données et le style correspondant en même temps
	 * @param style 
	 * @param datas 
	 */
	public void changeDataAndStyle(CourbesStyle style, List<CourbeData> datas) {
		
		//set the new style
		List<FormatLogicals> oldFormatLogicals = new ArrayList<FormatLogicals>();
		// Format users are released from the old style and curves before the swap and registered
		// again for the new ones afterwards, so a format shared with another object keeps a
		// correct user count; doing the swap first would release the new formats instead of the
		// old.
		RecupFL oldFls = new RecupFL(oldFormatLogicals);
		compilFormat(oldFls);
		FormatLogicals.delUsers(oldFormatLogicals);
		
		_style = style;
		_datas = datas;
		for(CourbeData courbeData : datas) {
			long courbeId = courbeData.getID();
			// Every curve passed in must already have options in the new style; the style is not
			// told about these curves here, unlike in addData.
			assert style.getCourbeOptions(courbeId) != null;
			_nextID = Math.max(_nextID, courbeId);
		}
		// The next id is one past the highest id among the new curves, so with ids 3 and 7 the
		// next curve added gets 8; an empty list leaves it at the old value plus one.
		_nextID++;
		
		// Parents are fixed before the new formats are collected, so every format reached through
		// the new style and curves points back to this controller when its users are added.
		FormatLogCompilerFixParent fixParent = new FormatLogCompilerFixParent(false);
		fixParent.setParent(this);
		compilFormat(fixParent);
		List<FormatLogicals> newFormatLogicals = new ArrayList<FormatLogicals>();
		RecupFL newFls = new RecupFL(newFormatLogicals);
		compilFormat(newFls);
		FormatLogicals.addUsers(newFormatLogicals);
		
		fireCourbeDataChanged();
	}

	/**
	 *  add The new data  to the collection<br>
	 * @param data The new Data to add
	 */
	public void addData(CourbeData data) {
		// Ids are handed out in increasing order and never reused within this controller, even
		// after removals, because the style keys its per-curve options by id.
		data.setID(_nextID);
		_datas.add(data);
		_nextID++;
		_style.addData(data);
	}

	/**
	 * add data without changing ID
	 */
	public void addDataKeepingID(CourbeData data) {
		_datas.add(data);
		// An imported curve keeps its id, so the next id is pushed past it to avoid a later
		// addData reusing it; an id lower than the current next id leaves it unchanged.
		_nextID = Math.max(_nextID, data.getID() + 1);
		_style.addData(data);
	}
	
	/**
	 * Remove The specified data to the collection
	 * @param data The Data to remove
	 */
	public boolean removeData(CourbeData data) {
		// The style is updated before the list so its per-curve options go away with the curve;
		// the style is called even when the curve is not in the list.
		_style.removeData(data);
		return _datas.remove(data);
	}

	/**
	 * Remove The  data at the index value
	 * @param idx the valid index The Data to remove
	 * @return The removed Data.
	 */
	public CourbeData removeDataByIndex(int idx) {
		_style.removeData(_datas.get(idx));
		return _datas.remove(idx);
	}

	/**
	 * switch with the curve to up At the specified position in the data list.
	 * 
	 * @param index index of data to up
	 */
	public void upData(int index) {
		if (index > 0) {
			// Moving index 0 up does nothing; otherwise the curve swaps places with the one above
			// it, which changes drawing and legend order.
			_datas.add(index - 1, _datas.remove(index));
		}
	}

	/**
	 * switch with the curve to down At the specified position in the data list.
	 * 
	 * @param index index of data to down
	 */
	public void downData(int index) {
		// Moving the last curve down does nothing; a negative index is not checked here.
		if (index < _datas.size() - 1) {
			_datas.add(index + 1, _datas.remove(index));
		}
	}

	/**
	 * return true if will displayed an label (associable) at each data item
	 * 
	 * @return <tt>TRUE</tt> si il faut écrire la valeur de la courbe pour chaque données ou s'il faut écrire les données
	 *         génériques dans la légende. dans ce cas, l'option <code>Name</code> n'a plus d'importance.
	 */
	public boolean isDisplayGenericData() {
		return ((CvtBool) getProperty(PROPERTY_SHOW_GENERIC)).Bool();
	}

	/**
	 * set True if will displayed a label (associable) at each data item
	 * 
	 * @param bool true si il faut écrire la valeur de la courbe pour chaque données ou s'il faut écrire les données
	 *        génériques dans la légende. dans ce cas, l'option <code>Name</code> n'a plus d'importance.
	 */
	public void setDisplayGenericData(boolean bool) {
		setProperty(PROPERTY_SHOW_GENERIC, new CvtBool(bool));
	}

	/**
	 * return true if will displayed a title above the chart
	 * 
	 * @return <tt>TRUE</tt> si il faut écrire un titre au dessus du diagramme.
	 */
	public boolean isDisplayTitle() {
		return ((CvtBool) getProperty(PROPERTY_SHOW_TITLE)).Bool();
	}

	/**
	 * set true if will displayed a title above the chart
	 * 
	 * @param bool true si il faut écrire un titre au dessus du diagramme.
	 */
	public void setDisplayTitle(boolean bool) {
		setProperty(PROPERTY_SHOW_TITLE, new CvtBool(bool));
	}

	/**
	 * get the current logical Style (ex : bar, line)
	 * @return the style of the chart
	 */
	public CourbesStyle getStyle() {
		return _style;
	}

	/**
	 * set the current logical Style (ex : bar, line)
	 * @param cs the style of the chart
	 */
	public void setStyle(CourbesStyle cs) {
		_style = cs;
	}

	/**
	 * get the title of this chart
	 * @return the title of the chart
	 */
	public String getTitle() {
		return getProperty(PROPERTY_TITLE).toString();
	}

	/**
	 * Set the new title of this chart
	 * @param title the new title of the chart
	 */
	public void setTitle(String title) {
		setProperty(PROPERTY_TITLE, title);
	}
	


	/**
	 * update the main document reference of this object use for the new intialisation function.
	 * @param doc the parent document
	 */
	public void setDocOnly(Document doc){
		super.setDocOnly(doc);
		for(int i = 0 ; i < _datas.size(); i++){_datas.get(i).setDoc(doc);}
	}
	/**
	 * method to initialise or reinitialise datas for the Chart
	 */
	public void initialize() {

		for(int i = 0 ; i < _datas.size(); i++){_datas.get(i).initialize();}
	}

	/**
	 * Write the logical external for an export or an archivage or an utilisation.
	 * @param out 	the writer stream who receive the description of this data
	 * @throws IOException if file ecriture is not possible
	 */
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<util ");
		writeAttributsXML(out);
		out.write(">");
		out.write("\n");
		out.addIndent(1);
		for(int i = 0 ; i < _datas.size(); i++){
			_datas.get(i).writeExternalXML(out,false,null);
			out.write("\n");
		}
		_style.writeExternalXML(out);
		out.addIndent(-1);
		out.write("\n");
		out.write("</util>");
	}

	protected void writeAttributsXML(IndentWriter out) throws IOException{
		super.writeAttributXML(out);
		out.write(" t=\"");
		out.write(ID_XML);
		out.write("\"");
		out.write(" dtitle=\"");
		out.write(getProperty(PROPERTY_SHOW_TITLE).toString());
		out.write("\"");
		out.write(" dgene=\"");
		out.write(getProperty(PROPERTY_SHOW_GENERIC).toString());
		out.write("\"");
	}

	@Override
	public void readExternalXML(Map table, XMLHelperReader xmlReader) throws SAXParseException {
		super.readExternalXML(table, xmlReader);
		
		// Files older than DTD version 5 stored the title in a "title" attribute; newer files get
		// it through the generic property reading in the parent.
		if (xmlReader.getBaseDtdVersion() < 5 ) {
			if(table.get("title") != null){setTitle((String)table.get("title"));}
		}
		
		// Any value other than exactly "true" turns the option off.
		setDisplayGenericData(xmlReader.getAttribut(table,"dgene").equals("true"));
		setDisplayTitle(xmlReader.getAttribut(table,"dtitle").equals("true"));
	}

	/**
	 * notify the style that the curve data changed so that the chart is refreshed
	 */
	public void fireCourbeDataChanged() {
		// Nothing is refreshed while no style is set.
		if(_style != null){_style.forceRefresh(_doc, this);};
	}

	//******************************** Mode exportation ************************

	/**
	 * Function permettan the export of the selected courbes of this chart in a csv file
	 * 
	 * @param list A tableau contenant tous les index des courbes à exporter. this tableau cannot etre null.
	 * @param parent La view parente
	 * @param lineStart la lign of start d'ecriture du csv.
	 * @param lineEnd la lign of fin d'ecriture du csv.
	 * @param separator separator de colonne in le export.
	 * @param displayIncert true si il afficher les lower et heigh value
	 */
	protected void exportFromJFreeChart(int[] list, Component parent, String lineStart, String lineEnd, String separator, boolean displayIncert) {
		File file = FileChooserUtility.chooserSaveAsFile(parent, "csv", null);
		if (file == null)return;
		
		StringBuilder sb = new StringBuilder();

		List<XYIntervalSeries> series = new ArrayList<XYIntervalSeries>();
		int maxLenght = 0;

		for (int i = 0 ; i < list.length ; i ++){
			// Each selected curve is sampled in hours on both axes; the export then has as many
			// rows as the longest series, and shorter series are padded with blanks.
			XYIntervalSeries serie = getDataByIndex(list[i]).getIntervalSeries(TimeUnit.HOUR,TimeUnit.HOUR,false, false, null);
			maxLenght = Math.max(maxLenght, serie.getItemCount());
			series.add(serie);
		}

		// ecriture du champ X et y
		
		sb.append(lineStart);
		for (Iterator iterator = series.iterator(); iterator.hasNext();) {
			XYIntervalSeries xyIntervalSeries = (XYIntervalSeries) iterator.next();
			sb.append(xyIntervalSeries.getDescription());
			// Every series occupies X, Y, optionally Ymin and Ymax, then one empty separator
			// column, so header, title and data rows all line up; an empty selection writes only
			// the two header lines.
			sb.append(separator);sb.append(" ");sb.append(separator);
			if(displayIncert){sb.append(" ");sb.append(separator);sb.append(" ");sb.append(separator);}
			sb.append(" ");sb.append(separator);
		}
		sb.append(lineEnd);
		sb.append(lineStart);
		for (int i = 0 ; i < series.size(); i++) {
			sb.append("X");sb.append(separator);sb.append("Y");sb.append(separator);
			if(displayIncert){sb.append("Ymin");sb.append(separator);sb.append("Ymax");sb.append(separator);}
			sb.append(" ");sb.append(separator);
		}
		sb.append(lineEnd);

		// ecriture du contenu
		for (int i = 0 ; i < maxLenght; i++){
			sb.append(lineStart);
			for (int s = 0 ; s < series.size() ; s++) {
				XYIntervalSeries serie = series.get(s);

				// A series shorter than the current row gets the same number of empty cells as a
				// full item, so the columns of the following series stay aligned.
				if(serie.getItemCount() <= i) {
					sb.append(" ");sb.append(separator);sb.append(" ");sb.append(separator);
					if(displayIncert){sb.append(" ");sb.append(separator);sb.append(" ");sb.append(separator);}
					sb.append(" ");sb.append(separator);
				} else {
					XYIntervalDataItem item = (XYIntervalDataItem) serie.getDataItem(i);
					sb.append(item.getX());sb.append(separator);sb.append(item.getYValue());sb.append(separator);
					if(displayIncert){sb.append(item.getYLowValue());sb.append(separator);
						sb.append(item.getYHighValue());sb.append(separator);
					}
					sb.append(" ");sb.append(separator);
				}
			}
			sb.append(lineEnd);
		}
		
		// On a write error a dialog is shown and the file is not opened; the file may be left
		// partly written.
		try (FileWriter fw = new FileWriter(file) ) {
			fw.write(sb.toString());
			fw.flush();
		} catch (Exception e) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"),ResCvt.getString("GLOBAL_ERROR"),JOptionPane.ERROR_MESSAGE);
			return;
		} 
		FileUtility.open(file);
	}


	/**
	 * Function permettan the export of the selected courbes of this chart in a xls file
	 * 
	 * @param list A tableau contenant tous les index des courbes à exporter. this tableau cannot etre null.
	 * @param parent La view parente
	 * @param displayIncert true si il afficher les lower et heigh value
	 */
	protected void exportLineToXLS(int[] list, Component parent, boolean displayIncert) {
		File file = FileChooserUtility.chooserSaveAsFile(parent, "xls", null);
		if (file == null)return;

		try {
			FileWriter fw = new FileWriter(file);
			XlsXML2003Writer xlsOut = new XlsXML2003Writer(fw);
	
			// add all courbe Data
			List<XYIntervalSeries> series = new ArrayList<XYIntervalSeries>();
			int maxLenght = 0;
			for (int i = 0 ; i < list.length ; i ++){
				CourbeData data = getDataByIndex(list[i]);
				XYIntervalSeries serie = data.getIntervalSeries(TimeUnit.HOUR,TimeUnit.HOUR,false, false, null);
				maxLenght = Math.max(maxLenght, serie.getItemCount());
				series.add(serie);
	
				// add Style
				// Define Style
				String styleID = "Style"+i;
	
				TextPaintConfiguration style = new TextPaintConfiguration();
				style.setXAlignment(2);
				String dataColor = _style.getCourbeOptions(data.getID()).getProperty("Courbe", "Color").toString();
				style.setColor(ColorConvert.getColor(dataColor)); // set The Color
				style.setFont("Arial",14,true,false);
				xlsOut.addStyle(styleID,style);
	   		}
			xlsOut.startWorkbook();
			
			// create work sheet
			xlsOut.startWorkSheet("GrifExport");
			xlsOut.startRow();
			for (int i = 0; i < series.size(); i++) {
				XYIntervalSeries xyIntervalSeries = series.get(i);
				// The title cell spans 3 extra columns when uncertainty is shown so it covers X,
				// Y, Ymin and Ymax, and 1 otherwise for X and Y.
				xlsOut.addCell(xyIntervalSeries.getDescription(), "Style"+i,displayIncert ? 3 : 1);
				xlsOut.addCell("",null);
			}
			xlsOut.endRow();
			xlsOut.startRow();
			for (int i = 0 ; i < series.size(); i++) {
				String styleID = "Style"+i;
				xlsOut.addCell("X", styleID); xlsOut.addCell("Y", styleID); // titre
				if(displayIncert){
					xlsOut.addCell("Ymin", styleID);
					xlsOut.addCell("Ymax", styleID);
				}
				xlsOut.addCell("",null);
			}
			xlsOut.endRow();
	
			// Export series content AS double
			for (int i = 0 ; i < maxLenght; i++){
				xlsOut.startRow();
				for (int s = 0 ; s < series.size() ; s++) {
					XYIntervalSeries serie = series.get(s);
	
					if(serie.getItemCount() <= i) {
						// blank cells
						xlsOut.addCell("",null); xlsOut.addCell("",null);
						if(displayIncert){xlsOut.addCell("",null); xlsOut.addCell("",null);}
						xlsOut.addCell("",null); //separator
					} else {
						XYIntervalDataItem item  = (XYIntervalDataItem) serie.getDataItem(i);
						xlsOut.addCell(item.getX(),null);
						xlsOut.addCell(item.getYValue(),null);
						if(displayIncert){
							xlsOut.addCell(item.getYLowValue(),null);
							xlsOut.addCell(item.getYHighValue(),null);
						}
						//add separator
						xlsOut.addCell("",null);
					}
				}
				xlsOut.endRow();
			}
			xlsOut.endWorkSheet();
			xlsOut.endWorkbook();
	
			fw.flush();
			fw.close();
			FileUtility.open(file);
		  } catch (Exception e) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"),ResCvt.getString("GLOBAL_ERROR"),JOptionPane.ERROR_MESSAGE);
			return;
		  }
	}

	/**
	 * Function permettan the export of the selected courbes of this chart in a xls file, as categories
	 * 
	 * @param list A tableau contenant tous les index des courbes à exporter. this tableau cannot etre null.
	 * @param parent La view parente
	 */
	protected void exportBarToXLS(int[] list, Component parent) {
		File file = FileChooserUtility.chooserSaveAsFile(parent, "xls", null);
		if (file == null) return;

		try {
			FileWriter fw = new FileWriter(file);
			XlsXML2003Writer xlsOut = new XlsXML2003Writer(fw);
	
			// add all courbe Data in the dataset
			DefaultCategoryDataset dataset = new DefaultCategoryDataset();
			for (int i = 0 ; i < list.length ; i ++){
				CourbeData data = getDataByIndex(list[i]);
				// All selected curves go into one category dataset; one row of the sheet block is
				// produced for each dataset row key, which is not necessarily one per selected
				// curve.
				data.fillCathegoryDataSet(dataset,NoUnit.NO_UNIT, false, false, null, -1);
	
				// add Style
				// Define Style
				String styleID = "Style"+i;
	
				TextPaintConfiguration style = new TextPaintConfiguration();
				style.setXAlignment(2);
				String dataColor = _style.getCourbeOptions(data.getID()).getProperty("Courbe", "Color").toString();
				style.setColor(ColorConvert.getColor(dataColor)); // set The Color
				style.setFont("Arial",14,true,false);
				xlsOut.addStyle(styleID,style);
	   		}
	
			// create work sheet
			List datasetRows = dataset.getRowKeys();
			List datasetColumns = dataset.getColumnKeys();
	
			List<List<CAPointKeyVal>> curves = new ArrayList<List<CAPointKeyVal>>();
			int maxNumberOfPoint = 0;
			for(Object rowKey:datasetRows) {
				List<CAPointKeyVal> curve = new ArrayList<CAPointKeyVal>();
				for(Object abs:datasetColumns) {
					Number value = dataset.getValue((Comparable)rowKey, (Comparable)abs);
					// Categories with no value for this row are skipped, so a curve's points are
					// packed together and row x of different curves may belong to different
					// categories.
					if(value == null) continue;
					curve.add(new CAPointKeyVal(abs, value.doubleValue()));
				}
				maxNumberOfPoint = Math.max(maxNumberOfPoint, curve.size());
				curves.add(curve);
			}
	
			// ecriture du work sheet
			xlsOut.startWorkbook();
			xlsOut.startWorkSheet("GrifExport");
			xlsOut.startRow();
			for (int i = 0; i < curves.size(); i++) {
				// Styles were named after the selection index, while here i is the dataset row
				// index; they match only when each selected curve makes exactly one dataset row in
				// the same order.
				xlsOut.addCell(dataset.getRowKey(i).toString(), "Style"+i, 1);
				xlsOut.addCell("", null); //add separator
			}
			xlsOut.endRow();
			xlsOut.startRow();
			for (int i = 0 ; i < curves.size(); i++) {
				String styleID = "Style"+i;
				xlsOut.addCell("X", styleID); xlsOut.addCell("Y", styleID); // titre
				//add separator
				xlsOut.addCell("", null);
			}
			xlsOut.endRow();
	
			// ecriture du work sheet content
			for (int x = 0 ; x < maxNumberOfPoint; x++){
				xlsOut.startRow();
				for (int i = 0 ; i < curves.size() ; i++) {
					List<CAPointKeyVal> curve = curves.get(i);
					if(curve.size() <= x) {
						// blank cells
						xlsOut.addCell("",null); xlsOut.addCell("",null);xlsOut.addCell("",null); //separator
					} else {
						CAPointKeyVal pt = curve.get(x);
						String styleID = "Style"+i;
						xlsOut.addCell(pt.getKey().toString(), styleID);
						xlsOut.addCell(pt.getValue(),styleID);
						//add separator
						xlsOut.addCell("",null);
					}
				}
				xlsOut.endRow();
			}
			xlsOut.endWorkSheet();
			xlsOut.endWorkbook();
	
			fw.flush();
			fw.close();
			FileUtility.open(file);
		  } catch (Exception e) {
			CvtOptionPane.showMessageDialog(_doc.getAppl().getFrame(),ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR"),ResCvt.getString("GLOBAL_ERROR"),JOptionPane.ERROR_MESSAGE);
			return;
		  }
	}


	/**
	 * @return Nom et localisation du modele a recuperer par defaut.
	 */
	public static String getDefaultModelName() {
		return "model-chart.xml";
	}


	/**
	 * Get the style of this style
	 * @param tag the tag to find in the style collection
	 * @return The CourbesStyle matching with the specified tag, <tt>null</tt> if anny style match with  the specified tag
	 */
	public static CourbesStyle getStyle(String tag) {
		CourbesStyle style;
		for (int i = 0; i < __availableStyle.size(); i++) {
			style = __availableStyle.get(i);
			// Style keys are compared ignoring case; the instance returned is the shared one from
			// the static list, not a copy.
			if(style.getKey().equalsIgnoreCase(tag))return style;
		}
		return null;
	}

	/**
	 * Reccupérer The taille of the style tab.
	 * @return un entier correspondant au nombre de style access disponible.
	 */
	static public int getStyleSize() {
		return __availableStyle.size();
	}

	/**
	 * Reccupérer The liste of all The style
	 * @return une collection des abstrait logical correspondant.
	 */
	static public Collection<CourbesStyle> getStyleList() {
		return __availableStyle;
	}
	
	static {
		// The order here is the order styles are listed in; the same instances are shared by all
		// controllers.
		__availableStyle = new ArrayList<CourbesStyle>();
		__availableStyle.add(new CourbesStyleLine());
		__availableStyle.add(new CourbesStyleBar());
		__availableStyle.add(new CourbesStyleStackedBar());
		__availableStyle.add(new CourbesStyleStep());
		__availableStyle.add(new CourbesStyleStepArea());
		__availableStyle.add(new CourbesStylePie());
		__availableStyle.add(new CourbesStyleScatter());
	}

	/** Constructor */
	public CourbeControleur() {
		super();
		setProperty(PROPERTY_TITLE, "");
		setProperty(PROPERTY_SHOW_GENERIC, new CvtBool(true));
		setProperty(PROPERTY_SHOW_TITLE, new CvtBool(true));

		_datas = new ArrayList<CourbeData>();
		// A new chart has no curves, shows its title and generic data, and starts with the line
		// style.
		_style = new CourbesStyleLine();
	}

	/**
	 * nothing to anonymise in a chart
	 */
	public void anonymise() {
	}

	/**
	 * Verify that this chart is valid (all curves are valid).
	 * @return <tt>false</tt> if this chart is incorect
	 */
	public final boolean verify() {
		CourbeData data;
		String pertinentName;
		for (int i = 0; i < _datas.size(); i++) {
			data = _datas.get(i);
			if(!data.verify()){
				pertinentName = data.getLegende();
				// The name shown in the error falls back from legend to summary to the curve's
				// position and type name when the previous one is blank.
				if(pertinentName.trim().length() == 0)pertinentName = data.getResume();
				if(pertinentName.trim().length() == 0)pertinentName = i + " " + ResCvt.getString(data.getTypeName());

				// A failing curve of type CourbeCA only gives a warning and checking goes on; any
				// other failing curve stops the check and makes the chart invalid.
				if(data instanceof CourbeCA)
				CvtOptionPane.showMessageDialog(
						getDoc().getAppl().getCurrentModal(),
						MessageFormat.format(ResCvt.getString("DLG_COURBE_CONTROLEUR_VERIFIFY_CA_ERROR"),pertinentName),
						ResCvt.getString("GLOBAL_ERROR"),
						JOptionPane.WARNING_MESSAGE);
				else {
					CvtOptionPane.showMessageDialog(
							getDoc().getAppl().getCurrentModal(),
							MessageFormat.format(ResCvt.getString("DLG_COURBE_CONTROLEUR_VERIFIFY_ERROR"),pertinentName),
							ResCvt.getString("GLOBAL_ERROR"),
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see Util.Math.WithNamedIntervals#getInterval(int)
	 */
	@Override
	public NamedInterval getInterval(int idx) {
		final WithNamedIntervals first = getFirstWithNamedInterval();
		if(first == null) return null;
		return first.getInterval(idx);
	}

	/* (non-Javadoc)
	 * @see Util.Math.WithNamedIntervals#getIntervalSize()
	 */
	@Override
	public int getIntervalSize() {
		final WithNamedIntervals first = getFirstWithNamedInterval();
		if(first == null) return 0;
		return first.getIntervalSize();
	}
	
	/**
	 * Named intervals come from the first curve that has them; later curves are ignored, and with
	 * none the chart reports zero intervals and null for any index.
	 */
	private WithNamedIntervals getFirstWithNamedInterval() {
		for (int i = 0; i < _datas.size(); i++) {
			final CourbeData courbe = _datas.get(i);
			if(courbe instanceof WithNamedIntervals) {
				return (WithNamedIntervals)courbe;
			}
		}
		return null;
	}
}
