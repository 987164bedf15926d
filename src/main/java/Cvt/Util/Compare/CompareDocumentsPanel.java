/*
 * Lets the user pick two documents, each either open or read from a file, and compares their data
 * type by type. copyToCtrl fills both choosers with the open documents and puts the current
 * document on the left and another one on the right. compareDocuments then checks that both
 * documents are set, distinct and of the same kind. It builds one CompareLogicalsPanel per
 * comparable type of the left document's manager and adds each panel as a tab with its status
 * icon. The panel's own status starts EQUAL and becomes MODIFIED once any tab is not EQUAL; the
 * documents are only read.
 */
package Cvt.Util.Compare;

import Cvt.Appl;
import Cvt.Box.BoxDialogEXPanel;
import Cvt.CurrentDocs;
import Cvt.Document;
import Cvt.Import.DocumentEntityImporter;
import Cvt.Import.DocumentProvider;
import Cvt.Logging.GRIFMessagesBox;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;

import Util.Exception.DialogException;
import Util.File.FileChooserUtility;
import Util.Logging.GRIFMessages;
import Util.Swing.CvtJPanel;
import Util.Swing.GBC;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTabbedPane;

/**
 * Comparaison des données de deux documents : un onglet par type de données comparable
 * ({@link CompareLogicalsPanel}), marqué du statut de la comparaison. Les documents sont choisis parmi
 * les documents ouverts ou lus depuis un fichier.
 */
public class CompareDocumentsPanel extends BoxDialogEXPanel implements ComparablePanel
{
	/**
	 * Choix d'un document : documents ouverts, ou lu depuis un fichier (bouton "...").
	 */
	public static class DocChooser extends CvtJPanel
	{
		private final JComboBox<Document> _combo = new JComboBox<>();
		private final JButton _fileBtn = new JButton("...");

		/**
		 * @param label le libellé du choix
		 */
		public DocChooser(String label)
		{
			super();
			// Shows each document by its file name, with its absolute path as tooltip, or no
			// tooltip when it has no file; other values keep the default text.
			_combo.setRenderer(new DefaultListCellRenderer()
			{
				@Override
				public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
				{
					final JLabel lbl = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
					if (value instanceof Document)
					{
						final Document doc = (Document) value;
						lbl.setText(doc.getFileName());
						lbl.setToolTipText(doc.getFile() == null ? null : doc.getFile().getAbsolutePath());
					}
					return lbl;
				}
			});
			// Keeps the combo's natural height but fixes its preferred width at 250 pixels.
			_combo.setPreferredSize(new Dimension(250, _combo.getPreferredSize().height));
			_fileBtn.setToolTipText(ResCvt.getString("GLOBAL_OPEN"));
			_fileBtn.addActionListener(e -> chooseFile());
			add(new JLabel(label), new GBC(0, 0).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
			add(_combo, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
			add(_fileBtn, new GBC(2, 0).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		}

		/**
		 * Propose les documents ouverts.
		 * @param selectedIdx rang du document ouvert choisi au départ
		 */
		public void fillOpenDocuments(int selectedIdx)
		{
			// A new model replaces the old one, so a document added earlier from a file is no
			// longer proposed.
			final DefaultComboBoxModel<Document> model = new DefaultComboBoxModel<>();
			final CurrentDocs docs = Appl.getAppl().getCurrentDocs();
			if (docs != null)
			{
				for (int i = 0; i < docs.getSize(); i++)
					model.addElement(docs.get(i));
			}
			_combo.setModel(model);
			// The index is clamped to the list: with one open document, fillOpenDocuments(1) gives
			// min(1, 0) = 0, so both choosers start on that document. An empty list leaves nothing
			// chosen.
			if (model.getSize() > 0)
				_combo.setSelectedIndex(Math.max(0, Math.min(selectedIdx, model.getSize() - 1)));
		}

		/**
		 * @param doc un document à proposer et choisir
		 */
		public void select(Document doc)
		{
			if (doc == null)
				return;
			// The cast holds because the combo only ever gets DefaultComboBoxModel models. A
			// document already listed is chosen without being added twice.
			final DefaultComboBoxModel<Document> model = (DefaultComboBoxModel<Document>) _combo.getModel();
			if (model.getIndexOf(doc) < 0)
				model.addElement(doc);
			_combo.setSelectedItem(doc);
		}

		/**
		 * @return le document choisi, ou null
		 */
		public Document getDocument()
		{
			return (Document) _combo.getSelectedItem();
		}

		/**
		 * @param l écouteur du changement de document
		 */
		public void addActionListener(java.awt.event.ActionListener l)
		{
			_combo.addActionListener(l);
		}

		private void chooseFile()
		{
			final Appl appl = Appl.getAppl();
			final File file = FileChooserUtility.chooserOpenFile(this, appl.getOpenSuffix(), null);
			// A null file means the file dialog was cancelled.
			if (file == null)
				return;
			final GRIFMessages msgs = new GRIFMessages();
			final Document doc = appl.readDocument(file, DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
			if (doc != null)
				new DocumentEntityImporter(doc).run();
			if (!msgs.isEmpty())
				GRIFMessagesBox.showMessages(this, msgs);
			// A document read with only warnings is still chosen; any error keeps the previous
			// choice.
			if (doc != null && !msgs.containsErrors())
				select(doc);
		}
	}

	private DocChooser _leftChooser;
	private DocChooser _rightChooser;
	private JTabbedPane _tabs;
	/**
	 * Overall result of the last comparison, reset at the start of each run.
	 */
	private CompareStatus _status = CompareStatus.EQUAL;

	public CompareDocumentsPanel()
	{
		super();
	}

	@Override
	public String getTitle()
	{
		return ResCvt.getString("MENU_TOOLS_COMPARE_DOCS");
	}

	@Override
	public void doCreate()
	{
		_leftChooser = new DocChooser(ResCvt.getString("DLG_COMPARE_LEFT_DOC"));
		_rightChooser = new DocChooser(ResCvt.getString("DLG_COMPARE_RIGHT_DOC"));
		final JButton compareBtn = new JButton(ResCvt.getString("DLG_COMPARE_RUN"));
		compareBtn.addActionListener(e -> compareDocuments());
		_tabs = new JTabbedPane();
		_tabs.setPreferredSize(new Dimension(800, 500));

		final CvtJPanel top = new CvtJPanel();
		top.add(_leftChooser, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		top.add(_rightChooser, new GBC(1, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		top.add(compareBtn, new GBC(2, 0).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		add(top, new GBC(0, 0).setFill(GBC.HORIZONTAL).setWeight(100, 0));
		add(_tabs, new GBC(0, 1).setFill(GBC.BOTH).setWeight(100, 100));
	}

	/**
	 * Compares the chosen documents, one tab per comparable type of data.
	 */
	public void compareDocuments()
	{
		// Clearing comes first, so a rejected comparison leaves no tabs and an EQUAL status.
		_tabs.removeAll();
		_status = CompareStatus.EQUAL;
		final Document doc1 = _leftChooser.getDocument();
		final Document doc2 = _rightChooser.getDocument();
		final GRIFMessages msgs = new GRIFMessages();
		// The else-if chain reports only the first failing check: missing document, then same
		// document, then a different kind of data manager.
		if (doc1 == null || doc2 == null)
		{
			msgs.addError(ResCvt.getString("DLG_COMPARE_NO_DOCUMENT"));
		}
		else if (doc1 == doc2)
		{
			msgs.addError(ResCvt.getString("DLG_COMPARE_SAME_DOCUMENT"));
		}
		else if (doc1.getLogicalManager().getType() != doc2.getLogicalManager().getType())
		{
			msgs.addError(ResCvt.getString("DLG_COMPARE_NOT_SAME_KIND"));
		}
		if (!msgs.isEmpty())
		{
			GRIFMessagesBox.showMessages(this, msgs);
			return;
		}
		final DataManager mng = doc1.getLogicalManager();
		// The types come from the left document only; the check above ensures both managers are of
		// the same kind.
		for (int type : mng.getTypesComparable())
		{
			final CompareLogicalsPanel panel = new CompareLogicalsPanel(type);
			panel.compare(doc1, doc2);
			final CompareStatus status = panel.getStatus();
			// Added, removed and modified tabs all make the whole result MODIFIED; the panel
			// itself never reports ADDED or REMOVED.
			if (status != CompareStatus.EQUAL)
				_status = CompareStatus.MODIFIED;
			_tabs.addTab(mng.getTypeName(type), status.getIcon(), panel, status.getDesc());
		}
		// Tabs were replaced on a panel that may already be shown, so layout and painting are
		// redone.
		revalidate();
		repaint();
	}

	@Override
	public CompareStatus getStatus()
	{
		return _status;
	}

	/**
	 * The current document is on the left and the next open one on the right.
	 */
	@Override
	public void copyToCtrl()
	{
		final Document current = Appl.getAppl().getDocument();
		_leftChooser.fillOpenDocuments(0);
		// Index 1 starts the right chooser on the second open document when there is one.
		_rightChooser.fillOpenDocuments(1);
		if (current != null)
		{
			_leftChooser.select(current);
			// When the current document is also on the right, the first other open document
			// replaces it there; with a single open document both sides stay equal, and
			// compareDocuments reports the same document.
			if (_rightChooser.getDocument() == current)
			{
				final CurrentDocs docs = Appl.getAppl().getCurrentDocs();
				for (int i = 0; docs != null && i < docs.getSize(); i++)
				{
					if (docs.get(i) != current)
					{
						_rightChooser.select(docs.get(i));
						break;
					}
				}
			}
		}
	}

	@Override
	public void copyFromCtrl() throws DialogException
	{
		// Nothing to save: the comparison only reads the documents.
	}
}
