package Cvt.Box.Update;

import Cvt.Appl;
import Cvt.Res.ResCvt;
import Cvt.Update.GRIFUpdateManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.Timer;

/**
 * Petite fenetre, en bas a droite de l'ecran de l'application, qui annonce qu'une mise a jour est
 * disponible : son bouton ouvre la proposition de mise a jour ; elle se ferme seule apres un delai.
 */
public class UpdateToast extends JWindow
{
	private static final long serialVersionUID = 1L;

	/** Duree d'affichage. */
	private static final int DISPLAY_DELAY_MS = 15000;

	private final Appl _appl;
	private final Timer _timer;

	/**
	 * @param appl l'application
	 */
	public UpdateToast(Appl appl)
	{
		super(appl.getFrame());
		_appl = appl;
		JPanel content = new JPanel(new BorderLayout(10, 5));
		content.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(8, 10, 8, 10)));
		content.add(new JLabel(ResCvt.getString("DLG_UPDATE_TOAST")), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 0));
		JButton update = new JButton(ResCvt.getString("DLG_UPDATE_TITLE"));
		update.addActionListener(e -> {
			// The toast closes before the update proposal opens.
			close();
			GRIFUpdateManager.getInstance().askForUpdate(_appl);
		});
		JButton close = new JButton(ResCvt.getString("GLOBAL_CLOSE"));
		close.addActionListener(e -> close());
		buttons.add(update);
		buttons.add(close);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		// One-shot timer: it closes the window once after DISPLAY_DELAY_MS (15 s), unless it is
		// restarted or stopped first.
		_timer = new Timer(DISPLAY_DELAY_MS, e -> close());
		_timer.setRepeats(false);
	}

	/**
	 * Place la fenetre en bas a droite de l'ecran de l'application a l'affichage, et lance le delai.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		// Calls from other threads are posted again on the event dispatch thread, where Swing
		// components and the Swing timer must be handled.
		if (!EventQueue.isDispatchThread())
		{
			EventQueue.invokeLater(() -> setVisible(visible));
			return;
		}
		if (visible)
		{
			// Uses the screen of the application frame, so the toast appears where the frame is.
			GraphicsConfiguration gc = _appl.getFrame() != null ? _appl.getFrame().getGraphicsConfiguration() : getGraphicsConfiguration();
			Rectangle screen = gc.getBounds();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
			// Bottom right, inside the screen insets, with a 10-pixel margin. Example: a screen
			// 1920 wide at x 0 with no right inset and a window 300 wide gives x = 1610.
			setLocation(screen.x + screen.width - insets.right - getWidth() - 10,
					screen.y + screen.height - insets.bottom - getHeight() - 10);
			// Restart rather than start, so showing the window again resets the full delay.
			_timer.restart();
		}
		else
		{
			_timer.stop();
		}
		super.setVisible(visible);
	}

	private void close()
	{
		// Hiding first stops the timer; dispose then frees the window, so a toast is shown only
		// once.
		setVisible(false);
		dispose();
	}
}
