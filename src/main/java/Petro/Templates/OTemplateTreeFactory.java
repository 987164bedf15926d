package Petro.Templates;

import Cvt.Appl;
import Cvt.Util.Templates.DefaultTemplateTreeFactory;
import Cvt.Util.Templates.Tree.TemplateDocReader;
import Cvt.Util.Templates.Tree.TemplateTreeNodeDoc;

import java.io.File;
import java.util.Locale;

import org.w3c.dom.Node;

/**
 * Fabrique de l'arbre des modèles des applications Petro : les documents modèles sont des
 * {@link TemplateTreeNodePetroDoc}, qui connaissent le type de page du modèle. Un fichier est un
 * modèle s'il a une des extensions des documents que l'application ouvre (par exemple
 * "*.jbk2;*.jog" : les modèles Petro servent aussi à SelbeNex).
 */
public class OTemplateTreeFactory extends DefaultTemplateTreeFactory
{
  public OTemplateTreeFactory()
  {
    super();
  }

  @Override
  public TemplateTreeNodeDoc createTemplateTreeNodeDoc(File parent, Node node, String defaultTemplate)
  {
    return new TemplateTreeNodePetroDoc(parent, node, defaultTemplate);
  }

  @Override
  public TemplateDocReader createTemplateDocReader()
  {
    return new TemplateDocReader()
    {
      @Override
      public boolean isTemplateFile(File file)
      {
        // The base rule is tried first; the extension test can only accept more files.
        if (super.isTemplateFile(file))
          return true;
        // Directories and missing files are never templates by extension.
        if (file == null || !file.isFile())
          return false;
        Appl appl = Appl.getAppl();
        // Without an application or an open-suffix list, only the base rule applies.
        String suffixes = appl == null ? null : appl.getOpenSuffix();
        if (suffixes == null)
          return false;
        String name = file.getName().toLowerCase(Locale.ROOT);
        for (String suffix : suffixes.split(";"))
        {
          // For example " *.JOG" becomes ".jog". Entries like "*" or "*." leave no extension and
          // are skipped. Locale.ROOT keeps the lowercasing independent of the user's locale.
          String ext = suffix.trim().replaceFirst("^\\*", "").toLowerCase(Locale.ROOT);
          if (ext.startsWith(".") && ext.length() > 1 && name.endsWith(ext))
            return true;
        }
        return false;
      }
    };
  }
}
