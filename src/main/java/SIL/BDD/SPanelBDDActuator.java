/*
 * Specializes the database panel for actuators. It builds an actuator table model with its own
 * column widths and admits only primary or secondary actuator logs that have no boolean reference
 * on themselves or their parents. It also reports the actuator component type, with type and
 * manufacturer in model columns 6 and 7.
 */
package SIL.BDD;

import Bool.BooleanReference;

import Cvt.Appl;

import SIL.ActuatorsType;
import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentPrimActuator;
import SIL.Doc.SLogComponentSecActuator;
import SIL.Doc.SManager;
import SIL.SComponentType;
import SIL.Tables.SModelTableActuatorWithDelegate;

public class SPanelBDDActuator extends SPanelBDD
{
  public SPanelBDDActuator(Appl appl)
  {
    this(appl, "ApplMng");
  }

  public SPanelBDDActuator(Appl appl, String idMngBDD)
  {
    super(appl, idMngBDD);
  }

  @Override
  protected void createModelLog()
  {
    // Columns 0, 4 and 6 get widths 10, 500 and 100; every other column keeps the width the base
    // model gives.
    m_modelLog = new SModelTableActuatorWithDelegate(m_appl)
        {
          @Override
          public int getColPreferedSize(int column)
          {
            switch (column)
            {
              case 0:
                return 10;
              case 4:
                return 500;
              case 6:
                return 100;
              default:
                return super.getColPreferedSize(column);
            }
          }
        };
  }

  @Override
  protected boolean includeX(SLogComponent log)
  {
    // A log with a boolean reference, found on it or through its parents, is rejected before its
    // class is checked.
    BooleanReference boolRef = SManager.getBooleanReferenceIncludeParents(log);
    if (boolRef != null)
    {
      return false;
    }
    // Primary and secondary actuators are both accepted, so the table lists both kinds together.
    if (log instanceof SLogComponentPrimActuator)
    {
      return true;
    }
    if (log instanceof SLogComponentSecActuator)
    {
      return true;
    }
    return false;
  }

  @Override
  protected Class<? extends SComponentType> getComponentType()
  {
    return ActuatorsType.class;
  }

  @Override
  protected int getModelColumnIndexType()
  {
    return 6;
  }

  @Override
  protected int getModelColumnIndexManufacturer()
  {
    return 7;
  }

}
