/*
 * Table model for CCF groups, built on ModelTableSet with a fixed list of allowed member data
 * types. Its delegates supply basic info, the enable flag, a read-only "Generated" flag in
 * multi-application mode, members, CCF type, factors, law and color. A row whose "Generated"
 * property is true is locked: the member, type, factor and law columns, and every basic column
 * except column 3, refuse edits. The law is also locked for the BETA_TOTAL and SHOCK_MODEL_TOTAL
 * types. Factors are edited as a List<Factor>, shown and parsed as text through the Factor
 * helpers.
 */
package Bool.Tables;

import Bool.BoolMultiAppl;
import Bool.Cmd.CmdLogModifierFactors;
import Bool.Doc.CCFType;
import Bool.Doc.Factor;
import Bool.Doc.LogCCF;
import Bool.Tables.Delegates.ModelTableLogLawDelegate;

import Cvt.Appl;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.Delegates.ModelTableLogBasic;
import Cvt.TableLog.Delegates.ModelTableLogDelegate;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBoolNot;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtColor;
import Cvt.TableLog.Delegates.ModelTableLogPropEnum;
import Cvt.TableLog.ModelTableLogAbstract;
import Cvt.TableLog.ModelTableLogicals;
import Cvt.TableLog.ModelTableSet;
import Cvt.TableLog.TableCellEditorHelper;

import Util.Exception.GrifException;
import Util.Exception.GrifRuntimeException;

import java.util.List;

import javax.swing.table.TableCellEditor;

/**
 * Model for CCF groups
 */
public class ModelTableCCF extends ModelTableSet {

    /**
     * Constructor
     * @param appl application
     */
    public ModelTableCCF(Appl appl) {
        super(appl, 51);
    }

    @Override
    protected int[] getAllowedDataTypes() {
        return new int[]{
                10,
                20,
                31,
                30,
                48,
                300,
                53
        };
    }

    @Override
    protected TableCellEditor getTableCellEditorLogicals() {
        // Member logicals of a group are picked through the failure-mode selection dialog.
        return new FailureModesSelectEditor(this, "Logicals");
    }

    /**
     * @return <tt>true</tt> if the node is generated, <tt>false</tt> otherwise
     */
    private boolean isGenerated(int r) {
        LogCCF ccf = (LogCCF) getLogical(r);
        // The row must hold a LogCCF, or the cast fails.
        return ccf.isBoolProperty("Generated");
    }

    @Override
    protected void addDelegates() {
        addDelegate(new ModelTableLogBasic(this, ModelTableLogBasic.PageColCfg.NO_PAGE) {
            @Override
            public boolean isCellEditable(int r, int c) {
                switch (c) {
                    // Column 3 of the basic delegate stays editable even on generated rows.
                    case 3:
                        return true;
                    default:
                        return !isGenerated(r);
                }
            }
        });

        addDelegate(new ModelTableLogPropCvtBoolNot(ModelTableCCF.this, "DLG_LOGSET_ENABLE", "Desable"));

        // The "Generated" column exists only for a BoolMultiAppl, so the column layout differs
        // between application types; it can never be edited.
        if (getAppl() instanceof BoolMultiAppl)
            addDelegate(new ModelTableLogPropCvtBool(this, "CCF_GENERATED", "Generated") {
                @Override
                public boolean isCellEditable(int r, int c) {
                    return false;
                }
            });

        // Registered under the "Logicals" key, with the failure-mode editor from
        // getTableCellEditorLogicals.
        addDelegate("Logicals", new ModelTableLogicals(ModelTableCCF.this, "DLG_LOGSET_LOGICALS", "Logicals", getTableCellEditorLogicals()) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return !isGenerated(r);
            }
        });

        addDelegate(new ModelTableLogPropEnum(this, "GLOBAL_TYPE", "Type", CCFType.class) {
            @Override
            public boolean isCellEditable(int r, int c) {
                return !isGenerated(r);
            }
        });

        // Factors
        addDelegate(new ModelTableCCFFactors(this) {
            // Replaces the always-true editability of ModelTableCCFFactors, so factors on
            // generated rows are locked.
            @Override
            public boolean isCellEditable(int r, int c) {
                return !isGenerated(r);
            }
        });

        // Law, not editable for the total CCF types
        addDelegate(new ModelTableLogLawDelegate(this, false) {
            @Override
            public boolean isCellEditable(int r, int c) {
                CCFType type = (CCFType) getLogical(r).getProperty("Type");
                // A null "Type" matches neither total type, so the law stays editable unless the
                // row is generated.
                return !isGenerated(r) &&  type != CCFType.BETA_TOTAL && type != CCFType.SHOCK_MODEL_TOTAL;
            }
        });

        addDelegate(new ModelTableLogPropCvtColor(this, "GLOBAL_COLOR", "Color"));
    }

    /**
     * Specific Delegate for CCF Table Model
     */
    public static class ModelTableCCFFactors extends ModelTableLogDelegate {
        public ModelTableCCFFactors(ModelTableLogAbstract baseTableModel) {
            super(baseTableModel);
        }

        @Override
        public int getColumnCount() {
            // All factors of a group share one column.
            return 1;
        }

        @Override
        public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException, GrifRuntimeException {

            final CmdArray cmds;
            final CmdLogModifier command;

            // Commands that the cell editor recorded for this item are fetched and attached to the
            // factors command through setExternalCommands.
            cmds = TableCellEditorHelper.getInstance().getCommand(item);
            // The item must be a List<Factor>, as produced by FactorsTableCellEditor or by
            // convertStringToModelObject.
            List<Factor> newFactors = (List<Factor>) item;

            CmdLogModifierFactors cmdFactor = new CmdLogModifierFactors(getDoc(), log, "Factors", newFactors);
            cmdFactor.setExternalCommands(cmds);

            command = cmdFactor;

            return command;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return true;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The cell value is the group's factor list; convertModelObjectToString turns it into
            // text.
            return ((LogCCF) getLogical(rowIndex)).getFactors();
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            return List.class;
        }

        @Override
        public String getColumnName(int column) {
            return ResCvt.getString("DLG_CCF_FACTORS");
        }

        @Override
        public TableCellEditor getColumnCellEditor(int i) {
            return new FactorsTableCellEditor(ModelTableCCFFactors.this);
        }

        @Override
        public String convertModelObjectToString(Object value, int modelRowIdx, int modelColIdx) {
            List<Factor> factors = (List<Factor>)value;
            return Factor.convertListToString(factors);
        }

        @Override
        public Object convertStringToModelObject(String value, Class expectedClass, int modelRowIdx, int modelColIdx) throws GrifException {
            // Reverse of convertModelObjectToString: text is parsed back into a list of factors.
            return Factor.convertStringToList(value);
        }
    }

}
