/*
 * Table model for constant logicals that adds unit, uncertainty activation, uncertainty law,
 * macro-parameter and attribute-value delegates after the inherited ones, then any plugin models.
 * The "UncertActivate" boolean property links several columns: while it is true the value cell is
 * read-only and the macro-parameter checkbox becomes editable. An edit of the value cell becomes a
 * command: text that parses as a number gives an init-and-define command holding a float, and any
 * other text is checked as an expression and stored as a definition. Column groups are kept as
 * given, and group lookups are delegated to PluginModelDelegateUtils.
 */
package Bool.Tables;

import Bool.Res.ResAralia;
import Bool.Tables.Delegates.ModelTableLogLawUncertaintyDelegate;

import Cvt.Appl;
import Cvt.Att.Tables.ModelTableAttValuesDelegate;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.CmdLogModifierPropInitAndDefine;
import Cvt.Cmd.CmdVarDefine;
import Cvt.Document;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;
import Cvt.Logical.Utils.VarUtils;
import Cvt.Plugin.Table.PluginModelDelegateUtils;
import Cvt.TableLog.Delegates.ModelTableLogPropCvtBool;
import Cvt.TableLog.Delegates.ModelTableLogPropUnit;
import Cvt.TableLog.Delegates.ModelTableLogPropValue;
import Cvt.TableLog.ModelTableCst;
import Cvt.TableLog.ModelTableLogDelegateInterface;

import Util.Bean.CvtFloat;
import Util.Bean.CvtNumber;
import Util.Exception.GrifException;

import java.util.List;
import java.util.Map;

/**
 * Bool ModelTableCst model
 */
public class BoolModelTableCst extends ModelTableCst implements PluginModelDelegateUtils.ModelTableLogWithPlugins {
    /**
     * Column groups, by group key.
     */
    private Map<String, List<String>> _groups;

    //<editor-fold description="KEY" defaultState="collapsed ">
    /**
     * Unit Delegate key
     */
    private static final String KEY_PROP_UNIT = "PropUnit";
    //</editor-fold>

    /**
     * Constructor
     *
     * @param appl Application
     */
    public BoolModelTableCst(Appl appl) {
        super(appl);
    }

    //<editor-fold description="Delegates" defaultState="collapsed">

    /**
     * Add the table delegates
     */
    @Override
    protected void addDelegates() {
        // The inherited delegates are registered first, before the Bool-specific ones below.
        super.addDelegates();
        // Registered under KEY_PROP_UNIT so that getUnitIdx can fetch this delegate again by key.
        addDelegate(KEY_PROP_UNIT, new ModelTableLogPropUnit(this));
        addDelegate(new ModelTableLogPropCvtBool(this, "DLG_PARAM_UNCERTAINTY_ACTIVATE", "UncertActivate") {
            @Override
            public String getHeaderToolTip(int col) {
                return ResAralia.getString("DLG_PARAM_UNCERTAINTY_ACTIVATE_TOOTIP");
            }
        });
        addDelegate(new ModelTableLogLawUncertaintyDelegate(this));
        addDelegate(new ModelTableLogPropCvtBool(this, "DLG_PARAM_UNCERTAINTY_MACRO", "MacroParam") {
            @Override
            public String getHeaderToolTip(int col) {
                return ResAralia.getString("DLG_PARAM_UNCERTAINTY_MACRO_TOOTIP");
            }

            @Override
            public boolean isCellEditable(int r, int c) {
                // The macro-parameter checkbox can only be changed on rows whose "UncertActivate"
                // property is true.
                return getLogical(r).isBoolProperty("UncertActivate");
            }
        });
        addDelegate(new ModelTableAttValuesDelegate(this));
        // Plugin models are added after all the built-in delegates.
        PluginModelDelegateUtils.addPluginModels(this);
    }
    //</editor-fold>

    //<editor-fold description="ModelTableLogWithPlugins" defaultState="collapsed">

    /**
     * @param groups Configures the internal groups.
     */
    @Override
    public void setGroups(Map<String, List<String>> groups) {
        // The map is stored as given, so getGroups returns the same object, or null until this has
        // been called.
        _groups = groups;
    }

    @Override
    public Map<String, List<String>> getGroups() {
        return _groups;
    }

    @Override
    public boolean isGrouped(int modelColIdx) {
        return PluginModelDelegateUtils.isGrouped(this, modelColIdx);
    }

    @Override
    public String getGroupKey(int modelColIdx) {
        return PluginModelDelegateUtils.getGroupKey(this, modelColIdx);
    }

    @Override
    public String getGroupName(String groupKey) {
        return PluginModelDelegateUtils.getGroupName(this, groupKey);
    }
    //</editor-fold>

    /**
     * @return the column index of the unit delegate in the model.
     */
    @Override
    public int getUnitIdx() {
        ModelTableLogDelegateInterface delagate = getDelegate(KEY_PROP_UNIT);
        // Answers with the model column where the unit delegate's columns begin.
        return getDelegateStartingIdx(delagate);
    }

    @Override
    protected boolean isValueCanBeEditable(int r) {
        LogCst log = (LogCst) getLogical(r);
        // Both rules must hold: the superclass allows editing and uncertainty is not active, so
        // switching "UncertActivate" on locks the value. The row must hold a LogCst, or the cast
        // fails.
        return super.isValueCanBeEditable(r) && !log.getBoolProperty("UncertActivate");
    }

    /**
     * @return the TableModel for setting the value of a LogicalProp
     */
    @Override
    protected ModelTableLogPropValue getTableModelLogValue() {
        return new ModelTableLogPropValue(this) {
            @Override
            public boolean isCellEditable(int r, int c) {
                // Routes the cell's editability through the outer model so the uncertainty rule
                // also applies here.
                return BoolModelTableCst.this.isValueCanBeEditable(r);
            }

            @Override
            public CmdLogModifier getModificationCommand(Object item, Logical log, int c) throws GrifException {
                CmdLogModifier command;

                assert _dataManager != null;
                Document doc = _appl.getDocument();
                // Only column 0 of this delegate yields a command; any other column returns null.
                if (c == 0) {
                    String txt = item.toString();
                    try {
                        // For example "2.5" is parsed and wrapped in a CvtFloat of 2.5; text such
                        // as "x*2" makes createNumber throw NumberFormatException and takes the
                        // definition path.
                        CvtNumber val = CvtNumber.createNumber(item.toString());
                        command = new CmdLogModifierPropInitAndDefine(doc, log, new CvtFloat(val.Float()), false);
                    } catch (NumberFormatException error) {
                        // not a number: the text is taken as a definition
                        VarUtils.verifyAndEvaluate(doc, txt, false);
                        // Reached only after verifyAndEvaluate has run on the text; the current
                        // "Define" property is passed along with the new text.
                        command = new CmdVarDefine(doc, log, log.getFLProperty("Define"), txt);
                    }
                } else {
                    command = null;
                }
                return command;
            }
        };
    }
}
