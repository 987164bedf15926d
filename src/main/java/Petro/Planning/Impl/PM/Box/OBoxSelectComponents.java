/*
 * Modal dialog that lists components so one can be chosen as the source of a detailed planning to
 * copy. Each time the dialog is shown, copyToCtrl refills the list from doc. It keeps only
 * components of the constructor's type that implement WithPlanning and have a non-empty detailed
 * planning, sorted by name. On validation, copyFromCtrl stores the selection in logicals or
 * refuses to close. The public fields doc and logicals are the dialog's input and output, so doc
 * must be set before the dialog opens.
 */
package Petro.Planning.Impl.PM.Box;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logical.LogComparator.LogComparatorName;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;

import Petro.Planning.CvtPeriodSet;
import Petro.Planning.WithPlanning;
import Petro.Res.ResPetro;

import Util.Exception.DialogException;
import Util.Swing.GBC;

import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * Choix d'un composant du document dont le planning détaillé sera recopié. Seuls les composants
 * du type donné qui ont un planning détaillé non vide sont proposés.
 * <p>
 * Avant {@link #DoModal()}, {@link #doc} doit être renseigné ; après validation,
 * {@link #logicals} contient le composant choisi.
 */
@SuppressWarnings("serial")
public class OBoxSelectComponents extends DefaultBoxDialogEx {

	/** Document dont les composants sont proposés (entrée). */
	public Document doc = null;

	/** Composants choisis (sortie). */
	public List<Logical> logicals = null;

	/**
	 * Type handed to the document's logical iterator when the list is filled.
	 */
	private final int _type;
	private final DefaultListModel<Logical> _listModel = new DefaultListModel<>();
	private JList<Logical> _listCtrl;

	/**
	 * @param parent fenêtre parente
	 * @param type type des données proposées
	 */
	public OBoxSelectComponents(Window parent, int type) {
		super(parent, null);
		_type = type;
		setPanel(new SelectPanel());
		setTitle(ResPetro.getString("DLG_EDIT_TAB_PM_DUPLICATE"));
	}

	private class SelectPanel extends BoxDialogEXPanel {

		@Override
		public void doCreate() {
			_listCtrl = new JList<>(_listModel);
			_listCtrl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			// Shows each logical's export text rather than its toString.
			_listCtrl.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
				@Override
				public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index,
						boolean isSelected, boolean cellHasFocus) {
					Object txt = value instanceof Logical ? ((Logical) value).getExport() : value;
					return super.getListCellRendererComponent(list, txt, index, isSelected, cellHasFocus);
				}
			});
			JScrollPane scroll = new JScrollPane(_listCtrl);
			scroll.setPreferredSize(new Dimension(250, 300));
			add(new JLabel(ResPetro.getString("DLG_SELECT_COMPONENT_PLANNING")), new GBC(0, 0).setAnchor(GBC.WEST).setInsets(5).setWeight(0, 0).setFill(GBC.NONE));
			add(scroll, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100).setInsets(5));
		}

		@Override
		public void copyToCtrl() {
			_listModel.clear();
			// Cleared first so that a previous result does not survive a new showing. With no
			// document the list stays empty, and validation then fails.
			logicals = null;
			if (doc == null) {
				return;
			}
			List<Logical> logs = new ArrayList<>();
			Iterator<? extends Logical> it = doc.getLogicalManager().iterator(_type);
			while (it.hasNext()) {
				Logical log = it.next();
				if (log instanceof WithPlanning) {
					CvtPeriodSet set = ((WithPlanning) log).getPlanningDetailed();
					if (set != null && !set.isEmpty()) {
						logs.add(log);
					}
				}
			}
			logs.sort(new LogComparatorName());
			for (Logical log : logs) {
				_listModel.addElement(log);
			}
		}

		@Override
		public void copyFromCtrl() throws DialogException {
			// Because the list uses SINGLE_SELECTION, this holds zero or one element. When it is
			// empty, a DialogException focused on the list blocks validation and leaves logicals
			// unset.
			List<Logical> selected = _listCtrl.getSelectedValuesList();
			if (selected.isEmpty()) {
				throw new DialogException(ResCvt.getString("DLG_MSG_VALUE_ERROR"), _listCtrl);
			}
			logicals = new ArrayList<>(selected);
		}
	}
}
