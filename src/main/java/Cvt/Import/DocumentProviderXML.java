/*
 * Reads an XML document into a Document with up to three SAX parses of the same file. A first,
 * non-validating parse uses an XMLVersionHandler set to stop after the DTD version. It records the
 * base, document and application versions on this provider, and on the parent provider when one is
 * given. readPart then checks the document type and versions, runs a validating "create" pass, and
 * runs a "connect" pass built from the create handler. Every failure is collected in the caller's
 * messages instead of being thrown. DataReaderXML writes entity data held inline as Base64 zip
 * text into local files.
 */
package Cvt.Import;

import Cvt.Appl;
import Cvt.Document;
import Cvt.GRIFVersions;
import Cvt.Res.ResCvt;

import Util.Base64;
import Util.Exception.GrifRuntimeException;
import Util.Logging.GRIFMessageException;
import Util.Logging.GRIFMessageSaxParseException;
import Util.Logging.GRIFMessages;
import Util.ZipUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/** Extension of {@link DocumentProvider} specialized in XML documents. */
public class DocumentProviderXML extends DocumentProvider {
	private File _file;
	/**
	 * When set, getFile reports the parent's file, and the versions read here are copied onto the
	 * parent.
	 */
	private DocumentProvider _parent;

	public DocumentProviderXML(File openFile) {
		this(openFile, null);
	}

	public DocumentProviderXML(File openFile, DocumentProvider parent) {
		_file = openFile;
		_parent = parent;
		setDataProvider(new DataProvider());
		setDataReader(new DataReaderXML(this));
	}

	/** {@inheritDoc} */
	@Override
	public File getFile() {
		// With a parent, the parent's file is returned instead of the file actually parsed here.
		return _parent == null ? _file : _parent.getFile();
	}

	/** {@inheritDoc} */
	@Override
	public String getDocumentName() {
		return _file == null ? "" : _file.getName();
	}

	private InputSource getInputSource() {
		// Only a system ID is set, so the parser opens the file itself on each parse and the
		// source carries no byte stream.
		return new InputSource(_file.toURI().toASCIIString());
	}

	/** Gets the version handler for the document.
	 * 
	 * @return the version handler for the document
	 * @throws Exception XML problem
	 */
	public XMLVersionHandler getVersionHandler() throws Exception {
		// Create a builder factory
		SAXParserFactory fabrique = SAXParserFactory.newInstance();
		fabrique.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true); //prevent XEE
		InputSource inputSource = getInputSource();
		return getVersionHandler(fabrique, inputSource);
	}

	private XMLVersionHandler getVersionHandler(SAXParserFactory fabrique, InputSource inputSource)
			throws SAXException, IOException, ParserConfigurationException {
		// The version pass never validates; readPart switches the same factory to validating
		// afterwards.
		fabrique.setValidating(false);
		XMLVersionHandler versionHandler = new XMLVersionHandler("", "");
		versionHandler.setBreakOnEndDtdVersion(true);
		// The handler ends parsing early by throwing BreakParsingSAXException, so catching it
		// means a partial parse is the normal outcome.
		try {
			SAXParser parseur = fabrique.newSAXParser();
			parseur.parse(inputSource, versionHandler);
		} catch (BreakParsingSAXException e) {
			// just exit when found
		}
		_baseVersion = versionHandler.getBaseVersion();
		_version = versionHandler.getVersion();
		_applVersion = versionHandler.getApplVersion();
		// Copying the versions lets a wrapping provider report the same versions as the XML it
		// delegated to.
		if (_parent != null) {
			_parent._baseVersion = _baseVersion;
			_parent._version = _version;
			_parent._applVersion = _applVersion;
		}
		return versionHandler;
	}

	/** {@inheritDoc} */
	@Override
	public boolean readPart(Document document, int fileTypeFlag, int part, GRIFMessages msgs) {
		assert (document != null);
		setDocument(document);
		InputSource inputSource = getInputSource();
		XMLDocumentHandler create;
		XMLDocumentHandler connect;

		// True when the logical manager already holds entries at index 0; the assertion demands a
		// fresh document, but the value still drives setNeedNewID below.
		boolean appending = document.getLogicalManager().size(0) > 0;
		assert (!appending);

		if (part == 0 && document.getLogicalManager().isMultiManager()) {
			// remove the default (empty) layout so we can add groups layouts
			document.getGraphicManager().removePage(document.pageAt(0));
		}

		try {
			// Create a builder factory
			SAXParserFactory fabrique = SAXParserFactory.newInstance();
			fabrique.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true); //prevent XEE
			XMLVersionHandler versionHandler = getVersionHandler(fabrique, inputSource);
			// Any unparsable version, such as "1a", is turned into a SAXException, so the initial
			// value is never used in the checks.
			int docVersion = Integer.MAX_VALUE;
			try {
				docVersion = Integer.parseInt(versionHandler.getVersion());
			} catch (Exception e) {
				throw new SAXException("Bad document version");
			}
			// Three checks in order: the doc type must match the one for fileTypeFlag, the version
			// must not exceed the maximum DTD version (version 12 against a maximum of 11 is
			// rejected), and the application version must be a descendant version.
			if (!Appl.getAppl().getDocType(fileTypeFlag).equals(versionHandler.getDocType())) {
				throw new SAXException(ResCvt.getString("DLG_MSG_FILE_BAD_VERSION") + " : " + versionHandler.getDocType());
			}
			if (docVersion > Appl.getAppl().getMaxDtdVersion(fileTypeFlag)) {
				throw new SAXException(ResCvt.getString("DLG_MSG_FILE_BAD_VERSION"));
			}
			if (!GRIFVersions.isDescendantVersion(versionHandler.getApplVersion(), false)) {
				throw new SAXException(ResCvt.getString("DLG_MSG_FILE_BAD_VERSION") + " : " + versionHandler.getApplVersion());
			}

			// Version history is recorded only once, on part 0.
			if (part == 0)
				document.getGenInfo().addHistoVersion(versionHandler.getApplVersion());

			// Validation is on for both the create and connect passes.
			fabrique.setValidating(true);
			create = document.createXMLDocCreateHandler(versionHandler.getVersion(), versionHandler.getBaseVersion(), versionHandler.getRootElement(),
					fileTypeFlag);
			create.setNeedNewID(appending);
			create.setDocumentProvider(this);
			create.initState(part);
			create.endState(part);
			SAXParser parseur = fabrique.newSAXParser();
			// With a URI-only source this stream is null, so the reset is skipped and each parse
			// reopens the file.
			InputStream is = inputSource.getByteStream();
			if (is != null)
				is.reset();
			try {
				parseur.parse(inputSource, create);
			} catch (BreakParsingSAXException e) {
				// just exit when found
			}
			// Messages are gathered even when the handler broke off parsing early.
			msgs.addMessages(create.getMessages());

			// Second passe pour importer les connexions et les commentaires (place on the drawing)

			connect = document.createXMLDocConnectHandler(create, versionHandler.getVersion(), versionHandler.getBaseVersion(),
					versionHandler.getRootElement(), fileTypeFlag);

			// The connect handler works on what the create pass built; when appending it also
			// needs new IDs and the current page.
			if (appending) {
				connect.setNeedNewID(true);
				connect.setCurPage(create.getDoc().getCurrentPage());
			}
			connect.setDocumentProvider(this);
			connect.initState(part);
			connect.endState(part);
			SAXParser connectParser = fabrique.newSAXParser();
			InputStream connectStream = inputSource.getByteStream();
			if (connectStream != null)
				connectStream.reset();
			try {
				connectParser.parse(inputSource, connect);
			} catch (BreakParsingSAXException e) {
				// just exit when found
			}

			msgs.addMessages(connect.getMessages());

			// Cleanup waits until both passes are done, because the connect pass still uses the
			// create handler's elements.
			create.clean(true); // just clean non used elements
			connect.clean(true); // just clean non used elements
		} catch (SAXParseException spe) {
			GRIFMessageSaxParseException msg = new GRIFMessageSaxParseException(spe);
			msg.setOrigin(_file);
			msgs.addMessage(msg);
		} catch (Exception e) {
			GRIFMessageException msg = new GRIFMessageException(e);
			msg.setOrigin(_file);
			msgs.addMessage(msg);
		}

		// The result reflects every error in msgs, including any that were already there before
		// this call.
		return !msgs.containsErrors();
	}

	/** Specific {@link DataReader} for XML documents. */
	public static class DataReaderXML implements DataReader {
		/**
		 * The provider argument is not kept.
		 */
		public DataReaderXML(DocumentProviderXML docProvider) {
			// nothing to do here
		}

		/** {@inheritDoc} */
		@Override
		public void startEntity(LazyDocumentEntity e) {
			// Both flags are cleared at the start of each entity.
			e.setImported(false);
			e.setLoaded(false);
		}

		/** {@inheritDoc} */
		@Override
		public void readData(LazyDocumentData data) {
			// The dist data's text is Base64 of a zip archive; it is decoded and uncompressed into
			// the File held as local data.
			Object distData = data.getDistData();
			if (distData == null)
				throw new GrifRuntimeException("Invalid dist data");
			String encodedFile = distData.toString();
			byte[] zippedFile = Base64.decode(encodedFile);
			ByteArrayInputStream bais = new ByteArrayInputStream(zippedFile);
			File file = (File) data.getLocalData();
			ZipUtility.uncompress(bais, file);
		}

		/** {@inheritDoc} */
		@Override
		public void endEntity(LazyDocumentEntity e) {
			// Data is written at once in readData, so the entity is always marked imported.
			e.setImported(true);
		}
	}
}
