package Petro.Templates;

import Petro.Res.ResPetro;

/**
 * Type de page d'un modèle de la bibliothèque : un modèle est fait pour les pages du procédé ou
 * pour celles des utilités (type de sa première page, 1000 pour le procédé, 1001 pour les
 * utilités). Un modèle est déposé de préférence sur une page de son type.
 */
public enum TemplatePageType
{
  /** Page du procédé */
  PROCESS(1000, "DLG_PAGE_TYPE_PROCESS"),
  /** Page des utilités */
  UTILITY(1001, "DLG_PAGE_TYPE_UTILITY");

  private final int _pageType;
  private final String _descKey;

  private TemplatePageType(int pageType, String descKey)
  {
    _pageType = pageType;
    _descKey = descKey;
  }

  /** @return le type de page ({@link Cvt.Graphic.Page#getPageType()}) */
  public int getPageType()
  {
    return _pageType;
  }

  /** @return le nom du type dans la langue courante */
  public String getDesc()
  {
    return ResPetro.getString(_descKey);
  }

  /** @return true si un modèle de ce type convient à une page de ce type */
  public boolean isCompatible(int pageType)
  {
    // Compatible when the page maps to this type. On PROCESS, any page type other than 1001, such
    // as 1005, is compatible.
    return fromPageType(pageType) == this;
  }

  /**
   * @return le type d'un modèle dont la page est de ce type : seules les pages 1001 sont des pages
   *         des utilités, comme pour le choix du mode d'édition
   */
  public static TemplatePageType fromPageType(int pageType)
  {
    // Only 1001 maps to UTILITY; every other value, including unknown ones, maps to PROCESS.
    return pageType == UTILITY._pageType ? UTILITY : PROCESS;
  }

  @Override
  public String toString()
  {
    // Returns the localized name, so lists and combo boxes show it directly.
    return getDesc();
  }
}
