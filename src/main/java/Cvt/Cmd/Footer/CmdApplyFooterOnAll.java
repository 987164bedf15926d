/*
 * Applies a reference page's size, logo, proportional flag and cached state to the other pages
 * collected from the logical manager, as one undoable command. The constructor resolves the
 * reference's logical page through the mediator. firstdo runs one subcommand per needed change and
 * records each in _cmds, which undo and redo replay before flagging the reference's cached image
 * for refresh.
 */
package Cvt.Cmd.Footer;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditGraphDimension;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.File.Wrapper.WrapperImg;
import Cvt.Graphic.ToolPage;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogPage;

import Util.Bean.CvtBool;
import Util.Collection.TreeRank;

/**
 ** Applique la reference d'un footer a tous les autres
 */
public class CmdApplyFooterOnAll
        extends Command
{
	/**
	 * Every subcommand run by firstdo, in run order, so that undo and redo reverse or repeat them
	 * as a whole.
	 */
	private CmdArray _cmds;
	/**
	 ** le footer de reference
	 */
	private ToolPage _ref;
	/**
	 ** le plogi de reference
	 */
	private LogPage _refLog;

	/**
	 ** ctor
	 */
	public CmdApplyFooterOnAll(Document doc, ToolPage ref)
	{
		super(doc);
		_ref = ref;
		_refLog = (LogPage) doc.getMediator().getLogical(_ref);
		_cmds = new CmdArray(doc);
	}

	@Override
	public void firstdo()
	{
		Document doc = getDoc();
		TreeRank collec = doc.getLogicalManager().collect(111);
		// Captured before the reference may be marked cached below, so it reflects the reference's
		// original state.
		boolean isCached = _refLog.isCached();
		if (!isCached)
		{
			CmdLogChgDataProperty cmdCached = new CmdLogChgDataProperty(doc, _refLog, "IsCached", new CvtBool(true));
			cmdCached.firstdo();
			_cmds.add(cmdCached);
		}

		//pour les logical
		for (Object obj : collec)
		{
			LogPage logPage = (LogPage) obj;
			ToolPage toolPage = (ToolPage) doc.getMediator().getGraph(logPage);
			// Pages already cached are skipped only when the reference was cached too; if the
			// reference was not cached, every page except the reference itself is updated.
			if ((_ref == toolPage) || (logPage.isCached() && isCached))
			{
				continue;
			}
			// Each subcommand is run at once and then stored, so later steps see the page already
			// resized.
			CmdEditGraphDimension cmd = new CmdEditGraphDimension(doc, toolPage, _ref.getWidth(), _ref.getHeight());
			cmd.firstdo();
			_cmds.add(cmd);
			Command resizePageCmd = FooterUtils.getCmdResizePage(_doc, _page, toolPage);
			if (resizePageCmd != null)
			{
				resizePageCmd.firstdo();
				_cmds.add(resizePageCmd);
			}
			//logo
			if (logPage.getCachedData() != _refLog.getCachedData())
			{
				CmdLogModifierFormatLogical cmdChgLogo = new CmdLogModifierFormatLogical(_doc, logPage, "Logo",
						FormatLogicals.createUnAttachedFormatLogicals(_refLog.getCachedData(), logPage));
				cmdChgLogo.firstdo();
				_cmds.add(cmdChgLogo);
			}
			//proportional
			if (logPage.getBoolProperty("Proportional") != _refLog.getBoolProperty("Proportional"))
			{
				CmdLogChgDataProperty cmdFile = new CmdLogChgDataProperty(_doc, logPage, "Proportional", new CvtBool(_refLog.isBoolProperty("Proportional")));
				cmdFile.firstdo();
				_cmds.add(cmdFile);
			}
			// is cached
			if (!logPage.isCached())
			{
				CmdLogChgDataProperty cmdCached = new CmdLogChgDataProperty(doc, logPage, "IsCached", new CvtBool(true));
				cmdCached.firstdo();
				_cmds.add(cmdCached);
			}
		}
		// Done after all changes and again in undo and redo so the reference image is refreshed in
		// each direction.
		if (_refLog.isWithCachedData())
		{
			((WrapperImg) _refLog.getCachedData().getWrapper()).setNeedRefresh(true);
		}
	}

	@Override
	public void undo()
	{
		_cmds.undo();
		if (_refLog.isWithCachedData())
		{
			((WrapperImg) _refLog.getCachedData().getWrapper()).setNeedRefresh(true);
		}
	}

	@Override
	public void redo()
	{
		_cmds.redo();
		if (_refLog.isWithCachedData())
		{
			((WrapperImg) _refLog.getCachedData().getWrapper()).setNeedRefresh(true);
		}
	}

	@Override
	public boolean isUndoable()
	{
		return true;
	}
}
