/*
 * Edits the options of group "Aralia" that drive the UFI computation: the two "UFINorm..." check
 * boxes with their "MIFTypeUFI..." algorithm combos, and "UFIWithoutInit". setOptions must be
 * given the options before copyToCtrl or copyFromCtrl runs, and doCreate must build the controls
 * before either is used. copyToCtrl fills the controls from the options and copyFromCtrl writes
 * them back. Each check box enables the algorithm combo beside it.
 */
package Bool.Computation.Ihm;

import Bool.Res.ResAralia;

import Cvt.Box.BoxDialogEXPanel;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Exception.DialogException;
import Util.Swing.GBC;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Configuration of the computation of the failure frequency w (UFI): for the part of the systems
 * above the initiators and for the normal part, w computed on the BDD or through the Birnbaum
 * factor with a chosen algorithm; and whether only the initiators start the failures.
 */
public class UFIConfigPanel extends BoxDialogEXPanel
{
	private static final long		serialVersionUID	= 1L;

	/**
	 * Null until setOptions is called; copyToCtrl and copyFromCtrl read and write it without a
	 * check.
	 */
	private OptionsToolsInterface	_options;

	private JCheckBox				_initNormCtrl;
	private MIFAlgoComboBox			_initAlgoCtrl;
	private JCheckBox				_normalNormCtrl;
	private MIFAlgoComboBox			_normalAlgoCtrl;
	private JCheckBox				_withoutInitCtrl;

	public UFIConfigPanel()
	{
		super();
	}

	@Override
	public String getTitle()
	{
		return ResAralia.getString("DLG_DATABOX_PROBAW_CONFIG");
	}

	@Override
	public void doCreate()
	{
		_initNormCtrl = new JCheckBox(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF"));
		_initAlgoCtrl = new MIFAlgoComboBox();
		// Ticking or clearing the box turns the combo of the initiator part on or off.
		_initNormCtrl.addItemListener(e -> refreshEnableState());
		_withoutInitCtrl = new JCheckBox(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_UFI_WITHOUT"));
		final JPanel initPanel = new JPanel(new java.awt.GridBagLayout());
		initPanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_INITIATOR_PART_TITLE")));
		initPanel.add(_initNormCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		initPanel.add(_initAlgoCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		initPanel.add(_withoutInitCtrl, new GBC(0, 1, 2, 1).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));

		_normalNormCtrl = new JCheckBox(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_MIF"));
		_normalAlgoCtrl = new MIFAlgoComboBox();
		_normalNormCtrl.addItemListener(e -> refreshEnableState());
		final JPanel normalPanel = new JPanel(new java.awt.GridBagLayout());
		normalPanel.setBorder(BorderFactory.createTitledBorder(ResAralia.getString("DLG_DATABOX_UFI_CONFIG_NORMAL_PART_TITLE")));
		normalPanel.add(_normalNormCtrl, new GBC(0, 0).setAnchor(GBC.WEST).setFill(GBC.NONE).setInsets(5).setWeight(0, 0));
		normalPanel.add(_normalAlgoCtrl, new GBC(1, 0).setAnchor(GBC.WEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));

		add(initPanel, new GBC(0, 0).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		add(normalPanel, new GBC(0, 1).setAnchor(GBC.NORTHWEST).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(5));
		// This empty panel takes the extra space (weight 100 on both axes), so the two titled
		// panels stay at the top.
		add(new JPanel(), new GBC(0, 2).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/**
	 * Each combo is enabled only while its check box is ticked, since the chosen algorithm is used
	 * only then.
	 */
	private void refreshEnableState()
	{
		_initAlgoCtrl.setEnabled(_initNormCtrl.isSelected());
		_normalAlgoCtrl.setEnabled(_normalNormCtrl.isSelected());
	}

	@Override
	public void copyToCtrl()
	{
		_initNormCtrl.setSelected(_options.isProperty("Aralia", "UFINormInit"));
		// The algorithm is stored as a long and cast to int for the combo; copyFromCtrl stores
		// getAlgo back under the same key.
		_initAlgoCtrl.setSelectedItemCvt((int) _options.getLongProperty("Aralia", "MIFTypeUFIInit"));
		_normalNormCtrl.setSelected(_options.isProperty("Aralia", "UFINormNormal"));
		_normalAlgoCtrl.setSelectedItemCvt((int) _options.getLongProperty("Aralia", "MIFTypeUFINormal"));
		_withoutInitCtrl.setSelected(_options.isProperty("Aralia", "UFIWithoutInit"));
		// Swing fires an item event only when setSelected changes the state, so when a box keeps
		// its value the listeners do not run and the combos are refreshed here.
		refreshEnableState();
		packParentBox();
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		_options.setProperty("Aralia", "UFINormInit", _initNormCtrl.isSelected());
		_options.setProperty("Aralia", "MIFTypeUFIInit", _initAlgoCtrl.getAlgo());
		_options.setProperty("Aralia", "UFINormNormal", _normalNormCtrl.isSelected());
		_options.setProperty("Aralia", "MIFTypeUFINormal", _normalAlgoCtrl.getAlgo());
		_options.setProperty("Aralia", "UFIWithoutInit", _withoutInitCtrl.isSelected());
	}

	/**
	 * @param options the options edited (a copy)
	 */
	public void setOptions(final OptionsToolsInterface options)
	{
		_options = options;
	}

	/**
	 * @return the options edited
	 */
	public OptionsToolsInterface getOptions()
	{
		return _options;
	}
}
