/*
 * Specializes the database panel for solvers. It builds a solver table model with wider columns 4
 * and 6 and admits only solver logs that have no boolean reference on themselves or their parents.
 * It also reports the solver component type, with type and manufacturer in model columns 6 and 7.
 */
package SIL.BDD;

import Bool.BooleanReference;

import Cvt.Appl;

import SIL.Doc.SLogComponent;
import SIL.Doc.SLogComponentSolver;
import SIL.Doc.SManager;
import SIL.SComponentType;
import SIL.SolverType;
import SIL.Tables.SModelTableSolverWithDelegate;

public class SPanelBDDSolver extends SPanelBDD
{
  public SPanelBDDSolver(Appl appl)
  {
    this(appl, "ApplMng");
  }

  public SPanelBDDSolver(Appl appl, String idMngBDD)
  {
    super(appl, idMngBDD);
  }

  @Override
  protected void createModelLog()
  {
    // Columns 0, 4 and 6 get widths 10, 500 and 100; any other column falls back to the base
    // model.
    m_modelLog = new SModelTableSolverWithDelegate(m_appl)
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
    // The boolean reference test comes first, so a solver that has one is still left out.
    BooleanReference boolRef = SManager.getBooleanReferenceIncludeParents(log);
    if (boolRef != null)
    {
      return false;
    }
    if (log instanceof SLogComponentSolver)
    {
      return true;
    }
    return false;
  }

  @Override
  protected Class<? extends SComponentType> getComponentType()
  {
    return SolverType.class;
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
