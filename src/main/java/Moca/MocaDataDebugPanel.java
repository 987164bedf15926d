/*
 * Settings tab for engine debugging. doCreate builds one check box and three text fields on the
 * GridBagLayout. copyToCtrl fills them from the "Moca" compute options in _options, and
 * copyFromCtrl checks the values and writes them back. setOptions must be called before either
 * copy method, because both read _options directly.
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
 * Onglet de mise au point du calcul Moca (montre en mode de mise au point de l'application) :
 * ecriture du reseau lu par le moteur, sorties des tableaux, nombre d'elements affiches et format
 * des resultats.
 * <p>
 * Options ("Moca") : NetPrint, OutTab, NbrDisplay, FormatMoca.
 */
@SuppressWarnings("serial")
public class MocaDataDebugPanel extends MocaDataPanel
{
  private CvtCheckBox _netPrint;
  private CvtJTextField _outTab;
  private CvtJTextField _nbrDisplay;
  private CvtJTextField _format;

  public MocaDataDebugPanel()
  {
    super("DLG_DATABOX_TABS_DEBUG");
  }

  /**
   * Puts a label in column 0 and the field in column 1 of row y, then returns y + 1 so calls can
   * be chained row after row.
   */
  private int addRow(int y, String key, java.awt.Component field)
  {
    add(new JLabel(ResMoca.getString(key)), new GBC(0, y).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    add(field, new GBC(1, y).setAnchor(GBC.WEST).setInsets(5).setWeight(100, 0).setFill(GBC.NONE));
    return y + 1;
  }

  @Override
  public void doCreate()
  {
    _netPrint = new CvtCheckBox();
    _netPrint.setText(ResMoca.getString("DLG_DATABOX_NET_PRINT"));
    _outTab = new CvtJTextField(4);
    _nbrDisplay = new CvtJTextField(4);
    _format = new CvtJTextField(12);
    // Row 0 holds the check box across both columns, and the three labelled rows follow at rows 1
    // to 3.
    int y = 0;
    add(_netPrint, new GBC(0, y++, 2, 1).setAnchor(GBC.WEST).setInsets(5, 10, 5, 5).setWeight(0, 0).setFill(GBC.NONE));
    y = addRow(y, "DLG_DATABOX_OUT_TAB", _outTab);
    y = addRow(y, "DLG_DATABOX_NBR_DISPLAY", _nbrDisplay);
    y = addRow(y, "DLG_DATABOX_FORMAT_MOCA", _format);
    // The empty panel takes all the extra weight, so the rows stay packed at the top of the tab.
    add(new JPanel(), new GBC(0, y).setFill(GBC.BOTH).setWeight(100, 100));
  }

  private String text(String id)
  {
    // An absent option shows as an empty field rather than the text "null".
    Object val = _options.getProperty(MocaOptions.OPTION_COMPUTE, id);
    return (val == null) ? "" : val.toString();
  }

  @Override
  public void copyToCtrl()
  {
    _netPrint.setSelected(_options.isProperty(MocaOptions.OPTION_COMPUTE, "NetPrint"));
    _outTab.setText(text("OutTab"));
    _nbrDisplay.setText(text("NbrDisplay"));
    _format.setText(text("FormatMoca"));
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    String err = ResCvt.getString("VERIFY_GLOBAL_VALUE_ERROR");
    String moca = MocaOptions.OPTION_COMPUTE;
    _options.setProperty(moca, "NetPrint", Boolean.valueOf(_netPrint.isSelected()));
    // OutTab and NbrDisplay are read against the positive-or-null interval, so zero is allowed;
    // err is the message given for a refused value.
    _options.setProperty(moca, "OutTab", Long.valueOf(_outTab.getLong(Interval.POSITIV_OR_NULL_INTERVAL, err)));
    _options.setProperty(moca, "NbrDisplay", Long.valueOf(_nbrDisplay.getLong(Interval.POSITIV_OR_NULL_INTERVAL, err)));
    String format = _format.getText().trim();
    // A blank or all-space format is never stored as empty: a fixed default format name is written
    // instead.
    _options.setProperty(moca, "FormatMoca", format.isEmpty() ? "Grif.XML" : format);
  }
}
