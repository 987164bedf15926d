/*
 * Manages the stored results of one case analysis: it loads the computed document and its
 * connection map back from the case's files, and decides whether result loading can wait. It also
 * exports result files into a written document, and writes the document, connection map and
 * parameter files back to disk. getComputedDoc reads the "Doc" file, then parses "Connexions" to
 * rebind engine IDs to logicals by their "$Create" index. loadEntity parses results through the
 * compute manager, gated by the imported and loaded flags. Writers build the XML text in memory
 * first; writeFiles then stores it either on the calling thread or on one background thread, which
 * each later async write and waitDocThread join first.
 */
package Computation.Case;

import Computation.Bank.ResultBank;
import Computation.ComputeManager;
import Computation.EngineComputeHelper;
import Computation.WrongResultsComputationException;

import Cvt.Appl;
import Cvt.Document;
import Cvt.GRIFVersions;
import Cvt.Import.BreakParsingSAXException;
import Cvt.Import.DocumentProvider;
import Cvt.Import.DocumentProviderXML;
import Cvt.Import.FixOptionsLogs;
import Cvt.Import.XMLDocConnectHandler;
import Cvt.Import.XMLDocumentHandler;
import Cvt.Import.XMLHelperReader;
import Cvt.Import.XMLVersionHandler;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Util.IO.DocumentWriter;
import Cvt.Util.IO.DocumentWriterZip;

import SIL.Doc.SDoc;

import Util.Base64;
import Util.Bean.CvtPair;
import Util.Collection.Comparator.AlphaNumComparator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Xml.CvtXMLDefaultHandler;
import Util.Xml.SaxParserUtils;
import Util.Xml.XMLEscape;
import Util.ZipUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Lazy document entity for one case analysis; every file it reads or writes comes from _ca.getFile
 * or _ca._files.
 */
public class CaseAnalysisProviderHelper implements DocumentProvider.LazyDocumentEntity
{
    private DefaultCaseAnalysis _ca; // <--- Cycle back !
    /**
     * Both flags start true, so loadEntity does nothing until setLoaded(false) is called on an
     * imported helper.
     */
    private boolean _isImported = true;
    private boolean _isLoaded = true;

    /**
     * Holds at most one pending async write; a new one is started only after joining this one.
     */
    private Thread _writingDocThread; // writing document as asynchronous worker

    /**
     * Cache filled by getComputedDoc; copy, clear and writeDocFile trash it and reset it to null
     * so the next access reparses from the files.
     */
    private Document _computedDoc = null;

    public CaseAnalysisProviderHelper(CaseAnalysis ca)
    {
        // The cast exposes the package fields _files and _engineToDocMap; any other CaseAnalysis
        // type throws ClassCastException here.
        _ca = (DefaultCaseAnalysis) ca;
    }

    /**
     * Copies only the two flags, never the source's computed document; this helper drops its own
     * cache so it is reparsed later.
     */
    public void copy(CaseAnalysisProviderHelper Src)
    {
        this._isImported = Src._isImported;
        this._isLoaded = Src._isLoaded;
        assert this._isImported;
        if (_computedDoc != null)
        {
            _computedDoc.trash();
            _computedDoc = null;
        }
    }

    public void clear()
    {
        if (_computedDoc != null)
        {
            _computedDoc.trash();
            _computedDoc = null;
        }
    }

    /**
     * Requires the case to have a computed document; the parsed document is cached, and later
     * calls return it without rereading the files.
     */
    public Document getComputedDoc()
    {
        assert _ca.isWithComputedDoc();
        if (_computedDoc == null)
        {
            // The field is assigned before parseCAMap runs, because parseCAMap calls
            // getComputedDoc again and must get this cached document rather than start another
            // parse.
            _computedDoc = parseCADoc();
            assert _computedDoc != null;
            if (_computedDoc != null)
            {
                DocumentProvider provider = _computedDoc.getDocumentProvider();
                assert provider != null && provider instanceof DocumentProviderXML;
                try
                {
                    XMLVersionHandler versionHandler = ((DocumentProviderXML) provider).getVersionHandler();
                    parseCAMap(versionHandler);
                }
                catch (Exception e)
                {
                    // A failure while reading the connection map is only logged; the document is
                    // still bound to the case and returned.
                    Loggeur.log(e);
                }
                provider.setCaseAnalysis(_ca);
            }
        }
        return _computedDoc;
    }

    public boolean isComputedDocLoaded()
    {
        return _computedDoc != null;
    }

    @Override
    public boolean isImported()
    {
        return _isImported;
    }

    @Override
    public void setImported(boolean isImported)
    {
        _isImported = isImported;
    }

    @Override
    public boolean isLoaded()
    {
        return _isLoaded;
    }

    @Override
    public void setLoaded(boolean isLoaded)
    {
        _isLoaded = isLoaded;
    }

    public static final String getBankDirectory()
    {
        return "/bank";
    }

    /**
     * Builds the bank-relative path of a result file, for example CAID 42 and fileType "Doc" give
     * "/bank/ca42/Doc".
     */
    public static final String getURI(CaseAnalysis ca, String fileType)
    {
        return getBankDirectory() + "/ca" + ca.getCAID() + '/' + fileType;
    }

    /**
     * Returning false means the results are loaded eagerly. That happens if the option forces it,
     * if the provider is not lazy, if the bank already has a user for this case's path, or if the
     * parent has object type 1 and the base version is 14 or lower.
     */
    @Override
    public boolean isLazy(DocumentProvider docProvider)
    {
        if (Appl.getAppl().getApplOptions().isProperty("Import", "ForceResultLoading"))
            return false;

        if (!docProvider.isLazyLoad())
            return false;

        // test if CA already loaded
        ResultBank bank = docProvider.getDocument().getResultBank();
        // parseInt throws NumberFormatException if the provider's base version is not a plain
        // integer.
        String caPath = bank.toXMLPath(_ca);
        if (bank.hasUser(caPath))
            return false;

        // test if CA to load
        if (_ca.getParent().getObjectType() == 1 &&
            Integer.parseInt(docProvider.getBaseVersion()) == 14 &&
            GRIFVersions.isDescendantVersion(docProvider.getApplVersion(), "10.3.0.0", false) // no laziness on 2018.1/2/3 (bug FFT2297)
            )
            return false;

        // Any parent of object type 1 with base version 14 or below ends here as eager, whatever
        // the application version.
        if (Integer.parseInt(docProvider.getBaseVersion()) <= 14 &&
            _ca.getParent().getObjectType() == 1)
            return false;

        return true;
    }

    /**
     * Two export modes. A zip writer gets each file as a separate entry at getURI plus an empty
     * result-file reference. Any other writer gets each file zipped in memory and inlined as
     * Base64 text inside result-file.
     */
    public final void writeExternalFiles(IndentWriter out) throws IOException
    {
        if (out instanceof DocumentWriterZip)
        {
            DocumentWriterZip writer = (DocumentWriterZip) out;

            for (Map.Entry<String,File> entry : _ca._files.entrySet())
            {
                String fileType = entry.getKey();
                File file = entry.getValue();
                assert file.exists();
                boolean exportPath = false;

                // In zip mode only imported helpers export anything; a non-imported helper trips
                // the assert, and with assertions off it writes nothing.
                if (isImported())
                    exportPath = fileShouldBeExport(fileType, file);
                else
                    assert false;

                if (exportPath)
                {
                    String path = getURI(_ca, fileType);
                    writer.addExternalFile(path, file);
                    out.write("<result-file fileType=\"");
                    out.write(fileType);
                    out.write("\" />\n");
                }
            }
        }
        else
        {
            for (Map.Entry<String,File> entry : _ca._files.entrySet())
            {
                String fileType = entry.getKey();
                File file = entry.getValue();

                if (fileShouldBeExport(fileType, file))
                {
                    // Each file is compressed alone, so every result-file element holds a
                    // one-entry zip archive.
                    ArrayList<File> toBeZiped = new ArrayList<File>();
                    toBeZiped.add(file);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream ();
                    ZipUtility.compress (toBeZiped, baos);
                    byte[] bytes = baos.toByteArray();
                    baos.close();
                    baos = null;

                    out.write("<result-file fileType=\"");
                    out.write(fileType);
                    out.write("\">");
                    Base64.encode(bytes, 0, bytes.length, out);
                    out.write("</result-file>\n");
                }
            }
        }
    }

    /**
     * Skips missing and empty files, every "Bin" file, and any "StdErr" file over 10,000,000
     * bytes, so a 12,000,000-byte StdErr is left out while a 5,000,000-byte one is kept.
     */
    protected boolean fileShouldBeExport(String fileType, File file)
    {
        if (!file.exists() || file.length() == 0L)
            return false;

        if (fileType.equals("StdErr") && file.length() > 10000000L) // 10M => no export stderr
            return false;

        if (fileType.equals("Bin"))
            return false; // no exported binaries

        return true;
    }

    /**
     * Runs at most once per load cycle. The steps are the optional Params parse, then compiling
     * the params format, then parsing results into the document's bank.
     */
    @Override
    public void loadEntity(XMLHelperReader helper, final Document doc, final GRIFMessages msgs)
    {
        if (!isImported())
            return; // nothing to do;

        if (isLoaded())
            return; // already_loaded

        ResultBank bank = doc.getResultBank();
        ComputeManager computeManager = Appl.getAppl().getComputeManager();

        Loggeur.log(Loggeur.FINE, "loading results for " + _ca.getDisplayedName());

        EngineComputeHelper computeHelper = doc.getLogicalManager().getComputeHelper();
        // With a null helper the Params parse is skipped; otherwise the helper must really be an
        // XMLDocConnectHandler, or the cast throws.
        if (helper != null &&
            helper.getBaseDtdVersion() == 14 &&
            GRIFVersions.isDescendantVersion(helper.getApplVersion(), "10.3.0.0", false) // fix on 2018.1/2/3 (bug FFT2297)
            )
        {
            assert helper instanceof XMLDocumentHandler;
            XMLDocConnectHandler connHandler = (XMLDocConnectHandler) helper;
            try
            {
                parseCAParams2018(connHandler);
            }
            catch (Exception e)
            {
                // Any failure of the Params parse becomes a warning and loading continues.
                msgs.addWarning(e.getMessage());
            }
        }

        FixOptionsLogs fixOptionsLogs = new FixOptionsLogs(doc.getLogicalManager());
        CAParams params = _ca.getParams();
        // Runs after the optional Params parse, so it works on the case parameters as left by that
        // step.
        params.compilFormat(fixOptionsLogs);

        try
        {
            // Only WrongResultsComputationException is caught; any other exception leaves
            // _isLoaded false, so a later call tries again.
            computeManager.parseResult(_ca, computeHelper, bank);
        }
        catch (WrongResultsComputationException e)
        {
            msgs.addWarning(e.getMessage());
        }
        // Set even when a warning was recorded, so a failed result parse is not retried.
        _isLoaded = true;
    }

    private void parseCAParams2018(XMLDocConnectHandler connect) throws Exception
    {
        assert connect != null;
        if (connect == null)
            return;

        File resFile = _ca.getFile("Params");
        if (!resFile.exists() || resFile.length() == 0L)
            return;

        Loggeur.log(Level.FINEST, "FIX FFT2297 pour les versions 2018.1/2/3");
        // appel du parseur manuel sur le fichier Params
        int oldStart = connect.getStartingState();
        int oldEnd = connect.getEndingState();
        int oldState = connect.getState();

        connect.initState(9);
        connect.endState(9);

        Map<String, Object> attMap = new HashMap<String,Object>();
        attMap.put("@CA", _ca);
        connect.pushElement("ca", attMap);

        SAXParserFactory fabrique = SaxParserUtils.createSaxParserFactory(false);
        SAXParser parseur = fabrique.newSAXParser();
        InputSource inputSource = new InputSource(resFile.toURI().toASCIIString());
        try
        {
            parseur.parse(inputSource, connect);
        }
        catch (BreakParsingSAXException e)
        {
            // nothing to do
        }
        finally
        {
            // Restoring the state here lets the surrounding document parse continue where it
            // stood, even when the Params parse threw.
            connect.popElement("ca");

            connect.initState(oldStart);
            connect.endState(oldEnd);
            connect.changeState(oldState);
        }

        // Reached only after a successful parse; the Params file is dropped from the case, its
        // computing date becomes now, and the owning document is marked modified.
        _ca.removeFile("Params");
        _ca.setLastComputingDate(System.currentTimeMillis());
        connect.getDoc().setModified(true);
    }

    /**
     * Reads the case's "Doc" file through the application with the default import flag. On failure
     * it logs the collected messages and returns null, and the assert fails when assertions are
     * on. On success the document is tagged RESULT_FLAG.
     */
    private Document parseCADoc()
    {
        Appl appl = Appl.getAppl();
        Document caDoc = null;

        // parse file Doc
        GRIFMessages msgs = new GRIFMessages();
        File docFile = _ca.getFile("Doc");

        caDoc = appl.readDocument(docFile, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
        if (caDoc == null)
        {
            Loggeur.log(Loggeur.SEVERE, "error while open computed document on CA " + _ca.getDisplayedName());
            if (!msgs.isEmpty())
                Loggeur.log(Loggeur.SEVERE, msgs.getMessages());

            assert false;
            // no document of the CA: the application's own document must not be flagged, bound
            // to the CA and trashed with it
            return null;
        }
        caDoc.setFlag(Document.RESULT_FLAG);

        return caDoc;
    }

    /**
     * Reverse of writeMap. Every logical of the computed document is indexed by its "$Create"
     * value, then the Connexions file is read with SAX. For example, <ca-map type="2"> holding
     * <ca-map-entry engine="E1" log="17"/> calls addConnectionWithComputedDoc(2, "E1", the logical
     * whose $Create is 17).
     */
    private void parseCAMap(XMLVersionHandler versionHandler) throws Exception
    {
        assert versionHandler != null;
        if (versionHandler == null)
            return;

        // parse file Connections
        File resFile = _ca.getFile("Connexions");
        if (!resFile.exists() || resFile.length() == 0L)
            return;

        Document caDoc = getComputedDoc();

        DataManager mng = caDoc.getLogicalManager();
        final TreeMap<Long,Logical> logsByCreateIdx = new TreeMap<Long,Logical>();
        Iterator<? extends Logical> itLogs = mng.iterator(0);
        while (itLogs.hasNext())
        {
            Logical log = itLogs.next();
            // On a duplicate create index the later logical replaces the earlier one in the map;
            // the assert reports it only when assertions are on.
            Logical old = logsByCreateIdx.put(log.getLongProperty("$Create"), log);
            assert old == null : "2 logs with same createIdx";
        }

        CvtXMLDefaultHandler xmlReader = new CvtXMLDefaultHandler()
        {
            @Override
            protected void startEntity(String realName, Map attribMap) throws SAXException
            {
                if (realName.equals("ca-map"))
                {
                    Long type = getLongAttribut(attribMap, "type");
                    // The map type is stored in the element's own attribute map so each child
                    // entry can read it with getFatherAttribut.
                    attribMap.put("@MAPTYPE", type);
                }
                else if (realName.equals("ca-map-entry"))
                {
                    Long type = (Long) getFatherAttribut("@MAPTYPE");
                    String engineid = getAttribut(attribMap, "engine");
                    Long createIdx = getLongAttribut(attribMap, "log");
                    Logical log = logsByCreateIdx.get(createIdx);
                    // Entries whose index matches no logical are logged at FINEST and dropped.
                    if (log != null)
                        _ca.addConnectionWithComputedDoc(type.intValue(), engineid, log);
                    else
                        Loggeur.log(Loggeur.FINEST, "no mapping found for creadeIdx " + createIdx +
                            " engineID " + engineid);
                }
            }

            @Override
            protected void endEntity(String name, Map attribMap) throws SAXException
            {
                // nothing to do
            }
        };
        xmlReader.process(resFile, false);
    }


    /**
     * Trashes the cached document and marks the case as having one before checking the files. So
     * with a null file the flag is already set but nothing is written. Both texts are then written
     * on the background thread.
     */
    public synchronized void writeDocFile(Document doc)
    {
        if (_computedDoc != null)
        {
            _computedDoc.trash();
            _computedDoc = null;
        }
        _ca.setWithComputedDoc(true);

        File docFile = _ca.getFile("Doc");
        File caConnexionsFile = _ca.getFile("Connexions");

        if (docFile == null || caConnexionsFile == null) // erreur d'IO
            return;

        // Serialization happens here on the caller's thread, so the worker thread only copies
        // finished strings to disk.
        StringWriter docWriter = writeDocToStringWriter(doc);
        StringWriter mapWriter = writeConnexionMapToStringWriter();

        CvtPair<File, StringWriter> pairDoc = new CvtPair<>(docFile, docWriter);
        CvtPair<File, StringWriter> pairMap = new CvtPair<>(caConnexionsFile, mapWriter);

        writeFiles(true, pairDoc, pairMap);
    }

    /**
     * Unlike writeDocFile, the Params file is written synchronously before this returns.
     */
    public synchronized void writeCAParamsFile()
    {
        File caParamsFile = _ca.getFile("Params");

        if (caParamsFile == null) // erreur d'IO
            return;

        StringWriter paramsWriter = writeCAParamsToStringWriter();

        CvtPair<File, StringWriter> pairParams = new CvtPair<>(caParamsFile, paramsWriter);

        writeFiles(false, pairParams);
    }


    /**
     * Serializes the document without results; returns null if writing fails.
     */
    private StringWriter writeDocToStringWriter(Document doc)
    {
        StringWriter buffoutput = new StringWriter();
        try (DocumentWriter writer = new DocumentWriter(buffoutput, "\t", doc))
        {
            writer.setExportWithoutResults(true);
            doc.writeExternalXML(writer, true);
        }
        catch (IOException e)
        {
            Loggeur.log(getClass(), Loggeur.SEVERE, e);
            return null;
        }
        return buffoutput;
    }

    private StringWriter writeCAParamsToStringWriter()
    {
        StringWriter writer = new StringWriter();
        try (IndentWriter out = new IndentWriter(writer))
        {
            out.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");

            _ca.getParams().writeExternalXML(out, true);
            out.flush();
        }
        catch (IOException e)
        {
            Loggeur.log(getClass(), Loggeur.SEVERE, e);
            return null;
        }
        return writer;
    }

    private StringWriter writeConnexionMapToStringWriter()
    {
        StringWriter writer = new StringWriter();
        try (IndentWriter out = new IndentWriter(writer))
        {
            out.write("<?xml version=\"1.0\" encoding=\"iso-8859-15\"?>\n");

            writeMap(out);
            out.flush();
        }
        catch (IOException e)
        {
            Loggeur.log(getClass(), Loggeur.SEVERE, e);
            return null;
        }
        return writer;
    }

    /**
     * Writes map types in ascending order and each map's engine IDs in AlphaNumComparator order,
     * so the output is stable. An SDoc-backed DocumentWriter first prunes the case's targets to
     * those used in the map. An entry with type 2, engine "E1" and a logical whose $Create is 17
     * comes out as <ca-map type="2"> containing <ca-map-entry engine="E1" log="17"/>.
     */
    public void writeMap(IndentWriter wr) throws IOException
    {
        Set<Integer> mapTypes = _ca._engineToDocMap.keySet();
        List<Integer> mapTypesOrdered = new ArrayList<Integer>(mapTypes);
        Collections.sort(mapTypesOrdered);

        boolean retainOnlyTgtUsed = wr instanceof DocumentWriter &&
            ((DocumentWriter) wr).getDoc() instanceof SDoc;

        if (retainOnlyTgtUsed)
            _ca.retainAllTargetsUsedInConnexionMap();

        wr.write("<ca-maps>\n");
        wr.addIndent(1);
        Comparator<String> alphaComparator = AlphaNumComparator.getInstance(false);

        for (Integer mapType : mapTypesOrdered)
        {
            wr.write("<ca-map type=\"");
            wr.write(String.valueOf(mapType));
            wr.write("\">\n");
            wr.addIndent(1);

            Map<String, Logical> mapEntry = _ca._engineToDocMap.get(mapType);
            Set<String> entriesKeys = mapEntry.keySet();
            List<String> entriesKeysOrdered = new ArrayList<String>(entriesKeys);
            Collections.sort(entriesKeysOrdered, alphaComparator);

            for (String entryKey : entriesKeysOrdered)
            {
                Logical log = mapEntry.get(entryKey);
                // Null logicals, logicals without a document and logicals their document's manager
                // does not contain are left out, so every written index can be resolved again on
                // read.
                if (log == null)
                    continue;

                // skip logicals not held by their document's manager
                Document parentDoc = log.getDoc();
                if (parentDoc == null || !parentDoc.getLogicalManager().containsData(log))
                    continue;

                wr.write("<ca-map-entry engine=\"");
                // Engine IDs are escaped because they are written inside an attribute value.
                wr.write(XMLEscape.toXML(entryKey));
                wr.write("\" log=\"");
                wr.write(String.valueOf(log.getProperty("$Create")));
                wr.write( "\"/>\n");
            }

            // Each addIndent(1) is paired with an addIndent(-1) so nested elements stay aligned.
            wr.addIndent(-1);
            wr.write("</ca-map>\n");
        }
        wr.addIndent(-1);
        wr.write("</ca-maps>\n");
    }

    /**
     * Blocks until the pending async write ends; the reference is cleared even if join was
     * interrupted, so a write may still be running after this returns.
     */
    public synchronized void waitDocThread()
    {
        if (_writingDocThread != null)
        {
            try
            {
                _writingDocThread.join();
            }
            catch (InterruptedException e)
            {
                Loggeur.log(e);
            }
            _writingDocThread = null;
        }
    }

    /**
     * Synchronized on this helper, and in async mode it joins the previous writer first, so at
     * most one write thread exists at a time. The worker calls the unsynchronized overload; a
     * synchronized one would wait on the monitor held here during join.
     */
    private synchronized void writeFiles (boolean async, final CvtPair<File, StringWriter> ... files)
    {
        assert files != null;
        if (!async)
        {
            writeFiles(files);
        }
        else
        {
            if (_writingDocThread != null)
            {
                try
                {
                    _writingDocThread.join();
                }
                catch (InterruptedException e)
                {
                    Loggeur.log(e);
                }
                _writingDocThread = null;
            }

            _writingDocThread = new Thread( new Runnable() {
                @Override
                public void run()
                {
                    Loggeur.log(Level.FINEST, _writingDocThread.getName());
                    CaseAnalysisProviderHelper.this.writeFiles(files);
                }
            });
            _writingDocThread.start();
        }
    }

    /**
     * Writes each pair in order, replacing the file's contents. An IOException on one file is
     * logged and the next file is still written.
     */
    private void writeFiles (CvtPair<File, StringWriter> ... files)
    {
        for (CvtPair<File, StringWriter> entry : files)
        {
            File file =  entry.getE1();
            StringWriter buffoutput = entry.getE2();
            Loggeur.log(Loggeur.FINEST, "writing " + file.getAbsolutePath());
            try (FileWriter fileWriter = new FileWriter(file))
            {
                fileWriter.write(buffoutput.getBuffer().toString());
            }
            catch (IOException e)
            {
                Loggeur.log(getClass(), Loggeur.SEVERE, e);
            }
            Loggeur.log(Loggeur.FINEST, "writing " + file.getAbsolutePath() + " -> OK");
        }
    }
}
