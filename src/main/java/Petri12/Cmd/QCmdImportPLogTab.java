/*
 * Imports table logicals from a tab-separated text file, one per line, building each through the
 * model and filling in its ID, optional name and argument list. importSimpleData reads the file
 * and passes every line, the first included, to readLine, keeping each logical it returns.
 * readLine returns null for a line it rejects. getDatas runs this on the selected file and turns
 * any exception into a null result. Both public constructors read the ID from column 0, the name
 * from column 1 and the arguments from column 3.
 */
package Petri12.Cmd;

import Cvt.Document;
import Cvt.Import.CmdImportDatas;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogImports;

import Petri.Doc.PLogTab;

import Petri12.Doc.QLogTab;
import Petri12.Tables.QModelTableTab;
import Petri12.Tables.QModelTableTabProfil;

import Util.Bean.CvtNumber;
import Util.Exception.GrifException;
import Util.Logging.GRIFMessages;
import Util.Txt.StringTokenizerDelim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class QCmdImportPLogTab extends CmdImportDatas {
    
    protected ModelTableLogImports _model;
    
    /**
     * Column indexes into a tab-split line; a name index of -1 skips the name.
     */
    protected int _idIndex;

    protected int _nameIndex;

    protected int _valueIndex;
    
    protected QCmdImportPLogTab(Document doc, ModelTableLogImports model, int idIndex, int nameIdx, int valueIdx) {
        super(doc, "*.txt", ((ModelTableLog)model).getType());
        _model = model;
        _idIndex = idIndex;
        _nameIndex = nameIdx;
        _valueIndex = valueIdx;
    }

    public QCmdImportPLogTab(Document doc, QModelTableTab model) {
        this(doc, model, 0, 1, 3);
    }
    
    public QCmdImportPLogTab(Document doc, QModelTableTabProfil model) {
        this(doc, model, 0, 1, 3);
    }

    @Override
    protected ArrayList<Logical> getDatas() {
        // I/O and parse failures alike yield null rather than a partial list.
        try {
            return importSimpleData(_file);
        } catch (Exception e) {
            return null;
        }
    }

    public ArrayList<Logical> importSimpleData(File select) throws Exception {
        ArrayList<Logical> newLogs = new ArrayList<Logical>();

        BufferedReader br = new BufferedReader(new FileReader(select));

        // The first line is tokenized into column titles and then also tried as a data row; a
        // header whose ID column is not a number is dropped by readLine.
        String entete = br.readLine();

        StringTokenizer st = new StringTokenizer(entete, "\t");
        ArrayList<String> titres = new ArrayList<String>();
        while (st.hasMoreElements()) {
            String titre = (String) st.nextElement();
            titres.add(titre);
        }

        Logical first = readLine(entete, _idIndex, _nameIndex, _valueIndex);
        if (first != null)
            newLogs.add(first);

        String line = null;
        while ((line = br.readLine()) != null) {
            Logical log = readLine(line, _idIndex, _nameIndex, _valueIndex);
            if (log != null) {
                log.setDoc(_doc);
                newLogs.add(log);
            }
        }
        br.close();

        return newLogs;
    }

    protected Logical readLine(String line, int idIndex, int nameIndex, int argsIndex) throws GrifException {

        ArrayList<String> cols = new ArrayList<String>();
        StringTokenizerDelim st = new StringTokenizerDelim(line, "\t");

        while (st.hasMoreElements())
            cols.add(st.nextToken());

        long id = 0;

        try {
            // A non-numeric ID rejects the line without raising an error.
            id = Long.parseLong(cols.get(idIndex));
        } catch (NumberFormatException e) {
            return null;
        }

        // The model must create PLogTab instances, or this cast throws.
        PLogTab log = (PLogTab)_model.createNewLog(id);
        if(nameIndex!=-1) {
                log.setProperty("Name", cols.get(nameIndex).trim());
                log.updateAutoname();
        }
        // Brackets are stripped and the tokens split on whitespace with commas removed, so "[1,
        // 2.5, true]" gives 1, 2.5 and true. A token that is neither true or false (in any case)
        // nor a parseable double rejects the whole line.
        String argsStr = cols.get(argsIndex).replace("[", "").replace("]", "");
        ArrayList<FormatLogicals> args = new ArrayList<FormatLogicals>();
        StringTokenizer stArgs = new StringTokenizer(argsStr);
        while (stArgs.hasMoreElements()) {
                String arg = stArgs.nextToken().replace(",", "").trim();
                if (arg == null || arg.equals(""))
                    return null;
                if (!arg.equalsIgnoreCase("true") && !arg.equalsIgnoreCase("false"))
                    try {
                                Double.parseDouble(arg);
                        } catch (NumberFormatException e) {
                            return null;
                        }
                args.add(new FormatLogicals(arg));
        }
        log.setProperty("Args", args);
        // QLogTab rows also get initial values derived from the arguments; any error message
        // aborts the import with an exception, which getDatas turns into null.
        if(log instanceof QLogTab) {
            QLogTab qLogTab = (QLogTab) log;
            GRIFMessages msgs = new GRIFMessages();
            List<CvtNumber> newInits = qLogTab.createNewInitValueList(args, _doc.getLogicalManager().getEvaluateHelper(), msgs);
            if (msgs.containsErrors())
                    throw new GrifException(msgs);
            // A null result leaves ArgsInit unchanged.
            if(newInits != null)
                    qLogTab.setProperty("ArgsInit", newInits);
        }
        return log;
    }
}
