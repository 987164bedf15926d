/*
 * Reads and writes zip archives through java.util.zip streams: static helpers open zip streams on
 * paths, turn an archive into in-memory name and byte-array pairs and back, pack files and folder
 * trees into an archive, and unpack archives to disk. Every writer builds its stream with
 * getZipOutputStream, and entry names pass through unAccent before they are written. The recursive
 * private compress walks folders depth-first, writing one entry per file or nested folder, and the
 * public overloads close the zip stream, which also closes the stream or file underneath.
 * Unpacking goes through unCompressFiles, which either writes every entry to one given file or
 * resolves each entry under a target folder and refuses names whose canonical path leaves it. The
 * remaining private methods exercise the JDK zip file system against files under PATH, and main
 * calls only main1.
 */
package Util;

import Util.File.TemporaryFileCreator;
import Util.Logging.Loggeur;
import Util.Time.DurationCounter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.Adler32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@SuppressWarnings("all")
public class ZipUtility {

    /**
     * Chunk size in bytes for every copy loop here and for the buffered streams wrapped around
     * files.
     */
    final static int BUFFER = 4096;
    /**
     * Folder where createBig, createZip, updateZip and read1 look for and create their files.
     */
    final static String PATH = "C:/Users/jdupont/workspace Kepler/GRIF/src/Util";

    /**
     * Remove all non-ASCII characters (accentuated characters included)
     *
     * @param s the String
     * @return a String with ASCII characters only
     */
    public static String unAccent(final String s) {
        String temp = s;
        // Characters outside 0 to 127 are dropped, not replaced, so "café.txt" becomes "caf.txt",
        // and "é.txt" and "è.txt" both become ".txt".
        return temp.replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Create a {@link ZipInputStream} from a file path
     *
     * @param url a file path
     * @return {@link ZipInputStream}
     */
    public static ZipInputStream getZipInputStreamFromURL(final String url) {
        try {
            final FileInputStream fis = new FileInputStream(url);
            final ZipInputStream zis = new ZipInputStream(fis);

            return zis;
        } catch (final FileNotFoundException e) {
            // A missing or unopenable file prints the trace and returns null, so callers must
            // check for null before reading.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create a {@link ZipOutputStream} from a file path
     *
     * @param url a file path
     * @return a {@link ZipOutputStream} or <code>null</code> if the file cannot be opened
     */
    public static ZipOutputStream getZipOutputStreamFromURL(final String url) {
        try {
            final FileOutputStream fos = new FileOutputStream(url);
            // Opening the FileOutputStream creates the file or truncates an existing one before
            // any entry is written.
            return getZipOutputStream(fos);
        } catch (final FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Create a {@link ZipOutputStream} with the default compression configurated
     *
     * @param stream
     *            flux used to write in zip
     * @return a {@link ZipOutputStream}
     */
    public static ZipOutputStream getZipOutputStream(final OutputStream stream) {
        // From the caller's side the chain is zip, then buffer, then checked stream: the Adler-32
        // is updated over exactly the compressed bytes that reach stream.
        final CheckedOutputStream checksum = new CheckedOutputStream(stream, new Adler32());
        final BufferedOutputStream buff = new BufferedOutputStream(checksum);
        final ZipOutputStream zos = new ZipOutputStream(buff);
        // With DEFLATED, entries need no size or CRC set in advance, so the writers below can put
        // an entry with only a name.
        zos.setMethod(ZipOutputStream.DEFLATED);
        zos.setLevel(Deflater.DEFAULT_COMPRESSION);

        return zos;
    }

    /*************************************************************************************/
    // ECRITURE/LECTURE DE ZIP EN MEMOIRE
    /*************************************************************************************/

    /**
     * Lecture d'un zip depuis un flux, les fichiers du ZIP sont retournés sans extraction
     *
     * @param zis
     *            a {@link ZipInputStream}
     * @return liste d'Object[2] contenant le nom du fichier (String), son contenu (byte[])
     * @throws IOException
     */
    public static ArrayList readFilesFromZip(final ZipInputStream zis) throws IOException {

        final ArrayList files = new ArrayList();

        ZipEntry entry;
        byte[] data;
        // getNextEntry moves to the start of that entry's data, and read returns -1 at the end of
        // that entry, so the inner loop copies one entry at a time.
        while ((entry = zis.getNextEntry()) != null) {
            final int entrySize = (int) entry.getSize();
            // getSize is -1 when the entry header gives no size; the buffer grows as needed either
            // way, so this only sets the starting capacity, e.g. 10000 for a 10000-byte entry and
            // 2048 for an unknown one.
            final int bufferSize = (entrySize == -1) ? 2048 : entrySize;
            data = new byte[ZipUtility.BUFFER];
            final ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
            int count;
            while ((count = zis.read(data, 0, ZipUtility.BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            out.flush();
            out.close();

            // The pair layout, name then bytes, is the one writeZipWithByteArray reads, so this
            // list can be passed to it directly.
            final Object[] nameAndFile = new Object[2];
            nameAndFile[0] = entry.getName();
            nameAndFile[1] = out.toByteArray();

            files.add(nameAndFile);

        }
        // An archive with no entries gives an empty list; zis is left open for the caller.
        return files;
    }

    /**
     * Ecriture d'un zip dans un flux, depuis une ArrayList contenant nom de fichier + son contenu (byte[])
     *
     * @param files
     *            ArrayList - contient des array de Object[2] <br>
     *            [0] : nom du fichier (String) <br>
     *            [1] : contenu du fichier (byte[])
     * @param zos
     *            ZipOutputStream, avec destination du fichier .zip
     * @throws IOException
     */
    public static void writeZipWithByteArray(final ArrayList files, final ZipOutputStream zos) throws IOException {
        final Iterator it = files.iterator();
        while (it.hasNext()) {
            // Each element must be an Object[] holding a String then a byte[], otherwise the casts
            // throw ClassCastException.
            final Object[] file = (Object[]) it.next();

            // Two names that differ only in non-ASCII characters become equal here, and
            // ZipOutputStream rejects a duplicate entry name with a ZipException.
            final String name = ZipUtility.unAccent((String) file[0]);
            final byte[] byteArray = (byte[]) file[1];

            final ByteArrayInputStream in = new ByteArrayInputStream(byteArray);
            final ZipEntry entry = new ZipEntry(name);
            zos.putNextEntry(entry);

            final byte[] data = new byte[ZipUtility.BUFFER];

            int count;
            while ((count = in.read(data, 0, ZipUtility.BUFFER)) != -1) {
                zos.write(data, 0, count);
            }
            zos.closeEntry();
            in.close();

        }
        // Closing zos also closes the destination it wraps, so the caller cannot write to it after
        // this returns.
        zos.close();
    }

    /**
     * Compression d'un fichier.
     *
     * @param fileToZip
     *            the file name to compress
     * @param zipFile
     *            the zip file to create
     */
    public static void compress(final File fileToZip, final String zipFile) {
        final ArrayList<File> list = new ArrayList<File>();
        list.add(fileToZip);
        compress(list, zipFile);
    }

    /**
     * Compression d'un ensemble de fichiers dans un zip.
     *
     * @param sourceFiles
     *            fichiers à compresser
     * @param zipFile
     *            fichier zip à créer
     */
    public static void compress(final List<File> sourceFiles, final String zipFile) {
        try {
            // The file stream is closed by the list overload when it closes the zip stream; if the
            // file cannot be opened, the error is logged and nothing is written.
            final FileOutputStream fos = new FileOutputStream(zipFile);
            compress(sourceFiles, fos);
        } catch (final FileNotFoundException e) {
            Loggeur.log(e);
        }
    }

    private static void compress(final File file, final ZipOutputStream out, final boolean isRoot) throws IOException {
        // An empty prefix places the entry at the top level of the archive.
        compress(file, out, isRoot, "");
    }

    private static void compress(final File file, final ZipOutputStream out, final boolean isRoot, final String prefix)
            throws IOException {

        // A root directory gets no entry of its own, so its children land at the top level of the
        // archive. A root file, and every nested file or folder, gets an entry named after its
        // path relative to that top level, and folders end with "/".
        final String name = prefix + ZipUtility.unAccent(file.getName()) + (file.isDirectory() ? "/" : "");
        if (!isRoot || !file.isDirectory()) {
            final ZipEntry entry = new ZipEntry(name);
            out.putNextEntry(entry);
        }

        if (file.isDirectory()) {
            final File[] childs = file.listFiles();
            for (final File child : childs) {
                // A child that cannot be read is skipped silently and leaves no entry.
                if (child.canRead()) {
                    // For root "docs" holding "a/b.txt": "a" gets prefix "" and entry "a/", then
                    // "b.txt" gets prefix "a/" and entry "a/b.txt"; a nested folder passes its own
                    // name, which already ends with "/".
                    compress(child, out, false, isRoot ? "" : name);
                }
            }
        } else {

            final byte[] data = new byte[BUFFER];
            final FileInputStream fi = new FileInputStream(file);
            final BufferedInputStream buffi = new BufferedInputStream(fi, BUFFER);

            int count;
            while ((count = buffi.read(data, 0, BUFFER)) != -1) {
                out.write(data, 0, count);
            }
            buffi.close();
        }

        // closeEntry does nothing when no entry is open, as for a root folder; a nested folder's
        // own entry was already closed when its first child's putNextEntry ran.
        out.closeEntry();

    }

    /**
     *
     * @param is
     *            l'InputStream contenant les données à ziper
     * @param entryName
     *            nom de l'entrée dans le zip
     * @param os
     *            flux en sortie
     * @throws IOException
     * @deprecated
     *
     */
    @Deprecated
    public static void compress(final InputStream is, final String entryName, final OutputStream os) throws IOException {

        // Writes a single entry, then closes is through buffi and os through the zip stream.
        final ZipOutputStream out = ZipUtility.getZipOutputStream(os);

        final ZipEntry entry = new ZipEntry(unAccent(entryName));
        out.putNextEntry(entry);
        final byte[] data = new byte[BUFFER];
        final BufferedInputStream buffi = new BufferedInputStream(is, 4096);
        int count;
        while ((count = buffi.read(data, 0, 4096)) != -1) {
            out.write(data, 0, count);
        }
        buffi.close();
        out.closeEntry();

        out.close();
    }

    /**
     * Compression d'un ensemble de fichiers dans un zip.
     *
     * @param sourceFiles
     *            fichiers à compresser
     * @param stream
     *            flux de sortie
     */
    public static void compress(final List<File> sourceFiles, final OutputStream stream) {
        ZipOutputStream out = null;
        try {
            // Each listed file is compressed as a root, so the contents of several root folders
            // merge at the top level; an IOException stops at that file, is logged, and the
            // archive is still closed with what was written.
            out = getZipOutputStream(stream);
            for (int i = 0; i < sourceFiles.size(); i++) {

                final File file = sourceFiles.get(i);
                compress(file, out, true);

            }
        } catch (final IOException e) {
            Loggeur.log(e);
        } finally {
            if (out != null) {
                try {
                    // Closing writes the archive's central directory; an error here is ignored.
                    out.close();
                } catch (final IOException e) {
                    // Nothing to do
                }
            }
        }
    }

    /** Décompression d'un fichier. */

    private static Collection<File> unCompressFiles(final File zipFile, final File destDirOfFile,
            final boolean useAsDestFile) throws IOException {

        // Every entry's target, folders included, is added in archive order and returned.
        final Collection<File> files = new ArrayList<File>();
        File destFile = null;
        final FileInputStream fis = new FileInputStream(zipFile);
        final BufferedInputStream buffi = new BufferedInputStream(fis);
        final ZipInputStream zis = new ZipInputStream(buffi);
        ZipEntry entry;
        while ((entry = zis.getNextEntry()) != null) {

            final byte[] data = new byte[ZipUtility.BUFFER];

            if (useAsDestFile) {
                // In single-file mode every entry is written to the same file, so a later entry
                // overwrites an earlier one.
                destFile = destDirOfFile;
            } else {
                // Canonical paths resolve ".." and links, so an entry such as "../x" resolves
                // outside destDirOfFile and fails the test below.
                final String destDirPath = destDirOfFile.getCanonicalPath();
                final StringBuilder sb = new StringBuilder(64);
                sb.append(destDirPath);
                sb.append(File.separator).append(entry.getName());
                destFile = new File(sb.toString());
                final String destFilePath = destFile.getCanonicalPath();
                // Ending the prefix with a separator keeps a sibling from matching: with target
                // "/tmp/out", entry "../outer/x" gives "/tmp/outer/x", which does not start with
                // "/tmp/out/", so it is rejected.
                final String destDirPrefix = destDirPath.endsWith(File.separator) ? destDirPath
                        : destDirPath + File.separator;
                // A path equal to the target folder itself, as for an entry "./", is allowed.
                if (!destFilePath.equals(destDirPath) && !destFilePath.startsWith(destDirPrefix)) {
                    zis.close();
                    throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
                }
            }

            // Parents are created first because an entry may come before, or without, an entry for
            // its folder.
            destFile.getParentFile().mkdirs();

            files.add(destFile);

            // write the files to the disk
            if (entry.isDirectory()) {
                destFile.mkdir();
            } else {
                // If the file already exists createNewFile does nothing, and the FileOutputStream
                // below truncates it.
                destFile.createNewFile();
                final FileOutputStream fos = new FileOutputStream(destFile);
                final BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);
                int count;
                while ((count = zis.read(data, 0, BUFFER)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
            }

        }
        zis.close();

        // This runs after every entry has been written, so in single-file mode the last entry's
        // data is on disk before the exception is thrown.
        if (files.size() > 1 && useAsDestFile) {
            throw new IOException("Unzip file is not possible with directory");
        }

        return files;
    }

    public static Collection<File> unCompressFile(final File zipFile, final File destFile) throws IOException {
        return unCompressFiles(zipFile, destFile, true);
    }

    public static Collection<File> unCompressDir(final File zipFile, final File destDir) throws IOException {
        return unCompressFiles(zipFile, destDir, false);
    }

    /**
     * Copies only the first entry into destFile and ignores the rest; an archive with no entries
     * leaves destFile empty, and any exception is printed and swallowed, possibly leaving a
     * partial file.
     */
    public static void uncompress(final InputStream inpu, final File destFile) {
        try {
            final ZipInputStream zis = new ZipInputStream(inpu);

            final byte data[] = new byte[BUFFER];
            final FileOutputStream fos = new FileOutputStream(destFile);
            final BufferedOutputStream dest = new BufferedOutputStream(fos, BUFFER);

            zis.getNextEntry();

            int count;
            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                dest.write(data, 0, count);
            }
            dest.flush();
            dest.close();
            // Closing zis also closes inpu.
            zis.close();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unpacks a fixed archive into a fresh temporary folder and prints the list of paths written.
     */
    private static void main1() {
        final File zip = new File("C:\\Users\\mmartin\\Desktop\\Contrats.zip");

        try {
            final Collection<File> files = unCompressFiles(zip, TemporaryFileCreator.createTempDir("unzip"), false);
            System.out.println(files);
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    /** Tests */
    private static void createBig(final String name) {
        try {
            final RandomAccessFile f = new RandomAccessFile(ZipUtility.PATH + File.separator + name, "rw");
            // 1 * 1024 * 1024 * 1024 is 1073741824 bytes, which fits in an int; setLength extends
            // the file to that size without writing data.
            f.setLength(1 * 1024 * 1024 * 1024);
            f.close();
        } catch (final Exception e) {
            System.err.println(e);
        }
    }

    private static void createZip() throws Throwable {
        final Map<String, String> env = new HashMap<String, String>();
        env.put("create", "true");
        final URI urif = new File(ZipUtility.PATH + "/test.zip").toURI();
        // The "jar:" scheme selects the zip file system provider, and "create" set to "true"
        // creates test.zip when it does not exist.
        final URI uri = URI.create("jar:" + urif.toASCIIString());
        try (FileSystem zipfs = FileSystems.newFileSystem(uri, env)) {
            Path externalTxtFile = Paths.get(ZipUtility.PATH + "/Moi moche et mechant.avi");
            Path pathInZipfile = zipfs.getPath("/Moi moche et mechant.avi");
            // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException if the entry
            // is already in the archive, whereas updateZip passes REPLACE_EXISTING and overwrites
            // it.
            Files.copy(externalTxtFile, pathInZipfile);

            externalTxtFile = Paths.get(ZipUtility.PATH + File.separator + "ligth.txt");
            pathInZipfile = zipfs.getPath("/ligth.txt");
            Files.copy(externalTxtFile, pathInZipfile);
        }
    }

    private static void updateZip() throws Throwable {
        final Map<String, String> env = new HashMap<String, String>();
        env.put("create", "true");

        final URI urif = new File(ZipUtility.PATH + "/test.zip").toURI();
        final URI uri = URI.create("jar:" + urif.toASCIIString());
        // Changes made through zipfs are written to test.zip when the file system is closed at the
        // end of the try block.
        try (FileSystem zipfs = FileSystems.newFileSystem(uri, env)) {
            Path externalTxtFile = Paths.get(ZipUtility.PATH + "/ligth.txt");
            Path pathInZipfile = zipfs.getPath("/ligth.txt");
            Files.copy(externalTxtFile, pathInZipfile, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void test1() {
        try {
            // Times createZip and then updateZip as two named steps and displays them.
            final DurationCounter t = new DurationCounter();
            t.startStep("createZip");
            createZip();
            t.startStep("updateZip");
            updateZip();
            t.stop();
            t.displaySteps();
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    private static void read1() throws Throwable {
        final Map<String, String> env = new HashMap<String, String>();
        // With "create" set to "false", no new archive is made, so test.zip must already exist.
        env.put("create", "false");
        final URI urif = new File(ZipUtility.PATH + "/test.zip").toURI();
        final URI uri = URI.create("jar:" + urif.toASCIIString());

        try (FileSystem zipfs = FileSystems.newFileSystem(uri, env)) {
            final Path pathInZipfile = zipfs.getPath("/ligth.txt");
            // The entry is copied out to a temporary file removed at JVM exit, then read back one
            // byte at a time.
            final File externalTxtFile = File.createTempFile("ligth", ".txt");
            externalTxtFile.deleteOnExit();
            Files.copy(pathInZipfile, externalTxtFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

            final FileInputStream fis = new FileInputStream(externalTxtFile);
            int content;
            System.out.println("file content :\n--------");
            // Each byte is cast to a char on its own, so only single-byte text prints as written.
            while ((content = fis.read()) != -1) {
                // convert to char and display it
                System.out.print((char) content);
            }
            System.out.println("\n--------");
            fis.close();
        }
    }

    private static void test2() {
        try {
            final DurationCounter t = new DurationCounter();
            t.startStep("read fs");
            read1();
            t.stop();
            t.displaySteps();
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    public static void main(final String[] args) {
        // System.exit ends the JVM right after main1, even if other non-daemon threads are still
        // running.
        main1();
        System.exit(0);
    }
}
