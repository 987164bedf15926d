package Cvt.Util.Swing;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

/**
 * Moves a view inside its scroll pane by dragging it with the middle button of the mouse (the
 * "hand" of drawing programs). The other buttons are left to the view.
 */
public class ViewDragScrollListener implements MouseListener, MouseMotionListener, HierarchyListener
{
	private final JComponent _view;

	/** The viewport that holds the view, known once the view is in a scroll pane. */
	private JViewport _viewport;

	/** Point of the last drag, on the screen; null when no drag is going on. */
	private Point _lastPoint;

	private Cursor _cursorBeforeDrag;

	/**
	 * @param view the scrolled view
	 */
	public ViewDragScrollListener(JComponent view)
	{
		_view = view;
		// Null while the view is not yet in a scroll pane; it is looked for again on a press or
		// when the view's parent changes.
		_viewport = findViewport();
	}

	private JViewport findViewport()
	{
		return (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, _view);
	}

	/**
	 * The view has moved in the component tree: its viewport is looked for again.
	 */
	@Override
	public void hierarchyChanged(HierarchyEvent e)
	{
		// Only a change of parent can change the viewport.
		if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
			_viewport = findViewport();
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		if (!SwingUtilities.isMiddleMouseButton(e))
			return;
		if (_viewport == null)
			_viewport = findViewport();
		if (_viewport == null)
			return;
		// Screen coordinates, because the view moves under the mouse while it is dragged; view
		// coordinates would change with each scroll.
		_lastPoint = e.getLocationOnScreen();
		_cursorBeforeDrag = _view.getCursor();
		_view.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
		// Consumed so that the view does not also handle the middle button.
		e.consume();
	}

	@Override
	public void mouseDragged(MouseEvent e)
	{
		// No drag started, or it was started with another button: nothing moves.
		if (_lastPoint == null || _viewport == null)
			return;
		Point current = e.getLocationOnScreen();
		// The view follows the mouse: dragging 10 pixels to the right lowers the view position by
		// 10.
		int dx = _lastPoint.x - current.x;
		int dy = _lastPoint.y - current.y;
		_lastPoint = current;

		Point pos = _viewport.getViewPosition();
		Dimension viewSize = _viewport.getViewSize();
		Rectangle extent = _viewport.getViewRect();
		// The position stays in 0..(view size - visible size): a 1000-pixel view with 400 visible
		// gives 0..600. A view smaller than the viewport stays at 0.
		int x = Math.max(0, Math.min(pos.x + dx, viewSize.width - extent.width));
		int y = Math.max(0, Math.min(pos.y + dy, viewSize.height - extent.height));
		_viewport.setViewPosition(new Point(x, y));
		e.consume();
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{
		// The release of any button ends the drag and gives back the cursor saved on the press.
		if (_lastPoint == null)
			return;
		_lastPoint = null;
		_view.setCursor(_cursorBeforeDrag);
		_cursorBeforeDrag = null;
		e.consume();
	}

	@Override
	public void mouseMoved(MouseEvent e)
	{
		// Only drags move the view.
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// A click does not move the view.
	}

	@Override
	public void mouseEntered(MouseEvent e)
	{
		// Nothing to do when the mouse comes in.
	}

	@Override
	public void mouseExited(MouseEvent e)
	{
		// A drag goes on outside the view until the button is released.
	}
}
