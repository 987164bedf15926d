package Util.Swing.Breadcrumb;

import java.util.List;

/**
 * Content of a breadcrumb: the items of each level.
 */
public interface CvtBreadcrumbModel {

  /**
   * @return the items of the first level
   */
  List<CvtBreadcrumbItem> getRootItems();

  /**
   * @param parentItem an item
   * @return the items under it (empty for a leaf)
   */
  List<CvtBreadcrumbItem> getChildItems(CvtBreadcrumbItem parentItem);

  /**
   * Finds the item of a path segment.
   *
   * @param parentItem the item of the previous segment, null for the first level
   * @param value the segment (the value of the item)
   * @param depth the depth of the segment (0 for the first level)
   * @return the item, or null if there is none with this value
   */
  CvtBreadcrumbItem getItem(CvtBreadcrumbItem parentItem, String value, int depth);
}
