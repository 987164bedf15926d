package Moca.Computation.Process;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Environnement du processus du moteur Moca. Le moteur est lance avec le repertoire de son
 * executable dans son chemin de recherche des bibliotheques et des programmes ("PATH",
 * "LD_LIBRARY_PATH") et dans "MOCA_HOME". Aucune licence n'est fournie ici : le moteur gere la
 * sienne.
 */
public final class MocaFriendLicense
{
  private MocaFriendLicense()
  {
  }

  /**
   * @param exePath chemin de l'executable du moteur
   * @return les variables d'environnement a ajouter a celles du processus courant
   */
  public static Map<String, String> createEnvironmentMap(String exePath)
  {
    Map<String, String> env = new HashMap<String, String>();
    // Without a path the map is empty and the process environment is left unchanged.
    if (exePath == null)
      return env;
    // Made absolute first, so a bare file name still has a parent: the current directory.
    File dir = new File(exePath).getAbsoluteFile().getParentFile();
    if (dir == null)
      return env;
    String home = dir.getAbsolutePath();
    env.put("MOCA_HOME", home);
    env.put("PATH", prepend(home, System.getenv("PATH")));
    // Windows finds libraries through PATH, so LD_LIBRARY_PATH is added only on other systems.
    String lib = System.getProperty("os.name", "").toLowerCase().startsWith("windows") ? null : "LD_LIBRARY_PATH";
    if (lib != null)
      env.put(lib, prepend(home, System.getenv(lib)));
    return env;
  }

  private static String prepend(String dir, String path)
  {
    if (path == null || path.length() == 0)
      return dir;
    // The engine directory goes first, so its files are found before others of the same name, e.g.
    // "/opt/moca" + ":" + "/usr/bin".
    return dir + File.pathSeparator + path;
  }
}
