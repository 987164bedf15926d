package Cvt.Arbo;

import Cvt.Graphic.Group;
import Cvt.Graphic.ToolGroup;

import Util.Filter;
import Util.Logging.Loggeur;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Filtre qui ne laisse filtre que des groupe, plus la liste de classe filtre
 *
 * <table border="1" CELLPADDING=0 CELLSPACING=0>
 *  <tr valign="middle">
 * <td width="139"> CLASSE VISIBLE </td>
 * <td width="84"><div align="center"> null </div></td>
 * <td width="94"><div align="center"> vide </div></td>
 * <td width="746"> Tout sera filtre </td>
 *  </tr>
 *   <tr valign="middle">
 * <td width="139"> CLASSE VISIBLE </td>
 * <td width="84"><div align="center"> classe d'objet </div></td>
 * <td width="94"><div align="center"> classe d'objet </div></td>
 * <td width="746"> double objets (un dans la page et un dans le groupe)<br>
 * <sub>Plus facile à traiter ainsi</sub></td>
 *  </tr>
 * </table>
 */
public class GraphFilter implements Filter {
  /** Cle de sauvegarde des propriétés */
  public static final String SAVING_KEY   = "GraphFilter";
  /**
   * Saved form of an empty list, distinct from the empty string.
   */
  private static final String SAVING_EMPTY = "EMPTY";

  List<Class>          _classes;

  // ---------------------------------------------------------------------------
  public GraphFilter () {
    _classes = new ArrayList<Class> ();
  }

  /** Visible les class indiqués */
  public GraphFilter (List<Class> classes) {
    // Keeps the given list itself; getVisibleClass returns it too.
    _classes = classes;
  }

  public List<Class> getVisibleClass () {
    return _classes;
  }

  // ---------------------------------------------------------------------------
  /**
   * Sont filtré TOUT ce qui n'est pas un groupe ET 
   * TOUT ce qui n'est pas une classe
   */
  @Override
  public boolean matchFilter (Object obj) {
    // Groups always match, so they stay visible whatever the class list.
    if (obj instanceof ToolGroup || obj instanceof Group) {
      return true;
    }
    if (_classes == null) {
      // With no list only groups match.
      return false;
    }
    
    for (Class classe : _classes) {
      if (classe.isInstance (obj)) {
        return true;
      }
    }
    
    return false;
  }

  @Override
  public boolean isUseFull () {
    // Always true, so CvtTreeModel always uses virtual indexes with this filter.
    return true;
  }
  
  // ---------------------------------------------------------------------------
  @Override
  public String toString () {
    if (_classes == null || _classes.size () == 0) {
      return SAVING_EMPTY;
    }
    
    // Comma-separated canonical names, read back by initFromString.
    StringBuffer sb = new StringBuffer ();
    boolean first = true;
    for (Class classe : _classes) {
      if (first) {
        first = false;
      }
      else {
        sb.append (",");
      }
      
      // precondition: this class has to be in System ClassLoader
      sb.append (classe.getCanonicalName ());
    }
    
    return sb.toString ();
  }


  public void initFromString (String properties) {
    // EMPTY leaves the current list as it is.
    if (SAVING_EMPTY.equals (properties)) {
      return;
    }

    // A string with no tokens also leaves the list unchanged; otherwise the list is replaced.
    StringTokenizer st = new StringTokenizer (properties, ",");
    if (st.hasMoreTokens ()) {
      _classes = new ArrayList<> ();
      while (st.hasMoreTokens ()) {
        String className = st.nextToken ();
        try {
          Class clazz = ClassLoader.getSystemClassLoader ().loadClass (className);
          _classes.add (clazz);
        } catch (ClassNotFoundException e) {
          // Unknown names are logged and skipped, so the list can be shorter than the saved one.
          Loggeur.log (e);
        }
      }
    }
  }
}
