package Petro.Export;

import Cvt.Document;
import Cvt.Graphic.GraphManager;
import Cvt.Graphic.Group;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Graphic.ToolGroup;
import Cvt.Logical.Logical;

import Petri12.Doc.QNetManager;
import Petri12.QDoc;

import Petro.Doc.PetroDoc;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tree of the pages of the exported network: each page and each group of the Petro document gets
 * a page (or a group) of the same name and at the same place in the network, so that the path of a
 * page of the network is the path of the Petro page ("\Page1\Area2"). Each page of the network
 * receiving components gets a group "Supervisors" for the supervisors of its components; the
 * profiles of the variables go in a group "Profiles" of the first page.
 * <p>
 * The factory belongs to the export data of a Petro document and is used again from one export to
 * the next ({@link #clear()} between them).
 */
public class OPagesAndGroupsExport {

	/** Name of the groups of supervisors. */
	public static final String SUPERVISORS_GROUP_NAME = "Supervisors";
	/** Name of the group of the profiles of the variables. */
	public static final String PROFILES_GROUP_NAME = "Profiles";

	/** Space between the tools placed by the layout of the supervisors. */
	private static final double LAYOUT_DX = 80.0;
	private static final double LAYOUT_DY = 60.0;
	private static final int LAYOUT_COLUMNS = 10;

	/** Page of the Petro document to its page in the network. */
	private final Map<Page, Page> _pages = new HashMap<>();
	/** Page of the network to its group of supervisors. */
	private final Map<Page, Page> _supervisors = new LinkedHashMap<>();
	private Page _profilesPage;
	private Page _firstPage;
	private QDoc _qDoc;
	private boolean _exportToPetriFile = true;

	/** Forgets the pages of the previous export. */
	public void clear() {
		_pages.clear();
		_supervisors.clear();
		_profilesPage = null;
		_firstPage = null;
		_qDoc = null;
	}

	/**
	 * True when the network is written to a file; the groups of supervisors are then laid out
	 * ({@link #supervisorAutoLayout(QNetManager)}).
	 */
	public void setExportToPetriFile(final boolean exportToPetriFile) {
		_exportToPetriFile = exportToPetriFile;
	}

	/**
	 * Creates in the network the pages and the groups of the Petro document. The first page of the
	 * network (created with it) stands for the first page of the document.
	 */
	public void createPages(final PetroDoc petroDoc, final QDoc qDoc) {
		// Starts from empty maps so pages and groups of a previous export never map to this
		// network.
		clear();
		_qDoc = qDoc;
		final GraphManager qGrph = qDoc.getGraphicManager();
		final List<Page> petroPages = petroDoc.getGraphicManager().getPages();
		// The first page of the network is its current page, else its page 0, and stays null when
		// the network has no page.
		Page qFirst = qDoc.getCurrentPage();
		if (qFirst == null && qGrph.getNbrPage() > 0)
			qFirst = qGrph.pageAt(0);
		_firstPage = qFirst;
		boolean first = true;
		for (Page petroPage : petroPages) {
			Page qPage;
			// The first Petro page reuses the existing first page and only renames it. Each later
			// page is new, takes the page info of the first one, and is added to the network.
			if (first && qFirst != null) {
				qPage = qFirst;
				qPage.setName(petroPage.getName());
			} else {
				qPage = new Page(qDoc);
				if (qFirst != null)
					qPage.copyPgInfo(qFirst);
				qPage.setName(petroPage.getName());
				qPage.copySize(petroPage);
				qGrph.addPage(qPage);
			}
			if (first && qFirst != null)
				qPage.copySize(petroPage);
			first = false;
			// Reached only when the network had no page: the first page created then becomes the
			// first page.
			if (_firstPage == null)
				_firstPage = qPage;
			_pages.put(petroPage, qPage);
			// The page is mapped before its groups so that getDstPage finds both the page and its
			// groups.
			createGroups(petroPage, qPage);
		}
		if (_firstPage != null)
			qDoc.setCurrentPage(_firstPage);
	}

	/** Creates in qPage a group for each group of petroPage, recursively. */
	private void createGroups(final Page petroPage, final Page qPage) {
		final Iterator<ToolGraph> it = petroPage.iterator();
		final List<ToolGroup> groups = new ArrayList<>();
		while (it.hasNext()) {
			final ToolGraph tg = it.next();
			// Only tools holding a group count; a ToolGroup whose group is null is skipped.
			if (tg instanceof ToolGroup && ((ToolGroup) tg).getGroup() != null)
				groups.add((ToolGroup) tg);
		}
		for (ToolGroup toolGroup : groups) {
			final Group petroGroup = toolGroup.getGroup();
			final CmdCreateGroupEmptyQ cmd = new CmdCreateGroupEmptyQ(_qDoc, petroGroup.getName(), toolGroup.getCoord());
			cmd.setCurrentPage(qPage);
			cmd.firstdo();
			final Group qGroup = cmd.getCreatedGroup();
			// When the group cannot be created, its subgroups are skipped too. Data whose graphic
			// lies inside it then go to the first page (getDstPage).
			if (qGroup == null)
				continue;
			qGroup.copySize(petroGroup);
			// A group is a page, so graphics whose parent page is the Petro group resolve to the
			// new group.
			_pages.put(petroGroup, qGroup);
			createGroups(petroGroup, qGroup);
		}
	}

	/**
	 * The page of the network where the data of the Petro document go: the page standing for the
	 * page of its graphic, the first page when it has no graphic.
	 */
	public Page getDstPage(final Logical log, final PetroDoc petroDoc) {
		final ToolGraph tg = petroDoc.getMediator().getGraph(log);
		if (tg != null) {
			// The parent page of the graphic may be a page or a group; both are keys of _pages.
			final Page page = _pages.get(tg.getParentPage());
			if (page != null)
				return page;
		}
		return getFirstPage();
	}

	private Page getFirstPage() {
		// Without createPages, the first page falls back to the current page of the network and is
		// kept from then on.
		if (_firstPage == null && _qDoc != null)
			_firstPage = _qDoc.getCurrentPage();
		return _firstPage;
	}

	/**
	 * The group of the supervisors of the page, created (at the first free place of the page) the
	 * first time it is asked.
	 */
	public Page getSupervisorsPage(final QDoc qDoc, final Page page) {
		return getSupervisorsPage(qDoc, page, null);
	}

	/**
	 * The group of the supervisors of the page; when it does not exist yet, it is created at the
	 * position pos of the page (at the first free place of the page when pos is null).
	 */
	public Page getSupervisorsPage(final Document doc, final Page page, final Point2D pos) {
		final QDoc qDoc = (QDoc) doc;
		if (_qDoc == null)
			_qDoc = qDoc;
		// A null page means the first page, or the current page when no first page is known.
		final Page dst = page == null ? (_firstPage != null ? _firstPage : qDoc.getCurrentPage()) : page;
		Page supervisors = _supervisors.get(dst);
		if (supervisors == null) {
			// There is one group of supervisors per page. pos only matters when the group is
			// created; later calls with another pos get the existing group.
			final CmdCreateGroupEmptyQ cmd = new CmdCreateGroupEmptyQ(qDoc, SUPERVISORS_GROUP_NAME, pos != null ? pos : dst.findAvailablePlace());
			cmd.setCurrentPage(dst);
			cmd.firstdo();
			supervisors = cmd.getCreatedGroup();
			// Nothing is cached on failure, so the next call tries to create the group again; the
			// supervisors meanwhile go on the page itself.
			if (supervisors == null)
				return dst;
			_supervisors.put(dst, supervisors);
		}
		return supervisors;
	}

	/** Every group of supervisors created. */
	public Collection<Page> getSupervisorsPage(final QDoc qDoc) {
		// A copy, in the order the groups were created.
		return new ArrayList<>(_supervisors.values());
	}

	/** The group receiving the profiles of the variables, on the first page. */
	public Page getProfilesPage(final QDoc qDoc) {
		if (_profilesPage == null) {
			if (_qDoc == null)
				_qDoc = qDoc;
			final Page first = getFirstPage() != null ? getFirstPage() : qDoc.getCurrentPage();
			final CmdCreateGroupEmptyQ cmd = new CmdCreateGroupEmptyQ(qDoc, PROFILES_GROUP_NAME, first.findAvailablePlace());
			cmd.setCurrentPage(first);
			cmd.firstdo();
			// Unlike the supervisors, a failed creation is cached: the first page itself then
			// receives the profiles and no new attempt is made.
			_profilesPage = cmd.getCreatedGroup() != null ? cmd.getCreatedGroup() : first;
		}
		return _profilesPage;
	}

	/**
	 * Lays out the tools of each group of supervisors on a grid, in the order they were created,
	 * so that they do not overlap.
	 */
	public void supervisorAutoLayout(final QNetManager qMng) {
		// LinkedHashMap keeps the groups in creation order.
		for (Page supervisors : _supervisors.values()) {
			final List<ToolGraph> tools = new ArrayList<>();
			final Iterator<ToolGraph> it = supervisors.iterator();
			while (it.hasNext())
				tools.add(it.next());
			for (int i = 0; i < tools.size(); i++) {
				// Ten tools per row, each in the middle of an 80 x 60 cell. For example, tool 12
				// is in column 2, row 1: x = 40 + 160 = 200, y = 30 + 60 = 90.
				final double x = LAYOUT_DX / 2 + (i % LAYOUT_COLUMNS) * LAYOUT_DX;
				final double y = LAYOUT_DY / 2 + (i / LAYOUT_COLUMNS) * LAYOUT_DY;
				tools.get(i).setCoord(new Point2D.Double(x, y));
			}
			// The group is fitted to its tools only when the network is written to a file.
			if (_exportToPetriFile)
				Petri12ToolFactory.fitPageSize(supervisors);
		}
	}
}
