/*
 * A table model that lists simulation test cases. The basic logical columns, without a page
 * column, come with three read-only columns taken from the last entry of each test case's
 * "history" list: user, date and status. Each of these columns gets its own renderer, and all
 * three derive from HistoRender, whose tooltip lists the whole history with the newest entry
 * first. Status cells show an icon sized to the row height. Text exports turn the status into its
 * description, while the PDF export uses the icon's color.
 */
package Petri12.SimulLog.UI;

import Computation.ComputeDriver;
import Computation.Ihm.ComputeManagerTable;

import Cvt.Appl;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Res.StatusIcon;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogWithDelegates;

import Petri12.SimulLog.LogSimulTestCase;
import Petri12.SimulLog.SimulTestHistory;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;

import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class ModelTableLogSimulTestCase extends ModelTableLogWithDelegates
{

    public ModelTableLogSimulTestCase(Appl appl)
    {
        super(appl, 32);
    }
    
    //------------------------------------------------------------

    @Override
    protected void addDelegates()
    {
        addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE));
        addDelegate(new ModelTableLogDelegateHisto(this));
    }

    //------------------------------------------------------------

    private class ModelTableLogDelegateHisto extends ModelTableLogDelegate
    {

        public ModelTableLogDelegateHisto(ModelTableLogAbstract baseTableModel)
        {
            super(baseTableModel);
        }

        @Override
        public int getColumnCount()
        {
            return 3;
        }

        @Override
        public int getColumnIdxForProp(String prop)
        {
            // Maps property names to this delegate's own column indexes 0 to 2; any other name
            // returns -1.
            if( "user".equals(prop))
                return 0;
            if( "date".equals(prop))
                return 1;
           if( "status".equals(prop))
                return 2;
            return -1;
        }

        @Override
        public Class getColumnClass(int column)
        {
            // These classes match the objects getValueAt returns for each column: a user string, a
            // Date, and an ActionStatus.
            switch(column)
            {
            case 0:
                return String.class;
            case 1:
                return Date.class;
            case 2:
                return ComputeDriver.ActionStatus.class;
            default:
                return String.class;
            }
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex)
        {
            return false;
        }

        @Override
        public String getColumnName(int column)
        {
            switch(column)
            {
            case 0:
                return ResCvt.getString("GLOBAL_USER");
            case 1:
                return ResCvt.getString("GLOBAL_DATE");
            case 2:
                return ResCvt.getString("DLG_COMPUTE_COL_STATUS");
            default:
                return super.getColumnName(column);
            }
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex)
        {
            assert _dataManager != null;
            // The table row index is passed to getLogical unchanged, so it must already be a model
            // index.
            LogSimulTestCase log = (LogSimulTestCase)getLogical(rowIndex);
            List<SimulTestHistory> lst = log.getLstProperty("history");
            // Only the newest history entry, the list's last element, feeds the cells; an empty
            // list leaves last null.
            SimulTestHistory last = lst.isEmpty()?null:lst.get(lst.size()-1);
            
            switch( columnIndex)
            {
            case 0:
                // With no history, the user cell is blank, the date is null (which DateRender
                // shows as a centred dash), and the status is UNKNOWN.
                return last==null?"":last.getProperty("user");
            case 1:
                // The stored "date" property is a long that is wrapped into a Date here.
                return last==null?null:new Date(last.getLongProperty("date"));
            case 2:
                return last==null?ComputeDriver.ActionStatus.UNKNOWN:last.getStatus();
           default:
                return null;
            }
        }

        @Override
        public CmdLogModifier getModificationCommand(Object item, Logical log, int c)
            throws GrifException, GrifRuntimeException
        {
            // No modification command is ever produced, which matches isCellEditable returning
            // false for every cell.
            return null;
        }

        @Override
        public TableCellRenderer getColumnCellRenderer(int column)
        {
            switch(column)
            {
            case 0:
                // The user column uses HistoRender itself, so its text comes from the base
                // renderer. All three renderers share its history tooltip.
                return new HistoRender();
            case 1:
                return new DateRender();
            case 2:
                return new StatusIconRender();
            default:
                return super.getColumnCellRenderer(column);
            }
        }

    }
    //------------------------------------------------------------

    private class HistoRender extends CvtTableCellRenderer
    {
        
        protected DateFormat _format;

        
        public  HistoRender()
        {
            // One format instance is used for the tooltip dates and, through inheritance, for
            // DateRender's cell text.
            _format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }

	    @Override
        protected String getToolTipText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	    {
	        // The view row is converted to a model row before the logical is fetched, because the
	        // table's row order can differ from the model's.
	        LogSimulTestCase log = (LogSimulTestCase)getLogical(table.convertRowIndexToModel(row));
	        List<SimulTestHistory> lst = log.getLstProperty("history");
	        if( lst.isEmpty())
	            return ResCvt.getString("DLG_COMPUTE_NOT_RUN_YET");
	        StringBuilder sb = new StringBuilder();
	        // Walks the list backwards so the newest run comes first, one "user date : status"
	        // line per entry. The guard below leaves no trailing newline after the oldest entry.
	        for( int i=lst.size()-1; i>=0; i--)
	        {
	            SimulTestHistory h = lst.get(i);
                sb.append( h.getUser());
                sb.append(" ");
	            sb.append(_format.format(h.getDate()));
                sb.append(" : ");
                sb.append(h.getStatus().getDesc());
	            if( i>0)
	                sb.append("\n");
	        }
            return sb.toString();
	    }
	}
    //-----------------------------------------------------------------------

    private class DateRender extends HistoRender
    {

        @Override
        protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // A null value comes from getValueAt when the test case has no history.
            if( value==null)
                return "<html><p align='center'>-</p></html>";
            else return _format.format( value);
        }

    }
    //------------------------------------------------------------

    private class StatusIconRender extends HistoRender
    {

        @Override
        protected String getText(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // No text is returned, so the cell shows only the icon set in
            // setPersonalisedComponent.
            return null;
        }

        @Override
        protected void setPersonalisedComponent(JTable table, Component comp, Object value, boolean isSelected,
                boolean hasFocus, int row, int column)
        {
            super.setPersonalisedComponent(table, comp, value, isSelected, hasFocus, row, column);
            assert value instanceof ComputeDriver.ActionStatus;
            ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;

            JLabel lbl = (JLabel)comp;
            // The text is cleared explicitly after the base renderer has run, so only the icon
            // remains.
            lbl.setText(null);
            StatusIcon icon = ComputeManagerTable.getIcon(status);
            // Both sides of the icon equal this row's height, making it a square that fits the
            // row.
            icon.setIconWidth(table.getRowHeight(row));
            icon.setIconHeight(table.getRowHeight(row));
            lbl.setIcon(icon);
            lbl.setHorizontalAlignment(JLabel.CENTER);
        }

        @Override
        public String getTextExportTxt(JTable table, Object value, int tableRow, int tableColumn)
        {
            assert value instanceof ComputeDriver.ActionStatus;
            ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;
            // Text exports use the status description in place of the icon.
            return status.getDesc();
        }

        @Override
        public Object getTextExportXls(JTable table, Object value, int tableRow, int tableColumn)
        {
            assert value instanceof ComputeDriver.ActionStatus;
            ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;
            return status.getDesc();
        }

        @Override
        public Object getTextExportPdf(JTable table, Object value, int tableRow, int tableColumn)
        {
            assert value instanceof ComputeDriver.ActionStatus;
            ComputeDriver.ActionStatus status = (ComputeDriver.ActionStatus)value;
            StatusIcon icon = ComputeManagerTable.getIcon(status);
            // The PDF export gets the icon's color instead of any text.
            return icon.getColor();
        }

      
    }
}
