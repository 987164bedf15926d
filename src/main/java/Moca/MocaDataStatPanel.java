/*
 * Settings tab for the statistics of a Moca computation. The default statistic types live in a
 * MocaStatTypesSelectionPanel and are stored as one text option, ComputeTypes, through parseTypes
 * and formatTypes. The other settings are check boxes, each mapped to one boolean option, and one
 * of them is inverted. copyToCtrl and copyFromCtrl both pass through the nested panel in a fixed
 * order so that its controls and its array stay in step.
 */
package Moca;

import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.GBC;

import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Onglet des statistiques du calcul Moca : types de statistiques par defaut (TS1 a TS9, option
 * "ComputeTypes" ecrite "1, 3"), statistiques des places et transitions, attributs, delais
 * censures et limites des histogrammes et chronogrammes.
 */
@SuppressWarnings("serial")
public class MocaDataStatPanel extends MocaDataPanel
{
  private MocaStatTypesSelectionPanel _types;
  private CvtCheckBox _plTrStat;
  private CvtCheckBox _displayAttributs;
  private CvtCheckBox _printDelay;
  private CvtCheckBox _maxInstHisto;
  private CvtCheckBox _nbrInstChrono;
  private CvtCheckBox _histoUnlimited;

  public MocaDataStatPanel()
  {
    super("DLG_DATABOX_TABS_STAT");
  }

  private static CvtCheckBox check(String key)
  {
    CvtCheckBox box = new CvtCheckBox();
    box.setText(ResMoca.getString(key));
    return box;
  }

  @Override
  public void doCreate()
  {
    _types = new MocaStatTypesSelectionPanel();
    _types.create();
    _types.setBorder(BorderFactory.createTitledBorder(ResMoca.getString("DLG_DATABOX_DEFAULT_TYPES")));
    _plTrStat = check("DLG_DATABOX_PLACES_TRANS_STAT");
    _displayAttributs = check("DLG_DATABOX_DISPLAY_ATTRIBUTS");
    _printDelay = check("DLG_DATABOX_PRINT_DELAY");
    _maxInstHisto = check("DLG_DATABOX_MAX_INST_HISTO");
    _nbrInstChrono = check("DLG_DATABOX_NBR_INST_CHRONO");
    _histoUnlimited = check("DLG_DATABOX_HISTO_UNLIMITED");
    int y = 0;
    add(_types, new GBC(0, y++).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
    // The six check boxes are stacked one per row in column 0, below the types panel.
    for (CvtCheckBox box : new CvtCheckBox[] { _plTrStat, _displayAttributs, _printDelay, _maxInstHisto, _nbrInstChrono, _histoUnlimited })
      add(box, new GBC(0, y++).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(1, 10, 1, 5).setFill(GBC.NONE));
    add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
  }

  /** @return les types d'un texte "1, 3" */
  public static boolean[] parseTypes(String txt)
  {
    // The array length is fixed by NB_TYPES, and a null text gives all false.
    boolean[] types = new boolean[MocaStatTypesSelectionPanel.NB_TYPES];
    if (txt == null)
      return types;
    // Commas, spaces and semicolons all separate tokens, so "1, 3", "1;3" and "1 3" give the same
    // result, with indexes 0 and 2 set.
    StringTokenizer st = new StringTokenizer(txt, ", ;");
    while (st.hasMoreTokens())
    {
      try
      {
        int t = Integer.parseInt(st.nextToken().trim());
        // Numbers outside 1..NB_TYPES and non-numeric tokens are skipped, and a duplicate just
        // sets the same entry again.
        if (t >= 1 && t <= types.length)
          types[t - 1] = true;
      }
      catch (NumberFormatException e)
      {
        // type ignore
      }
    }
    return types;
  }

  /** @return le texte "1, 3" des types */
  public static String formatTypes(boolean[] types)
  {
    // Writes the 1-based numbers of the true entries in ascending order, separated by a comma and
    // a space. For example, {true, false, true} gives "1, 3", and no true entry gives "". For an
    // array of NB_TYPES entries, parseTypes on this text gives back the same array.
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < types.length; i++)
      if (types[i])
      {
        if (sb.length() > 0)
          sb.append(", ");
        sb.append(i + 1);
      }
    return sb.toString();
  }

  @Override
  public void copyToCtrl()
  {
    Object types = _options.getProperty(MocaOptions.OPTION_COMPUTE, "ComputeTypes");
    // The nested panel first receives the parsed array, then copies it into its own controls.
    _types.setTypes(parseTypes(types == null ? "" : types.toString()));
    _types.copyToCtrl();
    // A checked box means the statistics are enabled, so it shows the negation of the
    // DisablePlTrStat option.
    _plTrStat.setSelected(!_options.isProperty(MocaOptions.OPTION_COMPUTE, "DisablePlTrStat"));
    _displayAttributs.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "DisplayAttributs"));
    _printDelay.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "PrintDelay"));
    _maxInstHisto.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "MaxInstHisto"));
    _nbrInstChrono.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "NbrInstChrono"));
    _histoUnlimited.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "Histo.Unlimited"));
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    // The nested panel must copy its controls into its array before getTypes is read, or the
    // stored text would miss the user's changes.
    _types.copyFromCtrl();
    String moca = MocaOptions.OPTION_COMPUTE;
    _options.setProperty(moca, "ComputeTypes", formatTypes(_types.getTypes()));
    // Inverted back: an unchecked box writes DisablePlTrStat true.
    _options.setProperty(moca, "DisablePlTrStat", Boolean.valueOf(!_plTrStat.isSelected()));
    _options.setProperty(moca, "DisplayAttributs", Boolean.valueOf(_displayAttributs.isSelected()));
    _options.setProperty(moca, "PrintDelay", Boolean.valueOf(_printDelay.isSelected()));
    _options.setProperty(moca, "MaxInstHisto", Boolean.valueOf(_maxInstHisto.isSelected()));
    _options.setProperty(moca, "NbrInstChrono", Boolean.valueOf(_nbrInstChrono.isSelected()));
    _options.setProperty(moca, "Histo.Unlimited", Boolean.valueOf(_histoUnlimited.isSelected()));
  }
}
