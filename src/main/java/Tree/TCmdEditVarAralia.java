/*
 * Extends the Aralia variable edit command with two extra properties, Type and AllocValue. Each
 * override appends these two to the base property names, old and new value arrays, and
 * set-property steps, keeping the three arrays aligned by index. The dialog is a TBoxEditVarAralia
 * that this class caches statically.
 */
package Tree;

import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Document;

import Tree.Doc.EventType;
import Tree.Doc.ToolEvent;

import Util.Bean.CvtFloat;

import java.awt.Window;
import java.util.Arrays;

public class TCmdEditVarAralia extends CmdEditVarAralia
{

	/**
	 * Old values are captured in toDlg and new values in fromDlg; the base class's undo and redo
	 * apply them through the overridden property methods.
	 */
	private EventType _oldType, _newType;
	private CvtFloat _oldAlloc, _newAlloc;
	
	public TCmdEditVarAralia(Document doc, ToolEvent grph)
	{
		super(doc, grph);
	}

	@Override
	protected String[] getModifiedProps()
	{
		String origin[] = super.getModifiedProps();
		// Arrays.copyOf adds two slots at the end, so the names land at the same indices as the
		// values appended in getOldValues and getNewValues.
		String dest[] = Arrays.copyOf(origin, origin.length+2);
		dest[origin.length] = "Type";
		dest[origin.length+1] = "AllocValue";
		return dest;
	}
	
	@Override
	protected Object[] getOldValues()
	{
		Object[] origin = super.getOldValues();
		Object[] dest = Arrays.copyOf(origin, origin.length+2);
		dest[origin.length] = _oldType;
		dest[origin.length+1] = _oldAlloc;
		return dest;
	}

	@Override
	protected Object[] getNewValues()
	{
		Object[] origin = super.getNewValues();
		Object[] dest = Arrays.copyOf(origin, origin.length+2);
		dest[origin.length] = _newType;
		dest[origin.length+1] = _newAlloc;
		return dest;
	}

	
	/**
	 * The cached dialog is rebuilt when the refresh code changes or when the current modal window
	 * is no longer its parent.
	 */
	protected static TBoxEditVarAralia  _dlg   = null;
	protected static int          _codeRefresh = -1;

	@Override
	protected TBoxEditVarAralia getDlg()
	{
		
		Window parent = _doc.getAppl().getCurrentModal();
		int newCodeRefresh =_doc.getAppl().getCodeRefresh();
		if (_dlg==null || newCodeRefresh != _codeRefresh || _dlg.getParentWindow()!=parent)
		{
			_dlg = new TBoxEditVarAralia(parent);
			_codeRefresh = newCodeRefresh;
		}
		return _dlg;	
	}

	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) 
	{
		super.toDlg(dlg);
		// The extra fields are written to the dialog returned by getDlg rather than to the dlg
		// parameter.
		_oldType = (EventType)_log.getProperty("Type");
		getDlg()._type = _oldType;
		_oldAlloc = (CvtFloat)_log.getProperty("AllocValue");
		// A missing AllocValue is treated as 0.0, so undo writes 0.0 back rather than null.
		if(_oldAlloc==null)
		{
			_oldAlloc = new CvtFloat(0.0);
		}
		getDlg()._allocation = _oldAlloc.Float();
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg)
	{
		super.fromDlg(dlg);
		_newType = getDlg()._type;
		_newAlloc = new CvtFloat(getDlg()._allocation);
	}

	@Override
	public void redoProperties()
	{
		super.redoProperties();
		_log.setProperty("Type", _newType);
		_log.setProperty("AllocValue", _newAlloc);
	}
	
	@Override
	public void undoProperties()
	{
		super.undoProperties();
		_log.setProperty("Type",_oldType);
		_log.setProperty("AllocValue", _oldAlloc);
	}
	
	
	
}
