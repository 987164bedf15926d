package Util.IO;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Flux de sortie permettant d'écrire une chaine de caractère dans le String
 * Builder aumentant à chaque charactère ajouté.
 */
public class StringBuilderOutputStream extends OutputStream {   
    private StringBuilder _buffer;  
    private final Charset _charset;
       
    public StringBuilderOutputStream() {
    	this(Charset.defaultCharset());
    }

  public StringBuilderOutputStream(Charset charset) {
    _buffer = new StringBuilder();  
    _charset = charset;
    
}	  
  
  /**
   * Each byte is decoded alone, so a multi-byte character split across write(int) calls is not
   * rebuilt.
   */
  @Override  
  public void write(int b) throws IOException   
  {       
        _buffer.append(
        		new String(new byte[] { (byte) b }, _charset)
        		);  
  }  
   
  /**
   * The slice is decoded in one call, so multi-byte characters inside it stay intact.
   */
  @Override
  public void write(byte[] b, int off, int len) throws IOException
  {
        _buffer.append(new String(b, off, len, _charset));
  }

  /**
   * The whole array is decoded in one call, so multi-byte characters inside it stay intact.
   */
  @Override
  /**
   * Redefined here as OutputStream version is too low level.
   * @see java.io.OutputStream#write(byte[])
   */
public final void write(byte[] arg0) throws IOException
{
	_buffer.append(new String(arg0, _charset));
}
   
  @Override
  /** 
   * A ne pas utilisé avant l'écriture complète du contenu.
   * @see java.lang.Object#toString()
   */
public String toString()
{
        return _buffer.toString();
}
  
}
