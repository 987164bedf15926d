package Util.Swing.Breadcrumb;

import java.util.EventListener;

/**
 * Listener of the path changes of a breadcrumb.
 */
public interface CvtBreadcrumbListener extends EventListener {

  /**
   * The path changed.
   *
   * @param e the new path
   */
  void pathChanged(CvtBreadcrumbEvent e);

  /**
   * Path change of a breadcrumb.
   */
  public static class CvtBreadcrumbEvent {

    /**
     * -1 when no combo-box is selected.
     */
    private final int _depth;
    /**
     * Starts and ends with the separator, e.g. "/a/b/".
     */
    private final String _breadcrumbPath;
    /**
     * False while the last item of the path still has children.
     */
    private final boolean _finalPath;

    /**
     * @param depth depth of the last selected combo-box (-1 for none)
     * @param breadcrumbPath path, starting and ending with the separator
     * @param finalPath true when the last item of the path has no children
     */
    public CvtBreadcrumbEvent(final int depth, final String breadcrumbPath, final boolean finalPath) {
      this._depth = depth;
      this._breadcrumbPath = breadcrumbPath;
      this._finalPath = finalPath;
    }

    public int getDepth() {
      return this._depth;
    }

    public String getBreadcrumbPath() {
      return this._breadcrumbPath;
    }

    public boolean isFinalPath() {
      return this._finalPath;
    }
  }
}
