/*
 * Edits a state node and its state logical together. Type, KofN, CCE and behaviour live on the
 * DLogStateNode; description, character, CCE description and consequence data live on the
 * DLogState. toDlg copies both into the dialog and keeps the old consequence coefficients. fromDlg
 * runs one sub-command per property at once and collects them in _innerCmds for the inherited undo
 * and redo, committing attribute changes last and rolling everything back if one is rejected.
 */
package Risk.Cmd;

import Bool.Doc.LogConsequence;
import Bool.Doc.MatrixCoeff;

import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Box.BoxEditLogNameIDDesc;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdEditVarAralia;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogModifierFormatLogical;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.LogLink;

import ETree.Box.EPanelEditCoeff;
import ETree.Cmd.ECmdUpdateConsequenceName;
import ETree.Doc.StateCharacter;

import Risk.Box.DBoxEditState;
import Risk.Doc.DLogLink;
import Risk.Doc.DLogState;
import Risk.Doc.DLogStateNode;
import Risk.Doc.StateBehavior;

import Util.Bean.CvtBool;
import Util.Bean.CvtColor;
import Util.Bean.CvtFloat;
import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Logging.Loggeur;

import java.awt.Color;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.JTable;

public class DCmdEditState extends DCmdEditVarAralia {

	private DLogStateNode _logNode;
	
	public DCmdEditState(Document doc, DLogStateNode logNode) {
		// The inherited edit works on the state logical, while _logNode keeps the node for
		// node-level properties.
		super(doc, logNode.getState());
		_logNode = logNode;
	}
	
	private static DBoxEditState _dlg = null;
	private static int _codeRefresh = -1;
	
	@Override
	protected BoxEditLogNameIDDesc getDlg() {
		Appl appl = _doc.getAppl();
		// The static dialog is recreated whenever the application reports it needs a refresh.
		if( appl.needRefresh(_dlg, _codeRefresh) ) {
			_dlg = new DBoxEditState(appl.getCurrentModal());
			_codeRefresh = appl.getCodeRefresh();
		}

		return _dlg;
	}


	
	@Override
	protected void toDlg(BoxEditLogNameIDDesc dlg) {
		super.toDlg(dlg);
		DBoxEditState box = (DBoxEditState) dlg;
		
		DLogStateNode logNode = _logNode;
		DLogState log = (DLogState) _log;
		box._type = logNode.getType();
		box._koon = logNode.getLongProperty("KofN");
		box._cce = logNode.isBoolProperty("CCE");

		box._behavior = (StateBehavior) logNode.getProperty("BehaviorState");
		
		box._desc = (String) log.getProperty("Desc");
		box._character = (StateCharacter) log.getProperty("Character");
		box._cceDesc = (String) log.getProperty("CCEDescription");
		
		//coeffs
		LogConsequence csq = log.getConsequence();
		// The coefficient map is fetched once as the baseline in _oldCoeffs and again for the
		// dialog to edit; fromDlg passes both to EPanelEditCoeff.getModificationCmd.
		_oldCoeffs = EPanelEditCoeff.getMapCoeffs(_doc, csq);
		box._coeffs = EPanelEditCoeff.getMapCoeffs(_doc, csq);
		// Without a consequence there is no colour, and fromDlg skips the coefficient, colour and
		// consequence name changes.
		if (csq != null) {
			box._col = (Color) csq.getProperty("Color");
		}else {
			box._col = null;
		}

		box.init(_doc.getLogicalManager(), _innerCmds, logNode, log);
	}

	@Override
	protected void fromDlg(BoxEditLogNameIDDesc dlg) {
		super.fromDlg(dlg);
		DBoxEditState box = (DBoxEditState) dlg;

		DLogStateNode logNode = _logNode;
		DLogState log = (DLogState) _log;

		// CCE Description
		String newDesc2 = box._cceDesc;
		CmdLogChgDataProperty cmdDesc2 = new CmdLogChgDataProperty(_doc, log, "CCEDescription", newDesc2);
		cmdDesc2.firstdo();
		_innerCmds.add(cmdDesc2);

		// states characters
		StateCharacter newCharacter = box._character;
		DCmdLogModifierStateCharacter cmdChar = new DCmdLogModifierStateCharacter(_doc, log, newCharacter);
		cmdChar.firstdo();
		_innerCmds.add(cmdChar);


		//coeffs
		_newCoeffs = box._coeffs;
		LogConsequence csq = log.getConsequence();
		if (csq != null) {
			CmdArray cmdUpdateCoeffs = EPanelEditCoeff.getModificationCmd(_doc, csq, _oldCoeffs, _newCoeffs);
			_innerCmds.add(cmdUpdateCoeffs);

			CmdLogChgDataProperty cmdCol = new CmdLogChgDataProperty(_doc, csq, "Color", box._col == null ? null : new CvtColor(box._col));
			cmdCol.firstdo();
			_innerCmds.add(cmdCol);
		}
		
		//TOOLNODE ===========================================
		// Behavior
		StateBehavior newBehavior = box._behavior;
		CmdLogChgDataProperty cmdBehavior = new CmdLogChgDataProperty(_doc, logNode, "BehaviorState", newBehavior);
		cmdBehavior.firstdo();
		_innerCmds.add(cmdBehavior);

		CmdLogChgDataProperty cmdType = new CmdLogChgDataProperty(_doc, logNode, "Type", box._type);
		cmdType.firstdo();
		_innerCmds.add(cmdType);

		CmdLogChgDataProperty cmdKoon = new CmdLogChgDataProperty(_doc, logNode, "KofN", new CvtLong(box._koon));
		cmdKoon.firstdo();
		_innerCmds.add(cmdKoon);

		CmdLogChgDataProperty cmdCCE = new CmdLogChgDataProperty(_doc, logNode, "CCE", new CvtBool(box._cce));
		cmdCCE.firstdo();
		_innerCmds.add(cmdCCE);

		EvaluateHelper helper = _logNode.getDoc().getLogicalManager().getEvaluateHelper();
		// Probabilities are only touched when the node has outgoing links. Table row i is matched
		// to out link i, so rows must follow the order of getOutLinks; column 1 holds the
		// probability text.
		if(logNode.getCountNext() > 0) {
			JTable table = box._stateOutputsPanel.getOutputsTable();
			if(box._stateOutputsPanel.withProbaOnOutputs()) { //proba
				for(int row = 0 ; row < table.getRowCount() ; row++) {
					DLogLink link = (DLogLink) logNode.getOutLinks().get(row);
					String oldValStr = link.getFLProperty("Proba").getFormatedText();
					String newValStr = (String) table.getModel().getValueAt(row, 1);
					// If evaluation fails, the error is logged and newVal stays -1, so -1 is what
					// gets compared.
					double newVal = -1;
					try {
						newVal = helper.evaluate(newValStr);
					} catch (GrifException error) {
						Loggeur.log(Level.SEVERE, error.getMessage());
					}
					
					// A command is created when the evaluated value differs, or when the text does
					// not match CvtFloat.NUMBER_PATTERN and differs from the stored text. Example:
					// stored text 0.5, proba 0.5, cell p1 evaluating to 0.5; the values are equal,
					// but if p1 does not match the pattern it differs from 0.5, so the expression
					// is stored.
					if((newVal != link.getProba()) || !CvtFloat.NUMBER_PATTERN.matcher(newValStr).matches() && !newValStr.equals(oldValStr))
					{
						CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(logNode.getDoc(), link, "Proba", new FormatLogicals(newValStr));
						cmd.firstdo();
						_innerCmds.add(cmd);						
					}
				}
			}else { // no proba (outputs = 1)
				// Without probabilities on outputs, every out link is set to 1.0, skipping links
				// already at 1.0.
				for(LogLink link : logNode.getOutLinks()) {
					DLogLink dLink = (DLogLink) link;
					if(dLink.getProba() != 1.0) { // exact comparison only avoids creating an unnecessary command, no need for tolerance.
						CmdLogModifierFormatLogical cmd = new CmdLogModifierFormatLogical(logNode.getDoc(), link, "Proba", new FormatLogicals("" + 1.0));
						cmd.firstdo();
						_innerCmds.add(cmd);
					}
				}
			}
		}
		// The consequence name follows the old and new names recorded by the inherited edit.
		if(csq != null) {
			ECmdUpdateConsequenceName cmdCsqName = new ECmdUpdateConsequenceName(_doc, log, _oldName, _newName);
			cmdCsqName.firstdo();
			_innerCmds.add(cmdCsqName);
		}
		// Attributes get their own array, so a rejected value undoes them and all earlier inner
		// commands; on success the array joins _innerCmds last.
		CmdArray attCmds = new CmdArray(_doc);
		Map<Attribut, String> newvalues = box.getAttValues();
		boolean attChangeOK = CmdEditVarAralia.changeAttValue(_log, newvalues, attCmds);
		if(!attChangeOK) {
			attCmds.undo();
			_innerCmds.undo();
			withoutEffect = true;
		} else {
			_innerCmds.add(attCmds);
		}
	}
	
	// consequence coeffs
	private Map<MatrixCoeff, String> _oldCoeffs;
	private Map<MatrixCoeff, String> _newCoeffs;
}
