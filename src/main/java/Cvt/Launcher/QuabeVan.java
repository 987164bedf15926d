/*
 * Starts GRIF modules as separate processes and routes a model file to the module that should open
 * it. openFile asks GRIFFileExtension for the module, then checks its lock files: if an instance
 * is running, the file path is handed over through a .launch file in the module's user directory;
 * otherwise launchModule builds a command line and starts a new process. launchModule locates the
 * executable from the install directory, a package directory chosen by getPackageIDFromModule, and
 * the module name plus the platform binary suffix. The module-ID constants are also the values in
 * GRIFFileExtension's tables.
 */
package Cvt.Launcher;

import Cvt.Util.File.GrifDirectories;

import Util.Action.CopyTxtStreamThread;
import Util.CvtDesktop;
import Util.Logging.Loggeur;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;

public class QuabeVan {

    /**
     * Package (executables) of booleans.
     */
    public static final String BOOLEAN_PACKAGE = "Boolean";

    /**
     * Package (executables) of simulations.
     */
    public static final String SIMULATION_PACKAGE = "Simulation";

    /**
     * TalveVel module.
     */
    public static final String TALVEVEL_MODULE = "TalveVel";

    /**
     * BStoK module.
     */
    public static final String BSTOK_MODULE = "BStoK";

    /**
     * SelbeNex module.
     */
    public static final String SELBENEX_MODULE = "SelbeNex";

    /**
     * Markov module.
     */
    public static final String MARKOV_MODULE = "Markov";

    /**
     * Petri12 module.
     */
    public static final String PETRI12_MODULE = "Petri12";

    /**
     * Petro module.
     */
    public static final String PETRO_MODULE = "Petro";

    /**
     * Flex module.
     */
    public static final String FLEX_MODULE = "Flex";

    /**
     * Torsalio module.
     */
    public static final String TORSALIO_MODULE = "Torsalio";

    /**
     * SIL module.
     */
    public static final String SIL_MODULE = "SIL";

    /**
     * Tree module.
     */
    public static final String TREE_MODULE = "Tree";

    /**
     * Bool module.
     */
    public static final String BOOL_MODULE = "Bool";

    /**
     * Launcher module.
     */
    public static final String LAUNCHER_MODULE = "GRIF-Launcher";

    /**
     * ETree module.
     */
    public static final String ETREE_MODULE = "ETree";

    /**
     * MOCA Launcher module.
     */
    public static final String MOCA_LAUNCHER_MODULE = "Moca-Launcher";

    /**
     * Albizia Launcher module.
     */
    public static final String ALBIZIA_LAUNCHER_MODULE = "Albizia-Launcher";

    /**
     * Risk module
     */
    public static final String RISK_MODULE = "Risk";

    private static void startModuleChooser() {
    }

    /**
     * Seven module IDs count as boolean; Markov, the launchers and the simulation modules do not,
     * and null gives false.
     */
    public static boolean isBooleanModule(String moduleID) {
        if (TALVEVEL_MODULE.equals(moduleID) || TORSALIO_MODULE.equals(moduleID) || SIL_MODULE.equals(moduleID)
                || TREE_MODULE.equals(moduleID) || BOOL_MODULE.equals(moduleID) || ETREE_MODULE.equals(moduleID)
                || RISK_MODULE.equals(moduleID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Five simulation modules; calling equals on the constant makes a null ID return false rather
     * than throw.
     */
    public static boolean isSimulationModule(String moduleID) {

        return BSTOK_MODULE.equals(moduleID) || SELBENEX_MODULE.equals(moduleID) || PETRI12_MODULE.equals(moduleID)
                || PETRO_MODULE.equals(moduleID) || FLEX_MODULE.equals(moduleID);
    }

    /**
     * Get packageID from module. On Windows, modules are grouped in packages.
     * 
     * @param moduleID
     * @return Boolean, Simulation or Markov on Windows, otherwise the moduleID
     */
    public static String getPackageIDFromModule(String moduleID) {

        // On Windows every ID that is neither simulation nor boolean, including Markov, the
        // launcher IDs and null, falls into the Markov package. Example: Petro maps to
        // "Simulation", SIL to "Boolean".
        if (CvtDesktop.isWindows()) {
            if (isSimulationModule(moduleID)) {
                return SIMULATION_PACKAGE;
            } else if (isBooleanModule(moduleID)) {
                return BOOLEAN_PACKAGE;
            } else {
                return MARKOV_MODULE;
            }
        } else {
            // Elsewhere each module has its own directory named after the module ID.
            return moduleID;
        }
    }

    /**
     * Get list of modules.
     * 
     * @return list of modules
     */
    public static List<String> getListModules() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries;
        // SelbeNex and the Moca and Albizia launchers are not in it.
        return Arrays.asList(TALVEVEL_MODULE, TORSALIO_MODULE, SIL_MODULE, TREE_MODULE, BOOL_MODULE, ETREE_MODULE,
                RISK_MODULE, BSTOK_MODULE, PETRI12_MODULE, PETRO_MODULE, FLEX_MODULE, MARKOV_MODULE, LAUNCHER_MODULE);
    }

    public static void main(String[] args) {

        // check user home
        File launcherUserDir = new File(GrifDirectories.getGrifHomeForUser(), LAUNCHER_MODULE);
        // The per-user launcher directory is created before any file handling runs.
        if (!launcherUserDir.exists()) {
            launcherUserDir.mkdirs();
        }

        if ((args == null) || (args.length == 0)) {
            startModuleChooser();
        } else {
            // open file
            String fileToOpen = args[0];
            // Only the first argument is used, as the path of the file to open; a missing file is
            // logged as a warning.
            File file = new File(fileToOpen);
            if (!file.exists()) {
                Loggeur.log(Loggeur.WARNING, "File does not exist " + fileToOpen);
                startModuleChooser();
            }
            try {
                openFile(file);
            } catch (IOException e) {
                // Failures to open are only logged, so main returns normally.
                Loggeur.log(e);
            }
        }
    }

    public static void openFile(File grifFile) throws IOException {
        // Uses the default install directory and no extra module arguments.
        openFile(grifFile, GrifDirectories.getGRIFInstallDir());
    }

    public static void openFile(File grifFile, File installDir, String... moduleArgs) throws IOException {

        String module = GRIFFileExtension.getModuleToUse(grifFile);
        // The module comes from the file's extension; a non-empty list of remaining lock files is
        // taken to mean the module is already running.
        List<File> remainingLockfiles = LockUtility.refreshLock(module);

        String lockNameToUse = null;
        // if module currently running
        if (!remainingLockfiles.isEmpty()) {

            // retrieve a .lock file in user directory
            lockNameToUse = (remainingLockfiles.get(0)).getName();
            // The lock ID is the text before the first dot of the first lock file's name, for
            // example "1234.lock" gives "1234" and the path is written to "1234.launch".
            StringTokenizer st = new StringTokenizer(lockNameToUse, ".");
            String lockID = st.nextToken();
            File moduleUserDir = GrifDirectories.getModuleHomeForUser(module);
            File launchFile = new File(moduleUserDir, lockID + ".launch");

            // write file name to open in this file
            try (FileWriter fr = new FileWriter(launchFile);) {
                // The running instance receives only the absolute path; moduleArgs are not passed
                // in this branch, and an existing .launch file is overwritten.
                fr.write(grifFile.getAbsolutePath());
            }

        } else { // start a new instance of module
            String args[] = { grifFile.getAbsolutePath() };
            if (moduleArgs != null && moduleArgs.length > 0) {
                // copyOf grows the array with nulls that the loop then fills, so moduleArgs {"-a",
                // "-b"} give {path, "-a", "-b"}.
                args = Arrays.copyOf(args, moduleArgs.length + 1);
                for (int i = 0; i < moduleArgs.length; i++) {
                    args[i + 1] = moduleArgs[i];
                }
            }

            // Passing false starts the module without waiting for it to finish.
            launchModule(module, installDir, args, false);
        }

    }

    public static final int launchModule(String module, String args[], boolean waitProcess) throws IOException {
        // Uses the default install directory from GrifDirectories.
        return launchModule(module, GrifDirectories.getGRIFInstallDir(), args, waitProcess);
    }

    public static final int launchModule(String module, File installDir, String args[], boolean waitProcess)
            throws IOException {
        File packageDir = new File(installDir, getPackageIDFromModule(module));
        // Example on Windows: module Petro gives installDir/Simulation/Petro followed by the
        // binary suffix.
        File launcherExe = new File(packageDir, module + CvtDesktop.getBinarySuffix());

        List<String> cmdsLst = new ArrayList<>();
        if (!CvtDesktop.isWindows()) {
            // Outside Windows the executable is run as a shell script through sh, so the script
            // path becomes its first argument.
            cmdsLst.add("sh");
        }
        cmdsLst.add(launcherExe.getAbsolutePath());

        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                cmdsLst.add(args[i]);
            }
        }
        Loggeur.log(Loggeur.FINE, "->" + cmdsLst.toString());
        String cmds[] = cmdsLst.toArray(new String[0]);

        ByteArrayOutputStream out = null;
        // MAX_VALUE is only the starting value, replaced by the result of either process call.
        int res = Integer.MAX_VALUE;
        try {
            // Process output is copied into this in-memory buffer, which is not read afterward
            // here.
            out = new ByteArrayOutputStream(256);
            if (waitProcess) {
                res = CopyTxtStreamThread.waitProcess(cmds, out);
            } else {
                res = CopyTxtStreamThread.launchProcess(cmds, out);
            }

        } catch (InterruptedException e) {
            Loggeur.log(e);
            // An interrupt is wrapped in an IOException, so callers handle a single exception
            // type.
            throw new IOException(e);
        }
        // A non-zero result is logged at FINE level and still returned to the caller.
        if (res != 0) {
            Loggeur.log(Loggeur.FINE, "Return value=" + res + " for " + launcherExe);
        }
        return res;
    }

}
