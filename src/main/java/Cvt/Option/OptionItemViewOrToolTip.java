/*
 * Edits a two-flag display option with a name label and two check boxes, one for showing the
 * information in the drawing and one for showing it in the tooltip. Each `getComponentValue` call
 * builds a new `ViewOrToolTipOption` from the boxes. Both value methods use the boxes, so they
 * need `initPanel` to have run first.
 */
package Cvt.Option;

import Cvt.Res.ResCvt;

import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.GridBagConstraints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;

/**
 * <p>Description: Option d'affichage d'une information ({@link ViewOrToolTipOption}) : deux cases a
 * cocher, l'une pour l'affichage dans le dessin, l'autre pour l'affichage dans la bulle d'aide.</p>
 */
public class OptionItemViewOrToolTip extends OptionItem
{
	/** Affichage dans le dessin. */
	protected JCheckBox _inInfoCtrl;
	/** Affichage dans la bulle d'aide. */
	protected JCheckBox _inToolTipCtrl;
	/** Libelle de l'option. */
	protected JLabel _nameLbl;

	public OptionItemViewOrToolTip(String ongletName, int optionType, String labelName, String key, String id)
	{
		super(ongletName, optionType, labelName, key, id);
	}

	@Override
	public void initPanel()
	{
		_panel = new CvtJPanel();
		_nameLbl = new JLabel(ResCvt.getString(_labelName));
		// Weight 100 gives the label all the spare width, which keeps both check boxes at the
		// right edge.
		_panel.add(_nameLbl, new GBC(0, 0).setWeight(100, 0).setFill(GridBagConstraints.HORIZONTAL)
				.setAnchor(GridBagConstraints.WEST).setInsets(1, 1, 1, 5));
		_inInfoCtrl = new JCheckBox(ResCvt.getString("GLOBAL_DISPLAY"));
		_panel.add(_inInfoCtrl, new GBC(1, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST).setInsets(1, 5, 1, 5).setFill(GridBagConstraints.NONE));
		_inToolTipCtrl = new JCheckBox(ResCvt.getString("GLOBAL_TOOLTIP"));
		_panel.add(_inToolTipCtrl, new GBC(2, 0).setWeight(0, 0).setAnchor(GridBagConstraints.EAST).setInsets(1, 5, 1, 1).setFill(GridBagConstraints.NONE));
		_optionComponent = _panel;
	}

	@Override
	protected void refreshToolTip()
	{
		super.refreshToolTip();
		// After the inherited refresh, the name label is also passed to `refreshToolTip`.
		refreshToolTip(_nameLbl);
	}

	@Override
	public Object getComponentValue()
	{
		return new ViewOrToolTipOption(_inInfoCtrl.isSelected(), _inToolTipCtrl.isSelected());
	}

	@Override
	protected void setComponentValue(Object val)
	{
		// A null value, or one of another type, falls back to a default-constructed option before
		// the boxes are set.
		ViewOrToolTipOption opt = val instanceof ViewOrToolTipOption ? (ViewOrToolTipOption) val : new ViewOrToolTipOption();
		_inInfoCtrl.setSelected(opt.isDisplayInInfo());
		_inToolTipCtrl.setSelected(opt.isDisplayInToolTip());
	}
}
