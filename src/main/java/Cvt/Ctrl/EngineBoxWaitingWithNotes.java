package Cvt.Ctrl;

import Util.Action.ActionStoppable;
import Util.Action.ActionWithProgress;
import Util.Action.ProgressDisplayer;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Boîte d'attente d'un moteur qui affiche, sous la barre d'attente, les étapes annoncées par
 * l'action (les notes d'une action avec progression).
 */
public class EngineBoxWaitingWithNotes extends EngineBoxWaiting
{
	private static final long serialVersionUID = 1L;

	/** Etape en cours, annoncée par l'action. */
	private JLabel _notesLbl;

	/** Dernière note reçue (l'action peut en donner avant que la boîte ne soit construite). */
	private volatile String _note = "";

	private volatile String _displayString;
	/**
	 * Progress is stored only so the getters can return it; the bar of the box stays
	 * indeterminate.
	 */
	private volatile double _maxProgress = 0.;
	private volatile double _curProgress = 0.;

	/**
	 * Reçoit la progression de l'action et affiche ses notes.
	 */
	private final ProgressDisplayer _notesDisplayer = new ProgressDisplayer()
	{
		@Override
		public void setIndeterminate(boolean b)
		{
			// La barre de la boîte est toujours indéterminée.
		}

		@Override
		public void setMaximumProgress(double max)
		{
			_maxProgress = max;
		}

		@Override
		public void setCurrentProgress(double cur)
		{
			_curProgress = cur;
		}

		@Override
		public double getCurrentProgress()
		{
			return _curProgress;
		}

		@Override
		public double getMaximumProgress()
		{
			return _maxProgress;
		}

		@Override
		public void setNote(String s)
		{
			_note = s == null ? "" : s;
			// Called from the action's thread, so the label is updated through showNote.
			showNote();
		}

		@Override
		public void setDisplayString(String s)
		{
			_displayString = s;
		}

		@Override
		public String getDisplayString()
		{
			return _displayString;
		}
	};

	/**
	 * @param parent fenêtre parente
	 * @param cancelBut true pour un bouton d'annulation qui arrête l'action
	 */
	public EngineBoxWaitingWithNotes(Window parent, boolean cancelBut)
	{
		super(parent, cancelBut);
	}

	/**
	 * Une action avec progression envoie ses notes à la boîte.
	 */
	@Override
	public void setAction(ActionStoppable action)
	{
		super.setAction(action);
		// Only an action with progression gets this displayer; for any other action the notes line
		// stays empty.
		if (action instanceof ActionWithProgress)
			((ActionWithProgress) action).setProgressDisplayer(_notesDisplayer);
	}

	@Override
	protected void createRefreshPanel()
	{
		super.createRefreshPanel();
		// Built from the last note received, so a note sent before the panel existed is still
		// shown.
		_notesLbl = new JLabel(_note, SwingConstants.CENTER);
		_notesLbl.setPreferredSize(new Dimension(280, _notesLbl.getPreferredSize().height));
		panel.add(_notesLbl, new GBC(0, 2).setFill(GBC.HORIZONTAL).setAnchor(GBC.CENTER).setWeight(100, 0).setInsets(5));
		// The window grows by the label height plus 10 px, so the bar and buttons are not
		// squeezed.
		setSize(getWidth(), getHeight() + _notesLbl.getPreferredSize().height + 10);
	}

	/**
	 * La note est affichée dans le fil de Swing (l'action tourne dans un autre fil).
	 */
	private void showNote()
	{
		SwingUtilities.invokeLater(() -> {
			// The label may not exist yet; the note then appears when the panel is built. _note is
			// read when this runs, so queued updates show only the latest note.
			if (_notesLbl != null)
				_notesLbl.setText(_note);
		});
	}
}
