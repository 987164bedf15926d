/*
 * Turns a table model supplied by a subclass into new event nodes for the inherited node-import
 * command. createImportedNode first asks createCorrespondingMap which columns hold the ID, name,
 * law and description, and whether row 0 is a title row. It then builds one LogEvt per remaining
 * row, reading only the columns that were found. Columns not found are kept in _missingColum,
 * which also feeds getNotModifiablePropertiesKeys. Law compilation and property copying are handed
 * to TCmdImportUtils, and each event's source row is kept in _tmpLogToRowIdx.
 */
package Tree.Import;

import Bool.Law.LawConverter;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Graphic.ToolNode;
import Cvt.Import.CmdImportNodes;
import Cvt.Law.Law;
import Cvt.Law.LawManager;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.LogNode;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Tree.Doc.EventType;
import Tree.Doc.LogEvt;
import Tree.Doc.ToolEvent;

import Util.Bean.CvtNumber;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

/**
 * Implements grouped Event import from a table
 */
public abstract class TCmdImportEvtFromTable extends CmdImportNodes {

    /**
     * Names of expected columns absent from the table; filled by createImportedNode and never
     * cleared, so on a reused command it accumulates across imports.
     */
    private Set<String> _missingColum;

    /**
     * Creates a new instance of TCmdImportEvtFromTable
     */
    public TCmdImportEvtFromTable(Document doc) {
        super(doc);
        // The application import option decides whether the inherited conflict key is the ID or
        // the Name property.
        final boolean useIDAsKey = doc.getAppl().getApplOptions().isProperty("Import", "UseIDAsKey"); // NOI18N
        _propKeyConflict = useIDAsKey ? "ID" : "Name";
        _missingColum = new TreeSet<>();
    }

    @Override
    protected ToolNode createNewToolGraph(LogNode node) {
        // The node's Type property must hold an EventType, since it is cast to pick the graphic.
        return new ToolEvent((EventType) node.getProperty("Type"));
    }


    /**
     * Subclasses return null when there is nothing to import, which makes createImportedNode
     * return null at once.
     */
    protected abstract TableModel createTableModel();

    /**
     * AllocValue is never placed in the map by createCorrespondingMap here, so unless a subclass
     * maps it, it is always recorded as missing.
     */
    final private static String[] _expectedCols = new String[]{
        "Name",
        "ID",
        "Law",
        "Desc",
        "AllocValue"
    };

    /**
     * Shares the column map with the property names; its value is 1 when row 0 is a title row and
     * 0 otherwise, and createCorrespondingMap always sets it.
     */
    final protected static String WITH_TITLE_KEY = "WITH_TITLE_KEY";

    @Override
    protected List<? extends LogNode> createImportedNode() {
        final TableModel model = createTableModel();
        if(model==null) // no table to parse
            return null;
        GRIFMessages errors = new GRIFMessages();
        Map<String, Integer> map = createCorrespondingMap(model, errors);
        // Errors from column detection, such as a null cell in row 0, abort the import before any
        // node is built.
        if (errors.containsErrors()) {
            GRIFMessagesBox.showMessages(_parentComp, errors);
            return null;
        }
        for (String prop : _expectedCols) {
            Integer propIdx = map.get(prop);
            if (propIdx == null) {
                _missingColum.add(prop);
            }
        }
        List<LogNode> nodes = new ArrayList<>();
        boolean withTitle = (map.get(WITH_TITLE_KEY) == 1);
        int i = -1;
        try{
            // With a title row the loop starts at row 1, so the header is not imported as an
            // event.
            for (i = withTitle ? 1 : 0; i < model.getRowCount(); i++) {
                LogEvt tmpEvt = new LogEvt();
                // Records which table row produced the event, so later steps such as
                // processAdditionnalInfo can go back to that row.
                _tmpLogToRowIdx.put(tmpEvt, i);
                tmpEvt.setDoc(_doc);
                if (!this._missingColum.contains("Name")) {
                    String name = String.valueOf(model.getValueAt(i, map.get("Name")));
                    tmpEvt.setProperty("Name", name);
                }
                if (!this._missingColum.contains("ID")) {
                    String id = String.valueOf(model.getValueAt(i, map.get("ID")));
                    // The ID text is converted through the integer domain rather than stored as a
                    // string.
                    tmpEvt.setProperty("ID", CvtNumber.parseValue(id, CvtDomain.INT));
                }
                if (!this._missingColum.contains("Desc")) {
                    Object desc = model.getValueAt(i, map.get("Desc"));
                    if (desc!=null) {
                        tmpEvt.setProperty("Desc", desc.toString());
                    }
                }
                tmpEvt.updateAutoname();
                if (!this._missingColum.contains("Law")) {
                    String lawTxt = String.valueOf(model.getValueAt(i, map.get("Law")));
                    Law law = LawConverter.createLaw(lawTxt, LawManager.getManager("Aralia"), errors); // NOI18N
                    if (law == null) {
                        // An unrecognised law aborts the whole import; the catch below reports it
                        // with the row number.
                        throw new Exception(ResCvt.getString("VERIFY_LAW_UNKNOWNID") + "->" + lawTxt); // NOI18N
                    }
                    tmpEvt.setProperty("Law", law);
                }
                processAdditionnalInfo(tmpEvt, i);
                nodes.add(tmpEvt);
            }
            return nodes;
        } catch (Exception e) {
            Loggeur.log(e);
            errors.addError("Line " + (i + 1) + ": " + e.getMessage() + "\n ID | NAME | LAW | DESCRIPTION");
            GRIFMessagesBox.showMessages(_parentComp, errors);
            return null;
        }
    }

    /**
     * add additonal info according to table content
     *
     * @param evt imported event
     * @param rowIntTable row index in table.
     */
    protected void processAdditionnalInfo(LogEvt evt, int rowIntTable) {

    }

    @Override
    public Set<String> getNotModifiablePropertiesKeys(boolean logCreation) {
        Set<String> notmodifiable = super.getNotModifiablePropertiesKeys(logCreation);
        // Properties that had no column in the table are reported as not modifiable.
        notmodifiable.addAll(_missingColum);
        return notmodifiable;
    }

    /**
     * Guesses column roles from a single sample row, claiming columns in a fixed order (ID, then
     * name, then law, then description), each step skipping columns already claimed. The sample is
     * row 0, or row 1 when row 0 looks like a header.
     */
    protected Map<String, Integer> createCorrespondingMap(TableModel model, GRIFMessages errors) {
        Map<String, Integer> map = new HashMap<>();
        int testingLine = 0;

        // Header detection needs at least two rows, so a one-row table is always data. Row 0 is a
        // title when none of its cells contains a digit: 'Name | ID | Law' gives a title, while
        // '12 | Pump | ...' stops at the first cell and gives none.
        if (model.getRowCount() > 1) {
            boolean letterOnly = true;
            Pattern pattern = Pattern.compile("[0-9]+");
            columntest:
            for (int col = 0; col < model.getColumnCount();) {

                Object cellToTest = model.getValueAt(testingLine, col);
                if (cellToTest == null) {
                    // A null cell in row 0 records an error that later makes createImportedNode
                    // give up, but the scan still goes on to the next column.
                    errors.addError("Invalid line 0 \n ID | NAME | LAW | DESCRIPTION");
                    col++;
                    continue;
                }
                String cell = cellToTest.toString();
                if (pattern.matcher(cell).find()) {
                    letterOnly = false;
                    break columntest;
                }
                col++;
            }
            if (letterOnly) {
                testingLine = 1;
                map.put(WITH_TITLE_KEY, 1);
            } else {
                map.put(WITH_TITLE_KEY, 0);
            }
        } else {
            map.put(WITH_TITLE_KEY, 0);
        }
        int idCol = -1;
        // The ID column is the first whose sample cell parses as an int; a null cell throws inside
        // the try and is skipped like any non-numeric text.
        for (int col = 0; col < model.getColumnCount();) {
            try {
                Integer.parseInt(model.getValueAt(testingLine, col).toString());
                idCol = col;
                map.put("ID", idCol);
                break;
            } catch (Exception e) {
                // nothing to do
            }
            col++;
        }

        int nameCol = -1;
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (col == idCol) {
                continue;
            }
            Object nameInTable = model.getValueAt(testingLine, col);
            if (nameInTable == null) {
                continue;
            }
            // The name column is the first remaining one whose text the name manager accepts.
            boolean nameOK = _mng.verifyName(
                    10,
                    nameInTable.toString());
            if (nameOK) {
                nameCol = col;
                map.put("Name", nameCol);
                break;
            }
        }

        int lawCol = -1;
        // Parse messages from trial columns go to a throwaway list, so failed guesses do not
        // become import errors.
        GRIFMessages msgs = new GRIFMessages();
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (col == idCol || col == nameCol) {
                continue;
            }
            Law parsedLaw = null;
            Object lawInTable = model.getValueAt(testingLine, col);
            if (lawInTable != null) {
                parsedLaw = LawConverter.createLaw(lawInTable.toString(), LawManager.getManager("Aralia"), msgs);
            }
            if (parsedLaw != null) {
                lawCol = col;
                map.put("Law", lawCol);
                break;
            }
        }

        // Every remaining column overwrites Desc, so the description is the last column not
        // claimed as ID, name or law.
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (col == idCol || col == nameCol || col == lawCol) {
                continue;
            }
            map.put("Desc", col);
        }

        return map;
    }

    @Override
    protected Collection<? extends Logical> compileNewNodeAndCreateMissingData(List<Logical> toBeRecompiled, GRIFMessages msgs, CmdArray cmds) {
       // Compilation of imported laws is shared with the other importers through TCmdImportUtils.
       return TCmdImportUtils.compileNewNodeAndCreateMissingData(toBeRecompiled, msgs, cmds);
    }


    @Override
    protected void updateNewData(Collection<? extends Logical> createdData, GRIFMessages msgs, CmdArray cmds) {
    }

    @Override
    protected Object copyProperty(Logical logSrc, Object prop, Logical logDest, GRIFMessages msgs) {
       // Passes no switch map to the shared copy helper.
       return TCmdImportUtils.copyProperty(logSrc, prop, logDest, msgs, null);
    }

    @Override
    protected int getPageType() {
        return 1;
    }

    /**
     * Maps each event built by createImportedNode to its zero-based table row, with the title row
     * included in the count.
     */
    protected Map<Logical, Integer> _tmpLogToRowIdx = new HashMap<>();

}
