package Plugins.DBSilComponents.Box;

import Cvt.Appl;

import SIL.BDD.BDDTableModel;
import SIL.BDD.SPanelBDD;
import SIL.BDD.SPanelBDDActuator;
import SIL.BDD.SPanelBDDSensor;
import SIL.BDD.SPanelBDDSolver;
import SIL.Tables.SModelTableComponentWithDelegatesAbstract;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Manager to return the bdd panels
 */
public class DBSilCompsPanelBDDMng
{
    /**
     * @return Return the unique instance of this class
     */
    public static DBSilCompsPanelBDDMng getPanelBDDMng()
    {
        // Lazy creation without synchronization, so this is meant to be called from a single
        // thread.
        if (_panelBDDMng == null)
            _panelBDDMng = new DBSilCompsPanelBDDMng();
        return _panelBDDMng;
    }
    // Data
	
	/**
	 * A table that maps the panel id to its panel
	 */
	private Map<String, SPanelBDD> _mapPanelIDtoPanel;
    // Statics
    private static DBSilCompsPanelBDDMng _panelBDDMng;
    
	public DBSilCompsPanelBDDMng() 
	{
		_mapPanelIDtoPanel = new LinkedHashMap<>();
	}
	/**
	 * 
	 * @param appl the application
	 * @param panelID the panel id to get
	 * @return the init SPanelBDD corresponding to panel id
	 */
	public SPanelBDD getPanel(Appl appl, String panelID)
	{
		// Panels are created and initialised once per id and then reused; the insertion-ordered
		// map keeps them in creation order.
		SPanelBDD panelBDD = _mapPanelIDtoPanel.get(panelID);
		if(panelBDD == null)
		{
			// An unknown id gives a null panel from createPanelBDD, so init() would fail here;
			// only the three listed ids are supported.
			panelBDD = createPanelBDD(appl,panelID);
			panelBDD.init();
			_mapPanelIDtoPanel.put(panelID, panelBDD);
		}
		return panelBDD;
	}
	/**
	 * create and returns the panelBDD corresponding to id
	 * @param appl the application
	 * @param panelInfoID the panel id
	 * @return the panelBDD, maybe null
	 */
	private SPanelBDD createPanelBDD(Appl appl, String panelInfoID)
	{
		SPanelBDD panel = null;
		switch (panelInfoID) 
		{
		    case "DLG_BDD_SOLVERS":
				panel = new SPanelBDDSolver(appl,"DbSilCompsBDD_ID"){
					@Override
					protected int[] getIdxNotSimplifiable(SModelTableComponentWithDelegatesAbstract model)
					{
						int[] idxs = super.getIdxNotSimplifiable(model);
						String[] pdfCode = new String[]{
								"PFD_DANGEROUS",
								"PFH_DANGEROUS",
								"PFD_SAFE",
								"PFH_SAFE"
						};
						// The four PFD/PFH columns are appended after the indexes given by the
						// superclass, for example 3 inherited indexes become an array of 7.
						int[] allIdxs = new int[idxs.length+pdfCode.length];
						System.arraycopy(idxs, 0, allIdxs	, 0, idxs.length);
						int j = 0;
						for(int i = idxs.length ; i <allIdxs.length ; i++)
						{
							BDDTableModel bddModel = (BDDTableModel)model;
							// getColumnIndex is passed each code in turn; whatever it returns for
							// a code that is absent is stored as is.
							allIdxs[i] = bddModel.getColumnIndex(pdfCode[j++]);
						}
						return allIdxs;
					}
				};
				break;
		
    		case "DLG_BDD_ACTUATORS":
				panel = new SPanelBDDActuator(appl,"DbSilCompsBDD_ID"){
					@Override
					protected int[] getIdxNotSimplifiable(SModelTableComponentWithDelegatesAbstract model) 
					{
						int[] idxs = super.getIdxNotSimplifiable(model);
						return getActuSensorPluginIdxs(model,idxs);
					}
				};
				break;
				
    		case "DLG_BDD_SENSORS":
				panel = new SPanelBDDSensor(appl,"DbSilCompsBDD_ID"){
					@Override
					protected int[] getIdxNotSimplifiable(SModelTableComponentWithDelegatesAbstract model)
					{
						int[] idxs = super.getIdxNotSimplifiable(model);
						return getActuSensorPluginIdxs(model,idxs);
					}
				};
				break;
			default: return null;
		}
		return panel;
	}
	/**
	 * Appends the lambda and mttr column indexes to the given indexes
	 * @param model the table model
	 * @param idxs the indexes to extend
	 * @return the extended indexes
	 */
	public int[] getActuSensorPluginIdxs(SModelTableComponentWithDelegatesAbstract model, int[] idxs)
	{
		// Used by the actuator and sensor panels to add the LAMBDA, MTTR and MTTR_UNIT columns
		// after the superclass indexes; the model must be a BDDTableModel or the cast fails.
		String[] lambdaMttrCode = new String[]{
				"LAMBDA",
				"MTTR",
				"MTTR_UNIT",
		};
		int[] allIdxs = new int[idxs.length+lambdaMttrCode.length];
		System.arraycopy(idxs, 0, allIdxs	, 0, idxs.length);
		int j = 0;
		for(int i = idxs.length ; i <allIdxs.length ; i++)
		{
			BDDTableModel bddModel = (BDDTableModel)model;
			allIdxs[i] = bddModel.getColumnIndex(lambdaMttrCode[j++]);
		}	
		return allIdxs;
	}
}
