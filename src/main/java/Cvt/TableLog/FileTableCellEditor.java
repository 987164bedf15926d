package Cvt.TableLog;

import Cvt.Appl;
import Cvt.Util.File.GrifDirectories;

import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.File.CvtFileSystemView;
import Util.File.FileChooserUtility;
import Util.Swing.CvtOptionPane;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class FileTableCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
{
	protected String _currentFile;
	protected JButton _button;

	protected static final String EDIT = "edit";

	public FileTableCellEditor()
	{
		super();
		_button = new JButton();
		_button.setActionCommand(EDIT);//setActionCommand one per class: EDIT
		_button.addActionListener(this);//one per class
		_button.setBorderPainted(false);//not edit mode
	}

	public void actionPerformed(ActionEvent e)
	{
		if(EDIT.equals(e.getActionCommand()))
		{
			//BROWSE mode select a file
			File sel;
			File old = getFile();
			if(old == null)
			{
				// With no current file, browsing opens in the user's module home.
				String modelsPath = GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath();
				old = new File(modelsPath);
			}

			sel = FileChooserUtility.chooserOpenFile(_button, "*.jpp", old.getAbsolutePath());
			if(sel != null)
			{
				_currentFile = sel.getAbsolutePath();//update the text field for the rendering of the renderer
			}
			else
			{
				// Cancelling still fires editingStopped right after.
				fireEditingCanceled();//no editing as no file selected
			}
			fireEditingStopped();//end of button action
		}
		else //deselect of the button
		{
			// Any other action command clears the current file.
			_currentFile = null;
		}
	}

	/**
	 * retourne le fichier
	 * @return le fichier de la cellule s''il existe, null sinon
	 */
	protected File getFile()
	{
		if(_currentFile == null)
		{
			return null;
		}
		String modelsPath = GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath();
		// A relative cell value is resolved against the module home; the file chooser gives an
		// absolute path. A path not naming an existing file gives null.
		File old = new File(_currentFile);
		if(!old.isAbsolute())
		{
			old = new File(modelsPath, _currentFile);
		}
		if(old.exists() && old.isFile())
		{
			return old;
		}
		return null;
	}

	/**
	 * retourne le nom du fichier
	 * @return le nom du fichier
	 * @throws Util.Exception.DialogException
	 */
	protected String getFilePath() throws DialogException
	{
		String path = _currentFile;
		//On met une condition sur la variable _currentFile 
		//si elle est vide ou non.
		//_currentFile est une variable de classe et non de méthode. 
		if(path == null || path.isEmpty())
		{
			return null;
		}
		String modelsPath = GrifDirectories.getModuleHomeForUser(Appl.getAppl().getID()).getAbsolutePath();
		File modelsDirectory = new File(modelsPath);
		File filenew = new File(path);
		boolean chosen = filenew.isAbsolute();
		if(!chosen)
		{
			filenew = new File(modelsPath, path);
		}

		// Files outside the module home, or missing ones, are refused with a dialog error.
		if(!filenew.exists() || !CvtFileSystemView.isChildOf(filenew, modelsDirectory))
		{
			throw new DialogException(ResPetro.getString("DLG_ERROR_INCORRECT_PETRI_FILE") + " : " + filenew, _button);
		}
		// A chosen file is kept relative to the module home, as the cell values are.
		if(chosen)
		{
			path = modelsDirectory.getAbsoluteFile().toPath().relativize(filenew.toPath()).toString();
		}
		return path;
	}

	@Override
	public Object getCellEditorValue()
	{
		String path;
		try
		{
			path = getFilePath();
		}
		catch(DialogException e)
		{
			// On an invalid path the cell value becomes null after the message is shown.
			CvtOptionPane.showMessageDialog(_button, e.getMessage());
			return null;
		}
		return path;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		_currentFile = (String) value;

		return _button;
	}

	public boolean isCellEditable(final EventObject e) //appele apres le 1er click ou le double click
	{
		if(e instanceof MouseEvent)
		{
			// A single click does not start editing; other events always do.
			return ((MouseEvent) e).getClickCount() >= 2;//double click only to activate the cell editor
		}
		return true;
	}
}
