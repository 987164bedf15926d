package Util.Xml;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Logging.Loggeur;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.JTableHTMLImportable;

import java.io.Reader;
import java.io.StringReader;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class keeps all table's cell from a html table entries and stores
 * them in a JTable.
 *
 */
public class HtmlTableHandlerForTableModel extends CvtXMLDefaultHandler 
{
    /**
     * Table receiving the cells.
     */
    protected JTable _table;
    private int _startingColInJTable;
    private int _startingRowInJTable;  
    private int _currentColInHTML = -1;
    private int _currentRowInHTML = -1;  
    private int _currentColInJTable = -1;
    private int _currentRowInJTable = -1;
    private boolean _autoAddLine;
    private boolean _autoAddCol = false;
    
    
    /**
     * Constructs a new HtmlTableHandlerForTableModel object given a table and start position (this is used for imports)
     * @param table JTableHTMLImportable
     */
    public HtmlTableHandlerForTableModel(JTableHTMLImportable table, int startingRow, int startingCol, boolean autoAddLine)  
    {
        _table = (JTable)table;
        _startingRowInJTable = startingRow;
        _startingColInJTable = startingCol;
        _autoAddLine = autoAddLine;
        
        // Line adding stays on only for a CvtDefaultTableModel that allows it; any other model
        // turns it off, and the assert flags that case when assertions are enabled.
        if(_autoAddLine)
        {
        	TableModel model = _table.getModel();
        	if (model instanceof CvtDefaultTableModel) 
        	{
        		if (!((CvtDefaultTableModel)model).isAutoAddAllowed())
        		{
        			_autoAddLine = false;
        			_autoAddCol = false;
        		}
        	}
        	else
        	{
        		_autoAddLine = false;
        		_autoAddCol = false;
        		
        		assert false;
        	}
        }
    }

    
    /**
     * Constructs a new HtmlTableHandlerForTableModel object given a table  (this is used for imports)
     * @param table JTableHTMLImportable
     */
    public HtmlTableHandlerForTableModel(JTableHTMLImportable table) 
    {
    	this(table, 0, 0, true);
    }  
    
    
    /**
     * Set automatic column adding
     * @param autoAddCol boolean
     */
    public void setAutoAddCol(boolean autoAddCol) 
    {
    	_autoAddCol = autoAddCol;
    }


    /**
     * Set automatic line adding
     * @param autoAddLine boolean
     */
    public void setAutoAddLine(boolean autoAddLine) 
    {
    	_autoAddLine = autoAddLine;
    }

    
    protected void startEntity(String name, Map attribMap) throws SAXException 
    {
    	if (name.equalsIgnoreCase("tr")) 
        {		
    		// Each row restarts its column count and the row offset is reapplied: with startingRow
    		// 2 the first HTML row goes to table row 2.
    		_currentColInHTML = -1;
    		_currentRowInHTML++;
    		_currentRowInJTable = _currentRowInHTML + _startingRowInJTable;    		
    	
        }
    }

    
    protected final void endEntity(String name, Map attribMap) throws SAXException 
    {
        if (name.equalsIgnoreCase("td")) 
        {
       	   	// The column counter advances even for skipped cells, so later cells keep their HTML
       	   	// position.
       	   	_currentColInHTML++;
 	   		_currentColInJTable = _currentColInHTML + _startingColInJTable;
    	
 	   		// is the cell location exactly contained inside the JTable (could be out of the table's scope)
 	   		if (_currentColInJTable >= _table.getColumnCount())
 	   		{
 	   			// Columns are appended until the target index exists: with 3 columns and target 4,
 	   			// two are added.
 	   			if(_autoAddCol)
 	   			{
 	   				// add columns
 	   				for(int col = _table.getColumnCount(); col <= _currentColInJTable; col++)
 	   				{
 	   					addEmptyCol();
 	   				}
 	   				
 	   			}
 	   			else
 	   				return;
 	   		}
 		   		
 	   		// is the cell location exactly contained inside the JTable (could be out of the table's scope)
	   		if (_currentRowInJTable >= _table.getRowCount())
	   		{
	   			// Without line adding, cells below the last row are ignored rather than growing
	   			// the table.
	   			if (_autoAddLine)
	   			{
	   				// add lines
	   				for(int row = _table.getRowCount(); row <= _currentRowInJTable; row++)
 	   				{
	   					addEmptyLine();
 	   				}
	   				
	   			}
	   			else
	   				return;
	   		}

	   		
            StringBuffer chars = (StringBuffer) attribMap.get(CHAR_KEY);         
            
            // Non-editable cells are skipped but still counted, so the positions of following
            // cells don't shift.
            if (isCellEditable(_currentRowInJTable, _currentColInJTable)) 
            {
               // favor last imported value
               modifyCell(XMLEscape.fromXML(chars.toString(), true), _currentRowInJTable, _currentColInJTable);
            }
        }

        if (name.equalsIgnoreCase("tr")) 
        {        	
        	
        }        
             
    }

    
    protected boolean isCellEditable(int tableRow, int tableCol)
    {
        return _table.isCellEditable(tableRow, tableCol);
    }


    protected void addEmptyLine()
    {
    	((CvtDefaultTableModel)_table.getModel()).addRowWithDefaultValue();
    }
    
    
    protected void addEmptyCol()
    {
    	((CvtDefaultTableModel)_table.getModel()).addColWithDefaultValue();
    }
    
    
    protected void modifyCell(String value, int rowInJtable, int colInJtable) throws SAXParseException 
    {    	
        try 
        {              	
        	// The value is converted for the given position but written to the current position
        	// fields; these match only while called from endEntity.
        	Object o = ((JTableHTMLImportable)_table).convertFromString(value, rowInJtable, colInJtable);        	
        	_table.setValueAt(o, _currentRowInJTable, _currentColInJTable);
        	
        } 
        catch (GrifException e) 
        {
        	Loggeur.log(e);
        	// Conversion failure is rethrown unchecked, ending the parse, while earlier cells keep
        	// their new values.
        	throw new GrifRuntimeException(e);
        }
    }

    
    /**
     * Processes the cleaned html read from the reader.
     * Updates the table with the cleaned html table inner structure.
     * @param reader The reader of the html content.
     */
    public void process(Reader reader) throws Exception
    {
    	String xmlHtml = HtmlTableUtilities.createXMLValideTable(HtmlTableUtilities.cleanHtml(reader));
        StringReader cleanReader = new StringReader(xmlHtml);    
        super.process(cleanReader, false);
    }
    
    
    /**
     * Holds the last cell position reached, even when that cell was skipped; -1 before any td.
     */
    public int getLastModifiedColInJTable() 
    {
    	return _currentColInJTable;
    }
    
    
    public int getLastModifiedRowInJTable() 
    {
    	return _currentRowInJTable;
    }
}
