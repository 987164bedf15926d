/*
 * Wraps a CvtJXTable in a grid-bag panel, forwards model and filter changes to that table, and
 * keeps a bottom label reporting how many rows and cells are selected. The table must be set,
 * through the constructor or setTable, before doCreate runs. doCreate adds the info label at grid
 * row _y and then attaches selection, mouse and key listeners to the table. Filter setters push
 * each change to the table and, when the table is also a JTableWithOptionsTools, write the
 * matching option so it is stored. trash releases the table and clears the reference, after which
 * sizeOfData returns 0 and containsData returns false.
 */
package Cvt.Util.Swing.table;

import Cvt.Box.IBoxDialogEXPanel;
import Cvt.Util.Swing.table.filter.CvtJXTableColumnFilter;

import Util.Exception.DialogException;
import Util.Filters;
import Util.Swing.CvtJPanelWithTitleAndIcon;
import Util.Swing.GBC;
import Util.Swing.ICvtTabbedablePanel;
import Util.Swing.Table.JTableWithOptionsTools;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;

public abstract class CvtJXTablePanel
extends CvtJPanelWithTitleAndIcon
implements ICvtTabbedablePanel, IBoxDialogEXPanel
{
    
    /**
     * Null until setTable runs and again after trash. Most methods dereference it without a check;
     * only sizeOfData and trash test it for null.
     */
    private CvtJXTable _tableLog ;
    /**
     * Created only by addInfoBottom when withInfoBottom returns true, and null otherwise, which
     * updateBottomInfoPanel checks before writing to it.
     */
    protected JLabel         _bottomInfoLabel ;
    private final Border   _bottomInfoBorder = BorderFactory.createEtchedBorder();

    protected CvtJXTablePanel(CvtJXTable table)
    {
        super(new GridBagLayout());
        setTable(table);
    }
    /**
     * Leaves the table unset, so setTable must be called before doCreate or any model or filter
     * method.
     */
    protected CvtJXTablePanel()
    {
        super( new GridBagLayout());
    }

    final public void setTable(final CvtJXTable table)
    {
        assert table!=null ;
        _tableLog = table ;
    }
    
    public CvtJXTable getTable()
    {
        return _tableLog ;
    }


    public TableModel getModel()
    {
        return  _tableLog.getModel();
    }
    
    /**
     * A null model is replaced by the table's default data model, so the table never receives
     * null.
     */
    public void setModel(final TableModel dataModel)
    {
        TableModel model = dataModel ;
        if (dataModel==null)
            model = _tableLog.createDefaultDataModel();
        _tableLog.setModel(model);
    }


    /**
     * Grid row where doCreate places the bottom label; subclasses can raise it so the label sits
     * below their own rows.
     */
    protected int        _y =0;
    @Override
    public void doCreate()
    {
        // The listeners are still added when withInfoBottom is false, but their updates then do
        // nothing because the label is null.
        addInfoBottom(_y);
        setTableListener();
    }

    @Override
    public void copyToCtrl()
    {

    }
    @Override
    public void copyFromCtrl() throws DialogException {

    }

    protected boolean withInfoBottom()
    {
        return true;
    }
    protected final void createBottomInfo()
    {
        _bottomInfoLabel = new JLabel();
        _bottomInfoLabel.setFont( _bottomInfoLabel.getFont().deriveFont(Font.PLAIN, 12f) );
        _bottomInfoLabel.setForeground(Color.DARK_GRAY);
        _bottomInfoLabel.setBorder(_bottomInfoBorder);
        // A single space instead of empty text keeps the label's height while nothing is selected;
        // updateBottomInfoPanel keeps the same leading space.
        _bottomInfoLabel.setText(" ");
    }
    
    protected void addInfoBottom(int y)
    {
        if (withInfoBottom())
        {
            createBottomInfo();
            add(_bottomInfoLabel,
                    new GBC(0, y).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST).setWeight(100, 0));
        }
    }

    /**
     * Edits the table's current column filter in place, then sets it back so the table applies it,
     * and only afterwards writes the option so the stored column set matches.
     */
    public void hideColum(int col)
    {
        CvtJXTableColumnFilter colFilter = _tableLog.getColumnFilter();
        colFilter.getSelectedColumns().remove(col);
        _tableLog.setColumnFilter(colFilter);
        if (_tableLog instanceof JTableWithOptionsTools)
            ((JTableWithOptionsTools)_tableLog).writeOptionColsFilter();
    }

    /**
     * Any hidden-column state is dropped for a filter rebuilt from the current model, then stored
     * the same way as in hideColum.
     */
    public void showAllColumns()
    {
        _tableLog.setColumnFilter( new CvtJXTableColumnFilter( getModel()));
        if (_tableLog instanceof JTableWithOptionsTools)
            ((JTableWithOptionsTools)_tableLog).writeOptionColsFilter();
    }

    /**
     * The user filter and its activation flag are stored as separate options, so both are written.
     */
    public void setRowFilterUser(Filters filter) {
        _tableLog.setUserRowFilter(filter);
        if (_tableLog instanceof JTableWithOptionsTools) {
            ((JTableWithOptionsTools)_tableLog).writeOptionUserRowFilter();
            ((JTableWithOptionsTools)_tableLog).writeOptionUserRowFilterActivate();
        }

        repaint();
    }

    /**
     * Unlike the user filter, the developer filter is never written to the options.
     */
    public void setRowFilterDev(RowFilter devfilter) {
        _tableLog.setDevRowFilter(devfilter);
        repaint();
    }

    /**
     * Regex form of the user filter for one column; unlike setRowFilterUser it writes no option.
     */
    public void setRowFilter(String regexFilter, int col)
    {
        _tableLog.setUserRowFilter(regexFilter, col);
        repaint();
    }

    public void setColFilter(CvtJXTableColumnFilter filter)
    {
        _tableLog.setColumnFilter(filter);
        if (_tableLog instanceof JTableWithOptionsTools)
            ((JTableWithOptionsTools)_tableLog).writeOptionColsFilter();
        repaint();
    }

    public int sizeOfData()
    {
        return _tableLog !=null ? _tableLog.getRowCount() : 0 ;
    }
    
    /**
     * A second call trips the assertion when assertions are enabled; without assertions it only
     * leaves the reference null.
     */
    public void trash()
    {
        if (_tableLog!=null) {
            _tableLog.trash();
        }
        else
        { assert false : "Trash appelé 2 fois!"; }
        _tableLog = null ;
    }
    @Override
    public boolean containsData()
    {
        return sizeOfData()>0 ;
    }
    @Override
    public void refreshUI()
    {
    }


    /**
     * Each listener recomputes the whole label text, so repeated events for the same selection
     * just rewrite the same string.
     */
    protected void setTableListener()
    {
        // table listener for bottom info pannel
        ListSelectionListener infoUpdateListener = e -> updateBottomInfoPanel();
        getTable().getColumnModel().getSelectionModel().addListSelectionListener( infoUpdateListener ); // for selected columns
        getTable().getSelectionModel().addListSelectionListener( infoUpdateListener ); // for selected rows
        getTable().addMouseListener( new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                updateBottomInfoPanel();
            }
            @Override
            public void mouseReleased(MouseEvent e)
            {
                updateBottomInfoPanel();
            }
        });
        getTable().addKeyListener( new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                int code = e.getExtendedKeyCode();
                if ((code==KeyEvent.VK_LEFT) || (code==KeyEvent.VK_RIGHT))
                    updateBottomInfoPanel();
            }
        });
    }
    
    private void updateBottomInfoPanel()
    {
        if (_bottomInfoLabel!=null)
            _bottomInfoLabel.setText( " " + getBottomInfo() );
    }
    
    /**
     * Returns empty text when the table is gone or no row is selected, so the label then shows a
     * single space.
     */
    private String getBottomInfo()
    {
        JTable table = getTable();
        if (table==null) return "";
        
        int nbLine = table.getSelectedRowCount();
        if (nbLine==0) return "";
        
        return getBottomString();
    }

    /**
     * Tests every pair of selected row and selected column with isCellSelected, all in view
     * indices, because the cross product can include cells that are not selected. Example: rows
     * {1,4} and columns {0,2} give up to four cells, and the text reads "Nb lines = 2/10     Nb
     * cells = 4" when all four are selected in a table of 10 rows.
     */
    protected String getBottomString()
    {
        JTable table = getTable();
        StringBuilder info= new StringBuilder();
        
        int[] selectedRows    = table.getSelectedRows();
        int[] selectedCols    = table.getSelectedColumns(); // return view indices !!
        
        long nb = 0;
        for (int colIdx=0; colIdx<selectedCols.length; colIdx++)
        {
            int col = selectedCols[colIdx];
            for( int rowIdx=0; rowIdx<selectedRows.length; rowIdx++ )
            {
                int row = selectedRows[rowIdx];
                if (table.isCellSelected(row, col))
                    nb++;
            }
        }

        info.append("Nb lines = ").append(selectedRows.length).append('/').append(table.getRowCount()).append("     ");
        info.append("Nb cells = ").append(nb);
        return info.toString();
    }

}
