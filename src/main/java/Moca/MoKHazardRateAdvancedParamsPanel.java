/*
 * Edits a law's parameters through a two-column table of times and h(t) values, plus a coefficient
 * field, an order choice from 1 to 5 and an optional up-to time with its own unit. copyToCtrl
 * loads the law's four parameters into these controls, and validateParamsEx checks the controls
 * and writes them back to the same four indexes. A listener on the table model refreshes a
 * read-only P50 field after each change, unless the model's authorize flag is off. Bulk fills
 * (paste, loading, row removal, the CDF tool result) turn that flag off, add or remove rows, then
 * trigger a single recomputation. The advanced button opens a modal CDF tool seeded with the
 * current values and copies its results back when the user accepts.
 */
package Moca;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Check.IntervalValueChecker;
import Cvt.Cmd.CmdArray;
import Cvt.Document;
import Cvt.Evaluator.EvaluateHelper;
import Cvt.Law.JParamTablePanel;
import Cvt.Law.LawManager;
import Cvt.Law.Param;
import Cvt.Law.ParamNamed;
import Cvt.Law.ParamValue;
import Cvt.Law.ParamWithUnit;
import Cvt.Logical.DataManager;
import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTableDigits;
import Cvt.Util.Swing.table.editor.CvtGenericCellEditorWithSelection;
import Cvt.Util.Swing.textComponent.CvtTextComponentFactory;

import Moca.Util.CDFCalc.ComputeCDFPanel;
import Moca.Util.CDFCalc.Utils.ComputeCDFUtils;

import Util.Bean.CvtNumber;
import Util.DigitsFormater;
import Util.Exception.DialogException;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;
import Util.Math.CvtUnit;
import Util.Math.TimeUnit;
import Util.Swing.CvtJPanel;
import Util.Swing.CvtJTextField;
import Util.Swing.CvtOptionPane;
import Util.Swing.GBC;
import Util.Swing.Table.CvtDefaultTableModel;
import Util.Swing.Table.TableModelWithColumnDefines;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**partie centrale de la boite de dialogue qui permet de saisir un tableau de valeurs
 * t_i et h(t_i), ainsi que le coefficient, l'ordre et le temps limite ; le bouton "Avance"
 * ouvre l'outil de calcul de la fonction de repartition
 */
public class MoKHazardRateAdvancedParamsPanel extends JParamTablePanel
{
	/**
	 * Coefficient text; an empty value is refused by validateParamsEx.
	 */
	private CvtJTextField _jtfCoeff;
	/**
	 * Read-only; filled only by computeP50 from the current table.
	 */
	private CvtJTextField _jtfP50At;
	/**
	 * Optional up-to time; left empty, it is stored as -1, which copyToCtrl reads back as "no
	 * value".
	 */
	private CvtJTextField _jtfTimesUpTo;
	private JComboBox<String> _cbOrder;
	/**
	 * Unit of the time column and of the table parameter; falls back to HOUR when the stored
	 * parameter has none.
	 */
	private TimeUnit _timeUnit;
	/**
	 * Unit of the up-to time, shown next to its field through _lblTimesUpTo.
	 */
	private TimeUnit _dateUnit;
	private JLabel _lblTimesUpTo;
	
	
	/**
	 * Positions of the law's parameters; validateParamsEx writes them and copyToCtrl reads them,
	 * so both must use the same indexes.
	 */
	private static final int IDX_PARAM_COEFF = 0;
	private static final int IDX_PARAM_ORDER = 1;
	private static final int IDX_PARAM_DATES = 2;
	private static final int IDX_PARAM_TAB = 3;
	/** Instance de formatage des double */
	private final DigitsFormater _formatter;

	/**
	 * Constructor
	 * @param lawmanager
	 * @param datamanager
	 * @param cmds liste des commandes pour evaluation des collections
	 */
	public MoKHazardRateAdvancedParamsPanel(LawManager lawmanager, DataManager datamanager, CmdArray cmds)
	{
		super(lawmanager, datamanager, cmds);
		// Document-wide number formatter, used when writing parameter values into fields and when
		// showing P50.
		_formatter = datamanager.getDoc().getDocOptions().getFormater();
	}

	@Override
	public void validateParamsEx() throws DialogException
	{
		// Commits any cell still being edited, so the typed value is in the model before the rows
		// are read.
		_paramsCtrl.fireEditingStopped();
		
	
		//recuperation des parametres
		int rowCount = _paramsModel.getRowCount();
		
		// le tableau doit contenir au moins une ligne
		if (rowCount==0)
			throw new DialogException(ResCvt.getString("DLG_MSG_LAW_PARAM_EMPTY"), _paramsCtrl);
		
		// Errors from every row are gathered first, so that a single dialog lists them all instead
		// of stopping at the first bad row.
		GRIFMessages errors = new GRIFMessages();
		EvaluateHelper helper = _datamanager.getEvaluateHelper();
		// lecture des couples (t,h(t)) du tableau
		double[][] values = new double[rowCount][2];
		for (int i = 0; i < rowCount; i++)
		{
			double time = (Double)_paramsModel.getValueAt(i, 0);
			double failureRate = (Double)_paramsModel.getValueAt(i, 1);
			// Times go through the time interval checker and h(t) through the probability checker;
			// rows are copied into the array anyway, but nothing is stored if any check failed.
			IntervalValueChecker.TIME_CHECKER.check(helper, time, _currentLog, errors, ResMoca.getString("DLG_LAW_MOCA_EMPIRIC_REPARTITION_TIME"));
			IntervalValueChecker.PROBABILITY_CHECKER.check(helper, failureRate, _currentLog, errors, ResMoca.getString("DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT"));
			values[i][0] = time;
			values[i][1] = failureRate;
		}
		//si erreur, on les indique a l'utilisateur
		if (errors.containsErrors())
		{
			throw new DialogException(errors.getMessages(), _paramsCtrl);
		}
		
		// creation du parametre tableau
		Param parTab = new ParamNamed(51, _lawManager, ParamNamed.fromTable(values, ","));
		((ParamWithUnit)parTab).setUnit(_timeUnit);

		// The coefficient is mandatory, while the up-to time below may be left empty.
		String coeffStr = _jtfCoeff.getText();
		if( coeffStr == null || coeffStr.isEmpty() )
			throw new DialogException(ResMoca.getString("COMPUTE_CDF_ERROR_EMPTY_COEFF"), _paramsCtrl);
		
		
		ParamWithUnit paramCoeff = null;
		double value;
		try
		{
			// A parse failure is reported against the whole panel, not the table.
			value = CvtNumber.parseDouble(coeffStr);
			paramCoeff = new ParamValue(48, _lawManager, value);
		} 
		catch( NumberFormatException e )
		{
			throw new DialogException(e, this);
		}
		
		// The combo holds only the strings "1" to "5", so the parse works on the selected item.
		String orderStr = (String) _cbOrder.getSelectedItem();
		ParamWithUnit paramOrder = null;
		try
		{
			value = CvtNumber.parseDouble(orderStr);
			paramOrder = new ParamValue(49, _lawManager, value);
		} 
		catch( NumberFormatException e )
		{
			throw new DialogException(e, this);
		}

		ParamWithUnit paramDate = null;
		try
		{
			String timesUpTo = _jtfTimesUpTo.getText();
			// -1 is kept when the field is empty and means "no up-to time".
			value = -1;
			// Définition de la chaine en un réel avec une Exception si besoin
			if(timesUpTo != null && ! timesUpTo.isEmpty())
			{
				value = CvtNumber.parseDouble(_jtfTimesUpTo.getText());
			}
			paramDate = new ParamValue(50, _lawManager, value);
		} 
		catch( NumberFormatException e )
		{
			throw new DialogException(e, this);
		}
		if(paramDate != null)
			paramDate.setUnit(_dateUnit);
		
		
		// Parameters are stored only after every check and parse has passed, so a failure leaves
		// the law unchanged.
		_currentLaw.setParamAt(IDX_PARAM_COEFF, paramCoeff);
		_currentLaw.setParamAt(IDX_PARAM_ORDER, paramOrder);
		_currentLaw.setParamAt(IDX_PARAM_DATES, paramDate);
		_currentLaw.setParamAt(IDX_PARAM_TAB, parTab);
		
		// On revient aux valeurs par défaut 
		_cbOrder.setSelectedItem("1");
		// Once the law holds the new values, the order goes back to "1" and the coefficient and
		// P50 fields are cleared; the table and up-to field keep their contents.
		_jtfCoeff.setText("");
		_jtfP50At.setText("");
		return;
	}
	
	
	@Override
	protected void doCreate()
	{
		// The side panel built below sits beside the table laid out by the parent, at grid column
		// 1 over two rows.
		super.doCreate();
		
		setPreferredSize(new Dimension(600, 200));
		
		CvtJPanel othersInfosPanel = new CvtJPanel();
		
		JLabel coeffLbl = new JLabel(ResMoca.getString("COMPUTE_CDF_COEFF") + ":");
		_jtfCoeff = new CvtJTextField();
		coeffLbl.setToolTipText(ResMoca.getString("COMPUTE_CDF_COEFF_TOOLTIP"));
		_jtfCoeff.setToolTipText(ResMoca.getString("COMPUTE_CDF_COEFF_TOOLTIP"));

		JLabel p50atLbl = new JLabel(ResMoca.getString("COMPUTE_CDF_P50"));
		_jtfP50At = new CvtJTextField();
		_jtfP50At.setEditable(false); // Cette valeur ne doit pas etre saisi à la main
		
		JLabel orderLbl = new JLabel(ResMoca.getString("COMPUTE_CDF_ORDER") + ":");
		// Allowed orders; copyToCtrl selects "3" when the law's stored order is not positive.
		String[] possibleOrder = {"1","2","3","4","5"};
		_cbOrder = new JComboBox<>(possibleOrder);
		orderLbl.setToolTipText(ResMoca.getString("COMPUTE_CDF_ORDER_TOOLTIP"));
		_cbOrder.setToolTipText(ResMoca.getString("COMPUTE_CDF_ORDER_TOOLTIP"));
		
		JLabel addTimesUpToLbl = new JLabel(ResMoca.getString("COMPUTE_CDF_ADD_TIMES_UP_TO"));
		_jtfTimesUpTo = new CvtJTextField();
		_lblTimesUpTo = new JLabel();
		
		JButton advancedButton = new JButton( ResCvt.getString("GLOBAL_ADVANCED"));
		advancedButton.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MoKHazardRateAdvancedParamsPanel.this.openUtilComputeCDF();}});
		
		// Lorsque le tableau est modifié, il faut recalculer la donnee P50
		_paramsModel.addTableModelListener(new TableModelListener(){
			@Override
			public void tableChanged(TableModelEvent e) 
			{
				// The source is the panel's own model, the only model this listener is added to.
				MoKHazardRateAdvancedParamsTableModel tableModel = 
						(MoKHazardRateAdvancedParamsTableModel) e.getSource();
				
				if(tableModel.isActionsAuthorized())
				{
					MoKHazardRateAdvancedParamsPanel.this.computeP50(tableModel);
				}
			}});
		
		
		CvtTextComponentFactory.init(_jtfCoeff, _datamanager);
		CvtTextComponentFactory.init(_jtfP50At, _datamanager);
		CvtTextComponentFactory.init(_jtfTimesUpTo, _datamanager);
		
		// y advances one grid row per label/field pair; most fields span columns 1–2, but the
		// up-to row keeps column 2 for the unit label.
		int y = 0;
		othersInfosPanel.add(p50atLbl, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		othersInfosPanel.add(_jtfP50At, new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		othersInfosPanel.add(coeffLbl,     new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		othersInfosPanel.add(_jtfCoeff,    new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		othersInfosPanel.add(orderLbl,     new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		othersInfosPanel.add(_cbOrder,     new GBC(1, y++, 2, 1).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		othersInfosPanel.add(addTimesUpToLbl, new GBC(0, y).setFill(GBC.NONE).setWeight(0, 0).setAnchor(GBC.WEST).setInsets(2));
		othersInfosPanel.add(_jtfTimesUpTo, new GBC(1, y).setFill(GBC.HORIZONTAL).setWeight(100, 0).setInsets(2));
		othersInfosPanel.add(_lblTimesUpTo, new GBC(2, y++).setFill(GBC.NONE).setWeight(0, 0));
		othersInfosPanel.add(advancedButton, new GBC(0, y++, 3, 1).setFill(GBC.NONE).setWeight(0, 0).setInsets(2));
		
		add(othersInfosPanel,  new GBC(1, 0, 1, 2).setFill(GBC.BOTH).setWeight(100, 100).setInsets(0, 5, 0, 0));
	}
	
	/**
	 * Cree le modele du tableau de parametres du panel
	 */
	@Override
	protected CvtDefaultTableModel createTableModel()
	{
		// The parent table uses this model, whose authorize flag the P50 listener reads.
		MoKHazardRateAdvancedParamsTableModel paramsModel = 
				new MoKHazardRateAdvancedParamsTableModel();
		return paramsModel;
	}
	
	@Override
	protected CvtJXTableDigits createTable()
	{
		// Pasting can change many cells; the flag is off during the paste, then one data-changed
		// event runs the P50 listener once with the flag back on.
		CvtJXTableDigits table = 
				new CvtJXTableDigits(_paramsModel)
				{
					@Override
					protected void actionPaste()
					{
						((MoKHazardRateAdvancedParamsTableModel)MoKHazardRateAdvancedParamsPanel.this._paramsModel).setAuthorizeActions(false);
						super.actionPaste();
						((MoKHazardRateAdvancedParamsTableModel)MoKHazardRateAdvancedParamsPanel.this._paramsModel).setAuthorizeActions(true);
						MoKHazardRateAdvancedParamsPanel.this._paramsModel.fireTableDataChanged();
					}
				};
				return table;
	}

	@Override
	protected void copyToCtrl()
	{
		// Rebuilds the table from the law's tabular parameter, then fills the coefficient, order
		// and up-to fields and sets both units.
		Param paramTab = _currentLaw.getParamAt(IDX_PARAM_TAB);
		if (paramTab instanceof ParamNamed)
		{
			// On supprime tout le tableau avant d'ajouter les valeurs
			_paramsModel.clearRows();
			((MoKHazardRateAdvancedParamsTableModel)_paramsModel).setAuthorizeActions(false);
			// Reads two columns split by ",", the same separator validateParamsEx uses with
			// ParamNamed.fromTable.
			double[][] values = ParamNamed.getTable((ParamNamed)paramTab, _datamanager.getEvaluateHelper(), 2, ",");
			for (int i = 0; i < values.length; i++)
			{
				double time = values[i][0];
				double q = values[i][1];
				List<Object> row = new ArrayList<Object>();
				row.add(time);
				row.add(q);
				_paramsModel.addRow(row);
			}
			((MoKHazardRateAdvancedParamsTableModel)_paramsModel).setAuthorizeActions(true);
			_paramsModel.fireTableDataChanged();
		}
		// The time unit is read even when the table parameter is not a ParamNamed; null becomes
		// HOUR.
		_timeUnit = (TimeUnit)paramTab.getUnit();
		if(_timeUnit == null)
			_timeUnit = TimeUnit.HOUR;
		((MoKHazardRateAdvancedParamsTableModel) _paramsModel).setTimeUnit(_timeUnit);
		// Structure change refreshes the column headers, whose labels carry the unit symbols.
		_paramsModel.fireTableStructureChanged();
		
		Param paramCoeff = _currentLaw.getParamAt(IDX_PARAM_COEFF);
		// -1 marks an unset coefficient; the field is then left as it is.
		if(paramCoeff.getDoubleValue(_datamanager.getEvaluateHelper()) != -1)
		{
			StringBuilder paramValueCoeff = new StringBuilder();
			try 
			{
				paramCoeff.writeBaseValueForLawPanel(paramValueCoeff, _formatter);
			} 
			catch( IOException e )
			{
				Loggeur.log(e);
			}
			String strCoeff = String.valueOf(paramValueCoeff.toString());
			_jtfCoeff.setText(strCoeff);
			//Pas besoin de calculer P50 son calcul vient de la table
		}
		
		Param paramOrder = _currentLaw.getParamAt(IDX_PARAM_ORDER);
		if(paramOrder.getDoubleValue(_datamanager.getEvaluateHelper()) > 0)
		{
			StringBuilder paramValueOrder = new StringBuilder();
			try 
			{
				paramOrder.writeBaseValueForLawPanel(paramValueOrder, _formatter);
			} catch( IOException err )
			{
				Loggeur.log(err);
			}
			String strOrder = String.valueOf(paramValueOrder.toString());
			// The combo is not editable, so the selection changes only if the written text equals
			// one of "1" to "5".
			_cbOrder.setSelectedItem(strOrder);
		}
		else
		{
			// On met cette valeur par défaut
			_cbOrder.setSelectedItem("3");
		}
		
		Param paramUpTo = _currentLaw.getParamAt(IDX_PARAM_DATES);
		// The value -1 marks "no up-to time", which matches the value validateParamsEx stores when
		// the field is left empty; it is the value as typed, before the conversion of its unit.
		double upTo = paramUpTo instanceof ParamValue ? ((ParamValue)paramUpTo).getValue()
				: paramUpTo.getDoubleValue(_datamanager.getEvaluateHelper());
		if(upTo != -1)
		{
			StringBuilder paramValueUpTo = new StringBuilder();
			try 
			{
				paramUpTo.writeBaseValueForLawPanel(paramValueUpTo, _formatter);
			} 
			catch( IOException e )
			{
				Loggeur.log(e);
			}
			String strCoeff = String.valueOf(paramValueUpTo.toString());
			_jtfTimesUpTo.setText(strCoeff);
		}
		
		// The up-to unit falls back to HOUR, and its symbol is shown beside the field.
		CvtUnit unit = ((ParamWithUnit)paramUpTo).getUnit();
		if(unit == null)
			_dateUnit = TimeUnit.HOUR;
		else
			_dateUnit = (TimeUnit)unit;
		_lblTimesUpTo.setText(_dateUnit.getSymbol());
	} 
	
	private void openUtilComputeCDF()
	{
		// Passes both table columns, the raw text of the coefficient, order and up-to fields, and
		// both units to the CDF tool; nothing here changes if the dialog is cancelled.
		Document doc = _currentLog.getDoc();
		
		// Récuperation des données du panel
		String coeffStr = _jtfCoeff.getText();
		String orderStr = (String) _cbOrder.getSelectedItem();
		String timesUpToStr = _jtfTimesUpTo.getText();
		
		ComputeCDFPanel computeCDFpanel = new ComputeCDFPanel(doc.getDocOptions().getFormater(), false);
		computeCDFpanel.init(retrieveDataFromModel(MoKHazardRateAdvancedParamsTableModel.IDX_COLUMN_TIMES), 
							 retrieveDataFromModel(MoKHazardRateAdvancedParamsTableModel.IDX_COLUMN_VALUES), 
							 coeffStr, orderStr, _timeUnit, timesUpToStr, _dateUnit);
		
		DefaultBoxDialogEx box = new DefaultBoxDialogEx(doc.getAppl().getFrame(), computeCDFpanel, ResMoca.getString("COMPUTE_CDF_ACTION_TITLE"));
		if( !box.DoModal() ) return;
		
		// Si l'utilisateur clique sur accepte on récupere tout ce qui est entré dans les différents champs 
		
		_jtfCoeff.setText(String.valueOf(computeCDFpanel.getTableTab().getCoefficient()));
		_cbOrder.setSelectedItem(computeCDFpanel.getChartTab().getOrder());
		
		_jtfTimesUpTo.setText(String.valueOf(computeCDFpanel.getTableTab().getTimesUpTo()));
		
		// Récupération des tableaux calculés avec les données entrés
		List<Double> times = computeCDFpanel.getTableTab().getTimesHt();
		List<Double> values = computeCDFpanel.getTableTab().getValuesHt();
		
		_timeUnit = computeCDFpanel.getTableTab().getTimeUnit();
		((MoKHazardRateAdvancedParamsTableModel) _paramsModel).setTimeUnit(_timeUnit);
		// New headers are needed because the tool may return a different time unit.
		_paramsModel.fireTableStructureChanged();
		
		_dateUnit = computeCDFpanel.getTableTab().getDateUnit();
		_lblTimesUpTo.setText(_dateUnit.getSymbol());
			
		// Fields and units are already updated at this point; the table is kept as it was only
		// when either returned list is empty.
		if( times.isEmpty() || values.isEmpty() ) return;
		
		_paramsModel.clearRows();
		((MoKHazardRateAdvancedParamsTableModel)_paramsModel).setAuthorizeActions(false);
		// Rows pair the two lists index by index and stop at the shorter one.
		for( int i = 0; i < times.size() && i < values.size(); i++ )
		{
			double timeAt = times.get(i);
			double valueAt = values.get(i);
			_paramsModel.addRow(timeAt, valueAt);
		}
		((MoKHazardRateAdvancedParamsTableModel)_paramsModel).setAuthorizeActions(true);
		// Row events were suppressed while filling, so P50 is computed directly rather than
		// through the listener.
		computeP50(_paramsModel);
	}
	
	// Calcul de P50 et modification du champs associé
	private void computeP50(TableModel model)
	{
		// Cleared first, so the field stays empty when no F(t) point exceeds 0.5.
		_jtfP50At.setText("");
		
		// The h(t) table is turned into an integral table, then into F(t) rows of (time,
		// probability).
		CvtDefaultTableModel integralValuesModel = ComputeCDFUtils.getTableModelIntegrale(model);
		CvtDefaultTableModel ftValuesModel = ComputeCDFUtils.getTableModelFT(integralValuesModel);
		
		// Calcul du temps pour équivalent à p = 0.5 et ajout aux champs P50
		for( int i = 0; i < ftValuesModel.getRowCount(); i++)
		{
			double pAtT = (Double) ftValuesModel.getValueAt(i, 1);
			// P50 comes from the first row with F(t) above 0.5 and the row just before it; for
			// rows (10, 0.3) and (20, 0.7), getTimeP50 receives xA=10, yA=0.3, xB=20, yB=0.7.
			if( pAtT > 0.5 )
			{
				double xA = (Double) ftValuesModel.getValueAt(i-1, 0);
				double yA = (Double) ftValuesModel.getValueAt(i-1, 1);
				double xB = (Double) ftValuesModel.getValueAt(i, 0);
				double yB = (Double) ftValuesModel.getValueAt(i, 1);
				_jtfP50At.setText(_formatter.format(ComputeCDFUtils.getTimeP50(xA, yA, xB, yB)));
				break;
			}
		}
	}
	
	/**
	 * Donne la liste de donnée correspondant à l'indice donné dans le tableau de paramètres
	 * @param indexData Indice de la donnée dans le tableau
	 * @return Une liste de réels correspondant à l'indice dans le tableau
	 */
	private List<Double> retrieveDataFromModel(int indexData)
	{
		// Unboxes one column in row order; both columns have the same row count, so the two lists
		// sent to the CDF tool line up.
		List<Double> values = new ArrayList<>();
		
		for( int i = 0; i < _paramsModel.getRowCount(); i++)
			values.add((Double) _paramsModel.getValueAt(i, indexData));
		
		return values;
	}
	
	/*---------------------------- MODEL ---------------------------------------------*/
	/** Correspondance entre unites de temps et indices */

	private static final Map<TimeUnit, Integer> TIME_TO_INTEGER = new LinkedHashMap<TimeUnit, Integer>();
	/**
	 * Built in the static block as exact inverses over HOUR, DAY, MONTH and YEAR, with indexes 0
	 * to 3.
	 */
	private static final Map<Integer, TimeUnit> INTEGER_TO_TIME = new LinkedHashMap<Integer, TimeUnit>();
	
	static
	{
		INTEGER_TO_TIME.put(0, TimeUnit.HOUR);
		INTEGER_TO_TIME.put(1, TimeUnit.DAY);
		INTEGER_TO_TIME.put(2, TimeUnit.MONTH);
		INTEGER_TO_TIME.put(3, TimeUnit.YEAR);

		TIME_TO_INTEGER.put(TimeUnit.HOUR,0);
		TIME_TO_INTEGER.put(TimeUnit.DAY,1);
		TIME_TO_INTEGER.put(TimeUnit.MONTH,2);
		TIME_TO_INTEGER.put(TimeUnit.YEAR,3);
	}
	
	/**
	 * Modele de la table de parametres du panel
	 */
	public static class MoKHazardRateAdvancedParamsTableModel extends CvtDefaultTableModel implements TableModelWithColumnDefines
	{
		
		
		/** Activation des events de la table ou non */
		private boolean _activateEvent = true;
		/** Index de la colonne des temps */
		public static final int IDX_COLUMN_TIMES = 0;
		/** Index de la colonne des valeurs h(t) */
		public static final int IDX_COLUMN_VALUES = 1; 
		/**
		 * Used only for header labels: the time column shows this unit's symbol and h(t) shows its
		 * inverse, so HOUR gives a per-hour rate.
		 */
		private TimeUnit _timeUnit = TimeUnit.HOUR;
		
		/**
		 * Constructeur
		 */
		public MoKHazardRateAdvancedParamsTableModel()
		{
			// Starts with no rows and the two columns, times and h(t).
			super(0, 2);
		}
		
		/**
		 * @see javax.swing.table.DefaultTableModel#getColumnClass(int)
		 */
		@Override
		public Class<?> getColumnClass(int columnIndex)
		{
			// Every cell is a Double; the panel relies on this when it casts values read from the
			// table.
			return Double.class;
		}
		
		/*------- Parties pour être compatible avec TableModelWithColumnDefines permettant de gerer plus facilement une table -----------------*/
		@Override
		public String getColumnName(int column)
		{
			switch( column )
			{
				case IDX_COLUMN_TIMES:
					return ResCvt.msgFormat("COMPUTE_CDF_VALUES_UNIT", ResMoca.getString("COMPUTE_CDF_TIMES") , _timeUnit.getSymbol());
				case IDX_COLUMN_VALUES:
					// h(t) is a rate, so its header uses the inverse of the time unit.
					return ResCvt.msgFormat("COMPUTE_CDF_VALUES_UNIT", "h(t)" , _timeUnit.getInverseUnit().getSymbol());
				default:
					return null;
			}
		}
		
		@Override
		public String getHeaderToolTip(int column)
		{
			switch( column )
			{
				case IDX_COLUMN_VALUES:
					return ResMoca.getString("DLG_LAW_MOCA_REPARTITION_HAZARDRATE_HT_TOOLTIP");
				default:
					return super.getHeaderToolTip(column);
			}
		}
		
		@Override
		public int getColPreferedSize(int col)
		{
			return 0;
		}
	
		@Override
		public int getColMaxSize(int col)
		{
			return 0;
		}
	
		@Override
		public int getColMinSize(int col)
		{
			return 0;
		}
	
		@Override
		public TableCellEditor getColumnCellEditor(int col)
		{
			switch( col )
			{
				case IDX_COLUMN_TIMES:
					return null;
				case IDX_COLUMN_VALUES:
					// The h(t) editor refuses values outside [0, 1] and shows an error, keeping
					// the cell in edit mode.
					return new CvtGenericCellEditorWithSelection(Double.class)
					{
						@Override
						public boolean isValid(Object val)
						{
							Double dblVal = (Double)val;
							if( dblVal < 0 || dblVal > 1 )
							{
								CvtOptionPane.showErrorDialog(_jtf, ResMoca.getString("COMPUTE_CDF_ERROR_TABLE_INVALID_PROB"));
								return false;
							}
							return true;
						}
						
					};
				default:
					return null;
			}
		}
	
		@Override
		public TableCellEditor getCellEditor(int row, int col)
		{
			// The time editor is made per cell because it needs the row: it refuses negative times
			// and any time below the row above, so 5 after 5 is accepted but 4 after 5 is not; the
			// row below is not checked.
			if( col == IDX_COLUMN_TIMES )
				return new CvtGenericCellEditorWithSelection(Double.class)
				{
					@Override
					public boolean isValid(Object val)
					{
						Double dblVal = (Double)val;
						if( dblVal < 0 )
						{
							CvtOptionPane.showErrorDialog(_jtf, ResMoca.getString("COMPUTE_CDF_ERROR_TABLE_INVALID_PROB"));
							return false;
						}
						if( row != 0 )
						{
							double previousTime = (Double)MoKHazardRateAdvancedParamsTableModel.this.getValueAt(row - 1, col); 
							if( previousTime > dblVal )
							{
								CvtOptionPane.showErrorDialog(_jtf, ResMoca.getString("COMPUTE_CDF_ERROR_TABLE_INFERIOR_TIME"));
								return false;
							}
						}
						return true;
					}
				};
			else
				return null;
		}
	
		@Override
		public TableCellRenderer getColumnCellRenderer(int col)
		{
			return null;
		}
	
		@Override
		public TableCellRenderer getCellRenderer(int row, int col)
		{
			return null;
		}
		
		/*----------------------------------------------------------------------------------------------------*/
		
		public void setTimeUnit(TimeUnit unit)
		{
			_timeUnit = unit;
		}
		
		/**
		 * Activation/désactivation des events de la table
		 * @param activate true si actives
		 */
		public final void setAuthorizeActions(boolean activate)
		{
			_activateEvent = activate;
		}
		
		/**
		 * Activation/désactivation des events de la table
		 * @return true si actives
		 */
		public final boolean isActionsAuthorized()
		{
			return _activateEvent;
		}
	
		
		
		
		/**
		 * @see Util.Swing.Table.CvtDefaultTableModel#removeRows(int[])
		 */
		@Override
		public void removeRows(int[] rows)
		{
			// The earlier flag is saved and restored instead of being set to true, so removing
			// rows during a bulk fill does not re-enable events early; one data-changed event
			// follows.
			boolean oldActivate = isActionsAuthorized();
			setAuthorizeActions(false);
			super.removeRows(rows);
			setAuthorizeActions(oldActivate);
			fireTableDataChanged();
		}
	}
}
