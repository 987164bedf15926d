package Cvt.File;

import Cvt.Document;
import Cvt.File.Wrapper.WrapperFile;
import Cvt.Import.DocumentEntityImporter;
import Cvt.Import.DocumentProvider;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;
import Cvt.Util.IO.DocumentWriterZip;

import Util.Base64;
import Util.Bean.CvtLong;
import Util.File.TemporaryFileCreator;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.ZipUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Fichier joint au document (type 109) : une copie du fichier source est gardée avec le document
 * ({@link #getFile()}), le chemin du fichier source ("SrcPath"), sa taille ("Size") et sa date de
 * modification ("DateLastMod") au moment de la copie permettant de savoir si la copie est périmée
 * ({@link #isObsolete()}).
 * <p>
 * La copie s'écrit dans l'élément {@code <file>} (compressée, en base 64) ou, dans un document
 * compressé, dans une entrée séparée ({@link #getURI()}); elle est relue par le lecteur de données
 * du fournisseur du document ({@link DocumentProvider.LazyDocumentEntity}).
 */
public class LogFile extends Logical implements DocumentProvider.LazyDocumentEntity {

	static final long serialVersionUID = 1L;

	public static final String ID_XML = "file";
	public static final String BASE_NAME = "file";

	public static final String PROP_SRC_PATH = "SrcPath";
	public static final String PROP_TYPE = "Type";
	public static final String PROP_SIZE = "Size";
	public static final String PROP_DATE_LAST_MOD = "DateLastMod";

	/** Copie du fichier gardée avec le document */
	private File _file = null;
	/** Présentation du fichier, selon sa sorte */
	private transient WrapperFile _wrapper = null;
	/**
	 * Type the cached wrapper was built for. When PROP_TYPE changes, getWrapper builds a new
	 * wrapper.
	 */
	private transient LogFileType _wrapperType = null;

	/**
	 * Both flags start true, so a file created in memory counts as ready. They are lowered only
	 * through setImported and setLoaded.
	 */
	private boolean _imported = true;
	private boolean _loaded = true;

	public LogFile() {
		super();
		// Defaults keep the properties non-null. The empty path gives the extension ".tmp", and
		// size and date start at 0.
		setProperty(PROP_SRC_PATH, "");
		setProperty(PROP_TYPE, LogFileType.OTHER);
		setProperty(PROP_SIZE, new CvtLong(0L));
		setProperty(PROP_DATE_LAST_MOD, new CvtLong(0L));
	}

	@Override
	public int getDataType() {
		return 109;
	}

	@Override
	public String getBaseName() {
		return BASE_NAME;
	}

	/** La copie du fichier est partagée par le clone */
	@Override
	public Logical clone() {
		LogFile clone = new LogFile();
		clone.copy(this);
		return clone;
	}

	@Override
	public void copy(Logical src) {
		super.copy(src);
		// The copy on disk is shared: both objects then point to the same file, and a later
		// setFile on one does not affect the other.
		if (src instanceof LogFile)
			_file = ((LogFile) src)._file;
	}

	// ----------------------------------------------------------------------------------
	// Fichiers
	// ----------------------------------------------------------------------------------

	/** @return la copie du fichier gardée avec le document (créée vide au besoin) */
	public File getFile() {
		if (_file == null) {
			try {
				// The temporary copy takes the source's extension, for example ".csv" for
				// "data.csv".
				_file = TemporaryFileCreator.createTempFile("logfile", getExtension());
			} catch (IOException e) {
				Loggeur.log(e);
				// If the temporary file cannot be created, a name in the temporary directory is
				// built from the identity hash. The file is not created here, so it may not exist
				// yet.
				_file = new File(System.getProperty("java.io.tmpdir"), "logfile" + System.identityHashCode(this) + getExtension());
			}
		}
		return _file;
	}

	/** Remplace la copie du fichier (commandes de mise à jour) */
	public void setFile(File file) {
		_file = file;
	}

	/** @return la copie actuelle, sans la créer */
	File getFileIfExists() {
		return _file;
	}

	private String getExtension() {
		// A null property becomes "null", which has no dot and so gives ".tmp".
		String path = String.valueOf(getProperty(PROP_SRC_PATH));
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		// The last dot wins: "report.v2.csv" gives ".csv", and "README" gives ".tmp".
		return dot < 0 ? ".tmp" : name.substring(dot);
	}

	/** @return le fichier source s'il existe encore, null sinon */
	public File getSrcFile() {
		Object path = getProperty(PROP_SRC_PATH);
		// An empty path means no source was ever imported, which is the constructor default.
		if (path == null || path.toString().isEmpty())
			return null;
		File src = new File(path.toString());
		return src.exists() ? src : null;
	}

	/** @return true si le fichier source a été modifié depuis la copie */
	public boolean isObsolete() {
		File src = getSrcFile();
		// A missing source is never obsolete: there is nothing newer to copy.
		if (src == null)
			return false;
		Long date = getLongProperty(PROP_DATE_LAST_MOD);
		Long size = getLongProperty(PROP_SIZE);
		// A changed date or a changed size is enough. A null property skips its own test.
		return (date != null && src.lastModified() != date.longValue()) || (size != null && src.length() != size.longValue());
	}

	/**
	 * Copie un fichier source avec le document et met à jour les propriétés du fichier.
	 * @param src le fichier source
	 * @throws IOException si la copie échoue
	 */
	public void importSrcFile(File src) throws IOException {
		// The path is set before the copy so that getExtension uses the new source's extension.
		setProperty(PROP_SRC_PATH, src.getAbsolutePath());
		File copy = TemporaryFileCreator.createTempFile("logfile", getExtension());
		Files.copy(src.toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		_file = copy;
		// Size and date are read from the source; isObsolete compares against these values.
		setProperty(PROP_SIZE, new CvtLong(src.length()));
		setProperty(PROP_DATE_LAST_MOD, new CvtLong(src.lastModified()));
		setProperty(PROP_TYPE, LogFileType.fromFile(src));
		_imported = true;
		_loaded = true;
	}

	/** @return la présentation du fichier dans les rapports, null s'il n'en a pas */
	public WrapperFile getWrapper() {
		LogFileType type = (LogFileType) getProperty(PROP_TYPE);
		// Enum constants are unique, so identity is enough. For OTHER, the null wrapper is cached
		// as well.
		if (type != _wrapperType) {
			_wrapperType = type;
			_wrapper = type == null ? null : type.createWrapper();
		}
		return _wrapper;
	}

	/**
	 * Attend que la copie du fichier soit importée du document; elle est importée maintenant si
	 * elle ne l'est pas encore.
	 * @param seconds durée d'attente maximale
	 */
	public void waitImport(int seconds) {
		// 1000L makes the product long, so a large seconds value cannot overflow int. For example,
		// 5 seconds gives 5000 ms.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!isImported() && System.currentTimeMillis() < end) {
			Document doc = getDoc();
			if (doc != null && doc.getDocumentProvider() != null) {
				// The importer runs synchronously on this thread, once per pass.
				new DocumentEntityImporter(doc, this).run();
			}
			if (!isImported()) {
				try {
					// Polls every 100 ms until the copy is imported or time runs out. An
					// interruption restores the flag and returns at once.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	// ----------------------------------------------------------------------------------
	// LazyDocumentEntity
	// ----------------------------------------------------------------------------------

	/** @return l'adresse de la copie dans un document compressé */
	public String getURI() {
		// The entry name depends only on the PROP_CREATE value.
		return "/files/file" + getProperty(PROP_CREATE);
	}

	@Override
	public boolean isLazy(DocumentProvider provider) {
		// Never lazy: the copy is always read along with the document.
		return false;
	}

	@Override
	public boolean isImported() {
		return _imported;
	}

	@Override
	public void setImported(boolean imported) {
		_imported = imported;
	}

	@Override
	public boolean isLoaded() {
		return _loaded;
	}

	@Override
	public void setLoaded(boolean loaded) {
		_loaded = loaded;
	}

	/** La copie est utilisable dès qu'elle est importée */
	@Override
	public void loadEntity(XMLHelperReader reader, Document doc, GRIFMessages msgs) {
		// Nothing is read here. The copy is marked loaded only if it was already imported.
		if (isImported())
			_loaded = true;
	}

	// ----------------------------------------------------------------------------------
	// XML
	// ----------------------------------------------------------------------------------

	@Override
	public void writeAttributXML(IndentWriter out) throws IOException {
		super.writeAttributXML(out);
		writeStringPropertyXML(out, PROP_SRC_PATH, true);
		writeEnumPropertyXML(out, PROP_TYPE);
		// Size and date are written as raw numbers; the date is File.lastModified in milliseconds.
		out.write(" size=\"");
		out.write(String.valueOf(getLongProperty(PROP_SIZE)));
		out.write("\" datelastmod=\"");
		out.write(String.valueOf(getLongProperty(PROP_DATE_LAST_MOD)));
		out.write("\"");
	}

	/**
	 * Écrit le fichier : ses attributs et sa copie (en base 64 d'une archive, ou dans une entrée
	 * séparée d'un document compressé).
	 */
	@Override
	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<" + ID_XML);
		writeAttributXML(out);
		File file = _file;
		// When there is no copy, the copy is missing, or it is empty, the element is closed
		// without the data attribute, so readDataXML creates nothing on reading.
		if (file == null || !file.exists() || file.length() == 0L) {
			out.write("/>");
			return;
		}
		// data="1" tells readDataXML that a copy was written.
		out.write(" data=\"1\"");
		// In a compressed document the copy goes to its own entry at getURI(), and the element
		// stays empty.
		if (out instanceof DocumentWriterZip) {
			((DocumentWriterZip) out).addExternalFile(getURI(), file);
			out.write("/>");
			return;
		}
		List<File> toZip = new ArrayList<>();
		toZip.add(file);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Otherwise the file is zipped in memory and written as base 64 element text, so the whole
		// archive is held in memory.
		ZipUtility.compress(toZip, baos);
		byte[] bytes = baos.toByteArray();
		out.write(">");
		Base64.encode(bytes, 0, bytes.length, out);
		out.write("</" + ID_XML + ">");
	}

	@Override
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		super.readExternalXML(attMap, helper);
		readStringPropertyXML(attMap, helper, PROP_SRC_PATH, true, "");
		readEnumPropertyXML(attMap, helper, PROP_TYPE, LogFileType.class, LogFileType.OTHER);
		readLongPropertyXML(attMap, helper, PROP_SIZE, 0L);
		readLongPropertyXML(attMap, helper, PROP_DATE_LAST_MOD, 0L);
	}

	/**
	 * Lit la copie du fichier, à la fin de son élément (attribut "data" : la copie a été écrite)
	 * @param attMap les attributs de l'élément, avec son contenu (archive en base 64, vide dans un
	 *        document compressé)
	 * @param reader le lecteur de données du fournisseur du document
	 */
	public void readDataXML(Map attMap, DocumentProvider.DataReader reader) throws Exception {
		// Without data="1", the current _file is kept.
		if (!"1".equals(String.valueOf(attMap.get("data"))))
			return;
		Object chars = attMap.get("@Char");
		// Whitespace is removed because base 64 text may be wrapped or indented.
		String data = chars == null ? "" : chars.toString().replaceAll("\\s", "");
		// A new temporary file receives the data. It is set before reading so that getFile returns
		// it.
		File local = TemporaryFileCreator.createTempFile("logfile", getExtension());
		_file = local;
		reader.startEntity(this);
		// Empty text, as in a compressed document, is passed as null; the copy then lies in the
		// getURI() entry.
		reader.readData(new DocumentProvider.LazyDocumentData(this, getURI(), data.isEmpty() ? null : data, local));
		reader.endEntity(this);
		// Loaded follows only if the import finished during reading.
		if (isImported())
			_loaded = true;
	}
}
