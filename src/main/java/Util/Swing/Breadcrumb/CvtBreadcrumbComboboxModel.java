package Util.Swing.Breadcrumb;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Custom combo-box model with always a forced null item at the first
 * position.
 */
public class CvtBreadcrumbComboboxModel
  extends AbstractListModel<CvtBreadcrumbItem>
  implements ComboBoxModel<CvtBreadcrumbItem>
{

  /**
   * Index 0 always holds the null item, and real items start at 1.
   */
  private static final long serialVersionUID = -6394357218942299766L;

  /** Parent breadcrumb component */
  private CvtBreadcrumb _parentBreadCrumb;

  /** Items */
  private List<CvtBreadcrumbItem> _items;

  /** Selected item */
  private CvtBreadcrumbItem _selectedItem;

  /**
   * Constructor
   * 
   * @param parentBreadCrumb Parent breadcrumb component
   */
  public CvtBreadcrumbComboboxModel(CvtBreadcrumb parentBreadCrumb) {
    this._parentBreadCrumb = parentBreadCrumb;
  }

  /**
   * Get items
   * @return Items
   */
  public List<CvtBreadcrumbItem> getItems() {

    if (this._items == null) {
      this._items = new ArrayList<>();
    }

    return this._items;
  }

  /**
   * Set items
   * @param items Items to set
   */
  public void setItems(List<CvtBreadcrumbItem> items)
  {
    // Copies the list, so later changes to the caller's list do not affect the model.
    List<CvtBreadcrumbItem> newItems = new ArrayList<>(items.size() + 1);

    // A new null item is made on each call, using the parent's current null caption.
    CvtBreadcrumbItem nullItem = this._parentBreadCrumb.getNullItem();
    newItems.add(nullItem);

    newItems.addAll(items);

    this._items = newItems;
    // The selection is cleared; callers select an item again afterwards.
    this._selectedItem = null;

    // The range end is inclusive, so it goes one past the last index.
    fireContentsChanged(this, 0, getSize());
  }

  /**
   * {@inheritDoc}
   * @see javax.swing.ComboBoxModel#setSelectedItem(java.lang.Object)
   */
  @Override
  public void setSelectedItem(Object anItem)
  {
    // No contents-changed event is fired here; the combo-box updates its display when it makes the
    // selection itself.
    this._selectedItem = (CvtBreadcrumbItem)anItem;
  }

  /**
   * {@inheritDoc}
   * @see javax.swing.ComboBoxModel#getSelectedItem()
   */
  @Override
  public Object getSelectedItem()
  {
    return this._selectedItem;
  }

  /**
   * {@inheritDoc}
   * @see javax.swing.ListModel#getSize()
   */
  @Override
  public int getSize()
  {
    return getItems().size();
  }

  /**
   * {@inheritDoc}
   * @see javax.swing.ListModel#getElementAt(int)
   */
  @Override
  public CvtBreadcrumbItem getElementAt(int index)
  {
    return getItems().get(index);
  }
}
