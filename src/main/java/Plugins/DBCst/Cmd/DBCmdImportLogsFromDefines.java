/*
 * Supplies the database-specific hooks of a generic import command that turns database records
 * into logical variables of a document; the base class calls the overridden methods. getRecords
 * picks which records to import. If selectAllFromDBIdentifier was called first, it takes every
 * record of that database. Otherwise it takes the records chosen in a modal import dialog. For
 * each picked entry, getNewName, getLocalisation and createLogical read the linked record to name
 * the variable, report its database and build it.
 */
package Plugins.DBCst.Cmd;

import Cvt.Box.DefaultBoxDialogEx;
import Cvt.Document;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.Logical;
import Cvt.Plugin.Cmd.CmdImportLogsFromDefines;
import Cvt.Plugin.Props.PluginLogPropsValue;

import Plugins.DBCst.BDDRecord;
import Plugins.DBCst.Box.DBImportPanel;
import Plugins.DBCst.DBLogProps;
import Plugins.DBCst.DBPlugin;
import Plugins.DBCst.Database;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class DBCmdImportLogsFromDefines extends CmdImportLogsFromDefines<DBLogProps> {

	/**
	 * When non-null, getRecords imports every record of the database with this identifier without
	 * showing a dialog; it stays null unless selectAllFromDBIdentifier is called.
	 */
	private String _selectAllFromDBIdentifier;
	
	public DBCmdImportLogsFromDefines(Document doc, List<DBLogProps> defines) {
		super(doc, defines);
	}
	public DBCmdImportLogsFromDefines(Document doc) {
		super(doc);
	}

	/**
	 * Takes effect only if called before getRecords runs.
	 */
	public void selectAllFromDBIdentifier(String dbIdentifier) { _selectAllFromDBIdentifier=dbIdentifier; }
	
	@Override
	protected String getPluginID() { return "db-cst"; }

	@Override
	protected int getDataType() { return 101; }
	
	@Override
	protected String getPropKeyDefined() { return "Init"; }

	@Override
	protected List<DBLogProps> getRecords(final Window parent) {
		if(_selectAllFromDBIdentifier!=null){
			DBPlugin plugin=DBPlugin.getInstance();
			Database db=plugin.getDataBase(_selectAllFromDBIdentifier);
			// An unknown identifier gives the same null result as a cancelled dialog.
			if(db==null){ return null; }
			List<DBLogProps> records=new ArrayList<DBLogProps>();
			for (Iterator<BDDRecord> it=db.getRecords().iterator(); it.hasNext();) {
				BDDRecord rec=it.next();
				DBLogProps p=new DBLogProps();
				// Each entry holds only the database identifier and the record ID as text, so
				// record ID 42 is stored as "42"; getBDDRecord later reaches the record from this
				// entry.
				p.setProperty("database", _selectAllFromDBIdentifier);
				p.setProperty("id", String.valueOf(rec.getID()));
				records.add(p);
			}
			return records;
		}
		DBImportPanel panel=new DBImportPanel();
		DefaultBoxDialogEx box=new DefaultBoxDialogEx(parent, panel);
		// A cancelled dialog returns null instead of an empty list.
		if(!box.DoModal()){ return null; }
		return panel.selectedRecords;
	}

	@Override
	protected String getNewName(PluginLogPropsValue value) {
		// The cast assumes every value passed in is a DBLogProps built by getRecords or the
		// dialog.
		DBLogProps prop=(DBLogProps) value;
		BDDRecord rec=prop.getBDDRecord();
		return rec.getName();
	}
	@Override
	protected String getLocalisation(PluginLogPropsValue value) {
		return (String)value.getProperty("database");
	}

	@Override
	protected Logical createLogical(PluginLogPropsValue value, String name,
			long id) {
		DBLogProps prop=(DBLogProps) value;
		BDDRecord rec=prop.getBDDRecord();
		// The variable takes the record's value and dimension and is always created in the FLOAT
		// domain.
		return _doc.getLogicalManager().createVar(name, rec.getValue(), CvtDomain.FLOAT, rec.getDim(), true);
	}

}
