package Bool.Cmd;

import Bool.Computation.Ihm.AlbiziaAdvancedCfgPanel;
import Bool.Res.ResAralia;

import Computation.CmdEditCAParams;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;

import Util.BoxDialog.BoxDialogEX;

/**
 * Edits the advanced settings of the boolean engine (truncations of the BDD, heuristic of the
 * order of the variables...) of the document, or of a case analysis.
 */
public class CmdChangeAlbiziaCfgAdv extends CmdEditCAParams
{
	private AlbiziaAdvancedCfgPanel _panel;

	public CmdChangeAlbiziaCfgAdv(final Document doc)
	{
		super(doc);
	}

	@Override
	protected String[] getOptionsKeys()
	{
		return new String[] { "Aralia" };
	}

	@Override
	protected BoxDialogEX getDlg()
	{
		// A new panel is made for each dialog, and toDlg and fromDlg use it. getDlg must therefore
		// run before them.
		_panel = new AlbiziaAdvancedCfgPanel();
		final DefaultBoxDialogEx dlg = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), _panel);
		dlg.setTitle(ResAralia.getString("MENU_DATA_AND_COMPUTE_CONFIG_BDD_ADV"));
		return dlg;
	}

	@Override
	protected void toDlg(final BoxDialogEX box)
	{
		// the panel edits a copy: cancelling leaves the options unchanged
		_panel.setOptions(_oldOptions.clone());
	}

	@Override
	protected void fromDlg(final BoxDialogEX box)
	{
		// The options are those of the edited copy, so the old options stay intact for undo.
		_newOptions = _panel.getOptions();
	}
}
