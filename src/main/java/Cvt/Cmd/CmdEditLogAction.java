/*
 * Undoable edit of an action logical's extra properties (category, three dates, creator, verifier
 * and three logical lists), built on top of the parent class's name/ID/description editing. toDlg
 * copies the current property values into the shared dialog and keeps them as old values. fromDlg
 * reads the dialog back into new values and queues attribute-value changes into a private command
 * array. redoProperties and undoProperties swap the properties and move list attachment between
 * old and new lists, and redo and undo replay that command array after the parent's work.
 */
package Cvt.Cmd;

import Cvt.Appl;
import Cvt.Box.BoxEditLogAction;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Util.Bean.CvtLong;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * action pour editer les metaProp d une action
 */
public class CmdEditLogAction extends CmdEditBasicProp {

	/**
	 * Holds the sub-commands: the dialog is given this array in toDlg, and attribute value changes
	 * are added to it in fromDlg. They are undone and redone after the parent's own undo/redo.
	 */
	private CmdArray  _cmds;

	private String _oldCategory,_newCategory;
	private Long _oldPlannedDate,_newPlannedDate;
	private Long _oldRealisedDate,_newRealisedDate;
	private Long _oldVerifDate,_newVerifDate;
	private String _oldCreator,_newCreator;
	private String _oldVerif,_newVerif;
	private FormatLogicals _oldFiles,_newFiles;
	private FormatLogicals _oldLogsImpacted,_newLogsImpacted;
	private FormatLogicals _oldAssumptions,_newAssumptions;

  public CmdEditLogAction(Document doc, Logical log){
    super(doc,log);
	  _cmds = new CmdArray(doc);
  }

	/**
	 * Dialog shared by all instances. getDlg rebuilds it when it is absent, when the application's
	 * refresh code has changed since it was built, or when the current modal window is no longer
	 * its parent.
	 */
	private static BoxEditLogAction __dlg=null;
	private static int __codeRefresh = -1;

	@Override
	protected BoxEditLogAction getDlg(){
		Appl appl = _doc.getAppl();
		Window currentModal = appl.getCurrentModal();
		if(__dlg==null || appl.getCodeRefresh()!=__codeRefresh || __dlg.getParentWindow()!=currentModal){
			__dlg = new BoxEditLogAction(currentModal);
			__codeRefresh = appl.getCodeRefresh();
		}
		return __dlg;
	}


	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg){
		super.toDlg(dlg);
		BoxEditLogAction boxLogAction = ( BoxEditLogAction)dlg;
		_oldCategory =boxLogAction._category =(String)_log.getProperty("Category");
		// Each date is read as a Long only when the property exists, so a missing date stays null
		// instead of going through getLongProperty.
		_oldPlannedDate =boxLogAction._datePlanned =_log.getProperty("Dateplanned")==null?null:_log.getLongProperty("Dateplanned");
		_oldRealisedDate =boxLogAction._dateReal =_log.getProperty("Daterealised")==null?null:_log.getLongProperty("Daterealised");
		_oldVerifDate =boxLogAction._dateVerif =_log.getProperty("Dateverif")==null?null:_log.getLongProperty("Dateverif");
		_oldCreator =boxLogAction._creator =(String)_log.getProperty("Creator");
		 _oldVerif = boxLogAction._verifier =(String)_log.getProperty("Verificator");

		// The old lists are kept only when the property exists. When it is absent, the old field
		// stays null, and undoProperties and redoProperties skip detachs and attachs on it.
		FormatLogicals logsImpacted = _log.getFLProperty("LogsImpacted");
		if(logsImpacted!=null){
			_oldLogsImpacted = logsImpacted;
			boxLogAction._impactedLogs = logsImpacted.getLogicals();
		}

		FormatLogicals assumptions =_log.getFLProperty("Assumptions");
		if(assumptions!=null){
			_oldAssumptions = assumptions;
			boxLogAction._assumptions = assumptions.getLogicals();
		}

		FormatLogicals files = _log.getFLProperty("Files");
		if(files!=null){
			_oldFiles = files;
			boxLogAction._logFiles = files.getLogicals();
		}
		boxLogAction.init(_cmds);  // changer la pile de la dlg par celle de la cmd
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg){
		super.fromDlg(dlg);
		BoxEditLogAction boxLogAction = ( BoxEditLogAction)dlg;
		_newCategory = boxLogAction._category;
		_newPlannedDate = boxLogAction._datePlanned ;
		_newRealisedDate =  boxLogAction._dateReal ;
		_newVerifDate = boxLogAction._dateVerif ;
		_newCreator = boxLogAction._creator;
		_newVerif = boxLogAction._verifier;

		// Each dialog list is copied into a new ArrayList before wrapping, so later changes to the
		// dialog's lists do not reach the new values. The wrappers are created unattached and are
		// attached only in redoProperties.
		_newAssumptions = FormatLogicals.createUnAttachedFormatLogicals(new  ArrayList(boxLogAction._assumptions), _log);
		_newFiles = FormatLogicals.createUnAttachedFormatLogicals(new  ArrayList(boxLogAction._logFiles), _log);
		_newLogsImpacted = FormatLogicals.createUnAttachedFormatLogicals(new  ArrayList(boxLogAction._impactedLogs), _log);
		// Attribute changes are not written here; they go into _cmds as sub-commands and run with
		// it.
		if(boxLogAction._mapAttrsToValues!=null)
			CmdEditVarAralia.changeAttValue(_log,boxLogAction._mapAttrsToValues,_cmds);
		//le reattach sera fait dans redo()
	}

	@Override
	public void undo() {
		// The parent undo runs first, then the sub-commands; redo keeps the same order, parent
		// first and then _cmds.
		super.undo();
		_cmds.undo();
	}

  @Override
  public void redo() {
	  super.redo();
	  _cmds.redo();
  }

	@Override
	protected void undoProperties(){
		super.undoProperties();
		_log.setProperty("Category",_oldCategory);
		// Dates go back into the properties as CvtLong wrappers, and a null old date sets the
		// property to null.
		_log.setProperty("Dateplanned",_oldPlannedDate==null?null:new CvtLong(_oldPlannedDate));
		_log.setProperty("Daterealised",_oldRealisedDate==null?null:new CvtLong(_oldRealisedDate));
		_log.setProperty("Dateverif",_oldVerifDate==null?null:new CvtLong(_oldVerifDate));
		_log.setProperty("Creator",_oldCreator);
		_log.setProperty("Verificator",_oldVerif);

		// The new list is detached before the old one is set back and reattached. The new lists
		// are always non-null here once fromDlg has run, because it creates all three
		// unconditionally.
		_newFiles.detachs();
		_log.setProperty("Files",_oldFiles);
		if(_oldFiles!=null) _oldFiles.attachs();

		_newAssumptions.detachs();
		_log.setProperty("Assumptions",_oldAssumptions);
		if(_oldAssumptions!=null) _oldAssumptions.attachs();

		_newLogsImpacted.detachs();
		_log.setProperty("LogsImpacted",_oldLogsImpacted);
		if(_oldLogsImpacted!=null) _oldLogsImpacted.attachs();
		// Parents are told the data changed once every property has been restored.
		_log.fireParentsUpdateData();

	}

	@Override
	protected void redoProperties(){
		super.redoProperties();
		_log.setProperty("Category",_newCategory);
		_log.setProperty("Dateplanned",_newPlannedDate==null?null:new CvtLong(_newPlannedDate));
		_log.setProperty("Daterealised",_newRealisedDate==null?null:new CvtLong(_newRealisedDate));
		_log.setProperty("Dateverif",_newVerifDate==null?null:new CvtLong(_newVerifDate));
		_log.setProperty("Creator",_newCreator);
		_log.setProperty("Verificator",_newVerif);
		// Mirror of undoProperties: any old list that existed is detached before the new one is
		// set and attached.
		if(_oldFiles!=null) _oldFiles.detachs();
		_log.setProperty("Files",_newFiles);
		_newFiles.attachs();
		if(_oldAssumptions!=null) _oldAssumptions.detachs();
		_log.setProperty("Assumptions",_newAssumptions);
		_newAssumptions.attachs();
		if(_oldLogsImpacted!=null) _oldLogsImpacted.detachs();
		_log.setProperty("LogsImpacted",_newLogsImpacted);
		_newLogsImpacted.attachs();
	}



	@Override
	protected String[] getModifiedProps(){
		// Names extend the parent's list in a fixed order, and getOldValues and getNewValues
		// follow that order index by index. A new property must be added at the same position in
		// all three methods.
		String[] superModifiedProps = super.getModifiedProps();
		List modifiedProps = new ArrayList();
		modifiedProps.addAll(Arrays.asList(superModifiedProps));
		modifiedProps.add("Category");
		modifiedProps.add("Dateplanned");
		modifiedProps.add("Daterealised");
		modifiedProps.add("Dateverif");
		modifiedProps.add("Creator");
		modifiedProps.add("Verificator");
		modifiedProps.add("Files");
		modifiedProps.add("Assumptions");
		modifiedProps.add("LogsImpacted");
		return (String[]) modifiedProps.toArray(new String[modifiedProps.size()]);
	}

	@Override
	protected Object[] getOldValues(){
		Object[] oldValues = super.getOldValues();
		List oldValuesList = new ArrayList();
		oldValuesList.addAll(Arrays.asList(oldValues));

		oldValuesList.add(_oldCategory);
		oldValuesList.add(_oldPlannedDate);
		oldValuesList.add(_oldRealisedDate);
		oldValuesList.add(_oldVerifDate);
		oldValuesList.add(_oldCreator);
		oldValuesList.add(_oldVerif);
		// The order here matches getModifiedProps: Files, Assumptions, LogsImpacted.
		oldValuesList.add(_oldFiles);
		oldValuesList.add(_oldAssumptions);
		oldValuesList.add(_oldLogsImpacted);
		return oldValuesList.toArray();
	}

	@Override
	protected Object[] getNewValues(){
		// Same order as getModifiedProps, after the parent's values. Dates appear here as Long,
		// while the properties themselves hold CvtLong.
		Object[] newValues = super.getNewValues();
		List newValuesList = new ArrayList();
		newValuesList.addAll(Arrays.asList(newValues));

		newValuesList.add(_newCategory);
		newValuesList.add(_newPlannedDate);
		newValuesList.add(_newRealisedDate);
		newValuesList.add(_newVerifDate);
		newValuesList.add(_newCreator);
		newValuesList.add(_newVerif);
		newValuesList.add(_newFiles);
		newValuesList.add(_newAssumptions);
		newValuesList.add(_newLogsImpacted);
		return newValuesList.toArray();
	}

}
