package Cvt.Cmd;

import Cvt.Graphic.ToolGraph;

/**
 * Un graphique et sa position (indice) dans sa page, mémorisés par une commande pour pouvoir le remettre à sa
 * place lors de l'annulation.
 */
public class IndexingGraph
{
	/** Le graphique. */
	public final ToolGraph graf;
	/** Son indice dans la page lors de la mémorisation. */
	public final int idx;

	public IndexingGraph(ToolGraph graf, int idx)
	{
		this.graf = graf;
		// idx is the place at memorization time; later changes to the page do not update it.
		this.idx = idx;
	}

	@Override
	public String toString()
	{
		return idx + ":" + graf;
	}
}
