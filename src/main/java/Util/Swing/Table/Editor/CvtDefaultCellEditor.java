package Util.Swing.Table.Editor;

import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base des éditeurs de cellule : l'édition commence au double clic (réglable), et l'édition peut
 * être terminée ou annulée par un composant extérieur, par exemple une boîte de dialogue
 * ({@link #fireEditionStopped()}, {@link #fireEditionCanceled()}).
 */
public abstract class CvtDefaultCellEditor extends AbstractCellEditor implements TableCellEditor
{
    /** Nombre de clics pour commencer l'édition. */
    protected int _clickCountToStart = 2;

    /**
     * Constructeur par défaut
     */
    public CvtDefaultCellEditor()
    {
        super();
    }

    /**
     * @param count nombre de clics pour commencer l'édition
     */
    public void setClickCountToStart(int count)
    {
        // The count is not checked; 0 or 1 both start editing on a single click.
        _clickCountToStart = count;
    }

    /**
     * @return nombre de clics pour commencer l'édition
     */
    public int getClickCountToStart()
    {
        return _clickCountToStart;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isCellEditable(EventObject anEvent)
    {
        // Only mouse starts are counted in clicks. Keyboard or programmatic starts, including a
        // null event, always begin editing.
        if (anEvent instanceof MouseEvent)
            return ((MouseEvent)anEvent).getClickCount() >= _clickCountToStart;
        return true;
    }

    /**
     * Termine l'édition en validant la valeur de l'éditeur.
     */
    public void fireEditionStopped()
    {
        // This is public so a dialog or other component outside the table can end the edit.
        // Subclasses override it to fetch their value first.
        stopCellEditing();
    }

    /**
     * Termine l'édition sans changer la cellule.
     */
    public void fireEditionCanceled()
    {
        cancelCellEditing();
    }
}
