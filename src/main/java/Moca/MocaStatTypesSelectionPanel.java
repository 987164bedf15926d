package Moca;

import Cvt.Document;

import Util.Exception.DialogException;
import Util.Swing.CvtCheckBox;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

/**
 * Choix des types de statistiques Moca calcules aux instants de calcul (TS1 a TS9, voir
 * {@link Moca.Computation.MocaComputeType}) : une case par type. Les types sont lus et rendus par
 * un tableau de 9 booleens (indice 0 pour TS1).
 */
@SuppressWarnings("serial")
public class MocaStatTypesSelectionPanel extends CvtJPanel
{
  /**
   * These are indices into the boolean arrays, not type numbers: TSn is at index n - 1, so TS1 is
   * 0 and TS9 is 8.
   */
  public static final int TS1 = 0;
  public static final int TS2 = 1;
  public static final int TS3 = 2;
  public static final int TS4 = 3;
  public static final int TS5 = 4;
  public static final int TS6 = 5;
  public static final int TS7 = 6;
  public static final int TS8 = 7;
  public static final int TS9 = 8;

  /**
   * This is the fixed length of both _checks and _types. create() builds resource keys
   * DLG_DATABOX_TS1 to DLG_DATABOX_TS9 and DLG_DATABOX_TYPE1 to DLG_DATABOX_TYPE9 from it, so a
   * larger value needs matching keys.
   */
  public static final int NB_TYPES = 9;

  /** Cases par ligne */
  private static final int COLUMNS = 3;

  /**
   * Entries stay null until create() runs. copyToCtrl, copyFromCtrl and setEnabled skip null
   * entries, so they can be called before create().
   */
  private final CvtCheckBox[] _checks = new CvtCheckBox[NB_TYPES];
  private boolean[] _types = new boolean[NB_TYPES];
  private Document _doc = null;

  public MocaStatTypesSelectionPanel()
  {
    super();
  }

  /** Cree les cases */
  public void create()
  {
    for (int i = 0; i < NB_TYPES; i++)
    {
      _checks[i] = new CvtCheckBox();
      _checks[i].setText(ResMoca.getString("DLG_DATABOX_TS" + (i + 1)));
      _checks[i].setToolTipText(ResMoca.getString("DLG_DATABOX_TYPE" + (i + 1)));
      // Lays the boxes out in a grid with column i % 3 and row i / 3. For example, TS5 (i = 4)
      // goes to column 1, row 1, and the nine types fill three full rows.
      add(_checks[i], new GBC(i % COLUMNS, i / COLUMNS).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(1, 5, 1, 5).setFill(GBC.NONE));
    }
  }

  public void setDocument(Document doc)
  {
    _doc = doc;
  }

  public Document getDocument()
  {
    return _doc;
  }

  /** @param types les types choisis (9 booleens ; un tableau plus court laisse les autres a faux) */
  public void setTypes(boolean[] types)
  {
    // A new array is made, so the caller's array is never kept. Null leaves all nine types false,
    // and entries past the ninth are ignored.
    _types = new boolean[NB_TYPES];
    if (types != null)
      for (int i = 0; i < NB_TYPES && i < types.length; i++)
        _types[i] = types[i];
  }

  public boolean[] getTypes()
  {
    // Returns a copy, so changing it does not alter the panel's state. Only setTypes and
    // copyFromCtrl do that.
    return _types.clone();
  }

  public void copyToCtrl()
  {
    for (int i = 0; i < NB_TYPES; i++)
      if (_checks[i] != null)
        _checks[i].setSelected(_types[i]);
  }

  /**
   * Reads the boxes back into _types. Before create() nothing is read, and the previous types are
   * kept.
   */
  public void copyFromCtrl() throws DialogException
  {
    for (int i = 0; i < NB_TYPES; i++)
      if (_checks[i] != null)
        _types[i] = _checks[i].isSelected();
  }

  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // The boxes are disabled along with the panel; otherwise they would stay clickable while the
    // panel itself is off.
    for (CvtCheckBox check : _checks)
      if (check != null)
        check.setEnabled(enabled);
  }
}
