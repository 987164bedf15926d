package Cvt.Logging;

import Util.Logging.GRIFMessages;

import java.awt.Component;

/**
 * Tâche qui affiche la boîte des messages dans le fil AWT, pour un appelant situé hors de ce fil.
 * Runnable that shows the messages box on the AWT thread for a caller running on another thread;
 * after {@link java.awt.EventQueue#invokeAndWait(Runnable)} the choice of the user is in
 * {@link #res}.
 */
public class ShowBox implements Runnable
{
	private final Component _parent;
	private final GRIFMessages _messages;
	private final String _title;
	private final String _intro;
	private final boolean _modal;
	/**
	 * Résultat : {@link GRIFMessagesBox#CONTINUE} ou {@link GRIFMessagesBox#CANCEL}. Result of the
	 * box; CONTINUE until the box has been shown.
	 */
	public int res = GRIFMessagesBox.CONTINUE;

	public ShowBox(Component parent, GRIFMessages messages, String title, String intro,
			boolean modal)
	{
		_parent = parent;
		_messages = messages;
		_title = title;
		_intro = intro;
		_modal = modal;
	}

	@Override
	public void run()
	{
		// This runs on the AWT thread. The caller reads res only after invokeAndWait returns;
		// before that, res still holds CONTINUE.
		res = GRIFMessagesBox.showBox(_parent, _messages, _title, _intro, _modal);
	}
}
