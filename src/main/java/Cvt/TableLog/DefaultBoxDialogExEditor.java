package Cvt.TableLog;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;

import Util.Exception.DialogException;
import Util.Swing.Table.Editor.CvtDefaultCellEditor;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Boîte d'édition d'une cellule de table : à la validation (une fois les contrôles recopiés)
 * l'édition de la cellule est terminée avec la nouvelle valeur, à l'annulation (bouton, touche Echap
 * ou fermeture de la fenêtre) elle est annulée.
 */
public class DefaultBoxDialogExEditor extends DefaultBoxDialogEx
{
	/** L'éditeur de la cellule. */
	protected final CvtDefaultCellEditor _editor;

	public DefaultBoxDialogExEditor(Window parent, BoxDialogEXPanel panel, CvtDefaultCellEditor editor)
	{
		super(parent, panel);
		_editor = editor;
	}

	public DefaultBoxDialogExEditor(JDialog parent, BoxDialogEXPanel panel, CvtDefaultCellEditor editor)
	{
		// The JDialog and JFrame constructors only choose the Window overload, so all three behave
		// the same.
		this((Window) parent, panel, editor);
	}

	public DefaultBoxDialogExEditor(JFrame parent, BoxDialogEXPanel panel, CvtDefaultCellEditor editor)
	{
		this((Window) parent, panel, editor);
	}

	/**
	 * @return l'éditeur de la cellule
	 */
	public CvtDefaultCellEditor getEditor()
	{
		return _editor;
	}

	/**
	 * Edition is stopped only after the controls have been copied without a DialogException.
	 */
	@Override
	protected void copyFromCtrl() throws DialogException
	{
		// If super.copyFromCtrl throws a DialogException, the next line is skipped and the cell
		// stays in edition.
		super.copyFromCtrl();
		_editor.fireEditionStopped();
	}

	@Override
	protected void onCancel()
	{
		// The dialog is cancelled first, then the cell edition, so the cell keeps its old value.
		super.onCancel();
		_editor.fireEditionCanceled();
	}
}
