package Petri.Simul;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Res.ResCvt;

import Petri.Doc.PSimulator;
import Petri.Res.ResPetri;

import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Boite d'avance de la simulation interactive : saisie de la limite (une date, ou une duree
 * suivant le libelle donne) et des options de l'avance (affichage graphique pas a pas, tirs
 * instantanes automatiques). La limite saisie est rendue par {@link #getLimit()} (un Double, en
 * heures) ; les sous-classes peuvent saisir une autre limite (voir {@link BoxSimulUntilTrans}).
 * <p>
 * Le document simule doit etre donne ({@link #setSimulator(PSimulator)}) avant l'affichage.
 */
@SuppressWarnings("serial")
public class BoxSimulGoForward extends BoxDialogEX
{
  protected Document _doc;
  protected PSimulator _sim;

  private String _titleKey = "SIMUL_DLG_NEXT_TITLE";
  private String _valueKey = "SIMUL_DLG_NEXT_TIME";

  private CvtJTextField _valueField = null;
  private JLabel _currentTime = null;
  private CvtCheckBox _graphicCheck = null;
  private CvtCheckBox _instantaneousCheck = null;

  protected double _value = 0;
  protected boolean _graphic = true;
  protected boolean _fireInstantaneous = false;

  protected BoxSimulGoForward(JFrame parent)
  {
    super(parent);
    // Both constructors take the simulator and document from the application, so a box built
    // inside a running simulation starts with them already set.
    initDoc();
  }

  protected BoxSimulGoForward(JDialog parent)
  {
    super(parent);
    initDoc();
  }

  private void initDoc()
  {
    Appl appl = Appl.getAppl();
    // Only an ApplSimul with a simulation supplies a simulator. Otherwise only the application's
    // current document is used and _sim stays null until setSimulator is called.
    if (appl instanceof Petri.ApplSimul && ((Petri.ApplSimul)appl).getSimul() != null)
      setSimulator(((Petri.ApplSimul)appl).getSimul().getSimul());
    if (_doc == null && appl != null)
      _doc = appl.getDocument();
  }

  /**
   * Boite de saisie d'une date ou d'une duree.
   *
   * @param win la fenetre parente
   * @param titleKey la cle (ResPetri) du titre
   * @param valueKey la cle (ResPetri) du libelle de la valeur saisie
   */
  public static BoxSimulGoForward create(Window win, String titleKey, String valueKey)
  {
    BoxSimulGoForward box;
    // A JDialog or JFrame parent is kept as given. Any other window, or null, falls back to the
    // application frame.
    if (win instanceof JDialog)
      box = new BoxSimulGoForward((JDialog)win);
    else
      box = new BoxSimulGoForward((win instanceof JFrame) ? (JFrame)win : Appl.getAppl().getFrame());
    // These keys replace the defaults used by doCreate for the title and the value label.
    box._titleKey = titleKey;
    box._valueKey = valueKey;
    return box;
  }

  /** Donne le simulateur (et son document) */
  public void setSimulator(PSimulator sim)
  {
    _sim = sim;
    // A null simulator keeps the previous document.
    if (sim != null)
      _doc = sim.getDoc();
  }

  @Override
  protected void doCreate()
  {
    setTitle(ResPetri.getString(_titleKey));
    JPanel root = new CvtJPanel();
    int line = 0;
    _valueField = new CvtJTextField(10);
    root.add(new JLabel(ResPetri.getString(_valueKey)), new GBC(0, line).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    root.add(_valueField, new GBC(1, line).setFill(GBC.HORIZONTAL).setWeight(10, 0).setInsets(3));
    // Rows are value, current time, then options. line++ moves on after the unit label.
    root.add(new JLabel("h"), new GBC(2, line++).setAnchor(GBC.WEST).setInsets(3).setWeight(0, 0).setFill(GBC.NONE));
    root.add(createCurrentTimePanel(), new GBC(0, line++, 3, 1).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(5, 0).setInsets(3));
    root.add(createOptionsPanel(), new GBC(0, line, 3, 1).setAnchor(GBC.EAST).setFill(GBC.HORIZONTAL).setWeight(5, 0).setInsets(3));
    classicInit(root);
  }

  /** @return le panneau montrant la date courante de la simulation */
  protected JPanel createCurrentTimePanel()
  {
    JPanel panel = new CvtJPanel();
    _currentTime = new JLabel();
    panel.add(new JLabel(ResPetri.getString("SIMUL_TIMEVIEW_TIME")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(2).setWeight(0, 0).setFill(GBC.NONE));
    panel.add(_currentTime, new GBC(1, 0).setAnchor(GBC.WEST).setWeight(10, 0).setInsets(2).setFill(GBC.NONE));
    updateCurrentTime();
    return panel;
  }

  /** @return le panneau des options de l'avance */
  protected JPanel createOptionsPanel()
  {
    JPanel panel = new CvtJPanel();
    panel.setBorder(BorderFactory.createTitledBorder(ResCvt.getString("GLOBAL_OPTIONS")));
    _graphicCheck = new CvtCheckBox();
    _graphicCheck.setText(ResCvt.getString("SIMUL_DLG_START_GRAPHIC"));
    _instantaneousCheck = new CvtCheckBox();
    _instantaneousCheck.setText(ResCvt.getString("SIMUL_DLG_START_AUTOFIRE"));
    if (_doc != null)
    {
      // The check boxes start from the document's "Simul" options "Graphic" and "Run". Without a
      // document they are not preset.
      _graphicCheck.setSelected(_doc.getDocOptions().isProperty("Simul", "Graphic"));
      _instantaneousCheck.setSelected(_doc.getDocOptions().isProperty("Simul", "Run"));
    }
    panel.add(_graphicCheck, new GBC(0, 0).setAnchor(GBC.WEST).setWeight(10, 0).setInsets(2).setFill(GBC.NONE));
    panel.add(_instantaneousCheck, new GBC(0, 1).setAnchor(GBC.WEST).setWeight(10, 0).setInsets(2).setFill(GBC.NONE));
    return panel;
  }

  private void updateCurrentTime()
  {
    if (_currentTime == null)
      return;
    FormatterTime formatter = new FormatterTime();
    formatter.setDoc(_doc);
    // Shows "-" while no simulator is set. Otherwise it shows the current time formatted for the
    // document, in hours.
    _currentTime.setText(_sim == null ? "-" : formatter.format(_sim.getCurrentTime()) + " h");
  }

  @Override
  protected void copyToCtrl()
  {
    updateCurrentTime();
    // A value of 0 is shown as an empty field. Empty text fails to parse on validation, so a value
    // must always be typed, even 0.
    if (_valueField != null)
      _valueField.setText(_value == 0 ? "" : String.valueOf(_value));
  }

  @Override
  protected void copyFromCtrl() throws DialogException
  {
    if (_valueField != null)
    {
      try
      {
        // Negative values are refused. 0 is accepted.
        _value = Double.parseDouble(_valueField.getText().trim());
      }
      catch (NumberFormatException e)
      {
        throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _valueField);
      }
      if (_value < 0)
        throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _valueField);
    }
    // The check box states are read only once the options panel exists. Before that, the previous
    // values stay.
    if (_graphicCheck != null)
      _graphic = _graphicCheck.isSelected();
    if (_instantaneousCheck != null)
      _fireInstantaneous = _instantaneousCheck.isSelected();
  }

  /** @return la valeur saisie (heures) */
  public double getValue()
  {
    return _value;
  }

  /** @return true pour un affichage graphique de chaque tir */
  public boolean isGraphic()
  {
    return _graphic;
  }

  /** @return true pour enchainer automatiquement les tirs instantanes */
  public boolean isFireInstantaneous()
  {
    return _fireInstantaneous;
  }

  /** @return la limite de l'avance (ici la valeur saisie, en heures) */
  public Object getLimit()
  {
    // Boxed as an Object so that subclasses can return a limit of another type through the same
    // method.
    return Double.valueOf(_value);
  }
}
