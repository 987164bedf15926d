/*
 * Holds one history entry typed by the user. Each setter turns null into an empty string, so the
 * string fields are never null. writeExternalXML escapes every text field and writes the entry as
 * one self-closing XML element. clone copies all five fields.
 */
package Cvt;

import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.io.IOException;

/**
 * Entrée de l'historique des modifications d'un document, saisie par l'utilisateur : date,
 * auteur, description, version du document et version du logiciel.
 */
public class ModificationMadeByUser implements Cloneable {

    /** date de la modification (ms depuis l'origine) */
    private long _date = 0;
    /**
     * Strings start empty, so the getters, the XML writer and toString never meet null, even
     * before any setter call.
     */
    private String _userName = "";
    private String _desc = "";
    private String _versionUser = "";
    private String _versionSoftware = "";

    public ModificationMadeByUser() {
    }

    public long getDate() {
        return _date;
    }

    public void setDate(long date) {
        _date = date;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName == null ? "" : userName;
    }

    public String getDesc() {
        return _desc;
    }

    public void setDesc(String desc) {
        _desc = desc == null ? "" : desc;
    }

    public String getVersionUser() {
        return _versionUser;
    }

    public void setVersionUser(String versionUser) {
        _versionUser = versionUser == null ? "" : versionUser;
    }

    public String getVersionSoftware() {
        return _versionSoftware;
    }

    public void setVersionSoftware(String versionSoftware) {
        _versionSoftware = versionSoftware == null ? "" : versionSoftware;
    }

    /** Écrit l'entrée : {@code <modification date=".." user=".." desc=".." vuser=".." vsoft=".."/>} */
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<modification date=\"");
        // The date is written as its raw millisecond count, not as formatted text.
        out.write(String.valueOf(_date));
        out.write("\" user=\"");
        out.write(XMLEscape.toXML(_userName));
        out.write("\" desc=\"");
        out.write(XMLEscape.toXML(_desc, true));
        out.write("\" vuser=\"");
        out.write(XMLEscape.toXML(_versionUser));
        out.write("\" vsoft=\"");
        out.write(XMLEscape.toXML(_versionSoftware));
        out.write("\"/>");
    }

    @Override
    public ModificationMadeByUser clone() {
        // This builds a new instance instead of calling super.clone(), so no
        // CloneNotSupportedException can arise. The String fields are shared, which is harmless
        // because strings are immutable.
        ModificationMadeByUser clone = new ModificationMadeByUser();
        clone._date = _date;
        clone._userName = _userName;
        clone._desc = _desc;
        clone._versionUser = _versionUser;
        clone._versionSoftware = _versionSoftware;
        return clone;
    }

    @Override
    public String toString() {
        // Empty fields are not trimmed: user "A" with an empty description gives "A " with a
        // trailing space.
        return _userName + " " + _desc;
    }
}
