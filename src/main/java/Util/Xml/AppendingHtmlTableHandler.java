package Util.Xml;

import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableModel;

import org.xml.sax.SAXException;

/**
 * This class reads the cells of an html table, gathers each row in an
 * ArrayList<String> object and appends it to a table model.
 *
 */
public class AppendingHtmlTableHandler extends CvtXMLDefaultHandler 
{
    /**
     * Table model receiving the rows.
     */
    private AbstractTableModel _tableModel;


    /**
     * Constructs a new AppendingHtmlTableHandler object given a table model
     * @param tableModel DefaultTableModel
     */    
    public AppendingHtmlTableHandler(DefaultTableModel tableModel)
    {
        _tableModel = tableModel;
    }

    
    /**
     * Constructs a new AppendingHtmlTableHandler object given a table model
     * @param tableModel CvtDefaultTableModel
     */
    public AppendingHtmlTableHandler(CvtDefaultTableModel tableModel)  
    {
        _tableModel = tableModel;
    }    

    
    @SuppressWarnings("unchecked")
	protected void startEntity(String name, Map attribMap) throws SAXException 
    {
        // A fresh row list is stored in the tr element's own attribute map, so every td closed
        // inside it finds this list through getFatherAttribut.
        if (name.equalsIgnoreCase("tr")) {
            ArrayList<String> row = new ArrayList<String>();
            attribMap.put("@row", row);
        }
    }

    
    @SuppressWarnings("unchecked")
    protected void endEntity(String name, Map attribMap) throws SAXException 
    {
        if (name.equalsIgnoreCase("td")) {
            // The search runs from the innermost open element outward, so the nearest enclosing tr
            // supplies the list; a td with no enclosing tr gets null here and fails on add.
            ArrayList<String> row = (ArrayList<String>) getFatherAttribut("@row");
            // The td has already been popped, so its collected text is read from its own map, not
            // from the stack.
            StringBuffer chars = (StringBuffer) attribMap.get(CHAR_KEY);
            row.add(chars.toString());
        }
        if (name.equalsIgnoreCase("tr")) 
        {        	
        	ArrayList<String> row = (ArrayList<String>)attribMap.get("@row");
            // Called only when the tr closes, so the model receives a complete row; an empty tr
            // still appends an empty row.
            addRow(row);
          }
    }
    
    protected void addRow(ArrayList<String> row) throws SAXException
    {
    	// A model that is neither type is left unchanged and the row is dropped without notice.
    	if(_tableModel instanceof DefaultTableModel)
        		((DefaultTableModel)_tableModel).addRow(row.toArray());
    	else    		
    		if(_tableModel instanceof CvtDefaultTableModel)    		
    				((CvtDefaultTableModel)_tableModel).addRow(row);    		    			      
    }

    /**
     * Cleans the html read from the reader and parses it as a table.
     * @param reader The reader of the html content.
     */
    public void process(Reader reader) 
    {        
        // Any failure during cleaning or parsing is logged and swallowed, so rows appended before
        // the failure stay in the model.
        try {
            StringReader cleanReader = new StringReader(HtmlTableUtilities.createXMLValideTable(HtmlTableUtilities.cleanHtml(reader)));
            super.process(cleanReader, false);
        } catch (Exception spe) {
            Loggeur.log(spe);
        }
    }
}
