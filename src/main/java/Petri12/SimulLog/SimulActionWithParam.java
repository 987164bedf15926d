package Petri12.SimulLog;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompileHelper;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.Logical;

import Util.IO.IndentWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;

import org.xml.sax.SAXParseException;

/**
 * Action de scenario avec des parametres saisis par l'utilisateur (une description "desc" et des
 * parametres propres). Les formats (FormatLogicals) des parametres sont compiles comme des
 * expressions.
 */
public abstract class SimulActionWithParam extends SimulAction
{
  /**
   * Key of the user description, written and read as an XML attribute.
   */
  public static final String PROP_DESC = "desc";

  public SimulActionWithParam()
  {
    super();
    // Starts empty, the same default used when writing and reading the attribute.
    setProperty(PROP_DESC, "");
  }

  @Override
  public boolean isEditable()
  {
    return true;
  }

  /**
   * Saisie des parametres d'une action.
   *
   * @param source le composant qui demande la saisie (pour la fenetre parente)
   * @param action l'action a modifier (une copie)
   * @return l'action modifiee, ou null si la saisie a ete annulee
   */
  protected abstract SimulActionWithParam createOrEditAction(JComponent source, Document doc, CmdArray cmds, Logical logical, SimulActionWithParam action);

  @Override
  public SimulAction createAction(JComponent source, Document doc, CmdArray cmds, Logical logical)
  {
    // The base makes a new action, which then goes to the dialog; a cancelled entry returns null,
    // so no action is created.
    SimulActionWithParam action = (SimulActionWithParam)super.createAction(source, doc, cmds, logical);
    return createOrEditAction(source, doc, cmds, logical, action);
  }

  @Override
  public SimulAction editAction(JComponent source, Document doc, CmdArray cmds, Logical logical)
  {
    // Edits a clone, so the action in place stays unchanged when the entry is cancelled and null
    // is returned.
    return createOrEditAction(source, doc, cmds, logical, (SimulActionWithParam)clone());
  }

  /** @return les proprietes de type format de l'action */
  protected List<FormatLogicals> getFormats()
  {
    // Every property whose value is a FormatLogicals, in getPropertiesKeys order; an action with
    // none gives an empty list.
    List<FormatLogicals> fls = new ArrayList<FormatLogicals>();
    for (String key : getPropertiesKeys())
    {
      Object val = getProperty(key);
      if (val instanceof FormatLogicals)
        fls.add((FormatLogicals)val);
    }
    return fls;
  }

  @Override
  public void compilFormat(FormatLogsCompiler lfc)
  {
    super.compilFormat(lfc);
  }

  /**
   * Compile les formats de l'action comme des expressions (les sous-classes qui en ont un seul le
   * compilent elles-memes).
   */
  @Override
  public List<FormatLogicals> compile(Document doc, Logical log)
  {
    List<FormatLogicals> exprs = getFormats();
    // No formats means nothing to compile; the empty list is returned as is.
    if (exprs.isEmpty())
      return exprs;
    FormatLogsCompileHelper compiler = doc.getLogicalManager().getCompileHelper();
    // Without a compile helper the formats are returned uncompiled.
    if (compiler == null)
      return exprs;
    // The helper is set up for this logical before the target is chosen, and that target applies
    // to every format of the loop.
    compiler.init(doc.getLogicalManager(), log);
    compiler.setTarget(compiler.getExpressionTarget());
    for (FormatLogicals ex : exprs)
      compiler.action(ex);
    return exprs;
  }

  @Override
  public void writeAttributXML(IndentWriter out) throws IOException
  {
    super.writeAttributXML(out);
    writeStringPropertyXML(out, PROP_DESC, true, "");
  }

  @Override
  public void writeContentXML(IndentWriter out) throws IOException
  {
    super.writeContentXML(out);
  }

  @Override
  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
    super.readAttributsXML(attMap, helper);
    readStringPropertyXML(attMap, helper, PROP_DESC, true, "");
  }

  @Override
  public String getUserUnderstandableName()
  {
    String param = getParamText();
    String name = super.getUserUnderstandableName();
    // Example: name "Wait" and param "5" give "Wait : 5"; a null or empty param leaves the name
    // alone.
    return (param == null || param.length() == 0) ? name : name + " : " + param;
  }

  /** @return le texte des parametres montre apres le libelle de l'action */
  protected String getParamText()
  {
    return "";
  }

  /** Evalue un format (expression) de l'action */
  protected static double evaluate(Document doc, FormatLogicals fl) throws Util.Exception.GrifException
  {
    // A missing format evaluates to NaN rather than throwing.
    if (fl == null)
      return Double.NaN;
    // Without an evaluate helper the text must be a plain number: " 2.5 " gives 2.5, other text
    // makes parseDouble throw NumberFormatException.
    if (doc.getLogicalManager().getEvaluateHelper() == null)
      return Double.parseDouble(fl.getFormatedText().trim());
    return doc.getLogicalManager().getEvaluateHelper().evaluate(fl);
  }
}
