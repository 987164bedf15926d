package Computation.Case;

import Computation.Case.Point.CAPoint;
import Computation.Case.Point.CAPointTimeValue;

import Cvt.Courbe.GenericValue;
import Cvt.Courbe.GenericValueDouble;

import Util.Appl.Option.OptionsToolsInterface;
import Util.Bean.CvtFloatEspsilon;
import Util.Bean.CvtNumber;
import Util.Math.CvtUnit;
import Util.Math.NoUnit;
import Util.Math.PointsUtility;
import Util.Math.TimeUnit;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A CaseAnalysis run will give several CAResult. Each CAResult is the result
 * of some variable values in function of a single value (time for example).
 */
public class CAResult<E> implements Iterable<E>
{	

	/**
	 * Cible de calcul de la CaseAnalysis
	 */
	public CATarget _target;

	/**
	 * Type de calcul de la CaseAnalysis
	 */
	public Object _computeType;
	
	/**
	 * Retourne la cible de calcul pour cette CaseAnalysis 
	 */
	public  CATarget getTarget() {
		return _target;
	}

	/**
	 * Valide la cible de calcul.
	 * Le Target ne peut être null
	 */
	public void setTarget(CATarget tgt) {
		assert tgt != null;
		_target = tgt;
	}

	/**
	 * Retourne le type de calcul 
	 */
	public Object getComputeType()
	{
		return _computeType;
	}

	/**
	 * Valide le type de calcul pour cette CaseAnalysis
	 * @param type
	 */
	public void setComputeType(Object type)
	{
		_computeType = type;
	}

	
	protected List<E> _points = new ArrayList<E>();

	/**
	 * @see List#add(Object)
	 */
	
	public boolean add(E e)
	{
		return _points.add(e);
	}


	/**
	 * @see List#add(int,Object)
	 */
	
	public void add(int idx,E e)
	{
		_points.add(idx, e);
	}

	/**
	 * @see List#get(int)
	 */
	
	public E get(int idx)
	{
		return _points.get(idx);
	}

	/**
	 * Get the last element of the ResultArray
	 * @return the last element of the ResultArray
	 */
	public E getLast()
	{
		return _points.get(_points.size() - 1);
	}

	/**
	 * @see List#size()
	 */
	
	public int size()
	{
		return _points.size();
	}

	/**
	 * @see List#isEmpty()
	 */
	
	public boolean isEmpty()
	{
		return _points.isEmpty();
	}





	
	public Iterator<E> iterator()
	{
		return _points.iterator();
	}


	/**
	 * An empty result has no point to read a unit from, so it reports no unit.
	 */
	public CvtUnit getUnit(int idxInPoint)
	{
		if (_points.isEmpty())
			return NoUnit.NO_UNIT;
		return ((CAPoint)_points.get(0)).getUnit(idxInPoint);
	}	
	
	/**
	 * Fournit les valeurs synthétique du predicat
	 * xIdxInPoint < 0 ou yIdxInPoint < 0 : pas de statistique
	 * @param xIdxInPoint indice de la valeur dans le CAPoint
	 * utilisée pour calculer la moyenne
	 * @param yIdxInPoint indice de la valeur dans le CAPoint pour
	 * laquelle on calcule les statistiques
	 * @param options les préférences
	 * @param ca la CaseAnalysis en cours
	 */
	public List<GenericValue> getGenerics(int xIdxInPoint,int yIdxInPoint,CvtUnit unitY,OptionsToolsInterface options,CaseAnalysis ca)
	{
		List<GenericValue> genes = new  ArrayList<GenericValue>();
		// A negative index means no statistics are wanted, so the list comes back empty rather
		// than holding Min, Max and Mean.
		if (xIdxInPoint < 0 || yIdxInPoint < 0)
			return genes;
		//Min
		double min = Double.MAX_VALUE;
		// With no points, Min, Max and Mean are all 0.0 instead of the MAX_VALUE seeds.
		if (this.size() == 0)
			min = 0.0;
		else
		{
			for (int i=0;i< this.size();i++)
			{		
				// Values that are null or can't be parsed become NaN, and Math.min and Math.max
				// then give NaN for the whole statistic.
				min = Math.min(min,toDouble(((CAPoint)this.get(i)).getValue(yIdxInPoint,options)));			
			}
		}
		GenericValueDouble geneMin = new GenericValueDouble("Min",min,"DLG_COURBE_COURBEDATA_GENE_MIN");
		genes.add(geneMin);
		//Max
		double max = -Double.MAX_VALUE;
		if (this.size() == 0)
			max = 0.0;
		else
		{
			for (int i=0;i< this.size();i++)
			{		
				max = Math.max(max,toDouble(((CAPoint)this.get(i)).getValue(yIdxInPoint,options)));	
			}
		}
		GenericValueDouble geneMax = new GenericValueDouble("Max",max,"DLG_COURBE_COURBEDATA_GENE_MAX");
		genes.add(geneMax);
		
		//Mean
		double mean = 0.0;
		if (this.size() > 0)
		{
			// The column type of the first point alone decides how the mean is computed; every
			// point must have the same column types.
			Class xAxeClass = ((CAPoint)this.get(0)).getColumnClass(xIdxInPoint);
			boolean xRangeIsNumber = Number.class.isAssignableFrom(xAxeClass) || CvtNumber.class.isAssignableFrom(xAxeClass);
			if (xRangeIsNumber)
			{
				ArrayList<Point2D> pts = new ArrayList<Point2D>();
				for (int i=0;i< this.size();i++)
				{
					CAPoint pt = (CAPoint)this.get(i);
					pts.add(new Point2D.Double(toDouble(pt.getValue(xIdxInPoint,options)),toDouble(pt.getValue(yIdxInPoint,options))));
				}
				// For a numeric x axis the mean is weighted by x through the trapezoid rule, so
				// unevenly spaced samples count by the interval they cover.
				mean = PointsUtility.meanTrapeze(pts);
			}
			else
			{
				// For a non-numeric x axis every point counts the same: a plain arithmetic mean.
				double sum = 0.0;
				
				for (int i=0;i< this.size();i++)
				{		
					sum += toDouble(((CAPoint)this.get(i)).getValue(yIdxInPoint,options));						
				}
				mean = sum / this.size();
				
			}
			
		}
		GenericValueDouble geneMean = new GenericValueDouble("Mean",mean,"DLG_COURBE_COURBEDATA_GENE_MEAN");
		genes.add(geneMean);
		return genes;
	}
	
	public GenericValue getGeneric(String keyOfGeneric, CaseAnalysis ca) {
		// Always reads x from index 0 and y from index 1; the key is matched against "Min", "Max"
		// or "Mean".
		List<GenericValue> generics = getGenerics(0,1,TimeUnit.HOUR,ca.getParams(),ca);
		if (generics == null || generics.size() == 0) return null;
		for (GenericValue gene : generics) {
			if (gene.getKey().equals(keyOfGeneric)) return gene;
		}
		return null;
	}
	
	/**
	 * Résumé des résultats de la CA.
	 */
	public String getSynthesis(CaseAnalysis ca) {
		StringBuffer sb = new StringBuffer();
		// Gives one "name=value" pair per statistic, separated by a comma and a line break.
		List<GenericValue> generics = getGenerics(0,1,NoUnit.NO_UNIT,ca.getParams(),ca);
		boolean first = true;
		for (GenericValue genericValue : generics) {
			if (first) first = false;
			else sb.append(",\n");
			sb.append(genericValue.getName());
			sb.append("=");
			sb.append(genericValue.getFormatedValue(ca.getParams()));
		}
		return sb.toString();
	}
	
	/**
	 * Converts in this order: null gives NaN, then Number, then CvtNumber, then the parsed text of
	 * toString; text that can't be parsed gives NaN.
	 */
	static protected Double toDouble(Object val)
	{
		if (val == null)
			return Double.NaN;
		if (val instanceof Number)
			return ((Number)val).doubleValue();
		if (val instanceof CvtNumber)
			return ((CvtNumber)val).Float();
		try
		{
			return new Double(val.toString());
		}
		catch (NumberFormatException e)
		{
			return Double.NaN;
		}
	}

	
	/**
	 * Returns null when the result is empty or the first point carries no time. Only the first
	 * point's type is checked.
	 */
	public CAPointTimeValue getPoint(CvtFloatEspsilon time)
	{
		if (size() == 0 || !(_points.get(0) instanceof CAPointTimeValue))
			return null;
		// Binary search: the points must be sorted by ascending time, or a point that is present
		// may not be found.
		return findPoint(0,size()-1,time);
	}

	
	private CAPointTimeValue findPoint(int i, int j,CvtFloatEspsilon refTime)
	{			
			if (i > j)
				return null;
			// The midpoint is taken as i + (j - i) / 2 rather than (i + j) / 2, so the sum can't
			// overflow on large indices.
			int k = i + (j - i) / 2;
			CAPointTimeValue pt = (CAPointTimeValue)get(k);
			CvtFloatEspsilon valk= pt.getTime();
			int res = valk.compareTo(refTime);
			if (res == 0)
				return pt;
			if (res < 0)
				return findPoint(k + 1,j,refTime);
			else
				return findPoint(i,k - 1,refTime);
			
	}
	
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(_computeType);
		if (_target != null) {
			sb.append(" ");
			sb.append(_target);
		}
		return sb.toString();
	}

	
	public Stream<E> stream()
	{			
		// Sequential and in list order, over the same iterator as iterator().
		return StreamSupport.stream(Spliterators.spliteratorUnknownSize(iterator(),Spliterator.ORDERED),false);
	}



}
