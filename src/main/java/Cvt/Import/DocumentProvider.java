package Cvt.Import;

import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Logging.GRIFMessages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipInputStream;

/**
 * Interface to manage different document format.
 * Now only managing ZIP and XML format is available
 *
 */
public abstract class DocumentProvider {
    // link document
    private Document _doc;
    
    protected void setDocument(Document doc) {
        _doc = doc;
    }
    
    public Document getDocument() {
        assert _doc != null;
        return _doc;
    }
    
    public abstract File getFile();
    
    public abstract String getDocumentName();
    
    
    
    private boolean _lazyLoad = true;


    public void setLazyLoad(boolean lazyLoad) {
        _lazyLoad = lazyLoad;
    }

    public boolean isLazyLoad() {
        return _lazyLoad;
    }

    
    private CaseAnalysis _ca;
    
    public CaseAnalysis getCaseAnalysis(){
        assert _doc.isComputedDocument() ;
        return _ca;
    }
    
    public void setCaseAnalysis(CaseAnalysis ca){
        assert _doc.isComputedDocument() ;
        _ca = ca;
    }
    
    
    protected String _baseVersion;
    protected String _version;
    protected String _applVersion;

    public String getBaseVersion() {
        return _baseVersion;
    }

    public String getVersion() {
        return _version;
    }
    
    public String getApplVersion() {
        return _applVersion;
    }
    

   
    
    /**
     * Tries XML first, then ZIP; returns null when the file is neither or cannot be read, with
     * read errors added to msgs.
     */
    public static synchronized DocumentProvider createDocumentProvider(File openFile, GRIFMessages msgs) {
        if( isFileXML(openFile,msgs) )
            return new DocumentProviderXML(openFile);
        if( isFileZIP(openFile,msgs) )
            return new DocumentProviderZip(openFile);
        return null;
    }
    
    
    public interface LazyDocumentEntity {
        /**
         * 
         * @param provider
         * @return true if datas stored in the {@link DocumentProvider#getDataProvider()}
         * to read , 
         * or <code>false</code> if datas are directly restored in current 
         * transaction in {@link XMLHelperReader#getLocalDatas()}
         */
        public boolean isLazy(DocumentProvider provider);
        
        public boolean isImported();
        public void setImported(boolean imported);

        public boolean isLoaded();
        public void setLoaded(boolean loaded);
        
        public void loadEntity(XMLHelperReader reader,Document doc,GRIFMessages msgs);
    }
    
    /**
     * Callback called from {@link XMLHelperReader} or
     * reading data from binaries different source, for instance {@link DocumentProviderZip}
     *
     */
    public interface DataReader {
        void startEntity(LazyDocumentEntity entity);
        void readData(LazyDocumentData data) throws Exception;
        void endEntity(LazyDocumentEntity entity);
    }
    
    public interface DataImporter {
        void init()throws IOException;
        void importEntity(LazyDocumentEntity entity,GRIFMessages msgs);
        void close();
    }
    
    /**
     * One data item of a lazy entity, holding both its distant and its local form.
     */
    public static class LazyDocumentData {
        private LazyDocumentEntity _parentEntity;
        private String _uri;
        private Object _distData;
        private Object _localData;
        
        public LazyDocumentData(LazyDocumentEntity parentEntity,
                                String URI,
                                Object distData,Object localData) {
            super();
            _parentEntity = parentEntity;
            _uri = URI;
            _distData = distData;
            _localData = localData;
        }

        public LazyDocumentEntity getParentEntity() {
            return _parentEntity;
        }

        public Object getLocalData() {
            return _localData;
        }

        public Object getDistData() {
            return _distData;
        }

        public String getURI() {
            return _uri;
        }
    }
    
    /**
     * Keeps the data items of each lazy entity; an entity must be added before its data, as
     * addLazyDocumentData asserts.
     */
    public static class  DataProvider {
        private Map<LazyDocumentEntity,List<LazyDocumentData>> _lazyDatas = new HashMap<>();
        
        protected void addEntity(LazyDocumentEntity entity) {
            List<LazyDocumentData> datas = new ArrayList<LazyDocumentData>();
            _lazyDatas.put(entity, datas);
        }

        protected void addLazyDocumentData(LazyDocumentData data){
            List<LazyDocumentData> datas = _lazyDatas.get(data.getParentEntity());
            assert datas != null;
            datas.add(data);
        }
        
        public List<LazyDocumentData> getDatas(LazyDocumentEntity entity) {
            return _lazyDatas.get(entity);
        }
        
        /**
         * Returns a copy, so callers can iterate while entities are added.
         */
        public List<LazyDocumentEntity> getEntities() {
            return new ArrayList<LazyDocumentEntity>(_lazyDatas.keySet());
        }
        
        public void clear( List<LazyDocumentData> datas){
            for( LazyDocumentData data : datas )
                _lazyDatas.remove(data.getParentEntity());
        }
    }
    

    private DataReader _dataReader;
    private DataImporter _dataImporter;
    private DataProvider _dataProvider;
    
    
    protected void setDataReader(DataReader dataReader) {
        _dataReader = dataReader;
    }
    
    public DataReader getDataReader() {
        return _dataReader;
    }
    
    protected void setDataImporter(DataImporter dataImporter) {
        _dataImporter = dataImporter;
    }
    public DataImporter getDataImporter() {
        return _dataImporter;
    }
    
    
    
    protected void setDataProvider(DataProvider dataProvider) {
        _dataProvider = dataProvider;
    }
    
    public DataProvider getDataProvider() {
        return _dataProvider;
    }

    /**Read and update part of the document
     * @param doc
     * @param fileTypeFlag
     * @param part the part of the document to read
     * @param msgs
     * @return true if read was OK, false error happend
     */
    public abstract boolean readPart(Document doc, int fileTypeFlag, int part, GRIFMessages msgs);

    
    public static int DEFAULT_IMPORT_FLAG = 0;
    
    /**
     * Read a document from a file
     * @param file
     * @param msgs
     * @return the read document, or null if it could not be read
     */
    public static synchronized Document readDoc(File file, int fileTypeFlag, GRIFMessages msgs, boolean lazyLoad) {
        DocumentProvider provider = createDocumentProvider(file,msgs);
        if( provider == null ){
            // A generic open error is added only when detection left no message of its own.
            if( msgs.isEmpty() )
                msgs.addError(ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
            return null;
        }
        provider.setLazyLoad(lazyLoad);
        
        Document doc = Appl.getAppl().createDocument();
        doc.setFile(file);
        doc.setDocumentProvider(provider);
        boolean ok = provider.readPart(doc, fileTypeFlag, XMLDocumentHandler.STATE_DOCUMENT,msgs);
        // On failure the partial document is trashed and null is returned.
        if( !ok ){
            doc.trash();
            doc = null;
            System.gc();
            return null;
        }
        doc.setFileAlreadySaved(true);
        return doc;
    }

    
    /**
     * Reads into an existing document; the result of readPart is not reported back.
     */
    public static synchronized void appendDoc(Document doc, File file,int fileTypeFlag,  GRIFMessages msgs) {
        DocumentProvider provider = createDocumentProvider(file,msgs);
        if( provider == null ){
            msgs.addError(ResCvt.getString("DLG_MSG_FILE_OPEN_ERROR"));
            return;
        }
        provider.readPart(doc, fileTypeFlag, XMLDocumentHandler.STATE_DOCUMENT, msgs);
    }

    /**
     * Read model from the document
     * @param tmpDoc the current document to read
     * @param file the file which should be read.
     * @param dataTypes If it only contains 0, all data types will be imported 
     * @return a Set containing imported {@link Logical} from one or different {@link DataManager#getType()}
     */
    public static synchronized Set<Logical> readModel(Document tmpDoc, File file,int... dataTypes) {
        return readModel(tmpDoc, DocumentProvider.DEFAULT_IMPORT_FLAG, file, dataTypes);
    }
    
    /**
     * Read model from the document
     * @param tmpDoc the current document to read
     * @param fileTypeFlag 
     * @param file the file which should be read.
     * @param dataTypes If it only contains 0, all data types will be imported 
     * @return a Set containing imported {@link Logical} from one or different {@link DataManager#getType()}
     */
    public static synchronized Set<Logical> readModel(Document tmpDoc,int fileTypeFlag, File file,
                                                      int... dataTypes) {
        Set<Logical> set = new HashSet<Logical>();
        GRIFMessages msgs = new GRIFMessages();
        DocumentProvider provider = createDocumentProvider(file,msgs);
        if( provider == null )
            return set;
        // Only the logicals part is read here, while readDoc and appendDoc read the whole document.
        boolean ok = provider.readPart(tmpDoc, fileTypeFlag,XMLDocumentHandler.STATE_LOGICALS,msgs);
        if( !ok || msgs.containsErrors() ){
            if( msgs.containsErrors() )
                GRIFMessagesBox.showMessages(Appl.getAppl().getCurrentWindowFocusOwner(), msgs);
            return set;
        }
        
        DataManager mng = tmpDoc.getLogicalManager();
        
        // A single 0 stands for every logical type of the manager; 0 is never accepted among other
        // types.
        if( dataTypes.length == 1 && dataTypes[0] == 0 )
            dataTypes = mng.getTypesLogical();
        for( int dataType : dataTypes ){
            assert dataType != 0;
            set.addAll(mng.collect(dataType));
        }
        return set;
    }
    
    /**
     * A file is XML when its first line, decoded with the application encoding, starts with
     * "<?xml"; an empty file is not XML.
     */
    public static synchronized boolean	isFileXML(File openFile, GRIFMessages msgs) {
       String line = null;
       InputStream fis = null;
       InputStreamReader isr = null;
       BufferedReader br = null;
       try{
           fis = new FileInputStream(openFile);
           isr = new InputStreamReader(fis,Appl.getFileEncoding());
           br = new BufferedReader(isr);
           line = br.readLine();
           if( line == null )
               return false;
           return line.startsWith("<?xml"); 
       } catch(IOException e){
           msgs.addException(e);
       } finally {
           try{
               if( br != null ) br.close();
               if( isr != null )  isr.close();
               if( fis != null ) fis.close();
           }catch (IOException e) {
               // ignore
           }
       }
       return false;
    }

    public static synchronized boolean	isFileZIP(File openFile, GRIFMessages msgs) {
        FileInputStream stream = null;
        ZipInputStream zis = null;
        try {
            stream = new FileInputStream(openFile);
            zis = new ZipInputStream(stream);
            // A file is ZIP when at least one entry can be read; an empty archive counts as not
            // ZIP.
            return zis.getNextEntry() != null;
        } catch (IOException e) {
            msgs.addException(e);
        } finally{
            try {
                if( zis != null ) zis.close();
                if( stream != null ) stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
        return false;
     }

}
