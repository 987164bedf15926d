/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import com.total.albizia.engine.CcfExpander;
import com.total.albizia.engine.DagParser;
import com.total.albizia.engine.DagWriter;
import com.total.albizia.engine.IndexOrder;
import com.total.albizia.engine.OpenPsaReader;
import com.total.albizia.engine.StoreModel;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A store of the engine: the variables (leaves with their laws, gates with their formulas), the
 * parameters, the groups of CCF and the attributes of a model, read from a text
 * ({@link #loadStream}). Stores are made and named by the {@link AlbiStoreFactory}.
 */
public class AlbiStore
{
	/** Version of the language of the DAG read by {@link #loadStream} (format {@link Format#ARALIA}). */
	public static final int		DAG_PARSER_VERSION	= 50;

	/**
	 * Attribute of the leaves whose failures do not start a failure of the systems: their failure
	 * frequency is left out of the frequencies computed "without" them.
	 */
	public static final String	ATTR_UFI_WITHOUT	= "UFIWithout_GRIF";

	/** Formats of the models read. */
	public enum Format
	{
		/** The DAG language (see {@link DagParser}). */
		ARALIA,
		/** A DAG of the SimTree tools: read as {@link #ARALIA}. */
		SIMTREE21,
		/** The Open-PSA model exchange format (XML): gates, basic and house events, parameters, usual laws. */
		OPENPSA,
		/** Not read by this replacement. */
		FT9,
		/** Not read by this replacement. */
		RAMCO,
		/** Not read by this replacement. */
		CECILIA_XML,
		/** Not read by this replacement. */
		CAFTA,
		/** Not read by this replacement. */
		CECILIA_ARB,
		/** Not read by this replacement. */
		FT10
	}

	/** Heuristics of the order of the leaves (see {@link IndexOrder}). */
	public enum Indexing
	{
		CURRENT, LEXICOGRAPHIC, ATTRIBUTE_INDEXING, DEPTH_FIRST_SEARCH, MIY90a, MIY90b, FFK88, BBR97
	}

	private String				_name;
	private final StoreModel	_model	= new StoreModel();

	/**
	 * @param name the name of the store
	 */
	AlbiStore(final String name)
	{
		_name = name;
	}

	void setName(final String name)
	{
		_name = name;
	}

	/** @return the content of the store, for the engine */
	StoreModel getModel()
	{
		return _model;
	}

	/**
	 * Reads a model into the store (added to what it holds). The store takes the name of the text:
	 * the factory gives it under this name ({@link AlbiStoreFactory#getStores()}).
	 *
	 * @param format the format of the text
	 * @param reader the text
	 * @param bufferName the name of the text
	 * @param handler receives the errors and warnings
	 * @return true when the text was read without error (warnings allowed)
	 */
	public boolean loadStream(final Format format, final Reader reader, final String bufferName,
			final AlbiErrorHandler handler)
	{
		if (bufferName != null)
			AlbiStoreFactory.getInstance().rename(this, bufferName);
		try
		{
			switch (format)
			{
				case ARALIA:
				case SIMTREE21:
					return DagParser.parse(reader, bufferName, _model, handler);
				case OPENPSA:
					return OpenPsaReader.parse(reader, bufferName, _model, handler);
				default:
					handler.addError("The format " + format + " is not read by this engine");
					return false;
			}
		}
		catch (IOException e)
		{
			handler.addError("Reading " + bufferName + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * Writes the model of the store.
	 *
	 * @param format {@link Format#ARALIA} or {@link Format#OPENPSA}
	 * @param writer the destination
	 * @param handler receives the errors
	 * @return true when written
	 */
	public boolean writeStream(final Format format, final Writer writer, final AlbiErrorHandler handler)
	{
		try
		{
			switch (format)
			{
				case ARALIA:
				case SIMTREE21:
					DagWriter.writeAralia(_model, writer);
					return true;
				case OPENPSA:
					return DagWriter.writeOpenPsa(_model, writer, handler);
				default:
					handler.addError("The format " + format + " is not written by this engine");
					return false;
			}
		}
		catch (IOException e)
		{
			handler.addError(e.getMessage());
			return false;
		}
	}

	/**
	 * Expands the groups of CCF (see {@link AlbiCCF}); a second call does nothing more.
	 *
	 * @param handler receives the errors
	 * @param props the properties ({@link AlbiCCF#PROP_BFR_ALGO}); may be null
	 * @return the leaves created
	 */
	public Collection<AlbiCCF.Event> expandAllCCF(final AlbiErrorHandler handler, final AlbiProperties props)
	{
		return new ArrayList<>(CcfExpander.expand(_model, handler, props));
	}

	/**
	 * Orders the leaves (the order of the variables of the BDD built afterwards).
	 *
	 * @param indexing the heuristic
	 */
	public void computeIndex(final Indexing indexing)
	{
		IndexOrder.compute(_model, indexing);
	}

	/** @return the leaves, in their order */
	public List<? extends AlbiNode> getSortedLeaves()
	{
		return _model.getSortedLeaves();
	}

	/** @return the variables by name (the names as written in the DAG), in order of appearance */
	public Map<String, ? extends AlbiNode> getVariables()
	{
		return Collections.unmodifiableMap(_model.getNodes());
	}

	/**
	 * @param name the name of a variable, with its quotes or without
	 * @return the variable, null when none
	 */
	public AlbiNode getVariable(final String name)
	{
		return _model.getNode(name);
	}

	@Override
	public String toString()
	{
		return _name;
	}
}
