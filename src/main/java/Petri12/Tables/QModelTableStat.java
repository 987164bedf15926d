/*
 * Table model listing QLogStat logicals in sixteen fixed columns: name, value, a specific-times
 * flag, a compute-times cell, nine TS flags, and histogram, chronogram and convergence-graph
 * flags. getValueAt reads each row's properties, and getModificationCommand turns each edit into a
 * document command instead of writing to the logical. The "DefTime" property links columns 2 and
 * 3: column 2 shows its negation, and while DefTime is true column 3 shows the document's "Moca"
 * options and cannot be edited. Indexes are chained from INDEX_SPECIFIC_TIMES, so inserting a
 * constant shifts every later column and each switch must be updated with it.
 */
package Petri12.Tables;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdModifierArray;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.TableLog.TableCellEditorHelper;

import Moca.ResMoca;

import Petri.Res.ResPetri;
import Petri.Tables.PModelTableStat;

import Petri12.Doc.QLogStat;
import Petri12.QCodeEditor;
import Petri12.Res.ResPetri12;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Swing.Table.Renderer.CvtTableCellRendererDisableable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

@SuppressWarnings("serial")
public class QModelTableStat extends PModelTableStat {

    /**
     * In most methods the name and value columns are passed to the superclass.
     */
    private static final int INDEX_NAME = 0;
    private static final int INDEX_VALUE = 1;
    private static final int INDEX_SPECIFIC_TIMES = 2;
    /**
     * Chaining gives TS1 = 4, TS9 = 12, HST = 13, CHRO = 14 and MGRF = 15.
     */
    private static final int INDEX_COMPUTE_TIMES = INDEX_SPECIFIC_TIMES + 1;

    private static final int INDEX_TS1 = INDEX_COMPUTE_TIMES + 1;
    private static final int INDEX_TS2 = INDEX_TS1 + 1;
    private static final int INDEX_TS3 = INDEX_TS2 + 1;
    private static final int INDEX_TS4 = INDEX_TS3 + 1;
    private static final int INDEX_TS5 = INDEX_TS4 + 1;
    private static final int INDEX_TS6 = INDEX_TS5 + 1;
    private static final int INDEX_TS7 = INDEX_TS6 + 1;
    private static final int INDEX_TS8 = INDEX_TS7 + 1;
    private static final int INDEX_TS9 = INDEX_TS8 + 1;
    private static final int INDEX_HST = INDEX_TS9 + 1;
    private static final int INDEX_CHRO = INDEX_HST + 1;
    private static final int INDEX_MGRF = INDEX_CHRO + 1;

    public QModelTableStat(Appl appl) {
        super(appl);
    }

    @Override
    protected boolean isDataForMe(final Logical log) {
        // Only QLogStat logicals become rows of this table.
        return log instanceof QLogStat;
    }

    @Override
    public TableCellEditor getColumnCellEditor(final int i) {
        // The literal 1 is the value column; each call builds a new QCodeEditor, and every other
        // column gets null.
        if (i == 1) {
            return new QCodeEditor(1,this);
        } else {
            return null;
        }
    }

    @Override
    public TableCellRenderer getColumnCellRenderer(int column) {
        if (column == INDEX_COMPUTE_TIMES) {
            // The compute-times column gets a new renderer instance on each call.
            return new CvtTableCellRendererDisableable();
        } else {
            return super.getColumnCellRenderer(column);
        }
    }

    /**
     * Reports one column per index, from INDEX_NAME through INDEX_MGRF (0 to 15).
     */
    @Override
    public int getColumnCount() {
        return INDEX_MGRF + 1;
    }

    @Override
    public String getColumnName(int column) {
        return switch (column) {
            case INDEX_NAME -> super.getColumnName(column);
            case INDEX_VALUE -> super.getColumnName(column);
            // The header and the tooltip of column 2 use the same resource key.
            case INDEX_SPECIFIC_TIMES-> ResPetri12.getString("DLG_VAR_SPECIF_TIMES");
            case INDEX_COMPUTE_TIMES -> ResMoca.getString("DLG_DATABOX_COMPUTE_TIMES");
            case INDEX_TS1 -> ResMoca.getString("DLG_DATABOX_TS1");
            case INDEX_TS2 -> ResMoca.getString("DLG_DATABOX_TS2");
            case INDEX_TS3 -> ResMoca.getString("DLG_DATABOX_TS3");
            case INDEX_TS4 ->  ResMoca.getString("DLG_DATABOX_TS4");
            case INDEX_TS5 -> ResMoca.getString("DLG_DATABOX_TS5");
            case INDEX_TS6 -> ResMoca.getString("DLG_DATABOX_TS6");
            case INDEX_TS7 -> ResMoca.getString("DLG_DATABOX_TS7");
            case INDEX_TS8 -> ResMoca.getString("DLG_DATABOX_TS8");
            case INDEX_TS9 -> ResMoca.getString("DLG_DATABOX_TS9");
            case INDEX_HST -> ResPetri.getString("GLOBAL_HST");
            case INDEX_CHRO -> ResMoca.getString("DLG_DATABOX_CHRO");
            case INDEX_MGRF -> ResMoca.getString("DLG_DATABOX_CONVGRAPH");
            default -> "Error";
        };
    }

    @SuppressWarnings("MagicConstant")
    @Override
    public Class getColumnClass(int column) {
        return switch (column) {
            case INDEX_NAME -> super.getColumnClass(column);
            case INDEX_VALUE -> super.getColumnClass(column);
            case INDEX_SPECIFIC_TIMES -> Boolean.class;
            // ComputeTimeEpsilon is the type getValueAt builds for column 3 and
            // getModificationCommand expects back from it.
            case INDEX_COMPUTE_TIMES -> ComputeTimeEpsilon.class;
            case INDEX_TS1 -> Boolean.class;
            case INDEX_TS2 -> Boolean.class;
            case INDEX_TS3 -> Boolean.class;
            case INDEX_TS4 -> Boolean.class;
            case INDEX_TS5 -> Boolean.class;
            case INDEX_TS6 -> Boolean.class;
            case INDEX_TS7 -> Boolean.class;
            case INDEX_TS8 -> Boolean.class;
            case INDEX_TS9 -> Boolean.class;
            case INDEX_HST -> Boolean.class;
            case INDEX_CHRO -> Boolean.class;
            case INDEX_MGRF -> Boolean.class;
            default -> String.class;
        };
    }

    @Override
    public String getHeaderToolTip(int col) {
        return switch (col) {
            case INDEX_SPECIFIC_TIMES -> ResPetri12.getString("DLG_VAR_SPECIF_TIMES");
            case INDEX_TS1 -> ResMoca.getString("DLG_DATABOX_TYPE1");
            case INDEX_TS2 -> ResMoca.getString("DLG_DATABOX_TYPE2");
            case INDEX_TS3 -> ResMoca.getString("DLG_DATABOX_TYPE3");
            case INDEX_TS4 -> ResMoca.getString("DLG_DATABOX_TYPE4");
            case INDEX_TS5 -> ResMoca.getString("DLG_DATABOX_TYPE5");
            case INDEX_TS6 -> ResMoca.getString("DLG_DATABOX_TYPE6");
            case INDEX_TS7 -> ResMoca.getString("DLG_DATABOX_TYPE7");
            case INDEX_TS8 -> ResMoca.getString("DLG_DATABOX_TYPE8");
            case INDEX_TS9 -> ResMoca.getString("DLG_DATABOX_TYPE9");
            // The histogram tooltip uses a different resource key from its header.
            case INDEX_HST -> ResPetri.getString("GLOBAL_HISTOGRAMME");
            case INDEX_CHRO -> ResMoca.getString("DLG_DATABOX_CHRONOGRAM");
            case INDEX_MGRF -> ResMoca.getString("DLG_DATABOX_CONVGRAPH");
            // The name, value and compute-times columns have no tooltip text here.
            default -> null;
        };
    }

    @Override
    public int getColPreferedSize(final int col) {
        return switch (col) {
            case INDEX_NAME -> 40;
            case INDEX_VALUE -> 50;
            case INDEX_SPECIFIC_TIMES -> 35;
            case INDEX_COMPUTE_TIMES -> 50;
            case INDEX_TS1 -> 50;
            case INDEX_TS2, INDEX_TS3, INDEX_TS4, INDEX_TS5, INDEX_TS6, INDEX_TS7, INDEX_TS8, INDEX_TS9, INDEX_HST -> 35;
            case INDEX_CHRO, INDEX_MGRF -> 40;
            // All sixteen columns are matched above, so 0 is returned only for indexes outside the
            // table.
            default -> 0;
        };
    }

    @Override
    public int getColMaxSize(int col) {
        return switch (col) {
            // Flag columns are capped at 35 and the chronogram and convergence columns at 40;
            // other columns use the superclass limits.
            case INDEX_TS1, INDEX_TS2, INDEX_TS3, INDEX_TS4, INDEX_TS5, INDEX_TS6, INDEX_TS7, INDEX_TS8, INDEX_TS9, INDEX_HST -> 35;
            case INDEX_CHRO, INDEX_MGRF -> 40;
            case INDEX_SPECIFIC_TIMES -> 35;
            default -> super.getColMaxSize(col);
        };
    }

    @Override
    public int getColMinSize(int col) {
        return switch (col) {
            // TS1 is absent from this list, so its minimum comes from the superclass.
            case INDEX_TS2, INDEX_TS3, INDEX_TS4, INDEX_TS5, INDEX_TS6, INDEX_TS7, INDEX_TS8, INDEX_TS9, INDEX_HST,
                    INDEX_COMPUTE_TIMES, INDEX_SPECIFIC_TIMES -> 35;
            case INDEX_CHRO, INDEX_MGRF -> 40;
            default -> super.getColMinSize(col);
        };
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        assert(_dataManager != null);
        final Logical log = getLogical(rowIndex);
        assert(log != null);
        return switch (columnIndex) {
            case INDEX_NAME -> super.getValueAt(rowIndex, columnIndex);
            case INDEX_VALUE -> super.getValueAt(rowIndex, columnIndex);
            // Column 2 is the inverse of DefTime: true means the row uses its own times.
            case INDEX_SPECIFIC_TIMES -> (! log.getBoolProperty("DefTime"));
            case INDEX_COMPUTE_TIMES -> {
                // A new ComputeTimeEpsilon is filled on each call from one of two sources.
                final ComputeTimeEpsilon val = new ComputeTimeEpsilon();
                // With DefTime true the values come from the document's "Moca" options; otherwise
                // from the row's Time, TimeType and TimeUnit, so with DefTime false and Time "10"
                // computeTime becomes "10".
                if (log.getBoolProperty("DefTime")) {
                    val.computeTime = getDoc().getDocOptions().getProperty("Moca", "ComputeTimes").toString();
                    // The TimesType option is cast to Long, so it must be stored as one or the
                    // cast throws.
                    val.effectiveTimeType = (Long) getDoc().getDocOptions().getProperty("Moca", "TimesType");
                    val.computeTimeUnit = getDoc().getDocOptions().getProperty("Moca", "ComputeTimesUnit").toString();
                } else {
                    val.computeTime = log.getProperty("Time").toString();
                    val.effectiveTimeType = log.getLongProperty("TimeType");
                    val.computeTimeUnit = log.getProperty("TimeUnit").toString();
                }
                yield val;
            }
            case INDEX_TS1 -> log.getBoolProperty("TS1");
            case INDEX_TS2 -> log.getBoolProperty("TS2");
            case INDEX_TS3 -> log.getBoolProperty("TS3");
            case INDEX_TS4 -> log.getBoolProperty("TS4");
            case INDEX_TS5 -> log.getBoolProperty("TS5");
            case INDEX_TS6 -> log.getBoolProperty("TS6");
            case INDEX_TS7 -> log.getBoolProperty("TS7");
            case INDEX_TS8 -> log.getBoolProperty("TS8");
            case INDEX_TS9 -> log.getBoolProperty("TS9");
            // The histogram value is taken from the superclass's column 2, not from a property
            // read here.
            case INDEX_HST -> super.getValueAt(rowIndex, 2);
            case INDEX_CHRO -> log.getBoolProperty("Chrono");
            case INDEX_MGRF -> log.getBoolProperty("ConvergenceGrf");
            default -> null;
        };
    }

    @Override
    public boolean isCellEditable(int r, int c) {
        // Every column from 0 to 15 is editable except column 3 while DefTime is true: with
        // DefTime true, c = 3 gives false and c = 5 gives true, and c = 16 is always false.
        return (! ((CvtBool) getLogical(r).getProperty("DefTime")).Bool() || c != INDEX_COMPUTE_TIMES) && (c >= INDEX_NAME && c <= INDEX_MGRF);
    }

    @Override
    public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
        assert(_dataManager != null);
        assert(_appl.getCurrentMode().isCreateMode());
        assert(log != null);
        if (c == INDEX_NAME) {
            return  super.getModificationCommand(item,log,c);
        } else if (c == INDEX_VALUE) {
            // Text that is empty or only whitespace skips this block and reaches the final return
            // null, so no command is issued.
            assert(item instanceof String);
            final String txt = (String) item;
            if (txt.trim().length() > 0) {
                final Object def = log.getProperty("Define");
                final Document doc = _appl.getDocument();
                // The command holds the row's current "Define" value and the new text.
                final CmdVarDefine cmd = new CmdVarDefine(doc, log, def, txt);
                cmd.setDataType(106);
                // The command array that TableCellEditorHelper returns for the edited text is
                // attached to the define command.
                final CmdArray cmds = TableCellEditorHelper.getInstance().getCommand(item);
                cmd.setExternalsCommands(cmds);
                return cmd;
            }
        } else if (c == INDEX_SPECIFIC_TIMES) {
            // The check box shows !DefTime, so the value is inverted back before it is stored:
            // ticking it stores DefTime false.
            final CvtBool newVal = new CvtBool(!(Boolean) item);
            return new CmdLogChgDataProperty(getDoc(), log, "DefTime", newVal);
        } else if (c == INDEX_COMPUTE_TIMES) {
            final CmdModifierArray cmdArray = new CmdModifierArray(getDoc());
            // A null item yields no command.
            if(item == null)
                return null;
            assert(item instanceof ComputeTimeEpsilon): item.getClass().getCanonicalName();
            // The three property changes are grouped in one CmdModifierArray, so a single command
            // is returned for the edit; only TimeType is wrapped, as a CvtLong.
            cmdArray.add(new CmdLogChgDataProperty(getDoc(),log,"Time",((ComputeTimeEpsilon) item).computeTime));
            cmdArray.add(new CmdLogChgDataProperty(getDoc(),log,"TimeType",new CvtLong(((ComputeTimeEpsilon) item).effectiveTimeType)));
            cmdArray.add(new CmdLogChgDataProperty(getDoc(),log,"TimeUnit",((ComputeTimeEpsilon) item).computeTimeUnit));
            return cmdArray;
        } else if (c <= INDEX_MGRF && c >= INDEX_TS1) {
            assert(item instanceof Boolean);
            String prop = "";
            switch(c) {
                case INDEX_TS1: prop = "TS1";
                    break;
                case INDEX_TS2: prop = "TS2";
                    break;
                case INDEX_TS3: prop = "TS3";
                    break;
                case INDEX_TS4: prop = "TS4";
                    break;
                case INDEX_TS5: prop = "TS5";
                    break;
                case INDEX_TS6: prop = "TS6";
                    break;
                case INDEX_TS7: prop = "TS7";
                    break;
                case INDEX_TS8: prop = "TS8";
                    break;
                case INDEX_TS9: prop = "TS9";
                    break;
                // This column writes "Histo", while getValueAt reads it through the superclass's
                // column 2.
                case INDEX_HST: prop = "Histo";
                    break;
                case INDEX_CHRO: prop = "Chrono";
                    break;
                case INDEX_MGRF: prop = "ConvergenceGrf";
                    break;
                // The enclosing range check admits only the listed columns, so this default is
                // never taken.
                default:
            }
            final CvtBool newVal = new CvtBool(item);
            return new CmdLogChgDataProperty(getDoc(), log, prop, newVal );
        }
        // Reached for blank value text and for columns outside 0 to 15.
        return null;
    }

}
