package Bool.Computation.Ihm;

import Bool.Computation.Riskmatrix.CAResultRiskFreq;
import Bool.Res.ResAralia;

import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CaseAnalysis;
import Computation.Case.Point.CAPoint;
import Computation.Ihm.ResultsUnionsTableModel;

import ETree.Res.ResETree;

public class RiskFreqTableModel extends ResultsUnionsTableModel
{
    /**Index de la colonne contenant le consequence*/
    public final static int CSQ_IDX = 0;
    /**Index de la colonne contenant la matrice*/
    public final static int MATRIX_IDX = 1;

    //information communes à tous les results
    private CAPoint _pointModel;

    private CaseAnalysis _ca;

    /**
     * Constructeur à partir de l'etude et du modèle de points.
     * @param ca
     * @param pointModel
     */
    public RiskFreqTableModel(CaseAnalysis ca,CAPoint pointModel)
    {
        _pointModel  = pointModel;
        _ca = ca;
    }

    @Override
    protected Object getValueAt(CAResult<CAPoint> result,CAPoint point,int columnIndex)
    {
        switch (columnIndex)
        {
        case CSQ_IDX :
            return result.getTarget();
        case MATRIX_IDX :
            return ((CAResultRiskFreq)result).getMatrixTgt();
        default :
            // Column indexes are shifted by 2 to reach the point model; e.g. column 4 reads point
            // value 2.
            return point.getValue(columnIndex-2, _ca.getParams());
        }
    }

    /**
     *
     * @return int
     */
    @Override
    public int getColumnCount()
    {
        // Every row uses the same point layout, so the column count comes from the shared point
        // model plus the two fixed columns.
        return _pointModel.size()+2;
    }

    /**
     *
     * @param columnIndex int
     * @return Class
     */
    @Override
    public Class<?> getColumnClass(int columnIndex)
    {
        if (columnIndex==CSQ_IDX || columnIndex==MATRIX_IDX)
        {
            return CATarget.class;
        }

        return _pointModel.getColumnClass(columnIndex-2);
    }

    /**
     * @param column
     * @return String
     */
    @Override
    public String getColumnName(int column)
    {
        switch (column)
        {
        case CSQ_IDX :
            return ResETree.getString("MENU_NET_CONSEQUENCE");
        case MATRIX_IDX :
            return ResAralia.getString("MENU_MATRIX_MODEL");
        default :
            return _pointModel.getColumnName(column-2, _ca.getParams());
        }
    }
}
