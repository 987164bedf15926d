package Util.Swing.Breadcrumb;

import java.util.Objects;

/**
 * Item of a breadcrumb level: its type ("null" for the empty item, "leaf" for an item without
 * children, any other type for an item with children), the value written in the path and the
 * caption shown in the combo-box.
 */
public class CvtBreadcrumbItem {

  /** Type of the empty item. */
  public static final String TYPE_NULL = "null";

  /** Type of an item without children. */
  public static final String TYPE_LEAF = "leaf";

  /** Type of an item with children. */
  public static final String TYPE_NODE = "node";

  private final String _type;
  private final String _value;
  private final String _caption;

  /**
   * @param type item type
   * @param value value written in the path
   * @param caption text shown to the user
   */
  public CvtBreadcrumbItem(final String type, final String value, final String caption) {
    this._type = type;
    this._value = value;
    this._caption = caption;
  }

  public String getType() {
    return this._type;
  }

  public String getValue() {
    return this._value;
  }

  public String getCaption() {
    return this._caption;
  }

  /**
   * Two items are equal when they have the same type and value.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof CvtBreadcrumbItem)) {
      return false;
    }
    CvtBreadcrumbItem other = (CvtBreadcrumbItem) obj;
    // The caption is left out, so two items with the same type and value but different captions
    // are equal.
    return Objects.equals(this._type, other._type) && Objects.equals(this._value, other._value);
  }

  @Override
  public int hashCode() {
    // Built on the same two fields as equals, so that equal items hash alike.
    return Objects.hash(this._type, this._value);
  }

  @Override
  public String toString() {
    // The combo-box shows toString, so it displays the caption. A null caption gives null.
    return this._caption;
  }
}
