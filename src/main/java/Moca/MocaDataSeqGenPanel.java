/*
 * Settings tab for sequence generation. copyToCtrl loads the target expression, the minimisation
 * algorithm and the seed flag from the "Moca" options. When a data manager was given, it also sets
 * up name completion on the target field. copyFromCtrl stores the target as a FormatLogicals built
 * from the trimmed text. setManager must come before copyToCtrl for completion to be installed.
 */
package Moca;

import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;
import Util.Swing.combo.JComboBoxForEnum;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Onglet de la generation de sequences (mode "SeqGenMode") : la cible (une condition dont
 * l'atteinte arrete l'histoire et enregistre la sequence de tirs), l'algorithme de minimisation
 * des sequences et l'enregistrement de la graine de chaque sequence.
 * <p>
 * Options ("Moca") : SeqGenTgt (expression), SeqGenMinAlgo ({@link SeqGenMinAlgo}), SeqGenSeed.
 */
@SuppressWarnings("serial")
public class MocaDataSeqGenPanel extends MocaDataPanel
{
  /**
   * Stays null unless setManager is called, and then the target field gets no completion.
   */
  private DataManager _manager = null;
  private CvtJTextField _target;
  private JComboBoxForEnum _minAlgo;
  private CvtCheckBox _withSeed;

  public MocaDataSeqGenPanel()
  {
    super("DLG_DATABOX_TABS_SEQGEN");
  }

  /** @param mng le gestionnaire des donnees (completion des noms de la cible) */
  public void setManager(DataManager mng)
  {
    _manager = mng;
  }

  @Override
  public void doCreate()
  {
    _target = new CvtJTextField(25);
    _minAlgo = new JComboBoxForEnum(SeqGenMinAlgo.values());
    _withSeed = new CvtCheckBox();
    _withSeed.setText(ResMoca.getString("DLG_DATABOX_SEQGEN_SEED"));
    int y = 0;
    add(new JLabel(ResMoca.getString("DLG_DATABOX_SEQGEN_TARGET")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_target, new GBC(1, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
    add(new JLabel(ResMoca.getString("DLG_DATABOX_SEQGEN_MIN_ALGO")), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_minAlgo, new GBC(1, y++).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    add(_withSeed, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
  }

  @Override
  public void copyToCtrl()
  {
    if (_manager != null)
      CvtTextComponentFactory.init(_target, _manager);
    Object tgt = _options.getProperty(MocaOptions.OPTION_COMPUTE, "SeqGenTgt");
    // A stored FormatLogicals is shown through its formatted text and any other object by
    // toString. An absent target gives an empty field.
    _target.setText((tgt instanceof FormatLogicals) ? ((FormatLogicals)tgt).getFormatedText() : (tgt == null ? "" : tgt.toString()));
    // fromText receives the raw option value, whatever its type.
    _minAlgo.setSelectedItem(SeqGenMinAlgo.fromText(_options.getProperty(MocaOptions.OPTION_COMPUTE, "SeqGenMinAlgo")));
    _withSeed.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "SeqGenSeed"));
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    String moca = MocaOptions.OPTION_COMPUTE;
    // The target is always rewritten, even when empty, as a new FormatLogicals over the trimmed
    // text.
    _options.setProperty(moca, "SeqGenTgt", new FormatLogicals(_target.getText().trim()));
    // When no enum constant is selected, the stored algorithm is left unchanged.
    if (_minAlgo.getSelectedItem() instanceof SeqGenMinAlgo)
      _options.setProperty(moca, "SeqGenMinAlgo", _minAlgo.getSelectedItem());
    _options.setProperty(moca, "SeqGenSeed", Boolean.valueOf(_withSeed.isSelected()));
  }
}
