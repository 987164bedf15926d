package Petri12.SimulLog;

import Computation.ComputeDriver;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.CvtProperties;
import Cvt.Logical.FormatLogicals.CompilFormater;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.FormatLogsCompiler;
import Cvt.Logical.LogPropParent;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petri12.Simul.MocaSimulationHelper;

import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JComponent;

import org.xml.sax.SAXParseException;

/**
 * Pas d'un scenario de test de simulation ({@link LogSimulTestCase}) : une action de simulation
 * (tir, avance dans le temps, option...), une assertion ou un controle du deroulement (arret,
 * pause).
 * <p>
 * Les actions sont enregistrees une fois pour toutes dans {@link SimulActionsRegister} ; les
 * actions d'un scenario en sont des copies. En XML, une action est ecrite
 * {@code <simultestaction name="actions" t="type-xml" .../>} (voir {@link #getXMLType()}), avec
 * ses proprietes en attributs et en elements fils.
 */
public abstract class SimulAction extends CvtProperties implements CompilFormater, CvtProperties.WithParentRef
{
  /** Nature d'une action */
  public enum Type
  {
    /** fait avancer (ou change) la simulation */
    SIMULATION,
    /** verifie l'etat de la simulation */
    ASSERTION,
    /** controle le deroulement du scenario */
    CONTROL
  }

  /**
   * Element name shared by all actions. The class is chosen by the "t" attribute.
   */
  public static final String ID_XML = "simultestaction";

  public SimulAction()
  {
    super();
  }

  @Override
  public abstract SimulAction clone();

  /** @return la nature de l'action */
  public abstract Type getType();

  /** @return le type ecrit dans l'attribut "t" du XML, unique pour une classe d'action */
  public abstract String getXMLType();

  /** @return la cle (ResCvt) du libelle de l'action */
  public abstract String getDescKey();

  /** @return la cle (ResCvt) de l'aide de l'action */
  public String getTooltipKey()
  {
    // The key is derived, e.g. "DLG_SIMUL_ACTION_STOP" gives "DLG_SIMUL_ACTION_STOP_TOOLTIP".
    return getDescKey() + "_TOOLTIP";
  }

  /**
   * Joue l'action sur la simulation en cours. Les echecs sont signales au gestionnaire d'erreurs.
   *
   * @param doc le document simule
   * @param helper le pilote de la simulation
   * @param errHandler le gestionnaire des erreurs
   */
  public abstract void play(Document doc, MocaSimulationHelper helper, MocaSimulationHelper.ErrorHandler errHandler);

  /** @return le statut de la derniere execution (UNKNOWN si l'action n'en garde pas) */
  public ComputeDriver.ActionStatus getStatus()
  {
    Object status = getProperty("status");
    // Any stored value that is not an ActionStatus counts as UNKNOWN.
    return (status instanceof ComputeDriver.ActionStatus) ? (ComputeDriver.ActionStatus)status : ComputeDriver.ActionStatus.UNKNOWN;
  }

  /** @return true si le scenario doit s'arreter apres cette action (en laissant la simulation) */
  public boolean isBreak()
  {
    // When true, LogSimulTestCase stops its loop without stopping the simulation or undoing the
    // model modifiers.
    return false;
  }

  /** @return true si l'action a des parametres a editer */
  public boolean isEditable()
  {
    // By default there are no parameters to edit.
    return false;
  }

  /** @return le texte montre a l'utilisateur dans la liste des actions */
  public String getUserUnderstandableName()
  {
    return ResCvt.getString(getDescKey());
  }

  /** @return la description saisie par l'utilisateur (vide par defaut) */
  public String getDescription()
  {
    Object desc = getProperty("desc");
    return (desc == null) ? "" : desc.toString();
  }

  @Override
  public String toString()
  {
    return getUserUnderstandableName();
  }

  // ------------------------------------------------------------------------------------------
  // Creation et edition
  // ------------------------------------------------------------------------------------------

  /**
   * Cree une nouvelle action de ce type pour un scenario (apres saisie de ses parametres si elle
   * en a).
   *
   * @return la nouvelle action, ou null si la saisie a ete annulee
   */
  public SimulAction createAction(JComponent source, Document doc, CmdArray cmds, Logical logical)
  {
    SimulAction action = clone();
    // The copy keeps the template's parameters but not the status of any earlier run.
    action.setProperty("status", null);
    return action;
  }

  /**
   * Edite les parametres d'une copie de cette action.
   *
   * @return la copie modifiee, ou null si l'edition a ete annulee ou si l'action n'a rien a editer
   */
  public SimulAction editAction(JComponent source, Document doc, CmdArray cmds, Logical logical)
  {
    // Null here means there is nothing to edit.
    return null;
  }

  // ------------------------------------------------------------------------------------------
  // Formats
  // ------------------------------------------------------------------------------------------

  /** Applique le compilateur aux formats de l'action */
  @Override
  public void compilFormat(FormatLogsCompiler lfc)
  {
  }

  /**
   * Compile les formats de l'action dans le contexte du scenario.
   *
   * @return les formats compiles (pour la gestion de leurs utilisateurs)
   */
  public List<FormatLogicals> compile(Document doc, Logical log)
  {
    // By default there are no formats to compile.
    return new ArrayList<FormatLogicals>();
  }

  @Override
  public Consumer<LogPropParent> getParentRefUpdater()
  {
    // Every expression property is re-parented onto the owning logical so it resolves in that
    // context. A parent that is not a Logical is ignored.
    return parent -> {
      if (parent instanceof Logical)
      {
        for (String key : getPropertiesKeys())
        {
          Object val = getProperty(key);
          if (val instanceof FormatLogicals)
            ((FormatLogicals)val).setParent((Logical)parent);
        }
      }
    };
  }

  // ------------------------------------------------------------------------------------------
  // XML
  // ------------------------------------------------------------------------------------------

  /**
   * Ecrit l'action : {@code <simultestaction name="propName" t="type" ...>contenu</simultestaction>}.
   */
  public void writeExternalXML(IndentWriter out, String propName) throws IOException
  {
    out.write("<" + ID_XML);
    // "name" and "t" come before the subclass attributes. "name" is the list the action is read
    // back into.
    XMLUtils.writeStringPropertyXML(out, "name", false, propName);
    XMLUtils.writeStringPropertyXML(out, "t", false, getXMLType());
    writeAttributXML(out);
    out.write(">\n");
    out.addIndent(1);
    writeContentXML(out);
    out.addIndent(-1);
    // Every action ends with a newline.
    out.write("</" + ID_XML + ">\n");
  }

  /** Ecrit les attributs propres a l'action (apres "name" et "t") */
  public void writeAttributXML(IndentWriter out) throws IOException
  {
  }

  /** Ecrit les elements fils de l'action */
  public void writeContentXML(IndentWriter out) throws IOException
  {
  }

  /** Lit les attributs ecrits par {@link #writeAttributXML(IndentWriter)} */
  public void readAttributsXML(Map attMap, XMLHelperReader helper) throws SAXParseException
  {
  }
}
