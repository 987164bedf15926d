/*
 * Shows information panels for the logicals behind the graphics selected in the current document,
 * and keeps them in step while the box is open. Filling the box adds a change listener on the
 * object returned by getDoc and calls followDocument. That method moves this box's selection
 * listener onto the graphic manager of whichever document is current, then rebuilds the content.
 * Each selection change calls selectionModified, which shows a message, one panel, or one tab per
 * logical, each built by CvtLogInfoPanelFactory. Closing removes both listeners.
 */
package Cvt.Box.SelectionInfo;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGraphSelectionListener;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Util.BoxDialog.BoxDialogEX;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeListener;

/**
 * Informations sur la selection du document courant : un panneau d'informations par logical
 * choisi (un onglet par logical s'il y en a plusieurs). La boite suit la selection et le changement
 * de document tant qu'elle est ouverte.
 */
public class BoxSelectionInfo extends BoxDialogEX implements ToolGraphSelectionListener
{
	private static final long serialVersionUID = 1L;

	/** Nombre maximal de logicals montres. */
	private static final int MAX_LOGICALS = 20;

	private final Appl _appl;
	private JPanel _content;
	/**
	 * This is the graphic manager this box is registered on as a selection listener, or null, so
	 * the listener is removed from the same manager it was added to.
	 */
	private GraphManager _listened;
	/**
	 * Kept in a field so the same listener instance is added in copyToCtrl and removed in
	 * onClosing.
	 */
	private final ChangeListener _docListener = e -> followDocument();

	/**
	 * @param parent la fenetre parente
	 * @param appl l'application
	 */
	public BoxSelectionInfo(Window parent, Appl appl)
	{
		super(parent);
		_appl = appl;
	}

	@Override
	protected void doCreate()
	{
		setTitle(ResCvt.getString("MENU_TOOLS_SELECTION_INFO"));
		_content = new JPanel(new BorderLayout());
		_content.setPreferredSize(new Dimension(400, 300));
		_root.add(_content, BorderLayout.CENTER);
		getContentPane().add(_root);
		addButtons(true, false, true);
		pack();
		centerBox();
	}

	@Override
	protected void copyToCtrl()
	{
		super.copyToCtrl();
		// Added at each filling and removed in onClosing, so each opening must be matched by a
		// closing to avoid a duplicate listener.
		_appl.getDoc().addChangeListener(_docListener);
		followDocument();
	}

	@Override
	protected void onClosing()
	{
		_appl.getDoc().removeChangeListener(_docListener);
		if (_listened != null)
			_listened.removeToolGraphSelectionListener(this);
		_listened = null;
		super.onClosing();
	}

	/**
	 * Suit la selection du document courant.
	 */
	private void followDocument()
	{
		Document doc = _appl.getDocument();
		GraphManager mng = doc == null ? null : doc.getGraphicManager();
		// Switching only when the manager changes avoids registering twice on the same manager;
		// the old manager is released before the new one is taken.
		if (mng != _listened)
		{
			if (_listened != null)
				_listened.removeToolGraphSelectionListener(this);
			_listened = mng;
			if (_listened != null)
				_listened.addToolGraphSelectionListener(this);
		}
		// Rebuilds even when the manager is unchanged, so the content matches the selection at the
		// moment the box is filled.
		selectionModified();
	}

	@Override
	public void selectionModified()
	{
		// Before doCreate there is no content panel, so a selection event that arrives earlier is
		// ignored.
		if (_content == null)
			return;
		// The content is rebuilt from scratch, and panels from the previous selection are dropped.
		_content.removeAll();
		List<Logical> logs = getSelectedLogicals();
		if (logs.isEmpty())
		{
			_content.add(new JLabel(ResCvt.getString("DLG_MSG_VIEW_NO_SELECTION"), SwingConstants.CENTER), BorderLayout.CENTER);
		}
		else if (logs.size() == 1)
		{
			_content.add(CvtLogInfoPanelFactory.getInstance().createPanel(logs.get(0)), BorderLayout.CENTER);
		}
		else
		{
			JTabbedPane tabs = new JTabbedPane();
			for (Logical log : logs)
				tabs.addTab(log.getUserUnderstandableName(), CvtLogInfoPanelFactory.getInstance().createPanel(log));
			_content.add(tabs, BorderLayout.CENTER);
		}
		// Components are swapped while the box may be visible, so layout and painting must be
		// redone.
		_content.revalidate();
		_content.repaint();
	}

	/**
	 * @return les logicals des graphiques choisis du document courant (au plus MAX_LOGICALS)
	 */
	private List<Logical> getSelectedLogicals()
	{
		// A LinkedHashSet keeps one entry per logical in selection order. For example, three
		// selected graphics where two belong to the same logical give two tabs.
		Set<Logical> logs = new LinkedHashSet<Logical>();
		Document doc = _appl.getDocument();
		if (doc != null && doc.getGraphicManager() != null && doc.getMediator() != null)
		{
			for (ToolGraph tg : doc.getGraphicManager().getSelectedGraphs())
			{
				Logical log = doc.getMediator().getLogical(tg);
				if (log != null)
					logs.add(log);
				// Checked after each addition, so the loop stops once MAX_LOGICALS distinct
				// logicals are gathered; graphics without a logical do not count.
				if (logs.size() >= MAX_LOGICALS)
					break;
			}
		}
		return new ArrayList<Logical>(logs);
	}
}
