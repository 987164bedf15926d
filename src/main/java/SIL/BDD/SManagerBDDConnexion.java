/*
 * Keeps one workbook-backed component database per manager ID, loading three sheets (sensors,
 * actuators, solvers) into a cached BDD document and writing tables back to the same sheets.
 * Loading runs from updateBDDManager or populate through read and readTable, which turn each sheet
 * row into a component logical and set its cells through a table model. Exporting runs from
 * updateBDD through write and writeTable into a temporary file, which is then copied over the
 * chosen file after a timestamped backup. The BDDProvider set on the instance supplies the mode,
 * current path, connection flag and the three panels, so setProvider must be called before any
 * other instance method. Errors and warnings are gathered in a shared GRIFMessages, whose error
 * state decides whether later steps run.
 */
package SIL.BDD;

import Bool.Res.ResAralia;

import Cvt.Appl;
import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Logical.AssocValue;
import Cvt.Logical.AssocValues;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.FormatLogicals.RecupFL;
import Cvt.Logical.Logical;
import Cvt.Option.NumberListOption;
import Cvt.Plugin.PluginManager;
import Cvt.Res.ResCvt;
import Cvt.TableLog.ModelTableLogDocListener;
import Cvt.TableLog.PanelEditLog;
import Cvt.TableLog.TableModelWithLogProp;
import Cvt.TableLog.TableModelWithLogical;

import SIL.Doc.SDoc;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SLogComponentSolver;
import SIL.Res.ResSIL;
import SIL.SApplOptionsCreator;
import SIL.Tables.SModelTableActuSensorWithDelegate;
import SIL.Tables.SModelTableActuatorWithDelegate;
import SIL.Tables.SModelTableSensorWithDelegate;
import SIL.Tables.SModelTableSolverWithDelegate;

import Util.Bean.CvtBool;
import Util.Bean.CvtLong;
import Util.Bean.CvtNumber;
import Util.CvtDesktop;
import Util.Exception.GrifException;
import Util.Export.Excel.BDDTablePOI;
import Util.File.FileChooserUtility;
import Util.File.FileUtility;
import Util.File.TemporaryFileCreator;
import Util.FileEncrypterDecrypter;
import Util.Logging.GRIFMessageEx;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.apache.poi.ooxml.POIXMLException;

public class SManagerBDDConnexion
{


	public static final String APPL_MNG = "ApplMng";

	/**
	 * Sheet codes are shared by read and write, so a file exported here can be imported again
	 * under the same sheet names.
	 */
	public static final String  XLS_SHEET_SENSOR = "SENSORS";

	public static final String  XLS_SHEET_ACTUATOR = "ACTUATORS";

	public static final String  XLS_SHEET_SOLVER = "SOLVERS";

	/**
	 * Flag set under the "BDDComp" option group: false while a load is in progress or has failed,
	 * true once every sheet has been read without errors.
	 */
	public static final String  OPTION_BDD_LOADED = "Loaded";

	/**
	 * Registry of managers by ID, created on first use; LinkedHashMap keeps the IDs in creation
	 * order.
	 */
	private static Map<String, SManagerBDDConnexion> _bddMngsConnexion;

	/**
	 * Returns the same instance for every call with an equal ID, creating and registering it on
	 * the first call.
	 */
	public static SManagerBDDConnexion getInstance(String bddMngID)
	{
		if (_bddMngsConnexion == null)
			_bddMngsConnexion = new LinkedHashMap<String, SManagerBDDConnexion>();

		SManagerBDDConnexion mng = _bddMngsConnexion.get(bddMngID);
		if (mng == null)
		{
			mng = new SManagerBDDConnexion();
			_bddMngsConnexion.put(bddMngID, mng);
		}
		return mng;
	}

	/**
	 * Gives a new set of the document keys, so callers can change it without touching the cache;
	 * it is empty until a document has been created.
	 */
	public Set<String> getAvailablesDatabase()
	{
		Set<String> set = new HashSet<String>();
		if (_bddDocuments == null) return set;
		set.addAll(_bddDocuments.keySet());
		return set;
	}



	// doc de la base

	public static final String BDD_DEFAULT_ID = "BDDDefault";


	/**
	 * In MONO mode every caller shares the document stored under BDD_DEFAULT_ID; in any other mode
	 * the current file path is the key, so each path gets its own document.
	 */
	public Document getBDDDocument()
	{
		if (getProvider().getMode() == BDDProvider.Mode.MONO)
			return getBDDDocument(BDD_DEFAULT_ID);
		else
			return getBDDDocument(getProvider().getBDDCurrentPath());
	}

	/**
	 * Cache of BDD documents keyed by BDD_DEFAULT_ID or by file path, created lazily by
	 * getBDDDocument(String).
	 */
	private Map<String, Document> _bddDocuments = null;
	private BDDProvider _provider;

	/**
	 * Creates the document on first request for a key: a new SDoc tied to the application, flagged
	 * as a BDD document and initialised, then cached before refreshDoc points the three panels at
	 * it.
	 */
	private Document getBDDDocument(String bddID)
	{
		if (_bddDocuments == null)
		{
			_bddDocuments = new HashMap<String, Document>();
		}

		Document bddDocument = _bddDocuments.get(bddID);

		if (bddDocument == null)
		{
			bddDocument = new SDoc();

			bddDocument.setAppl(Appl.getAppl());

			bddDocument.setFlag(Document.BDD_FLAG);

			bddDocument.initDoc();

			_bddDocuments.put(bddID, bddDocument);

			refreshDoc(bddDocument);
		}
		return bddDocument;
	}


	/**
	 * Chooses the key the same way as getBDDDocument(), so it removes the document that
	 * getBDDDocument() would return.
	 */
	private void trashBDDDocument()
	{
		if (getProvider().getMode() == BDDProvider.Mode.MONO)
			trashBDDDocument(BDD_DEFAULT_ID);
		else
			trashBDDDocument(getProvider().getBDDCurrentPath());
	}

	/**
	 * Drops the document for this key from the cache and trashes it; an unknown key or an empty
	 * cache does nothing.
	 */
	public void trashBDDDocument(String bddID)
	{
		if (_bddDocuments == null)
			return;

		Document bddDocument = _bddDocuments.remove(bddID);

		if (bddDocument != null)
		{
			bddDocument.trash();

			bddDocument = null;
		}
	}


	public BDDProvider getProvider()
	{
		return _provider;
	}

	public void setProvider(BDDProvider provider)
	{
		_provider = provider;
	}


	/**
	 * True only when the document for the current key exists, carries the loaded flag, and was
	 * loaded from the file the provider currently points to; switching the current path therefore
	 * makes this false until a reload.
	 */
	public boolean isLoaded()
	{
		Document doc = null;
		if (_bddDocuments != null)
		{
			if (getProvider().getMode() == BDDProvider.Mode.MONO)
				doc = _bddDocuments.get(BDD_DEFAULT_ID);
			else
				doc = _bddDocuments.get(getProvider().getBDDCurrentPath());
		}
		return doc != null && doc.getDocOptions().isProperty("BDDComp", OPTION_BDD_LOADED)
				&& doc.getFile().equals(new File(getProvider().getBDDCurrentPath()));
	}

	/**
	 * Returns without effect only when doc is null and nothing is loaded; a null doc while loaded
	 * is still forwarded, so the panels are detached.
	 */
	public void refreshDoc(final Document doc)
	{
		if (doc == null && !isLoaded())
			return;
		forceRefreshDoc(doc);
	}

	/**
	 * Hands the same document, or null, to each of the three BDD panels obtained from the
	 * provider.
	 */
	public void forceRefreshDoc(Document doc)
	{
		Appl appl = Appl.getAppl();
		SPanelBDD panelEditLog = _provider.getBDDPanel(appl, "DLG_BDD_SENSORS");
		panelEditLog.refreshDoc(doc);
		panelEditLog = _provider.getBDDPanel(appl,"DLG_BDD_ACTUATORS");
		panelEditLog.refreshDoc(doc);
		panelEditLog = _provider.getBDDPanel(appl,"DLG_BDD_SOLVERS");
		panelEditLog.refreshDoc(doc);
	}

	/**
	 * Resolves the key like getBDDDocument() and delegates the load to the two-argument overload.
	 */
	public void updateBDDManager(final Component parent, GRIFMessages msgs)
	{
		if (getProvider().getMode() == BDDProvider.Mode.MONO)
			updateBDDManager(parent,BDD_DEFAULT_ID, msgs);
		else
			updateBDDManager(parent,getProvider().getBDDCurrentPath(), msgs);
	}


	/**
	 * connection à la base de données
	 */
	public void updateBDDManager(final Component parent, final String bddID, GRIFMessages msgs)
	{
		// The file is resolved before anything changes, so a cancelled chooser leaves the
		// document, panels and connection flag untouched.
		final File file = getConnexionFile(parent, msgs, false);
		if (file == null) return;

		// recuperation de tous les donnée dans la base xls
		Window parentWindow = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
		if (parentWindow != null)
			parentWindow.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Appl appl = Appl.getAppl();

		// Creates the document if needed, which also points the panels at it before their models
		// are used below.
		Document bddDoc = getBDDDocument(bddID);
		DataManager bddManager = bddDoc.getLogicalManager();

		try
		{
			// toutes les donnée de la base sont suprimer
			Collection<Logical> logs = new ArrayList<Logical>(bddManager.collect(500));
			for (Logical log : logs)
			{
				bddManager.removeLogical(log);
			}
			bddDoc.getDocOptions().defineProperty("BDDComp", OPTION_BDD_LOADED, false);

			// read sensor xls file
			SPanelBDD panelEditLog = _provider.getBDDPanel(appl, "DLG_BDD_SENSORS");
			BDDTableModel model = (BDDTableModel)panelEditLog.getModel();
			read(bddManager, model, SLogComponentSensor.class, file, XLS_SHEET_SENSOR, msgs);

			// read actuator xls file
			panelEditLog = _provider.getBDDPanel(appl,"DLG_BDD_ACTUATORS");
			model = (BDDTableModel)panelEditLog.getModel();
			read(bddManager, model, SLogComponentPrimActuator.class, file, XLS_SHEET_ACTUATOR, msgs);

			// read solver xls file
			panelEditLog = _provider.getBDDPanel(appl, "DLG_BDD_SOLVERS");
			model = (BDDTableModel)panelEditLog.getModel();
			read(bddManager, model, SLogComponentSolver.class, file, XLS_SHEET_SOLVER, msgs);
		}
		finally
		{
			// Runs even when a read throws, so the wait cursor never stays on the window.
			if (parentWindow != null) parentWindow.setCursor(Cursor.getDefaultCursor());
		}

		// Any error in msgs, including one recorded before this call, disconnects and trashes the
		// document instead of marking it loaded.
		if (msgs.containsErrors())
		{
			disconnectBBDManager();
			return;
		}
		_provider.setBDDConnected(true);
		bddDoc.getDocOptions().defineProperty("BDDComp", OPTION_BDD_LOADED, true);
		// Recording the file lets isLoaded compare it against the provider's current path.
		bddDoc.setFile(file);

		// on réactualise les panneaux
		_provider.getBDDPanel(appl,"DLG_BDD_SENSORS").modelChanged();
		_provider.getBDDPanel(appl,"DLG_BDD_ACTUATORS").modelChanged();
		_provider.getBDDPanel(appl,"DLG_BDD_SOLVERS").modelChanged();
	}

	/**
	 * Loads a file into the given document without touching panels or the provider's connection
	 * state; unlike updateBDDManager it also clears the attributes returned by
	 * collectAttributs(108).
	 */
	public void populate(Document bddDoc, File file, GRIFMessages msgs)
	{
		DataManager bddManager = bddDoc.getLogicalManager();

		// toutes les donnée de la base sont suprimer
		Collection<Logical> logs = new ArrayList<Logical>(bddManager.collect(500));
		logs.addAll(bddManager.collectAttributs(108));
		for (Logical log : logs)
		{
			bddManager.removeLogical(log);
		}

		// read sensor xls file
		SModelTableActuSensorWithDelegate modelSensor = new SModelTableSensorWithDelegate(bddDoc.getAppl());
		modelSensor.init();
		modelSensor.refreshDoc(bddDoc);
		read(bddManager, modelSensor, SLogComponentSensor.class, file, XLS_SHEET_SENSOR, msgs);

		// read actuator xls file
		SModelTableActuSensorWithDelegate modelActuator = new SModelTableActuatorWithDelegate(bddDoc.getAppl());
		modelActuator.init();
		modelActuator.refreshDoc(bddDoc);
		read(bddManager, modelActuator, SLogComponentPrimActuator.class, file, XLS_SHEET_ACTUATOR, msgs);

		// read solver xls file
		SModelTableSolverWithDelegate modelSolver = new SModelTableSolverWithDelegate(bddDoc.getAppl());
		modelSolver.init();
		modelSolver.refreshDoc(bddDoc);
		read(bddManager, modelSolver, SLogComponentSolver.class, file, XLS_SHEET_SOLVER, msgs);

		// Detaches the temporary models from the document once all three sheets are read.
		modelSensor.refreshDoc(null);
		modelActuator.refreshDoc(null);
		modelSolver.refreshDoc(null);
	}

	/**
	 * Detaches the panels while still loaded, trashes the current document, and clears the
	 * provider's connection flag.
	 */
	public void disconnectBBDManager()
	{
		refreshDoc(null);
		trashBDDDocument();

		_provider.setBDDConnected(false);
	}

	
	/**
	 * Lets the user choose a target file (or reuses the connected one), then exports through the
	 * four-argument overload.
	 */
	public String updateBDD(Document doc, GRIFMessages msgs, boolean exportCurrentDoc)
	{
		final Component parent = doc.getAppl().getFrame();
		// open dialog box
		File file = getConnexionFile(parent, msgs, true);
		return updateBDD(doc, msgs, exportCurrentDoc, file);
	}
	
	/**
	 * Returns the backup path only when a connected database was backed up; a cancelled choice,
	 * any error, or an unconnected export all give null, so callers must check msgs to tell them
	 * apart.
	 */
	public String updateBDD(Document doc, GRIFMessages msgs, boolean exportCurrentDoc, File file)
	{
		// file is null if file choose is cancelled
		if (file == null)
			return null;

		final Component parent = doc.getAppl().getFrame();

		// The name is split at its last dot: "base.xlsx" gives prefix "base" and suffix "xlsx".
		String fileName = file.getName();
		int sepIdx = fileName.lastIndexOf(".");
		String prefix = fileName.substring(0, sepIdx);
		String suffix = fileName.substring(sepIdx + 1);

		boolean isConnected = _provider.isBDDConnected();

		File fileSvg = null;

		// if the BDD is connected, backup BDD in file which contains datetime
		// in its name if the BDD is loaded
		if (isConnected)
		{
			// if the current BDD document is not up to date, a refresh of
			// database is required
			if (!isLoaded())
			{
				// A connected but stale database is reloaded first, so the backup below copies the
				// file that matches the current path.
				updateBDDManager(parent, msgs);
				if (msgs.containsErrors())
					return null;
			}

			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd-HHmmss");
			String time = ft.format(calendar.getTime());

			// backup BDD
			fileSvg = new File(file.getParent(), prefix + "_" + time + "." + suffix);
			try
			{
				FileUtility.copyFile(file, fileSvg);
			}
			catch (IOException e)
			{
				msgs.addException(e);
				return null;
			}
		}

		// write config in this temporal file
		File fileTmp = null;
		try
		{
			// The temporary file is created only to reserve a name and then deleted, since the
			// check below writes the sheets only when that path does not exist.
			fileTmp = TemporaryFileCreator.createTempFile(prefix, "." + suffix);
			fileTmp.delete();
		}
		catch (IOException e)
		{
			msgs.addException(e);
			return null;
		}

		if (fileTmp != null && !fileTmp.exists())
		{
			// write sensor submodel tp xls file
			Appl.ExternalPane xPane = doc.getAppl().getFrame(exportCurrentDoc ? "DLG_SIL_SENSORS" : "DLG_BDD_SENSORS");
			PanelEditLog panelEditLog = (PanelEditLog) xPane._content;
			BDDTableModel model = (BDDTableModel) panelEditLog.getModel();
			write(doc, fileTmp, XLS_SHEET_SENSOR, model, msgs);

			// write actuator submodel tp xls file
			xPane = doc.getAppl().getFrame(exportCurrentDoc ? "DLG_SIL_ACTUATORS" : "DLG_BDD_ACTUATORS");
			panelEditLog = (PanelEditLog) xPane._content;
			model = (BDDTableModel) panelEditLog.getModel();
			write(doc, fileTmp, XLS_SHEET_ACTUATOR, model, msgs);

			// write solver submodel tp xls file
			xPane = doc.getAppl().getFrame(exportCurrentDoc ? "DLG_SIL_SOLVER" : "DLG_BDD_SOLVERS");
			panelEditLog = (PanelEditLog) xPane._content;
			model = (BDDTableModel) panelEditLog.getModel();
			write(doc, fileTmp, XLS_SHEET_SOLVER, model, msgs);

			// The original file is overwritten only when all three sheets were written without
			// errors.
			if (msgs.containsErrors())
				return null;

			// the edit file is overwritten with temporary file and is opened
			try
			{
				FileUtility.copyFile(fileTmp, file);
			}
			catch (IOException e)
			{
				msgs.addException(e);
			}

			// the file is not opened in TU mode
			if (!CvtDesktop.isTUMode())
			{
				EventQueue.invokeLater(new Runnable()
				{
					public void run()
					{
						FileUtility.open(file);
					}
				});
			}

			// if the BDD is already connected, reconnect (update it)
			if (isConnected)
			{
				updateBDDManager(parent, msgs);
			}

			return fileSvg != null ? fileSvg.getAbsolutePath() : null;
		}

		msgs.addError("Error while create tempory file :" + prefix + "." + suffix);
		return null;
	}


	/**
	 * Reuses the provider's current path only when connected and the file still exists; otherwise
	 * the user chooses a file (save or open dialog), or in TU mode the current path is taken
	 * without a dialog, and the choice becomes the provider's new current path.
	 */
	private File getConnexionFile(Component parent, GRIFMessages msgs, boolean save)
	{

		boolean isConnected = _provider.isBDDConnected();

		File file = null;

		if (isConnected)
			file = new File(_provider.getBDDCurrentPath());

		if ((file == null) || (!file.exists())){
			// the connection file is destroyed or the BDD has been disconnected
			// => open a dialog box to selected connection file
			if ( CvtDesktop.isTUMode())
			{
				file = new File( _provider.getBDDCurrentPath());
			}
			else
			{
				if(save)
					file = FileChooserUtility.chooserSaveAsFile(parent, "xlsx",_provider.getBDDCurrentPath());
				else
					file = FileChooserUtility.chooserOpenFile(parent, ".xlsx", _provider.getBDDCurrentPath());
			}

			if (file == null)
				return null;

			_provider.setBDDCurrentPath(file.getAbsolutePath());
		}

		return file;
	}

	// ///////////////////////////////
	// Fonction de lecture dans un fichier XLS
	// ///////////////////////////////
	private static void read(DataManager bddManager, BDDTableModel model, Class<? extends SLogComponent> clazz, File file, String sheetCode,
			GRIFMessages msgs)
	{
		// lecture du fichier XLS
		TableModel modelXLS = readTable(file, sheetCode, msgs);
		// A missing or unreadable sheet adds no components; the problem was already recorded in
		// msgs by readTable.
		if (modelXLS == null) return;

		// création des logicals
		List<SLogComponent> components = new ArrayList<SLogComponent>();
		// Components are created and added to the manager before any cell is set, so the model can
		// find each one by its logical when values are written.
		for (int i = 0; i < modelXLS.getRowCount(); i++)
		{
			SLogComponent comp = null;
			try
			{
				comp = clazz.newInstance();
			}
			catch (Exception e)
			{
				Loggeur.log(e);
			}
			assert (comp != null);
			if (comp != null)
			{
				comp.setDoc(bddManager.getDoc());
				components.add(comp);
				bddManager.addLogical(comp);
			}
		}

		ModelTableLogDocListener modelLog = (ModelTableLogDocListener) model;
		String[] orderedCodes = model.getColumnSetOrder();

		// Maps each sheet header to its column index, for lookups by code below.
		Map<String,Integer> mapCodesIndex = new HashMap<String,Integer>();
		for (int j = 0; j < modelXLS.getColumnCount(); j++)
		{
			String colCode = modelXLS.getColumnName(j);
			mapCodesIndex.put(colCode, j);
		}

		// Handling the attributes columns
		final Set<String> attributesCols = new HashSet<String>();
		final Map<String,Attribut> mapAttrNameToAttr = new LinkedHashMap<String, Attribut>();

		// Headers that are not model column codes are attribute candidates; for example, a sheet
		// with headers ID, Name and Cost against model codes ID and Name leaves only Cost.
		List<String> grifCols = Arrays.asList(orderedCodes);
		List<String> xlsCols = new ArrayList<String>(mapCodesIndex.keySet());
		xlsCols.removeAll(grifCols);

		// The attribute columns which doesn't exist in the attributes manager.( attributes to be added in the model)
		List<String> colNameAttrsToBeAdded = new ArrayList<String>();
		for (String xlsColName : xlsCols)
		{
			// Two attributes have the same name : so two columns are from Xls table have the same name
			if (colNameAttrsToBeAdded.contains(xlsColName))
			{
				msgs.addWarning(ResSIL.msgFormat("DLG_MSG_BDD_SAME_COLUMNS_MF", xlsColName));
				continue;
			}
			// "SFF" and any name that verifyName(108, ...) rejects stay in xlsCols and are
			// reported as invalid columns below.
			if (xlsColName.equals("SFF")) continue;
			if (!bddManager.verifyName(108, xlsColName)) continue;
			Attribut attr = (Attribut) bddManager.findByName(108, xlsColName);

			// An existing attribute is mapped and added to attributesCols, so its values are
			// imported from the sheet.
			if (attr != null)
			{
				mapAttrNameToAttr.put(xlsColName, attr);
				attributesCols.add(xlsColName);
			}
			else
			{
				colNameAttrsToBeAdded.add(xlsColName);
			}
		}

		// Columns bound to existing attributes are not reported as invalid.
		xlsCols.removeAll(attributesCols);

		if (!colNameAttrsToBeAdded.isEmpty())
		{
			// Sorting columns by order of appearance
			colNameAttrsToBeAdded.sort(new Comparator<String>()
			{
				public int compare(String str1, String str2)
				{
					int idxCode1 = mapCodesIndex.get(str1); // index of str1
					int idxCode2 = mapCodesIndex.get(str2); // index of str2
					return idxCode1 - idxCode2;
				}

			});


			SelectAttributsColPanel selectAttrPanel = new SelectAttributsColPanel(colNameAttrsToBeAdded);
			// Labels the dialog with the component kind; any class other than sensor or solver is
			// labelled as actuators.
			String componentStr = clazz == SLogComponentSensor.class ? ResAralia.getString("SRS_LIST_SENSORS")
					: clazz == SLogComponentSolver.class ? ResAralia.getString("SRS_LIST_SOLVERS") : ResAralia.getString("SRS_LIST_ACTUATORS");
			int result = CvtOptionPane.showConfirmDialog(Appl.getAppl().getFrame(), selectAttrPanel,
					ResSIL.msgFormat("DLG_MSG_BDD_SELECT_ATTRS_IMPORT_TITLE_MF", componentStr), JOptionPane.OK_CANCEL_OPTION);
			// Only the selected columns become new attributes and are imported; on cancel, or for
			// unselected names, the columns stay in xlsCols and are reported as invalid.
			if (result == JOptionPane.OK_OPTION)
			{
				List<String> addedColsUser = selectAttrPanel.getListSelectedRows();
				mapAttrNameToAttr.putAll(generateAttributes(sheetCode, bddManager, msgs, file, modelXLS, addedColsUser, mapCodesIndex));

				attributesCols.addAll(addedColsUser);
				xlsCols.removeAll(addedColsUser);
			}
		}

		// Whatever is left is neither a model column nor an imported attribute, so it is reported
		// once per sheet, not once per row.
		for (String col : xlsCols)
		{
			msgs.addMessage(new GRIFMessageEx(Level.WARNING, file.getAbsolutePath(), "Base " + sheetCode,
					ResCvt.msgFormat("VERIFY_BDD_READ_INVALID_COLUMN", col)));
		}

		Set<SLogComponent> notImportedComps = new HashSet<SLogComponent>();
		for (int row = 0; row < modelXLS.getRowCount(); row++)
		{
			SLogComponent comp = components.get(row);
			int modelLogRowIdx = modelLog.indexOf(comp);

			// attributesCols holds the existing attribute columns and the extra columns the user
			// accepted in the dialog. Without any, no "Atts" property is set on the components.
			if (attributesCols != null && !attributesCols.isEmpty())
			{
				List<FormatLogicals> list = new ArrayList<FormatLogicals>();
				RecupFL recupFL = new RecupFL(list);
				AssocValues newAttValues = new AssocValues();

				for (String attributeName : attributesCols)
				{
					int idxCol = mapCodesIndex.get(attributeName);
					Attribut attr = mapAttrNameToAttr.get(attributeName);
					Object obj = modelXLS.getValueAt(row, idxCol);
					// An empty cell gives the component no value for that attribute instead of an
					// empty one.
					if (obj == null) continue;

					AssocValue assocValue = new AssocValue();

					// The format logical links the attribute to this component; it is stored in
					// the value before being attached.
					FormatLogicals fl = FormatLogicals.createUnAttachedFormatLogicals(attr, comp);
					assocValue.setProperty("attribut", fl);
					fl.attachs();
					// Parsing value to correspond to the valueDomain.
					switch ((Attribut.AttDomain) attr.getProperty("Domain"))
					{
						case BOOL:
							assocValue.setProperty("value", new CvtBool(obj));
							break;
						case INT:
							assocValue.setProperty("value", CvtNumber.parseValue(obj.toString(), CvtDomain.INT));
							break;
						case FLOAT:
							assocValue.setProperty("value", CvtNumber.parseValue(obj.toString(), CvtDomain.FLOAT));
							break;
						case STRING:
						{
							FormatLogicals val = new FormatLogicals(String.valueOf(obj));
							assocValue.setProperty("value", val);
							break;
						}
					}
					newAttValues.add(assocValue);
				}
				// The collected values are compiled before being stored on the component.
				newAttValues.compilFormat(recupFL);
				comp.setProperty("Atts", newAttValues);
			}

			for (int j = 0; j < orderedCodes.length; j++)
			{
				String colCode = orderedCodes[j];
				// Only columns present both in the model's order and in the sheet are imported;
				// model columns missing from the sheet keep their defaults.
				if (mapCodesIndex.containsKey(colCode))
				{
					int col = mapCodesIndex.get(colCode);
					int modelLogColIdx = model.getColumnIndex(colCode);
					assert modelLogColIdx != -1;

					if (modelLogColIdx == -1)
					{
						msgs.addMessage(new GRIFMessageEx(Level.WARNING, file.getAbsolutePath(), "Base " + sheetCode,
								ResCvt.msgFormat("VERIFY_BDD_READ_INVALID_COLUMN", colCode)));
						// Returns from read at once, so later rows and the removal loop at the end
						// are not reached for this sheet.
						return;
					}

					// Non-editable cells are skipped even when the sheet holds a value for them.
					if (modelLog.isCellEditable(modelLogRowIdx, modelLogColIdx))
					{
						Object value = modelXLS.getValueAt(row, col);
						if (value != null)
						{
							try
							{
								String strValue;
								// Numeric cells arrive as Double and are adjusted to the column's
								// class before being passed to setValueAt as a string.
								if (value instanceof Double)
									strValue = correctExcelDoubleValue((Double) value, modelLog.getColumnClass(modelLogColIdx));
								else
									strValue = String.valueOf(value);
								modelLog.setValueAt(strValue, modelLogRowIdx, modelLogColIdx);
							}
							catch (Exception e)
							{
								Loggeur.log(e);
								StringBuilder sb = new StringBuilder();
								sb.append(e.getMessage());
								sb.append("\n");
								sb.append("Tab=");
								sb.append(sheetCode);
								sb.append(", Column=");
								sb.append(colCode);
								sb.append(", Id=");
								sb.append(modelXLS.getValueAt(row, 0));
								sb.append("\n");
								sb.append(ResSIL.getString("VERIFY_BDD_READ_INVALID_ROW"));
								msgs.addMessage(new GRIFMessageEx(Level.WARNING, file.getAbsolutePath(), "Base " + sheetCode, sb.toString()));
								// A failed cell marks the whole row for removal, and the break
								// skips its remaining columns.
								notImportedComps.add(comp);
								break;
							}
						}
					}
				}
			}
			// Rows whose ID was never set to a non-negative value are also dropped.
			if (comp.getLongProperty("ID") < 0)
				notImportedComps.add(comp);
		}
		// Removal runs after the row loop, so components stay in the model while other rows are
		// still indexed.
		for (SLogComponent comp : notImportedComps)
		{
			bddManager.removeLogical(comp);
		}
	}

	/**
	 * For Integer, Long or CvtLong columns a whole Double is written without a fraction: 3.0 gives
	 * "3" instead of "3.0"; other classes get Double.toString, so 2.5 gives "2.5".
	 */
	private static String correctExcelDoubleValue(Double val, Class expectedClass)
	{
		if ((expectedClass == Integer.class) || (expectedClass == Long.class) || (expectedClass == CvtLong.class))
		{
			return String.valueOf(createInteger(val, expectedClass));
		}
		return val.toString();
	}

	private static Object createInteger(Double val, Class expectedClass) throws NumberFormatException
	{
		// A whole value such as 3.0 becomes createNumber(3, expectedClass); for 2.5,
		// parseInt("2.5") throws NumberFormatException, which read records as a failed cell and
		// uses to drop the row.
		if ((val % 1) == 0)
			return CvtNumber.createNumber(Integer.valueOf(val.intValue()), expectedClass);
		Integer.parseInt(val.toString());
		// cannot be parsed, error, should never happen !
		return -1;
	}

	// ///////////////////////////////
	// Fonction d'ecriture dans un fichier XLS
	// ///////////////////////////////
	private static void write(Document doc, File f, String sheetCode, BDDTableModel model, GRIFMessages msgs)
	{
		EvaluateHelper helper = doc.getLogicalManager().getEvaluateHelper();
		CvtDefaultTableModel exportTableModel = new CvtDefaultTableModel();

		// les colonnes sont parcouru
		for (int col = 0; col < model.getColumnCount(); col++)
		{				
			// si la colonne est bdd
			if (model.isColumnBDD(col)){
				
				String columnName = model.getColumnCode(col);
				List<Object> columnDatas = new ArrayList<Object>();

				// les lignes sont parcouru
				for (int row = 0; row < model.getRowCount(); row++)
				{
					if (model.isRowBDD(row))
					{

						// le mot cle et la valeur a la collone et la ligne actuel sont enregistrer
						Object value = model.getValueAt(row, col);

						String exportValue = null;

						// si le model est de bon type
						if (model instanceof TableModelWithLogProp && model instanceof TableModelWithLogical)
						{
							Logical log = ((TableModelWithLogical) model).getLogical(row);

							// on prend la propiété du logical
							String prop = ((TableModelWithLogProp) model).getProperty(col);
							Object val = null;
							if (prop != null)
							{
								val = log.getProperty(prop);
							}

							else if (model.getValueAt(row, col) != null)
							{
								val = model.convertModelObjectToString(model.getValueAt(row, col), row, col);
							}

							// si cette propiété est un format logical
							// on le converti
							if (val instanceof FormatLogicals)
								try
								{
									exportValue = String.valueOf(helper.evaluate((FormatLogicals) val));

								}
								catch (GrifException e)
								{
									
								}
						}

						// sinn on converti de la meme maniere
						if (exportValue == null)
						{
							exportValue = model.convertModelObjectToString(value, row, col);
						}

						// NaN results are written as empty cells.
						if (exportValue.equals(String.valueOf(Double.NaN)))
							exportValue = "";

						columnDatas.add(exportValue);
					}
				}
				// Columns are keyed by model column code, which read matches against the headers
				// when the file is imported again.
				exportTableModel.addColumn(columnName, columnDatas);
			}
		}
		writeTable(f, sheetCode, exportTableModel, msgs);
	}

	/**
	 * getter of the table model from an excel file
	 */
	private static TableModel readTable(File f, String sheetCode, GRIFMessages msgs)
	{
		InputStream is = null;
		// When the path is recognised by isINS600 and the "db-SilComps" plugin is present, the
		// file is decrypted in memory; otherwise it is streamed straight from disk.
		boolean ins600 = SApplOptionsCreator.isINS600(f.getAbsolutePath());
		try
		{
			if (ins600 && PluginManager.getInstance().hasPlugin("db-SilComps"))
			{
				FileEncrypterDecrypter fileEncrypterDecrypter = new FileEncrypterDecrypter(SApplOptionsCreator.INS600DecryptKey());
				byte[] s = fileEncrypterDecrypter.decrypt(f.getAbsolutePath());
				is = new ByteArrayInputStream(s);
			}
			else
				is = new FileInputStream(f);
		}
		catch (Exception e)
		{
			// Open or decrypt failures are recorded and give null, so read adds nothing for this
			// sheet.
			msgs.addException(e);
			Loggeur.log(e);
			return null;
		}

		BDDTablePOI tableImport = new BDDTablePOI(is, sheetCode);

		// read and write both use "ID" as the row title mark, so exported files can be imported
		// again.
		tableImport.setRowTitleMark("ID");
		TableModel model = null;

		try
		{
			tableImport.connect();
		}
		catch (POIXMLException e)
		{
			msgs.addError(ResCvt.msgFormat("DLG_MSG_BDD_INVALID_XLSX_MF", f));
			Loggeur.log(e);
			return null;
		}
		catch (Exception e)
		{
			msgs.addException(e);
			Loggeur.log(e);
			return null;
		}
		try
		{
			model = tableImport.populate(msgs);
			tableImport.closeConnection();
			// containsErrors covers all of msgs, so an error recorded earlier, for example from a
			// previous sheet, also makes this sheet return null.
			if (msgs.containsErrors())
				return null;
		}
		catch (Exception error)
		{
			msgs.addError(ResSIL.msgFormat("DLG_MSG_BDD_ERROR_IMPORT_MF", sheetCode));
			Loggeur.log(Level.SEVERE, error.getMessage());
			error.printStackTrace();
		}
		return model;
	}

	/**
	 * A failed connect records the exception and writes nothing; write results and problems are
	 * reported through msgs.
	 */
	private static void writeTable(File f, String sheetCode, TableModel model, GRIFMessages msgs)
	{
		BDDTablePOI bddConnector = new BDDTablePOI(f, sheetCode);

		bddConnector.setRowTitleMark("ID");

		try
		{
			bddConnector.connect();
		}
		catch (Exception e)
		{
			msgs.addException(e);
			return;
		}

		bddConnector.write(model, msgs);
		bddConnector.closeConnection();
	}

	/**
	 * Creates an attribute for each selected column name that is valid and not already defined,
	 * inferring its domain from the column's values, and returns them by name.
	 */
	private final static Map<String, Attribut> generateAttributes(String sheetCode, DataManager bddManager, GRIFMessages msgs, File file,
			TableModel modelXLS, final List<String> attributesCols, Map<String, Integer> mapCodesIndex)
	{
		final Map<String, Attribut> mapAttrNameToAttr = new LinkedHashMap<String, Attribut>();
		for (final String attributeName : attributesCols)
		{
			// The column name must be a valid attribute name
			if (!bddManager.verifyName(108, attributeName))
			{
				msgs
						.addMessage(new GRIFMessageEx(Level.SEVERE, file.getAbsolutePath(), "Base " + sheetCode,
								ResSIL.msgFormat("DLG_MSG_BDD_ERR_ATTR_NAME", attributeName)));
				continue;
			}

			// We look into the "Attributs Input" manager to see if the attribut really does not exist.
			Attribut attrFromMng = (Attribut) bddManager.findByName(108, attributeName);
			if (attrFromMng != null)
			{
				// The attribut exists, this should not happen.
				assert (false);
				continue;
			}

			// We verify all values in the column to know the domain (float, int, string, bool) a value can take.
			int idxCol = mapCodesIndex.get(attributeName);
			boolean isABoolean = true;
			boolean isAFloat = true;
			boolean isAInteger = true;
			// Each flag stays true while every non-empty cell fits it, and the scan stops as soon
			// as all three are false; empty cells are ignored.
			for (int idxRow = 0; idxRow < modelXLS.getRowCount() && (isABoolean || isAFloat || isAInteger); idxRow++)
			{
				Object obj = modelXLS.getValueAt(idxRow, idxCol);
				if (obj == null) continue;
				String val = String.valueOf(obj);

				isABoolean &= val.toLowerCase().equals("true") || val.toLowerCase().equals("false");
				if (isAFloat || isAInteger)
				{
					// A value is tried as an integer first; only when that fails is it tried as a
					// float, so "2" keeps both flags while "2.5" clears only the integer flag.
					try
					{
						CvtNumber.parseValue(val, CvtDomain.INT);
						isAInteger &= true;
					}
					catch (NumberFormatException err1)
					{
						isAInteger = false;
						try
						{
							CvtNumber.parseFloat(val);
							isAFloat &= true;
						}
						catch (NumberFormatException err2)
						{
							isAFloat = false;
						}
					}
				}
			}

			// We create the new attribute which has the same name of the column.
			Attribut attr = new Attribut();
			attr.setProperty("Name", attributeName);
			// The new attribute is linked to the types listed by 500 and keeps the column name,
			// since automatic naming is turned off.
			attr.setProperty("LinkedTypes", new NumberListOption<Integer>(Arrays.asList(500)));
			attr.setProperty("AutoName", new CvtBool(false));

			// Here is the different domains value for the new attribute. The value is String if it is not a boolean, an
			// integer or a float value
			if (isABoolean && isAFloat && isAInteger)
				attr.setProperty("Domain", Attribut.AttDomain.STRING); // no value to decide the domain
			else if (isABoolean)
				attr.setProperty("Domain", Attribut.AttDomain.BOOL); // Boolean but not Integer ==> neither is a Float
			else if (isAInteger)
				attr.setProperty("Domain", Attribut.AttDomain.INT); // Integer not a Boolean => not a Float
			else if (isAFloat)
				attr.setProperty("Domain", Attribut.AttDomain.FLOAT); // Float but not an Integer
			else
				attr.setProperty("Domain", Attribut.AttDomain.STRING); // String attribute
			// The attribute is added to the manager at once, so later findByName calls on this
			// manager find it.
			attr.setDoc(bddManager.getDoc());
			bddManager.addLogical(attr);
			mapAttrNameToAttr.put(attributeName, attr);
		}
		return mapAttrNameToAttr;
	}

	/**
	 * Dialog content listing candidate column names in a single-column table where several rows
	 * can be selected.
	 */
	public static class SelectAttributsColPanel extends CvtJPanel
	{
		private JTable _table;

		
		/**
		 * Shows in a popup dialog the list of attributesCols and return the selected/unselected columns for integration
		 * @param listColumns
		 */
		public SelectAttributsColPanel(List<String> listColumns)
		{
			super(new GridBagLayout());
			fillPanel(listColumns);
		}

		/**
		 * The list is wrapped in a table model read directly from the given list, so the table
		 * shows the caller's list as it is.
		 */
		private void fillPanel(final List<String> columns)
		{
			// Convert listColumns into a TableModel
			TableModel tm = new DefaultTableModel()
			{

				@Override
				public int getColumnCount()
				{
					return 1;
				}

				@Override
				public int getRowCount()
				{
					return columns.size();
				}

				@Override
				public Object getValueAt(int row, int column)
				{
					return columns.get(row);
				}

				@Override
				public String getColumnName(int column)
				{
					return "Column name";
				}

			};
			_table = new JTable(tm);
			_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			JScrollPane scrollPane = new JScrollPane(_table);
			scrollPane.setPreferredSize(new Dimension(200, 200));

			JLabel label = new JLabel(ResSIL.getString("DLG_MSG_BDD_SELECT_ATTRS_IMPORT"));
			this.add(label, new GBC(0, 0).setFill(GridBagConstraints.NONE).setAnchor(GridBagConstraints.NORTHWEST).setInsets(2));
			this.add(scrollPane, new GBC(0, 1).setFill(GridBagConstraints.BOTH).setAnchor(GridBagConstraints.CENTER).setInsets(2));
		}

		/**
		 * Returns the names of the selected rows, read from the table at each selected index.
		 */
		public final List<String> getListSelectedRows()
		{
			List<String> selectedRows = new ArrayList<String>();
			for (int selectedRow : _table.getSelectedRows())
			{
				String selectedValue = (String) _table.getValueAt(selectedRow, 0);
				selectedRows.add(selectedValue);
			}
			return selectedRows;
		}

		/**
		 * Adds each given row to the current selection without clearing it; null or an empty array
		 * does nothing.
		 */
		public final void setSelectionRows(int[] rowsSelected)
		{
			if (rowsSelected == null || rowsSelected.length == 0)
				return;

			for (int rowSelected : rowsSelected)
			{
				_table.addRowSelectionInterval(rowSelected, rowSelected);
			}
		}

	}

}
