package Bool.Law;

import Bool.Computation.AlbiziaEngineManager;
import Bool.Res.ResAralia;

import Cvt.Cmd.CmdArray;
import Cvt.Law.DefaultParamsPanel;
import Cvt.Law.LawManager;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogCst;
import Cvt.Logical.Logical;

import Util.Swing.CvtOptionPane;

import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Panel of the parameters of the Aralia laws: one line per parameter, whose value is a number or
 * an expression of the parameters of the model (and of the functions of the boolean engine). The
 * button of a line inserts a parameter of the model in its field.
 */
public class ArlParamsPanel extends DefaultParamsPanel
{
	private static final long serialVersionUID = 1L;

	/** Target of the expressions of the parameters of the laws (see Bool.Parsing.ParamCompiler). */
	protected static final int EXPRESSION_TARGET = 347;

	/**
	 * @param lawManager the law manager
	 * @param mng the data manager of the model
	 * @param cmds receives the commands of the creation of the parameters
	 */
	public ArlParamsPanel(final LawManager lawManager, final DataManager mng, final CmdArray cmds)
	{
		super(lawManager, mng, cmds);
	}

	/**
	 * @return the names of the parameters of the model, then the functions of the engine
	 */
	@Override
	protected Collection getautoCompleteListFromParam(final int paramID)
	{
		// A list of Object, so that the engine functions can follow the parameter names.
		final List<Object> names = new ArrayList<>(getParameterNames());
		names.addAll(AlbiziaEngineManager.getFunctions());
		return names;
	}

	private List<String> getParameterNames()
	{
		final List<String> names = new ArrayList<>();
		if (_datamanager == null)
			return names;
		for (final Iterator<? extends Logical> it = _datamanager.iterator(LogCst.DATA_TYPE); it.hasNext();)
			names.add(String.valueOf(it.next().getProperty("Name")));
		return names;
	}

	/**
	 * Lets the user choose a parameter of the model and inserts it in the field of the line.
	 */
	@Override
	protected void paramClic(final int idx)
	{
		final List<String> names = getParameterNames();
		// Also guards names.get(0), the default choice below.
		if (names.isEmpty())
		{
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		final Object choice = CvtOptionPane.showInputDialog(this, ResAralia.getString("DLG_LAW_CHOOSE_PARAMETER"),
				ResAralia.getString("DLG_LAW_CHOOSE_PARAMETER"), CvtOptionPane.QUESTION_MESSAGE, null,
				names.toArray(), names.get(0));
		// A null choice leaves the field unchanged.
		if (choice == null)
			return;
		final String current = getCurrentData(idx);
		final String name = AlbiziaEngineManager.quote(choice.toString());
		// A blank field is replaced by the name; otherwise the name is appended directly after the
		// current text, with no separator.
		setCurrentData(idx, current.trim().isEmpty() ? name : current + name, null, false);
	}

	@Override
	protected int getParserType(final int idx)
	{
		// Every line is parsed with the same target, whatever its index.
		return EXPRESSION_TARGET;
	}

	/**
	 * The parameters of the laws use only the parameters of the model.
	 */
	@Override
	protected boolean compileOnlyCst(final int idx)
	{
		return true;
	}
}
