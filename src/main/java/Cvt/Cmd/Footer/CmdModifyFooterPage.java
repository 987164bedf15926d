package Cvt.Cmd.Footer;

import Cvt.Box.AddFooterPagePanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.CmdEditGraphDimension;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogCopyFromLog;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.File.LogFile;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolPage;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogPage;
import Cvt.View;

import Util.Bean.CvtBool;

/**
 ** Commande qui permet de modifier un Footer Page
 */
public class CmdModifyFooterPage
        extends Command
{
	/**
	 ** liste de commandes
	 */
	private final CmdArray _cmds;
	/**
	 ** le logPage a modifier, si null creation d'un footer
	 */
	private LogPage _logPage;

	/**
	 ** On doit rafraichir le page lors du undo/redo
	 **/
	public static final int NEED_REFRESH = 0;
	/**
	 ** On ne doit pas rafraichir le page lors du undo/redo
	 **/
	public static final int NO_REFRESH = 1;

	private int _needRefresh = -1;
	/**
	 ** boite de dialogue affichee pour modifier un footer
	 */
	private static DefaultBoxDialogEx __footerBox = null;

	/**
	 ** ctor
	 */
	public CmdModifyFooterPage(Document doc)
	{
		this(doc, null);
	}

	/**
	 ** ctor
	 */
	public CmdModifyFooterPage(Document doc, LogPage logPage)
	{
		super(doc);
		_logPage = logPage;
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		// The dialog is shared, and getBox ties its panel to this command's _cmds before it is
		// shown.
		DefaultBoxDialogEx box = getBox(getDoc(), _page);
		AddFooterPagePanel panel = (AddFooterPagePanel) box.getPanel();
		// The first footer with a cached image serves as the template. When it is null, a new
		// footer only gets its default initialize().
		LogPage ref = LogPage.getFirstFooterWithCachedImg(_doc);
		// A null _logPage means creation, and createFooter assigns it, so later steps always have
		// a log.
		if (_logPage == null)
		{
			// creation
			ToolPage newFooter = createFooter();
			if (ref != null)
			{
				copyRefPropsOnLog(ref);
				copyRefPropsOnTool(newFooter, ref);
				Command resizePageCmd = FooterUtils.getCmdResizePage(_doc, _page, newFooter);
				if (resizePageCmd != null)
				{
					resizePageCmd.firstdo();
					_cmds.add(resizePageCmd);
				}
			}
			else
			{
				newFooter.initialize();
			}
			// we scroll to see the new footer
			View view = getDoc().getAppl().getView();
			// Scroll to the new footer so it is visible while the dialog is open.
			view.scrollRectToVisible(newFooter.getMainRect().getBounds());
		}
		copyToCtrl(panel);
		// Reference values are captured before the dialog so they can be compared with the user's
		// choices afterwards. With no reference or no logo they stay null.
		Boolean proportionnalRef = ref != null ? ref.getBoolProperty("Proportional") : null;
		FormatLogicals fl = ref != null ? ref.getFLProperty("Logo") : null;
		LogFile fileRef = fl != null ? (LogFile) fl.getFirstLogical() : null;

		if (!box.DoModal())
		{
			// On cancel, the commands already run, such as footer creation and resize, are rolled
			// back and the command is marked as having no effect.
			_cmds.undo();
			withoutEffect = true;
			return;
		}

		// set on _logPage
		copyFromCtrl(panel);
		LogFile newLogFile = panel._imgFileLog;
		boolean newProportional = panel._isProportional;
		// mark dirty
		if (ref != null && _logPage.isCached() && ((newLogFile != fileRef) || (newProportional != proportionnalRef)))
		{
			CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(getDoc(), _logPage, "IsCached", new CvtBool(false));
			cmd.firstdo();
			_cmds.add(cmd);
		}
	}

	@Override
	public void undo()
	{
		_cmds.undo();
	}

	@Override
	public void redo()
	{
		_cmds.redo();
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}

	/**
	 ** cree le panel (qui est dans une boite de dialogue)
	 */
	public AddFooterPagePanel createFooterPanel()
	{
		return new AddFooterPagePanel();
	}

	/**
	 ** cree un nouveau footer
	 */
	private ToolPage createFooter()
	{
		ToolPage toolPage = new ToolPage();
		CmdCreateLogicalUtil cmdCreateLog = new CmdCreateLogicalUtil(_doc, toolPage);
		cmdCreateLog.setCurrentPage(_doc.getCurrentPage());
		cmdCreateLog.firstdo();
		_cmds.add(cmdCreateLog);

		// The created log becomes the target of every later property command.
		_logPage = (LogPage) cmdCreateLog.getCreatedLog();
		return toolPage;
	}

	/**
	 ** copie les propriete du reference log sur le nouveau log
	 */
	private void copyRefPropsOnLog(LogPage ref)
	{
		CmdLogCopyFromLog cmd = new CmdLogCopyFromLog(_doc);
		cmd.setCurrentPage(_page);
		cmd.setReferenceLog(ref);
		cmd.setToBeModifiedLog(_logPage);
		cmd.firstdo();
		// A copy that changed nothing is not recorded, which keeps the undo list free of empty
		// steps.
		if (!cmd.noEffect())
		{
			_cmds.add(cmd);
		}
	}

	/**
	 ** copie les props du reference footer sur le nouveau footer
	 */
	private void copyRefPropsOnTool(ToolPage newFooter, LogPage ref)
	{
		ToolPage toolPageRef = (ToolPage) getDoc().getMediator().getGraph(ref);
		CmdEditGraphDimension cmd = new CmdEditGraphDimension(_doc, newFooter, toolPageRef);
		cmd.firstdo();
		_cmds.add(cmd);
		// set the parent
		newFooter.setParentPage(_page);
	}

	/**
	 ** copie de _logPage (DataProperty) vers le controle d'edition
	 */
	private void copyToCtrl(AddFooterPagePanel panel)
	{
		panel._description = _logPage.getProperty("Desc").toString();
		panel._source = _logPage.getProperty("DatasourceFooter").toString();
		panel._revision = _logPage.getProperty("Revision").toString();
		panel._isProportional = _logPage.getBoolProperty("Proportional");
		FormatLogicals fl = _logPage.getFLProperty("Logo");
		panel._imgFileLog = fl != null ? (LogFile) fl.getFirstLogical() : null;
	}

	/**
	 ** copie du controle d'edition (DataProperty) vers _logPage
	 */
	private void copyFromCtrl(AddFooterPagePanel panel)
	{
		// Each property is its own recorded command, so undo restores all five values, including
		// the logo.
		CmdLogChgDataProperty cmd = new CmdLogChgDataProperty(_doc, _logPage, "Desc", panel._description);
		cmd.firstdo();
		_cmds.add(cmd);
		cmd = new CmdLogChgDataProperty(_doc, _logPage, "DatasourceFooter", panel._source);
		cmd.firstdo();
		_cmds.add(cmd);
		cmd = new CmdLogChgDataProperty(_doc, _logPage, "Revision", panel._revision);
		cmd.firstdo();
		_cmds.add(cmd);
		cmd = new CmdLogChgDataProperty(_doc, _logPage, "Proportional", new CvtBool(panel._isProportional));
		cmd.firstdo();
		_cmds.add(cmd);
		CmdLogModifierFormatLogical cmdChgLogo = new CmdLogModifierFormatLogical(_doc, _logPage, "Logo", FormatLogicals.createUnAttachedFormatLogicals(panel._imgFileLog, _logPage));
		cmdChgLogo.firstdo();
		_cmds.add(cmdChgLogo);
	}

	protected int __codeRefresh = -1;

	/**
	 ** Methode factory de boite de dialogue
	 */
	private final DefaultBoxDialogEx getBox(Document doc, Page page)
	{
		// One dialog is kept across commands and rebuilt only when none exists yet or the
		// application reports it needs a refresh.
		if (__footerBox == null || doc.getAppl().needRefresh(__footerBox, __codeRefresh))
		{
			
			__footerBox = new DefaultBoxDialogEx(doc.getAppl().getFrame(), createFooterPanel());
		}

		AddFooterPagePanel panel = (AddFooterPagePanel) __footerBox.getPanel();
		// Re-initialised on every call because the shared panel must point at the current document
		// and command list.
		panel.init(doc, _cmds);
		return __footerBox;
	}
}
