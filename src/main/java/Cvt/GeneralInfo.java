package Cvt;

import Cvt.Images.DocImagesList;

import Util.IO.IndentWriter;
import Util.Xml.XMLEscape;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Informations générales d'un document : titre, version, identifiant (PID), auteur, date,
 * commentaire, images du document, historique des modifications saisies par l'utilisateur et
 * versions de l'application qui l'ont enregistré (historique des versions).
 */
public class GeneralInfo {

    /**
     * Setters turn null into "", so these fields are never null and can be escaped without checks.
     */
    private String _name = "";
    private String _version = "";
    private String _pid = "";
    private String _author = "";
    private String _date = "";
    private String _comment = "";
    /**
     * Never null: setImages replaces null with an empty list, and copy relies on this.
     */
    private DocImagesList _images = new DocImagesList();
    private List<ModificationMadeByUser> _modifications = new ArrayList<>();
    /** versions de l'application qui ont écrit le document, de la plus ancienne à la plus récente */
    private final List<String> _histo = new ArrayList<>();

    public GeneralInfo() {
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name == null ? "" : name;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version == null ? "" : version;
    }

    public String getPid() {
        return _pid;
    }

    public void setPid(String pid) {
        _pid = pid == null ? "" : pid;
    }

    public String getAuthor() {
        return _author;
    }

    public void setAuthor(String author) {
        _author = author == null ? "" : author;
    }

    public String getDate() {
        return _date;
    }

    public void setDate(String date) {
        _date = date == null ? "" : date;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(String comment) {
        _comment = comment == null ? "" : comment;
    }

    public DocImagesList getImages() {
        return _images;
    }

    public void setImages(DocImagesList images) {
        _images = images == null ? new DocImagesList() : images;
    }

    /** @return l'historique des modifications (liste partagée, modifiable) */
    public List<ModificationMadeByUser> getModifications() {
        // Changes made by the caller reach this object.
        return _modifications;
    }

    public void setModifications(List<ModificationMadeByUser> modifications) {
        // The given list is kept as is, not copied.
        _modifications = modifications == null ? new ArrayList<>() : modifications;
    }

    public void addModification(ModificationMadeByUser modif) {
        if (modif != null)
            _modifications.add(modif);
    }

    /**
     * Ajoute une version de l'application à l'historique des versions; une version identique à la
     * dernière n'est pas répétée.
     */
    public void addHistoVersion(String applVersion) {
        if (applVersion == null || applVersion.trim().isEmpty())
            return;
        if (!_histo.isEmpty() && _histo.get(_histo.size() - 1).equals(applVersion))
            return;
        _histo.add(applVersion);
    }

    /**
     * Remplace l'historique des versions (relecture d'un document : l'historique lu précède la
     * version qui a écrit le fichier); deux versions consécutives identiques ne sont gardées qu'une
     * fois.
     */
    public void setHisto(List<String> histo) {
        _histo.clear();
        if (histo == null)
            return;
        for (String version : histo)
            addHistoVersion(version);
    }

    /** @return les versions de l'application qui ont écrit le document, null s'il n'y en a pas */
    public String[] getHisto() {
        // No history gives null, not an empty array.
        return _histo.isEmpty() ? null : _histo.toArray(new String[0]);
    }

    /**
     * Indique si le document a été enregistré par l'une des versions données
     * @param onlyLast true pour ne considérer que la dernière version qui l'a enregistré
     * @param versions versions cherchées ("8.0.1"); une version plus courte désigne toutes les
     *        versions qui commencent ainsi ("8.0.1" couvre "8.0.1.0", "8.0.1.3")
     */
    public boolean modifiedWith(boolean onlyLast, String... versions) {
        if (_histo.isEmpty() || versions == null)
            return false;
        // The check above ensures the history is not empty, so subList holds exactly the last
        // version.
        List<String> tested = onlyLast ? _histo.subList(_histo.size() - 1, _histo.size()) : _histo;
        for (String histo : tested) {
            for (String version : versions) {
                if (version != null && matchVersion(histo, version))
                    return true;
            }
        }
        return false;
    }

    private static boolean matchVersion(String histo, String version) {
        String[] h = histo.trim().split("\\.");
        String[] v = version.trim().split("\\.");
        if (v.length > h.length)
            return GRIFVersions.compareTo(histo, version) == 0;
        for (int i = 0; i < v.length; i++) {
            // Parts are compared as text here, so "08" does not match "8", although compareTo
            // treats them as equal.
            if (!h[i].trim().equals(v[i].trim()))
                return false;
        }
        return true;
    }

    /**
     * Copie les informations d'un autre document (les images et l'historique des modifications
     * sont copiés, pas partagés).
     */
    public void copy(GeneralInfo src) {
        _name = src._name;
        _version = src._version;
        _pid = src._pid;
        _author = src._author;
        _date = src._date;
        _comment = src._comment;
        _images = src._images.clone();
        // A new list of clones is built, so later edits never reach src.
        _modifications = new ArrayList<>();
        for (ModificationMadeByUser modif : src._modifications)
            _modifications.add(modif.clone());
        _histo.clear();
        // src's history already holds no consecutive duplicates, so it is copied directly.
        _histo.addAll(src._histo);
    }

    /**
     * Écrit les informations générales :
     * {@code <general-info name version pid author date>} contenant {@code <comment>},
     * {@code <histo appl=".."/>}, {@code <modification .../>} et les images.
     */
    public void writeExternalXML(IndentWriter out) throws IOException {
        out.write("<general-info name=\"");
        out.write(XMLEscape.toXML(_name));
        out.write("\" version=\"");
        out.write(XMLEscape.toXML(_version));
        out.write("\" pid=\"");
        out.write(XMLEscape.toXML(_pid));
        out.write("\" author=\"");
        out.write(XMLEscape.toXML(_author));
        out.write("\" date=\"");
        out.write(XMLEscape.toXML(_date));
        out.write("\">\n");
        // Indentation goes up for the children and back down before the closing tag; the two calls
        // must stay balanced.
        out.addIndent(1);
        out.write("<comment>");
        out.write(XMLEscape.toXML(_comment, true));
        out.write("</comment>\n");
        // Versions are written oldest first, before the modifications and the images.
        for (String histo : _histo) {
            out.write("<histo appl=\"");
            out.write(XMLEscape.toXML(histo));
            out.write("\"/>\n");
        }
        for (ModificationMadeByUser modif : _modifications) {
            modif.writeExternalXML(out);
            out.write("\n");
        }
        _images.writeXML(out);
        out.addIndent(-1);
        out.write("</general-info>");
    }
}
