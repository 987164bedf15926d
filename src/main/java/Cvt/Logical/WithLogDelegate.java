package Cvt.Logical;

/**
 * Logical dont les données sont portées par un autre Logical, son délégué (par exemple un mode de
 * défaillance dont la loi et les attributs sont ceux d'une donnée partagée). Les tableaux
 * présentent le délégué à sa place.
 */
public interface WithLogDelegate {

    /** @return le délégué, ou null s'il n'y en a pas */
    Logical getLogDelegate();
}
