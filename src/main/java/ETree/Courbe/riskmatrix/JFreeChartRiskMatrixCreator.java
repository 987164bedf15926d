/*
 * Builds JFreeChart scatter plots of case-analysis risk results laid over a risk matrix, where
 * each dataset's points are plotted over a grid of coloured acceptability cells. Data flows from a
 * CaseAnalysis through createDatas and a CourbesStyleRiskMatrix into a JFreeChartRiskMatrixConfig,
 * which createJFreeChart turns into a chart. Raw frequency and consequence values are mapped onto
 * cell coordinates: column i spans x in [i, i+1] and row j spans y in [j, j+1]. The matrix dataset
 * sits at the index just after the result datasets. Renderers must be installed before the tooltip
 * and label helpers, which cast plot.getRenderer(index). Point visibility, label groups,
 * comparison arrows and the hand-drawn axes are then added as annotations on that plot.
 */
package ETree.Courbe.riskmatrix;

import Bool.Computation.BDDComputeTypes;
import Bool.Computation.Riskmatrix.CAPointRiskMatrix;
import Bool.Computation.Riskmatrix.CaseAnalysisRiskMatrix;
import Bool.Doc.LogAcceptability;
import Bool.Doc.LogMatrixModel;

import Computation.Case.CAParams;
import Computation.Case.CAResult;
import Computation.Case.CATarget;
import Computation.Case.CATargetLogical;
import Computation.Case.CaseAnalysis;
import Computation.WrongResultsComputationException;

import Cvt.Courbe.CourbeData;
import Cvt.Document;
import Cvt.Graphic.AbstractToolLine;
import Cvt.Logical.Logical;
import Cvt.Res.ResCvt;
import Cvt.Util.Draw.StrokeUtils;

import Risk.Computation.CATargetWithPhase;

import Util.Bean.CvtColor;
import Util.Graphics.UtilDrawText;
import Util.Math.CvtUnit;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.LegendItemCollection;
import org.jfree.chart.LegendItemSource;
import org.jfree.chart.annotations.XYLineAnnotation;
import org.jfree.chart.annotations.XYPolygonAnnotation;
import org.jfree.chart.annotations.XYShapeAnnotation;
import org.jfree.chart.annotations.XYTextAnnotation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.block.BlockBorder;
import org.jfree.chart.block.BlockContainer;
import org.jfree.chart.block.BorderArrangement;
import org.jfree.chart.block.LabelBlock;
import org.jfree.chart.labels.ItemLabelAnchor;
import org.jfree.chart.labels.ItemLabelPosition;
import org.jfree.chart.labels.StandardXYItemLabelGenerator;
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CrosshairState;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PlotRenderingInfo;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.AbstractXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRendererState;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.ui.HorizontalAlignment;
import org.jfree.chart.ui.RectangleAnchor;
import org.jfree.chart.ui.RectangleEdge;
import org.jfree.chart.ui.RectangleInsets;
import org.jfree.chart.ui.TextAnchor;
import org.jfree.data.xy.MatrixSeries;
import org.jfree.data.xy.MatrixSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Holds only static helpers; nothing keeps state between calls, so each chart is built from
 * scratch from its config and the objects it is given.
 */
public abstract class JFreeChartRiskMatrixCreator {

    /**
     * Returns a scatter chart with no title text and no dataset. It has a legend and tooltips but
     * no URLs, and uses the same tick and axis-label fonts that createJFreeChart applies at its
     * end, so an empty placeholder looks like a real chart.
     */
    public static JFreeChart createEmptyJFreeChart() {
        JFreeChart chart = ChartFactory.createScatterPlot("",
                null, null,
                null, PlotOrientation.VERTICAL, true, true, false);
        XYPlot plot = (XYPlot) chart.getPlot();

        ValueAxis domainXAxis = plot.getDomainAxis();
        ValueAxis rangeYAxis = plot.getRangeAxis();
        Font coordfont = new Font("SansSerif", Font.PLAIN, 12);
        domainXAxis.setTickLabelFont(coordfont);
        rangeYAxis.setTickLabelFont(coordfont);

        Font axeNAmeFont = new Font("SansSerif", Font.PLAIN, 16);
        domainXAxis.setLabelFont(axeNAmeFont);
        rangeYAxis.setLabelFont(axeNAmeFont);

        return chart;

    }

    /**
     * Builds the full chart in a fixed order. First it creates the matrix dataset and computes the
     * union of the data bounds. Next it converts each dataset to matrix scale, then installs
     * renderers, tooltips and labels. After that it applies comparison arrows, hides
     * zero-frequency points, groups labels and draws uncertainty bars, and finally it draws the
     * axes. The later steps read the converted datasets back from the plot, so they depend on this
     * order.
     */
    public static JFreeChart createJFreeChart(final JFreeChartRiskMatrixConfig config) {

        LogMatrixModel matrixModel = config.matrixModel;
        String name = config.name;

        matrixModel.getFLProperty("MatrixAcceptability");
        // The acceptability list is read row-major, with model row i and column j at index i *
        // nbCols + j, both here and in the block tooltips.
        List<Logical> acceptabilitesMatrix = matrixModel.getAcceptabilities();

        int nbRows = matrixModel.nbRows();
        int nbCols = matrixModel.nbCols();

        // The names label the rows and the intervals are the inner boundaries between rows. With
        // the two extra bounds added later, they give one more boundary than there are rows.
        String[] freqNames = LogMatrixModel.makeArrayFromProperty(matrixModel, "FrequenceNames");
        String[] freqValuesStr = LogMatrixModel.makeArrayFromProperty(matrixModel, "FrequenceIntervals");
        CvtUnit freqUniTToDisplay = config.unitY;
        String freqUnitLbl = freqUniTToDisplay.getDesc();

        // Interval values are stored in the matrix's own frequency unit and are converted through
        // the standard unit into the unit chosen for display. As a result, the plotted points and
        // the axis labels share one unit.
        CvtUnit freqUnitOfIntervalsInMatrix = (CvtUnit) matrixModel.getProperty("FrequenceUnit");
        double freqValuesOfIntervalsInMatrix[] = getDoubleValues(freqValuesStr);

        double freqValuesInDisplayUnit[] = new double[freqValuesOfIntervalsInMatrix.length];
        for (int i = 0; i < freqValuesInDisplayUnit.length; ++i) {
            freqValuesInDisplayUnit[i] =
                    freqUniTToDisplay.fromStandardValue(freqUnitOfIntervalsInMatrix.toStandardValue(freqValuesOfIntervalsInMatrix[i]));
        }

        // Overwrites the raw interval strings with the formatted display-unit values, so the
        // frequency axis shows converted numbers while the risk labels keep the raw model strings.
        for (int i = 0; i < freqValuesInDisplayUnit.length; ++i) {
            freqValuesStr[i] = config.formatFreq.format(freqValuesInDisplayUnit[i]);
        }

        String riskUnit = (String) matrixModel.getProperty("RiskUnit");

        String[] riskNames = LogMatrixModel.makeArrayFromProperty(matrixModel, "RiskNames");
        String[] riskValuesStr = LogMatrixModel.makeArrayFromProperty(matrixModel, "RiskIntervals");

        // Parsing throws NumberFormatException on a non-numeric entry. An absent property gives an
        // empty array, which triggers the fallback below.
        double[] riskValues = getDoubleValues(riskValuesStr);
        // Without explicit risk intervals, synthetic boundaries are placed halfway between column
        // indices. For example, 3 risk names give {0.5, 1.5}. Consequences are then always centred
        // in their column (see centerCsq).
        if (riskValues.length == 0) {
            riskValues = new double[riskNames.length - 1];
            for (int i = 0; i < riskValues.length; ++i) {
                riskValues[i] = i + 0.5;
            }
        }

        // Here the legend flag is false. A legend is only added later, as a custom subtitle, when
        // consequence display mode 2 is chosen.
        JFreeChart chart = ChartFactory.createScatterPlot(
                name,
                null, null, null, PlotOrientation.VERTICAL,
                false, true, false);

        // Centring places every point at the middle of its column, whatever its exact risk value
        // inside the interval.
        boolean centerCsq = config.centerConsequences || riskValuesStr.length == 0;

        XYPlot plot = (XYPlot) chart.getPlot();

        // Result datasets take indices 0 to n-1 and the acceptability cells take index n. With
        // XYPlot's default reverse rendering order, the highest index is drawn first, so the cells
        // lie underneath the points.
        final int IDX_BLOCK = config.datasConfig.size();
        double[] freqValuesWithBounds = null;
        double[] riskValuesWithBounds = null;

        createBlockDataset(plot, IDX_BLOCK, acceptabilitesMatrix, nbRows, nbCols);

        // Bounds are the union over all datasets, in display units, with x as the consequence
        // value and y as the frequency. They stay null when there is no dataset, in which case the
        // later loops do not run.
        Rectangle2D bounds = null;
        for (int i = 0; i < config.datasConfig.size(); ++i) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);

            if (i == 0) {
                bounds = getBounds(dataconf.result, dataconf.options, freqUniTToDisplay);
            } else {
                bounds = getBounds(bounds, dataconf.result, dataconf.options, freqUniTToDisplay);
            }
        }

        // The bound arrays depend only on the config and the shared bounds, so every dataset gets
        // the same ones. The last computed arrays are reused by the uncertainty bars further down.
        for (int i = 0; i < config.datasConfig.size(); ++i) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);

            // Automatic bounds stretch the outer intervals to cover the data. User bounds replace
            // them, falling back to one interval width when the user value does not lie outside
            // the intervals.
            if (config.boundsAuto) {
                freqValuesWithBounds = addBounds(freqValuesInDisplayUnit, bounds.getMinY(), bounds.getMaxY());
            } else {
                freqValuesWithBounds = addUserBounds(freqValuesInDisplayUnit, config.yMin, config.yMax);
            }

            // User risk bounds are only used when the model provides real risk intervals. With the
            // synthetic half-step values, data bounds are always used.
            if (!config.boundsAuto && riskValuesStr.length != 0) {
                riskValuesWithBounds = addUserBounds(riskValues, config.xMin, config.xMax);
            } else {
                riskValuesWithBounds = addBounds(riskValues, bounds.getMinX(), bounds.getMaxX());
            }

            createXYDataset(
                    plot, i, dataconf.result, dataconf.options, freqValuesWithBounds, riskValuesWithBounds, freqUniTToDisplay,
                    centerCsq);
        }


        // Renderers are installed only after all datasets exist, and before the tooltip and label
        // helpers, which fetch these renderers by index and cast them.
        createBlockRenderer(plot, IDX_BLOCK, config.matrixAlpha);

        for (int i = 0; i < config.datasConfig.size(); ++i) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);

            createXYRenderer(plot, i, dataconf.pointsColor, config.csqColor, dataconf.pointsType, config.csqSquareSize);
        }

        createBlockToolTips(plot, IDX_BLOCK, acceptabilitesMatrix);
        for (int i = 0; i < config.datasConfig.size(); ++i) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);
            createXYToolTips(plot, i, dataconf.options);
        }

        for (int i = 0; i < config.datasConfig.size(); ++i) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);

            createXYItemLabels(plot, i, config.csqDisplay, config.csqStyle, config.csqSize, dataconf.pointsColor, dataconf.options,
                    dataconf.legend);
        }

        // Mode 2 labels points with short IDs such as "1.3", so a legend box mapping each ID to a
        // full name is added as a subtitle.
        if (config.csqDisplay == 2) {
            createXYLegendItems(chart, plot, config);
        }

        // Comparison mode pairs points from dataset 0 and dataset 1 by target key. The assert only
        // fires when assertions are enabled, and the code reads indices 0 and 1 either way.
        if (config.activateComp) {
            assert config.datasConfig.size() == 2;
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf0 = config.datasConfig.get(0);
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf1 = config.datasConfig.get(1);
            Map<String, XYDataItemCAPoint> map1 = createMapEngineIDData(plot, 0, dataconf0.options);
            Map<String, XYDataItemCAPoint> map2 = createMapEngineIDData(plot, 1, dataconf1.options);

            // The union of keys covers targets present in only one dataset; those points are
            // hidden in the else branch.
            Set<String> enginIDs = new HashSet<String>();
            enginIDs.addAll(map1.keySet());
            enginIDs.addAll(map2.keySet());
            for (String engineID : enginIDs) {
                XYDataItemCAPoint ptSrc = map1.get(engineID);
                XYDataItemCAPoint ptDst = map2.get(engineID);

                // When a target moved beyond the threshold, both points stay visible and an arrow
                // joins them. Otherwise they are shown only if allPts is set.
                if (ptSrc != null && ptDst != null) {
                    boolean isDiff = isDiff(config.threshold, ptSrc, ptDst);

                    // The distance check keeps a zero-length arrow from being drawn when a zero
                    // threshold flags identical points as different.
                    if (isDiff && getDistance(ptSrc, ptDst) > 0) {
                        ptSrc.setVisible(true);
                        ptDst.setVisible(true);
                        createArrow(plot, ptSrc, ptDst, config.arrowColor, config.arrowWidth);
                    } else {
                        ptSrc.setVisible(config.allPts);
                        ptDst.setVisible(config.allPts);
                    }

                } else {
                    if (ptSrc != null) {
                        ptSrc.setVisible(false);
                    }
                    if (ptDst != null) {
                        ptDst.setVisible(false);
                    }
                }

            }
        }

        // freqNull hides points whose frequency value is exactly zero. In comparison mode, a pair
        // is hidden only when both sides are zero.
        if (config.freqNull) {

            if (!config.activateComp) {
                for (int i = 0; i < config.datasConfig.size(); ++i) {
                    JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);
                    Map<String, XYDataItemCAPoint> map1 = createMapEngineIDData(plot, i, dataconf.options);
                    for (String engineID : map1.keySet()) {
                        XYDataItemCAPoint ptSrc = map1.get(engineID);
                        if (ptSrc != null) {
                            CAPointRiskMatrix caPtSrc = ptSrc.getCAPoint();
                            double freqSrc = (Double) caPtSrc.getValue(0, dataconf.options);
                            // Double.compare with 0.0 treats -0.0 as different from 0.0, so only a
                            // positive zero hides the point.
                            if (Double.compare(freqSrc, 0.) == 0) {
                                ptSrc.setVisible(false);
                            }
                        }
                    }
                }
            } else {
                JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf0 = config.datasConfig.get(0);
                JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf1 = config.datasConfig.get(1);
                Map<String, XYDataItemCAPoint> map1 = createMapEngineIDData(plot, 0, dataconf0.options);
                Map<String, XYDataItemCAPoint> map2 = createMapEngineIDData(plot, 1, dataconf1.options);
                // Only keys from dataset 0 are walked, because a pair needs both points. Unpaired
                // points were already hidden by the comparison step.
                for (String engineID : map1.keySet()) {
                    XYDataItemCAPoint ptSrc = map1.get(engineID);
                    XYDataItemCAPoint ptDst = map2.get(engineID);

                    if (ptSrc != null && ptDst != null) {
                        CAPointRiskMatrix caPtSrc = ptSrc.getCAPoint();
                        double freqSrc = (Double) caPtSrc.getValue(0, dataconf0.options);

                        CAPointRiskMatrix caPtDst = ptDst.getCAPoint();
                        double freqDst = (Double) caPtDst.getValue(0, dataconf1.options);

                        if (Double.compare(freqSrc, 0.) == 0 && Double.compare(freqDst, 0.) == 0) {
                            ptSrc.setVisible(false);
                            ptDst.setVisible(false);
                        }
                    }

                }
            }

        }

        // Group visible points that share a position so their labels can be laid out together
        Set<XYDataItemCAPoint> pts = new HashSet<XYDataItemCAPoint>();
        // Each visible point joins the group of the first earlier point that isSameGroup accepts.
        // A group object is created on first match and holds both points, and XYDataItemGroup then
        // decides each label position. The scan over earlier points makes this quadratic in the
        // number of visible points.
        for (int i = 0; i < config.datasConfig.size(); ++i) {
            XYDataset xyDataset = plot.getDataset(i);
            XYSeriesCollection xySeriesCollection = (XYSeriesCollection) xyDataset;
            // In comparison mode, dataset 1 is left out of grouping, so its points keep the
            // default label positions.
            if (!config.activateComp || i != 1) {
                for (int j = 0, n = xySeriesCollection.getSeriesCount(); j < n; ++j) {
                    XYSeries xySeries = xySeriesCollection.getSeries(j);
                    for (int k = 0, m = xySeries.getItemCount(); k < m; ++k) {
                        XYDataItemCAPoint pta = (XYDataItemCAPoint) xySeries.getDataItem(k);
                        if (pta.isVisible()) {
                            for (XYDataItemCAPoint ptb : pts) {
                                if (XYDataItemGroup.isSameGroup(pta, ptb)) {
                                    XYDataItemGroup grp = ptb.getGroup();
                                    if (grp == null) {
                                        grp = new XYDataItemGroup();
                                        grp.add(ptb);
                                        ptb.setGroup(grp);
                                    }
                                    grp.add(pta);
                                    pta.setGroup(grp);
                                    break;
                                }
                            }
                            pts.add(pta);
                        }
                    }
                }
            }
        }


        // Uncertainty bars are drawn for every item, visible or not, whose lower and upper values
        // differ. A NaN bound fails the > 0 test and draws nothing.
        if (config.displayUncertainty) {
            for (int i = 0; i < config.datasConfig.size(); ++i) {
                JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(i);
                XYSeriesCollection series = (XYSeriesCollection) plot.getDataset(i);
                for (int j = 0, n = series.getSeriesCount(); j < n; ++j) {
                    XYSeries serie = series.getSeries(j);
                    for (int k = 0, m = serie.getItemCount(); k < m; ++k) {
                        XYDataItemCAPoint data = (XYDataItemCAPoint) serie.getDataItem(k);
                        CAPointRiskMatrix pt = data.getCAPoint();
                        // The bounds come from the point as stored in the dataset, already in
                        // display units when createXYDataset rebuilt it.
                        double inf = (double) pt.getValue(pt.getBorneInfIdx(), dataconf.options);
                        double sup = (double) pt.getValue(pt.getBorneSupIdx(), dataconf.options);
                        if (Math.abs(inf - sup) > 0) {
                            // Only the y part of the conversion is used; x is passed as 0 and the
                            // item's existing matrix x is reused.
                            double[] inf_ =
                                    convertXYForMatrixScale(0, inf, freqValuesWithBounds, riskValuesWithBounds, centerCsq);
                            double[] sup_ =
                                    convertXYForMatrixScale(0, sup, freqValuesWithBounds, riskValuesWithBounds, centerCsq);
                            // Chevron arms are 0.1 cell wide and tall. Arms extend below the lower
                            // end and above the upper end, with their tips on the bar ends.
                            double dx = 0.1;
                            double dy = 0.1;
                            Path2D line = new Path2D.Double();
                            line.moveTo(data.getXValue(), inf_[1]);
                            line.lineTo(data.getXValue(), sup_[1]);
                            line.moveTo(data.getXValue() - dx, inf_[1] - dy);
                            line.lineTo(data.getXValue(), inf_[1]);
                            line.moveTo(data.getXValue() + dx, inf_[1] - dy);
                            line.lineTo(data.getXValue(), inf_[1]);
                            line.moveTo(data.getXValue() - dx, sup_[1] + dy);
                            line.lineTo(data.getXValue(), sup_[1]);
                            line.moveTo(data.getXValue() + dx, sup_[1] + dy);
                            line.lineTo(data.getXValue(), sup_[1]);
                            XYShapeAnnotation boundsAnnotation =
                                    new XYShapeAnnotation(line, StrokeUtils.BASIC_STROKE_1, dataconf.pointsColor);
                            plot.addAnnotation(boundsAnnotation);
                        }
                    }
                }
            }
        }

        // The names and values fonts follow config.fontSize, which createChartFromMatrices may
        // override. The unit font is fixed.
        Font fontUnits = new Font("SansSerif", Font.BOLD, 10);
        Font fontNames = new Font("Dialog", Font.ITALIC, config.fontSize);
        Font fontValues = new Font("Dialog", Font.BOLD, config.fontSize);
        // The margins are in cell units. Names sit 0.2 cells outside the axis line and boundary
        // values sit 0.05 cells outside it.
        double txtmarge = 0.2;
        double valuemarge = 0.05;

        createFrequenceAxe(plot, nbRows, freqUnitLbl, freqNames, freqValuesStr, fontUnits, fontNames, fontValues, txtmarge, valuemarge);

        // Passing null for the values hides the risk boundary labels while keeping the names.
        createRiskAxe(
                plot, nbCols, riskUnit, riskNames, (config.displayXAxisValue ? riskValuesStr : null), fontUnits, fontNames,
                fontValues, txtmarge, valuemarge, config.xFontRotation);

        // The chart border is configured but then switched off, and the plot outline is hidden,
        // because the axes are drawn as annotations instead.
        chart.setBorderPaint(Color.BLACK);
        chart.setBorderStroke(StrokeUtils.BASIC_STROKE_1);
        chart.setPadding(new RectangleInsets(1, 1, 1, 1));
        chart.setBorderVisible(false);

        plot.setBackgroundPaint(null);
        plot.setOutlinePaint(Color.BLACK);
        plot.setOutlineStroke(StrokeUtils.BASIC_STROKE_1);
        plot.setInsets(new RectangleInsets(0, 0, 0, 0));

        plot.setAxisOffset(new RectangleInsets(0, 0, 0, 0));
        plot.setOutlineVisible(false);

        // The tick and label fonts are set even though both axes were hidden by the axis helpers,
        // matching createEmptyJFreeChart.
        ValueAxis domainXAxis = plot.getDomainAxis();
        ValueAxis rangeYAxis = plot.getRangeAxis();
        Font coordfont = new Font("SansSerif", Font.PLAIN, 12);
        domainXAxis.setTickLabelFont(coordfont);
        rangeYAxis.setTickLabelFont(coordfont);

        Font axeNAmeFont = new Font("SansSerif", Font.PLAIN, 16);
        domainXAxis.setLabelFont(axeNAmeFont);
        rangeYAxis.setLabelFont(axeNAmeFont);

        return chart;
    }

    /**
     * Seeds a zero-size rectangle at the first point and then grows it over every point. A null or
     * empty result gives a rectangle at the origin, so the union across datasets then also
     * contains (0, 0).
     */
    private static Rectangle2D getBounds(CAResult result, CAParams options, CvtUnit unitYToDisplay) {
        if (result == null || result.size() == 0) {
            return new Rectangle2D.Double();
        }

        CAPointRiskMatrix pt = (CAPointRiskMatrix) result.get(0);
        CvtUnit unitOfYInComputation = result.getUnit(0);
        double x = (double) pt.getValue(1, options);
        double y = (double) pt.getValue(0, options);
        // y is value 0 and x is value 1 of the point. Only y is converted to the display unit,
        // through the standard unit.
        Rectangle2D bounds = new Rectangle2D.Double(x, unitYToDisplay.fromStandardValue(unitOfYInComputation.toStandardValue(y)), 0, 0);

        return getBounds(bounds, result, options, unitYToDisplay);
    }

    /**
     * Grows the given rectangle in place with every point of the result and returns that same
     * rectangle. The first point is added again here, which changes nothing.
     */
    private static Rectangle2D getBounds(
            Rectangle2D bounds, CAResult result, CAParams options, CvtUnit unitYToDisplay) {
        CvtUnit unitOfYInComputation = result.getUnit(0);

        for (int i = 0; i < result.size(); ++i) {
            CAPointRiskMatrix pt = (CAPointRiskMatrix) result.get(i);
            double x = (double) pt.getValue(1, options);
            double y = (double) pt.getValue(0, options);
            bounds.add(x, unitYToDisplay.fromStandardValue(unitOfYInComputation.toStandardValue(y)));
        }

        return bounds;
    }

    /**
     * Compares coordinates already converted to matrix scale, so both are non-negative. The pair
     * counts as different when x or y of the destination falls outside an open band of plus or
     * minus threshold percent around the source.
     */
    public static boolean isDiff(double threshold, XYDataItemCAPoint ptSrc, XYDataItemCAPoint ptDst) {
        boolean compX, compY;
        // Example: a threshold of 10 with a source x of 2 gives the band (1.8, 2.2); a destination
        // x of 2.1 is inside, so x is not different.
        double ratio = threshold / 100.;
        double rSrc = ptSrc.getXValue() * ratio;
        double srcMin = ptSrc.getXValue() - rSrc;
        double srcMax = ptSrc.getXValue() + rSrc;
        compX = true;
        // With a zero threshold the band is empty and the strict comparisons always fail, so every
        // pair is different, even identical points.
        if (srcMin < ptDst.getXValue() && ptDst.getXValue() < srcMax) {
            compX = false;
        }
        // A zero coordinate has an empty band whatever the threshold. Two zeros are therefore
        // declared equal here, but only for a non-zero threshold.
        if (compX && Double.compare(ratio, 0.) != 0) {
            if (Double.compare(ptSrc.getXValue(), 0.) == 0 && Double.compare(ptDst.getXValue(), 0.) == 0) {
                compX = false;
            }
        }
        rSrc = ptSrc.getYValue() * ratio;
        srcMin = ptSrc.getYValue() - rSrc;
        srcMax = ptSrc.getYValue() + rSrc;
        compY = true;
        if (srcMin < ptDst.getYValue() && ptDst.getYValue() < srcMax) {
            compY = false;
        }
        if (compY && Double.compare(ratio, 0.) != 0) {
            if (Double.compare(ptSrc.getYValue(), 0.) == 0 && Double.compare(ptDst.getYValue(), 0.) == 0) {
                compY = false;
            }
        }
        return compX || compY;
    }

    /**
     * Euclidean distance in cell units; it is used only to skip zero-length arrows.
     */
    private static double getDistance(XYDataItemCAPoint ptSrc, XYDataItemCAPoint ptDst) {
        double deltax = ptDst.getXValue() - ptSrc.getXValue();
        double deltay = ptDst.getYValue() - ptSrc.getYValue();
        return Math.sqrt(deltax * deltax + deltay * deltay);
    }

    /**
     * Draws the shaft as a line annotation and the head as a filled shape in the same colour and
     * width, both in data coordinates so they scale with the plot.
     */
    private static void createArrow(XYPlot plot, XYDataItemCAPoint ptSrc, XYDataItemCAPoint ptDst, Color color, float width) {

        XYLineAnnotation a1 = new XYLineAnnotation(ptSrc.getXValue(), ptSrc.getYValue(), ptDst.getXValue(), ptDst.getYValue(),
                new BasicStroke(width), color);
        plot.addAnnotation(a1);
        Path2D arrow = new Path2D.Double();
        Point2D.Double src = new Point2D.Double(ptSrc.getXValue(), ptSrc.getYValue());
        Point2D.Double dst = new Point2D.Double(ptDst.getXValue(), ptDst.getYValue());
        // The 0.05 and 0.1 head sizes are in cell units and are passed unchanged to
        // AbstractToolLine.makeArrow, which fills the path.
        AbstractToolLine.makeArrow(arrow, src, dst, 0.05, 0.1);

        XYShapeAnnotation arrow1 = new XYShapeAnnotation(arrow, new BasicStroke(width), color, color);
        plot.addAnnotation(arrow1);

    }

    /**
     * Indexes every item of the dataset at this index by its target, whether visible or not.
     * Targets with a phase are keyed by target name and others by engine ID. A later item with the
     * same key replaces an earlier one.
     */
    private static Map<String, XYDataItemCAPoint> createMapEngineIDData(XYPlot plot, int index, CAParams options) {
        Map<String, XYDataItemCAPoint> map = new HashMap<String, XYDataItemCAPoint>();
        XYSeriesCollection series = (XYSeriesCollection) plot.getDataset(index);
        for (int i = 0, n = series.getSeriesCount(); i < n; ++i) {
            XYSeries serie = series.getSeries(i);
            for (int j = 0, m = serie.getItemCount(); j < m; ++j) {
                XYDataItemCAPoint data = (XYDataItemCAPoint) serie.getDataItem(j);
                CAPointRiskMatrix pt = data.getCAPoint();
                // Value 2 of a point is its CATarget, the same object the labels and legend read.
                CATarget tgt = (CATarget) pt.getValue(2, options);
                if (tgt instanceof CATargetWithPhase) {
                    map.put(tgt.getTargetName(), data);
                } else {
                    map.put(tgt.getEngineID(), data);
                }
            }
        }
        return map;
    }

    /**
     * Hides the real range axis and draws its own. The visible range is [-1.5, nbRows + 1], where
     * the negative part leaves room for the risk labels below the matrix.
     */
    private static void createFrequenceAxe(
            XYPlot plot, int nbRows, String freqUnit, String[] freqNames, String[] freqValuesStr, Font fontUnits, Font fontNames,
            Font fontValues, double txtmarge, double valuemarge) {
        ValueAxis axeY = plot.getRangeAxis(0);
        axeY.setLowerBound(-1.5);
        axeY.setUpperBound(nbRows + 1);
        axeY.setLowerMargin(0);
        axeY.setUpperMargin(0);
        axeY.setVisible(false);
        plot.setRangeAxis(0, axeY);

        // The axis line runs from y 0 to 0.2 above the top row, and a small filled triangle on top
        // forms the arrow.
        double endY = nbRows + 0.2;
        double arrowSize = 0.1;
        XYLineAnnotation a1 = new XYLineAnnotation(0, 0, 0, endY, StrokeUtils.BASIC_STROKE_1, Color.BLACK);
        plot.addAnnotation(a1);

        XYPolygonAnnotation arrow1 = new XYPolygonAnnotation(
                new double[] { -arrowSize / 2, endY, 0, endY + arrowSize, arrowSize / 2, endY },
                StrokeUtils.BASIC_STROKE_1, Color.BLACK, Color.BLACK);
        plot.addAnnotation(arrow1);

        // The unit text sits just left of the arrow tip, anchored by its right baseline.
        XYTextAnnotation annotationUnit = new XYTextAnnotation(freqUnit, -0.1, endY + 0.1);
        annotationUnit.setTextAnchor(TextAnchor.BASELINE_RIGHT);
        annotationUnit.setFont(fontUnits);
        plot.addAnnotation(annotationUnit);

        // Boundary value i is placed at y = i + 1. Without the added lower bound, the model's
        // first interval value maps exactly to the top of row 0, so these labels line up with the
        // cell edges.
        for (int i = 0; i < freqValuesStr.length; i++) {
            XYTextAnnotation annotation = new XYTextAnnotation(freqValuesStr[i], -valuemarge, i + 1);
            annotation.setTextAnchor(TextAnchor.CENTER_RIGHT);
            annotation.setFont(fontValues);
            plot.addAnnotation(annotation);
        }

        // Row names sit at row centres (i + 0.5), right-aligned 0.2 cells left of the axis line.
        for (int i = 0; i < freqNames.length; i++) {
            XYTextAnnotation annotation = new XYTextAnnotation(freqNames[i], -txtmarge, i + 0.5);
            annotation.setTextAnchor(TextAnchor.CENTER_RIGHT);
            annotation.setFont(fontNames);
            plot.addAnnotation(annotation);
        }

    }

    /**
     * Mirrors createFrequenceAxe for the columns. The domain runs from -1.8 so the right-aligned
     * frequency labels fit left of x = 0.
     */
    private static void createRiskAxe(
            XYPlot plot, int nbCols, String riskUnit, String[] riskNames, String[] riskValuesStr, Font fontUnits, Font fontNames,
            Font fontValues, double txtmarge, double valuemarge, double rotation) {
        ValueAxis axeX = plot.getDomainAxis(0);

        axeX.setLowerBound(-1.8);
        axeX.setUpperBound(nbCols + 1);

        axeX.setLowerMargin(0);
        axeX.setUpperMargin(0);
        axeX.setVisible(false);
        plot.setDomainAxis(0, axeX);

        double endX = nbCols + 0.2;
        double arrowSize = 0.1;

        XYLineAnnotation a1 = new XYLineAnnotation(0, 0, endX, 0, StrokeUtils.BASIC_STROKE_1, Color.BLACK);
        plot.addAnnotation(a1);

        XYPolygonAnnotation arrow1 = new XYPolygonAnnotation(
                new double[] { endX, arrowSize / 2, endX + arrowSize, 0, endX, -arrowSize / 2 },
                StrokeUtils.BASIC_STROKE_1, Color.BLACK, Color.BLACK);
        plot.addAnnotation(arrow1);

        // The unit is placed just past the arrow tip and hangs below the axis line.
        XYTextAnnotation annotationUnit = new XYTextAnnotation(riskUnit, endX + 0.1, -0.1);
        annotationUnit.setTextAnchor(TextAnchor.TOP_CENTER);
        annotationUnit.setFont(fontUnits);
        plot.addAnnotation(annotationUnit);

        if (riskValuesStr != null) {
            for (int i = 0; i < riskValuesStr.length; i++) {
                XYTextAnnotation annotation = new XYTextAnnotation(riskValuesStr[i], i + 1, -valuemarge);
                annotation.setTextAnchor(TextAnchor.CENTER_RIGHT);
                // A rotation of -π/2 turns the boundary values vertical, right-anchored just below
                // the axis so they read upward from the line.
                annotation.setRotationAngle(-(Math.PI / 2));
                annotation.setRotationAnchor(TextAnchor.CENTER_RIGHT);
                annotation.setFont(fontValues);
                plot.addAnnotation(annotation);
            }
        }

        for (int i = 0; i < riskNames.length; i++) {
            XYTextAnnotation annotation = new XYTextAnnotation(riskNames[i], i + 0.5, -txtmarge);
            annotation.setRotationAngle(rotation);
            // Anchors follow the requested rotation: centred for no rotation or an unknown angle,
            // right-anchored for 270, and top-right for 315. Any other enum value keeps the
            // annotation's default anchors.
            UtilDrawText.RotationEnum rot = UtilDrawText.RotationEnum.fromValue(rotation);
            if (rot == null) {
                annotation.setTextAnchor(TextAnchor.CENTER);
                annotation.setRotationAnchor(TextAnchor.CENTER);
            } else if (rot == UtilDrawText.RotationEnum.ROT_0) {
                annotation.setTextAnchor(TextAnchor.CENTER);
                annotation.setRotationAnchor(TextAnchor.CENTER);
            } else if (rot == UtilDrawText.RotationEnum.ROT_270) {
                annotation.setTextAnchor(TextAnchor.CENTER_RIGHT);
                annotation.setRotationAnchor(TextAnchor.CENTER_RIGHT);
            } else if (rot == UtilDrawText.RotationEnum.ROT_315) {
                annotation.setTextAnchor(TextAnchor.TOP_RIGHT);
                annotation.setRotationAnchor(TextAnchor.TOP_RIGHT);
            }
            annotation.setFont(fontNames);

            plot.addAnnotation(annotation);
        }
    }

    /**
     * Maps a hovered cell back to the acceptability list. It returns null, so no tooltip is shown,
     * when the list holds fewer entries than rows times columns.
     */
    private static void createBlockToolTips(
            XYPlot plot, int index, final List<Logical> acceptabilitesMatrix) {
        AbstractXYItemRenderer blockRenderer = (AbstractXYItemRenderer) plot.getRenderer(index);


        blockRenderer.setDefaultToolTipGenerator(new XYToolTipGenerator() {

            @Override
            public String generateToolTip(XYDataset dataset, int series, int item) {
                MatrixSeriesCollection matrixSeriesCollection = (MatrixSeriesCollection) dataset;
                MatrixSeries matrixSeries = matrixSeriesCollection.getSeries(series);
                int nbRows = matrixSeries.getRowCount();
                int nbCols = matrixSeries.getColumnsCount();

                // Matrix rows are stored bottom-up
                int col = matrixSeries.getItemColumn(item);
                // Row 0 of the model was stored at matrix row nbRows - 1, so this undoes that
                // flip. For example, with 4 rows, matrix row 3 gives model row 0.
                int row = nbRows - 1 - matrixSeries.getItemRow(item);
                if (acceptabilitesMatrix.size() < nbRows * nbCols) {
                    return null;
                }

                // A null cell gives an empty tooltip string rather than null.
                LogAcceptability log = (LogAcceptability) acceptabilitesMatrix.get(row * nbCols + col);
                StringBuilder sb = new StringBuilder();
                sb.append(log != null ? log.getExport() : "");
                return sb.toString();
            }
        });

    }

    /**
     * Each point supplies its own tooltip text, so the options argument is not used here.
     */
    private static void createXYToolTips(XYPlot plot, int index, final CAParams options) {
        AbstractXYItemRenderer renderer = (AbstractXYItemRenderer) plot.getRenderer(index);


        renderer.setDefaultToolTipGenerator(new XYToolTipGenerator() {

            @Override
            public String generateToolTip(XYDataset dataset, int series, int item) {
                XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                XYSeries xySeries = xySeriesCollection.getSeries(series);
                XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);
                return dataItem.getToolTipText();
            }
        });
    }

    /**
     * Cells are 1 by 1 and anchored bottom-left, so the value stored at (column c, row r) covers
     * [c, c+1] by [r, r+1], the same grid the points are mapped onto. The paint scale is built
     * from the configured alpha.
     */
    private static void createBlockRenderer(XYPlot plot, int index, float alpha) {

        XYBlockRendererMatrix blockRenderer = new XYBlockRendererMatrix();
        blockRenderer.setPaintScale(new PaintScaleMatrix(alpha));
        blockRenderer.setPaintBorder(Color.black);
        blockRenderer.setBlockHeight(1.);
        blockRenderer.setBlockWidth(1.);
        blockRenderer.setBlockAnchor(RectangleAnchor.BOTTOM_LEFT);
        plot.setRenderer(index, blockRenderer);
    }

    /**
     * Draws points only, with no lines. Items whose visibility flag is off are skipped entirely.
     * Labels use the item's group position when it has one. When useCsqColor is set, each point
     * and its label take the point's own colour.
     */
    private static void createXYRenderer(XYPlot plot, final int index, Color ptColor, final boolean useCsqColor, int ptType, int ptSize) {

        XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer(false, true) {

            @Override
            public void drawItem(
                    Graphics2D g2, XYItemRendererState state, Rectangle2D dataArea, PlotRenderingInfo info, XYPlot plot,
                    ValueAxis domainAxis, ValueAxis rangeAxis, XYDataset dataset, int series, int item,
                    CrosshairState crosshairState, int pass) {
                XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                XYSeries xySeries = xySeriesCollection.getSeries(series);
                XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);
                // Skipping the call to super for hidden items also skips their shape, label and
                // tooltip entity.
                if (dataItem.isVisible()) {
                    super.drawItem(g2, state, dataArea, info, plot, domainAxis, rangeAxis, dataset, series, item, crosshairState, pass);
                }
            }

            @Override
            protected void drawItemLabel(
                    Graphics2D g2, PlotOrientation orientation, XYDataset dataset, int series, int item, double x, double y,
                    boolean negative) {
                XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                XYSeries xySeries = xySeriesCollection.getSeries(series);
                XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);
                dataItem.getGroup();
                // The label anchor offset is saved before the super call and restored after it, so
                // no offset change made while drawing one label leaks into the next.
                double offSet = getItemLabelAnchorOffset();
                super.drawItemLabel(g2, orientation, dataset, series, item, x, y, negative);
                setItemLabelAnchorOffset(offSet);
            }

            // Returns the position chosen by the item's group, or null for ungrouped items so the
            // callers fall back to the renderer defaults set by createXYItemLabels.
            private ItemLabelPosition getItemLabelPosition(XYDataset dataset, int series, int item) {
                XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                XYSeries xySeries = xySeriesCollection.getSeries(series);
                XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);

                XYDataItemGroup grp = dataItem.getGroup();
                if (grp != null) {
                    return grp.getItemLabelPosition(dataItem);
                }
                return null;
            }

            // Row and column here are the series and item indices. The dataset is fetched from the
            // plot by the index captured at creation.
            @Override
            public ItemLabelPosition getPositiveItemLabelPosition(int row, int column) {
                XYDataset dataset = plot.getDataset(index);
                ItemLabelPosition ret = getItemLabelPosition(dataset, row, column);
                if (ret != null) {
                    return ret;
                }
                return super.getPositiveItemLabelPosition(row, column);
            }

            @Override
            public ItemLabelPosition getNegativeItemLabelPosition(int row, int column) {
                XYDataset dataset = plot.getDataset(index);
                ItemLabelPosition ret = getItemLabelPosition(dataset, row, column);
                if (ret != null) {
                    return ret;
                }
                return super.getNegativeItemLabelPosition(row, column);
            }

            // Falls back to the series paint when colouring by consequence is off, or when the
            // item has no colour of its own.
            @Override
            public Paint getItemPaint(int row, int column) {
                Paint p = super.getItemPaint(row, column);
                if (!useCsqColor) {
                    return p;
                }
                XYDataset dataset = plot.getDataset(index);
                XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                XYSeries xySeries = xySeriesCollection.getSeries(row);
                XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(column);
                Color col = dataItem.getColor();
                if (col == null) {
                    return p;
                }
                return col;
            }

            // Label paint always follows the item paint, which takes priority over the default
            // label paint set in createXYItemLabels.
            @Override
            public Paint getItemLabelPaint(int row, int column) {
                return getItemPaint(row, column);
            }

        };

        renderer.setSeriesStroke(0, StrokeUtils.BASIC_STROKE_1);
        renderer.setSeriesPaint(0, ptColor);

        renderer.setSeriesShapesFilled(0, true);
        renderer.setSeriesShapesVisible(0, true);

        // Type 1 is a square and type 2 a circle, both centred on the point. Any other type keeps
        // the renderer's default series shape.
        if (ptType == 1) {
            renderer.setSeriesShape(0, new Rectangle2D.Double(-ptSize / 2, -ptSize / 2, ptSize, ptSize));
        } else if (ptType == 2) {
            renderer.setSeriesShape(0, new Ellipse2D.Double(-ptSize / 2, -ptSize / 2, ptSize, ptSize));
        }

        plot.setRenderer(index, renderer);
    }

    /**
     * Mode 0 returns before the style, font and paint are set, so there are no labels at all. Mode
     * 1 shows the target's friendly name, prefixed by the dataset legend when present. Mode 2
     * shows short IDs from createIDItem.
     */
    private static void createXYItemLabels(
            XYPlot plot, int index, int csqDisplay, final int csqStyle, final int csqSize, final Color csqColor, final CAParams options,
            final String legend) {
        AbstractXYItemRenderer renderer = (AbstractXYItemRenderer) plot.getRenderer(index);
        switch (csqDisplay) {
            case 0:
                return;
            case 1: {
                XYItemLabelGenerator generator = new StandardXYItemLabelGenerator() {
                    @Override
                    public String generateLabel(XYDataset dataset, int series, int item) {
                        XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                        XYSeries xySeries = xySeriesCollection.getSeries(series);
                        XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);
                        CAPointRiskMatrix pt = dataItem.getCAPoint();

                        // The legend prefix is joined with one space; without a legend, only the
                        // target text is shown.
                        CATarget tgt = (CATarget) pt.getValue(2, options);
                        if (legend == null) {
                            return tgt.getUserFriendlyExport();
                        }
                        return legend + " " + tgt.getUserFriendlyExport();
                    }
                };
                renderer.setDefaultItemLabelGenerator(generator);
                renderer.setDefaultItemLabelsVisible(true);
            }
            break;
            case 2: {
                XYItemLabelGenerator generator = new StandardXYItemLabelGenerator() {
                    @Override
                    public String generateLabel(XYDataset dataset, int series, int item) {
                        XYSeriesCollection xySeriesCollection = (XYSeriesCollection) dataset;
                        XYSeries xySeries = xySeriesCollection.getSeries(series);
                        XYDataItemCAPoint dataItem = (XYDataItemCAPoint) xySeries.getDataItem(item);
                        return createIDItem(index, dataItem);
                    }
                };
                renderer.setDefaultItemLabelGenerator(generator);
                renderer.setDefaultItemLabelsVisible(true);
            }
            break;
            default:
                break;
        }
        // Style chooses the side of the point: 0 above, 1 below, 2 right, 3 left. Positions from
        // label groups still override these defaults.
        switch (csqStyle) {
            case 0:
                renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));
                renderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE12, TextAnchor.BOTTOM_CENTER));
                break;
            case 1:
                renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER));
                renderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE6, TextAnchor.TOP_CENTER));
                break;
            case 2:
                renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));
                renderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE3, TextAnchor.CENTER_LEFT));
                break;
            case 3:
                renderer.setDefaultPositiveItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT));
                renderer.setDefaultNegativeItemLabelPosition(new ItemLabelPosition(ItemLabelAnchor.OUTSIDE9, TextAnchor.CENTER_RIGHT));
                break;
            default:
                break;
        }
        renderer.setDefaultItemLabelFont(new Font("SansSerif", Font.BOLD, csqSize));

        renderer.setDefaultItemLabelPaint(csqColor);
    }

    /**
     * Joins the one-based dataset index and the point's target ID. For example, dataset 0 with
     * target ID 3 gives "1.3", the same key the labels and legend share.
     */
    private static String createIDItem(int datasetIdx, XYDataItemCAPoint item) {
        StringBuilder sb = new StringBuilder();
        sb.append(datasetIdx + 1);
        sb.append(".");
        sb.append(item.getTargetID());
        return sb.toString();
    }

    /**
     * Collects an ID-to-label entry for every item of every dataset, hidden points included. The
     * legend is built from this snapshot, so later visibility changes do not alter it.
     */
    private static void createXYLegendItems(final JFreeChart chart, final XYPlot plot, final JFreeChartRiskMatrixConfig config) {
        final int size = config.datasConfig.size();
        // TreeMap orders the entries by their ID string, so "1.10" is listed before "1.2".
        // Duplicate IDs keep the last label.
        final Map<String, String> mapIDLabels = new TreeMap<String, String>();
        final Map<String, String> mapIDToolTips = new TreeMap<String, String>();
        for (int ds = 0; ds < config.datasConfig.size(); ++ds) {
            JFreeChartRiskMatrixConfig.JFreeChartRiskMatrixDataConfig dataconf = config.datasConfig.get(ds);
            XYSeriesCollection xyDataset = (XYSeriesCollection) plot.getDataset(ds);
            for (int i = 0, seriesCount = xyDataset.getSeriesCount(); i < seriesCount; ++i) {
                XYSeries serie = xyDataset.getSeries(i);
                for (int j = 0, itemsCount = xyDataset.getItemCount(i); j < itemsCount; ++j) {
                    XYDataItemCAPoint item = (XYDataItemCAPoint) serie.getDataItem(j);

                    String idItem = createIDItem(ds, item);
                    StringBuffer legendSb = new StringBuffer();
                    legendSb.append(idItem);
                    legendSb.append(" : ");

                    // Entries read as "1.3 : legend name" when the dataset has a legend, and "1.3
                    // : name" otherwise.
                    if (dataconf.legend != null) {
                        legendSb.append(dataconf.legend);
                        legendSb.append(" ");
                    }
                    legendSb.append(item.getDisplayName());
                    mapIDLabels.put(idItem, legendSb.toString());
                    String toolTip = null;
                    if (size == 0) {
                        toolTip = item.getToolTipText();
                    }
                    mapIDToolTips.put(idItem, toolTip);

                }
            }
        }

        final LegendTitle legend = new LegendTitle(new LegendItemSource() {
            @Override
            public LegendItemCollection getLegendItems() {

                LegendItemCollection collection = new LegendItemCollection();
                for (String idItems : mapIDLabels.keySet()) {
                    String label = mapIDLabels.get(idItems);
                    String tooltip = mapIDToolTips.get(idItems);
                    Shape UNUSED_SHAPE = new Line2D.Float();
                    Stroke UNUSED_STROKE = new BasicStroke(0);
                    // Both the shape and the line are turned off, so each legend entry shows text
                    // only.
                    LegendItem legendItem = new LegendItem(label, null, tooltip, null, false,
                            UNUSED_SHAPE, false, Color.BLACK, true, Color.GREEN,
                            new BasicStroke(2), false, UNUSED_SHAPE, UNUSED_STROKE, Color.BLACK);
                    collection.add(legendItem);
                }
                return collection;
            }
        });

        // The legend items are wrapped in a bordered container with a bold "legend" title on top,
        // taken from the resource strings.
        BlockContainer wrapper = new BlockContainer(new BorderArrangement());

        BlockBorder blockBorder = new BlockBorder(1.0, 1.0, 1.0, 1.0);
        wrapper.setFrame(blockBorder);

        String lblTitle = ResCvt.getString("GLOBAL_LEGEND") + " :";
        LabelBlock title = new LabelBlock(lblTitle, new Font("SansSerif", Font.BOLD, 12));
        title.setPadding(5, 5, 5, 5);
        wrapper.add(title, RectangleEdge.TOP);

        BlockContainer items = legend.getItemContainer();

        items.setPadding(2, 10, 5, 2);

        wrapper.add(items);
        legend.setWrapper(wrapper);

        // The legend box sits right of the plot with left-aligned text. Its left padding of -5
        // pulls it slightly toward the plot.
        legend.setPosition(RectangleEdge.RIGHT);
        legend.setHorizontalAlignment(HorizontalAlignment.LEFT);


        legend.setPadding(0, -5, 0, 10);

        chart.addSubtitle(legend);

    }

    /**
     * Copies the result into a series in display units, then remaps it onto the matrix grid and
     * stores it at the given dataset index. A series created with only a key keeps its items
     * sorted by x.
     */
    private static void createXYDataset(
            XYPlot plot, int index, CAResult result, CAParams options, double[] freqBounds, double[] riskBounds, CvtUnit unitYDisplay,
            boolean centerConseq) {
        XYSeries series = new XYSeries("consequences" + index);
        CvtUnit unitYComputation = result.getUnit(0);

        for (int i = 0; i < result.size(); ++i) {
            CAPointRiskMatrix pt = (CAPointRiskMatrix) result.get(i);
            // The units are compared by reference. When they are the same object, points are used
            // as-is; otherwise the point is rebuilt.
            if (unitYComputation == unitYDisplay) {
                series.add(new XYDataItemCAPoint(pt, options), false);
            } else {
                double y = (double) pt.getValue(0, options);
                double inf = (double) pt.getValue(3, options);
                double sup = (double) pt.getValue(4, options);
                CAPointRiskMatrix newPt = new CAPointRiskMatrix(
                        (CATarget) pt.getValue(2, options),
                        (double) pt.getValue(1, options),
                        unitYDisplay.fromValue(y, unitYComputation),
                        unitYDisplay.fromValue(inf, unitYComputation),
                        unitYDisplay.fromValue(sup, unitYComputation));
                series.add(new XYDataItemCAPoint(newPt, options), false);
            }
        }

        // From here on, item x and y are cell coordinates. The original point is still reachable
        // through getCAPoint for tooltips, labels and filters.
        series = convertXYSeriesForMatrixScale(series, freqBounds, riskBounds, centerConseq);
        XYDataset xyDataset = new XYSeriesCollection(series);
        plot.setDataset(index, xyDataset);
    }

    /**
     * Stores each cell's RGB colour as the matrix value. Cells missing from the list, or null,
     * stay white, and the rows are flipped so that model row 0 is drawn at the top.
     */
    private static void createBlockDataset(
            XYPlot plot, int index, final List<Logical> acceptabilitesMatrix, int nbRows, int nbCols) {
        MatrixSeries matrixSeries = new MatrixSeries("acceptability", nbRows, nbCols);
        for (int i = 0; i < nbRows; i++) {
            for (int j = 0; j < nbCols; j++) {
                CvtColor color = CvtColor.CVT_WHITE;
                int acceptaibilityIdxInMatrix = i * nbCols + j;
                if (acceptaibilityIdxInMatrix < acceptabilitesMatrix.size()) {
                    LogAcceptability log = (LogAcceptability) acceptabilitesMatrix.get(i * nbCols + j);
                    if (log != null) {
                        // The colour comes from the acceptability's Color property; a cell without
                        // it would fail at getRGB.
                        color = (CvtColor) log.getProperty("Color");
                    }
                }


                matrixSeries.update(nbRows - 1 - i, j, color.getRGB());
            }
        }
        plot.setDataset(index, new MatrixSeriesCollection(matrixSeries));
    }

    /**
     * An empty array gives an empty result. Any string that does not parse as a double throws
     * NumberFormatException.
     */
    private static double[] getDoubleValues(String[] valuesStr) {
        double values[] = new double[valuesStr.length];
        for (int i = 0; i < valuesStr.length; i++) {
            values[i] = Double.parseDouble(valuesStr[i]);
        }

        return values;
    }

    /**
     * Builds a new series under the same key whose items wrap the same points but carry the
     * converted coordinates. Points are added without change notification.
     */
    private static XYSeries convertXYSeriesForMatrixScale(
            XYSeries series, double[] freqValuesWithBounds, double[] riskValuesWithBounds, boolean centerConseq) {
        XYSeries seriesConverted = new XYSeries(series.getKey());
        for (int item = 0; item < series.getItemCount(); item++) {
            double[] ret = convertXYForMatrixScale(
                    series.getX(item).doubleValue(), series.getY(item).doubleValue(), freqValuesWithBounds, riskValuesWithBounds,
                    centerConseq);
            XYDataItemCAPoint data = (XYDataItemCAPoint) series.getDataItem(item);
            XYDataItemCAPoint dataConverted = new XYDataItemCAPoint(data.getCAPoint(), ret[0], ret[1]);
            seriesConverted.add(dataConverted, false);
        }
        return seriesConverted;
    }

    /**
     * Maps a raw value to cell coordinates by clamping it to the bound arrays, finding its
     * interval index, and adding its relative position inside that interval. Example: with risk
     * bounds {0, 1, 10, 19}, x = 5.5 falls in interval 1 with ratio (5.5 - 1) / 9 = 0.5, giving rx
     * = 1.5.
     */
    private static double[] convertXYForMatrixScale(
            double x, double y, double[] freqValuesWithBounds, double[] riskValuesWithBounds, boolean centerConseq) {
        double xvalue = x;
        // Clamping keeps values outside the bounds on the outer cell edges. For example, x = 25
        // with the bounds above becomes 19, which gives rx = 3.
        if (xvalue < riskValuesWithBounds[0]) {
            xvalue = riskValuesWithBounds[0];
        }
        if (xvalue > riskValuesWithBounds[riskValuesWithBounds.length - 1]) {
            xvalue = riskValuesWithBounds[riskValuesWithBounds.length - 1];
        }
        // A value equal to the lowest bound matches no interval and gets index 0, which gives
        // ratio 0, so it sits on the left edge.
        int i = getIntervalIdx(xvalue, riskValuesWithBounds);

        double min = riskValuesWithBounds[i];
        double max = riskValuesWithBounds[i + 1];

        double rx;
        assert min != max;

        // Centred mode ignores the position inside the interval. Every point in interval i gets x
        // = i + 0.5.
        if (centerConseq) {
            rx = i + 0.5;
        } else {
            double r = ((xvalue - min) / (max - min));
            rx = i + r;
        }

        // Frequency is always positioned proportionally, whatever the centring flag.
        double yvalue = y;
        if (yvalue < freqValuesWithBounds[0]) {
            yvalue = freqValuesWithBounds[0];
        }
        if (yvalue > freqValuesWithBounds[freqValuesWithBounds.length - 1]) {
            yvalue = freqValuesWithBounds[freqValuesWithBounds.length - 1];
        }
        int j = getIntervalIdx(yvalue, freqValuesWithBounds);
        double min1 = freqValuesWithBounds[j];
        double max1 = freqValuesWithBounds[j + 1];

        assert min1 != max1;

        // Equal adjacent bounds would divide by zero. The asserts check this only when assertions
        // are enabled.
        double r = ((yvalue - min1) / (max1 - min1));

        double ry = j + r;
        return new double[] { rx, ry };
    }

    /**
     * Always adds a bound on each side: the user one when it lies outside the limits, otherwise one
     * first or last interval width away. Example: values {1, 10} with user bounds 0 and 5 give {0,
     * 1, 10, 19}.
     */
    private static double[] addUserBounds(double[] values, double minBounds, double maxBounds) {
        assert values.length > 1;
        if (minBounds >= values[0]) {
            minBounds = values[0] - (values[1] - values[0]);
        }
        if (maxBounds <= values[values.length - 1]) {
            maxBounds = values[values.length - 1] + (values[values.length - 1] - values[values.length - 2]);
        }
        // count is the number of bounds that end up outside the values, from 0 to 2. The input
        // array is returned as-is when there are none.
        int count = 0;
        if (minBounds < values[0]) {
            count++;
        }
        if (maxBounds > values[values.length - 1]) {
            count++;
        }
        if (count == 0) {
            return values;
        }
        int k = 0;
        double valuesWithBounds[] = new double[values.length + count];
        if (minBounds < values[0]) {
            valuesWithBounds[k++] = minBounds;
        }
        for (int i = 0; i < values.length; i++) {
            valuesWithBounds[k++] = values[i];
        }
        if (maxBounds > values[values.length - 1]) {
            valuesWithBounds[k++] = maxBounds;
        }
        return valuesWithBounds;
    }

    /**
     * Always returns two more values than it is given, and needs at least two. A bound that the
     * data does not exceed is placed one outer-interval width away. A bound the data does exceed
     * is pushed out by 5% of that excess.
     */
    private static double[] addBounds(double[] values, double minBounds, double maxBounds) {
        assert values.length > 1;

        // Example: values {1, 10} with data bounds 0.5 and 10 give a minimum of 0.5 - 0.5 × 0.05 =
        // 0.475 and a maximum of 10 + 9 = 19, so the result is {0.475, 1, 10, 19}.
        minBounds = Math.min(minBounds, values[0]);
        maxBounds = Math.max(maxBounds, values[values.length - 1]);

        if (minBounds == values[0]) {
            minBounds -= (values[1] - values[0]);
        } else {
            double delta = values[0] - minBounds;
            minBounds -= (delta * 0.05);
        }
        if (maxBounds == values[values.length - 1]) {
            maxBounds += (values[values.length - 1] - values[values.length - 2]);
        } else {
            double delta = maxBounds - values[values.length - 1];
            maxBounds += (delta * 0.05);
        }

        int k = 0;
        double valuesWithBounds[] = new double[values.length + 2];

        valuesWithBounds[k++] = minBounds;
        for (int i = 0; i < values.length; i++) {
            valuesWithBounds[k++] = values[i];
        }
        valuesWithBounds[k++] = maxBounds;

        return valuesWithBounds;
    }

    /**
     * Returns the first i with values[i] < val <= values[i+1], so a value on a boundary belongs to
     * the lower interval. A value equal to the first entry, or matching no interval, gives 0.
     */
    private static int getIntervalIdx(double val, double[] values) {
        for (int i = 0; i < values.length - 1; i++) {
            if (values[i] < val && val <= values[i + 1]) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns a fixed series of raw (x, y) pairs that are not on matrix scale. Each add passes
     * false, so no change event is sent per point.
     */
    protected final static XYSeries makeDebugSeries() {
        XYSeries series = new XYSeries("debug data");
        series.add(0, 0.009, false);
        series.add(0.2, 0.009, false);
        series.add(1, 0.009, false);
        series.add(2, 0.009, false);
        series.add(5, 0.009, false);
        series.add(100, 0.009, false);
        series.add(1000, 0.009, false);
        series.add(0, 0.01, false);
        series.add(0.2, 0.01, false);
        series.add(1, 0.01, false);
        series.add(2, 0.01, false);
        series.add(5, 0.01, false);
        series.add(100, 0.01, false);
        series.add(1000, 0.01, false);
        series.add(0, 0.01001, false);
        series.add(0.2, 0.01001, false);
        series.add(1, 0.01001, false);
        series.add(2, 0.01001, false);
        series.add(5, 0.01001, false);
        series.add(100, 0.01001, false);
        series.add(1000, 0.01001, false);
        series.add(0, 0.000001, false);
        series.add(0.2, 0.000001, false);
        series.add(1, 0.000001, false);
        series.add(2, 0.000001, false);
        series.add(5, 0.000001, false);
        series.add(100, 0.000001, false);
        series.add(1000, 0.000001, false);

        series.add(0, 0.000001, false);
        series.add(0.1, 0.000005, false);

        series.add(0.2, 0.00001, false);
        series.add(1, 0.0001, false);

        series.add(2, 0.001, false);
        series.add(5, 0.01, false);
        series.add(1000, 0.01001, false);
        return series;
    }

    /**
     * Gathers, in map key order, the logical of each RISK result target that is a CATargetLogical.
     * Each such logical is cast to a matrix model; other targets are skipped.
     */
    public static Collection<LogMatrixModel> getMatModels(CaseAnalysisRiskMatrix ca) {
        List<LogMatrixModel> matModels = new ArrayList<LogMatrixModel>();
        Collection<CATarget> tgts = ca.getCAResultsMap(BDDComputeTypes.RISK).keySet();
        for (CATarget tgt : tgts) {
            if (tgt instanceof CATargetLogical) {
                matModels.add((LogMatrixModel) ((CATargetLogical) tgt).getLogical());
            }
        }
        return matModels;
    }

    /**
     * Uses -1 as the font size, which keeps the size from the style's config.
     */
    public final static JFreeChart createChartFromMatrices(
            final Document doc, final CaseAnalysis ca, String title, final LogMatrixModel model, final boolean withLegend,
            int... phases) {
        return createChartFromMatrices(doc, ca, title, -1, model, withLegend, phases);
    }

    /**
     * Builds one curve per phase (or one for the whole case when no phase is given), feeds them to
     * a risk matrix style, and renders the resulting config. Only a positive font size overrides
     * the config's size.
     */
    public final static JFreeChart createChartFromMatrices(
            final Document doc, final CaseAnalysis ca, String title, int labelXYFont, final LogMatrixModel model,
            final boolean withLegend, int... phases) {

        List<CourbeData> datas = createDatas(doc, ca, model, phases);


        CourbesStyleRiskMatrix style = getCourbesStyleRiskMatrix(ca, withLegend);

        for (CourbeData data : datas) {
            style.addData(data);
        }

        JFreeChartRiskMatrixConfig conf = style.getConf(title, model, datas);

        if (labelXYFont > 0) {
            conf.fontSize = labelXYFont;
        }
        return createJFreeChart(conf);
    }

    /**
     * Starts from a copy of the case analysis parameters and sets the matrix Y unit to the
     * preferred display rate unit. When a legend is wanted, it stores 2 under Consequence/Display,
     * the same code that createJFreeChart treats as short labels plus a legend box.
     */
    public final static CourbesStyleRiskMatrix getCourbesStyleRiskMatrix(CaseAnalysis ca, boolean withLegend) {
        CourbesStyleRiskMatrix optStyle = new CourbesStyleRiskMatrix();
        CAParams caParams = ca.getParams();
        optStyle.getOptions().copy(caParams, true);
        String unitInCaParams = (String) caParams.getProperty("Display", "PreferredUnitRate");
        optStyle.getOptions().setProperty("Matrix", "Y", unitInCaParams);
        if (withLegend) {
            optStyle.getOptions().setProperty("Consequence", "Display", 2);
        }
        return optStyle;
    }

    /**
     * Returns an empty list when the matrix target cannot be resolved in the computed document.
     * Curves whose result is missing are left out, so the list may be shorter than the list of
     * phases.
     */
    public final static List<CourbeData> createDatas(
            Document doc, CaseAnalysis ca, final LogMatrixModel modelInComputedDoc, int... phases) {
        List<CourbeData> datas = new ArrayList<CourbeData>();
        CATarget tgtMat = null;
        try {
            tgtMat = ca.getTarget(doc.getLogicalManager().getComputeHelper(), modelInComputedDoc.getExport());
        } catch (WrongResultsComputationException e) {
            return datas;
        }
        // Phase -1 asks createData for the path without a phase part.
        if (phases.length == 0) {
            CourbeData data = createData(doc, ca, tgtMat, -1);
            if (data != null) {
                datas.add(data);
            }
        } else {
            for (int phase : phases) {
                CourbeData data = createData(doc, ca, tgtMat, phase);
                if (data != null) {
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * The result path is the fixed 100, the RISK type and the target, plus null and the phase when
     * a phase is given. It returns null when the case analysis holds no result for that path.
     */
    private static CourbeCARiskMatrix createData(Document doc, CaseAnalysis ca, CATarget tgtMat, int phase) {
        CourbeCARiskMatrix data = new CourbeCARiskMatrix();
        data.setDoc(doc);
        data.setCA(ca);
        if (phase == -1) {
            data.setResultPath(new Object[] { 100, BDDComputeTypes.RISK, tgtMat });
        } else {
            data.setResultPath(new Object[] { 100, BDDComputeTypes.RISK, tgtMat, null, phase });
        }
        CAResult res = ca.getCAResult(data.getResultPath());
        if (res == null) {
            return null;
        }
        return data;

    }
}
