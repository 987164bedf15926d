package QuabeVan.Data;

import Cvt.RecentFiles;
import Cvt.Util.File.GrifDirectories;

import QuabeVan.Utils.QuabeVanUtils.GRIFModule;
import QuabeVan.Utils.QuabeVanUtils.GRIFPackage;
import QuabeVan.Utils.QuabeVanUtils.QuabeVanEnum;

import Util.Logging.Loggeur;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * The recent files shown by the launcher. They are not kept by the launcher: each module keeps its
 * own list in its user settings ({@code <GRIF user home>/<module>/<module>.ini}, keys
 * {@code RecentFile.0}, {@code RecentFile.1}... written by {@link RecentFiles}), and the launcher
 * reads these lists again at each request, so a file opened by a module shows at once.
 * <p>
 * For a module, its files come in its own order (most recent first). For a package, the files of
 * its modules are merged and sorted by date of last modification, most recent first. Files that no
 * longer exist are left out.
 */
public class LauncherRecentFiles {

    /**
     * @param what a module ({@link GRIFModule}) or a package ({@link GRIFPackage})
     * @return the recent files, most recent first (empty if none, never null)
     */
    public List<File> getRecentFiles(QuabeVanEnum what) {
        if (what instanceof GRIFModule) {
            return getRecentFiles(((GRIFModule) what).getTag());
        }
        if (what instanceof GRIFPackage) {
            // The set drops a file listed by two modules of the package, and keeps the first place
            // it was seen.
            Set<File> files = new LinkedHashSet<>();
            for (GRIFModule module : ((GRIFPackage) what).getModules()) {
                files.addAll(getRecentFiles(module.getTag()));
            }
            List<File> list = new ArrayList<>(files);
            // The newest modification comes first. A file deleted since it was read has a date of
            // 0, so it goes last.
            Collections.sort(list, Comparator.comparingLong(File::lastModified).reversed());
            return list;
        }
        return new ArrayList<>();
    }

    /**
     * @param moduleID the identifier of the module (its tag, e.g. "Petro")
     * @return the recent files of the module that still exist, most recent first
     */
    public List<File> getRecentFiles(String moduleID) {
        List<File> files = new ArrayList<>();
        File ini = getIniFile(moduleID);
        if (ini == null || !ini.isFile()) {
            return files;
        }
        Properties props = new Properties();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(ini), StandardCharsets.UTF_8)) {
            props.load(in);
        } catch (IOException | IllegalArgumentException e) {
            Loggeur.log(Loggeur.WARNING, "Recent files not readable: " + ini + " (" + e.getMessage() + ")");
            return files;
        }
        // Only RecentFile.0 to RecentFile.(MAX_FILES-1) are read. A missing or blank entry is
        // skipped and does not end the list.
        for (int i = 0; i < RecentFiles.MAX_FILES; i++) {
            String path = props.getProperty(RecentFiles.PROPERTY_PREFIX + i);
            if (path == null || path.trim().isEmpty()) {
                continue;
            }
            // The path is made absolute, so a relative entry and an absolute entry for the same
            // file compare equal and the file is listed once.
            File file = new File(path.trim()).getAbsoluteFile();
            if (file.isFile() && !files.contains(file)) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * @return the settings file of the module ({@code <GRIF user home>/<module>/<module>.ini})
     */
    public static File getIniFile(String moduleID) {
        // With no module there is no file, so getRecentFiles returns an empty list.
        if (moduleID == null || moduleID.isEmpty()) {
            return null;
        }
        return new File(new File(GrifDirectories.getGrifHomeForUser(), moduleID), moduleID + ".ini");
    }
}
