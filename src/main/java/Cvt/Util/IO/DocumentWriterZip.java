package Cvt.Util.IO;

import Cvt.Document;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Écriture d'un document compressé : le texte XML du document est écrit comme par
 * {@link DocumentWriter}, les fichiers volumineux (images, résultats, fichiers joints) sont notés
 * ({@link #addExternalFile(String, File)}) puis rangés comme entrées de l'archive par
 * {@link #createZip(File)}, avec le fichier XML lui-même ("/document.xml").
 */
public class DocumentWriterZip extends DocumentWriter {

	/** Fichiers à ranger dans l'archive, par leur adresse dans l'archive */
	private final Map<String, File> _externalFiles = new LinkedHashMap<>();

	public DocumentWriterZip(Writer out, String indent, Document doc) {
		super(out, indent, doc);
	}

	/**
	 * Note un fichier à ranger dans l'archive
	 * @param uri son adresse dans l'archive ("/bank/ca3/Out", "/images/img2")
	 * @param file le fichier
	 */
	public void addExternalFile(String uri, File file) {
		if (uri == null || file == null)
			return;
		// A leading slash is added, so "images/img2" and "/images/img2" are the same entry. Adding
		// the same address again replaces the file but keeps its first position in the order.
		_externalFiles.put(uri.startsWith("/") ? uri : "/" + uri, file);
	}

	/** @return les fichiers notés, par leur adresse dans l'archive */
	public Map<String, File> getExternalFiles() {
		// Returns the live map, so changes made through it go into the archive.
		return _externalFiles;
	}

	/**
	 * Range les fichiers notés dans une archive. Une archive existante (l'ancien document) est
	 * complétée : ses entrées sont gardées, celles des fichiers notés sont remplacées.
	 * @param zip l'archive, créée si elle n'existe pas ou si elle est vide
	 * @throws IOException si l'archive ne peut pas être écrite
	 */
	public void createZip(File zip) throws IOException {
		// An existing empty file is not a valid archive for the zip file system. It is deleted so
		// a new archive can be created; if the delete fails, nothing is written.
		if (zip.exists() && zip.length() == 0L && !zip.delete())
			throw new IOException("Cannot replace empty file " + zip.getAbsolutePath());
		Map<String, String> env = new HashMap<>();
		// An existing non-empty archive is opened and updated in place; a new one is created only
		// when the file is absent.
		env.put("create", zip.exists() ? "false" : "true");
		// The "jar:" scheme selects the zip file system provider. toASCIIString escapes non-ASCII
		// characters of the path.
		URI uri = URI.create("jar:" + zip.toURI().toASCIIString());
		try (FileSystem fs = FileSystems.newFileSystem(uri, env)) {
			for (Map.Entry<String, File> entry : _externalFiles.entrySet()) {
				File src = entry.getValue();
				// A missing source file is logged and skipped rather than failing the whole
				// archive. Any old entry at that address is kept.
				if (!src.exists()) {
					Loggeur.log(Loggeur.WARNING, "Missing file for zip entry " + entry.getKey() + ": " + src.getAbsolutePath());
					continue;
				}
				Path dst = fs.getPath(entry.getKey());
				Path parent = dst.getParent();
				// Parent directories must exist in the archive before the copy.
				if (parent != null)
					Files.createDirectories(parent);
				// Replaces the entry left by the old document at the same address.
				Files.copy(src.toPath(), dst, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
