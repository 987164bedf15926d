package Util;

import Cvt.Import.XMLHelperReader;

import Util.IO.IndentWriter;
import Util.Swing.Table.Filter.ProxyRowFilter;

import java.io.IOException;
import java.util.Map;

import javax.swing.RowFilter;
import javax.swing.table.TableModel;

import org.xml.sax.SAXParseException;

/**
 * Filtre des lignes d'un tableau, réglé par l'utilisateur : un critère sur une colonne, ou un
 * groupe de critères ({@link Filters}). Il s'enregistre dans les options des tableaux et dans le
 * XML des documents.
 */
public interface FilterComposite extends Filter, Cloneable
{
	/**
	 * @return une copie indépendante du filtre
	 */
	FilterComposite clone();

	/**
	 * @param realModel le modèle du tableau filtré
	 */
	void setModel(TableModel realModel);

	/**
	 * @return le filtre de lignes Swing équivalent
	 */
	RowFilter createRowFilter();

	/**
	 * @return le filtre de lignes équivalent, avec la colonne filtrée, ou null s'il ne filtre rien
	 */
	ProxyRowFilter createProxyRowFilter();

	/**
	 * Écrit le filtre en XML.
	 *
	 * @param out le flux
	 * @throws IOException en cas d'erreur d'écriture
	 */
	void writeExternalXML(IndentWriter out) throws IOException;

	/**
	 * Relit les attributs du filtre.
	 *
	 * @param attribMap les attributs de l'élément XML du filtre
	 * @param helper le lecteur du document
	 * @throws SAXParseException si un attribut est absent ou faux
	 */
	void readExternalXML(Map attribMap, XMLHelperReader helper) throws SAXParseException;
}
