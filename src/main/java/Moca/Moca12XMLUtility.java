package Moca;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManager;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.SAXParseException;

/**
 * Ecriture et lecture de l'en-tete des donnees d'un gestionnaire calculable par Moca : l'element
 * {@code <logicals-manager>} porte, en plus du prochain identifiant de creation, le type du modele
 * ("type", voir {@link DataManager#getType()}), controle a la lecture.
 */
public final class Moca12XMLUtility
{
  /**
   * Both names are shared by writeAttributXML and readAttributXML. Renaming one makes files
   * already written unreadable.
   */
  public static final String ATT_NEXT_ID = "next-id";
  public static final String ATT_TYPE = "type";

  private Moca12XMLUtility()
  {
  }

  /**
   * Ecrit l'ouverture {@code <logicals-manager next-id=".." type="..">} et augmente
   * l'indentation ; la fermeture est ecrite par le gestionnaire
   * ({@link DataManager#writeFooterXML(IndentWriter)}).
   */
  public static void writeAttributXML(DataManager mng, long nextIdx, IndentWriter out) throws IOException
  {
    out.write("<logicals-manager ");
    out.write(ATT_NEXT_ID);
    out.write("=\"");
    out.write(Long.toString(nextIdx));
    out.write("\" ");
    out.write(ATT_TYPE);
    out.write("=\"");
    out.write(Integer.toString(mng.getType()));
    out.write("\">\n");
    // The element and the indent are left open. The closing tag and the indent decrease come from
    // the manager's footer.
    out.addIndent(1);
  }

  /**
   * Controle l'en-tete lu : un type de modele different de celui du gestionnaire arrete la
   * lecture (le fichier est celui d'un autre module).
   */
  public static void readAttributXML(Map attribMap, XMLHelperReader helper, DataManager mng) throws SAXParseException
  {
    // A missing "type" defaults to the manager's own type, so a header without it is accepted.
    Long type = helper.getLongAttribut(attribMap, ATT_TYPE, Long.valueOf(mng.getType()));
    if (type.intValue() != mng.getType())
      throw new SAXParseException("Model type " + type + " read by a manager of type " + mng.getType(),
          helper.getLocator());
  }
}
