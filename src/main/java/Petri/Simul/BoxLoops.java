/*
 * Shows a resizable dialog listing simulated transitions, each rendered as its export text
 * followed by the full name of the page holding its graphic node. Selecting an entry asks the
 * application to display that transition. setList is expected to run before doCreate, because
 * doCreate builds the JList on whatever m_model holds at that moment.
 */
package Petri.Simul;

import Cvt.Graphic.ToolNode;

import Petri.Doc.PLogTrans;
import Petri.Doc.PSimTransition;
import Petri.Res.ResPetri;

import Util.BoxDialog.BoxDialogEX;
import Util.Swing.ArrayListModel;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BoxLoops extends BoxDialogEX
{
	protected JList								m_ctrlListPage;
	protected ArrayListModel<PSimTransition>	m_model;
	
	public BoxLoops(JFrame parent)
	{
		super(parent);
		setTitle(ResPetri.getString("DLG_MSG_SIMUL_LOOP"));
	}

	public List getList() { return m_model.getList(); }
	
	public void setList(List<PSimTransition> list)
	{
		// The model is created only once; later calls just swap the list it wraps, so the JList
		// built in doCreate stays bound to the same model.
		if (m_model==null)
			m_model = new ArrayListModel<PSimTransition>() {
				
				// Returns a display string rather than the PSimTransition: the export text, four
				// spaces, then the page's full name in brackets.
				public Object getElementAt(int index)
				{
					PSimTransition simTr = get(index);
					PLogTrans tr = simTr.getTrans();
					StringBuffer sb = new StringBuffer(32);
					sb.append(tr.getExport());
					sb.append("    [");
					// The cast expects the graphic returned for a transition to be a ToolNode.
					ToolNode nde = (ToolNode)tr.getDoc().getMediator().getGraph(tr);
					nde.getParentPage().getFullName(sb);
					sb.append("]");
					return sb.toString();
				}
					
			};
		m_model.setList(list);
	}
	
	@Override
	protected void doCreate()
	{
		_root.setBorder(BorderFactory.createEmptyBorder(0,0,10,0));
		getContentPane().add(_root);
		
		m_ctrlListPage = new JList(m_model);
		m_ctrlListPage.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e)
			{
				// Intermediate events are skipped so the transition is displayed once per settled
				// selection.
				if (e.getValueIsAdjusting())
					return;
				int idx = m_ctrlListPage.getSelectedIndex();
				if (idx>=0)
				{
					PSimTransition simTr = m_model.get(idx);
					PLogTrans tr = simTr.getTrans();
					if (tr!=null)
						tr.getDoc().getAppl().displayLogical(tr);
				}
			}
		});
		_root.add(new JScrollPane(m_ctrlListPage), BorderLayout.CENTER);
			
		addButtons(false);
		pack();
		
		setResizable(true);
		centerBox();
	}

}
