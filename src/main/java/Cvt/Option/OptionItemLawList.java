/*
 * Edits a list of law ids for the law manager named by _lawManagerID and stores it as a
 * StringListOption of numeric strings, where an empty list stands for every available law. The row
 * shows a label, a PreviewPanel listing the chosen laws, and a button that opens a SelectPanel
 * dialog of checkboxes. Both panels go through getLaws and getOption to convert between the stored
 * strings and the ids the manager currently offers. _currentCfg holds the value between the
 * dialog, the preview and getComponentValue, and updatePreview must follow any change to it.
 */
package Cvt.Option;

import Cvt.Box.BoxDialogEXPanel;
import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Law.LawManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Exception.DialogException;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;
import Util.Swing.Table.Renderer.CvtTableCellRenderer;
import Util.Swing.Table.SelectionTableModel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

public class OptionItemLawList extends OptionItem
	{
	protected PreviewPanel _preview;
	protected JButton _configEditBut;
	/**
	 * Current value of the option; null until setComponentValue runs, which the preview shows as
	 * all laws.
	 */
	protected StringListOption _currentCfg;
	/**
	 * Key passed to LawManager.getManager on every lookup rather than caching a manager.
	 */
	private String _lawManagerID;
	
	public OptionItemLawList(String ongletName, int optionType, String labelName, String key, String id, String lawManagerID)
		{
		super(ongletName,optionType, labelName,key, id);
		_lawManagerID = lawManagerID;
		}


	@Override
	public void initPanel()
		{
		_panel = new CvtJPanel();
		JLabel lbd = new JLabel(ResCvt.getString(_labelName));
		lbd.setToolTipText(getToolTip());
		_panel.add(lbd,new GBC(0,0).setWeight(0,0).setInsets(0,0,0,5));
		_preview = new PreviewPanel();
		_panel.add(_preview,new GBC(1,0).setFill(GridBagConstraints.BOTH).setWeight(100,100).setAnchor(GridBagConstraints.WEST).setInsets(0,5,0,5));
		_configEditBut = new JButton("...");
		_configEditBut.addActionListener(new ActionListener()
			{

			@Override
			public void actionPerformed(ActionEvent e)
				{
				SelectPanel panel = new SelectPanel();
				// The dialog starts from the current value; copyFromCtrl swaps in a new option
				// object, and only a confirmed dialog copies it back, so cancelling leaves
				// _currentCfg untouched.
				panel.selection = _currentCfg;
				DefaultBoxDialogEx box = new DefaultBoxDialogEx(((CvtJPanel)_panel).getParentWindow(), panel);
				if(!box.DoModal())return;
				_currentCfg = panel.selection;
				updatePreview();
				
				}
			});
		_panel.add(_configEditBut,new GBC(2,0).setWeight(0,0).setAnchor(GridBagConstraints.EAST).setFill(GridBagConstraints.NONE));
		
		_optionComponent = _panel;
		}

	
	
	/**
	 * Rebuilds the preview from _currentCfg and repacks the enclosing window, since the preview
	 * grid can grow or shrink with the number of laws; when the panel is not yet in a window the
	 * pack is skipped.
	 */
	protected void updatePreview()
		{
		_preview.selection = _currentCfg;
		_preview.copyToCtrl();
		_panel.revalidate();
		_panel.repaint();
		Window win = SwingUtilities.getWindowAncestor(_panel);
		if (win != null)
			{
			win.pack();
			}
		}

	@Override
	public Object getComponentValue()
		{
		// Returns the held object itself, not a copy.
		return _currentCfg;
		}

	@Override
	protected void setComponentValue(Object val)
		{
		// Keeps a clone instead of the caller's object; val must be a StringListOption or the cast
		// throws.
		_currentCfg = ((StringListOption)val).clone();
		updatePreview();
		}


	@Override
	protected PropertyUtility createPropertyUtility()
		{
		return new PropertyUtilitySimple(this);
		}

	/**
	 * Returns an empty list for a null option or null list, and skips entries that are not
	 * integers after logging them; order and duplicates are kept, so ["3","x","5"] gives [3, 5].
	 */
	public static List<Integer> parseLaws(StringListOption in)
		{
		List<Integer> ids = new ArrayList<Integer>();
		List<String> inLst = in == null ? null : in.getList();
		if (inLst == null)return ids;
		for (int i=0; i < inLst.size(); i++)
			{
			try
				{
				int id = Integer.parseInt(inLst.get(i));
				ids.add(id);
				}
			catch (NumberFormatException e)
				{
				Loggeur.log(Level.SEVERE, "OptionItemLawList : Unknown law id "+inLst.get(i));
				}
			}
		return ids;
		}
	
	/**
	 * Keeps only stored ids that the manager still offers, falling back to every law when nothing
	 * parses. With available [1,2,3], stored ["2","9"] gives [2], an empty option gives [1,2,3],
	 * and ["9"] gives an empty list.
	 */
	private List<Integer> getLaws(StringListOption in)
		{
		LawManager mng = LawManager.getManager(_lawManagerID);
		List<Integer> allLaws = getLaws(mng);
		Set<Integer> set = new TreeSet<Integer>(allLaws);
		List<Integer> inLst = parseLaws(in);
		if (inLst == null || inLst.isEmpty())return allLaws;
		inLst.retainAll(set);
		return inLst;
		}
	
	/**
	 * Copies the manager's available law ids into a list in the manager's order.
	 */
	private List<Integer> getLaws(LawManager mng)
		{
		List<Integer> ids = new ArrayList<Integer>();
		int[] laws = mng.getAvailableLaws();
		for (int i=0; i < laws.length; i++)
			{
			ids.add(laws[i]);
			}
		return ids;
		}
	
	/**
	 * Turns selected ids back into strings while striking each one from the set of available laws;
	 * if the set ends up empty every law was ticked. With available [1,2], selecting [1,2] returns
	 * an empty option and selecting [2] returns ["2"].
	 */
	private StringListOption getOption(List<Integer> ids)
		{
		LawManager mng = LawManager.getManager(_lawManagerID);
		List<Integer> allLaws = getLaws(mng);
		Set<Integer> set = new TreeSet<Integer>(allLaws);
		List<String> lst = new ArrayList<String>();
		for (int i=0; i < ids.size(); i++)
			{
			lst.add(""+ids.get(i));
			set.remove(ids.get(i));
			}
		if (set.isEmpty())
			{
			//all were selected : allow default system (=empty list)
			return new StringListOption();
			}
		return new StringListOption(lst);
		}
	
	/**
	 * Read-only display: doCreate and copyFromCtrl do nothing, and copyToCtrl rebuilds all content
	 * from selection.
	 */
	private class PreviewPanel extends BoxDialogEXPanel
		{
		StringListOption selection;
		
		
		@Override
		public void doCreate()
			{
			}

		@Override
		public void copyToCtrl()
			{
			// Clearing first keeps repeated updates from stacking old components.
			removeAll();
			setLayout(new GridBagLayout());
			if (selection == null || selection.getList().isEmpty())
				{
				JLabel lbl = new JLabel(ResCvt.getString("OPTION_LAW_LIST_ALL"));
				add(lbl,new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,0).setAnchor(GridBagConstraints.WEST));
				}
			else
				{
				LawManager mng = LawManager.getManager(_lawManagerID);
				List<Integer> laws = getLaws(selection);
				int nbLaws = laws.size();
				// At most three columns: two laws give two columns, five give three.
				int nbCols = nbLaws < 3 ? Math.max(nbLaws, 1) : 3;
				// Rows are rounded up so every law gets a cell: 7 laws give 3 columns and 7/3 + 1
				// = 3 rows. nbCols is kept at least 1, since the filtered list may still be empty
				// when every stored id is no longer offered.
				int nbRows = (nbLaws / nbCols)+(nbLaws % nbCols == 0 ? 0 : 1);
				JPanel panel = new CvtJPanel();
				panel.setLayout(new GridLayout(nbRows, nbCols));
				for (int i=0; i < nbLaws; i++)
					{
					// Each cell shows the law label with its description as tooltip, both fetched
					// from the manager by id.
					JLabel lbl = new JLabel(mng.getLawLabel(laws.get(i)));
					lbl.setToolTipText(mng.getLawDesc(laws.get(i)));
					panel.add(lbl);
					}
				// Only grids taller than one row go into a scroll pane. The panel asks for 100 px
				// per column and 20 px per row, and the pane's height is capped at 80, so beyond
				// four rows it scrolls: 15 laws give 5 rows, 100 px asked, 80 shown.
				if (nbRows > 1)
					{
					panel.setPreferredSize(new Dimension(nbCols*100, nbRows*20));
					JScrollPane pane = new JScrollPane(panel)
						{
	
					@Override
					public Dimension getPreferredSize()
						{
						Dimension dim = super.getPreferredSize();
						Dimension panelDim = panel.getPreferredSize();
						return new Dimension(Math.min(dim.width,panelDim.width), Math.min(80,panelDim.height));
						}
						
						};
					add(pane,new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,0).setAnchor(GridBagConstraints.WEST));
					}
				else
					{
					add(panel,new GBC(0,0).setFill(GridBagConstraints.HORIZONTAL).setWeight(100,0).setAnchor(GridBagConstraints.WEST));
					}
				}
			revalidate();
			repaint();
			
			}

		@Override
		public void copyFromCtrl() throws DialogException
			{
			}
		
		}

	/**
	 * Dialog content: a table with one checkbox row per available law, plus buttons that tick or
	 * untick all rows.
	 */
	private class SelectPanel extends BoxDialogEXPanel
		{
		StringListOption selection;
		private CvtJXTable _table;

		public SelectPanel()
			{}
		@Override
		public void doCreate()
			{
			SelectionModel model = new SelectionModel();
			_table = new CvtJXTable(model);
			add(new JScrollPane(_table),new GBC(0,0,2,1).setFill(GridBagConstraints.BOTH).setWeight(100,100).setInsets(2));
			JButton selectAllBtn = new JButton(ResCvt.getString("GLOBAL_SELECT_ALL"));
			selectAllBtn.addActionListener(e -> {
				for (int i = 0; i < _table.getRowCount(); i++)
					{
					// setValueAt takes a view column index, so the model's checkbox column is
					// converted in case the user has moved columns.
					_table.setValueAt(true, i, _table.convertColumnIndexToView(SelectionModel.CHECK_BOX_COLUMN));
					}
			});
			add(selectAllBtn,new GBC(0,1).setFill(GridBagConstraints.NONE).setWeight(10,0).setInsets(2).setAnchor(GridBagConstraints.EAST));
			JButton unselectAllBtn = new JButton(ResCvt.getString("GLOBAL_UNSELECT_ALL"));
			unselectAllBtn.addActionListener(e -> {
				for (int i = 0; i < _table.getRowCount(); i++)
					{
					_table.setValueAt(false, i, _table.convertColumnIndexToView(SelectionModel.CHECK_BOX_COLUMN));
					}
			});
			add(unselectAllBtn,new GBC(1,1).setFill(GridBagConstraints.NONE).setWeight(10,0).setInsets(2).setAnchor(GridBagConstraints.WEST));
			}

		@Override
		public void copyToCtrl()
			{
			// Rows are every available law; ticked rows are the stored ids still offered, or all
			// of them when the stored list is empty, so the default opens fully ticked.
			SelectionModel model = (SelectionModel) _table.getModel();
			LawManager mng = LawManager.getManager(OptionItemLawList.this._lawManagerID);
			model.setObjectList(OptionItemLawList.this.getLaws(mng));
			model.setSelectionList(OptionItemLawList.this.getLaws(selection));
			model.fireTableDataChanged();
			_table.revalidate();
			}

		@Override
		public void copyFromCtrl() throws DialogException
			{
			// Builds a new option from the ticked ids through getOption and replaces selection
			// with it.
			SelectionModel model = (SelectionModel) _table.getModel();
			List<Integer> lst = model.getSelectedObjects();
			selection = OptionItemLawList.this.getOption(lst);
			}

		}
	/**
	 * Column 0 is the checkbox; column 1 holds the Integer law id, shown by its label with the
	 * description as tooltip.
	 */
	private class SelectionModel extends SelectionTableModel<Integer>
		{

		public static final int CHECK_BOX_COLUMN = 0;

		@Override
		public String getColumnName(int column)
			{
			// Only the law column has a header; the checkbox column gets null.
			if (column == 1)return ResCvt.getString("GLOBAL_LAW");
			return null;
			}

	
		@Override
		protected int getCheckBoxColumnIndex()
			{
			return CHECK_BOX_COLUMN;
			}

		@Override
		public TableCellRenderer getColumnCellRenderer(int col)
			{
			// A new renderer is built on each call; both callbacks cast the cell value to Integer
			// and look up the law by id.
			if (col == 1)
				return new CvtTableCellRenderer()
					{

					@Override
					protected String getText(JTable table, Object value, boolean isSelected,
					boolean hasFocus, int tableRow, int tableColumn)
						{
						Integer id = (Integer)value;
						LawManager mng = LawManager.getManager(OptionItemLawList.this._lawManagerID);
						return mng.getLawLabel(id);

						}

					@Override
					protected String getToolTipText(JTable table, Object value,
					boolean isSelected, boolean hasFocus, int tableRow, int tableColumn)
						{
						Integer id = (Integer)value;
						LawManager mng = LawManager.getManager(OptionItemLawList.this._lawManagerID);
						return mng.getLawDesc(id);
						
						}

					};
			return super.getColumnCellRenderer(col);
			}

		}

	}
