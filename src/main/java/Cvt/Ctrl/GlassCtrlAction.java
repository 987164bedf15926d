package Cvt.Ctrl;

import Cvt.Appl;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.event.MouseAdapter;

import javax.swing.JFrame;

/**
 * Contrôle d'une action longue (simulation...) posé en vitre (glass pane) sur la fenêtre
 * principale : tant qu'il est visible, la barre de contrôle (arrêt, pause, reprise, progression)
 * est affichée en bas de la fenêtre, la souris ne passe plus aux composants de la fenêtre et le
 * clavier de l'application est verrouillé.
 */
public class GlassCtrlAction extends CtrlActionComponent
{
	private static final long serialVersionUID = 1L;

	private final Appl _appl;

	/** Vitre de la fenêtre avant que celle-ci ne la remplace. */
	private Component _previousGlassPane;

	/** Vrai pendant que la vitre est posée ou retirée (la fenêtre change alors sa visibilité). */
	private boolean _installing = false;

	/**
	 * @param appl l'application dont la fenêtre principale est couverte
	 */
	public GlassCtrlAction(Appl appl)
	{
		super(true);
		_appl = appl;
		setOpaque(false);
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		_ctrlPanel.setCursor(Cursor.getDefaultCursor());
		// Les clics et les mouvements de la souris s'arrêtent sur la vitre.
		MouseAdapter blocker = new MouseAdapter()
		{
		};
		addMouseListener(blocker);
		addMouseMotionListener(blocker);
		addMouseWheelListener(blocker);
		// Calls super directly, so construction does not install anything on the frame.
		super.setVisible(false);
	}

	/**
	 * Montre ou cache le contrôle ; l'appel peut venir du fil de l'action.
	 */
	@Override
	public void setVisible(final boolean visible)
	{
		// setGlassPane on the frame calls setVisible on the new pane. While installing, that call
		// goes straight to the component instead of back into this logic.
		if (_installing)
		{
			super.setVisible(visible);
			return;
		}
		if (!EventQueue.isDispatchThread())
		{
			// Re-posted to the Swing thread, so the caller returns before the change happens.
			EventQueue.invokeLater(() -> setVisible(visible));
			return;
		}
		JFrame frame = _appl.getFrame();
		if (visible)
		{
			if (frame != null && frame.getGlassPane() != this)
			{
				_installing = true;
				try
				{
					// The frame's current pane is kept so it can be put back when the control is
					// hidden.
					_previousGlassPane = frame.getGlassPane();
					frame.setGlassPane(this);
				}
				finally
				{
					_installing = false;
				}
			}
			// Shown only after installation, because the frame gives the new pane the visibility
			// of the pane it replaces.
			super.setVisible(true);
			_appl.setLockApplication(true);
			revalidate();
			repaint();
		}
		else
		{
			super.setVisible(false);
			_appl.setLockApplication(false);
			// The previous pane is restored only if this control is still installed. A null
			// _previousGlassPane means it never was.
			if (frame != null && frame.getGlassPane() == this && _previousGlassPane != null)
			{
				_installing = true;
				try
				{
					frame.setGlassPane(_previousGlassPane);
				}
				finally
				{
					_installing = false;
					// Cleared so the next display records whatever pane the frame has at that
					// time.
					_previousGlassPane = null;
				}
			}
		}
	}
}
