package Cvt.Util.Xml;

import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogModifier;
import Cvt.Cmd.Command;
import Cvt.Import.BreakParsingSAXException;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLog;
import Cvt.TableLog.ModelTableLogDocListener;

import Util.Bean.CvtLong;
import Util.Logging.Loggeur;
import Util.Swing.Table.JTableHTMLImportable;
import Util.Xml.CvtXMLDefaultHandler;
import Util.Xml.HtmlTableHandlerForTableModel;
import Util.Xml.HtmlTableUtilities;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**Charge une table HTML et remplit le modele de logiciel associé */
public class HtmlTableHandlerForTableModelLog extends HtmlTableHandlerForTableModel {

	/** Modèle de la table de logiciel à remplir*/
	private final ModelTableLogDocListener _tableModel;

	/** liste des nouvelles valeurs de la table si demarche en 2 temps */
	private final List<CmdLogModifier> _cmds;

	/** liste des modifications */
	private CmdArray _goodCmds;

	/**
	 * Pasted values become modification commands. Depending on _firstDoGlobal, they are either
	 * applied as each cell is parsed or collected and applied after parsing.
	 */
	boolean _applyCmds = true;

	/*Rapport d'erreur*/
	private StringBuffer _errors = new StringBuffer();

	private boolean _firstDoGlobal = true;

	// on reconnait si c'est copie de cellules ou d'une ligne
	private int _nbCols = 0;

	/**Constructeur
	 * @param table la table de logiciel à remplir
	 * @param tableModel le modèle de la table */
	public HtmlTableHandlerForTableModelLog(JTableHTMLImportable table, ModelTableLogDocListener tableModel, int startingCol, int startingRow) {
		super(table, startingCol, startingRow, false);

		_tableModel = tableModel;
		_cmds = new ArrayList<>();
		_goodCmds = new CmdArray(_tableModel.getDoc());
		setIgnoreSpace(false);
	}

	public HtmlTableHandlerForTableModelLog(JTableHTMLImportable table, ModelTableLog tableModel) {
		this(table, tableModel, 0, 0);
	}

	public void setFirstDoGlobal(boolean isGlobal) {
		this._firstDoGlobal = isGlobal;
	}

	// si une seule cellule est collée, l'éditabilité de la table est respectée
	@Override
	protected boolean isCellEditable(int tableRow, int tableCol) {
		// _nbCols is the td count of the first row, computed in process() before cells are
		// modified. Only a single-column paste follows the table's editability; wider pastes
		// bypass it.
		if (_nbCols == 1) {
			return _table.isCellEditable(tableRow, tableCol);
		}

		return true;
	}

	@Override
	protected void modifyCell(String value, int rowInJtable, int colInJtable) throws SAXParseException {
		// Pasted positions are view indices and must be converted because the table may be sorted
		// or have reordered columns. The error text reports view positions counted from 1.
		int rowInModel = _table.convertRowIndexToModel(rowInJtable);
		int colInModel = _table.convertColumnIndexToModel(colInJtable);
		Logical log = this._tableModel.getLogical(rowInModel);

		CmdLogModifier cmd = null;

		try {
			Class columnClass = this._tableModel.getColumnClass(colInModel);

			Object goodValue;
			if (columnClass != String.class) {//objet
				goodValue = this._tableModel.convertStringToModelObject(value, columnClass, rowInModel, colInModel);
			} else {// String
				// utilise value						
				goodValue = value;
			}

			cmd = this._tableModel.getModificationCommand(goodValue, log, colInModel);
			if (cmd != null) {
				_cmds.add(cmd);
			}
		} catch (Exception e) {
			Loggeur.log(e);
			// The type name heading is written once, before the first error only.
			if (_errors.length() == 0) {
				_errors.append(this._tableModel.getDoc().getLogicalManager().getTypeName(log.getDataType()));
				_errors.append("\n\n");
			}
			_errors.append(ResCvt.getString("GLOBAL_LINE"));// Ligne
			_errors.append(" ");
			_errors.append(String.valueOf(rowInJtable + 1));
			_errors.append(" ");
			_errors.append(ResCvt.getString("GLOBAL_COLUMN"));// Colonne
			_errors.append(" ");
			_errors.append(String.valueOf(colInJtable + 1));
			_errors.append(" (");
			_errors.append(log.getProperty("Name"));
			_errors.append(") : '");
			_errors.append(value);
			_errors.append("' : ");
			_errors.append(e.getMessage());
			_errors.append("\n");
			//--------------------------------------------------------
			cmd = null;
		}

		// si update direct
		if (!_firstDoGlobal && cmd != null) {
			processCmd(cmd);
		}
	}

	/**
	 * traitement d'une commande
	 * @param modifier donne l'objet et la propriété
	 */
	private void processCmd(CmdLogModifier modifier) {
		Command cmd = modifier.getCommand();
		if (cmd != null) {
			try {
				// Only commands whose firstdo() succeeds go into the undo group, so undo never
				// replays a command that failed.
				cmd.firstdo();
				_goodCmds.add(cmd);
			} catch (Exception e) {
				Loggeur.log(e);

				_errors.append(modifier.getLogical().getExport());
				_errors.append(" : ");
				_errors.append(String.valueOf(modifier.getNewProperty()));
				_errors.append(" : ");
				_errors.append(e.getMessage());
				_errors.append("\n");
			}
		}
	}

	/**Traite le document et applique les modifications
	 * @param reader le flux en entrée qui donne le document xml
	 * @exception Exception la validation n'a pas reussi */
	@Override
	public void process(Reader reader) throws Exception {
		String content = HtmlTableUtilities.cleanHtml(reader);
		String xmlHtml = HtmlTableUtilities.createXMLValideTable(content);

		// pour savoir quel format parser (case a remplir, ou ligne complete)
		StringReader cleanReader = new StringReader(xmlHtml);
		// First pass: counts td cells until the first row or thead ends. The
		// BreakParsingSAXException stops the parse at that point on purpose.
		final CvtLong nbCols = new CvtLong(0L);
		CvtXMLDefaultHandler nbColsReader = new CvtXMLDefaultHandler() {
			@Override
			protected void startEntity(String name, Map attribMap) throws SAXException {
				if ("td".equals(name)) {// colonne
					nbCols.setValue(nbCols.Int() + 1);
				}
			}

			@Override
			protected void endEntity(String name, Map attribMap) throws SAXException {
				if ("thead".equals(name) || // fin en-tete
						"tr".equals(name)// fin de ligne
				) {
					throw new BreakParsingSAXException();
				}
			}

		};
		try {
			nbColsReader.process(cleanReader, false);
		} catch (BreakParsingSAXException e) {
			// normal
		} catch (Exception e) {
			Loggeur.log(e);
		} finally {
			// Rewinds the StringReader so the second parse reads the same content from the start.
			cleanReader.reset();
		}
		this._nbCols = nbCols.Int();

		super.process(cleanReader);

		if (_firstDoGlobal) {
			for (CmdLogModifier modifier : this._cmds) {
				processCmd(modifier);
			}
		}
		this._cmds.clear();

		// All applied commands are registered as a single undo step, even when the group is empty.
		_tableModel.getDoc().addCommandUndo(_goodCmds);
		_goodCmds = new CmdArray(_tableModel.getDoc());

		if (_errors.length() > 0) {
			Loggeur.log(Loggeur.WARNING, _errors.toString());
			// The buffer is cleared after logging so a later process() call reports only its own
			// errors.
			_errors = new StringBuffer();
		}

	}

}
