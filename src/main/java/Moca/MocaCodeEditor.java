package Moca;

import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DefaultBoxDialogExEditor;
import Cvt.TableLog.DialogLogTableCellEditor;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.TableCellEditorHelper;
import Cvt.TableLog.TableModelWithDataManager;

import Util.Logging.Loggeur;
import Util.Swing.Table.Editor.CvtDefaultCellEditor;
import Util.Swing.Table.Editor.DialogTableCellComponent;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Editor to edit code part of a {@link ModelTableLog} <br>
 * <ul>
 * 	<li>Used common component</li>
 * 	<li>to implement</li>
 * 	<li><code>createPanelCode()</code>=> instanciation of the good panel used</li>
 * </ul>
 */
public abstract class MocaCodeEditor extends DialogLogTableCellEditor
{
	/**
	 * Can Code be empty
	 */
	protected boolean _allowEmptycode = false;

	/**
	 * The type of code one will edit
	 */
	protected int _targetType;
	
	/**
	 * If no modification should be done during editing.<br/>
	 * Used in most of the case either through edition
	 * @see ModelTableLog 
	 */
	protected boolean _needModelBlock = true;

	/** Constructor without allowEmptycode */
	public MocaCodeEditor(int targetType, TableModelWithDataManager tablemodel)
	{
		this(targetType, false, tablemodel);
	}
	
	/**
	 * Constructor with allowEmptycode
	 * @param targetType The targeted type
	 * @param allowEmptyCode
	 * @param tablemodel
	 */
	public MocaCodeEditor(int targetType, boolean allowEmptyCode, TableModelWithDataManager tablemodel)
	{
		super(tablemodel);

		_targetType = targetType;
		_allowEmptycode = allowEmptyCode;
	}

	/**
	 * To implement the type of code to ouput
	 */
	abstract protected MocaPanelEditCode createPanelCode();

	/**
	 * The CodeDialog WithCustom
	 * <p>
	 * Type of panel override
	 */
	class CodeDialog extends DefaultBoxDialogExEditor
	{
		public CodeDialog(JDialog parent, MocaPanelEditCode panel, CvtDefaultCellEditor editor)
		{
			super(parent, panel, editor);
		}

		public CodeDialog(JFrame parent, MocaPanelEditCode panel, CvtDefaultCellEditor editor)
		{
			super(parent, panel, editor);
		}

		public CodeDialog(Window parent, MocaPanelEditCode panel, CvtDefaultCellEditor editor)
		{
			super(parent, panel, editor);
		}

		@Override
		protected void doCreate()
		{
			this.setTitle(ResCvt.getString("GLOBAL_CODE_EDITOR"));
			super.doCreate();
		}

		@Override
		public String getJavaHelpID()
		{
			return "reseau.Creation.Var";
		}

		/**
		 * Return the panel cast to {@link MocaPanelEditCode}
		 * @return
		 */
		public MocaPanelEditCode getCodePanel()
		{
			return (MocaPanelEditCode) getPanel();
		}
	}

	@Override
	protected void initialiseDialogBox(Object value, Logical logical)
	{
		Document doc = _tablemodel.getDataManager().getDoc();

		CmdArray cmds = new CmdArray(doc);

		MocaPanelEditCode panel = getMocaCodeDialog().getCodePanel();

		// The cell value must be non-null; a new command array is made for each edit, and
		// retrieveObjectFromDialogBox stores its commands together with the text.
		panel.init(value.toString(), doc, cmds);
		panel.setAllowedEmptyCode(_allowEmptycode);
	}

	/**
	 * Retrieve Object, called on OK
	 */
	@Override
	protected Object retrieveObjectFromDialogBox()
	{
		MocaPanelEditCode panel = getMocaCodeDialog().getCodePanel();

		// Commands are stored keyed by the returned text, so the caller can find them from the new
		// cell value.
		TableCellEditorHelper.getInstance().storeCommands(panel.getText(), panel.getCommands());

		return panel.getText();
	}

	@Override
	protected DialogTableCellComponent createDialogTableCellComponent()
	{
		return new DialogTableCellComponent()
		{
			@Override
			protected void showOnFocusGained()
			{
				try
				{
					showDialog();
				}
				catch (Throwable ex)
				{
					Loggeur.log(ex);

					MocaCodeEditor.this.fireEditionCanceled();
				}
			}

			@Override
			protected void showDialog()
			{
				// The table model is blocked while the dialog is open; fireEditionCanceled
				// releases it. Only ModelTableLog models are blocked, and the cast assumes such a
				// model also implements ModelTableLogDocListener.
				if(_needModelBlock && _tablemodel instanceof ModelTableLog)
				{
					((ModelTableLogDocListener)_tablemodel).setBlockModel(true);
				}
				
				getMocaCodeDialog().getCodePanel().requestTextFocus();
				// The target type is pushed just before each display, so a setTargetType call
				// between edits applies on the next opening.
				getMocaCodeDialog().getCodePanel().setTargetType(_targetType);
				getMocaCodeDialog().DoModal();
			}
		};
	}

	/**
	 * Set the target type 
	 * @param targetType
	 */
	public void setTargetType(int targetType)
	{
		_targetType = targetType;
	}

	/**
	 * Create the CodeDialog
	 */
	@Override
	protected JDialog createBox(Window win)
	{
		// The constructor is chosen by the parent's real type; a fresh code panel is created for
		// each dialog.
		if (win instanceof JFrame)
			return new CodeDialog((JFrame) win, this.createPanelCode(), this);
		else if (win instanceof JDialog)
			return new CodeDialog((JDialog) win, this.createPanelCode(), this);
		else
			return new CodeDialog(win, this.createPanelCode(), this);
	}

	/**
	 * Get the CodeDialog
	 * @return
	 */
	public CodeDialog getMocaCodeDialog()
	{
		// Valid only after createBox has built the dialog; before that this returns null.
		return (CodeDialog) _dlg;
	}

	/**
	 * Remove the block model and normal stop edition
	 */
	@Override
	public void fireEditionCanceled()
	{
		//Unblock the MocaTableModel's edition
		if(_needModelBlock && _tablemodel instanceof ModelTableLog)
		{
			((ModelTableLogDocListener)_tablemodel).setBlockModel(false);
		}
		
		super.fireEditionCanceled();
	}
	
}
