/*
 * Builds one tab per attribute collected from the document's logical manager; each tab holds a pie
 * chart above a nested tab set with one cost panel per attribute value. Values come from the
 * attribute's enumerated constraint when it has one. Otherwise they are the distinct values found
 * on the logicals that use the attribute. Each value panel's table is collected, keyed by the
 * value's text, and the collected tables feed that attribute's pie chart.
 */
package Petro.Computation.Ihm.Cost;

import Cvt.Att.AttConstraint;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.Attribut;
import Cvt.Document;
import Cvt.Logical.Logical;

import Petro.Computation.Ihm.OPanelResult;
import Petro.Computation.OMocaCaseAnalysis;

import Util.DigitsFormater;
import Util.Swing.CvtJTabbedPane;
import Util.Swing.GBC;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JSplitPane;
import javax.swing.JTable;

public class OPanelCostsAttributeTabs extends OPanelResult {

	private Document _doc;
	private OMocaCaseAnalysis _ca;
	private DigitsFormater _df;
	private DigitsFormater _dfPercent;

	/**
	 * Constructeur.
	 */
	public OPanelCostsAttributeTabs(Document doc, OMocaCaseAnalysis ca, DigitsFormater df, DigitsFormater dfPercent) {
		super();
		this._doc = doc;
		this._ca = ca;
		this._df = df;
		this._dfPercent = dfPercent;

		doCreate();

	}

	/**
	 * Creation des panels
	 */
	@Override
	public void doCreate() {

		Collection<Logical> lo;
		ArrayList<Attribut> attributes = new ArrayList<Attribut>(_doc.getLogicalManager().collect(108));

		CvtJTabbedPane mainTabs = new CvtJTabbedPane();

		for (Attribut attr : attributes) {

			CvtJTabbedPane childTabs = new CvtJTabbedPane();

			lo = attr.getParentUsers();

			// The TreeMap gives the chart its tables sorted by value text; two values with the
			// same text keep only the last table, while both tabs remain.
			Map<String, JTable> attributesTables = new TreeMap<>();
			AttConstraint attConstr = (AttConstraint) attr.getProperty("Constraint");
			if (attConstr != null && attConstr instanceof AttConstraintEnumerate) {
				AttConstraintEnumerate constraintEnum = (AttConstraintEnumerate) attConstr;
				// The enumerated values are read from the constraint's "values" property, and each
				// one gets its own panel and tab.
				List<Object> objects = (List<Object>) constraintEnum.getProperty("values");
				for (Object val : objects) {

					OPanelCostsAttributes costPanel = new OPanelCostsAttributes(_doc, _ca, _df, _dfPercent, attr, val);

					attributesTables.put(val.toString(), costPanel.getTable());
					childTabs.add(val.toString(), costPanel);
				}
			} else {
				List<String> existingValues = new ArrayList<>();
				for (Logical l : lo) {
					// Values are compared by their text, so each distinct text gets one panel;
					// every using logical must hold a non-null value.
					String val = l.getAttValue(attr).toString();
					if (!existingValues.contains(val)) {
						OPanelCostsAttributes costPanel = new OPanelCostsAttributes(_doc, _ca, _df, _dfPercent, attr,
								val);
						attributesTables.put(val.toString(), costPanel.getTable());
						childTabs.add(val, costPanel);
						existingValues.add(val);
					}
				}
			}

			String currency = (String) _ca.getParams().getProperty("Moca", "Currency");
			// The number of groups shown in the chart comes from the
			// "Results"/"ContributionGroups.TopN" parameter, narrowed to int.
			int topN = (int) (_ca.getParams().getLongProperty("Results", "ContributionGroups.TopN"));
			OPanelCostsPie chartPanel = new OPanelCostsPie(attributesTables, topN,
					attr.getProperty("Name").toString(), 1, currency);
			// The chart sits on top and the value tabs below; resize weight 1 gives extra height
			// to the chart, and the divider starts at 300 pixels.
			JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, chartPanel, childTabs);
			pane.setDividerLocation(300);
			pane.setOneTouchExpandable(true);
			pane.setResizeWeight(1);

			mainTabs.add(attr.getProperty("Name").toString(), pane);
		}

		// The attribute tab set fills the whole panel.
		add(mainTabs, new GBC(0, 0).setFill(GBC.BOTH).setWeight(100, 100));

	}

}
