package SIL.Export.Pdf2.LayoutSif;

import SIL.Export.Pdf2.SDocExport;

import com.lowagie.text.Font;

import java.awt.Color;

/**
 * Fonts of the tables of the report of a SIF.
 */
public final class Fonts {

    /**
     * Only static factories. Each call builds a new Font, so a caller can change the one it gets
     * without affecting other cells.
     */
    private Fonts() {
    }

    /** @return the font of the titles of the tables */
    public static Font getFontTitle() {
        return new Font(SDocExport.getBaseFont(), 9, Font.BOLD, SDocExport.BLUE_DARK);
    }

    /** @return the font of the values of the tables */
    public static Font getFontCell() {
        return new Font(SDocExport.getBaseFont(), 8);
    }

    /** @return the font of the values in bold */
    public static Font getFontCellBold() {
        return new Font(SDocExport.getBaseFont(), 8, Font.BOLD);
    }

    /** @return the font of the values taken from another SIF (a reference) */
    public static Font getFontCellRef() {
        return new Font(SDocExport.getBaseFont(), 8, Font.ITALIC, Color.GRAY);
    }

    /** @return the font of the notes under the tables */
    public static Font getFontNote() {
        return new Font(SDocExport.getBaseFont(), 7, Font.ITALIC);
    }
}
