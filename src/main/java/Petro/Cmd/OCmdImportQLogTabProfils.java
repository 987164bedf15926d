/*
 * Imports profile-table rows from tab-separated text, turning each line into a new table entry.
 * readLine splits the line into columns and reads the ID, the optional name and a packed field
 * holding an argument list and a column-name list. It returns null when the ID or an argument is
 * malformed. Column names that match an existing logical by name make the profile flow-based.
 * isCorrectProfileWithFlow then checks the column layout, and a bad layout aborts the import with
 * an exception instead of skipping the line.
 */
package Petro.Cmd;

import Cvt.Document;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Logical.Logical;

import Petri12.Cmd.QCmdImportPLogTab;
import Petri12.Doc.QLogTabProfils;

import Petro.Res.ResPetro;
import Petro.Tables.OModelTableTabProfil;

import Util.Bean.CvtLong;
import Util.Exception.GrifException;
import Util.Txt.StringTokenizerDelim;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class OCmdImportQLogTabProfils extends QCmdImportPLogTab
{
	public OCmdImportQLogTabProfils(Document doc, OModelTableTabProfil model)
	{
		super(doc, model, 0, 1, 3);
	}

	@Override
	protected Logical readLine(String line, int idIndex, int nameIndex, int argsIndex) throws GrifException
	{
		// Read the elements
		ArrayList<String> cols = new ArrayList<String>();
		StringTokenizerDelim st = new StringTokenizerDelim(line, "\t");
		while (st.hasMoreElements())
		{
			cols.add(st.nextToken());
		}

		// Read the ID
		long id = 0;
		try
		{
			// A non-numeric ID makes the line not importable, and null is returned before any
			// entry is created.
			id = Long.parseLong(cols.get(idIndex));
		}
		catch (NumberFormatException e)
		{
			return null;
		}

		// Create element
		QLogTabProfils log;
		log = (QLogTabProfils) _model.createNewLog(id);
		if (nameIndex != -1)
		{
			log.setProperty("Name", cols.get(nameIndex).trim());
			log.updateAutoname();
		}

		// Get the argument and column names
		String colValues = cols.get(argsIndex);// {Args=[1.0, 2.0, 3.0 ], colnames=[Capacité, Cmax, COP ]}
		String argDelimiter = "{Args=[";
		String colDelimiter = "], colnames=[";
		int beginArgsIdx = argDelimiter.length();
		int endArgsIdx = colValues.indexOf(colDelimiter);
		// The field must start with the args prefix, since parsing begins at that prefix's fixed
		// length. For the sample field above, argsStr is "1.0, 2.0, 3.0 ", which gives the tokens
		// "1.0", "2.0" and "3.0" once commas are removed.
		String argsStr = colValues.substring(beginArgsIdx, endArgsIdx);
		List<FormatLogicals> args = new ArrayList<FormatLogicals>();
		StringTokenizer stArgs = new StringTokenizer(argsStr);
		while (stArgs.hasMoreElements())
		{
			// A token that is only a comma becomes empty and rejects the whole line. Every other
			// token must be true or false in any case, or parse as a double.
			String arg = stArgs.nextToken().replace(",", "").trim();
			if(arg==null||arg.equals("")){
				return null;
			}
			if(!arg.equalsIgnoreCase("true")&&!arg.equalsIgnoreCase("false")){
				try
				{
					Double.parseDouble(arg);
				}
				catch (NumberFormatException e)
				{
					return null;// the import is not correct
				}
			}
			args.add(new FormatLogicals(arg));
		}
		log.setProperty("Args", args);
		int begincolsIdx = endArgsIdx + colDelimiter.length();
		// For the sample, colsStr is "Capacité, Cmax, COP ", with the closing "]}" cut off.
		int endcolIdx = colValues.length() - 2; // -2 for ]} at the end of the string
		String colsStr = colValues.substring(begincolsIdx, endcolIdx);
		List<FormatLogicals> colNames = new ArrayList<FormatLogicals>();
		StringTokenizer stColumns = new StringTokenizer(colsStr);
		boolean withFlow = false;
		
		while (stColumns.hasMoreElements())
		{
			String colName = stColumns.nextToken().replace(",", "").trim();
			if(colName==null||colName.isEmpty()){
				// Empty or unmatched names keep their place as an empty entry, so the column list
				// has one entry per token.
				colNames.add(new FormatLogicals(""));
				continue;
			}
			Logical logFlow = _manager.findByName(89, colName);
			if (logFlow != null)
			{
				colNames.add(FormatLogicals.createUnAttachedFormatLogicals(logFlow, null));
				withFlow = true;
			}
			else
			{
				colNames.add(new FormatLogicals(""));
			}
		}

		// When no name matches a flow, the column names are not stored and the count is set to 2.
		if (withFlow)
		{
			boolean isCorrect = isCorrectProfileWithFlow(colNames);
			if (!isCorrect)
			{
				throw new GrifException(ResPetro.getString("DLG_MSG_IMPORT_INCOMPATIBLE_COLUMNS_FLOWS"));
			}
			log.setProperty("colnames", colNames);
			log.setProperty("colcount", new CvtLong(colNames.size()));

		}
		else
		{
			log.setProperty("colcount", new CvtLong(2));
		}
		return log;
	}

	/**
	 * A valid flow profile has at least two columns, an empty first column and a resolved logical
	 * in every later column. For example, the names "T, F1, F2", where only F1 and F2 match, give
	 * a valid layout of three columns.
	 */
	private boolean isCorrectProfileWithFlow(List<FormatLogicals> colNames)
	{
		int colCount = colNames.size();
		if (colCount < 2)
			return false;
		FormatLogicals fl0 = colNames.get(0);
		if (!fl0.getFormatedText().equals(""))
		{
			return false;
		}
		for (int i = 1; i < colCount; i++)
		{
			FormatLogicals fl = colNames.get(i);
			if (!(fl.getFirstLogical() != null))
			{
				return false;
			}
		}
		return true;
	}

}
