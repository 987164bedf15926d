package Plugins.DBCst;

import Plugins.DBCst.Res.ResDBPlugin;

import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A database of constants of the db-cst plug-in, read from its options (see
 * {@link DBPluginOptionsCreator}): a CSV file, a sheet of an Excel workbook, or a JDBC database
 * ("OTHER") queried by the SELECT request of its options. The first row of a file (the columns of
 * the request) names the fields; the options give which field holds the identifier, the name,
 * the value, the description, the dimension and the unit of a record.
 * <p>
 * The JDBC request is the one the user configured; it is sent as a prepared statement without
 * parameters, and no SQL is built from values. The JDBC driver is not provided by GRIF: its jar
 * must be on the class path (its class may be named in the options).
 */
public class Database {

    private final Properties _options;
    private final Records _records = new Records();
    private boolean _ready = false;

    /**
     * @param options the options of the database
     */
    public Database(Properties options) {
        _options = options == null ? DBPluginOptionsCreator.createDefaultOptions() : options;
    }

    /**
     * @return the options of the database
     */
    public Properties getOptions() {
        return _options;
    }

    /**
     * @return the identifier of the database
     */
    public String getIdentifier() {
        return _options.getProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, "");
    }

    /**
     * @return true once the records are read
     */
    public boolean isReady() {
        return _ready;
    }

    /**
     * @return the records (empty before the reading)
     */
    public Records getRecords() {
        return _records;
    }

    /**
     * @param id the text of an identifier
     * @param msgs receives an error when there is no such record (may be null)
     * @return the record, null when there is none
     */
    public BDDRecord getRecordByStringID(String id, GRIFMessages msgs) {
        if (id == null) {
            return null;
        }
        for (BDDRecord rec : _records) {
            // Identifiers are compared by text: the Long 12 matches "12" and " 12 ", but not
            // "12.0".
            if (rec.getID() != null && rec.getID().toString().equals(id.trim())) {
                return rec;
            }
        }
        if (msgs != null) {
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_ID_NOT_FOUND, id, getIdentifier()));
        }
        return null;
    }

    /**
     * Reads the records of the database.
     *
     * @param msgs receives the errors
     * @return true when the records are read
     */
    public boolean connectAndpopulateBDD(GRIFMessages msgs) {
        // The reset comes first, so a failed reading leaves the database empty and not ready.
        _ready = false;
        _records.clear();
        String type = _options.getProperty(DBPluginOptionsCreator.KEY_TYPE, DBPluginOptionsCreator.TYPE_CSV);
        List<List<String>> rows;
        try {
            if (DBPluginOptionsCreator.TYPE_XLS.equalsIgnoreCase(type)) {
                rows = readXLS();
            } else if (DBPluginOptionsCreator.TYPE_OTHER.equalsIgnoreCase(type)) {
                rows = readJDBC();
            } else {
                rows = readCSV();
            }
        } catch (Exception e) {
            Loggeur.log(e);
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_CONNECT_ERROR, getIdentifier(), e.getMessage()));
            return false;
        }
        if (rows.isEmpty()) {
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_RESULT_ERROR, getIdentifier()));
            return false;
        }
        // The database is ready, and LAST_UPDATE written, only when every row was read. Records of
        // the good rows stay even when one row fails.
        if (!populate(rows, msgs)) {
            return false;
        }
        _options.setProperty(DBPluginOptionsCreator.KEY_LAST_UPDATE, String.valueOf(System.currentTimeMillis()));
        _ready = true;
        return true;
    }

    /**
     * Tries the connection with some options.
     *
     * @param options the options of a database
     * @param msgs receives the errors
     * @return true when the records can be read
     */
    public static boolean testConnection(Properties options, GRIFMessages msgs) {
        Properties copy = new Properties();
        // The options are copied so that the test's write of LAST_UPDATE leaves the caller's
        // options unchanged.
        copy.putAll(options);
        return new Database(copy).connectAndpopulateBDD(msgs);
    }

    // ---------------------------------------------------------------------------
    // Reading
    // ---------------------------------------------------------------------------

    private File getFile() throws IOException {
        String url = _options.getProperty(DBPluginOptionsCreator.KEY_URL, "");
        File file = new File(url);
        // A missing file or a directory throws with the path as message.
        if (!file.isFile()) {
            throw new IOException(url);
        }
        return file;
    }

    private List<List<String>> readCSV() throws IOException {
        String sep = _options.getProperty(DBPluginOptionsCreator.KEY_SEP, ";");
        // An empty separator gives ';', and the two characters "\t" give a tab. Otherwise only the
        // first character counts: "||" gives '|'.
        char sepChar = sep.isEmpty() ? ';' : ("\\t".equals(sep) ? '\t' : sep.charAt(0));
        List<List<String>> rows = new ArrayList<List<String>>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(getFile()), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A UTF-8 byte order mark is dropped from the first line kept.
                if (rows.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                // Blank lines are skipped, even before the header.
                if (line.trim().isEmpty()) {
                    continue;
                }
                rows.add(splitCSV(line, sepChar));
            }
        }
        return rows;
    }

    /**
     * @param line a line of a CSV file
     * @param sep the separator
     * @return its fields; a field between double quotes may hold the separator ("" for a quote)
     */
    static List<String> splitCSV(String line, char sep) {
        List<String> fields = new ArrayList<String>();
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        // A quote opens or closes quoting anywhere in a field: a"b;c"d is the single field ab;cd.
        // An unclosed quote takes the rest of the line.
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    // Inside quotes, "" stands for one quote, and the second one is skipped.
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        sb.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    sb.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == sep) {
                // Fields are trimmed, including spaces written inside quotes.
                fields.add(sb.toString().trim());
                sb.setLength(0);
            } else {
                sb.append(c);
            }
        }
        // The last field is always added: "a;" gives "a" and "", and an empty line gives one empty
        // field.
        fields.add(sb.toString().trim());
        return fields;
    }

    private List<List<String>> readXLS() throws IOException {
        List<List<String>> rows = new ArrayList<List<String>>();
        String sheetName = _options.getProperty(DBPluginOptionsCreator.KEY_SHEETS, "");
        try (InputStream in = new FileInputStream(getFile()); Workbook wb = WorkbookFactory.create(in)) {
            // An empty sheet name takes the first sheet. A name not found throws with the name as
            // message.
            Sheet sheet = sheetName.isEmpty() ? wb.getSheetAt(0) : wb.getSheet(sheetName);
            if (sheet == null) {
                throw new IOException(sheetName);
            }
            // A fixed locale keeps formatted numbers independent of the user's locale.
            DataFormatter formatter = new DataFormatter(Locale.ROOT);
            for (Row row : sheet) {
                List<String> fields = new ArrayList<String>();
                boolean empty = true;
                // getLastCellNum is one past the last cell and -1 for a row with no cells, which
                // is then skipped as empty.
                for (int c = 0; c < row.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    String text = cell == null ? "" : formatter.formatCellValue(cell).trim();
                    empty &= text.isEmpty();
                    fields.add(text);
                }
                if (!empty) {
                    rows.add(fields);
                }
            }
        }
        return rows;
    }

    private List<List<String>> readJDBC() throws ClassNotFoundException, SQLException {
        String driver = _options.getProperty(DBPluginOptionsCreator.KEY_DRIVER, "").trim();
        if (!driver.isEmpty()) {
            // The driver class is loaded when named. An empty name leaves DriverManager to find a
            // registered driver.
            Class.forName(driver, true, Thread.currentThread().getContextClassLoader() != null
                    ? Thread.currentThread().getContextClassLoader() : Database.class.getClassLoader());
        }
        String url = _options.getProperty(DBPluginOptionsCreator.KEY_URL, "").trim();
        String login = _options.getProperty(DBPluginOptionsCreator.KEY_LOGIN, "");
        String password = _options.getProperty(DBPluginOptionsCreator.KEY_PASSWORD, "");
        String request = _options.getProperty(DBPluginOptionsCreator.KEY_REQUEST, "").trim();
        if (request.isEmpty()) {
            throw new SQLException(ResDBPlugin.getString(ResDBPlugin.DB_EDIT_REQUEST));
        }
        List<List<String>> rows = new ArrayList<List<String>>();
        try (Connection cnx = DriverManager.getConnection(url, login, password);
                PreparedStatement stmt = cnx.prepareStatement(request);
                ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            int count = meta.getColumnCount();
            List<String> header = new ArrayList<String>();
            for (int i = 1; i <= count; i++) {
                // Column labels (aliases) are used so that a request can rename columns to match
                // the field options.
                header.add(meta.getColumnLabel(i));
            }
            rows.add(header);
            while (rs.next()) {
                List<String> fields = new ArrayList<String>();
                for (int i = 1; i <= count; i++) {
                    Object value = rs.getObject(i);
                    fields.add(value == null ? "" : value.toString().trim());
                }
                rows.add(fields);
            }
        }
        return rows;
    }

    /**
     * Builds the records from the rows read, the first one naming the fields.
     */
    private boolean populate(List<List<String>> rows, GRIFMessages msgs) {
        List<String> header = rows.get(0);
        Map<String, Integer> columns = new HashMap<String, Integer>();
        for (int i = 0; i < header.size(); i++) {
            // Header names are trimmed and lowercased, so field names match ignoring case. On a
            // duplicate name the last column wins.
            columns.put(header.get(i).trim().toLowerCase(Locale.ROOT), Integer.valueOf(i));
        }
        int idCol = column(columns, DBPluginOptionsCreator.KEY_ID_FIELD, "ID");
        int nameCol = column(columns, DBPluginOptionsCreator.KEY_NAME_FIELD, "Name");
        int valueCol = column(columns, DBPluginOptionsCreator.KEY_VALUE_FIELD, "Value");
        int descCol = column(columns, DBPluginOptionsCreator.KEY_DESC_FIELD, "Desc");
        int dimCol = column(columns, DBPluginOptionsCreator.KEY_DIM_FIELD, "Dim");
        int unitCol = column(columns, DBPluginOptionsCreator.KEY_UNIT_FIELD, "Unit");
        // ID, name and value columns are required; a missing description, dimension or unit column
        // reads as "".
        if (idCol < 0 || nameCol < 0 || valueCol < 0) {
            msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_INCORRECT_DEF, getIdentifier()));
            return false;
        }
        // Any ID type other than STRING (ignoring case) counts as LONG.
        boolean longIds = !DBPluginOptionsCreator.ID_TYPE_STRING.equalsIgnoreCase(
                _options.getProperty(DBPluginOptionsCreator.KEY_ID_TYPE, DBPluginOptionsCreator.ID_TYPE_LONG));
        boolean ok = true;
        for (int r = 1; r < rows.size(); r++) {
            List<String> row = rows.get(r);
            String idText = field(row, idCol);
            // Rows with an empty ID are skipped without a message.
            if (idText.isEmpty()) {
                continue;
            }
            Object id;
            if (longIds) {
                try {
                    // BigDecimal accepts spreadsheet forms: "12.0" gives 12 and "1E3" gives 1000.
                    // "12.5" and values out of long range throw ArithmeticException, "abc" throws
                    // NumberFormatException, and either way the row is reported and skipped.
                    id = Long.valueOf(new java.math.BigDecimal(idText).longValueExact());
                } catch (RuntimeException e) {
                    msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_ID_TYPE_ERROR, idText, getIdentifier()));
                    ok = false;
                    continue;
                }
            } else {
                id = idText;
            }
            // On a duplicate ID the first row is kept, and later rows are reported and skipped.
            if (_records.getIndexOf(id) >= 0) {
                msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_ID_CONFLICT, idText, getIdentifier()));
                ok = false;
                continue;
            }
            Double value;
            try {
                // A decimal comma is accepted: "3,14" gives 3.14. A bad value still adds the
                // record with NaN, but the reading is then marked as failed.
                value = Double.valueOf(field(row, valueCol).replace(',', '.'));
            } catch (NumberFormatException e) {
                msgs.addError(ResDBPlugin.msgFormat(ResDBPlugin.DLG_MSG_BDD_INIT_ERROR, field(row, nameCol), field(row, valueCol)));
                value = Double.valueOf(Double.NaN);
                ok = false;
            }
            CvtDimension dim = BDDRecord.parseDimension(field(row, dimCol));
            _records.add(new BDDRecord(id, field(row, nameCol), value, field(row, descCol), dim, field(row, unitCol)));
        }
        return ok;
    }

    private int column(Map<String, Integer> columns, String key, String dft) {
        String name = _options.getProperty(key, dft);
        // An empty field name in the options falls back to the default.
        if (name == null || name.trim().isEmpty()) {
            name = dft;
        }
        Integer idx = columns.get(name.trim().toLowerCase(Locale.ROOT));
        return idx == null ? -1 : idx.intValue();
    }

    private static String field(List<String> row, int col) {
        // A missing column, a short row or a null cell gives "".
        return col < 0 || col >= row.size() || row.get(col) == null ? "" : row.get(col).trim();
    }

    // ---------------------------------------------------------------------------
    // Records
    // ---------------------------------------------------------------------------

    /**
     * The records of a database, in the order read.
     */
    public static class Records implements Iterable<BDDRecord> {

        private final List<BDDRecord> _list = new ArrayList<BDDRecord>();

        void clear() {
            _list.clear();
        }

        void add(BDDRecord rec) {
            _list.add(rec);
        }

        public int size() {
            return _list.size();
        }

        /**
         * @param idx an index
         * @return the record at this index
         */
        public BDDRecord getRecord(int idx) {
            return _list.get(idx);
        }

        /**
         * @param id an identifier (a record's, or its text)
         * @return the index of the record of this identifier, -1 when there is none
         */
        public int getIndexOf(Object id) {
            if (id == null) {
                return -1;
            }
            for (int i = 0; i < _list.size(); i++) {
                Object recId = _list.get(i).getID();
                // Identifiers match by equality or by text, so the Long 5 is found from "5".
                if (recId != null && (recId.equals(id) || recId.toString().equals(id.toString()))) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Iterator<BDDRecord> iterator() {
            return _list.iterator();
        }
    }
}
