/*
 * Chart that plots the tabulated points of a values model together with a stored polynomial curve
 * of one chosen order. Dataset slot 0 holds the table points, drawn as markers only, and slot 1
 * holds the curve, drawn as a line without markers. The constructor sets up both slots and their
 * renderers. Each notify empties both series collections and refills them from the model and from
 * ComputeCDFBankResult. It then resizes the point markers according to how many rows there are.
 */
package Moca.Util.CDFCalc.Swing;

import Cvt.Res.ResCvt;

import Moca.ResMoca;
import Moca.Util.CDFCalc.Tables.ComputeCDFTableModel;
import Moca.Util.CDFCalc.Utils.ComputeCDFBankResult;
import Moca.Util.CDFCalc.Utils.ComputeCDFMathFunction2D;

import java.awt.geom.Ellipse2D;

import org.apache.commons.math3.analysis.polynomials.PolynomialFunction;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.DatasetUtils;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

public class ComputeCDFOrderChart implements ComputeCDFListener {

    private final JFreeChart    _chart;
    private final String        _title;

    private static final int    DEFAULT_SAMPLE_POLYNOMIAL = 200;
    private static final int    IDX_VALUES_TABLE = 0;
    private static final int    IDX_VALUES_POLY  = 1;

    /**
     * The default of 3 is always overwritten by the constructor argument.
     */
    private int _order = 3;

    public ComputeCDFOrderChart(String title, int order) {

        _title = title;
        _order = order;

        // Create a chart
        _chart = ChartFactory.createXYLineChart(_title,
                ResMoca.getString("COMPUTE_CDF_TIMES"),
                _title,
                new XYSeriesCollection(),
                PlotOrientation.VERTICAL,
                true,
                false,
                false);

        // Create a dataset for the polynomial values
        XYSeriesCollection dataset2 = new XYSeriesCollection(new XYSeries(_title));

        XYPlot plot = _chart.getXYPlot();

        // Slot 0 keeps the empty collection made by createXYLineChart, while slot 1 gets its own
        // collection, whose first series is removed at the first notify.
        plot.setDataset(IDX_VALUES_POLY, dataset2);
        XYLineAndShapeRenderer renderer1 = new XYLineAndShapeRenderer();
        // The curve is drawn as a line only, since its 200 samples would clutter the chart as
        // markers.
        renderer1.setSeriesLinesVisible(0, true);
        renderer1.setSeriesShapesVisible(0, false);
        plot.setRenderer(IDX_VALUES_POLY, renderer1);

        XYLineAndShapeRenderer renderer2 = new XYLineAndShapeRenderer();
        renderer2.setSeriesLinesVisible(0, true);
        renderer2.setSeriesShapesVisible(0, true);
        // The table renderer ends up with markers only, because the following statement turns its
        // lines off again.
        plot.setRenderer(IDX_VALUES_TABLE, renderer2);
        ((XYLineAndShapeRenderer) _chart.getXYPlot().getRenderer(IDX_VALUES_TABLE)).setSeriesLinesVisible(0, false);

        // FORWARD draws slot 0 before slot 1, so the curve is painted over the points.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
    }

    @Override
    public void notify(ComputeCDFTableModel model) {
        XYPlot plot = _chart.getXYPlot();
        // The casts hold because the constructor put XYSeriesCollection objects in both slots.
        XYSeriesCollection dataset1 = (XYSeriesCollection) plot.getDataset(IDX_VALUES_TABLE);
        dataset1.removeAllSeries();
        XYSeriesCollection dataset2 = (XYSeriesCollection) plot.getDataset(IDX_VALUES_POLY);
        dataset2.removeAllSeries();


        XYSeries point = new XYSeries(_title);
        double time, value;
        // After the loop this holds the time of the last row, which bounds the sampled curve.
        double lastTime = 0;

        int sizeModel = model.getRowCount();
        for (int i = 0; i < sizeModel; i++) {
            time = (double) model.getValueAt(i, 0);
            value = (double) model.getValueAt(i, 1);
            point.add(time, value);
            lastTime = time;
        }
        dataset1.addSeries(point);

        // No curve is drawn for an empty model or a last time of zero, which would give a
        // zero-width sampling range.
        if(model.getRowCount() != 0 && lastTime != 0f){
            PolynomialFunction fnct = ComputeCDFBankResult.getBankResult().getPolynomialAtOrder(_order);
            // The assertion is checked only when assertions are enabled at run time.
            assert(fnct != null);

            Comparable<String> seriesKey = ResCvt.msgFormat("COMPUTE_CDF_POLYNOMIAL_OF",_title);
            // The curve is sampled at 200 evenly spaced points from time 0 to the last row's time.
            XYSeries set = DatasetUtils.sampleFunction2DToSeries(new ComputeCDFMathFunction2D(fnct), 0, lastTime, DEFAULT_SAMPLE_POLYNOMIAL, seriesKey);
            dataset2.addSeries(set);
        }

        // The same collections are set again so the plot registers the refilled data.
        plot.setDataset(IDX_VALUES_TABLE, dataset1);
        plot.setDataset(IDX_VALUES_POLY,  dataset2);

        XYLineAndShapeRenderer rendererTable = (XYLineAndShapeRenderer) plot.getRenderer(IDX_VALUES_TABLE);
        // Marker size shrinks as rows grow: 5 rows give 6, 50 rows give 3 and 500 rows give 2.
        double sizeShape = getSizeShape(sizeModel);

        // Offsetting by half the size centres the circle on each data point.
        rendererTable.setSeriesShape(0, new Ellipse2D.Double(-sizeShape / 2, -sizeShape / 2, sizeShape, sizeShape));
    }

    public JFreeChart getChart(){
        return _chart;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Chart")
            .append(" for ")
            .append(_title);
        return sb.toString();
    }

    /**
     * Any count of 100 or more keeps the smallest size, 2.
     */
    private static double getSizeShape(int sizeModel){
        double sizeShape = 2;
        if (sizeModel >= 0 && 10 > sizeModel)
            sizeShape = 6;
        else if (sizeModel >= 10 && 100 > sizeModel)
            sizeShape = 3;
        return sizeShape;
    }

}
