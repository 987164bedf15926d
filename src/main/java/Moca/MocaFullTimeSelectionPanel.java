package Moca;

import Cvt.Document;

import Util.Exception.DialogException;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtTimeSelectionPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Choix des instants de calcul Moca : les instants (liste "at ..." ou iteration "from a to b step
 * s"), leur unite de temps, et leur type : la valeur a l'instant exact, juste avant l'instant
 * (t-) ou juste apres (t+). Voir {@link MocaOptions#getConvertedComputeString(String, Long,
 * TimeUnit)}.
 */
@SuppressWarnings("serial")
public class MocaFullTimeSelectionPanel extends CvtTimeSelectionPanel
{
  /** Libelles des types d'instants, dans l'ordre des valeurs 0, 1, 2 */
  private static final String[] TYPE_KEYS = { "DLG_DATABOX_TIMES_TYPE_EXACT", "DLG_DATABOX_TIMES_TYPE_BEFORE", "DLG_DATABOX_TIMES_TYPE_AFTER" };

  private Document _doc = null;
  /**
   * Defaults used until the setters are called: exact instants, in hours.
   */
  private Long _timeType = Long.valueOf(MocaOptions.TIMES_TYPE_EXACT);
  private String _timeUnit = TimeUnit.HOUR.name();

  private JComboBox<String> _typeCombo;
  private JComboBox<TimeUnit> _unitCombo;

  public MocaFullTimeSelectionPanel()
  {
    super();
  }

  /** @param doc le document (ses options donnent l'unite par defaut), ou null */
  public void setDocument(Document doc)
  {
    _doc = doc;
  }

  public Document getDocument()
  {
    return _doc;
  }

  /** @param timeType le type des instants (0 exact, 1 juste avant, 2 juste apres) */
  public void setTimeType(Long timeType)
  {
    // Null means exact instants, never a null type.
    _timeType = (timeType == null) ? Long.valueOf(MocaOptions.TIMES_TYPE_EXACT) : timeType;
  }

  public Long getTimeType()
  {
    return _timeType;
  }

  /** @param timeUnit le nom de l'unite des instants ({@link TimeUnit#name()}) */
  public void setTimeUnit(String timeUnit)
  {
    // Null falls back to the hour, so getTimeUnit never returns null.
    _timeUnit = (timeUnit == null) ? TimeUnit.HOUR.name() : timeUnit;
  }

  public String getTimeUnit()
  {
    return _timeUnit;
  }

  @Override
  public void create(boolean atOnly, boolean withDefault)
  {
    super.create(atOnly, withDefault);
    // The combos exist only after create. copyToCtrl and copyFromCtrl test them for null, so they
    // also work before create.
    _typeCombo = new JComboBox<String>();
    for (String key : TYPE_KEYS)
      _typeCombo.addItem(ResMoca.getString(key));
    _unitCombo = new JComboBox<TimeUnit>(TimeUnit.getUsualUnits());
    _unitCombo.setRenderer(new javax.swing.DefaultListCellRenderer()
    {
      @Override
      public Component getListCellRendererComponent(javax.swing.JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
      {
        // The list shows the unit's description, but the item stays a TimeUnit so that
        // copyFromCtrl can store its name().
        Object shown = (value instanceof TimeUnit) ? ((TimeUnit)value).getDesc() : value;
        return super.getListCellRendererComponent(list, shown, index, isSelected, cellHasFocus);
      }
    });
    JPanel options = new CvtJPanel(new GridBagLayout());
    options.add(new JLabel(ResMoca.getString("DLG_DATABOX_TIMES_UNIT")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    options.add(_unitCombo, new GBC(1, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    options.add(new JLabel(ResMoca.getString("DLG_DATABOX_TIMES_TYPE")), new GBC(2, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
    options.add(_typeCombo, new GBC(3, 0).setAnchor(GBC.WEST).setWeight(100, 0).setInsets(5).setFill(GBC.NONE));
    add(options, new GBC(0, 10).setAnchor(GBC.WEST).setWeight(100, 0).setFill(GBC.HORIZONTAL));
  }

  @Override
  public void copyToCtrl()
  {
    super.copyToCtrl();
    if (_typeCombo != null)
    {
      // The index is clamped to the combo, e.g. a type of 5 selects index 2 and -1 selects index
      // 0.
      int idx = (int)Math.max(0, Math.min(TYPE_KEYS.length - 1, _timeType.longValue()));
      _typeCombo.setSelectedIndex(idx);
    }
    if (_unitCombo != null)
      _unitCombo.setSelectedItem(TimeUnit.getUnit(_timeUnit));
  }

  @Override
  public void copyFromCtrl() throws DialogException
  {
    super.copyFromCtrl();
    if (_typeCombo != null && _typeCombo.getSelectedIndex() >= 0)
      _timeType = Long.valueOf(_typeCombo.getSelectedIndex());
    if (_unitCombo != null && _unitCombo.getSelectedItem() instanceof TimeUnit)
      _timeUnit = ((TimeUnit)_unitCombo.getSelectedItem()).name();
  }

  /** Active ou desactive tous les controles */
  @Override
  public void setEnabled(boolean enabled)
  {
    super.setEnabled(enabled);
    // Enabling a container does not reach its children, so the whole tree is walked, including the
    // nested options panel.
    setEnabled(this, enabled);
    if (enabled)
      updateRadios();
  }

  private static void setEnabled(Container container, boolean enabled)
  {
    for (Component comp : container.getComponents())
    {
      comp.setEnabled(enabled);
      if (comp instanceof Container)
        setEnabled((Container)comp, enabled);
    }
  }
}
