/*
 * Holds an Excel import profile attached to a logical as plugin properties: workbook key, profile
 * name, cell position, suffix and last-update time. It can be built from a Profile and tells
 * whether the definition is complete. Through the plugin options it resolves the table of
 * FormatLogicals and the new name that the cell position points to. updateValues returns a command
 * array that writes that table to the logical and stamps a new update time. The class also
 * serialises to XML and to a "!-!"-separated HTML form.
 */
package Plugins.ImportExcel;

import Cvt.ApplProperties;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;
import Cvt.Plugin.Plugins.LogicalDefinePlugin;
import Cvt.Plugin.Props.PluginLogPropsValue;
import Cvt.Util.Compare.CvtDifferences;

import Plugins.ImportExcel.Res.ResImportExcel;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtLong;
import Util.IO.IndentWriter;
import Util.Logging.GRIFMessages;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.util.Date;
import java.util.List;

public class ImportExcelLogProps extends PluginLogPropsValue {
	
	public static final String PROP_EXCEL = "excel";
	public static final String PROP_NAME = "name";
	public static final String PROP_LASTUPDATE = "lastupdate";
	public static final String PROP_POSCELL = "poscell";
	public static final String PROP_SUFFIX = "suffix";
	
	/**
	 * Checked in this order by equalsDataPath, which stops at the first property that differs.
	 */
	private String[] PROPS_FOR_DATA_PATH_EQUALS = new String[]{
			"plugin-id",
			"plugin-version",
			PROP_EXCEL,
			PROP_POSCELL,
			PROP_NAME,
			PROP_LASTUPDATE,
			PROP_SUFFIX
	};

	public ImportExcelLogProps(){
		setProperty("plugin-id", "import-excel");
		setProperty("plugin-version", "1.1.0.0");
		setProperty(PROP_EXCEL, "");
		setProperty(PROP_NAME, "");
		setProperty(PROP_POSCELL, "");
		// The last-update time starts as a CvtLong, but createLogPropFromProfile and fromHTML
		// store it as a String, so readers must accept both types.
		setProperty(PROP_LASTUPDATE, new CvtLong());
		setProperty(PROP_SUFFIX, "");
	}
	
	public static ImportExcelLogProps createLogPropFromProfile(Profile prof) {
		ImportExcelLogProps prop = new ImportExcelLogProps();
		prop.setProperty(ImportExcelLogProps.PROP_NAME, prof.getName());
		prop.setProperty(ImportExcelLogProps.PROP_POSCELL, prof.getCellulePos());
		prop.setProperty(ImportExcelLogProps.PROP_LASTUPDATE, String.valueOf(new Date().getTime()));
		prop.setProperty(ImportExcelLogProps.PROP_EXCEL, prof.getExcelName());
		prop.setProperty(ImportExcelLogProps.PROP_SUFFIX, prof.getSuffix());
		return prop;
	}

	@Override
	public boolean equalsDataPath(PluginLogPropsValue obj, CvtDifferences diff) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof ImportExcelLogProps))
			return false;
		ImportExcelLogProps o = (ImportExcelLogProps)obj;

		for (String prop : PROPS_FOR_DATA_PATH_EQUALS) {
			if (!this.getProperty(prop).equals(o.getProperty(prop))){
				diff.add(
						prop,
						this.getProperty(prop),
						o.getProperty(prop));
				return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isUsed(Logical log, String propKeyDefined) {
		return isCorrectlyDefine();
	}
	
	@Override
	public boolean isCorrect(
			GRIFMessages mess,
			OptionsToolsInterface opts,
			Logical log,
			String propKeyPlugin) {
		return isCorrectlyDefine();
	}

	/**
	 * Workbook, name and cell position must be non-empty. The suffix only has to be non-null, so
	 * an empty suffix still counts as defined.
	 */
	private boolean isCorrectlyDefine() {
		String table = (String)getProperty(PROP_EXCEL);
		String name = (String)getProperty(PROP_NAME);
		String posCell = (String)getProperty(PROP_POSCELL);
		String suffix = (String)getProperty(PROP_SUFFIX);
		return table != null && !table.isEmpty()
				&& name != null && !name.isEmpty()
				&& posCell != null && !posCell.isEmpty()
				&& suffix != null;
	}

	@Override
	public ImportExcelLogProps clone() {
		ImportExcelLogProps clone = new ImportExcelLogProps();
		clone.copy(this);
		return clone;
	}

	@Override
	public Command updateValues(Logical log, GRIFMessages msgs, String propKeyDefined, String[] properties, Object ... params) {
		Document doc= log.getDoc();
		CmdArray cmds   = new CmdArray(doc);

		assert (log!=null);
		assert (properties != null && properties.length == 1);
		
		if (doc==null)
			return null;
		
		List<FormatLogicals>                        tabProfiles = this.getTabProfiles(doc);
		cmds.add( new CmdLogChgDataProperty(doc, log,properties[0],tabProfiles,true));
		
		ImportExcelLogProps logProps = clone();
		logProps.setProperty(PROP_LASTUPDATE, new CvtLong(new Date().getTime()));
		cmds.add( new CmdLogChgDataProperty(doc,
		                                   log,
		                                   LogicalDefinePlugin.getLogPropKeyPlugin(log.getDataType(),
		                                                                                               "import-excel",
		                                                                                               propKeyDefined),
		                                                                                                               logProps));
		
		return cmds;
	}

	/**
	 * Looks up the plugin options section for this workbook key, then reads the profile table at
	 * the stored cell position against the document.
	 */
	public List<FormatLogicals> getTabProfiles(Document doc) {
		String excel = (String) this.getProperty(PROP_EXCEL);
		String posCell = (String) this.getProperty(PROP_POSCELL);
		ApplProperties propertiesPlugin = ImportExcelPlugin.getInstance().getOptions();
		ApplProperties configuration = ImportExcelOptionsCreator.getSubProperty(propertiesPlugin, excel);
		return ImportExcelUtils.retrieveOneTabProfile(configuration, posCell, doc);
	}
	
	/**
	 * Same options lookup as getTabProfiles, but returns the new name read at the stored cell
	 * position.
	 */
	public String getNameInExcel() {
		String excel = (String) this.getProperty(PROP_EXCEL);
		String posCell = (String) this.getProperty(PROP_POSCELL);
		ApplProperties propertiesPlugin = ImportExcelPlugin.getInstance().getOptions();
		ApplProperties configuration = ImportExcelOptionsCreator.getSubProperty(propertiesPlugin, excel);
		return ImportExcelUtils.getNewName(configuration, posCell);
	}
	
	@Override
	public String getUserDisplayInformation(OptionsToolsInterface options, Document doc ) {
		String nameProf = (String) getProperty(PROP_NAME);
		String nameExcel= (String) getProperty(PROP_EXCEL);
		Object lastUpdtObj = getProperty(PROP_LASTUPDATE);
		// The time may be a String after a profile import or an HTML read, or a CvtLong after
		// construction or updateValues. Any other type leaves the date out.
		CvtLong lastUpdt = null;
		if(lastUpdtObj instanceof String)
			 lastUpdt = new CvtLong((String) lastUpdtObj);
		else if ( lastUpdtObj instanceof CvtLong )
			lastUpdt = (CvtLong) lastUpdtObj;
		
		// With an empty profile name or workbook, no information is shown. The default object
		// built by the constructor is in this state.
		if(nameProf.isEmpty() || nameExcel.isEmpty() )
			return null;
		else  {
			StringBuilder sb = new StringBuilder(); 
			sb.append(ResImportExcel.getString("IMPORT_EXCEL_PROFILE_NAME"));
			sb.append(nameProf);
			sb.append('\n');
			sb.append(ResImportExcel.getString("IMPORT_EXCEL_NAME_FILE"));
			sb.append(nameExcel);
			sb.append('\n');
			sb.append(ResImportExcel.getString("IMPORT_EXCEL_LAST_UPDATE"));
			if(lastUpdt != null)
				sb.append(new Date( lastUpdt.Long() ) );
			return sb.toString();
		}
	}

	@Override
	protected void writeContentsXML(IndentWriter out) throws IOException {
		XMLUtils.writeLogPropertyXML(out, PROP_EXCEL   ,  this.getProperty(PROP_EXCEL));
		XMLUtils.writeLogPropertyXML(out, PROP_LASTUPDATE, this.getProperty(PROP_LASTUPDATE));
		XMLUtils.writeLogPropertyXML(out, PROP_NAME       , this.getProperty(PROP_NAME));
		XMLUtils.writeLogPropertyXML(out, PROP_POSCELL    , this.getProperty(PROP_POSCELL));
		XMLUtils.writeLogPropertyXML(out, PROP_SUFFIX    , this.getProperty(PROP_SUFFIX));
	}

	@Override protected void toHTML(StringBuilder sb) {
		super.toHTML(sb);
		// The field order here must match fromHTML and the count of five added in
		// getPropHTMLCount, since reading is by position after the base class's fields.
		sb.append("!-!"); sb.append(getProperty(PROP_EXCEL   ).toString());
		sb.append("!-!"); sb.append(getProperty(PROP_NAME    ).toString());
		sb.append("!-!"); sb.append(getProperty(PROP_POSCELL ).toString());
		sb.append("!-!"); sb.append(getProperty(PROP_LASTUPDATE).toString());
		sb.append("!-!"); sb.append(getProperty(PROP_SUFFIX   ).toString());
	}
	
	@Override protected void fromHTML(String[] strs) {
		// Starts after the base class's fields. strs must hold at least getPropHTMLCount entries,
		// or indexing past the end throws.
		int idx = super.getPropHTMLCount();
        
		setProperty(PROP_EXCEL   , strs[idx++]);
		setProperty(PROP_NAME    , strs[idx++]);
		setProperty(PROP_POSCELL , strs[idx++]);
		setProperty(PROP_LASTUPDATE,strs[idx++]);
        setProperty(PROP_SUFFIX  , strs[idx++]);
        
	}

    @Override protected int getPropHTMLCount(){
        return super.getPropHTMLCount() + 5;
    }
	
}
