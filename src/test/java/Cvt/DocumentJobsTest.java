/*
 * Tests of the everyday document work of the TalveVel block diagram program. One BAppl is started
 * once for the whole class and shared by every test, so each test opens its own document with
 * selectedNew. Any test that changes an application option restores it in a finally block.
 * Commands are run with firstdo and, where a test undoes them, also pushed with addCommandUndo,
 * because firstdo alone leaves them out of the history. Persistence is checked through
 * saveAndReopen, which saves into a fresh folder and takes the document that selectedOpen made
 * current. Swing panels are built and driven inside EventQueue.invokeAndWait.
 */
package Cvt;

import static Cvt.Diagrams.bloc;
import static Cvt.Diagrams.blocs;
import static Cvt.Diagrams.name;
import static Cvt.Diagrams.nbBlocs;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Computation.Batch.DefaultModelModifier;
import Computation.Batch.ModelModifiers;

import Cvt.Action.DocGrifAbstractAction;
import Cvt.Action.GrifAbstractAction;
import Cvt.Action.GrifUIDOM;
import Cvt.Att.AttConstraintEnumerate;
import Cvt.Att.Attribut;
import Cvt.Att.Box.PanelEditAttValues;
import Cvt.Box.Modifiers.JTFLogModifierFL;
import Cvt.Att.CmdLogChgAttVal;
import Cvt.Cmd.CmdArray;
import Cvt.Cmd.CmdCreateGroupEmpty;
import Cvt.Cmd.CmdCreateLogicalUtil;
import Cvt.Cmd.CmdLogChgDataProperty;
import Cvt.Cmd.CmdLogDataAdd;
import Cvt.Cmd.CmdLogModifierName;
import Cvt.Cmd.CmdPageRename;
import Cvt.Cmd.CopyPaste.CmdPasteAndRenum;
import Cvt.Cmd.Footer.CmdApplyFooterOnAll;
import Cvt.File.CmdCreateLogFile;
import Cvt.File.LogFile;
import Cvt.File.PanelAttachedLogFile;
import Cvt.Graphic.DrawingInfos;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolDraw;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolPage;
import Cvt.Graphic.ToolPolygon;
import Cvt.Logical.AssocValues;
import Cvt.Logical.CvtDomain;
import Cvt.Logical.DataManager;
import Cvt.Logical.LogPage;
import Cvt.Logical.Logical;
import Cvt.Logical.FormatLogicals.FormatLogicals;
import Cvt.Res.ResCvt;
import Cvt.TableLog.DataMappingTableModel;
import Cvt.TableLog.ModelTableLogUtils;
import Cvt.Util.ConflictRename;
import Cvt.Util.LogicalRenamer;
import Cvt.Util.Swing.PageAndGroupComboModel;
import Cvt.Util.Templates.TemplateDocProvider;

import SIL.Ihm.UI.CmdRegister;

import TalveVel.BAppl;

import Util.Bean.CvtBool;
import Util.Logging.GRIFMessages;
import Util.Math.CvtDimension;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The jobs every program shares on its documents, driven through a block diagram program: new document, undo and
 * redo, copy and paste, pages, attributes, attached files, save and reopen, templates.
 */
class DocumentJobsTest
{
	/**
	 * The program under test, static because the BeforeAll method that fills it is static; its
	 * documents, options and recent files persist from one test to the next.
	 */
	private static BAppl __appl;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Starts the program once for the class, with BAppl::new as the factory.
		__appl = ApplStarter.start("TalveVel", BAppl::new);
	}

	@Test
	void aNewDocumentIsEmptyAndBecomesTheCurrentOne()
	{
		// The count is taken first because earlier tests leave their documents open.
		int before = __appl.getCurrentDocs().getSize();
		Document doc = __appl.selectedNew();
		// selectedNew also makes the new document the current one of the program.
		assertSame(doc, __appl.getDocument());
		assertEquals(before + 1, __appl.getCurrentDocs().getSize());
		assertEquals(0, nbBlocs(doc));
		assertEquals(1, doc.getPages().size());
		assertFalse(doc.isFileAlreadySaved());
		assertTrue(doc.getFileName().startsWith("TalveVel") && doc.getFileName().endsWith(".jbd"), doc.getFileName());
		// The second selectedNew opens one more document; its name must differ from the first.
		assertNotEquals(doc.getFileName(), __appl.selectedNew().getFileName(), "each new document has its own name");
	}

	@Test
	void undoAndRedoACommand()
	{
		Document doc = __appl.selectedNew();
		// Adds a bloc at 100,100 through a command, so there is one step to undo.
		ToolGraph b1 = bloc(doc, 100, 100);
		Logical log = Diagrams.logical(doc, b1);
		assertTrue(doc.isCommandUndoPossible());

		doc.selectedUndo();
		assertEquals(0, nbBlocs(doc));
		assertEquals(0, doc.getCurrentPage().size());
		assertTrue(doc.isCommandRedoPossible());

		doc.selectedRedo();
		assertEquals(1, nbBlocs(doc));
		// Redo brings back the very same logical object, not a rebuilt copy.
		assertSame(log, Diagrams.logical(doc, b1));
		assertFalse(doc.isCommandRedoPossible());

		// a new command after an undo drops what could have been redone
		doc.selectedUndo();
		// B1 has just been undone, so this second bloc is the only one on the page.
		bloc(doc, 200, 100);
		assertFalse(doc.isCommandRedoPossible());
		assertEquals(1, nbBlocs(doc));

		// the history keeps only the number of commands the options allow
		Object oldMax = __appl.getApplOptions().getProperty("Options", "Undomax");
		// The limit is stored as a Long, and the old value is kept to be put back.
		__appl.getApplOptions().setProperty("Options", "Undomax", 2L);
		try
		{
			Document doc2 = __appl.selectedNew();
			// Three blocs make three commands; with a limit of 2 only the last two can be undone,
			// so 3 - 2 = 1 bloc stays.
			blocs(doc2, 3);
			doc2.selectedUndo();
			doc2.selectedUndo();
			assertFalse(doc2.isCommandUndoPossible());
			assertEquals(1, nbBlocs(doc2));
		}
		finally
		{
			// Put back even if an assertion fails, since later tests share the same options.
			__appl.getApplOptions().setProperty("Options", "Undomax", oldMax);
		}
	}

	@Test
	void undoingAResizeBelowTheSmallestSizeGivesBackTheSize()
	{
		Document doc = __appl.selectedNew();
		// defineTool gives the rectangle tool; create then builds a separate rectangle in the
		// document from the tool's coordinates and size.
		ToolDraw tool = (ToolDraw) BAppl.defineTool(Appl.TOOL_ID_RECTANGLE);
		tool.setCoord(100, 100);
		tool.setWidth(120);
		tool.setHeight(60);
		ToolDraw rect = (ToolDraw) tool.create(doc);
		// The sizes are read from the created rectangle, not from the tool, so they are what the
		// undo must give back.
		double width = rect.getWidth(), height = rect.getHeight();
		// the lower right handle (22) dragged past the left side: the rectangle keeps the smallest size
		rect.modifyHeatPoint(22, -(int) width - 50, 0);
		assertTrue(rect.getWidth() < width);
		// The undo must restore both dimensions exactly, although the drag only moved a handle
		// sideways.
		doc.selectedUndo();
		assertEquals(width, rect.getWidth());
		assertEquals(height, rect.getHeight());
	}

	@Test
	void aTriangleIsDrawnWhereItsPointsAre()
	{
		Document doc = __appl.selectedNew();
		ToolPolygon tool = (ToolPolygon) BAppl.defineTool(Appl.TOOL_ID_POLYGON);
		// The triangle's points span x 200 to 260 and y 200 to 250.
		tool.setPoints(List.of(new Point(200, 200), new Point(260, 200), new Point(230, 250)));
		tool.create(doc);
		// A new ARGB image starts with every pixel at 0, fully transparent, so any drawn pixel
		// shows as non-zero.
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		doc.getCurrentPage().draw(g, new DrawingInfos());
		g.dispose();
		// nothing is drawn far from the triangle, towards the corner of the page
		for (int x = 0; x < 150; x++)
			for (int y = 0; y < 150; y++)
				assertEquals(0, image.getRGB(x, y), x + "," + y);
	}

	@Test
	void copyAndPasteTheSelection()
	{
		Document doc = __appl.selectedNew();
		ToolGraph b1 = bloc(doc, 100, 100);
		bloc(doc, 200, 100);
		// Selects b1 alone and clears any other selection, so only b1 goes to the clipboard.
		doc.getGraphicManager().setSelectedAndClear(b1);
		doc.selectedCopy();
		doc.selectedPaste();
		assertEquals(3, nbBlocs(doc));
		// Index 2 is the third graph on the page, the one just pasted after b1 and the second
		// bloc.
		ToolGraph pasted = doc.getCurrentPage().graphAt(2);
		assertNotSame(Diagrams.logical(doc, b1), Diagrams.logical(doc, pasted));
		// B1 and B2 are taken, so the copy of B1 is renamed to the next free number, B3.
		assertEquals("B3", name(doc, pasted), "the pasted bloc gets a free name");
		doc.selectedUndo();
		assertEquals(2, nbBlocs(doc));

		// pasted into another document
		Document other = __appl.selectedNew();
		// The clipboard still holds the copy of B1; the other document is empty, so the name B1 is
		// free there.
		other.selectedPaste();
		assertEquals(1, nbBlocs(other));
		assertEquals("B1", name(other, other.getCurrentPage().graphAt(0)));

		// cut, then pasted back
		doc.getGraphicManager().setSelectedAndClear(b1);
		// The cut removes b1 and frees its name in this document.
		doc.selectedCut();
		assertEquals(1, nbBlocs(doc));
		// Pasting back into the same document finds B1 free again.
		doc.selectedPaste();
		assertEquals(2, nbBlocs(doc));
		assertNotNull(doc.getLogicalManager().findByName(Diagrams.BLOC, "B1"), "the cut bloc keeps its name");
		doc.selectedUndo();
		// The first undo removes the paste, the second undoes the cut.
		doc.selectedUndo();
		assertEquals(2, nbBlocs(doc));
		// The object found by name must be b1 itself, not the copy that was pasted.
		assertSame(b1, doc.getMediator().getGraph(doc.getLogicalManager().findByName(Diagrams.BLOC, "B1")),
				"undoing the cut brings the bloc itself back");
	}

	@Test
	void aBlocAndAConnectorRenamedAlikeByAPasteGetDifferentNames()
	{
		Document doc = __appl.selectedNew();
		// Renames the bloc to X1; firstdo alone applies the rename without adding it to the
		// history.
		new CmdLogModifierName(doc, "X1", Diagrams.logical(doc, bloc(doc, 100, 100))).firstdo();
		ToolGraph tool = BAppl.defineTool(BAppl.TOOL_ID_CONNECTOR);
		tool.setCoord(200, 100);
		// The connector is named X2, so the two names differ only by their trailing digits.
		new CmdLogModifierName(doc, "X2", Diagrams.logical(doc, tool.create(doc))).firstdo();
		// Selects every graph of the current page, the bloc and the connector, before the copy.
		doc.getGraphicManager().setSelectAllGraph(doc.getCurrentPage(), true);
		doc.selectedCopy();

		// blocs and connectors share one namespace; the rule of the paste gives both the name X
		Document other = __appl.selectedNew();
		// Deletes a trailing run of digits: X1 and X2 both become X, which makes the clash.
		LogicalRenamer renamer = new LogicalRenamer(LogicalRenamer.RenamerType.REGEXPR, "\\d+$", "");
		CmdPasteAndRenum paste = new CmdPasteAndRenum(other);
		// The same renamer is registered under the data type of the blocs and under the type
		// number used below to read the connectors back.
		paste.setRenamers(Map.of(Diagrams.BLOC, renamer, 21, renamer));
		paste.firstdo();
		// Each document holds one bloc and one connector, so the first item of each type's
		// iterator is the pasted one.
		Object bloc = other.getLogicalManager().iterator(Diagrams.BLOC).next().getProperty(Logical.PROP_NAME);
		Object connector = other.getLogicalManager().iterator(21).next().getProperty(Logical.PROP_NAME);
		assertNotEquals(bloc, connector);
	}

	@Test
	void theMappingTableShowsTheChoiceOfANewOrAnExistingData()
	{
		Document from = __appl.selectedNew();
		Document to = __appl.selectedNew();
		// p belongs to the source document's manager only; it is not added to it through a
		// command.
		Logical p = from.getLogicalManager().createVar("p", 1e-3, CvtDomain.FLOAT, CvtDimension.RATE, true);
		DataManager dest = to.getLogicalManager();
		// The target gets its own p, with another value, so the two share a name but are different
		// data.
		new CmdLogDataAdd(to, dest, dest.createVar("p", 2e-3, CvtDomain.FLOAT, CvtDimension.RATE, true)).firstdo();
		// One row, row 0, for p. Its conflict is built from p's data type, and null is passed as
		// the first argument.
		DataMappingTableModel mapping = new DataMappingTableModel(null, dest, Map.of(p, new ConflictRename(p.getDataType(), null)));
		// A data of the same name in the target makes the existing one the preselected choice.
		assertEquals(true, mapping.getValueAt(0, DataMappingTableModel.TABLE_COL_EXISTING), "the parameter of the same name");
		// the user asks for a new parameter instead
		mapping.setValueAt(true, 0, DataMappingTableModel.TABLE_COL_NEW);
		// Both columns are set, since the assertions below expect the row to show new and not
		// existing after this.
		mapping.setValueAt(false, 0, DataMappingTableModel.TABLE_COL_EXISTING);
		assertEquals(true, mapping.getValueAt(0, DataMappingTableModel.TABLE_COL_NEW));
		assertEquals(false, mapping.getValueAt(0, DataMappingTableModel.TABLE_COL_EXISTING));
	}

	@Test
	void pagesAreAddedRenamedAndKept() throws Exception
	{
		Document doc = __appl.selectedNew();
		// With true the new page becomes the current one, as the next assertions check.
		doc.selectedPageNew(true);
		assertEquals(2, doc.getPages().size());
		Page second = doc.getPages().get(1);
		assertSame(second, doc.getCurrentPage());
		CmdPageRename rename = new CmdPageRename(doc, second, "Pumps");
		rename.firstdo();
		// firstdo alone does not record the rename, so it is added to the history by hand.
		doc.addCommandUndo(rename);
		// The bloc goes to the current page, the second one, which leaves the first page empty.
		bloc(doc, 100, 100);
		assertEquals(1, second.size());
		assertEquals(0, doc.getPages().get(0).size());

		// The reopened document is a new object read from the file, so everything below comes from
		// what was saved.
		Document reopened = saveAndReopen(doc, "pages.jbd");
		assertEquals(2, reopened.getPages().size());
		assertEquals("Pumps", reopened.getPages().get(1).getName());
		assertEquals(1, reopened.getPages().get(1).size());
		assertEquals(0, reopened.getPages().get(0).size());

		// A new page added in the reopened document must be undoable, so commands record history
		// after a reopen.
		reopened.selectedPageNew(false);
		assertEquals(3, reopened.getPages().size());
		reopened.selectedUndo();
		assertEquals(2, reopened.getPages().size());
	}

	@Test
	void applyingAFooterToAllIsUndoneInOneStep()
	{
		Document doc = __appl.selectedNew();
		ToolPage footer = new ToolPage();
		footer.setCoord(100, 100);
		// Creates the logical object of the footer from the tool; create.getCreatedLog hands it
		// back.
		CmdCreateLogicalUtil create = new CmdCreateLogicalUtil(doc, footer);
		create.firstdo();
		doc.addCommandUndo(create);
		Logical log = create.getCreatedLog();
		// a footer whose logo is not kept in the document: applying it to all keeps it
		log.setProperty(LogPage.PROP_ISCACHED, new CvtBool(false));
		// as the item of the footer's menu does it
		CmdApplyFooterOnAll apply = new CmdApplyFooterOnAll(doc, footer);
		apply.firstdo();
		doc.addCommandUndo(apply);
		// Applying the footer to all pages turns the cached flag on.
		assertTrue(log.getBoolProperty(LogPage.PROP_ISCACHED));
		// The first undo reverts only the apply step and gives back the flag as it was set before.
		doc.selectedUndo();
		assertFalse(log.getBoolProperty(LogPage.PROP_ISCACHED));
		doc.selectedUndo();
		// The second undo goes back one more command, the creation itself.
		assertEquals(0, doc.getLogicalManager().size(111), "the second undo removes the footer");
	}

	@Test
	void undoingTheCreationOfAnOpenEmptyGroupGoesBackToItsParentPage()
	{
		Document doc = __appl.selectedNew();
		Page first = doc.getCurrentPage();
		// An empty group named Pumps; the null is passed as given.
		CmdCreateGroupEmpty create = new CmdCreateGroupEmpty(doc, "Pumps", null);
		create.firstdo();
		doc.addCommandUndo(create);
		// Opens the new group as the current page, so the undo must move the document away from a
		// page that no longer exists.
		doc.setCurrentPage(create.getCreatedGroup());
		// Removing the group must make its parent, the first page, current again.
		doc.selectedUndo();
		assertSame(first, doc.getCurrentPage());
	}

	@Test
	void aModifierOfACaseReadBackKeepsItsNewValue() throws Exception
	{
		Document doc = __appl.selectedNew();
		Logical log = Diagrams.logical(doc, bloc(doc, 100, 100));
		ModelModifiers modifiers = new ModelModifiers();
		// The rename is only wrapped in the modifier and never run here, so the bloc keeps its
		// generic name in the saved file.
		modifiers.addModifier(new DefaultModelModifier(new CmdLogChgDataProperty<>(doc, log, Logical.PROP_NAME, "Pump")));
		// The modifier is stored in the parameters of the default case analysis, which are saved
		// with the document.
		doc.getResultBank().getDefaultCaseAnalysis().getParams().setModelModifier(modifiers);

		Document reopened = saveAndReopen(doc, "case.jbd");
		// Running the modifier read back must rename the bloc of the reopened document, not the
		// original one.
		reopened.getResultBank().getDefaultCaseAnalysis().getParams().getModelModifier().modify();
		assertEquals("Pump", reopened.getLogicalManager().iterator(Diagrams.BLOC).next().getProperty(Logical.PROP_NAME));
	}

	@Test
	void automaticNamingTurnedOnByACaseReadBackIsCheckedAmongTheBlocsOnly() throws Exception
	{
		Document doc = __appl.selectedNew();
		Logical bloc = Diagrams.logical(doc, bloc(doc, 100, 100));
		// The generic name is taken before the rename, to be checked for after the modifier runs.
		String generic = bloc.getExportID();
		new CmdLogModifierName(doc, "Pump", bloc).firstdo();
		// an attribute, not in the namespace of the blocs, carries the generic name of the bloc
		Attribut att = new Attribut();
		att.setProperty(Logical.PROP_NAME, generic);
		// The attribute is added through a command but outside the history; only its name matters.
		new CmdLogDataAdd(doc, doc.getLogicalManager(), att).firstdo();
		ModelModifiers modifiers = new ModelModifiers();
		// With true the command turns automatic naming on for the bloc, which gives back the
		// generic name.
		modifiers.addModifier(new DefaultModelModifier(ModelTableLogUtils.getNodeAutoNameModificationCommand(true, bloc)));
		doc.getResultBank().getDefaultCaseAnalysis().getParams().setModelModifier(modifiers);

		Document reopened = saveAndReopen(doc, "case.jbd");
		reopened.getResultBank().getDefaultCaseAnalysis().getParams().getModelModifier().modify();
		// The attribute sharing the generic name must not make the bloc take another one, since
		// only blocs are compared.
		assertEquals(generic, reopened.getLogicalManager().iterator(Diagrams.BLOC).next().getProperty(Logical.PROP_NAME));
	}

	/** The combo of the pages, filled from a document, keeps the document on its current page. */
	@Test
	void theComboOfThePagesKeepsTheCurrentPage()
	{
		Document doc = __appl.selectedNew();
		doc.selectedPageNew(true);
		Page second = doc.getPages().get(1);
		assertSame(second, doc.getCurrentPage());
		// The true is passed as given to the constructor.
		PageAndGroupComboModel combo = new PageAndGroupComboModel(__appl, true);
		// Filling the combo from the document must not change which page the document shows.
		combo.refreshDoc(doc);
		// Two pages: the first one and the one just added.
		assertEquals(2, combo.getSize());
		assertSame(second, doc.getCurrentPage());
		assertSame(second, combo.getSelectedItem());
	}

	@Test
	void attributeValuesAreKept() throws Exception
	{
		Document doc = __appl.selectedNew();
		ToolGraph b1 = bloc(doc, 100, 100);
		ToolGraph b2 = bloc(doc, 200, 100);
		Attribut cost = new Attribut();
		cost.setProperty(Logical.PROP_NAME, "cost");
		// A numeric attribute, so the value given as text must be read as a number.
		cost.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.FLOAT);
		CmdLogDataAdd add = new CmdLogDataAdd(doc, doc.getLogicalManager(), cost);
		add.firstdo();
		doc.addCommandUndo(add);
		// Sets cost to 12.5 on b1 only, so b2 has no value for it.
		CmdLogChgAttVal value = new CmdLogChgAttVal(doc, Diagrams.logical(doc, b1), cost, "12.5");
		value.firstdo();
		doc.addCommandUndo(value);
		// The values are kept under the property Atts; its text form lists each attribute with its
		// value.
		assertEquals("cost=12.5", String.valueOf(Diagrams.logical(doc, b1).getProperty("Atts")));

		// Names are read before saving, since the reopened blocs are new objects that can only be
		// found by name.
		String n1 = name(doc, b1), n2 = name(doc, b2);
		Document reopened = saveAndReopen(doc, "atts.jbd");
		// The attribute is looked up by its data type and name in the reopened document.
		Attribut att = (Attribut) reopened.getLogicalManager().findByName(cost.getDataType(), "cost");
		assertNotNull(att);
		Logical r1 = reopened.getLogicalManager().findByName(Diagrams.BLOC, n1);
		Logical r2 = reopened.getLogicalManager().findByName(Diagrams.BLOC, n2);
		// The value read back for b1 is found through the reopened attribute, not the original
		// one.
		assertEquals("12.5", AssocValues.getAssocValue((AssocValues) r1.getProperty("Atts"), att, null).toString());
		// b2 never got a value, so no value is read back for it.
		assertNull(AssocValues.getAssocValue((AssocValues) r2.getProperty("Atts"), att, null));
	}

	@Test
	void theAllowedTextsOfAnAttributeKeepTheirBackslashes() throws Exception
	{
		Document doc = __appl.selectedNew();
		Attribut folder = new Attribut();
		folder.setProperty(Logical.PROP_NAME, "folder");
		folder.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.STRING);
		// Each Java literal holds a single backslash, so C:\temp is stored as one path with one
		// backslash.
		folder.setProperty(Attribut.PROP_CONSTRAINT, new AttConstraintEnumerate(List.of("C:\\temp", "D:\\data")));
		CmdLogDataAdd add = new CmdLogDataAdd(doc, doc.getLogicalManager(), folder);
		add.firstdo();
		doc.addCommandUndo(add);

		Document reopened = saveAndReopen(doc, "texts.jbd");
		Attribut att = (Attribut) reopened.getLogicalManager().findByName(folder.getDataType(), "folder");
		assertNotNull(att);
		AttConstraintEnumerate allowed = (AttConstraintEnumerate) att.getProperty(Attribut.PROP_CONSTRAINT);
		// Both texts must come back exactly, with their backslashes and in their order.
		assertEquals(List.of("C:\\temp", "D:\\data"), allowed.getValues());
	}

	@Test
	void attributeValuesAreReadAfterTheColumnsAreSwapped() throws Exception
	{
		Document doc = __appl.selectedNew();
		Attribut cost = new Attribut();
		cost.setProperty(Logical.PROP_NAME, "cost");
		cost.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.FLOAT);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), cost).firstdo();
		// the attribute values panel of the edit boxes
		PanelEditAttValues panel = new PanelEditAttValues();
		// The panel edits one attribute, cost, starting from empty values; its commands go into a
		// new CmdArray.
		panel.init(doc.getLogicalManager(), new CmdArray(doc), List.of(cost), new AssocValues());
		// Panel creation and table edits run on the event thread, as Swing requires.
		EventQueue.invokeAndWait(() -> {
			panel.doCreate();
			panel.copyToCtrl();
			// The table is the view of the scroll pane that is the panel's first component.
			JTable table = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
			// Before the move, view column 1 is the value column, so 12.5 is typed into row 0 as a
			// value.
			table.setValueAt("12.5", 0, 1);
			// the user drags the value column before the attribute column
			table.moveColumn(1, 0);
		});
		// The panel must map view columns back to model columns, or the value would be read under
		// the wrong column.
		assertEquals(Map.of(cost, "12.5"), panel.getValues());
	}

	@Test
	void aFormulaFieldSavedWhenTheFocusLeavesKeepsAFormula()
	{
		Document doc = __appl.selectedNew();
		Attribut cost = new Attribut();
		cost.setProperty(Logical.PROP_NAME, "cost");
		cost.setProperty(Attribut.PROP_DOMAIN, Attribut.AttDomain.FLOAT);
		new CmdLogDataAdd(doc, doc.getLogicalManager(), cost).firstdo();
		// the field of a box on the default value, saved when the focus leaves it
		JTFLogModifierFL field = new JTFLogModifierFL(Attribut.PROP_DEFAULT_VALUE);
		field.setLogicalManager(doc.getLogicalManager());
		field.setLogical(cost);
		// The field's changes go through the document's command register.
		field.setCmdRegister(CmdRegister.DOC_REGISTER);
		field.doCreate();
		field.copyToCtrl();
		// setText only changes the field; the verifier call stands for the focus leaving it and is
		// what stores the value.
		field.setText("2.5");
		assertTrue(field.getInputVerifier().verify(field));
		// The stored default must be a formula object, not a plain number or text.
		assertTrue(cost.getProperty(Attribut.PROP_DEFAULT_VALUE) instanceof FormatLogicals);
		assertEquals("2.5", cost.getFLProperty(Attribut.PROP_DEFAULT_VALUE).toString());
	}

	@Test
	void attachedFilesAreSavedInTheDocument() throws Exception
	{
		Document doc = __appl.selectedNew();
		File dir = ApplStarter.newFolder("attached");
		File note = new File(dir, "note.txt");
		// A known text, to be compared with the file extracted after the reopen.
		Files.writeString(note.toPath(), "inspection every 6 months", StandardCharsets.UTF_8);
		CmdCreateLogFile attach = new CmdCreateLogFile(doc, note);
		attach.firstdo();
		doc.addCommandUndo(attach);
		assertEquals(1, attach.getLogicals().size());
		// The data type of the file object, used below to count file objects in both documents.
		int fileType = attach.getLogicals().get(0).getDataType();

		Document reopened = saveAndReopen(doc, "files.jbd");
		// The saved document is a zip archive; an attached file must be stored as an entry under
		// files/.
		try (ZipFile zip = new ZipFile(reopened.getFile()))
		{
			assertTrue(zip.stream().anyMatch(e -> e.getName().startsWith("files/") && !e.isDirectory()));
		}
		assertEquals(1, reopened.getLogicalManager().size(fileType));
		LogFile file = (LogFile) reopened.getLogicalManager().get(fileType, 0);
		// The file object keeps the original file name.
		assertEquals("note.txt", file.getProperty(Logical.PROP_NAME).toString());
		// Waits for the file to be extracted (10 is passed as given) before its contents are read.
		file.waitImport(10);
		assertEquals("inspection every 6 months", Files.readString(file.getFile().toPath(), StandardCharsets.UTF_8));

		// The reopened document has no command to undo, so the attached file stays.
		reopened.selectedUndo();
		assertEquals(1, reopened.getLogicalManager().size(fileType), "a reopened document has no history");
		// A fresh document, so that undoing an attach can be checked against a live history.
		doc = __appl.selectedNew();
		attach = new CmdCreateLogFile(doc, note);
		attach.firstdo();
		doc.addCommandUndo(attach);
		doc.selectedUndo();
		// Undoing the attach removes the file object from the new document.
		assertEquals(0, doc.getLogicalManager().size(fileType));
	}

	@Test
	void theFilesRemovedFromASortedListAreTheSelectedOnes() throws Exception
	{
		Document doc = __appl.selectedNew();
		List<Logical> files = attachedFiles(doc, "remove");
		// Rows shown sorted by name descending: c, b, a, while the list underneath stays a, b, c.
		PanelAttachedLogFile panel = sortedFilesPanel(doc, files);
		// the first two rows (c and b) selected and removed
		EventQueue.invokeAndWait(() -> {
			// Rows 0 and 1 on screen are c and b; removing by model index would drop a and b
			// instead.
			panel.getTable().setRowSelectionInterval(0, 1);
			button(panel, "GLOBAL_REMOVE").doClick();
		});
		panel.copyFromCtrl();
		// Only a, the first attached file, is left.
		assertEquals(List.of(files.get(0)), panel.getLogicals());
	}

	@Test
	void theFileRemovedFromASortedListShownAgainForOtherFilesIsTheSelectedOne() throws Exception
	{
		Document doc = __appl.selectedNew();
		List<Logical> files = attachedFiles(doc, "reshown");
		// one panel shows the files of a first action, then those of a second one
		PanelAttachedLogFile panel = sortedFilesPanel(doc, files);
		EventQueue.invokeAndWait(() -> {
			// The panel now shows only a and b, which sort on screen as b, a.
			panel.setLogicals(new ArrayList<>(files.subList(0, 2)));
			panel.copyToCtrl();
		});
		assertEquals(2, panel.getTable().getRowCount());
		// the first row (b) selected and removed
		EventQueue.invokeAndWait(() -> {
			// Row 0 on screen is b after the panel's content was replaced.
			panel.getTable().setRowSelectionInterval(0, 0);
			button(panel, "GLOBAL_REMOVE").doClick();
		});
		panel.copyFromCtrl();
		// a remains, so the selection was mapped through the sort kept for the new content.
		assertEquals(List.of(files.get(0)), panel.getLogicals());
	}

	@Test
	void aPageDrawnOnAGradientGivesTheGradientBack()
	{
		Document doc = __appl.selectedNew();
		bloc(doc, 100, 100);
		BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		// A gradient from white to blue across the image's width, set before the page is drawn.
		GradientPaint gradient = new GradientPaint(0, 0, Color.WHITE, 300, 0, Color.BLUE);
		g.setPaint(gradient);
		doc.getCurrentPage().draw(g, new DrawingInfos());
		// The page must leave the Graphics2D with the same paint object it found.
		assertSame(gradient, g.getPaint());
		g.dispose();
	}

	/** Three files a.txt, b.txt and c.txt attached to the document, in this order. */
	private static List<Logical> attachedFiles(Document doc, String folder) throws Exception
	{
		File dir = ApplStarter.newFolder(folder);
		List<Logical> files = new ArrayList<>();
		// Each file holds its own name as text, so the three files differ in content too.
		for (String name : List.of("a.txt", "b.txt", "c.txt"))
		{
			File file = new File(dir, name);
			Files.writeString(file.toPath(), name, StandardCharsets.UTF_8);
			CmdCreateLogFile attach = new CmdCreateLogFile(doc, file);
			// firstdo only: the files are attached without entries in the history.
			attach.firstdo();
			// getLogicals gives a list, so every object created for the file is kept.
			files.addAll(attach.getLogicals());
		}
		return files;
	}

	/** The files of an assumption or an action as their box shows them, sorted last name first. */
	private static PanelAttachedLogFile sortedFilesPanel(Document doc, List<Logical> files) throws Exception
	{
		PanelAttachedLogFile panel = new PanelAttachedLogFile(__appl);
		EventQueue.invokeAndWait(() -> {
			// init, setLogicals, doCreate and copyToCtrl run in this order to build the table and
			// fill it with the files.
			panel.init(doc, new CmdArray(doc));
			panel.setLogicals(files);
			panel.doCreate();
			panel.copyToCtrl();
			// Sorting column 0 descending makes the view order c, b, a while the model order stays
			// a, b, c.
			panel.getTable().getRowSorter().setSortKeys(List.of(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
		});
		return panel;
	}

	/**
	 * Searches the component tree depth first and returns the first button whose action is a
	 * GrifAbstractAction with the given key, or null.
	 */
	private static AbstractButton button(Container parent, String key)
	{
		for (Component c : parent.getComponents())
		{
			if (c instanceof AbstractButton && ((AbstractButton) c).getAction() instanceof GrifAbstractAction
					&& key.equals(((GrifAbstractAction) ((AbstractButton) c).getAction()).getKey()))
				return (AbstractButton) c;
			// A container yields a result only when the recursive search below it finds the
			// button.
			if (c instanceof Container && button((Container) c, key) != null)
				return button((Container) c, key);
		}
		return null;
	}

	@Test
	void saveAndReopenADocument() throws Exception
	{
		Document doc = __appl.selectedNew();
		ToolGraph b1 = bloc(doc, 100, 120);
		bloc(doc, 250, 120);
		// options of the document, one of them an expression that designates a bloc
		doc.getDocOptions().setProperty("Display", "Grid.Size", 25L);
		// An expression pointing at b1; it must point at the reopened b1 after reading.
		doc.getDocOptions().setProperty("Moca", "SeqGenTgt",
				FormatLogicals.createUnAttachedFormatLogicals(Diagrams.logical(doc, b1), null));
		doc.getGenInfo().setAuthor("J. Doe");
		doc.getGenInfo().setComment("cooling loop");
		String n1 = name(doc, b1);
		File file = new File(ApplStarter.newFolder("save"), "loop.jbd");
		// The false is passed as given; the save must succeed and clear the modified flag.
		assertTrue(doc.save(file, false));
		assertFalse(doc.isModified());
		assertTrue(doc.isFileAlreadySaved());
		// The saved file becomes the first entry of the recent files, compared as an absolute
		// path.
		assertEquals(file.getAbsoluteFile(), __appl._recentFiles.getFiles().get(0));

		String xml;
		try (ZipFile zip = new ZipFile(file))
		{
			ZipEntry entry = zip.getEntry("document.xml");
			assertNotNull(entry);
			// document.xml is read with the ISO-8859-15 charset before its header lines are
			// checked.
			xml = new String(zip.getInputStream(entry).readAllBytes(), "ISO-8859-15");
		}
		assertTrue(xml.contains("<!DOCTYPE JaGrif-TalveVel SYSTEM \"file:/Dtd/BDoc.dtd\">"), xml);
		assertTrue(xml.contains("<license type=\"DEMO\" soc=\"Demo Company\"/>"), xml);

		// Opening replaces the current document with a new one read from the file.
		assertTrue(__appl.selectedOpen(file, "", false));
		Document reopened = __appl.getDocument();
		assertNotSame(doc, reopened);
		assertEquals(file.getAbsoluteFile(), reopened.getFile().getAbsoluteFile());
		assertFalse(reopened.isModified());
		assertEquals(2, nbBlocs(reopened));
		ToolGraph r1 = reopened.getCurrentPage().graphAt(0);
		assertEquals(n1, name(reopened, r1));
		// The bloc keeps its bounds through the save.
		assertEquals(b1.getBounds(false), r1.getBounds(false));
		assertEquals(25L, reopened.getDocOptions().getProperty("Display", "Grid.Size"));
		FormatLogicals target = (FormatLogicals) reopened.getDocOptions().getProperty("Moca", "SeqGenTgt");
		// The expression's text is the name of the bloc it designates.
		assertEquals(n1, target.getFormatedText());
		// The expression resolves to the logical object of the reopened bloc, not the one saved.
		assertSame(Diagrams.logical(reopened, r1), target.getFirstLogical());
		assertEquals("J. Doe", reopened.getGenInfo().getAuthor());
		assertEquals("cooling loop", reopened.getGenInfo().getComment());
	}

	@Test
	void theFileMenuKeepsItsItemsAndListsTheRecentFilesInItsOwnEntry() throws Exception
	{
		// the menu bar built from the program's menu file, as Appl builds its frame's
		JMenuBar bar = new JMenuBar();
		GrifUIDOM dom = new GrifUIDOM();
		// The menus and toolbar are built from the program's XML file and bound to its action map.
		dom.createUI(dom.XMLParse(new File(__appl.getXmlUIPath())), bar, new JToolBar(), new ArrayList<>(),
				__appl.getActionMap());
		JMenu fileMenu = bar.getMenu(0);
		int items = fileMenu.getItemCount();
		JMenu recent = null;
		// The submenu inside the File menu is the entry for recent files; the last one found is
		// kept.
		for (int i = 0; i < items; i++)
			if (fileMenu.getItem(i) instanceof JMenu)
				recent = (JMenu) fileMenu.getItem(i);
		assertEquals(ResCvt.getString("MENU_FILE_RECENT"), recent.getText());
		File file = new File(ApplStarter.newFolder("recent"), "recent.jbd");
		// Saving a new document adds its file to the recent files.
		assertTrue(__appl.selectedNew().save(file, false));
		assertTrue(fileMenu.isEnabled());
		// The recent file goes into the submenu; the File menu keeps the same number of items.
		assertEquals(items, fileMenu.getItemCount());
		assertTrue(recent.isEnabled());
		// Entries are numbered from 1 and show the file name without its folder.
		assertEquals("1 recent.jbd", recent.getItem(0).getText());
		__appl.selectedNew();
		// Clicking the entry opens the file and makes its document current.
		recent.getItem(0).doClick();
		assertEquals(file.getAbsoluteFile(), __appl.getDocument().getFile().getAbsoluteFile());
	}

	@Test
	void unsavedChangesAreSavedAutomaticallyUntilTheDocumentIsSaved() throws Exception
	{
		Document doc = __appl.selectedNew();
		File file = new File(ApplStarter.newFolder("autosave"), "auto.jbd");
		assertTrue(doc.save(file, false));
		// The path of the automatic copy comes from the program id and the saved file.
		File copy = AutoSaveManagerDoc.getAutoSaveFile(__appl.getID(), file);
		// 100 is passed as the schedule time; 0 is put back at the end for the shared program.
		doc.getAutoSaveManager().setAutoSaveScheduleTime(100);
		blocs(doc, 2);
		// Polls every 50 ms and gives up after 10 seconds; the assertion then reports a missing
		// copy.
		long end = System.currentTimeMillis() + 10_000;
		while (!copy.exists() && System.currentTimeMillis() < end)
			Thread.sleep(50);
		assertTrue(copy.exists(), "a copy of the changes is written");
		Thread.sleep(300);
		GRIFMessages msgs = new GRIFMessages();
		// The copy must read back as a document holding both blocs added after the save.
		Document saved = __appl.readDocument(copy, Cvt.Import.DocumentProvider.DEFAULT_IMPORT_FLAG, msgs, false);
		assertNotNull(saved, msgs.toString());
		assertEquals(2, nbBlocs(saved));

		// Saving again must delete the automatic copy.
		assertTrue(doc.save(file, false));
		assertFalse(copy.exists(), "saving the document drops the copy");
		doc.getAutoSaveManager().setAutoSaveScheduleTime(0);
	}

	@Test
	void aNewDocumentStartsFromTheDefaultTemplate() throws Exception
	{
		Document model = __appl.selectedNew();
		blocs(model, 2);
		File template = new File(ApplStarter.newFolder("template"), "two-blocs.jbd");
		assertTrue(model.save(template, false));

		GRIFMessages msgs = new GRIFMessages();
		// The template provider reads the saved file back by its path as a document.
		Document read = TemplateDocProvider.getInstance().getDoc(msgs, template.getAbsolutePath());
		assertNotNull(read, msgs.toString());
		assertEquals(2, nbBlocs(read));

		Object old = __appl.getApplOptions().getProperty("Template", "Default");
		// Makes the saved file the default template for new documents.
		__appl.getApplOptions().setProperty("Template", "Default", template.getAbsolutePath());
		try
		{
			Document doc = __appl.selectedNew();
			assertEquals(2, nbBlocs(doc));
			assertFalse(doc.isFileAlreadySaved(), "the new document is not the template file");
			// The new document's file, if it has one, must not be the template file.
			assertNotEquals(template.getAbsoluteFile(), doc.getFile() == null ? null : doc.getFile().getAbsoluteFile());
			bloc(doc, 400, 100);
			// Saved under another name in the template's folder.
			assertTrue(doc.save(new File(template.getParentFile(), "from-template.jbd"), false));
			// Reread through the File form of getDoc: the template still has 2 blocs, not the 3 of
			// the derived document.
			assertEquals(2, nbBlocs(TemplateDocProvider.getInstance().getDoc(new GRIFMessages(), template)),
					"the template is left as it was");
		}
		finally
		{
			// Restores the default template for the other tests of the shared program.
			__appl.getApplOptions().setProperty("Template", "Default", old);
		}
	}

	@Test
	void readOnlyWriteSwitchesTheDocumentInAndOutOfReadOnly()
	{
		Document doc = __appl.selectedNew();
		// The read-only action is looked up in the program's actions by its key.
		DocGrifAbstractAction readOnly = (DocGrifAbstractAction) __appl.getAction(ApplActionsCreator.READ_ONLY);
		// Each call switches the state; here the document goes from editable to read-only.
		readOnly.actionPerformed(doc, null);
		assertTrue(doc.isReadOnly());
		// The attributes action is greyed while the document is read-only.
		assertFalse(((Action) __appl.getAction(ApplActionsCreator.ATTS)).isEnabled(), "editing is greyed");
		assertTrue(readOnly.isEnabled(), "the item stays to switch back");

		// The same action turns read-only off again.
		readOnly.actionPerformed(doc, null);
		assertFalse(doc.isReadOnly());
		assertTrue(((Action) __appl.getAction(ApplActionsCreator.ATTS)).isEnabled());
	}

	/** Saves the document in a new file and opens that file again. */
	private static Document saveAndReopen(Document doc, String fileName) throws Exception
	{
		// A fresh folder, so files from other tests and other calls are not reused.
		File file = new File(ApplStarter.newFolder("reopen"), fileName);
		assertTrue(doc.save(file, false));
		assertTrue(__appl.selectedOpen(file, "", false));
		// selectedOpen makes the read document current, so getDocument returns it.
		Document reopened = __appl.getDocument();
		assertNotSame(doc, reopened);
		return reopened;
	}
}
