/*
 * Loads a serialized map of IconGlobalInfo entries and writes them to a three-sheet spreadsheet.
 * One sheet covers icons reached through actions or tools; the other two cover icons known only
 * from Java source, split by image height at 24 pixels. Every table is built from the entries
 * sorted by compareTo, and images are read from the source tree relative to the working directory.
 * load must run before export, since _infos otherwise stays empty.
 */
package JUnit.IconsReport;

import Cvt.Res.ResCvt;
import Cvt.Util.Swing.table.CvtJXTable;

import Util.Export.Excel.XlsWriter;
import Util.Swing.CvtOptionPane;
import Util.Swing.Table.CvtDefaultTableModel;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class IconStateOfTheArtExporter
{

	/**
	 * Starts empty and is replaced wholesale by load.
	 */
	private Map<String, IconGlobalInfo>	_infos				= new HashMap<String, IconGlobalInfo>();

	/**
	 * Column positions in the actions-tools sheet; they must follow the order of the addColumn
	 * calls in createTable1.
	 */
	private final static int						T1_COL_FILE			= 0;
	private final static int						T1_COL_RESKEY	= 1;
	private final static int						T1_COL_RESPATH	= 2;
	private final static int						T1_COL_DIM			= 3;
	private final static int						T1_COL_ICO			= 4;
	private final static int						T1_COL_MODULE		= 5;
	private final static int						T1_COL_ACTION		= 6;
	private final static int						T1_COL_COMMENT	= 7;

	/**
	 * Column positions in both Java sheets, matching the order of the addColumn calls in
	 * createTable2.
	 */
	private final static int						T2_COL_FILE			= 0;
	private final static int						T2_COL_RESKEY	= 1;
	private final static int						T2_COL_RESPATH	= 2;
	private final static int						T2_COL_DIM			= 3;
	private final static int						T2_COL_ICO			= 4;
	private final static int						T2_COL_JAVA			= 5;
	private final static int						T2_COL_NUM			= 6;
	private final static int						T2_COL_LINE			= 7;
	private final static int						T2_COL_COMMENT	= 8;

	/**
	 * A read or class error leaves the current map untouched and is not reported. Transient icon
	 * fields are not restored.
	 */
	public void load()
	{
		ObjectInputStream ois = null;
		try
		{
			final FileInputStream fichierIn = new FileInputStream("../IconStateOfTheArtExporter.ser");
			ois = new ObjectInputStream(fichierIn);
			_infos = (Map<String, IconGlobalInfo>) ois.readObject();
		}
		catch (final java.io.IOException | java.lang.ClassNotFoundException e)
		{
			return;
		}
		finally
		{
			if (ois != null)
			{
				try
				{
					ois.close();
				}
				catch (IOException e)
				{
				}
			}
		}
	}

	/**
	 * Any failure, including one raised while building the tables, is shown in an error dialog
	 * instead of being thrown.
	 */
	public void export()
	{
		final File file = new File("../icons.xls");
		try
		{
			XlsWriter writer = new XlsWriter(file);
			writer.startWorkbook();
			writer.createWorksheet("actions-tools", createTable1(), 1.5);
			// true selects icons at most 24 pixels high and false selects taller ones; the split
			// is made in the location createRow.
			writer.createWorksheet("java inf24", createTable2(true), 1.5);
			writer.createWorksheet("java sup24", createTable2(false), 1.0);
			writer.write(true);
		}
		catch (Exception e)
		{
			CvtOptionPane.showMessageDialog(null, ResCvt.getString("DLG_MSG_FILE_SAVE_ERROR") + "\n" + e.getMessage(), ResCvt.getString("GLOBAL_ERROR"),
					0);
		}
	}

	public void printInfos()
	{
		List<IconGlobalInfo> infosLst = new ArrayList<IconGlobalInfo>();
		infosLst.addAll(_infos.values());
		Collections.sort(infosLst);
		for (IconGlobalInfo info : infosLst)
		{
			info.printInfos();
		}
	}

	private CvtJXTable createTable1()
	{
		CvtDefaultTableModel model = new CvtDefaultTableModel();
		model.addColumn("Fichier properties", null);
		model.addColumn("Ressource key", null);
		model.addColumn("Ressource path", null);
		model.addColumn("Dimension", null);
		model.addColumn("Icone", null);
		model.addColumn("Module", null);
		model.addColumn("Action/Tool", null);
		model.addColumn("Commentaire", null);

		List<IconGlobalInfo> infosLst = new ArrayList<IconGlobalInfo>();
		infosLst.addAll(_infos.values());
		Collections.sort(infosLst);
		for (IconGlobalInfo info : infosLst)
		{
			List<List<Object>> rows = createRows(info);
			for (List<Object> row : rows)
			{
				model.addRow(row);
			}
		}
		return new CvtJXTable(model);
	}

	/**
	 * Builds one row per action plus one for the tool; an entry with neither yields no row here.
	 */
	private List<List<Object>> createRows(IconGlobalInfo info)
	{
		List<List<Object>> rows = new ArrayList<List<Object>>();
		if (info._actions != null)
		{
			for (IconInfoFromActions action : info._actions)
			{
				rows.add(createRow(info, action));
			}
		}
		if (info._tools != null)
		{
			rows.add(createRow(info, info._tools));
		}
		return rows;
	}

	private List<Object> createRow(IconGlobalInfo info, IconInfoFromActions action)
	{
		// Eight cells matching the T1 column constants; the image cell stays null when the file is
		// missing.
		Object[] row = new Object[8];
		row[T1_COL_FILE] = info._java.propertiesFileName;
		row[T1_COL_RESKEY] = info._java.ressourceKey;
		row[T1_COL_RESPATH] = info._java.ressourcePah;
		final File imageFile = new File("../../src/" + info._java.ressourcePah);
		try
		{
			if (imageFile.exists())
			{
				row[T1_COL_ICO] = ImageIO.read(imageFile);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		row[T1_COL_MODULE] = action.module;
		row[T1_COL_ACTION] = action.action;
		row[T1_COL_DIM] = getDimension(action.w, action.h);
		row[T1_COL_COMMENT] = "";
		return Arrays.asList(row);
	}

	private List<Object> createRow(IconGlobalInfo info, IconInfoFromTools tool)
	{
		Object[] row = new Object[8];
		row[T1_COL_FILE] = info._java.propertiesFileName;
		row[T1_COL_RESKEY] = info._java.ressourceKey;
		row[T1_COL_RESPATH] = info._java.ressourcePah;
		row[T1_COL_ICO] = getImage(info._java.ressourcePah);
		row[T1_COL_MODULE] = tool.module;
		row[T1_COL_ACTION] = tool.desc;
		row[T1_COL_DIM] = getDimension(tool.w, tool.h);
		row[T1_COL_COMMENT] = "";
		return Arrays.asList(row);
	}

	private CvtJXTable createTable2(boolean inf24)
	{
		CvtDefaultTableModel model = new CvtDefaultTableModel();
		model.addColumn("Fichier properties", null);
		model.addColumn("Ressource key", null);
		model.addColumn("Ressource path", null);
		model.addColumn("Dimension", null);
		model.addColumn("Icone", null);
		model.addColumn("Fichier", null);
		model.addColumn("Ligne", null);
		model.addColumn("Code", null);
		model.addColumn("Commentaire", null);

		List<IconGlobalInfo> infosLst = new ArrayList<IconGlobalInfo>();
		infosLst.addAll(_infos.values());
		Collections.sort(infosLst);
		for (IconGlobalInfo info : infosLst)
		{
			// Only entries with no actions (null or empty) and no tool appear here, with one row
			// per source location.
			if (info._actions == null || info._actions.isEmpty())
			{
				if (info._tools == null)
				{
					for (final IconInfoLocalisation loc : info._java.locations)
					{
						List<Object> row = createRow(info, loc, inf24);
						if (row != null)
						{
							model.addRow(row);
						}
					}
				}
			}
		}
		return new CvtJXTable(model);
	}

	/**
	 * Returns null to drop the row from the sheet being built. With an image height of 16, the
	 * inf24 sheet keeps the row with its image and the taller sheet drops it. With 32, the inf24
	 * sheet drops it and the taller sheet keeps it with an empty image cell. When the image cannot
	 * be read, the row goes into both sheets with no dimension or image.
	 */
	private List<Object> createRow(IconGlobalInfo info, IconInfoLocalisation loc, boolean inf24)
	{
		Object[] row = new Object[9];
		row[T2_COL_FILE] = info._java.propertiesFileName;
		row[T2_COL_RESKEY] = info._java.ressourceKey;
		row[T2_COL_RESPATH] = info._java.ressourcePah;
		final BufferedImage image = getImage(info._java.ressourcePah);
		if (image != null)
		{
			row[T2_COL_DIM] = getDimension(image.getWidth(), image.getHeight());
			if (inf24 && image.getHeight() <= 24)
			{
				row[T2_COL_ICO] = image;
			}
			else if (!inf24 && image.getHeight() > 24)
			{
				row[T2_COL_ICO] = null;
			}
			else
			{
				return null;
			}
		}
		row[T2_COL_JAVA] = loc.filePath;
		row[T2_COL_NUM] = loc.lineNumber;
		row[T2_COL_LINE] = loc.line;
		row[T2_COL_COMMENT] = "";
		return Arrays.asList(row);
	}

	/**
	 * Doubles print with a decimal, so a 16 by 16 icon gives "16.0x16.0"; int image sizes are
	 * widened and print the same way.
	 */
	private String getDimension(double w, double h)
	{
		return String.valueOf(w) + "x" + String.valueOf(h);
	}

	/**
	 * Resolves the path under "../../src/". Returns null when the file is missing, cannot be read,
	 * or is in a format ImageIO does not support.
	 */
	private BufferedImage getImage(String ressourcePath)
	{
		final File imageFile = new File("../../src/" + ressourcePath);

		try
		{
			if (!imageFile.exists())
			{
				return null;
			}
			else
			{
				return ImageIO.read(imageFile);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
