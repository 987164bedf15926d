package Bool.Computation;

import Bool.AraliaOptions;
import Bool.Doc.BFRCCFType;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Logging.GRIFMessages;
import Util.Logging.Loggeur;

import com.total.albizia.api.AlbiBDD;
import com.total.albizia.api.AlbiCCF;
import com.total.albizia.api.AlbiErrorHandler;
import com.total.albizia.api.AlbiNode;
import com.total.albizia.api.AlbiStore;
import com.total.albizia.api.AlbiStoreFactory;

import java.io.Reader;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers for loading Aralia DAG text into an AlbiStore and reading node sets from it; not
 * instantiable.
 */
public abstract class AlbiStoreUtils
{

	private AlbiStoreUtils()
	{
	}

	/**
	 * Creates a NEW bdd
	 *
	 * @param fullDagReader dag listing all gates
	 * @param opts computation options
	 * @param errorMsg error messages (warnings or errors)
	 * @param ccf_events informations on generated cggf cuts
	 * @return the new BDD, or null if several errors occured and prevented the BDD construction
	 */
	public static AlbiBDD createNewBDD( Reader fullDagReader, OptionsToolsInterface opts, GRIFMessages errorMsg,
			List<AlbiCCF.Event> ccf_events )
	{
		// load the graph
		AlbiStore newStore = createStore(fullDagReader, errorMsg);

		// Load errors have already been added to errorMsg by loadDag.
		if( newStore == null )
		{
			return null;
		}

		// ccf expansion
		AlbiErrorHandler expandHandler = new AlbiErrorHandler();
		DefaultAlbiProperties props = new DefaultAlbiProperties();
		// Assumes the "Aralia"/"BFRAlgo" option holds a BFRCCFType; any other value throws
		// ClassCastException.
		props.put(AlbiCCF.PROP_BFR_ALGO, ((BFRCCFType) opts.getProperty("Aralia", "BFRAlgo")).getAlbiziaType());
		Collection<AlbiCCF.Event> events = newStore.expandAllCCF(expandHandler, props);

		if( events != null )
		{
			// Expanded CCF events are added even when expansion later reports errors and the
			// method returns null.
			ccf_events.addAll(events);
		}

		if( !expandHandler.isEmpty() )
		{
			AlbiziaMessages albiMsgs = new AlbiziaMessages(expandHandler);
			boolean error = albiMsgs.containsErrors();
			errorMsg.addMessages(albiMsgs);
			if( error )
			{
				Loggeur.log(Loggeur.SEVERE, errorMsg.toString());
				return null;
			}
			// Warnings alone do not stop construction; they are logged and the BDD is still built.
			Loggeur.log(Loggeur.WARNING, errorMsg.toString());
		}

		// recompute index
		AlbiStore.Indexing indexing = AraliaOptions.getIndexHeuristic(opts);
		Loggeur.log(Loggeur.FINEST, "Heuristic:" + indexing.toString());
		// The index must be computed after CCF expansion, since expansion adds nodes to the store.
		newStore.computeIndex(indexing);

		// compile
		return AlbiziaEngineManager.createAlbiBDDManager().createBDD(newStore);
	}

	public static AlbiStore createStore( Reader dagReader, GRIFMessages sb )
	{
		AlbiStore store = AlbiStoreFactory.getInstance().createStore();
		boolean loaded = loadDag(store, dagReader, sb);
		if( !loaded )
		{
			return null;
		}
		return store;
	}

	public static boolean loadDag( AlbiStore store, Reader dagReader, GRIFMessages errorMsg )
	{
		assert (dagReader != null);
		AlbiErrorHandler loadHandler = new AlbiErrorHandler();
		boolean res = store.loadStream(AlbiStore.Format.ARALIA, dagReader, "GRIFBuffer", loadHandler);
		// A false return with only warnings still counts as loaded, so the caller continues with
		// that store.
		if( res == false )
		{
			AlbiziaMessages albiMsgs = new AlbiziaMessages(loadHandler);
			boolean error = albiMsgs.containsErrors();
			errorMsg.addMessages(albiMsgs);
			if( error )
			{
				Loggeur.log(Loggeur.SEVERE, errorMsg.toString());
				return false;
			}
			Loggeur.log(Loggeur.WARNING, errorMsg.toString());
		}
		return true;
	}

	public static Set<String> getLeavesStringList( AlbiStore store )
	{
		// LinkedHashSet keeps the store's sorted leaf order and drops duplicate names.
		Set<String> leaves = new LinkedHashSet<>();
		List<? extends AlbiNode> albiLeaves = store.getSortedLeaves();
		for( AlbiNode albiNode : albiLeaves )
		{
			// On ne return pas les allocations
			if( isAttribut(albiNode, "WithAllocation") )
			{
				continue;
			}
			leaves.add(albiNode.getName());
		}
		return leaves;
	}

	public static Set<String> getAllocNodes( AlbiStore store )
	{
		return getNodes(store, "WithAllocation", false);
	}

	/**
	 * Retourne l'ensemble des noeuds marqués d'un attribut particulier
	 *
	 * @param store
	 * @param attName attribut recherché, ou null pour tous les noeuds
	 * @param excludeAlloc exclut les allocations
	 * @return les noms des noeuds
	 */
	private static Set<String> getNodes( AlbiStore store, String attName, boolean excludeAlloc )
	{
		Set<String> roots = new LinkedHashSet<>();
		Collection<? extends AlbiNode> albiVars = store.getVariables().values();
		for( AlbiNode albiNode : albiVars )
		{
			// On ne return pas les allocations
			if( excludeAlloc )
			{
				if( isAttribut(albiNode, "WithAllocation") )
				{
					continue;
				}
			}
			// Attribut particulier
			if( attName != null && !isAttribut(albiNode, attName) )
			{
				continue;
			}
			// Ajoute le noeud
			roots.add(albiNode.getName());
		}
		return roots;
	}

	private static boolean isAttribut( AlbiNode node, String attName )
	{
		String rootAtt = node.getAttribute(attName);
		// Only the attribute value "true", in any letter case, marks a node; absent or other
		// values do not.
		return (rootAtt != null) && rootAtt.equalsIgnoreCase("true");

	}

	/**
	 * Retourne les noeuds ayant l'attribut
	 *
	 * @param store
	 * @param tgt cible du calcul
	 * @return les noms des noeuds
	 */
	public static Set<String> getNodesStringList( AlbiStore store, final ComputationTarget tgt )
	{
		// ROOT and ROOT_2 exclude allocation nodes; SELECTED and the observed targets keep them.
		switch( tgt )
		{
			case TARGET_ALL:
				return getNodes(store, null, true);

			case TARGET_ROOT:
				return getNodes(store, "isroot_GRIF", true);

			case TARGET_ROOT_2:
				return getNodes(store, "isroot2_GRIF", true);

			case TARGET_SELECTED:
				return getNodes(store, "Selected_GRIF", false);

			case TARGET_OBSERVED_CUTS:
			case TARGET_OBSERVED:
			case TARGET_OBSERVED_TIME_SPENT:
				return getNodes(store, tgt.getAttribute(), false);
			default:
				// Unknown targets fail the assertion when assertions are on; otherwise an empty
				// set is returned.
				assert (false);
		}
		return new LinkedHashSet<>();

	}

	/**
	 *
	 * @param store
	 * @param anyNodeList any node list
	 * @return a list without any leaf
	 */
	public static Set<String> removeAllLeavesFromList( AlbiStore store, Set<String> anyNodeList )
	{
		if( anyNodeList == null )
		{
			return new LinkedHashSet<>();
		}
		// enlève les feuilles de la liste
		Set<String> listWithoutLeaves = new LinkedHashSet<>();
		for( String nodeName : anyNodeList )
		{
			AlbiNode node = store.getVariable(nodeName);
			// Names not found in the store are dropped along with the leaves.
			if( node != null )
			{
				if( !node.isLeaf() )
				{
					listWithoutLeaves.add(nodeName);
				}
			}
		}
		return listWithoutLeaves;
	}
}
