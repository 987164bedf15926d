package Util.File;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copie de fichiers, de répertoires et de flux ; lecture et écriture de fichiers texte.
 * <p>
 * Les fichiers texte sont lus et écrits avec l'encodage de l'application (propriété
 * {@code file.encoding}, positionnée au démarrage), ou celui du système s'il n'est pas connu.
 */
public final class FileCopyUtility
{
	private FileCopyUtility()
	{
	}

	/**
	 * @return l'encodage des fichiers texte
	 */
	public static Charset getTextCharset()
	{
		// The property is read on every call.
		String name = System.getProperty("file.encoding");
		try
		{
			// An unknown or malformed name makes forName throw, which falls back to the system
			// charset.
			if (name != null)
				return Charset.forName(name);
		}
		catch (Exception e)
		{
			// encodage inconnu : celui du système
		}
		return Charset.defaultCharset();
	}

	/**
	 * Copie un fichier ou un répertoire, en remplaçant les fichiers existants.
	 *
	 * @see #copyFile(File, File, boolean, boolean)
	 */
	public static void copyFile(File src, File dst) throws IOException
	{
		copyFile(src, dst, true, false);
	}

	/**
	 * Copie un fichier ou un répertoire.
	 * <ul>
	 * <li>un fichier vers un répertoire existant est copié dans ce répertoire, sous son nom ;</li>
	 * <li>un fichier vers un autre chemin est copié sous ce chemin (ses répertoires parents sont
	 * créés) ;</li>
	 * <li>un répertoire : son contenu est copié récursivement dans le répertoire destination, créé
	 * s'il n'existe pas.</li>
	 * </ul>
	 *
	 * @param src fichier ou répertoire à copier
	 * @param dst destination
	 * @param overwrite vrai pour remplacer les fichiers existants, faux pour les garder
	 * @param keepDate vrai pour donner aux copies la date de modification des originaux
	 * @throws IOException si la source n'existe pas ou en cas d'erreur de copie
	 */
	public static void copyFile(File src, File dst, boolean overwrite, boolean keepDate) throws IOException
	{
		if (src == null || !src.exists())
			throw new IOException("File not found : " + src);
		if (src.isDirectory())
		{
			// An existing destination directory is reused; otherwise it is created with its
			// parents.
			if (!dst.isDirectory() && !dst.mkdirs())
				throw new IOException("Unable to create directory " + dst);
			// listFiles returns null when the directory cannot be read.
			File[] children = src.listFiles();
			if (children == null)
				throw new IOException("Unable to read directory " + src);
			for (File child : children)
				copyFile(child, new File(dst, child.getName()), overwrite, keepDate);
			// The date is set after the children are copied, because writing them changes the
			// directory date.
			if (keepDate)
				dst.setLastModified(src.lastModified());
			return;
		}
		// A file copied onto an existing directory goes inside it under its own name.
		File target = dst.isDirectory() ? new File(dst, src.getName()) : dst;
		// Copying a file onto itself returns without touching it.
		if (target.getAbsoluteFile().equals(src.getAbsoluteFile()))
			return;
		// When overwrite is false an existing target is kept, so REPLACE_EXISTING below only
		// applies when overwrite is true.
		if (target.exists() && !overwrite)
			return;
		File parent = target.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Unable to create directory " + parent);
		if (keepDate)
			Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
		else
			Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Copie tout un flux dans un autre. Le flux lu est fermé à la fin ; le flux écrit est vidé
	 * (flush) mais reste ouvert.
	 *
	 * @param in flux lu
	 * @param out flux écrit
	 * @return le nombre d'octets copiés
	 * @throws IOException en cas d'erreur (un flux null en est une)
	 */
	public static long copy(InputStream in, OutputStream out) throws IOException
	{
		if (in == null)
			throw new IOException("No input stream");
		if (out == null)
			throw new IOException("No output stream");
		// Only the input stream is in the try, so it alone is closed; out stays open for the
		// caller.
		try (InputStream is = in)
		{
			long n = is.transferTo(out);
			out.flush();
			return n;
		}
	}

	/**
	 * Écrit un texte dans un fichier, qui est remplacé.
	 *
	 * @param txt le texte
	 * @param dst le fichier
	 * @throws IOException en cas d'erreur d'écriture
	 */
	public static void copy(String txt, File dst) throws IOException
	{
		File parent = dst.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.isDirectory())
			parent.mkdirs();
		// An existing file is truncated and rewritten in the application charset.
		try (Writer w = Files.newBufferedWriter(dst.toPath(), getTextCharset()))
		{
			// A null text gives an empty file.
			w.write(txt == null ? "" : txt);
		}
	}

	/**
	 * @param f un fichier texte
	 * @return son texte
	 * @throws IOException en cas d'erreur de lecture
	 */
	public static String readTextFile(File f) throws IOException
	{
		StringBuilder sb = new StringBuilder();
		readTextFile(f, sb);
		return sb.toString();
	}

	/**
	 * Ajoute le texte d'un fichier à la suite d'un autre texte.
	 *
	 * @param f un fichier texte
	 * @param out reçoit le texte
	 * @throws IOException en cas d'erreur de lecture ou d'écriture
	 */
	public static void readTextFile(File f, Appendable out) throws IOException
	{
		readTextFile(f, out, -1);
	}

	/**
	 * Ajoute le début du texte d'un fichier à la suite d'un autre texte.
	 *
	 * @param f un fichier texte
	 * @param out reçoit le texte
	 * @param maxMegaBytes nombre maximal de mégaoctets lus (1 Mo = 1024 x 1024 caractères), ou une
	 *            valeur négative pour tout lire
	 * @throws IOException en cas d'erreur de lecture ou d'écriture
	 */
	public static void readTextFile(File f, Appendable out, int maxMegaBytes) throws IOException
	{
		if (f == null || !f.isFile())
			throw new IOException("File not found : " + f);
		// The limit counts chars, not bytes: 2 gives 2,097,152 chars. The long factors avoid int
		// overflow past 2047.
		long max = maxMegaBytes < 0 ? Long.MAX_VALUE : maxMegaBytes * 1024L * 1024L;
		try (Reader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), getTextCharset())))
		{
			char[] buf = new char[8192];
			long total = 0;
			int n;
			// Each read is clipped so the total never exceeds max; a limit of 0 reads nothing, and
			// the loop stops at end of file.
			while (total < max && (n = r.read(buf, 0, (int) Math.min(buf.length, max - total))) > 0)
			{
				out.append(java.nio.CharBuffer.wrap(buf, 0, n));
				total += n;
			}
		}
	}
}
