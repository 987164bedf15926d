/*
 * A QView that holds a document set through setDocument. getDocument returns null until a document
 * has been set.
 */
package Petro.Simul;

import Cvt.Appl;
import Cvt.Document;

import Petri12.QView;

public class SimulView
        extends QView {
    protected Document m_doc;

    public SimulView(Appl appl) {
        super(appl);
    }

    public void setDocument(Document doc) {
        m_doc = doc;
    }

    @Override
    public Document getDocument() {
        if (m_doc != null) return m_doc;
        return null;
    }
}
