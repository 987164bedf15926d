/*
 * Replacement of the outside boolean engine com.total.albizia, which cannot be had: a small
 * working engine written for this project from the way its code calls the engine. It is not the
 * original library.
 */
package com.total.albizia.api;

import java.io.IOException;
import java.util.List;

/**
 * Receives the products (minimal cut sets or prime implicants) enumerated by
 * {@link AlbiBDD#computeCutsets}. The engine walks the diagram of the products depth first (or,
 * when more products than asked are found, gives the most probable ones one after the other):
 * <ol>
 * <li>{@link #init(List)} once, with the leaves of the model in the order of the diagram;</li>
 * <li>for each literal added to the current product, {@link #pushLiteral(AlbiNode, boolean)}, then
 * {@link #checkCurrent()}: false skips every product that extends the current one;</li>
 * <li>{@link #checkFinal()} once for each complete product (the pushed literals); its answer is
 * ignored by the enumeration;</li>
 * <li>{@link #popLiteral(AlbiNode, boolean)} when the literal is taken back (pushes and pops are
 * strictly nested).</li>
 * </ol>
 */
public interface AlbiZFilter
{
	/**
	 * @param leaves the leaves of the model, in the order of the diagram
	 */
	void init(List<? extends AlbiNode> leaves);

	/**
	 * @return false to skip the products that extend the current literals
	 */
	boolean checkCurrent();

	/**
	 * A complete product: the literals pushed and not popped.
	 *
	 * @return true when the product is kept
	 * @throws IOException when the filter fails to write it
	 * @throws AlbiStopComputeException to stop the enumeration
	 */
	boolean checkFinal() throws IOException, AlbiStopComputeException;

	/**
	 * @param node a leaf
	 * @param positive false for the negated leaf
	 */
	void pushLiteral(AlbiNode node, boolean positive);

	/**
	 * @param node the leaf of the last pushed literal
	 * @param positive its sign
	 */
	void popLiteral(AlbiNode node, boolean positive);
}
