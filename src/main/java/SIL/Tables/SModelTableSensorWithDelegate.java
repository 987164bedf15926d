/*
 * Sensor table model that fills in the sensor-specific delegates, refreshes sensor rows when a
 * channel's "sord" property changes, and decides which rows count as BDD rows.
 */
package SIL.Tables;

import Bool.BooleanReference;

import Cvt.Appl;
import Cvt.Logical.Event.LogEvent;
import Cvt.Logical.Event.LogEventOneProp;
import Cvt.Logical.Event.LogEventProp;
import Cvt.Logical.Logical;

import SIL.Doc.SChanel;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSensor;
import SIL.Doc.SManager;
import SIL.Tables.delegates.SModelTableAbsDelegate;
import SIL.Tables.delegates.SModelTableAdvParamDelegate;
import SIL.Tables.delegates.SModelTableIdentificationDelegate;

import java.util.List;

/**
 * Table model for sensor components.
 */
public class SModelTableSensorWithDelegate extends SModelTableActuSensorWithDelegate
{
	public SModelTableSensorWithDelegate(Appl appl) 
	{
		super(appl);
	}
	
	@Override
	public SModelTableAbsDelegate createDelegateAdvParam()
	{
		return new SModelTableAdvParamDelegate.WithSpecialParam(this, TYPE_SENSOR);
	}
	@Override
	protected SModelTableAbsDelegate createDelegateIndentification() 
	{
		return new SModelTableIdentificationDelegate.WithCharacter(this, TYPE_SENSOR);
	}
	
	@Override
	public void modified(LogEvent... evts)
	{
		super.modified(evts);
		
		// Tracks the smallest and largest affected model rows so a single update event covers them
		// all.
		int minIdx = Integer.MAX_VALUE ; 
		int maxIdx = Integer.MIN_VALUE ; 
		
		for(LogEvent evt: evts)
		{
			if(evt instanceof LogEventProp)
			{
				Logical log = evt.getLogical();
				// channel data type
				if(log.getDataType() == 503)
				{
					for(String prop: ((LogEventOneProp)evt).getProperties())
					{
						// Once "sord" is found on a channel, the row of every component returned
						// by getAllComponentsRec is recorded; the break skips the channel's other
						// properties.
						if("sord".equals(prop))
						{
							//lookup channel sensors
							SChanel logChan = (SChanel)log;
       						List<? extends SLogComponent> sensors = logChan.getAllComponentsRec(false);
       						for(SLogComponent sensor : sensors)
       						{
       							// Converts the sensor's data-manager index into its row in this
       							// model.
       							int idx = convertDataManagerIndexToModel(sensor.getDataType(), indexOf(sensor));
       							assert idx != -1;
       							minIdx = Math.min(minIdx, idx);
       							maxIdx = Math.max(maxIdx, idx);
       						}
       						break;
							
						}
					}
				}
			}
		}
		
		// True only when at least one row was recorded; e.g. rows 3 and 7 give one update for rows
		// 3 to 7, refreshing the rows between as well.
		if(minIdx <= maxIdx)
		{
			//update row sensors
			fireTableRowsUpdated(minIdx, maxIdx);
		}
			
		
	}
	@Override
	public boolean isRowBDD(int modelrow) 
	{
		SLogComponent log = (SLogComponent)getLogical(modelrow);
		
		// A component with a boolean reference on itself or a parent is not a BDD row; otherwise
		// only sensors not identical to another component are.
		BooleanReference ref = SManager.getBooleanReferenceIncludeParents(log);
		if(ref != null) { return false;}
		
		SLogComponent idcode = log.getIdenticalTo();
		
		return ((idcode == null) && (log instanceof SLogComponentSensor));
	}
	
	@Override
	public String getFullSavingProperty()
	{
		return "Sensor";
	}
}
