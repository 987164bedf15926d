package Cvt.Util.Swing.table.filter;

import Cvt.Import.XMLHelperReader;
import Cvt.Law.Law;
import Cvt.Logical.CvtDomain;
import Cvt.Util.Swing.table.CvtJXTableUtils;
import Cvt.Util.Swing.table.TableModelWithRowFilter;

import Util.Bean.CloneableLogProperties;
import Util.Bean.CvtNumber;
import Util.Exception.DialogException;
import Util.FilterComposite;
import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Math.CvtDimension;
import Util.Swing.Table.Filter.ProxyRowFilter;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/** Abstract column filter that is used in the combobox, and return an control to write the value that is needed for comparing with value. */
public abstract class AbstractColumnFilter implements FilterComposite
{

    /** Column matching */
    protected int _colIdx=0;

    /**
     * Index into _actionCombo; each subclass gives its own meaning to each index.
     */
    protected int _actionIdx=0;
    protected JComboBox _actionCombo;

    /** Real model */
    private TableModel _realModel; // transient


    public AbstractColumnFilter(TableModel realModel)
    {
        _realModel = realModel;
    }

    public AbstractColumnFilter() {
    }

    /**
     * Only the column and action indices are copied; the model and controls are not, so copies
     * create their own controls.
     */
    public AbstractColumnFilter(AbstractColumnFilter c) {
        _colIdx = c._colIdx;
        _actionIdx = c._actionIdx;
    }

    @Override
    public abstract AbstractColumnFilter clone();




    // LAYOUT MANAGER

    /** Create the controls */
    abstract protected void init();

    /** Copy file to controls */
    public void copyToCtrl()
    {
        // _actionCombo must have been built by init() first, and _actionIdx must be within its
        // item count.
        _actionCombo.setSelectedIndex(_actionIdx);
    }

    //********************************************************************************
    // getter & setter
    //********************************************************************************
    @Override
    public void setModel(TableModel realModel)
    {
        _realModel = realModel;
        // Controls are refreshed from stored state whenever the model is replaced.
        copyToCtrl();
    }

    public TableModel getModel()
    {
        return _realModel;
    }



    /** Return true if this filter match the table model row. */
    @Override
    public abstract boolean matchFilter(Object realIndex);



    @Override
    final public String toString()
    {
        // Gives text like "Name equals 3", the column name, action name and matching value wrapped
        // in quotes.
        StringBuilder sb = new StringBuilder();
        sb.append("\"");
        sb.append(CvtJXTableUtils.getColumnName(getModel(), _colIdx));
        sb.append(" ");
        sb.append(getActionName(_actionIdx));
        sb.append(" ");
        sb.append(getMatchingValue());
        sb.append("\"");
        return sb.toString();
    }

    public void setColIdx(int idx)
    {
        _colIdx = idx;
    }

    public int getColIdx() { return _colIdx;}
    public int getActionIdx() { return _actionIdx;}

    public abstract Object getMatchingValue();


    public JComboBox getCompareAction() {return _actionCombo;}

    public abstract String getActionName(int idx);

    public abstract JComponent getTypingField();

    public void verifyAndValidate() throws DialogException
    {
        // Only the action index is read from the controls here; subclasses read their own matching
        // value after calling this.
        _actionIdx = _actionCombo.getSelectedIndex();

    }

    //********************************************************************************
    // filter
    //********************************************************************************
    /** IsUseFul is used to avoid the creation & call of the row filter. */
    @Override
    public boolean isUseFull() { return true;}

    @Override
    public RowFilter createRowFilter()
    {
        // "^" matches every string, so the default filter keeps all rows.
        return RowFilter.regexFilter("^", _colIdx);
    }


    @Override
    final public ProxyRowFilter createProxyRowFilter()
    {
        return new ProxyRowFilter<>(createRowFilter(), _colIdx);
    }





    //********************************************************************************
    // XML
    //********************************************************************************
    public static final String ID_XML = "filter-row";

    @Override
    public void writeExternalXML(IndentWriter out)  throws IOException
    {
        out.write("<"+ID_XML);
        writeAttributXML(out);
        out.write("/>\n");
    }

    /** Write attributes to out. Can be useful when writin an other element containing a filter mode.
     * Warning, it should not have any other attribut of same name. */
    public void writeAttributXML(IndentWriter out)  throws IOException
    {
        // Written first so that createColumnFilter can choose the subclass before the other
        // attributes are read.
        XMLUtils.writePropertyXML(out, "t", getColumnFilterType()); // type for loading
        XMLUtils.writePropertyXML(out, "colidx", _colIdx);
        XMLUtils.writePropertyXML(out, "actionidx", _actionIdx);
    }

    /** Return a string that represent the type of this object,
     * It is not necessary to have it unique, only different between implementations of ColumnFilter. */
    protected abstract String getColumnFilterType();



    /** create a column filter from a xml file */
    static public final AbstractColumnFilter createColumnFilter(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        // Only builds an empty filter of the matching type; the caller must still call
        // readExternalXML to load its fields.
        String type = helper.getAttribut(  attribMap, "t");

        if (ColumnFilterBoolean.TYPE_XML.equals(type)) return new ColumnFilterBoolean();
        if (ColumnFilterCvtNumber.TYPE_XML.equals(type)) return new ColumnFilterCvtNumber();
        // This tests the same type string as the line above, so this branch is never reached.
        if (ColumnFilterNumber.TYPE_XML.equals(type)) return new ColumnFilterNumber();
        if ("string".equals(type)) return new ColumnFilterString();

        if ("enum".equals(type))
        {
            String className = helper.getAttribut(attribMap, "class");
            try {
                // If the class cannot be loaded, the error is logged and null is returned.
                Class<? extends Enum> clazz = CloneableLogProperties.loadClass(helper, className);
                return new ColumnFilterEnum(clazz);
            }
            catch(SAXParseException e) {Loggeur.log(e); assert false; return null;}
        }

        if ("dimension".equals(type)) return new ColumnFilterEnum(CvtDimension.class);
        if ("domain".equals(type)) return new ColumnFilterEnum(CvtDomain.class);

        // An unknown type string gives null.
        assert false;return null;
    }

    /** create a filter when it is an abstract column filter */
    @Override
    public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
    {
        _colIdx = XMLUtils.readLongPropertyXML(attribMap, helper, "colidx").intValue();
        _actionIdx = XMLUtils.readLongPropertyXML(attribMap, helper, "actionidx").intValue();
    }


    //********************************************************************************
    // default filter
    //********************************************************************************
    public static AbstractColumnFilter getFilterForIdx(TableModel model, int modelIdx)
    {
        // A filter supplied by the model wins over the one chosen from the column class.
        if (model instanceof TableModelWithRowFilter)
        {
            AbstractColumnFilter colFilter =  ((TableModelWithRowFilter)model).getFilter(modelIdx);
            if (colFilter != null) return colFilter;
        }


        // String filter by default
        Class clazz = model.getColumnClass(modelIdx);
        if (clazz == String.class) return new ColumnFilterString(model);
        // The Number check comes before CvtNumber, so a class that is both gets the plain number
        // filter.
        if (Number.class.isAssignableFrom(clazz)) return new ColumnFilterNumber(model);
        if (CvtNumber.class.isAssignableFrom(clazz)) return new ColumnFilterCvtNumber(model);

        if (Boolean.class.equals(clazz)) return new ColumnFilterBoolean(model);

        if (Law.class.equals(clazz)) return new ColumnFilterString(model);

        if (Enum.class.isAssignableFrom(clazz)) return new ColumnFilterEnum(model, clazz);

        // Any other class falls back to the string filter.
        return new ColumnFilterString(model);
    }


}
