package Cvt.Option;

import java.util.EventListener;

/**
 * Ecouteur des changements d'options qui agissent sur les calculs : il est prevenu quand ces
 * options changent, pour mettre a jour ce qui en depend.
 */
public interface ComputeOptionListener extends EventListener
{
	/**
	 * Les options de calcul ont change.
	 */
	void changeComputeOptionAll();
}
