/*
 * Edits a logical's ID, name and automatic-name flag, checking them against the data manager
 * before writing them back to public fields. The caller sets the manager, the logical and the
 * public fields; copyToCtrl puts the fields into controls and copyFromCtrl validates and writes
 * them back. Document and item listeners tie the name to the ID while the automatic box is
 * checked: editing the ID regenerates the name, and typing in the name unchecks the box, with
 * _updateDeselectName suppressing that uncheck during programmatic updates.
 */
package Cvt.Box;

import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.Bean.CvtLong;
import Util.BoxDialog.BoxDialogEX;
import Util.Exception.DialogException;
import Util.Swing.CvtJTextField;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Boite d'édition d'un nom et d'un ID
 * On peut spécifier le gestionnaire de données et le logical.
 */
public class BoxEditLogNameID extends BoxDialogEX
{
	protected JTextField			_ctrlID;
	protected JTextField			_ctrlName;
	protected JCheckBox 			_ctrlAutomaticName;
	protected JPanel 				_automaticNamePanel;
	
	/**
	 * Cleared around programmatic name changes so the name listener does not uncheck the automatic
	 * box that caused them.
	 */
	protected boolean				_updateDeselectName = true;
	
	public long						_ID;
	public String					_name;
	public boolean					_autoName;

	protected Logical				_log;
	protected DataManager			_mng;
	
	/**
	 * When false, the ID text is neither parsed nor checked and copyFromCtrl stores -1 in _ID.
	 */
	protected boolean				_verifyID			= true;
	
	public BoxEditLogNameID(Window parent)
	{
		super(parent);
	}
	
	public final void setDataManager(DataManager mng)
	{
		_mng = mng;
	}
	
	public final void setLogical(Logical log)
	{
		_log = log;
	}
	
	/**
	 * Uses the type name and the current name text when both manager and logical are set,
	 * otherwise the simple format with the name only.
	 */
	private void updateTitle()
	{
		String title = null;
		if(_mng != null && _log != null)
		{
			String typeName = _mng.getTypeName(_log.getDataType());
			title = ResCvt.msgFormat("DLG_EDIT_TITLE_MF", typeName, _ctrlName.getText());
		}
		else
			title = ResCvt.msgFormat("DLG_EDIT_TITLE_SIMPLE_MF", _ctrlName.getText());
		super.setTitle(title);
	}

	/**
	 * Order matters: setting the name fires the name listener, which unchecks the box, so the box
	 * is set last; if _autoName is true, its item listener then regenerates the name from the base
	 * name and the ID already set.
	 */
	@Override
	protected void copyToCtrl()
	{
		assert (_mng != null);
		assert (_log != null);
		
		// Set ID
		if(_ctrlID!=null)
			_ctrlID.setText(Long.toString(_ID));
		// Set Nom
		if(_ctrlName!=null)
			_ctrlName.setText(_name);
		// Set Auto
		if(_ctrlAutomaticName!=null)
			_ctrlAutomaticName.setSelected(_autoName);
	}
	
	/**
	 * Runs its checks only when both name and ID controls exist; otherwise _ID and _name keep
	 * their values.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		assert(_mng != null);
		assert(_log != null);
		
		int dataType = _log.getDataType();
		
		if(_ctrlName != null && _ctrlID != null)
		{
			String lname = _ctrlName.getText();
			// The name must be non-empty and accepted by the manager's verifyName for the log's
			// data type.
			if(lname == null || lname.isEmpty() || !_mng.verifyName(dataType, lname))
			{
				throw new DialogException( ResCvt.getString("VERIFY_GLOBAL_NAME_ERROR"), _ctrlName );
			}
			
			long lID = -1L;
			if(_verifyID)
			{
				try
				{
					lID = Long.parseLong(_ctrlID.getText());
					// Zero or negative IDs are routed into the same error as unparsable text, so
					// "0" and "abc" both raise the ID error.
					if(lID<=0)
						throw new NumberFormatException();
				}
				catch(NumberFormatException e)
				{
					throw new DialogException(ResCvt.getString("VERIFY_GLOBAL_ID_ERROR"), _ctrlID);
				}
			}
			
			if(_ctrlAutomaticName != null)
				_autoName = _ctrlAutomaticName.isSelected();
			else
				_autoName = false;

			// Le nom d'un log ne doit pas entrer en conflit avec le
			// basename + id de n'importe qu'elle log existant.
			if(!_autoName && _log.isBaseName(lname, new CvtLong(-1L)))
				throw new DialogException( ResCvt.getString("VERIFY_GLOBAL_NAME_WITH_BASENAME"), _ctrlName );

			// Options de paste
			if(((Boolean)_mng.getDoc().getAppl().getApplOptions().getProperty("Paste", "Nonameconflict")).booleanValue())
			{
				if(lname.equals(_log.getProperty("Name")) == false)
				{
					// On verifie si le nom existe déjà
					Logical found = _mng.findByNamespace(dataType, lname);
					if(found != null && found != _log)
						throw new DialogException( ResCvt.getString("VERIFY_DATA_NAME_ALREADY_EXISTS"), _ctrlName );
				}
				
				if(_verifyID)
				{
					// Only a changed ID is looked up, and since it differs from this log's ID, any
					// match belongs to another log.
					if(lID != _log.getLongProperty("ID").longValue())
					{
						// On verifie si l'id existe déjà
						Logical found = _mng.findByIdspace(dataType, new CvtLong(lID));
						if(found != null)
							throw new DialogException( ResCvt.getString("VERIFY_DATA_ID_ALREADY_EXISTS"), _ctrlID );
					}
				}
			}
			// Fields are written only after every check has passed.
			_ID = lID;
			_name = lname;
		}
	}
	
	protected JComponent createPanel()
	{
		return createNameIDPanel(new GridLayout(2, 2));
	}
	
	/**
	 * Four cells in row order: number label, ID field, name label with the checkbox, name field;
	 * createCtrlComponents must run first so these controls exist.
	 */
	protected JComponent createNameIDPanel(GridLayout layout)
	{
		createCtrlComponents();
		
		// ID Panel
		JPanel lbl = new JPanel( layout );
		lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		lbl.add(new JLabel(ResCvt.getString("GLOBAL_NUMBER") ));
		lbl.add(_ctrlID);
		lbl.add(_automaticNamePanel);
		lbl.add(_ctrlName);
		
		return lbl;
	}
	
	protected void updateName()
	{
		if (_ctrlAutomaticName.isSelected())
		{
			_updateDeselectName = false;
			_ctrlName.setText(generateAutoName());
			_updateDeselectName = true;
			updateTitle();
		}
	}
	
	protected void createCtrlComponents()
	{
		// ID
		_ctrlID = new CvtJTextField();
		// Insert and remove regenerate the name when the box is checked; changedUpdate reports
		// only attribute changes, so it does nothing.
		_ctrlID.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e) { updateName(); }
			@Override
			public void removeUpdate(DocumentEvent e) { updateName(); }
			@Override
			public void changedUpdate(DocumentEvent e) { }
		});

		// Name
		_ctrlName = new CvtJTextField();
		_ctrlName.getDocument().addDocumentListener(new DocumentListener()
		{
			@Override
			public void insertUpdate(DocumentEvent e) { deselect(); }
			@Override
			public void changedUpdate(DocumentEvent e) { }
			@Override
			public void removeUpdate(DocumentEvent e) { deselect(); }
			
			public void deselect()
			{
				if (_updateDeselectName)
				{
					_ctrlAutomaticName.setSelected(false);
					updateTitle();
				}
			}
		});
		
		// checkbox
		_ctrlAutomaticName = new JCheckBox(ResCvt.getString("GLOBAL_AUTOMATIC"));
		_ctrlAutomaticName.addItemListener(e ->
		{
			if (_ctrlAutomaticName.isSelected())
			{
				_updateDeselectName = false;
				_ctrlName.setText(generateAutoName());
				_updateDeselectName = true;
				updateTitle();
			}
		});
		
		// automatic name panel
		_automaticNamePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		_automaticNamePanel.add(new JLabel(ResCvt.getString("GLOBAL_NAME") + " (" ));
		_automaticNamePanel.add(_ctrlAutomaticName);
		_automaticNamePanel.add(new JLabel(" )" ));
	}

	/**
	 * Générer le nom par défaut pour le log.
	 */
	protected String generateAutoName()
	{
		return _log.getBaseName() + _ctrlID.getText();
	}

	public static BoxEditLogNameID create(Window win)
	{
		return new BoxEditLogNameID(win);
	}
	
	@Override
	protected void doCreate()
	{
		classicInit(createPanel());
	}
}
