/*
 * Reads a zipped document by opening the archive as a zip file system and copying its root
 * document.xml to a temporary file. It then delegates to a DocumentProviderXML with this provider
 * as parent, sharing the lazy flag, data reader and data provider. During that parse,
 * DataReaderZip copies each entity's files out of the archive at once, or queues them when the
 * entity is lazy. DataImporterZip copies queued files later, after readPart schedules an importer
 * on the Swing thread for part 0. The single zip file system field is shared by all three:
 * readPart closes it when done, and the importer's init reopens it and its close shuts it again.
 */
package Cvt.Import;

import Cvt.Document;
import Cvt.Res.ResCvt;

import Util.File.TemporaryFileCreator;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/** Extension of {@link DocumentProvider} specialized in Zip documents. */
public class DocumentProviderZip extends DocumentProvider {
	private File _file;

	public DocumentProviderZip(File openFile) {
		_file = openFile;
		setDataProvider(new DataProvider());
		setDataReader(new DataReaderZip(this));
		setDataImporter(new DataImporterZip(this));
	}

	/** {@inheritDoc} */
	@Override
	public String getDocumentName() {
		return _file == null ? "" : _file.getName();
	}

	/** {@inheritDoc} */
	@Override
	public File getFile() {
		return _file;
	}

	/**
	 * Null whenever the archive is closed; readData and importEntity need it open.
	 */
	private FileSystem _zipFileSystem = null;

	/** Gets the currently open zip file system, or null. */
	protected FileSystem getFileSystem() {
		return _zipFileSystem;
	}

	/**
	 * Does nothing if a file system is already open; "create" set to false means a missing archive
	 * is not created.
	 */
	protected void createFileSystem(File file) throws IOException {
		if (_zipFileSystem != null)
			return;

		// open it as if it was a zip file
		Map<String, String> env = new HashMap<>();
		env.put("create", "false");

		// first try to open the file as is
		URI urif = file.toURI();
		// The "jar:" scheme selects the zip file system provider for the archive's URI.
		URI uri = URI.create("jar:" + urif.toASCIIString()); 
		try {
			_zipFileSystem = FileSystems.newFileSystem(uri, env);
		} catch (Exception e) {
			Loggeur.log(e);
			// retry; copying the file locally before
			File zipLocalCopy = TemporaryFileCreator.createTempFile(file.getName(), ".zip");
			zipLocalCopy.deleteOnExit();
			Files.copy(file.toPath(), zipLocalCopy.toPath(), StandardCopyOption.REPLACE_EXISTING);
			urif = zipLocalCopy.toURI();
			uri = URI.create("jar:" + urif.toASCIIString()); 
			_zipFileSystem = FileSystems.newFileSystem(uri, env);
		}	
	}

	/**
	 * Close errors are ignored, but the field is always reset so the next createFileSystem reopens
	 * the archive.
	 */
	protected void closeFileSystem() {
		if (_zipFileSystem != null) {
			try {
				_zipFileSystem.close();
			} catch (IOException e) {
				// nothing to do here
			} finally {
				_zipFileSystem = null;
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public boolean readPart(Document document, int fileTypeFlag, int part, GRIFMessages msgs) {
		assert (document != null);
		setDocument(document);

		File openFile = getFile();
		// A missing archive is reported as a FileNotFoundException message and false is returned
		// without opening anything.
		if (!openFile.exists()) {
			msgs.addException(new FileNotFoundException(ResCvt.msgFormat("DLG_MSG_FILE_OPEN_ERROR_NOTFOUND_MF", openFile.getAbsolutePath())));
			return false;
		}

		// Extraction du fichier document.xml
		File documentXMLFile = null;
		boolean ok = false;
		try {
			createFileSystem(openFile);
			// document.xml must sit at the archive root; if it is absent the copy throws and is
			// reported below.
			Path pathInZipfile = _zipFileSystem.getPath("/document.xml");
			documentXMLFile = TemporaryFileCreator.createTempFile("tmpReadDoc", ".xml");
			documentXMLFile.deleteOnExit();
			Path pathExternal = documentXMLFile.toPath();
			// copie du fichier document.xml vers le system de fichier externe
			Files.copy(pathInZipfile, pathExternal, StandardCopyOption.REPLACE_EXISTING);

			// Lecture du document
			DocumentProviderXML docProviderXML = new DocumentProviderXML(documentXMLFile, this);
			// The XML provider gets this provider's data reader, so entity data is handled by
			// DataReaderZip against the file system opened above.
			docProviderXML.setLazyLoad(isLazyLoad());
			docProviderXML.setDataReader(getDataReader());
			docProviderXML.setDataProvider(getDataProvider());
			ok = docProviderXML.readPart(document, fileTypeFlag, part, msgs);
			if (!ok)
				return false;
		} catch (Exception fse) {
			msgs.addException(fse);
			Loggeur.log(fse);
			return false;
		} finally {
			// Closed even on success, which is why lazy import must reopen it through
			// DataImporterZip.init.
			closeFileSystem();
		}
		
		// Deferred import is scheduled only after a successful lazy read of part 0, and runs later
		// on the event dispatch thread.
		if (isLazyLoad() && ok && part == 0) {
			SwingUtilities.invokeLater(new DocumentEntityImporter(document));
		}

		return ok;
	}

	/** Specific data reader for Zip documents. */
	public static class DataReaderZip implements DataReader {
		private DocumentProviderZip _docProvider;

		public DataReaderZip(DocumentProviderZip docProvider) {
			_docProvider = docProvider;
		}

		/**
		 * Holds the decision from the most recent startEntity, so each entity's calls must run
		 * start, read, end in that order.
		 */
		private boolean _lazy = false;

		/** {@inheritDoc} */
		@Override
		public void startEntity(LazyDocumentEntity e) {
			e.setImported(false);
			e.setLoaded(false);
			_lazy = e.isLazy(_docProvider);
			_docProvider.getDataProvider().addEntity(e);
		}

		/** {@inheritDoc} */
		@Override
		public void readData(LazyDocumentData data) throws IOException {
			// Lazy data is queued in the data provider; otherwise the entry at the data's URI is
			// copied now to the local File.
			if (_lazy)
				_docProvider.getDataProvider().addLazyDocumentData(data);
			else {
				FileSystem fs = _docProvider.getFileSystem();
				Path internFilePath = fs.getPath(data.getURI());
				Path exernalFilePath = ((File) data.getLocalData()).toPath();
				Files.copy(internFilePath, exernalFilePath, StandardCopyOption.REPLACE_EXISTING);
			}
		}

		/** {@inheritDoc} */
		@Override
		public void endEntity(LazyDocumentEntity e) {
			// Marked imported only when the data was copied immediately.
			e.setImported(!_lazy);
		}
	}

	/** Specific {@link DataImporter} for Zip documents. */
	public static class DataImporterZip implements DataImporter {
		private DocumentProviderZip _docProvider;

		public DataImporterZip(DocumentProviderZip docProvider) {
			_docProvider = docProvider;
		}

		@Override
		public void init() throws IOException {
			_docProvider.createFileSystem(_docProvider.getFile());
		}

		/** {@inheritDoc} */
		@Override
		public void importEntity(LazyDocumentEntity e, GRIFMessages msgs) {
			// Entities already copied during the read are skipped.
			if (e.isImported())
				return;

			FileSystem fs = _docProvider.getFileSystem();
			List<LazyDocumentData> datas = _docProvider.getDataProvider().getDatas(e);
			assert (datas != null);
			// A failed copy becomes a warning and the loop goes on; the entity is still marked
			// imported afterwards.
			for (LazyDocumentData data : datas) {
				try {
					Path internFilePath = fs.getPath(data.getURI());
					Path exernalFilePath = ((File) data.getLocalData()).toPath();
					Files.copy(internFilePath, exernalFilePath, StandardCopyOption.REPLACE_EXISTING);
					Loggeur.log(Loggeur.FINE, "Importing file " + exernalFilePath.toString());
				} catch (Exception ex) {
					msgs.addWarning(ex.getMessage());
				}
			}
			e.setImported(true);
		}

		/** {@inheritDoc} */
		@Override
		public void close() {
			_docProvider.closeFileSystem();
		}
	}
}
