/*
 * Abstract base for component table models built from delegates, with the identification delegate
 * registered first by addDelegates. Column grouping follows the delegates: each delegate that has
 * a key forms its own group named by that key. The column-level group queries look up the delegate
 * that owns the column.
 */
package SIL.Tables;

import Cvt.Appl;
import Cvt.TableLog.GroupableCol.ModelTableLogWithDelegateWithGroupedCol;
import Cvt.TableLog.ModelTableLogDelegateInterface;
import Cvt.TableLog.ModelTableLogWithDelegates;

import SIL.Doc.SLogComponent;
import SIL.Doc.SSIF;
import SIL.Res.ResSIL;
import SIL.Tables.delegates.SModelTableAbsDelegate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Abstract table model for {@link SLogComponent}.
 */
public abstract class SModelTableComponentWithDelegatesAbstract extends ModelTableLogWithDelegates implements ModelTableLogWithDelegateWithGroupedCol
{
	public SModelTableComponentWithDelegatesAbstract(Appl appl) 
	{
		super(appl,500);
	}

	
	@Override
	protected void addDelegates()
	{
		// Registered under this key, which getModelColumnIndexNotSimplifiable looks up; overriding
		// subclasses call this first so the identification columns come before theirs.
		this.addDelegate("TABLEMODEL_KEY_IDENTIFICATION", createDelegateIndentification()); 
	}
	
	abstract protected SModelTableAbsDelegate createDelegateIndentification();
	
	//++ don't simplify identification columns
	public final int[] getModelColumnIndexNotSimplifiable()
	{
		return getDelegate("TABLEMODEL_KEY_IDENTIFICATION").getDefaultCols();
	}
	
	static public String getParentUser(SLogComponent comp)
	{
		// entity property
		Set<SSIF> ssifs = comp.getParentSIFs();
		
		// Joins the parent SIF names with ", " in the set's iteration order, e.g. two SIFs give
		// "A, B"; an empty set yields "".
		StringBuilder sb = new StringBuilder();
		boolean coma = false;
		for(SSIF sif:ssifs)
		{
			if(coma) { sb.append(", ");}
			sb.append(sif.getDisplayedName());
			coma = true;
		}
		
		return sb.toString();
	}
	
	@Override
	public Map<String, List<String>> getGroups() {
		final Map<String, List<String>> groups = new HashMap<String, List<String>>();
		final List<ModelTableLogDelegateInterface> delegates = getDelegates();
		for (final ModelTableLogDelegateInterface del : delegates) {
			final String grpKey = getDelegateKey(del);
			// Delegates without a key get no group, and isGrouped reports their columns as
			// ungrouped.
			if (grpKey == null) {
				continue;
			}
			final List<String> groupKeys = new ArrayList<String>();
			groupKeys.add(grpKey);
			groups.put(grpKey, groupKeys);
		}
		return groups;
	}
	
	@Override
	public boolean isGrouped(int col)
	{
		final String keyDelegate = getDelegateKey(getDelegate(col));
		return keyDelegate != null;
	}
	
	@Override
	public String getGroupKey(int col)
	{
		final ModelTableLogDelegateInterface deleg = getDelegate(col);
		return getDelegateKey(deleg);
	}
	
	@Override
	public String getGroupName(final String groupKey) {
		// Group keys double as resource keys for the displayed group title.
		return ResSIL.getString(groupKey);
	}
}
