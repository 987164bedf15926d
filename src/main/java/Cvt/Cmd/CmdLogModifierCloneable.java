/*
 * Command modifier that can copy itself and give a value for an editor cell.
 */
package Cvt.Cmd;

public interface CmdLogModifierCloneable extends CmdLogModifier
{
   public CmdLogModifierCloneable clone();
   
   Object getEditorCellValue();

}
