/*
 * Builds the list of completion suggestions for Moca text fields, and the handlers that decide how
 * each kind of suggestion is shown, matched and written. getCompletionList reads from the current
 * document's logical data manager. It collects constants, variables and tables, adds two derived
 * strings per table, and adds the Moca functions and two control-flow templates only when the
 * manager is a Moca12ManagerEx. createMapIntelliHints extends the inherited handler map with
 * entries keyed by LogVar, PLogTab and MocaFunction. Each entry gives a list renderer, the text
 * matched against typed input and the text inserted on selection.
 */
package Moca.Swing.textComponent;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.LogVar;
import Cvt.Util.Swing.CvtDefaultListCellRenderer;
import Cvt.Util.Swing.textComponent.IntelliHintsHandler;

import Moca.Functions.MocaFunction;
import Moca.Moca12ManagerEx;

import Petri.Doc.PLogTab;

import Petri12.Doc.QLogTab;

import Util.Math.CvtUnitUtils;
import Util.Swing.textComponent.TextCompletionProvider;

import java.awt.Component;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JList;

/**
 * Class which implements {@link TextCompletionProvider} in order to provide
 * in Moca context a list which enables the user to simplify put a
 * text if it is a value.
 *
 */
public interface MocaTextCompletionProvider extends TextCompletionProvider {

    /**
     * Templates are inserted as literal text, embedded newlines included, and have no handler
     * entry of their own in the map below.
     */
    final String WHILE_FUNCTION = "while(condition){\n}";
    final String IF_CONDITION = "if(condition){\n} else {\n}";

    @Override
    default Collection<Object> getCompletionList() {
        // With no open document the method returns null rather than an empty collection, so
        // callers must handle null.
        Document doc = Appl.getAppl().getDocument();
        if (doc == null) {
            return null;
        }
        DataManager dataMng = doc.getLogicalManager();
        // Because this is a set, an item equal to one already added is dropped and keeps its first
        // position.
        Set<Object> datas = new LinkedHashSet<>(); //LinkedHashSet keeps the original order
        // constants
        Collection csts = dataMng.logicals(101);
        // variables
        Collection vars = dataMng.logicals(100);
        // A null result from logicals means that kind is simply absent from the list.
        if (csts != null) {
            datas.addAll(csts);
        }
        if (vars != null) {
            datas.addAll(vars);
        }
        //Add tabs
        Collection<QLogTab> tabs = dataMng.logicals(105, 107);
        // Three separate passes group the list by form: every table object first, then every
        // export plus "[]", then every export plus ".size()", instead of interleaving them per
        // table.
        if (tabs != null) {
            StringBuffer sb = new StringBuffer();
            for (PLogTab tab : tabs) {
                datas.add(tab);
            }
            for (PLogTab tab : tabs) {
                // The shared buffer is emptied before each table so one table's text never carries
                // over into the next.
                sb.setLength(0);
                sb.append(tab.getExport()); // $myTab
                sb.append("[]"); // []
                datas.add(sb.toString()); // $myTab[]
            }
            for (PLogTab tab : tabs) {
                sb.setLength(0);
                sb.append(tab.getExport()); // $myTab
                sb.append(".size()"); // .size()
                datas.add(sb.toString()); // $myTab.size()
            }

        }

        // Moca functions
        if (dataMng instanceof Moca12ManagerEx) {
            // The returned list is iterated without a null check, so this call must return a list,
            // even an empty one.
            List<MocaFunction> functs =  ((Moca12ManagerEx)dataMng).getMocaFunctions();
            for (MocaFunction mocaFunction : functs) {
                datas.add(mocaFunction);
            }
            // The two templates appear only after the function entries and only for this manager
            // type.
            datas.add(WHILE_FUNCTION);
            datas.add(IF_CONDITION);
        }
        return datas;
    }

    @Override
    default Map<Class, IntelliHintsHandler> createMapIntelliHints() {
        // Starting from the inherited map keeps handlers for other classes; put replaces any
        // inherited entry for the same class.
        Map<Class, IntelliHintsHandler> map = TextCompletionProvider.super.createMapIntelliHints();
        map.put(LogVar.class, new IntelliHintsHandler<LogVar>() {

            @Override
            public CvtDefaultListCellRenderer createRenderer() {
                return new CvtDefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value == null) return this;
                        // A NaN "Init" value means no tooltip is set, while the visible text is
                        // always the item's toString.
                        double val = ((LogVar) value).getFloatProperty("Init");
                        StringBuilder sb = new StringBuilder();
                        sb.append(value.toString());
                        // The label is set before the bracketed value is appended, so the value
                        // appears only in the tooltip, for example "name (2.5)".
                        setText(sb.toString());
                        if (!Double.isNaN(val)) {
                            sb.append(" (");
                            if(value instanceof LogCst){
                                LogCst cst = (LogCst) value;
                                // Constants show their base value formatted with their unit, and
                                // plain variables show the raw Init number.
                                sb.append(CvtUnitUtils.getBaseAndUnit(cst.getUnit(), cst.getBaseValue(), null, false));
                            }else{
                                sb.append(String.valueOf(val));
                            }
                            sb.append(")");
                            setToolTipText(sb.toString());
                        }
                        return this;
                    }
                };
            }

            @Override
            public Function<LogVar, String> getFuncNameToCheck() {
                return null;
            }

            @Override
            public Function<LogVar, String> getFuncResultToWrite() {
                return null;
            }
        });
        // For tables the label, tooltip, matched text and inserted text are all "$" followed by
        // the export, so an export "T" shows and inserts "$T".
        map.put(PLogTab.class, new IntelliHintsHandler<PLogTab>() {
            @Override
            public CvtDefaultListCellRenderer createRenderer() {
                return new CvtDefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        // A null cell keeps the default rendering and skips the cast below.
                        if (value == null) return this;
                        PLogTab tab = (PLogTab) value;
                        StringBuilder sb = new StringBuilder();
                        sb.append("$");
                        sb.append(tab.getExport());
                        setText(sb.toString());
                        setToolTipText(sb.toString());
                        return this;
                    }
                };

            }

            @Override
            public Function<PLogTab, String> getFuncNameToCheck() {
                return (value) -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append("$");
                    sb.append(value.getExport());
                    return sb.toString();
                };
            }
            @Override
            public Function<PLogTab, String> getFuncResultToWrite() {
                return (value) -> {
                    StringBuilder sb = new StringBuilder();
                    sb.append("$");
                    sb.append(value.getExport());
                    return sb.toString();
                };
            }
        });
        map.put(MocaFunction.class, new IntelliHintsHandler<MocaFunction>() {
            @Override
            public CvtDefaultListCellRenderer createRenderer() {
                return new CvtDefaultListCellRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        // The instanceof test also covers a null value, which is left with the
                        // default rendering and no tooltip.
                        if (value instanceof MocaFunction) {
                            MocaFunction func = (MocaFunction) value;
                            setToolTipText(func.getDesc());
                        }
                        return this;
                    }
                };
            }

            @Override
            public Function<MocaFunction, String> getFuncNameToCheck() {
                // Typed input is matched against the name followed by "()", so a function named
                // "f" matches "f()".
                return mocaFunction -> new StringBuffer(mocaFunction.getName()).append("()").toString();
            }
            @Override
            public Function<MocaFunction, String> getFuncResultToWrite() {
                // The inserted text comes from writeMocaFunction, so it can differ from the
                // name-plus-parentheses text used for matching.
                return mocaFunction -> mocaFunction.writeMocaFunction();
            }
        });
        return map;
    }
}
