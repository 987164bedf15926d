/*
 * Settings tab for the outputs of a Moca computation. doCreate builds the fields and ties the
 * enabled state of the binary result name to its check box. copyToCtrl loads the "Moca" options,
 * and copyFromCtrl checks them and stores them, numbers through bounded reads and texts either
 * trimmed or as typed. A refused value ends copyFromCtrl, and the options written before it stay
 * changed.
 */
package Moca;

import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.Math.Interval;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJTextField;
import Util.Swing.GBC;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Onglet des sorties du calcul Moca : niveau de trace, langue des messages du moteur, sortie de la
 * simulation, resultats binaires (fichier), export des seules donnees, precision des resultats et
 * commandes ajoutees au script.
 * <p>
 * Options ("Moca") : Verbose, English, SimulOutput, WithBinRes, BinResName, ExportOnlyMocaData,
 * Precision, AddCmd.
 */
@SuppressWarnings("serial")
public class MocaDataStdOutPanel extends MocaDataPanel
{
  private CvtJTextField _verbose;
  private CvtCheckBox _english;
  private CvtJTextField _simulOutput;
  private CvtCheckBox _withBinRes;
  private CvtJTextField _binResName;
  private CvtCheckBox _exportOnlyData;
  private CvtJTextField _precision;
  private CvtJTextField _addCmd;

  public MocaDataStdOutPanel()
  {
    super("DLG_DATABOX_TABS_STDOUT");
  }

  private static CvtCheckBox check(String key)
  {
    CvtCheckBox box = new CvtCheckBox();
    box.setText(ResMoca.getString(key));
    return box;
  }

  /**
   * Puts a label in column 0 and, in column 1, a field that stretches horizontally, then returns
   * the next row.
   */
  private int addRow(int y, String key, java.awt.Component field)
  {
    add(new JLabel(ResMoca.getString(key)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(field, new GBC(1, y).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
    return y + 1;
  }

  @Override
  public void doCreate()
  {
    _verbose = new CvtJTextField(4);
    _english = check("DLG_DATABOX_ENGLISH");
    _simulOutput = new CvtJTextField(20);
    _withBinRes = check("DLG_DATABOX_WITH_BIN_RES");
    _binResName = new CvtJTextField(20);
    _exportOnlyData = check("DLG_DATABOX_EXPORT_ONLY_DATA");
    _precision = new CvtJTextField(4);
    _addCmd = new CvtJTextField(25);
    // Keeps the name field usable only while binary results are on; copyToCtrl applies the same
    // rule after loading.
    _withBinRes.addActionListener(e -> _binResName.setEnabled(_withBinRes.isSelected()));
    int y = 0;
    y = addRow(y, "DLG_DATABOX_VERBOSE", _verbose);
    add(_english, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    y = addRow(y, "DLG_DATABOX_SIMUL_OUTPUT", _simulOutput);
    // The binary results check box serves as the label of the name field on the same row.
    add(_withBinRes, new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(_binResName, new GBC(1, y++).setFill(GBC.HORIZONTAL).setInsets(5).setWeight(100, 0));
    add(_exportOnlyData, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    y = addRow(y, "DLG_DATABOX_PRECISION", _precision);
    y = addRow(y, "DLG_DATABOX_ADD_CMD", _addCmd);
    add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
  }

  private String text(String id)
  {
    Object val = _options.getProperty(MocaOptions.OPTION_COMPUTE, id);
    return (val == null) ? "" : val.toString();
  }

  @Override
  public void copyToCtrl()
  {
    _verbose.setText(text("Verbose"));
    _english.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "English"));
    _simulOutput.setText(text("SimulOutput"));
    _withBinRes.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "WithBinRes"));
    _binResName.setText(text("BinResName"));
    // Applied directly after loading, because the listener above reacts only to action events, not
    // to setSelected.
    _binResName.setEnabled(_withBinRes.isSelected());
    _exportOnlyData.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "ExportOnlyMocaData"));
    _precision.setText(text("Precision"));
    _addCmd.setText(text("AddCmd"));
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
    String moca = MocaOptions.OPTION_COMPUTE;
    // Verbose uses the positive-or-null interval and so admits zero, unlike Precision, which uses
    // the positive interval.
    _options.setProperty(moca, "Verbose", Long.valueOf(_verbose.getLong(Interval.POSITIV_OR_NULL_INTERVAL, err)));
    _options.setProperty(moca, "English", Boolean.valueOf(_english.isSelected()));
    // SimulOutput is stored trimmed, while AddCmd at the end is stored exactly as typed.
    _options.setProperty(moca, "SimulOutput", _simulOutput.getText().trim());
    _options.setProperty(moca, "WithBinRes", Boolean.valueOf(_withBinRes.isSelected()));
    // With binary results off, the name is neither checked nor written, so BinResName keeps its
    // last value.
    if (_withBinRes.isSelected())
    {
      // An empty or all-space name is refused, with the field passed to the exception. By then
      // Verbose, English, SimulOutput and WithBinRes have already been written.
      String name = _binResName.getText().trim();
      if (name.isEmpty())
        throw new DialogException(err, _binResName);
      _options.setProperty(moca, "BinResName", name);
    }
    _options.setProperty(moca, "ExportOnlyMocaData", Boolean.valueOf(_exportOnlyData.isSelected()));
    _options.setProperty(moca, "Precision", Long.valueOf(_precision.getLong(Interval.POSITIV_INTERVAL, err)));
    _options.setProperty(moca, "AddCmd", _addCmd.getText());
  }
}
