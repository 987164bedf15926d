/*
 * Checks the db-cst plug-in against three CSV databases that are written once before all tests.
 * Constants of a document are created with no value, linked to records of one database, then
 * switched as a group to another database. startProgram must run first: it starts the SIL
 * application and registers each file under its identifier in the plug-in options, and the tests
 * reach the databases only through those identifiers. Every document step runs on the event thread
 * through onEdt.
 */
package Plugins.DBCst;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Cvt.ApplProperties;
import Cvt.ApplStarter;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.Command;
import Cvt.Document;
import Cvt.Logical.DataManager;
import Cvt.Logical.Logical;
import SIL.SAppl;
import Util.Math.CvtDimension;
import Cvt.Logical.CvtDomain;
import Util.Bean.CvtFloat;
import Util.Logging.GRIFMessages;

import java.awt.EventQueue;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The db-cst plug-in: constants whose value is a record of a database (CSV files here), and the
 * switch of the constants of a document to another database (what a batch case or the argument
 * -databasecsv does).
 */
class ConstantsDatabaseJobsTest
{
	private static SAppl __appl;
	private static File __dir;

	interface Job
	{
		void run() throws Exception;
	}

	/**
	 * Runs the job on the event thread and waits for it. Whatever the job throws is kept in a
	 * one-element array, because the lambda cannot assign a local, and is thrown again here so
	 * that JUnit sees the failure on the test thread.
	 */
	static void onEdt(Job job) throws Exception
	{
		Throwable[] err = new Throwable[1];
		EventQueue.invokeAndWait(() -> {
			try
			{
				job.run();
			}
			catch (Throwable e)
			{
				err[0] = e;
			}
		});
		if (err[0] instanceof Exception)
			throw (Exception) err[0];
		if (err[0] != null)
			throw (Error) err[0];
	}

	@BeforeAll
	static void startProgram() throws Exception
	{
		onEdt(() -> __appl = ApplStarter.start("SIL", SAppl::new));
		__dir = ApplStarter.newFolder("dbcst");
		// two databases of the same records (a reference and a case), one with a wrong value
		write("reference.csv", "ID;Name;Value;Desc;Dim;Unit", "1;LambdaPump;1E-5;pump failure rate;;", "2;MTTR;24;repair;;");
		write("case.csv", "ID;Name;Value;Desc;Dim;Unit", "1;LambdaPump;2,5E-5;pump failure rate (site);;", "2;MTTR;12;repair;;");
		// The only record of this file holds a non-numeric value, and the file lacks the Desc, Dim
		// and Unit columns of the other two.
		write("bad.csv", "ID;Name;Value", "1;LambdaPump;high");
		DBPlugin plugin = DBPlugin.getInstance();
		assertNotNull(plugin, "db-cst loaded");
		ApplProperties options = plugin.getOptions();
		// New entries continue from the count already in the options. With a count of 2, the three
		// files get the keys 2, 3 and 4, and the count written back is 5.
		int count = DBPluginOptionsCreator.getCount(options);
		for (String name : new String[] { "reference.csv", "case.csv", "bad.csv" })
		{
			Properties db = DBPluginOptionsCreator.createCSVDefaultOptions();
			db.setProperty(DBPluginOptionsCreator.KEY_IDENTIFIER, name);
			DBPluginOptionsCreator.changeCSVFile(db, new File(__dir, name));
			DBPluginOptionsCreator.addDatabaseOptions(options, db, String.valueOf(count++));
		}
		options.setProperty(DBPluginOptionsCreator.KEY_COUNT, String.valueOf(count));
		plugin.writeProperties(options);
	}

	private static void write(String name, String... lines) throws Exception
	{
		Files.write(new File(__dir, name).toPath(), Arrays.asList(lines));
	}

	private static Logical newConstant(Document doc, String name)
	{
		DataManager mng = doc.getLogicalManager();
		// NaN as the first value shows a constant that no record has given a value, as Free is at
		// the end of the first test.
		Logical cst = mng.createVar(name, Double.NaN, CvtDomain.FLOAT, CvtDimension.OTHER, true);
		new CmdLogDataAdd(doc, mng, cst).firstdo();
		return cst;
	}

	/** Links a constant to a record, as the dialog "link to a database" does. */
	private static void link(Logical cst, String database, String id)
	{
		DBLogProps record = new DBLogProps();
		record.setProperty(DBLogProps.PROP_DATABASE, database);
		record.setProperty(DBLogProps.PROP_ID, id);
		// The command sets the Init property from the record. It is run at once and must change
		// the document, even for a record the database lacks (the id 7 of the second test).
		Command cmd = DBPlugin.getInstance().getDefineActionCmd(cst, "Init", record);
		cmd.firstdo();
		assertFalse(cmd.noEffect());
	}

	private static double init(Logical cst)
	{
		return ((CvtFloat) cst.getProperty("Init")).Float();
	}

	@Test
	void constantsTakeTheirValueFromADatabaseAndSwitchToAnother() throws Exception
	{
		onEdt(() -> {
			Document doc = __appl.selectedNew();
			Logical lambda = newConstant(doc, "LambdaPump");
			Logical mttr = newConstant(doc, "MTTR");
			Logical free = newConstant(doc, "Free");
			link(lambda, "reference.csv", "1");
			link(mttr, "reference.csv", "2");
			assertEquals(1e-5, init(lambda), 1e-15);
			assertEquals(24, init(mttr), 1e-12);

			GRIFMessages msgs = new GRIFMessages();
			// Free has no record, so the switch must pass it by. The commands come back unapplied,
			// which is why firstdo follows and why undo can bring back the reference values. The
			// messages explain a null result.
			CmdArray cmds = DBPlugin.getInstance().switchDatabase(doc, msgs, "case.csv", Arrays.asList(lambda, mttr, free), "Init");
			assertNotNull(cmds, msgs.getMessages());
			cmds.firstdo();
			assertEquals(2.5e-5, init(lambda), 1e-15);
			assertEquals(12, init(mttr), 1e-12);
			assertTrue(Double.isNaN(init(free)), "a constant without record is left alone");
			cmds.undo();
			assertEquals(1e-5, init(lambda), 1e-15);
		});
	}

	@Test
	void unreadableDatabasesAndUnknownRecords() throws Exception
	{
		onEdt(() -> {
			GRIFMessages msgs = new GRIFMessages();
			// Found by the identifier set in startProgram.
			Database bad = new Database(DBPlugin.getInstance().getDataBaseOptions("bad.csv"));
			assertFalse(bad.connectAndpopulateBDD(msgs));
			assertFalse(bad.isReady());
			assertTrue(msgs.containsErrors());

			Document doc = __appl.selectedNew();
			Logical lambda = newConstant(doc, "LambdaPump");
			link(lambda, "reference.csv", "1");
			msgs = new GRIFMessages();
			// A database that cannot be read gives no commands at all and leaves the linked value
			// untouched.
			assertNull(DBPlugin.getInstance().switchDatabase(doc, msgs, "bad.csv", Arrays.asList(lambda), "Init"));
			assertTrue(msgs.containsErrors());
			assertEquals(1e-5, init(lambda), 1e-15);

			// a record that the database does not hold (an error is shown): the value stays
			link(lambda, "reference.csv", "7");
			assertEquals(1e-5, init(lambda), 1e-15);
		});
	}
}
