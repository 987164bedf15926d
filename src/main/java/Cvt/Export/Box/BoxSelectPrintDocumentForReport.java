/*
 * Lets the user pick what a document's PDF report contains, then writes the choices back into the
 * print options. create() takes the options from the document when none were given, then builds
 * every tab from those options and the document. Each pane reads its starting state from _options,
 * and a subclass may then remove some tabs. Pressing OK runs validateOptions() and then fromDlg(),
 * and fromDlg() only touches tabs that are still shown. Pages, data tables and analysis cases are
 * offered through CheckTableModel lists, and fromDlg() rebuilds the option lists from the checked
 * rows while reusing the entries that already existed.
 */
package Cvt.Export.Box;

import Computation.Case.CaseAnalysis;

import Cvt.Appl;
import Cvt.Document;
import Cvt.Export.Pdf.ExportableTableType;
import Cvt.Export.Pdf.PrintableOptions;
import Cvt.Export.Pdf.TableProviderExportPDF;
import Cvt.Export.PrintOptionCA;
import Cvt.Export.PrintOptionDataTable;
import Cvt.Export.PrintOptions;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Option.OptionItem;
import Cvt.Option.OptionsTools;
import Cvt.Res.ResCvt;

import Util.Appl.Option.OptionToolsInterface;
import Util.BoxDialog.BoxDialog;
import Util.Logging.Loggeur;
import Util.Swing.CvtOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.AbstractTableModel;

/**
 * Boîte de choix du contenu d'un rapport PDF d'un document : pages imprimées, tables de données,
 * cas d'analyse dont les résultats sont imprimés, fichiers joints, options d'impression (sommaire,
 * index...) et en-tête / pied de page.
 * <p>
 * Les champs {@link #_options} et {@link #_doc} sont donnés avant {@link #DoModal()} ; la boîte est
 * construite au premier affichage. Les choix ne sont reportés dans {@link #_options} (et dans les
 * options du document pour les fichiers joints) qu'à la validation. Une sous-classe retire les
 * onglets qui ne la concernent pas dans {@link #removePanes()}.
 */
public class BoxSelectPrintDocumentForReport extends BoxDialog
{
	private static final long serialVersionUID = 1L;

	/** Options d'impression éditées (données avant DoModal) */
	public PrintOptions _options;
	/** Document imprimé (donné avant DoModal) */
	public Document _doc;

	/** Type de gestionnaire des pages proposées (-1 : toutes les pages) */
	protected final int _dataType;

	/**
	 * The panels are kept as fields so isPaneShown() can find out whether a subclass removed their
	 * tab. fromDlg() and validateOptions() skip any pane that is no longer a tab.
	 */
	protected JTabbedPane _tabbedPanes;
	protected JPanel _pagesPanel;
	protected JPanel _datasPanel;
	protected JPanel _casesPanel;
	protected JPanel _filesPanel;
	protected JPanel _optionsPanel;
	protected JPanel _headerFooterPanel;

	// pages
	private JRadioButton _pagesAll;
	private JRadioButton _pagesCurrent;
	private JRadioButton _pagesSelected;
	private JCheckBox _pagesWithGroups;
	/**
	 * Rows follow the order in which collectPages() reached the pages, so the checked pages come
	 * out of fromDlg() in that order too.
	 */
	private CheckTableModel<Page> _pagesModel;

	// tables, cas
	private CheckTableModel<ExportableTableType> _datasModel;
	private CheckTableModel<CaseAnalysis> _casesModel;

	// fichiers
	private JCheckBox _exportFiles;

	// en-tête et pied de page
	private JCheckBox _displayNumPage;
	private JCheckBox _displayDate;
	private JCheckBox _displayVersion;
	private JCheckBox _displayBorder;
	/**
	 * The spinner accepts values from 1 to 100000 and is only enabled while the page-number box is
	 * ticked.
	 */
	private JSpinner _numPageStart;

	/**
	 * @param parent fenêtre parente
	 * @param dataType type de gestionnaire des pages proposées à l'impression (celui de
	 *            {@link Page#getMngType()}), -1 pour toutes les pages
	 */
	public BoxSelectPrintDocumentForReport(Window parent, int dataType)
	{
		super(parent, false);
		_dataType = dataType;
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("DLG_PRINT_REPORT_TITLE");
	}

	@Override
	protected boolean create()
	{
		// With no document there is nothing to offer, so the box is not built and create() returns
		// false.
		if (_doc == null)
			return false;
		// This must happen before any pane is built, because every create…Panel() method reads
		// _options.
		if (_options == null)
			_options = _doc.getPrintOptions();
		if (!super.create())
			return false;

		_root.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));
		getContentPane().add(_root);

		_tabbedPanes = new JTabbedPane();
		// All panels are built even if removePanes() later drops their tab, so their controls
		// always exist when fromDlg() runs.
		_pagesPanel = createPagesPanel();
		_datasPanel = createDatasPanel();
		_casesPanel = createCasesPanel();
		_filesPanel = createFilesPanel();
		_optionsPanel = createOptionsPanel();
		_headerFooterPanel = createHeaderFooterPanel();

		_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_REPORT_TAB_PAGES"), _pagesPanel);
		_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_REPORT_TAB_DATAS"), _datasPanel);
		_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_REPORT_TAB_CASES"), _casesPanel);
		_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_REPORT_TAB_FILES"), _filesPanel);
		// createOptionsPanel() returns null when the printable options give no pane, and then no
		// options tab is added.
		if (_optionsPanel != null)
			_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_OPTIONS"), _optionsPanel);
		_tabbedPanes.addTab(ResCvt.getString("DLG_PRINT_REPORT_TAB_HEADER_FOOTER"), _headerFooterPanel);

		// This runs after every tab is added, so a subclass can remove any of them by its panel.
		removePanes();

		_root.add(_tabbedPanes, BorderLayout.CENTER);
		addButtons();

		setSize(new Dimension(520, 460));
		setResizable(true);
		centerBox();
		return true;
	}

	/**
	 * Retire les onglets inutiles (par exemple {@code _tabbedPanes.remove(_pagesPanel)}). Par
	 * défaut tous les onglets sont gardés.
	 */
	protected void removePanes()
	{
	}

	/** @return vrai si l'onglet est encore affiché */
	protected boolean isPaneShown(JPanel pane)
	{
		// indexOfComponent gives -1 for a panel that is not a tab, so a removed or null pane
		// counts as not shown.
		return pane != null && _tabbedPanes.indexOfComponent(pane) >= 0;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// Validation runs first. If it fails, the method returns before the base handling, and the
		// options stay untouched. Only the OK button writes choices, so other buttons go straight
		// to the base class.
		if (_buttonOK != null && event.getSource() == _buttonOK)
		{
			if (!validateOptions())
				return;
			fromDlg();
		}
		super.actionPerformed(event);
	}

	// ---------------------------------------------------------------------------------------
	// Onglets
	// ---------------------------------------------------------------------------------------

	private JPanel createPagesPanel()
	{
		PrintOptions.PrintOptionPages pages = _options.getPrintOptionPages();

		_pagesAll = new JRadioButton(ResCvt.getString("DLG_PRINT_REPORT_PAGES_ALL"));
		_pagesCurrent = new JRadioButton(ResCvt.getString("DLG_PRINT_REPORT_PAGES_CURRENT"));
		_pagesSelected = new JRadioButton(ResCvt.getString("DLG_PRINT_REPORT_PAGES_SELECTED"));
		ButtonGroup group = new ButtonGroup();
		group.add(_pagesAll);
		group.add(_pagesCurrent);
		group.add(_pagesSelected);
		// Any stored selection other than CURRENT or SELECTED ticks the all-pages button.
		switch (pages.getSelection())
		{
			case CURRENT:
				_pagesCurrent.setSelected(true);
				break;
			case SELECTED:
				_pagesSelected.setSelected(true);
				break;
			default:
				_pagesAll.setSelected(true);
		}
		_pagesWithGroups = new JCheckBox(ResCvt.getString("DLG_PRINT_REPORT_PAGES_WITH_GROUPS"), pages.isWithGroups());

		// The done set stops a page from being listed twice, or recursed into forever, when
		// several groups, or a cycle of groups, lead to it.
		List<Page> allPages = new ArrayList<Page>();
		Set<Page> done = new HashSet<Page>();
		for (Page page : _doc.getPages())
			collectPages(page, allPages, done);
		// The stored pages are copied into a hash set so that each contains test in the loop below
		// is a lookup.
		Set<Page> selected = new HashSet<Page>(pages.getSelectedPages());
		_pagesModel = new CheckTableModel<Page>(ResCvt.getString("GLOBAL_PAGE"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected String getName(Page page)
			{
				return page.getPath();
			}
		};
		for (Page page : allPages)
			_pagesModel.add(page, selected.contains(page));
		final JTable table = createCheckTable(_pagesModel);

		// The page table can only be used while "selected pages" is chosen. It is refreshed once
		// for the initial state and again on each radio click.
		Runnable refresh = () -> table.setEnabled(_pagesSelected.isSelected());
		_pagesAll.addActionListener(e -> refresh.run());
		_pagesCurrent.addActionListener(e -> refresh.run());
		_pagesSelected.addActionListener(e -> refresh.run());
		refresh.run();

		// A single column, with the "with groups" box placed just under the all-pages button it
		// refines.
		JPanel choices = new JPanel(new GridLayout(0, 1));
		choices.add(_pagesAll);
		choices.add(_pagesWithGroups);
		choices.add(_pagesCurrent);
		choices.add(_pagesSelected);

		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(choices, BorderLayout.NORTH);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		return panel;
	}

	/** Les pages proposées : celles du type de gestionnaire demandé, et les pages de leurs groupes. */
	private void collectPages(Page page, List<Page> all, Set<Page> done)
	{
		// done.add returns false for a page already visited, which ends this branch.
		if (page == null || !done.add(page))
			return;
		// The type filter only decides whether the page itself is listed; its groups are walked
		// anyway. For example, with _dataType 2, a type-1 page holding a group of a type-2 page
		// lists only the group page.
		if (_dataType < 0 || page.getMngType() == _dataType)
			all.add(page);
		for (ToolGraph grf : page)
			if (grf instanceof ToolGroup)
				collectPages(((ToolGroup) grf).getGroup(), all, done);
	}

	private JPanel createDatasPanel()
	{
		_datasModel = new CheckTableModel<ExportableTableType>(ResCvt.getString("GLOBAL_TABLE"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected String getName(ExportableTableType type)
			{
				return type.getTitle();
			}
		};
		List<ExportableTableType> exportables = new ArrayList<ExportableTableType>();
		// If the table provider fails with a runtime error, the error is logged and the tab stays
		// empty.
		try
		{
			TableProviderExportPDF provider = Appl.getAppl().getTableProviderExportPDF();
			if (provider != null)
				exportables.addAll(provider.getExportables());
		}
		catch (RuntimeException e)
		{
			// fournisseur non initialisé : aucune table proposée
			Loggeur.log(e);
		}
		List<PrintOptionDataTable> chosen = _options.getPrintOptionDataTable();
		// A table starts checked when an option entry with the same data type, spec table and
		// title already exists.
		for (ExportableTableType type : exportables)
			_datasModel.add(type, indexOf(chosen, type) >= 0);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(new JScrollPane(createCheckTable(_datasModel)), BorderLayout.CENTER);
		return panel;
	}

	private static int indexOf(List<PrintOptionDataTable> tables, ExportableTableType type)
	{
		for (int i = 0; i < tables.size(); i++)
		{
			PrintOptionDataTable t = tables.get(i);
			// Two types match only if data type, spec table (where two nulls are equal) and title
			// all agree. Two tables of the same data type with different titles are therefore
			// separate rows.
			if (t.getDataType() == type.getDataType() && java.util.Objects.equals(t.getSpecTable(), type.getSpecTable())
					&& t.getTitle().equals(type.getTitle()))
				return i;
		}
		return -1;
	}

	private JPanel createCasesPanel()
	{
		_casesModel = new CheckTableModel<CaseAnalysis>(ResCvt.getString("GLOBAL_CASE_ANALYSIS"))
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected String getName(CaseAnalysis ca)
			{
				return ca.getDisplayedName();
			}
		};
		List<CaseAnalysis> chosen = new ArrayList<CaseAnalysis>();
		for (PrintOptionCA opt : _options.getPrintOptionCA())
			chosen.add(opt.getCA());
		// Cases are offered only from the document's result bank. Because fromDlg() rebuilds the
		// list from checked rows, a stored case that is not in the bank is dropped when OK is
		// pressed.
		if (_doc.getResultBank() != null)
		{
			for (CaseAnalysis ca : _doc.getResultBank().getAllCases())
				_casesModel.add(ca, chosen.contains(ca));
		}

		JPanel panel = new JPanel(new BorderLayout(0, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(new JLabel(ResCvt.getString("DLG_PRINT_REPORT_CASES_INFO")), BorderLayout.NORTH);
		panel.add(new JScrollPane(createCheckTable(_casesModel)), BorderLayout.CENTER);
		return panel;
	}

	private JPanel createFilesPanel()
	{
		// The box is ticked from the stored value, but it is enabled only when the option exists.
		// With no document options it is both unticked and disabled.
		OptionsTools docOptions = _doc.getDocOptions();
		_exportFiles = new JCheckBox(ResCvt.getString("OPTION_EXPORT_FILES_PDF"),
				docOptions != null && docOptions.isProperty("Export", "ExportDocFiles"));
		_exportFiles.setToolTipText(ResCvt.getString("OPTION_EXPORT_FILES_PDF_DESC"));
		// l'option n'existe que dans les modules qui joignent des fichiers au rapport
		_exportFiles.setEnabled(docOptions != null && docOptions.hasProperty("Export", "ExportDocFiles"));

		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(_exportFiles);
		return panel;
	}

	private JPanel createOptionsPanel()
	{
		// A null pane means there are no printable options to edit, so create() adds no tab for
		// it.
		JPanel pane = _options.getOptionPrintables().createOptionPane();
		if (pane == null)
			return null;
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JScrollPane(pane), BorderLayout.CENTER);
		return panel;
	}

	private JPanel createHeaderFooterPanel()
	{
		_displayNumPage = new JCheckBox(ResCvt.getString("DLG_PRINT_REPORT_DISPLAY_NUM_PAGE"), _options.getDisplayNumPage());
		_displayDate = new JCheckBox(ResCvt.getString("DLG_PRINT_REPORT_DISPLAY_DATE"), _options.getDisplayDate());
		_displayVersion = new JCheckBox(ResCvt.getString("DLG_PRINT_REPORT_DISPLAY_VERSION"), _options.getDisplayVersion());
		_displayBorder = new JCheckBox(ResCvt.getString("DLG_PRINT_REPORT_DISPLAY_BORDER"), _options.getDisplayBorder());
		// A stored start below 1 is raised to 1, because the spinner's minimum is 1. For example,
		// a stored 0 shows as 1.
		_numPageStart = new JSpinner(new SpinnerNumberModel(Math.max(1, _options.getNumPageStart()), 1, 100000, 1));

		JPanel start = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		start.add(new JLabel(ResCvt.getString("DLG_PRINT_REPORT_NUM_PAGE_START")));
		start.add(Box.createHorizontalStrut(5));
		start.add(_numPageStart);
		_displayNumPage.addActionListener(e -> _numPageStart.setEnabled(_displayNumPage.isSelected()));
		_numPageStart.setEnabled(_displayNumPage.isSelected());

		JPanel box = new JPanel();
		box.setLayout(new BoxLayout(box, BoxLayout.Y_AXIS));
		box.add(_displayNumPage);
		// In a vertical BoxLayout a JPanel is centred by default while check boxes are
		// left-aligned, so the row is aligned left to line up with them.
		start.setAlignmentX(LEFT_ALIGNMENT);
		box.add(start);
		box.add(_displayDate);
		box.add(_displayVersion);
		box.add(_displayBorder);

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(box, BorderLayout.NORTH);
		return panel;
	}

	// ---------------------------------------------------------------------------------------
	// Validation
	// ---------------------------------------------------------------------------------------

	/** Vérifie les valeurs des options d'impression affichées. */
	private boolean validateOptions()
	{
		// Only visible option items that have a panel are checked. At the first failure, the
		// options tab is brought forward, the error message is shown, and OK is refused.
		if (!isPaneShown(_optionsPanel))
			return true;
		PrintableOptions printables = _options.getOptionPrintables();
		Iterator<? extends OptionToolsInterface> it = printables.iterator();
		while (it.hasNext())
		{
			OptionToolsInterface opt = it.next();
			OptionItem item = printables.getOptionItem(opt.getKey(), opt.getID());
			if (item == null || item.getPanel() == null || !item.isVisible())
				continue;
			try
			{
				item.verify();
			}
			catch (Exception e)
			{
				_tabbedPanes.setSelectedComponent(_optionsPanel);
				CvtOptionPane.showMessageDialog(this, e.getMessage(), ResCvt.getString("GLOBAL_ERROR"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/** Reporte les choix des onglets affichés dans les options. */
	protected void fromDlg()
	{
		// Each block runs only when its tab is shown, so a tab removed by a subclass leaves its
		// options as they were.
		if (isPaneShown(_pagesPanel))
		{
			PrintOptions.PrintOptionPages pages = _options.getPrintOptionPages();
			if (_pagesCurrent.isSelected())
				pages.setSelection(PrintOptions.PageSelection.CURRENT);
			else if (_pagesSelected.isSelected())
				pages.setSelection(PrintOptions.PageSelection.SELECTED);
			else
				pages.setSelection(PrintOptions.PageSelection.ALL);
			pages.setWithGroups(_pagesWithGroups.isSelected());
			pages.setSelectedPages(_pagesModel.getChecked());
		}

		if (isPaneShown(_datasPanel))
		{
			// les tables déjà choisies gardent leurs filtres et leur tri
			List<PrintOptionDataTable> tables = _options.getPrintOptionDataTable();
			// The old entries are copied before clearing so a re-checked table reuses its entry. A
			// new entry is built from the spec table when there is one, otherwise from the data
			// type.
			List<PrintOptionDataTable> old = new ArrayList<PrintOptionDataTable>(tables);
			tables.clear();
			for (ExportableTableType type : _datasModel.getChecked())
			{
				int idx = indexOf(old, type);
				if (idx >= 0)
					tables.add(old.get(idx));
				else if (type.getSpecTable() != null)
					tables.add(new PrintOptionDataTable(type.getSpecTable(), type.getTitle()));
				else
					tables.add(new PrintOptionDataTable(type.getDataType(), type.getTitle()));
			}
		}

		if (isPaneShown(_casesPanel))
		{
			List<PrintOptionCA> cases = _options.getPrintOptionCA();
			List<PrintOptionCA> old = new ArrayList<PrintOptionCA>(cases);
			cases.clear();
			for (CaseAnalysis ca : _casesModel.getChecked())
			{
				// Cases are matched by identity. A re-checked case keeps its existing option
				// entry, while a new one is named after the case.
				PrintOptionCA opt = null;
				for (PrintOptionCA o : old)
					if (o.getCA() == ca)
						opt = o;
				cases.add(opt != null ? opt : new PrintOptionCA(ca, ca.getDisplayedName()));
			}
		}

		// Writing only when the box is enabled means the option exists, which also means the
		// document options were found when the box was built.
		if (isPaneShown(_filesPanel) && _exportFiles.isEnabled())
			_doc.getDocOptions().setProperty("Export", "ExportDocFiles", _exportFiles.isSelected());

		if (isPaneShown(_optionsPanel))
		{
			PrintableOptions printables = _options.getOptionPrintables();
			Iterator<? extends OptionToolsInterface> it = printables.iterator();
			while (it.hasNext())
			{
				OptionToolsInterface opt = it.next();
				OptionItem item = printables.getOptionItem(opt.getKey(), opt.getID());
				// The items saved are the same ones validateOptions() checked.
				if (item != null && item.getPanel() != null && item.isVisible())
					item.saveProperty();
			}
		}

		if (isPaneShown(_headerFooterPanel))
		{
			_options.setDisplayNumPage(_displayNumPage.isSelected());
			_options.setDisplayDate(_displayDate.isSelected());
			_options.setDisplayVersion(_displayVersion.isSelected());
			_options.setDisplayBorder(_displayBorder.isSelected());
			// The spinner model holds a Number, so its int value is taken.
			_options.setNumPageStart(((Number) _numPageStart.getValue()).intValue());
		}
	}

	// ---------------------------------------------------------------------------------------
	// Liste à cocher
	// ---------------------------------------------------------------------------------------

	private static JTable createCheckTable(CheckTableModel<?> model)
	{
		// Without a header, only the list shows. Column 0 is fixed at 30 pixels to hold just the
		// check box.
		JTable table = new JTable(model);
		table.setTableHeader(null);
		table.setShowGrid(false);
		table.getColumnModel().getColumn(0).setMaxWidth(30);
		table.getColumnModel().getColumn(0).setMinWidth(30);
		return table;
	}

	/** Objets proposés, chacun avec une case à cocher. */
	protected abstract static class CheckTableModel<T> extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		private final String _title;
		/**
		 * _items and _checked are parallel lists: index i of one belongs to index i of the other.
		 * add() grows both together.
		 */
		private final List<T> _items = new ArrayList<T>();
		private final List<Boolean> _checked = new ArrayList<Boolean>();

		protected CheckTableModel(String title)
		{
			_title = title;
		}

		protected abstract String getName(T item);

		public void add(T item, boolean checked)
		{
			_items.add(item);
			_checked.add(checked);
			// Firing the insert lets a table that is already attached show the new row.
			fireTableRowsInserted(_items.size() - 1, _items.size() - 1);
		}

		/** @return les objets cochés, dans l'ordre */
		public List<T> getChecked()
		{
			List<T> result = new ArrayList<T>();
			for (int i = 0; i < _items.size(); i++)
				if (_checked.get(i))
					result.add(_items.get(i));
			return result;
		}

		@Override
		public int getRowCount()
		{
			return _items.size();
		}

		@Override
		public int getColumnCount()
		{
			return 2;
		}

		@Override
		public String getColumnName(int column)
		{
			return column == 0 ? "" : _title;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// JTable draws a Boolean column as check boxes, which gives the first column its tick
			// boxes.
			return columnIndex == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex)
		{
			// Only the check box can be edited; the name column is read-only.
			return columnIndex == 0;
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex)
		{
			return columnIndex == 0 ? _checked.get(rowIndex) : getName(_items.get(rowIndex));
		}

		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex)
		{
			if (columnIndex == 0)
			{
				// Boolean.TRUE.equals turns a null or non-Boolean value into false, so no null is
				// ever stored in _checked.
				_checked.set(rowIndex, Boolean.TRUE.equals(aValue));
				fireTableCellUpdated(rowIndex, columnIndex);
			}
		}
	}
}
