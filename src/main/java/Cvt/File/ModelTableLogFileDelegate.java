/*
 * Presents one LogFile per table row in five columns: source path, type, size, last-modified date
 * and a computed status. getValueAt reads each row's properties, and getColumnClass and
 * getColumnCellRenderer decide how those values are cast and drawn. Only the type column can be
 * edited: getColumnCellEditor supplies an enum combo, and getModificationCommand turns the chosen
 * value into a property-change command on the document. Every switch depends on the IDX constants,
 * so reordering columns means changing all of them together with getColumnCount.
 */
package Cvt.File;

import Cvt.Appl;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.File.Utils.FilePathCellRender;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogUtils;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;
import Util.File.FileUtility;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ModelTableLogFileDelegate extends ModelTableLogDelegate {

    /**
     * Column positions shared by every switch in this class; getColumnCount returns 5, which is
     * IDX_STATUS + 1, so adding a column means raising both.
     */
    private static final int IDX_PATH = 0;
    private static final int IDX_TYPE = 1;
    private static final int IDX_SIZE = 2;
    private static final int IDX_DATE_LASTMOD = 3;
    private static final int IDX_STATUS = 4;

    public ModelTableLogFileDelegate(ModelTableLogAbstract baseTableModel) {
        super(baseTableModel);
    }

    @Override
    public int getColPreferedSize(int col) {
        // Path gets the largest share of width. Any index past the five known columns falls back
        // to the base delegate.
        switch (col) {
            case IDX_PATH:
                return 200;
            case IDX_TYPE:
            case IDX_DATE_LASTMOD:
                return 30;
            case IDX_SIZE:
                return 25;
            case IDX_STATUS:
                return 30;
            default:
                return super.getColPreferedSize(col);
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Only the type cell accepts edits, which matches getColumnCellEditor and
        // getModificationCommand, since both handle IDX_TYPE alone.
        return (columnIndex == IDX_TYPE);
    }

    @Override
    public int getColumnCount() {
        return 5;
    }

    @Override
    public String getColumnName(int j) {
        switch (j) {
            case IDX_PATH:
                return ResCvt.getString("DLG_FILE_PATH");
            case IDX_TYPE:
                return ResCvt.getString("DLG_FILE_TYPE");
            case IDX_SIZE:
                return ResCvt.getString("DLG_FILE_SIZE");
            case IDX_DATE_LASTMOD:
                return ResCvt.getString("DLG_FILE_LASTMOD");
            case IDX_STATUS:
                return ResCvt.getString("DLG_FILE_STATUS");
            default:
                return super.getColumnName(j);
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert _dataManager != null;

        // The row's logical is cast to LogFile, so the base model must hold only LogFile rows or
        // this throws ClassCastException.
        LogFile log = (LogFile) getLogical(rowIndex);
        assert log != null;

        switch (columnIndex) {
            case IDX_PATH:
                // Calls toString on the SrcPath property, so a log without that property throws
                // NullPointerException here.
                return log.getProperty("SrcPath").toString();
            case IDX_TYPE:
                return log.getProperty("Type");
            case IDX_SIZE:
                // Size and date are returned as long values, matching Long.class in
                // getColumnClass, which lets the renderers below cast them to Long.
                return log.getLongProperty("Size");
            case IDX_DATE_LASTMOD:
                return log.getLongProperty("DateLastMod");
            case IDX_STATUS:
                // Status is not a stored property; it is recomputed by getStatus every time the
                // cell is read.
                return getStatus(log);
            default:
                return null;
        }
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        switch (columnIndex) {
            case IDX_PATH:
                return String.class;
            case IDX_TYPE:
                return LogFileType.class;
            case IDX_SIZE:
                return Long.class;
            case IDX_DATE_LASTMOD:
                return Long.class;
            case IDX_STATUS:
                // Integer matches the codes returned by getStatus, which the status renderer
                // unboxes.
                return Integer.class;
            default:
                return super.getColumnClass(columnIndex);
        }
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        switch (column) {
            case IDX_PATH:
                return new FilePathCellRender();
            case IDX_TYPE:
                return new CvtTableCellRendererDisableable() {
                    @Override
                    protected String getText(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int tableRow,
                            int tableColumn) {
                        // A null Type value would make getDesc throw, so every row needs a type.
                        LogFileType t = (LogFileType) value;
                        return t.getDesc();
                    }
                };
            case IDX_SIZE:
                return new CvtTableCellRendererDisableable() {
                    @Override
                    protected String getText(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int tableRow,
                            int tableColumn) {
                        return FileUtility.formatMemory((Long) value);
                    }
                };
            case IDX_DATE_LASTMOD:
                return new CvtTableCellRendererDisableable() {
                    @Override
                    protected String getText(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int tableRow,
                            int tableColumn) {
                        // A new SHORT-style formatter in the application locale is built on each
                        // paint, so only the date part of the stored millisecond value is shown;
                        // for example a value of 0 shows the locale's short form of 1 January
                        // 1970, adjusted for the default time zone.
                        DateFormat df = DateFormat.getDateInstance(
                                DateFormat.SHORT, Appl.getAppl().getLocale());
                        return df.format(new Date((Long) value));
                    }

                    // The XLS, PDF and text exports reuse getText, so exported files get the same
                    // short date string as the screen instead of the raw long.
                    @Override
                    public Object getTextExportXls(JTable table, Object value,
                            int tableRow, int tableColumn) {
                        return getText(table, value, true, true, tableRow,
                                tableColumn);
                    }

                    @Override
                    public Object getTextExportPdf(JTable table, Object value,
                            int tableRow, int tableColumn) {
                        return getText(table, value, true, true, tableRow,
                                tableColumn);
                    }

                    @Override
                    public String getTextExportTxt(JTable table, Object value,
                            int tableRow, int tableColumn) {
                        return getText(table, value, true, true, tableRow,
                                tableColumn);
                    }
                };
            case IDX_STATUS:
                return new CvtTableCellRendererDisableable() {
                    @Override
                    protected String getText(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int tableRow,
                            int tableColumn) {
                        // Codes 0 to 2 come from getStatus; any other value renders as empty text.
                        int status = (Integer) value;
                        switch (status) {
                            case 0:
                                return ResCvt.getString("DLG_FILE_STATUS_UPTODATE");
                            case 1:
                                return ResCvt.getString("DLG_FILE_STATUS_NOTFOUND");
                            case 2:
                                return ResCvt.getString("DLG_FILE_STATUS_OBSOLETE");
                        }
                        return "";
                    }

                    @Override
                    protected String getToolTipText(JTable table, Object value,
                            boolean isSelected, boolean hasFocus, int tableRow,
                            int tableColumn) {
                        // Tooltip uses the same code mapping as the text, again empty for unknown
                        // codes.
                        int status = (Integer) value;
                        switch (status) {
                            case 0:
                                return ResCvt.getString("DLG_FILE_STATUS_UPTODATE_TOOLTIP");
                            case 1:
                                return ResCvt.getString("DLG_FILE_STATUS_NOTFOUND_TOOLTIP");
                            case 2:
                                return ResCvt.getString("DLG_FILE_STATUS_OBSOLETE_TOOLTIP");
                        }
                        return "";
                    }

                };
            default:
                return super.getColumnCellRenderer(column);
        }
    }

    /** 0: up to date, 1: source file not found, 2: obsolete. */
    public int getStatus(LogFile log) {
        // A missing source file is checked first, so a log with no file reports 1 even if it would
        // also count as obsolete.
        File f = log.getSrcFile();
        if (f == null) {
            return 1;
        }
        if (log.isObsolete()) {
            return 2;
        }
        return 0;
    }

    @Override
    public TableCellEditor getColumnCellEditor(int i) {
        switch (i) {
            case IDX_TYPE:
                // The combo lists every LogFileType constant in declaration order.
                return ModelTableLogUtils.createEnumCombo(LogFileType.values());
        }
        return super.getColumnCellEditor(i);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int col) throws GrifException, GrifRuntimeException {
        switch (col) {
            case IDX_TYPE:
                // Edits go through a command that sets the Type property to the chosen item, so
                // they can be undone with the document's other commands; any other column yields
                // null, meaning no command.
                return new CmdLogChgDataProperty(getDoc(), log, "Type", item);
        }
        return null;
    }

}
