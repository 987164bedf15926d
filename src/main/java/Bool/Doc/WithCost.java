package Bool.Doc;

import Cvt.Import.XMLHelperReader;
import Cvt.Logical.Logical;

import Util.Bean.CvtFloat;
import Util.IO.IndentWriter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Interface for rule and events, states, strategies which can have costs.
 */
public interface WithCost {

  /**
   * Property names of the three costs; COST_PROPS_LIST drives reading and writing.
   */
  String PROP_COST_OCCURENCE = "CostOccurence";
  String PROP_COST_HOURLY = "CostHourly";
  String PROP_COST_TEST = "CostTest";

  List<String> COST_PROPS_LIST = Arrays.asList(PROP_COST_OCCURENCE,
                                               PROP_COST_HOURLY,
                                               PROP_COST_TEST
  );

  /**
   * Enumerate to manage all costs
   */
  enum Cost {
    OCCURENCE(PROP_COST_OCCURENCE, "CostOccurence_GRIF"),
    HOURLY(PROP_COST_HOURLY, "CostHourly_GRIF"),
    TEST(PROP_COST_TEST, "CostTest_GRIF"),
    /**
     * ALL stands for every cost and maps to no property or attribute.
     */
    ALL("", "");

    private String _property;
    private String _albiAttr;

    Cost(String prop, String albiAttr) {
      _property = prop;
      _albiAttr = albiAttr;
    }

    public String getProperty() {
      return _property;
    }

    public String getGRIFAttr() {
      return _albiAttr;
    }

    /**
     * Check if the given attribute is cost
     * @param attrCost
     * @return
     */
    public static final boolean isAttrCost(String attrCost) {
      // A null argument throws NullPointerException from the string switch.
      switch (attrCost) {
        case "CostOccurence_GRIF":
        case "CostHourly_GRIF":
        case "CostTest_GRIF":
          return true;
      }
      return false;
    }

  }

  /**
   * Read costs from XML
   * @param log
   * @param attMap
   * @param helper
   */
  default void readCostProperties(Logical log, Map attMap,
                                  XMLHelperReader helper) {
    for (String propName : COST_PROPS_LIST) {
      Double prop = XMLUtils.readFloatPropertyXML(attMap, helper, propName, 0.0);
      // Zero costs are not stored, so absent and zero read the same.
      if (prop != null && prop != 0.0) {
        log.setProperty(propName, new CvtFloat(prop));
      }
    }
  }

  /**
   * Write all costs for the given logical
   *
   * @param log Logical
   * @param out IndentWriter
   * @throws IOException
   */
  default void writeCostProperties(Logical log, IndentWriter out) throws IOException{
    for (String propName : COST_PROPS_LIST) {
      Double val = log.getFloatProperty(propName);

      // Zero and NaN costs are skipped on write, matching readCostProperties so round-trips stay
      // unchanged.
      if (val != 0.0 && !Double.isNaN(val)) {
        XMLUtils.writePropertyXML(out, propName, new CvtFloat(Double.NaN), val);
      }
    }
  }
}
