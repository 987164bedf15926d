package Util.Swing.Table.Renderer;

/**
 * Marqueur d'un modèle de table dont les cellules non éditables sont rendues désactivées (grisées,
 * ou vides si le modèle le demande) : les rendus par défaut choisis pour ce modèle sont les variantes
 * "Disableable" (voir {@link Cvt.Util.Swing.table.CvtJXTableUtils#getColumnCellRenderer}).
 */
public interface PolicyRendererDisableable
{
}
