/*
 * Dialog that edits an ordered list of pages. Selected entries can be moved up or down or removed
 * with three buttons beside the list. create() builds the list model and controls, and setList and
 * getList swap the edited list in and out. updateCtrl enables each button only when its action has
 * a valid target, and it runs after every selection change.
 */
package Cvt.Box;

import Cvt.Res.ResCvt;
import Cvt.Res.ResIcon;

import Util.BoxDialog.BoxDialog;
import Util.Swing.ArrayListModel;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BoxPagesManager extends BoxDialog
{

	protected JButton m_ctrlButUp;
	protected JButton m_ctrlButErase;
	protected JButton m_ctrlButDown;
	protected JList m_ctrlListPage;
	/**
	 * Created in create(), so getList and setList must only be called after the dialog has been
	 * created.
	 */
	protected ArrayListModel m_model;

	/**
	 * Ctor
	 * 
	 * @param parent
	 *            indique quelle fenêtre est le parent de cette boite de dialogue
	 */
	public BoxPagesManager(JFrame parent)
	{
		super(parent);
		setTitle(ResCvt.getString("DLG_PAGE_MANAGER_TITLE"));
	}

	/**
	 * @return la liste des pages
	 */
	public List getList()
	{
		return m_model.getList();
	}

	/**
	 * Défini la liste des pages
	 * 
	 * @param list
	 *            la liste des pages à éditer
	 */
	public void setList(List list)
	{
		m_model.setList(list);
		// Button states depend on the list size, so they are refreshed whenever a new list is
		// installed.
		updateCtrl();
	}

	/**
	 * Crée la boîte
	 * 
	 * @return true si réussi
	 */
	@Override
	protected boolean create()
	{
		if (!super.create())
		{
			return false;
		}

		// Inits the model
		m_model = new ArrayListModel();

		_root.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		getContentPane().add(_root);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new BorderLayout());
		centerPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		m_ctrlListPage = new JList(m_model);
		// Keeps the three buttons in step with the selection, and so with the bounds checks in
		// updateCtrl.
		m_ctrlListPage.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				updateCtrl();
			}

		});
		centerPanel.add(new JScrollPane(m_ctrlListPage), BorderLayout.CENTER);

		JPanel pPgBut = new JPanel(new BorderLayout(0, 5));
		pPgBut.setBorder(BorderFactory.createEmptyBorder(40, 10, 40, 0));

		m_ctrlButUp = new JButton(ResIcon.getIcon("Global.Up"));
		m_ctrlButUp.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		m_ctrlButUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int index = m_ctrlListPage.getSelectedIndex();
				// With no selection the action just beeps. updateCtrl normally disables the button
				// in that case.
				if (index == -1)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				m_model.down(index);
				// Up is enabled only for an index above 0, so index - 1 is always a valid row.
				m_ctrlListPage.setSelectedIndex(index - 1);
			}
		});
		pPgBut.add(m_ctrlButUp, BorderLayout.NORTH);

		m_ctrlButErase = new JButton(ResIcon.getIcon("REMOVE"));
		m_ctrlButErase.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		m_ctrlButErase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int index = m_ctrlListPage.getSelectedIndex();
				if (index == -1)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				m_model.removeAt(index);
				// The selection moves to the previous entry. Deleting index 3 selects 2, and
				// deleting index 0 selects the new first entry.
				m_ctrlListPage.setSelectedIndex((index <= 0 ? 0 : index - 1));
			}
		});
		pPgBut.add(m_ctrlButErase, BorderLayout.CENTER);

		m_ctrlButDown = new JButton(ResIcon.getIcon("Global.Down"));
		m_ctrlButDown.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		m_ctrlButDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				int index = m_ctrlListPage.getSelectedIndex();
				if (index == -1)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}

				m_model.up(index);
				// Down is enabled only below the last index, so index + 1 stays within the list.
				m_ctrlListPage.setSelectedIndex(index + 1);
			}
		});
		pPgBut.add(m_ctrlButDown, BorderLayout.SOUTH);

		centerPanel.add(pPgBut, BorderLayout.EAST);

		_root.add(centerPanel, BorderLayout.CENTER);

		addButtons();

		// Fixe les dimensions
		setSize(260, 300);
		setResizable(true);
		// The dialog is resizable, so the list grows with it inside its scroll pane.
		centerBox();
		return true;
	}

	/**
	 * Met à jour les contrôles en fonction de la page sélectionnée
	 * 
	 */
	protected void updateCtrl()
	{
		// An index of -1 means no selection and disables all three buttons. For a list of 3 with
		// index 2 selected, Up and Erase are enabled but Down is not, because 2 < 2 is false.
		// Erase also needs more than one entry, so the last remaining page can't be removed.
		int idx = m_ctrlListPage.getSelectedIndex();
		m_ctrlButUp.setEnabled(idx > 0);
		m_ctrlButDown.setEnabled(idx < m_model.getSize() - 1 && idx >= 0);
		m_ctrlButErase.setEnabled(m_model.getSize() > 1 && idx != -1);
	}

}
