package Cvt.Util.Swing.table;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

/**
 * Contenu d'une table copié dans le presse-papier, sous trois formes :
 * <ul>
 * <li>{@link #grifFlavor} : table html dont les cellules sont relisibles à l'identique par les tables GRIF ;</li>
 * <li>{@link #htmlFlavor} : table html telle qu'elle est affichée, pour les autres applications ;</li>
 * <li>{@link #txtFlavor} : texte avec tabulations entre colonnes et retour à la ligne entre lignes.</li>
 * </ul>
 */
public class CvtJXTableTransferable implements Transferable
{
    /** Table html entre tables GRIF. */
    public static final DataFlavor grifFlavor = createFlavor("text/x-grif-table;class=java.lang.String", "GRIF table");
    /** Table html. */
    public static final DataFlavor htmlFlavor = DataFlavor.allHtmlFlavor;
    /** Texte brut. */
    public static final DataFlavor txtFlavor = DataFlavor.stringFlavor;

    /**
     * In order of preference: GRIF tables find their exact form first, other applications fall
     * back to html or text.
     */
    private static final DataFlavor[] FLAVORS = {grifFlavor, htmlFlavor, txtFlavor};

    private final String _grifHtml;
    private final String _html;
    private final String _txt;

    /**
     * @param grifHtml la table html relisible par GRIF
     * @param html la table html affichée
     * @param txt le texte brut
     */
    public CvtJXTableTransferable(String grifHtml, String html, String txt)
    {
        _grifHtml = grifHtml;
        _html = html;
        _txt = txt;
    }

    private static DataFlavor createFlavor(String mime, String name)
    {
        try
        {
            return new DataFlavor(mime, name);
        }
        catch (IllegalArgumentException e)
        {
            // A type that cannot be parsed still gives a String flavor with this name, so the
            // class can load.
            return new DataFlavor(String.class, name);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DataFlavor[] getTransferDataFlavors()
    {
        // A copy, so that callers cannot reorder the shared array.
        return FLAVORS.clone();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        for (DataFlavor f : FLAVORS)
            if (f.equals(flavor))
                return true;
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
    {
        // Flavors are checked in order of preference; any other flavor is refused.
        if (grifFlavor.equals(flavor))
            return _grifHtml;
        if (htmlFlavor.equals(flavor))
            return _html;
        if (txtFlavor.equals(flavor))
            return _txt;
        throw new UnsupportedFlavorException(flavor);
    }
}
