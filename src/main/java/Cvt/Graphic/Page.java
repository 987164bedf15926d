package Cvt.Graphic;

import Cvt.Arbo.CvtTreeNode;
import Cvt.Document;
import Cvt.Export.Pdf.DrawingInfosPdf;
import Cvt.Export.PrintOptions;
import Cvt.Import.XMLHelperReader;
import Cvt.Logical.DataManager;
import Cvt.Logical.DataManagerTypes;
import Cvt.Res.ResCvt;

import Util.Bean.CvtCloneable;
import Util.CvtDesktop;
import Util.Graphics.AntiAliasingUtility;
import Util.Graphics.CvtGraphicsState;
import Util.Graphics.FontManager;
import Util.Graphics.ProxyPrintGraphics2D;
import Util.IO.IndentWriter;
import Util.NameGenerator;
import Util.UniqFlag;
import Util.Xml.XMLEscape;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.tree.TreeNode;

import org.xml.sax.SAXParseException;

public class Page implements Collection<ToolGraph>, Iterable<ToolGraph>, Printable, CvtCloneable, CvtTreeNode {
	public static final int FACTORY_WIDTH = 1200;
	public static final int FACTORY_HEIGHT = 850;

	private final ArrayList<ToolGraph> _graphList = new ArrayList<>();
	private Document _doc;
	private String _name;
	private Dimension _size;
	private double _defZoom = 1.0;

	protected transient PageFormat _pageFormat = null;

	private int _mngType = 0;
	public static final int DEFAULT_PAGE_TYPE = 0;
	private int _pgtype = Page.DEFAULT_PAGE_TYPE;

	public static final String PATH_SEPARATOR = "\\";

	/**
	 * Constructs a page numbered after the existing pages of the document
	 */
	public Page(Document parent) {
		this(parent, -1);
	}

	/**
	 * Constructs a page with a choosed id
	 * 
	 * @param parent     Document linked
	 * @param pageNumber Number used in the name, -1 for the next free one
	 */
	public Page(Document parent, int pageNumber) {
		// The default name is the document prefix followed by the number; with -1 it is one more
		// than the current page count, which may repeat a name if pages were removed.
		_doc = parent;
		if (pageNumber == -1) {
			pageNumber = _doc.getPages().size() + 1;
		}

		_name = _doc.getPagePrefix() + pageNumber;
		setSize(new Dimension(getParentDoc().getStandardSizePage()));
	}

	/**
	 * @return la page parente de celle-ci
	 */
	public Page getParentPage() {
		return null;
	}

	@Override
	public Object clone() {
		assert false;
		Page page = new Page(_doc);
		page.copy(this);
		return page;
	}

	/**
	 * Copie tout le contenu de la page src <br>
	 * <b>Before operation, be sure the parentDoc is stored<b>
	 *
	 * @param src source de copie
	 */
	protected void copy(Page src) {
		copyPgInfo(src);
		copyGraphs(src);
	}

	/**
	 * Copie uniquement les dimensions de la page src
	 * 
	 * @param src source de copie
	 */
	public void copySize(Page src) {
		_defZoom = src._defZoom;
		setSize(src.getSize());
	}

	/**
	 * Copie le nom, le zoom et les dimensions de la page src
	 * 
	 * @param src source de copie
	 */
	public void copyPgInfo(Page src) {
		_name = src._name;
		_defZoom = src._defZoom;
		_mngType = src._mngType;
		_pgtype = src._pgtype;
		setSize(src.getSize());
	}

	/**
	 * Copie les graphiques de src
	 * 
	 * @param src
	 */
	public void copyGraphs(Page src) {
		// Clones are added before their parent page is set, so add listeners see the clone while
		// it still points to its old page.
		Iterator i = src.iterator();
		while (i.hasNext()) {
			ToolGraph grf = (ToolGraph) i.next();
			ToolGraph clone = (ToolGraph) grf.clone();
			add(clone);
			clone.setParentPage(this);
		}
	}

	/**
	 * Only the links are cut here: graphs stay in the list, and groups are emptied recursively
	 * before the document link is dropped.
	 */
	public void trash() {
		Iterator i = iterator();
		while (i.hasNext()) {
			ToolGraph grf = (ToolGraph) i.next();
			if (grf == null) {
				continue;
			}
			if (grf instanceof ToolGroup) {
				((ToolGroup) grf).getGroup().trash();
			}
			grf.setParentDoc(null);
			grf.setParentPage(null);
		}
		_doc = null;
	}

	protected String getPageId() {
		return String.valueOf(UniqFlag.get());
	}

	/** @return name equals the name of this page */
	public final boolean isConflicting(String name) {
		if (_name.equals(name)) {
			return true;
		}

		return false;
	}

	public void writeExternalXML(IndentWriter out) throws IOException {
		out.write("<page id=\"");
		out.write(getPageId());
		out.write("\" name=\"");
		out.write(XMLEscape.toXML(getName()));
		out.write("\" w=\"");
		out.write(String.valueOf(getSize().getWidth()));
		out.write("\" h=\"");
		out.write(String.valueOf(getSize().getHeight()));
		// Default values (zoom 1.0, manager type 0, default page type) are left out;
		// readExternalXML has to map missing attributes back to those defaults.
		if (_defZoom != 1.0) {
			out.write("\" coef=\"");
			out.write(String.valueOf(_defZoom));
		}

		int type = getMngType();
		if (type != 0) {
			out.write("\" mngtype=\"");
			out.write(String.valueOf(type));
		}

		int pgtype = getPageType();
		if (pgtype != Page.DEFAULT_PAGE_TYPE) {
			out.write("\" pgtype=\"");
			out.write(String.valueOf(pgtype));
		}
		out.write("\">");
		out.write("\n");
		out.addIndent(1);

		// Graphs are written in creation order rather than list order, so the list order itself is
		// not stored in the XML.
		List<ToolGraph> sortedTools = new ArrayList<>();
		sortedTools.addAll(_graphList);
		Collections.sort(sortedTools, new Comparator<ToolGraph>() {
			@Override
			public int compare(ToolGraph o1, ToolGraph o2) {
				return Long.compare(o1.getCreateIdx(), o2.getCreateIdx());
			}
		});

		for (ToolGraph curGrf : sortedTools) {
			curGrf.writeExternalXML(out);
			out.write("\n");
		}

		out.addIndent(-1);
		out.write("</page>");
	}

	@SuppressWarnings("rawtypes")
	public void readExternalXML(Map attMap, XMLHelperReader helper) throws SAXParseException {
		String st = (String) attMap.get("name");
		if ((st != null) && (!st.equals(""))) {
			setName(st);
		} else {
			setName("Page " + String.valueOf(_doc.getPages().size()));
		}

		double h = 0;
		double w = 0;
		// A missing or unreadable size leaves w or h at 0, which falls back to the document's
		// standard page size below.
		try {
			w = Double.parseDouble(attMap.get("w").toString());
			h = Double.parseDouble(attMap.get("h").toString());
		} catch (Exception e) {
		}

		if ((w == 0) || (h == 0)) { // Anciens schémas
			setSize(helper.getDoc().getStandardSizePage());
		} else {
			setSize(new Dimension((int) w, (int) h));
		}

		// Coef
		String coefSt = (String) attMap.get("coef");
		// A zoom that is unreadable or not strictly positive rejects the whole file, unlike a bad
		// size.
		if (coefSt != null) {
			double coef = 0;
			try {
				coef = Double.parseDouble(coefSt);
				if (coef <= 0) {
					throw new NumberFormatException();
				}

				_defZoom = coef;
			} catch (NumberFormatException e) {
				throw new SAXParseException("Invalid page coef", helper.getLocator());
			}
		}

		// Files before base DTD version 8 have no mngtype attribute, so it is derived from the
		// document type; pgtype is only read from version 9 on and otherwise keeps its current
		// value.
		if ((helper.getBaseDtdVersion() < 8)) { // Ancien format
			_mngType = DataManagerTypes.getManagerTypeForDocType(helper.getDocType());
		} else { // Actuel
			_mngType = helper.getLongAttribut(attMap, "mngtype").intValue();
		}

		if ((helper.getBaseDtdVersion() >= 9)) { // Actuel
			_pgtype = helper.getLongAttribut(attMap, "pgtype").intValue();
		}
	}

	protected String getXMLType() {
		return "page";
	}

	/** Dumping purpose */
	public void dump(IndentWriter wr) throws IOException {
		wr.write(getClass().getSimpleName());
		wr.write(":");
		wr.write(String.valueOf(hashCode()));
		wr.write(" name=");
		wr.write(_name != null ? _name : "null");
		wr.write(" doc=");
		wr.write(_doc != null ? String.valueOf(_doc.hashCode()) : "null");
		wr.write("\n");
		Iterator<ToolGraph> grfs = iterator();
		while (grfs.hasNext()) {
			ToolGraph curGrf = grfs.next();
			if (curGrf == null) {
				wr.write("nullGraph\n");
			} else {
				curGrf.dump(wr);
				wr.write("\n");
				if (curGrf instanceof ToolGroup) {
					wr.addIndent(1);
					Page pg = ((ToolGroup) curGrf).getGroup();
					if (pg == null) {
						wr.write("PageNull");
					} else {
						pg.dump(wr);
					}
					wr.addIndent(-1);
				}
			}
		}
	}

	/** Identity equality */
	@Override
	public final boolean equals(Object obj) {
		return this == obj;
	}

	/**
	 * @return le document parent
	 */
	public Document getParentDoc() {
		return _doc;
	}

	public void setParentDoc(Document doc) {
		_doc = doc;
	}

	/**
	 * @return the pageName
	 */
	public String getName() {
		return _name;
	}

	public void getFullName(StringBuffer sb) {
		sb.append(_name);
	}

	public String getFullName() {
		StringBuffer sb = new StringBuffer();
		getFullName(sb);
		return sb.toString();
	}

	/**
	 * @return la page racine en rapport avec celle-ci
	 */
	public Page getRootPage() {
		return this;
	}

	/**
	 * Teste si this est pageAInspecter, ou bien si son existence implique ses
	 * parents
	 */
	public boolean isParentPageOf(Page possibleSon) {
		// A page counts as its own parent. Otherwise the chain of group owners is followed upward
		// until it reaches this page or a page that is not a Group.
		if (this == possibleSon) {
			return true;
		}

		if (possibleSon instanceof Group) {
			ToolGroup toolGrpSon = ((Group) possibleSon).getToolGroup();
			if (toolGrpSon.getParentPage() == this) {
				return true;
			} else {
				return isParentPageOf(toolGrpSon.getParentPage());
			}
		} else {
			return false;
		}
	}

	/**
	 * @return l'arboresence complète de la page
	 */
	public final String getPath() {
		// A root page returns just the separator and its name; sub-pages prepend their parent's
		// path.
		String me = PATH_SEPARATOR + getName();
		if (getRootPage() != this) {
			return getParentPage().getPath() + me;
		} else {
			return me;
		}
	}

	/**
	 * @return l'arboresence complète de la page
	 */
	public final String[] getPath(String[] path) {
		String me = getName();
		if (getRootPage() != this) {
			path = getParentPage().getPath(path);
		}

		path = Arrays.copyOf(path, path.length + 1);
		path[path.length - 1] = me;

		return path;
	}

	/**
	 * @return les pages depuis la racine jusqu'à celle-ci
	 */
	public final List<Page> getPathList() {
		LinkedList<Page> path = new LinkedList<Page>();

		Page parent = this;
		path.add(this);
		while ((parent = parent.getParentPage()) != null) {
			path.addFirst(parent);
		}

		return path;
	}

	public final void getPagePathRec(LinkedList<Page> path) {

	}

	@Override
	public String toString() {
		return _name;
	}

	/**
	 * Set the new page name
	 *
	 * @param name
	 */
	public void setName(String name) {
		_name = name;
	}

	public Dimension getSize() {
		return new Dimension(_size);
	}

	/**
	 * The first Dimension given is kept by reference; after that its values are copied into it.
	 * getSize returns a copy, so callers cannot change the page size through it.
	 */
	public void setSize(Dimension dim) {
		if (_size == null) {
			_size = dim;
		} else {
			_size.setSize(dim);
		}
	}

	public void setZoom(double coef) {
		_defZoom = coef;
	}

	public double getZoom() {
		return _defZoom;
	}

	/**
	 * On retourne le nombre d'objet graphiques de la page, contenu des groupes
	 * compris
	 *
	 * @return le nombre d'objets graphiques
	 */
	public int getNbElements() {
		int nbElements = 0;
		Iterator i = graphicIterator();
		while (i.hasNext()) {
			i.next();
			nbElements++;
		}
		return nbElements;
	}

	/**
	 * Adds to the page the graphics elements of the group graphs
	 *
	 * @param graphs
	 * @return
	 */
	public boolean addGraphElements(List graphs) {
		Iterator i = graphs.iterator();
		while (i.hasNext()) {
			addGraph((ToolGraph) i.next());
		}
		return true;
	}

	/**
	 * Adds to the page the graphics elements of the group graphs
	 *
	 * @param graphs
	 * @return
	 */
	public boolean addGraphElements(Page graphs) {
		Iterator i = graphs.iterator();
		while (i.hasNext()) {
			addGraph((ToolGraph) i.next());
		}
		return true;
	}

	/**
	 * Adds the graph to the page
	 *
	 * @param pg
	 */
	public void addGraph(ToolGraph pg) {
		add(pg);
	}

	/**
	 * @return le graphic si existant à l'index donné
	 */
	public ToolGraph graphAt(int index) {
		return get(index);
	}

	/**
	 * Draws tools in the page
	 *
	 * @param g
	 * @param drawingInfo
	 */
	public final void draw(Graphics2D g, DrawingInfos drawingInfo) {
		// A page taken out of its document by trash() draws nothing.
		if (_doc == null) {
			return;
		}

		g.setBackground(null);

		// Anchors are drawn first so every other graph paints over them. The graphics state is
		// restored after each graph so one graph's transform, clip or colour cannot reach the
		// next.
		CvtGraphicsState state = CvtGraphicsState.saveState(g);

		// Draw anchors first
		for (ToolGraph tg : _graphList) {
			if (tg != null && tg.isAnchor()) {
				tg.draw(g, drawingInfo);

				CvtGraphicsState.restoreState(g, state);
			}
		}

		for (ToolGraph tg : _graphList) {
			if (tg == null || tg.isAnchor()) {
				continue;
			}

			// Anchors ignore the selection-only flag and are always drawn.
			if (!drawingInfo.isSelectionOnly() || tg.isSelected()) {
				tg.draw(g, drawingInfo);

				// Restore state
				CvtGraphicsState.restoreState(g, state);
			}
		}
	}

	/**
	 * @return true si le point se trouve à l'intérieur de la page
	 */
	public boolean inside(int x, int y) {
		if ((x >= 0) && (y >= 0) && (x <= _size.width) && (y <= _size.height)) {
			return true;
		}
		return false;
	}

	/**
	 * Sets the pageformat for printing
	 *
	 * @param pageFormat
	 */
	public void setPageFormat(PageFormat pageFormat) {
		_pageFormat = pageFormat;
	}

	public PageFormat getPageFormat() {
		return _pageFormat;
	}

	/**
	 * Print the page border and title
	 *
	 * @param g      Graphic2D
	 * @param x      x location
	 * @param y      y location
	 * @param width  width size
	 * @param height height size
	 * @return false if the page has no document
	 */
	public boolean printPageBorder(Graphics2D g, int x, int y, int width, int height) {
		return printPageBorder(g, x, y, width, height, -1);
	}

	/**
	 * Print the page border and title
	 *
	 * @param g      Graphic2D
	 * @param x      x location
	 * @param y      y location
	 * @param width  width size
	 * @param height height size
	 * @return false if the page has no document
	 */
	public boolean printPageBorder(Graphics2D g, int x, int y, int width, int height, int pi) {
		Document doc = getParentDoc();
		if (doc == null) {
			return false;
		}

		PrintOptions options = doc.getPrintOptions();
		/*
		 * Border
		 */
		if (options.getDisplayBorder() == true) {
			g.draw(new Rectangle2D.Double(x, y, width, height));
		}

		/*
		 * Num page
		 */
		g.setFont(FontManager.addFont(9, 2));
		g.setColor(Color.black);

		if (options.getDisplayNumPage() == true) {
			String label = this.getPath();
			int labelHeight = (int) g.getFont().getLineMetrics(label, 0, label.length(), g.getFontRenderContext())
					.getAscent();
			int xLabel = x + 5;
			int yLabel = y + height - labelHeight;
			g.drawString(label, xLabel, yLabel);
		}

		return true;
	}

	@Override
	public int print(Graphics graphics, PageFormat pageFormat, int pi) throws PrinterException {
		// Fits the page into the imageable area keeping its aspect ratio: the smaller of the width
		// and height ratios wins and the spare space on the other axis is split evenly. Example:
		// 1200x850 page into 600x600 gives sc = 0.5 by width, 850*0.5 = 425, so dy = (600-425)/2 =
		// 87.
		Graphics2D img2d = (Graphics2D) graphics;
		int wPage = (int) pageFormat.getImageableWidth();
		int hPage = (int) pageFormat.getImageableHeight();

		// Scaling
		int dx = 0;
		int dy = 0;
		double sc = ((double) wPage) / _size.width;
		if (sc > ((double) hPage / _size.height)) {
			sc = ((double) hPage / _size.height);
			dx += (wPage - _size.width * sc) / 2d;
		} else {
			dy += (hPage - _size.height * sc) / 2d;
		}
		img2d.scale(sc, sc);

		// Draw border
		printPageBorder(img2d, 1, 1, (int) (wPage / sc) - 1, (int) (hPage / sc) - 1, pi);

		DrawingInfosPdf infos = new DrawingInfosPdf();
		infos.setOriginalPage(this);
		infos.setDrawSelectionBounds(false);
		infos.setPageFormat(pageFormat);
		infos.setScaleRatio(sc);
		draw(img2d, infos);

		return PAGE_EXISTS;
	}

	/**
	 * Returns an image of the page
	 * 
	 * @param selectedOnly
	 * @return
	 */
	public BufferedImage getImage(boolean selectedOnly, double zoom) {
		return getImage(selectedOnly, zoom, 0, true);
	}

	/**
	 * Returns an image of the page
	 * 
	 * @param selectedOnly
	 * @return
	 */
	public BufferedImage getImage(boolean selectedOnly, double zoom, int marge, boolean antialiasing) {
		// The page is printed depending only on its visible size
		Rectangle2D clip = getBoundsOfPage(selectedOnly);
		if ((clip == null) || (clip.isEmpty())) {
			return null;
		}

		// The margin is added only to width and height, but the translate below also moves the
		// content by the margin, so with marge > 0 the bottom and right edges can be cut off.
		clip.setFrame(clip.getX(), clip.getY(), clip.getWidth() + marge, clip.getHeight() + marge);
		int imgType = BufferedImage.TYPE_INT_ARGB_PRE;
		// On Java 11 and later an opaque RGB image is used; the white fill below supplies the
		// background.
		if (CvtDesktop.getJavaVersionRunning() >= 11) {
			imgType = BufferedImage.TYPE_INT_RGB;
		}

		BufferedImage image = new BufferedImage((int) (clip.getWidth() * zoom), (int) (clip.getHeight() * zoom),
				imgType);
		Graphics2D g2D = null;

		// Used for printing only selection
		if (selectedOnly) {
			g2D = new ProxyPrintGraphics2DForSelection(image.createGraphics(), null);
		} else {
			g2D = new ProxyPrintGraphics2D(image.createGraphics(), null);
		}

		AntiAliasingUtility.setAA(g2D, antialiasing, antialiasing);
		g2D.scale(zoom, zoom);
		g2D.setColor(Color.white);
		g2D.fill(new Rectangle2D.Double(0, 0, clip.getWidth(), clip.getHeight()));
		g2D.translate(marge - clip.getX(), marge - clip.getY());

		DrawingInfos drawingInfo = new DrawingInfos();
		drawingInfo.setOriginalPage(this);
		drawingInfo.setDrawSelectionBounds(false);
		drawingInfo.setSelectionOnly(selectedOnly);
		draw(g2D, drawingInfo);
		return image;
	}

	/**
	 * @return les dimensions de la partie utilisée de la page (et non de la page
	 *         entière)
	 */
	public Rectangle2D getBoundsOfPage(boolean selectedOnly) {
		Rectangle2D clip = null;

		Iterator i = iterator();
		while (i.hasNext()) {
			ToolGraph grf = (ToolGraph) i.next();
			if (selectedOnly == true) {
				if (grf.isSelected() == false) {
					continue;
				}
			}

			// The first bounds object is kept and grown with the others; no copy is made here,
			// unlike getAlignBoundsOfPage, which clones the first one.
			if (clip == null) {
				clip = grf.getBounds();
			} else {
				clip.add(grf.getBounds());
			}
		}

		// With no matching graph an empty rectangle is returned, which getImage turns into a null
		// image.
		if (clip == null) {
			return new Rectangle2D.Double(0, 0, 0, 0);
		}

		return clip;
	}

	public Rectangle2D getAlignBoundsOfPage(boolean selectedOnly) {
		Rectangle2D clip = null;

		Iterator i = iterator();
		while (i.hasNext()) {
			ToolGraph grf = (ToolGraph) i.next();
			if (selectedOnly == true) {
				if (grf.isSelected() == false) {
					continue;
				}
			}

			if (clip == null) {
				clip = (Rectangle2D) grf.getAlignBounds().clone();
			} else {
				clip.add(grf.getAlignBounds());
			}
		}

		// Unlike getBoundsOfPage, this returns null when no graph matches.
		return clip;
	}

	class PageEnumeration implements Iterator, Enumeration {
		Iterator gr;
		ArrayList grps;
		Object cur = null;

		public PageEnumeration() {
			grps = new ArrayList();
			goFirst();
		}

		protected void goFirst() {
			gr = iterator();
			// cur always holds the element that the next call returns, so hasNext is simply cur !=
			// null. A null entry in the list therefore ends the walk early.
			if (gr.hasNext())
				cur = gr.next();
		}

		/**
		 * Depth-first walk: after returning a ToolGroup, its group's children are visited before
		 * the next sibling. grps is a stack of iterators, the innermost last; exhausted ones are
		 * popped before the outer page iterator resumes.
		 */
		protected void goNext() {
			if (cur instanceof ToolGroup) {
				Page pge = ((ToolGroup) cur).getGroup();
				grps.add(pge.iterator());
			}

			while (grps.size() > 0) {
				Iterator last = (Iterator) grps.get(grps.size() - 1);
				if (last.hasNext()) {
					cur = last.next();
					return;
				}

				grps.remove(grps.size() - 1);
			}

			if (gr.hasNext())
				cur = gr.next();
			else
				cur = null;
		}

		@Override
		public boolean hasMoreElements() {
			return cur != null;
		}

		@Override
		public Object nextElement() {
			Object res = cur;
			goNext();
			return res;
		}

		@Override
		public boolean hasNext() {
			return cur != null;
		}

		@Override
		public Object next() {
			Object res = cur;
			goNext();
			return res;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Énumération récursive sur les graphiques de la page et de ses groupes
	 *
	 * @return l'énumération
	 */
	public Enumeration graphicEnumerator() {
		return new PageEnumeration();
	}

	/**
	 * Itérateur récursif sur les graphiques de la page et de ses groupes
	 *
	 * @return l'itérateur
	 */
	public Iterator graphicIterator() {
		return new PageEnumeration();
	}

	protected int _simulCpt = 0;

	/**
	 * A change of 0 resets the counter instead of adding to it.
	 */
	public void changeCpt(String key, int modif) {
		assert (key.equals("#Simul"));
		if (modif == 0)
			_simulCpt = 0;
		else
			_simulCpt += modif;
	}

	public int getCpt(String key) {
		assert (key.equals("#Simul"));
		return _simulCpt;
	}

	/** Sens horizontal */
	public static final int DIR_HORIZONTAL = 1;

	/** Sens vertical */
	public static final int DIR_VERTICAL = 2;

	/**
	 * Group graphs appear in the tree as their inner page, so getIndex maps a Group back to its
	 * ToolGroup to find the same slot.
	 */
	@Override
	public TreeNode getChildAt(int childIndex) {
		ToolGraph tg = get(childIndex);
		if (tg instanceof ToolGroup) {
			return ((ToolGroup) tg).getGroup();
		}

		return tg;
	}

	@Override
	public int getChildCount() {
		return size();
	}

	@Override
	public TreeNode getParent() {
		return getParentDoc().getGraphicManager();
	}

	@Override
	public int getIndex(TreeNode node) {
		if (node instanceof Group) {
			return indexOf(((Group) node).getToolGroup());
		}

		return indexOf(node);
	}

	@Override
	public boolean getAllowsChildren() {
		return true;
	}

	@Override
	public boolean isLeaf() {
		return false;
	}

	@Override
	public Enumeration children() {
		return Collections.enumeration(this);
	}

	@Override
	public Icon getDisplayedIcon() {
		Document doc = getParentDoc();
		if (doc != null) {
			return doc.getIcon(_mngType, _pgtype);
		}

		return null;
	}

	@Override
	public String getDisplayedName() {
		return toString();
	}

	/**
	 * Like add, this needs a parent document, since the graphic manager is reached through _doc;
	 * after trash() it fails.
	 */
	public int add(int index, ToolGraph element) {
		_graphList.add(index, element);
		_doc.getGraphicManager().fireGraphAdd(this, element);

		return index;
	}

	@Override
	public boolean add(ToolGraph e) {
		boolean res = _graphList.add(e);
		_doc.getGraphicManager().fireGraphAdd(this, e);

		return res;
	}

	public ToolGraph remove(int index) {
		assert ((index >= 0) && (index < _graphList.size()));
		ToolGraph old = _graphList.remove(index);
		_doc.getGraphicManager().fireGraphRemove(this, old, index);

		return old;
	}

	@Override
	public boolean remove(Object o) {
		int oldIndex = indexOf(o);
		if (oldIndex != -1) {
			remove(oldIndex);

			return true;
		}

		return false;
	}

	/**
	 * Setting past the end pads the list with null entries up to index, and the element is
	 * appended at index. Listeners hear a remove only for a replaced non-null graph and an add
	 * only for a non-null element.
	 */
	public ToolGraph set(int index, ToolGraph element) {
		ToolGraph res = null;
		if (_graphList.size() <= index) {
			// Filling list
			for (int i = _graphList.size(); i < index; i++) {
				_graphList.add(null);
			}

			_graphList.add(element);
		} else {
			res = this._graphList.set(index, element);
		}

		if (res != null) {
			_doc.getGraphicManager().fireGraphRemove(this, res, index);
		}

		if (element != null) {
			_doc.getGraphicManager().fireGraphAdd(this, element);
		}

		return res;
	}

	/**
	 * Unlike set, an occupied slot is shifted right rather than replaced, while a null placeholder
	 * is filled in place; no remove event is ever fired.
	 */
	public void insert(int index, ToolGraph element) {
		if (_graphList.size() <= index) {
			// Filling list
			for (int i = _graphList.size(); i < index; i++) {
				_graphList.add(null);
			}

			_graphList.add(element);
		} else {
			ToolGraph res = _graphList.get(index);
			if (res != null) {
				// On décale le précédent
				_graphList.add(index, element);
			} else {
				_graphList.set(index, element);
			}
		}

		if (element != null) {
			_doc.getGraphicManager().fireGraphAdd(this, element);
		}
	}

	/**
	 * Bulk changes fire one page-change event, and only when the graphic manager already holds
	 * this page, instead of one event per graph.
	 */
	@Override
	public void clear() {
		_graphList.clear();

		GraphManager grphManager = _doc.getGraphicManager();
		if (grphManager.contains(this)) {
			grphManager.firePageChange(this);
		}
	}

	@Override
	public boolean addAll(Collection<? extends ToolGraph> c) {
		boolean res = _graphList.addAll(c);

		GraphManager grphManager = _doc.getGraphicManager();
		if (grphManager.contains(this)) {
			grphManager.firePageChange(this);
		}

		return res;
	}

	public boolean addAll(int index, Collection<? extends ToolGraph> c) {
		boolean res = _graphList.addAll(index, c);

		GraphManager grphManager = _doc.getGraphicManager();
		if (grphManager.contains(this)) {
			grphManager.firePageChange(this);
		}

		return res;
	}

	public Point2D findAvailablePlace() {
		return findAvailablePlace(60, false);
	}

	/**
	 * Trouve un espace disponible sur une page pour ajouter une nouveau tool
	 * 
	 * @param gridSize         taille des cases pour le layout
	 * @param nullIfoutOfRange retour null si la taille de la page est dépassée
	 * @return un point d'ancrage pour ajouter un nouveau tool
	 */
	public Point2D findAvailablePlace(int gridSize, boolean nullIfoutOfRange) {
		return findAvailablePlace(gridSize, DIR_HORIZONTAL, nullIfoutOfRange, false);
	}

	/**
	 * Marks every grid cell touched by a ToolDraw as taken, then scans from cell 1 to count-2 so
	 * the first and last rows and columns are never chosen. Example: 1200x850 with gridSize 60
	 * gives 20 columns and 14 rows, so candidates are columns 1..18 and rows 1..12.
	 */
	public Point2D findAvailablePlace(int gridSize, int direction, boolean nullIfoutOfRange,
			boolean autoIncreasedSize) {
		// Initialize the grid
		assert !nullIfoutOfRange || !autoIncreasedSize;

		int ligne = (int) (_size.getHeight() / gridSize);
		int col = (int) (_size.getWidth() / gridSize);
		boolean[][] grid = new boolean[col][ligne];

		// Now place each existing place on the page
		for (ToolGraph tg : _graphList) {
			if (tg instanceof ToolDraw) {
				ToolDraw tdraw = (ToolDraw) tg;
				// Negative positions are clamped to 0 so start cells never index below the grid;
				// end cells past the grid are cut off by the loop bounds.
				double tdrawx = Math.max(0, tdraw.getX());
				double tdrawy = Math.max(0, tdraw.getY());

				int caseXDebut = (int) (tdrawx / gridSize);
				int caseYDebut = (int) (tdrawy / gridSize);
				int caseXFin = (int) ((tdrawx + tdraw.getWidth()) / gridSize);
				int caseYFin = (int) ((tdrawy + tdraw.getHeight()) / gridSize);

				for (int x = caseXDebut; (x <= caseXFin) && x < grid.length; x++) {
					// grid[0] is read here, which requires at least one column; this loop is only
					// reached when x < grid.length.
					for (int y = caseYDebut; ((y <= caseYFin) && (y < grid[0].length)); y++) {
						grid[x][y] = true;
					}
				}
			}
		}

		int x = -1;
		int y = -1;
		// Horizontal fills row by row, left to right; vertical fills column by column, top to
		// bottom. The break only leaves the inner loop, so x != -1 ends the outer one.
		if (direction == DIR_HORIZONTAL) {
			for (int i = 1; i < ligne - 1; i++) {
				for (int j = 1; j < col - 1; j++) {
					if (!grid[j][i]) {
						x = j * gridSize;
						y = i * gridSize;
						break;
					}
				}

				if (x != -1) {
					break;
				}
			}
		} else { // DIR_VERTICAL

			for (int j = 1; j < col - 1; j++) {
				for (int i = 1; i < ligne - 1; i++) {
					if (!grid[j][i]) {
						x = j * gridSize;
						y = i * gridSize;
						break;
					}
				}

				if (x != -1) {
					break;
				}
			}
		}

		// With no free cell the caller gets null, a page grown by 1.5 on each side and a new
		// search, or the fixed fallback point (gridSize, gridSize) that may overlap existing
		// tools.
		if (x == -1) { // Plus de place sur la page
			if (nullIfoutOfRange) {
				return null;
			} else {
				if (autoIncreasedSize) {
					// Each growth recurses until a free cell appears; for example 1200x850 becomes
					// 1800x1275.
					setSize(new Dimension((int) (_size.getWidth() * 1.5), (int) (_size.getHeight() * 1.5)));
					return findAvailablePlace(gridSize, direction, nullIfoutOfRange, autoIncreasedSize);
				} else {
					x = gridSize;
					y = gridSize;
				}
			}
		}

		return new Point2D.Double(x, y);
	}

	private final NameGenerator groupNameGenerator = new NameGenerator() {
		@Override
		public Object findByName(String newName) {
			for (ToolGraph toolGraph : Page.this) {
				if (toolGraph instanceof ToolGroup) {
					Group grp = ((ToolGroup) toolGraph).getGroup();
					if (grp.getName().equals(newName)) {
						return toolGraph;
					}
				}
			}

			return null;
		}

		@Override
		public boolean isCorrect(String name) {
			return true;
		}
	};

	public String findAvailableGroupName(String newName) {
		return groupNameGenerator.getNewName(newName);
	}

	@Override
	public String getToolTip(MouseEvent e) {
		List<DataManager> mngs = _doc.getLogicalManager().getSubManagers();
		// With a single data manager the manager name is left out; otherwise every manager whose
		// type matches this page is appended.
		if ((mngs == null) || (mngs.size() == 1)) {
			return getName();
		}

		StringBuffer sb = new StringBuffer();
		sb.append(getName());
		sb.append(" - ");
		for (DataManager dataManager : mngs) {
			if (dataManager.getType() == _mngType) {
				sb.append(ResCvt.getString(dataManager.getModelName()));
			}
		}

		return sb.toString();
	}

	public int getMngType() {
		return _mngType;
	}

	public void setMngType(int type) {
		_mngType = type;
	}

	public int getPageType() {
		return _pgtype;
	}

	public void setPageType(int pgType) {
		_pgtype = pgType;
	}

	@Override
	public int size() {
		return _graphList.size();
	}

	@Override
	public boolean isEmpty() {
		return _graphList.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return _graphList.contains(o);
	}

	public int indexOf(Object o) {
		return _graphList.indexOf(o);
	}

	/**
	 * Returns an iterator on the graphics elements of the page
	 *
	 * @return
	 */
	@Override
	public Iterator<ToolGraph> iterator() {
		return _graphList.iterator();
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return _graphList.containsAll(c);
	}

	@Override
	public Object[] toArray() {
		return _graphList.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return _graphList.toArray(a);
	}

	/**
	 * removeAll and retainAll change the list directly without firing any listener event.
	 */
	@Override
	public boolean removeAll(Collection<?> c) {
		return _graphList.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return _graphList.retainAll(c);
	}

	public ToolGraph get(int index) {
		return _graphList.get(index);
	}

	public boolean containsFooter() {
		if (_graphList == null) {
			return false;
		}

		for (ToolGraph grf : _graphList) {
			if (grf instanceof ToolPage) {
				return true;
			}
		}

		return false;
	}

}
