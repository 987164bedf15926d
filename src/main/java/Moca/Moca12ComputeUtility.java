/*
 * Static helpers around the MOCA engine executable, whose path comes from MocaEngineManager.
 * verifyEngines checks that the executable exists and loads the engine functions, recording
 * problems in the application's launching errors. launchMocaProcess builds a ThreadProcess that
 * runs a data file and writes to an output path, and getMocaVersion runs the executable with
 * --version and caches the text it prints. Each run gets the environment map built by
 * MocaFriendLicense for that executable path.
 */
package Moca;

import Cvt.Appl;
import Cvt.Res.ResCvt;

import Moca.Computation.MocaEngineManager;
import Moca.Computation.Process.MocaFriendLicense;
import Moca.Functions.Moca12FuncRetriever;

import Util.Action.ProcessLauncher;
import Util.Action.ThreadProcess;
import Util.Appl.Application;
import Util.Exception.GrifException;
import Util.File.FileUtility;
import Util.IO.StringBuilderOutputStream;
import Util.Logging.Loggeur;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

/**
 * Gestion des appels au moteur de calcul de MOCA.
 *
 */
public class Moca12ComputeUtility {

    public static boolean verifyEngines(Appl appl) {
        String moca = MocaEngineManager.getMocaPath(appl);
        // Any exception while checking the path, such as a NullPointerException from File when the
        // path is null, is recorded and ends the check with false.
        try {
            if (!new File(moca).exists()) {
                appl.getLaunchingErrors().addError(ResCvt.getString("DLG_MSG_EXECUTABLE_NOT_FOUND") + ResMoca.getString("OPTION_PATH_MOCA_RPC") + moca);
                return false;
            }
        } catch (Exception e) {
            appl.getLaunchingErrors().addException(e);
            return false;
        }

        Moca12FuncRetriever.loadFunctions(appl.getLaunchingErrors(), appl.getEnginePath("MocaRPC"));

        // This tests the shared launching-errors collector, not only what loadFunctions added.
        if (appl.getLaunchingErrors().containsErrors()) {
            return false;
        }

        return true;
    }

    public static ThreadProcess launchMocaProcess(String dataPath, String outPath, String name) throws IOException {
        // Starts the process at once.
        return launchMocaProcess(dataPath, outPath, name, true);
    }

    public static ThreadProcess launchMocaProcess(String dataPath, String outPath, String name, boolean autoStart) throws IOException {
        ThreadProcess h = null;

        // Chemin fichier executable :
        String execPath = MocaEngineManager.getMocaPath(Application.getApplication());

        FileUtility.verifyFile(execPath, ResCvt.getString("DLG_MSG_EXECUTABLE_NOT_FOUND"));

        String[] cmd = new String[] {execPath, "-q", "--error", dataPath};
        // Message pour Moca
        BufferedReader divinMessage = new BufferedReader(new StringReader("trace off;\nexit;\n"));
        // Lancement du moteur
        h = new ThreadProcess(cmd, outPath, divinMessage, name);
        h.setEnv(MocaFriendLicense.createEnvironmentMap(execPath));
        // With autoStart false the caller gets an unstarted process and must start it itself.
        if (autoStart) {
            h.start();
        }
        return h;
    }

    /**
     * Cache for getMocaVersion; it stays null after a failure, so the next call tries again.
     */
    private static String _moca_version = null;

    public static String getMocaVersion() {
        if (_moca_version != null) {
            return _moca_version;
        }
        try {
            // Any failure is logged, and null is returned in place of an exception.
            _moca_version = getMocaVersionStrict();
        } catch (Exception e) {
            Loggeur.log(e);
            _moca_version = null;
        }

        return _moca_version;
    }

    public static String getMocaVersionStrict() throws GrifException {
        File moca14ExeFile = new File(MocaEngineManager.getMocaPath(Application.getApplication()));
        String[] cmd = new String[] {moca14ExeFile.getAbsolutePath(), "--version", "--quit"};
        StringBuilderOutputStream stdOut = new StringBuilderOutputStream();
        StringBuilderOutputStream stdErr = new StringBuilderOutputStream();

        try {
            ProcessLauncher mocaThread = new ProcessLauncher(cmd, stdOut, null, "version");
            mocaThread.setSeparateErrStream(stdErr);
            mocaThread.setEnv(MocaFriendLicense.createEnvironmentMap(moca14ExeFile.getAbsolutePath()));

            mocaThread.start();
            // join waits for the process to end before its result and captured streams are read.
            mocaThread.join();

            if (mocaThread.getResult() == 0) {
                // Un code retour nul est traite comme une version anterieure a 14.07
                return  "< 14.07";
            }


        } catch (Exception e) {
            throw new GrifException(e);
        }

        String err = stdErr.toString();
        // Any text on standard error is treated as a failure, even when the exit code was
        // non-zero.
        if (!err.isEmpty()) {
            throw new GrifException(err);
        }

        // Line breaks are removed, so output printed over two lines is joined into one string with
        // no separator.
        return stdOut.toString().replaceAll("\r", "").replaceAll("\n", "");
    }

    public static void main(String[] args) throws GrifException {
        // Sets the moca.path system property, then prints the version, or null if the lookup
        // failed.
        System.setProperty("moca.path", "./run/Tools/Moca14/Moca14.exe");
        String version = getMocaVersion();
        System.out.println("return " + version + ".");
    }
}
