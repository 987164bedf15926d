/*
 * Edits the "Simul" start options of a simulation through a dialog panel. Call init first to hand
 * over the document, the command array, the option copy and the random-choice flag. Then doCreate
 * builds the check boxes, the loop field and the prepare-fire combo, and copyToCtrl loads them
 * from the option copy. Finally copyFromCtrl validates the loop count and writes every control
 * back into that same copy. Only the options object given to init is read or changed by these
 * methods.
 */
package Petri.Simul;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Moca.MocaOptions;

import Petri.Res.ResPetri;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Options du lancement de la simulation interactive (section "Simul" des options du document) :
 * tirs instantanes automatiques, superviseurs, affichage graphique, mode deterministe, choix des
 * delais, trace, detection des boucles et (si demande) preparation des tirs a choix aleatoire.
 * <p>
 * Le panneau modifie la copie des options donnee a {@link #init(Document, CmdArray,
 * OptionsToolsInterface, boolean)} ; les commandes faites pendant la saisie vont dans le tableau
 * donne.
 */
@SuppressWarnings("serial")
public class PanelSimulStart extends BoxDialogEXPanel
{
  /**
   * These fields are null until init runs; copyToCtrl and copyFromCtrl dereference _opts, so init
   * must be called before them.
   */
  protected Document _doc;
  protected CmdArray _cmds;
  protected OptionsToolsInterface _opts;
  protected boolean _withSol;

  /**
   * The controls exist only after doCreate, so copyToCtrl and copyFromCtrl must follow it.
   */
  private CvtCheckBox _run;
  private CvtCheckBox _autoSup;
  private CvtCheckBox _graphic;
  private CvtCheckBox _determinist;
  private CvtCheckBox _choiceDelay;
  private CvtCheckBox _redirect;
  private CvtJTextField _loop;
  private JComboBoxForEnum _prepareFire;
  private JPanel _solPanel;

  /**
   * The constructor builds nothing; widgets come from doCreate.
   */
  public PanelSimulStart()
  {
    super();
  }

  /**
   * @param doc le document a simuler
   * @param cmds recoit les commandes faites pendant la saisie
   * @param opts les options modifiees (une copie de celles du document)
   * @param withSol true pour proposer la preparation des tirs a choix aleatoire
   */
  public void init(Document doc, CmdArray cmds, OptionsToolsInterface opts, boolean withSol)
  {
    _doc = doc;
    _cmds = cmds;
    _opts = opts;
    _withSol = withSol;
  }

  @Override
  public String getTitle()
  {
    return ResPetri.getString("SIMUL_DLG_START_TITLE");
  }

  @Override
  public String getJavaHelpID()
  {
    return "simulation_interactive.SimulInter";
  }

  /**
   * Builds a check box labelled from a ResCvt key; the panel titles use ResPetri instead.
   */
  private static CvtCheckBox check(String key)
  {
    CvtCheckBox box = new CvtCheckBox();
    box.setText(ResCvt.getString(key));
    return box;
  }

  @Override
  public void doCreate()
  {
    _run = check("SIMUL_DLG_START_AUTOFIRE");
    _autoSup = check("OPTION_SIMUL_AUTOMATIC_FIRE_TRANS");
    _graphic = check("SIMUL_DLG_START_GRAPHIC");
    _determinist = check("SIMUL_DLG_START_DETERMINIST");
    _choiceDelay = check("SIMUL_DLG_START_CHOICE_DELAY");
    _redirect = check("SIMUL_DLG_START_TRACE");
    // The loop field is sized at 6 columns.
    _loop = new CvtJTextField(6);
    // The combo lists every PrepareFireSol constant.
    _prepareFire = new JComboBoxForEnum(MocaOptions.PrepareFireSol.values());

    JPanel fire = new CvtJPanel();
    fire.setBorder(BorderFactory.createTitledBorder(ResPetri.getString("SIMUL_DLG_START_FIRE")));
    // y counts grid rows. Four check boxes take rows 0 to 3, then the loop label and field share
    // row 4, with only the field incrementing y.
    int y = 0;
    // Each check box spans two columns, so it lines up across the label and field columns below.
    fire.add(_run, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    fire.add(_autoSup, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    fire.add(_determinist, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    fire.add(_choiceDelay, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    fire.add(new JLabel(ResCvt.getString("OPTION_SIMUL_LOOP")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    fire.add(_loop, new GBC(1, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));

    JPanel display = new CvtJPanel();
    display.setBorder(BorderFactory.createTitledBorder(ResPetri.getString("SIMUL_DLG_START_DISPLAY")));
    display.add(_graphic, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));
    display.add(_redirect, new GBC(0, 1).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(2).setFill(GBC.NONE));

    // The prepare-fire panel is always built; copyToCtrl hides it when _withSol is false.
    _solPanel = new CvtJPanel();
    _solPanel.setBorder(BorderFactory.createTitledBorder(ResMocaKey()));
    _solPanel.add(_prepareFire, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));

    // y restarts for the outer grid, which stacks the fire, display and prepare-fire panels in
    // rows 0, 1 and 2.
    y = 0;
    add(fire, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
    add(display, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
    add(_solPanel, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(3));
  }

  /**
   * The prepare-fire title comes from the Moca resource bundle, unlike the other labels.
   */
  private static String ResMocaKey()
  {
    return Moca.ResMoca.getString("OPTION_SIMUL_PREPARE_FIRE");
  }

  /**
   * Reads a boolean from the MocaOptions.OPTION_SIMUL section, the same section copyFromCtrl
   * writes to.
   */
  private boolean opt(String id)
  {
    return _opts.isProperty(MocaOptions.OPTION_SIMUL, id);
  }

  @Override
  public void copyToCtrl()
  {
    _run.setSelected(opt("Run"));
    _autoSup.setSelected(opt("AutoFireTransSupSimul"));
    _graphic.setSelected(opt("Graphic"));
    _determinist.setSelected(opt("Determinist"));
    _choiceDelay.setSelected(opt("ChoiceDelay"));
    _redirect.setSelected(opt("Redirect"));
    Object loop = _opts.getProperty(MocaOptions.OPTION_SIMUL, "Loop");
    // A missing "Loop" option shows 1000.
    _loop.setText(String.valueOf(loop == null ? 1000 : loop));
    // The selection is derived from the options by PrepareFireSol.getEnum, not read as a raw
    // property.
    _prepareFire.setSelectedItem(MocaOptions.PrepareFireSol.getEnum(_opts));
    // Visibility follows the flag given to init.
    _solPanel.setVisible(_withSol);
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // The loop count is checked before any option is written, so a rejected value leaves the copy
    // unchanged. The DialogException names _loop as the faulty field. For example, "0" or "abc" is
    // rejected, while "1" is accepted.
    long loop;
    try
    {
      loop = Long.parseLong(_loop.getText().trim());
    }
    catch (NumberFormatException e)
    {
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _loop);
    }
    if (loop < 1)
      throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _loop);
    // Every check box is written back, whether or not the user changed it.
    String simul = MocaOptions.OPTION_SIMUL;
    _opts.setProperty(simul, "Run", Boolean.valueOf(_run.isSelected()));
    _opts.setProperty(simul, "AutoFireTransSupSimul", Boolean.valueOf(_autoSup.isSelected()));
    _opts.setProperty(simul, "Graphic", Boolean.valueOf(_graphic.isSelected()));
    _opts.setProperty(simul, "Determinist", Boolean.valueOf(_determinist.isSelected()));
    _opts.setProperty(simul, "ChoiceDelay", Boolean.valueOf(_choiceDelay.isSelected()));
    _opts.setProperty(simul, "Redirect", Boolean.valueOf(_redirect.isSelected()));
    _opts.setProperty(simul, "Loop", Long.valueOf(loop));
    // "PrepareFire" is written, as the constant's name(), only when that choice is offered and a
    // PrepareFireSol is selected. Otherwise the previous value stays.
    if (_withSol && _prepareFire.getSelectedItem() instanceof MocaOptions.PrepareFireSol)
      _opts.setProperty(simul, "PrepareFire", ((MocaOptions.PrepareFireSol)_prepareFire.getSelectedItem()).name());
  }
}
