package Bool.Cmd;

import Bool.Doc.LambdaComputationMethod;
import Bool.Ihm.LambdaDCCPanel;
import Bool.Res.ResAralia;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdChgOptionDoc;
import Cvt.Document;

/**
 * Lets the user choose the method that computes the failure rate of the common cause failures
 * from the failure rates of the events they impact (document option "Bool"/"LambdaDCCComputation").
 */
public class CmdConfigLambdaCFF extends CmdChgOptionDoc
{
	private static final String OPT_KEY = "Bool";
	private static final String OPT_ID = "LambdaDCCComputation";

	public CmdConfigLambdaCFF(final Document doc)
	{
		super(doc);
	}

	@Override
	public void firstdo()
	{
		final LambdaDCCPanel panel = new LambdaDCCPanel();
		// The stored option must be a LambdaComputationMethod or null; any other type throws a
		// ClassCastException.
		panel.setMethod((LambdaComputationMethod) _doc.getDocOptions().getProperty(OPT_KEY, OPT_ID));
		final DefaultBoxDialogEx box = new DefaultBoxDialogEx(_doc.getAppl().getCurrentModal(), panel);
		box.setTitle(ResAralia.getString("DLG_DCC_LAMBDA_COMPUTATION_OPTION_LABEL"));
		if (!box.DoModal())
		{
			// On cancel the option is left unchanged and super.firstdo is not run.
			withoutEffect = true;
			return;
		}
		// These must be set before super.firstdo, which writes the new value of this option.
		_key = OPT_KEY;
		_id = OPT_ID;
		_newVal = panel.getMethod();
		super.firstdo();
	}
}
