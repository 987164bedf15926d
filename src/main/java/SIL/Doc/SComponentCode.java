/*
 * Converts between a component's text code and its position: part, channel, index in the channel
 * and index in the group. The code constructor parses the text into the position fields, and the
 * value constructor builds the text from them. Both leave all five fields set. compareTo orders
 * codes by part, channel, index in the channel and index in the group, and equals relies on
 * compareTo. convert2010Code maps a short older code onto the value constructor, always in
 * CHANEL1.
 */
package SIL.Doc;

import Util.Bean.CvtCloneable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Cette classe represente un code de composant.
 *<p>
 */
public class SComponentCode implements Comparable<SComponentCode>, CvtCloneable
{
	/**
	 * Suffixes that mark the first and second sub-actuator of a group. They are appended to the
	 * index in the channel.
	 */
	public final static String CODE_OF_FIRST_SUB_ACTU = "a";
	public final static String CODE_OF_SECOND_SUB_ACTU = "b";
	
	private SPart.PartID   _part;  
	private SChanel.ChanelID _chanel;
	/**
	 * -1 means unset. It stays -1 for solvers, and for sensors built from a code.
	 */
	private int _indexInChanel = -1 ;
	private int _indexInGroup = -1 ;
	private String _code;
	
	/**
	 * Constructeur a l'aide d'un code.
	 */
	public SComponentCode(String code){
		_code = code;
		contructFromCode();
	}
	
	/**
	 * Constructeur a l'aide de valeur.
	 */
	public SComponentCode(SPart.PartID part, SChanel.ChanelID chanel, int idxInChanel, int idxInGroup){
		_part = part;
		_chanel = chanel;
		_indexInChanel = idxInChanel;
		_indexInGroup = idxInGroup;
		constructFromPlace();
	}
	
	private void contructFromCode(){
		// A code equal to the solvers prefix has no channel or index, so it returns with the
		// channel null.
		if (_code.equals(SPart.PartID.SOLVERS.getCodePrefix())){
			_part = SPart.PartID.SOLVERS;
			return;
		}
		if (_code.substring(0, 1).equals(SPart.PartID.ACTUATORS.getCodePrefix())){
			_part = SPart.PartID.ACTUATORS;
		}
		else {
			_part = SPart.PartID.SENSORS;
		}
		int idxOfPoint = _code.indexOf(".");
		// The digits between the one-character prefix and the point give the channel's 1-based
		// position. For example, an actuator code of the prefix plus "2.3a" gives channel
		// values()[1], index in channel 2 and index in group 1.
		int positionInPart = Integer.parseInt(_code.substring(1, idxOfPoint));
		_chanel = SChanel.ChanelID.values()[positionInPart-1];
		if (_part == SPart.PartID.ACTUATORS){
			_indexInGroup = 0;
			if (_code.endsWith(CODE_OF_FIRST_SUB_ACTU)){
				_indexInGroup=1;
			}
			else if (_code.endsWith(CODE_OF_SECOND_SUB_ACTU)){
				_indexInGroup = 2;
			}
			// A suffix letter is dropped before parsing the number, which is converted to a
			// 0-based index.
			if (_indexInGroup == 0){
				_indexInChanel = Integer.parseInt(_code.substring(idxOfPoint+1, _code.length()))-1;
			}
			else{
				_indexInChanel = Integer.parseInt(_code.substring(idxOfPoint+1, _code.length()-1))-1;
			}
		}
		else{
			_indexInChanel = Integer.parseInt(_code.substring(idxOfPoint+1, _code.length()))-1;
		}
	}
	
	private void constructFromPlace(){
		StringBuffer sb = new StringBuffer();
		sb.append(_part.getCodePrefix());
		// A null channel gives a code that is only the prefix. An index in the group above 1
		// always gives the "b" suffix.
		if (_part != SPart.PartID.SOLVERS && _chanel != null){
			sb.append(_chanel.getIdxInPart()+1);
			sb.append(".");
			sb.append(_indexInChanel+1);
			if (_indexInGroup >0){
				sb.append(_indexInGroup==1?CODE_OF_FIRST_SUB_ACTU:CODE_OF_SECOND_SUB_ACTU);
			}
		}
		_code = sb.toString();
	}
	
	@Override
	public Object clone() {
		// The clone is rebuilt by parsing the code text.
		return new SComponentCode(_code);
	}

	public String getCode()
	{
		return _code;
	}
	public SPart.PartID getPart(){
		return _part;
	}
	public SChanel.ChanelID getChanel(){
		return _chanel;
	}
	public int getIndexInChanel(){
		return _indexInChanel;
	}
	public int getIndexInGroup(){
		return _indexInGroup;
	}
	public boolean isSecondary(){
		return _indexInGroup>0;
	}
	
	/*!
	 * Fonction de comparaison. la comparaison descend jusqu'à l'index de position dans le groupe 
	 */
	public int compareTo(SComponentCode o) {
		// A null argument sorts after this code.
		if (o == null)
			return -1;
		else if (o == this)
			return 0;
		List<SPart.PartID> parts = Arrays.asList(SPart.PartID.values());
		// Parts are compared by their declaration order in PartID.
		int partDiff = parts.indexOf(getPart()) - parts.indexOf(o.getPart());
		if (partDiff != 0)
			return partDiff;
		
		/*! Cas du premier niveau */
		if (this.getChanel() == null && o.getChanel() == null) return 0; 
		// A code without a channel sorts after one with a channel in the same part.
		if (this.getChanel() == null)
			return 1;
		if (o.getChanel() == null)
			return -1;

		int chanelDiff = this.getChanel().getIdxInPart() - o.getChanel().getIdxInPart();
		if (chanelDiff != 0)
			return chanelDiff;
		
		int positionInChanelDiff = this.getIndexInChanel() - o.getIndexInChanel();
		if (positionInChanelDiff != 0)
			return positionInChanelDiff;
		
		return this.getIndexInGroup() - o.getIndexInGroup();

	}
	
	@Override
	public boolean equals (Object obj)
	{
		if (obj == null)
			return false;
		else if (!obj.getClass().equals(this.getClass()))
			return false;
		else
		return compareTo((SComponentCode) obj) == 0;
	}

	public int hashCode()
	{	
		return Objects.hash(_part, _chanel, _indexInChanel, _indexInGroup);
	}
	
	@Override
	public String toString()
	{
		return getCode();
	}
	/** Cette fonction transforme un code V2010 en un code cartesien */
	public static SComponentCode convert2010Code(String code2010)
	{
		if (code2010.equals("APS")){
			// "APS" becomes the solver code; its channel is ignored when the code is built.
			return new SComponentCode(SPart.PartID.SOLVERS, SChanel.ChanelID.CHANEL1, 0, -1);
		}
		// The second character is the 1-based index in the channel. For example, "C3" gives a
		// sensor at index 2.
		int idxInChannel = Integer.parseInt(code2010.substring(1, 2))-1;
		if (code2010.startsWith("C")){
			return new SComponentCode(SPart.PartID.SENSORS,SChanel.ChanelID.CHANEL1, idxInChannel, -1);
		}
		if (code2010.length() == 2){
			return new SComponentCode(SPart.PartID.ACTUATORS, SChanel.ChanelID.CHANEL1, idxInChannel, 0);
		}
		// The third character is the sub-actuator number, 1 or 2, used directly as the index in
		// the group.
		int subActNum = Integer.parseInt(code2010.substring(2, 3));
		return new SComponentCode(SPart.PartID.ACTUATORS, SChanel.ChanelID.CHANEL1, idxInChannel, subActNum);

	}
}
