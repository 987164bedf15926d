package Util;

import Cvt.Import.XMLHelperReader;
import Cvt.Util.Swing.table.filter.AbstractColumnFilter;

import Cvt.Document;
import Cvt.Graphic.Page;
import Cvt.Graphic.ToolGraph;
import Cvt.Logical.Logical;

import Dtd.DTDVersions;

import Util.IO.IndentWriter;
import Util.Logging.Loggeur;
import Util.Swing.Table.Filter.ProxyRowFilter;
import Util.Xml.CvtXMLDefaultHandler;
import Util.Xml.XMLUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Groupe de filtres de lignes combinés par ET (association 0) ou par OU (association 1). Un
 * groupe peut contenir d'autres groupes ; son type ({@link FilterType}) distingue le filtre de
 * recherche du filtre avancé d'un tableau.
 */
public class Filters implements FilterComposite, Iterable<FilterComposite>
{
	/** Association ET : une ligne passe si elle passe tous les filtres */
	public static final int ASSOCIATION_AND = 0;
	/** Association OU : une ligne passe si elle passe l'un des filtres */
	public static final int ASSOCIATION_OR = 1;

	/** Élément XML d'un groupe de filtres */
	public static final String ID_XML = "filters";

	/**
	 * Rôle d'un groupe de filtres dans un tableau
	 */
	public enum FilterType
	{
		/** Filtre avancé (boîte de filtres) */
		DATA_FILTER,
		/** Filtre de la zone de recherche */
		SEARCH_FILTER
	}

	/**
	 * Insertion order is kept; it is the order of evaluation and of XML writing.
	 */
	private final List<FilterComposite> _filters = new ArrayList<>();
	/**
	 * Any value other than ASSOCIATION_OR acts as AND in matching, row filters and toString.
	 */
	private int _association = ASSOCIATION_AND;
	private FilterType _filterType = null;

	public Filters()
	{
	}

	/**
	 * @param filter filtre ajouté au groupe ; null est ignoré
	 */
	public void addFilter(FilterComposite filter)
	{
		if (filter != null)
			_filters.add(filter);
	}

	/**
	 * @return la liste des filtres du groupe (modifiable)
	 */
	public List<FilterComposite> getFilters()
	{
		return _filters;
	}

	@Override
	public Iterator<FilterComposite> iterator()
	{
		return _filters.iterator();
	}

	/**
	 * @return {@link #ASSOCIATION_AND} (0) ou {@link #ASSOCIATION_OR} (1)
	 */
	public int getAssociation()
	{
		return _association;
	}

	/**
	 * @param association {@link #ASSOCIATION_AND} (0) ou {@link #ASSOCIATION_OR} (1)
	 */
	public void setAssociation(int association)
	{
		_association = association;
	}

	public FilterType getFilterType()
	{
		return _filterType;
	}

	public void setFilterType(FilterType filterType)
	{
		_filterType = filterType;
	}

	/**
	 * @param type un type de groupe
	 * @return ce groupe s'il est de ce type, sinon le premier sous-groupe de ce type (en
	 *         profondeur), ou null
	 */
	public Filters getFirstTyped(FilterType type)
	{
		// The search is depth-first, this group before its children. With a null type it finds the
		// first untyped group, possibly this one.
		if (_filterType == type)
			return this;
		for (FilterComposite f : _filters)
		{
			if (f instanceof Filters)
			{
				Filters found = ((Filters) f).getFirstTyped(type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * @return les colonnes (index du modèle) sur lesquelles portent les critères du groupe et de
	 *         ses sous-groupes
	 */
	public Set<Integer> getCols()
	{
		Set<Integer> cols = new TreeSet<>();
		for (FilterComposite f : _filters)
		{
			// The TreeSet merges duplicate columns and keeps them in ascending order.
			if (f instanceof AbstractColumnFilter)
				cols.add(((AbstractColumnFilter) f).getColIdx());
			else if (f instanceof Filters)
				cols.addAll(((Filters) f).getCols());
		}
		return cols;
	}

	/**
	 * @return vrai si le groupe ne contient aucun filtre
	 */
	public boolean isEmpty()
	{
		return _filters.isEmpty();
	}

	/**
	 * @return vrai si au moins un filtre du groupe filtre quelque chose
	 */
	@Override
	public boolean isUseFull()
	{
		// An empty group is not useful, so an enclosing group ignores it.
		for (FilterComposite f : _filters)
			if (f.isUseFull())
				return true;
		return false;
	}

	private List<FilterComposite> getUsefulFilters()
	{
		List<FilterComposite> useful = new ArrayList<>();
		for (FilterComposite f : _filters)
			if (f.isUseFull())
				useful.add(f);
		return useful;
	}

	/**
	 * @param obj l'objet filtré (index de ligne du modèle)
	 * @return le résultat des filtres utiles combinés selon l'association ; vrai sans filtre utile
	 */
	@Override
	public boolean matchFilter(Object obj)
	{
		// Filters that are not useful are ignored, so an empty group accepts everything. Both
		// loops stop at the first decisive result.
		List<FilterComposite> useful = getUsefulFilters();
		if (useful.isEmpty())
			return true;
		if (_association == ASSOCIATION_OR)
		{
			for (FilterComposite f : useful)
				if (f.matchFilter(obj))
					return true;
			return false;
		}
		for (FilterComposite f : useful)
			if (!f.matchFilter(obj))
				return false;
		return true;
	}

	@Override
	public void setModel(TableModel realModel)
	{
		// Every filter gets the model, useful or not, so each has one if it later becomes useful.
		for (FilterComposite f : _filters)
			f.setModel(realModel);
	}

	@Override
	public RowFilter createRowFilter()
	{
		List<RowFilter<Object, Object>> rowFilters = new ArrayList<>();
		for (FilterComposite f : getUsefulFilters())
		{
			@SuppressWarnings("unchecked")
			RowFilter<Object, Object> rf = f.createRowFilter();
			if (rf != null)
				rowFilters.add(rf);
		}
		// Null means no row filtering. A single filter is returned as is rather than wrapped.
		if (rowFilters.isEmpty())
			return null;
		if (rowFilters.size() == 1)
			return rowFilters.get(0);
		return _association == ASSOCIATION_OR ? RowFilter.orFilter(rowFilters) : RowFilter.andFilter(rowFilters);
	}

	@Override
	public ProxyRowFilter createProxyRowFilter()
	{
		List<ProxyRowFilter> rowFilters = new ArrayList<>();
		for (FilterComposite f : getUsefulFilters())
		{
			ProxyRowFilter rf = f.createProxyRowFilter();
			if (rf != null)
				rowFilters.add(rf);
		}
		if (rowFilters.isEmpty())
			return null;
		if (rowFilters.size() == 1)
			return rowFilters.get(0);
		return _association == ASSOCIATION_OR ? ProxyRowFilter.or(rowFilters) : ProxyRowFilter.and(rowFilters);
	}

	/**
	 * @return une copie du groupe, dont chaque filtre est copié
	 */
	@Override
	public Filters clone()
	{
		// Sub-filters are cloned too, so editing the copy leaves this group unchanged.
		Filters copy = new Filters();
		copy._association = _association;
		copy._filterType = _filterType;
		for (FilterComposite f : _filters)
			copy._filters.add(f.clone());
		return copy;
	}

	/**
	 * Écrit le groupe : {@code <filters assoc=".." type="..">}, puis ses filtres.
	 */
	@Override
	public void writeExternalXML(IndentWriter out) throws IOException
	{
		out.write("<" + ID_XML);
		XMLUtils.writePropertyXML(out, "assoc", _association);
		// A null type is not written, and reading then restores null.
		if (_filterType != null)
			XMLUtils.writePropertyXML(out, "type", _filterType.name());
		out.write(">\n");
		out.addIndent(1);
		for (FilterComposite f : _filters)
			f.writeExternalXML(out);
		out.addIndent(-1);
		out.write("</" + ID_XML + ">\n");
	}

	/**
	 * Relit l'association et le type du groupe ; ses filtres sont les éléments fils, ajoutés par
	 * {@link #addFilter(FilterComposite)}.
	 */
	@Override
	public void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException
	{
		_association = XMLUtils.readLongPropertyXML(attribMap, helper, "assoc").intValue();
		Object type = attribMap.get("type");
		// The type is reset first, so a reused group keeps no old type.
		_filterType = null;
		if (type != null)
		{
			try
			{
				_filterType = FilterType.valueOf(type.toString());
			}
			catch (IllegalArgumentException e)
			{
				// type inconnu (fichier d'une autre version) : groupe sans type
				Loggeur.log(Loggeur.WARNING, "Unknown filter type " + type);
			}
		}
	}

	/**
	 * @return le groupe écrit en XML ({@link #writeExternalXML(IndentWriter)}), forme texte gardée
	 *         dans les options des tableaux ; relu par {@link #readFromOptionsTxt(String)}
	 */
	public String getOptionsTxt()
	{
		StringWriter sw = new StringWriter();
		try (IndentWriter out = new IndentWriter(sw, ""))
		{
			writeExternalXML(out);
		}
		catch (IOException e)
		{
			// écriture en mémoire : ne peut échouer
			Loggeur.log(e);
		}
		return sw.toString();
	}

	/**
	 * Relit un groupe écrit par {@link #getOptionsTxt()} : ce groupe prend l'association, le type
	 * et les filtres du groupe lu (ses filtres précédents sont retirés).
	 *
	 * @param txt le texte
	 * @throws IllegalArgumentException si le texte n'est pas un groupe de filtres
	 */
	public void readFromOptionsTxt(String txt)
	{
		// The group is reset before parsing. If parsing fails, the filters read so far stay in it.
		_filters.clear();
		_association = ASSOCIATION_AND;
		_filterType = null;
		try
		{
			new OptionsReader(this).process(new StringReader(txt), false);
		}
		catch (SAXException | IOException e)
		{
			throw new IllegalArgumentException("Bad filters : " + e.getMessage(), e);
		}
	}

	/**
	 * Lecture d'un groupe de filtres écrit dans les options : les groupes imbriqués et les critères
	 * de colonne ({@link AbstractColumnFilter#ID_XML}) sont recréés. Hors d'un document, il n'y a ni
	 * document, ni page, ni objets lus.
	 */
	private static final class OptionsReader extends CvtXMLDefaultHandler implements XMLHelperReader
	{
		private final Filters _root;
		private final Deque<Filters> _groups = new ArrayDeque<>();

		OptionsReader(Filters root)
		{
			_root = root;
		}

		@Override
		protected void startEntity(String name, Map attribMap) throws SAXException
		{
			if (ID_XML.equals(name))
			{
				// The outermost element fills the root itself, and nested ones become new groups
				// inside their parent. A second top-level element would fill the root again,
				// replacing its association and type but keeping its filters.
				Filters group = _groups.isEmpty() ? _root : new Filters();
				group.readExternalXML(attribMap, this);
				if (!_groups.isEmpty())
					_groups.peek().addFilter(group);
				_groups.push(group);
			}
			else if (AbstractColumnFilter.ID_XML.equals(name))
			{
				// Column filters of an unknown kind give null and are skipped. One outside any
				// group goes to the root.
				AbstractColumnFilter filter = AbstractColumnFilter.createColumnFilter(attribMap, this);
				if (filter == null)
					return;
				filter.readExternalXML(attribMap, this);
				if (_groups.isEmpty())
					_root.addFilter(filter);
				else
					_groups.peek().addFilter(filter);
			}
		}

		@Override
		protected void endEntity(String name, Map attribMap) throws SAXException
		{
			// The emptiness check keeps an unmatched closing tag from failing on pop.
			if (ID_XML.equals(name) && !_groups.isEmpty())
				_groups.pop();
		}

		/** @return la version courante : les options sont écrites dans le format courant */
		@Override
		public int getBaseDtdVersion()
		{
			// Both versions are the current one, because getOptionsTxt writes in the current
			// format.
			return DTDVersions.BASE_DTD_VERSION;
		}

		@Override
		public int getDtdVersion()
		{
			return DTDVersions.BASE_DTD_VERSION;
		}

		@Override
		public String getApplVersion()
		{
			return "";
		}

		@Override
		public String getDocType()
		{
			return ID_XML;
		}

		/** @return null : les options ne sont pas lues dans un document */
		@Override
		public Document getDoc()
		{
			return null;
		}

		@Override
		public boolean appendDoc()
		{
			return false;
		}

		/** @return null : les options ne sont pas lues dans une page */
		@Override
		public Page getCurPage()
		{
			return null;
		}

		@Override
		public int getStartingState()
		{
			return 0;
		}

		@Override
		public Map<Long, Logical> getLogicalsMap()
		{
			return Collections.emptyMap();
		}

		@Override
		public Map<Long, ToolGraph> getGraphicsMap()
		{
			return Collections.emptyMap();
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Only useful filters are shown, with nested groups in parentheses, e.g. "a & (b | c)".
		// The result is "" when nothing filters.
		String sep = _association == ASSOCIATION_OR ? " | " : " & ";
		for (FilterComposite f : getUsefulFilters())
		{
			if (sb.length() > 0)
				sb.append(sep);
			if (f instanceof Filters)
				sb.append('(').append(f).append(')');
			else
				sb.append(f);
		}
		return sb.toString();
	}
}
