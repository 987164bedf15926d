package Util.IO;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Flux de sortie reecrivant une suite d'index.
 * Si l'index n'utilise pas k bits, il est codé sur [log2(k)] bits.
 */
public class IndexedOutputStream extends FilterOutputStream
{

	int         _maxIndex;
	int         _nbrBits;
	int         _maxValue;
	byte     _buffer;	
	short       _pos;

	private static final byte     ONE = (byte)1;

	
	/**
	 * This uses the same width rule as IndexedInputStream, so a reader built with the same
	 * maxIndex decodes the same bit count.
	 */
	public IndexedOutputStream(OutputStream out, int maxIndex)
	{
		super(out);
		this._maxIndex = maxIndex;
		_buffer = 0;
		_pos    = 0;
		_nbrBits = 1;
		_maxValue = 1;
		maxIndex++;
		maxIndex >>= 1;
		while (_maxValue<maxIndex)
		{
			_maxValue <<= 1;
			_nbrBits++;
		}
	}

	/**
	 * @return the number of bits for index
	 */
	public int sizeOfIndex()
	{
		return _nbrBits;
	}

	
	/** Ecriture de l'index selon la taille d'un index et de la capacité maximale souhaitée.
	 * @exception IOException  if an I/O error occurs.
	 */
	public void writeIndex(int idx)
			throws IOException
			{
		if (idx>=_maxIndex)
			throw new IOException("Write index greater or equal indexMax : "+idx);
		// Writes exactly _nbrBits bits, most significant first, by subtracting the powers of two
		// from _maxValue down to 1.
		int curLimit = _maxValue;
		while (curLimit>0)
		{
			_buffer <<= 1;
			if (curLimit<=idx)
			{
				_buffer |= ONE;
				idx-=curLimit;
			}
			curLimit>>=1;
			_pos += 1;
			if (_pos==8)
				writeBuffer();
		}
	}

	
	/**
	 * Pads the partial byte with low zero bits. Calling flush mid-stream therefore inserts padding
	 * that the reader must skip.
	 */
	private void writeBuffer() throws IOException
	{
		if (_pos>0)
		{
			while (_pos<8)
			{
				_buffer <<= 1;
				_pos++;
			}
			super.write(_buffer);
			_buffer = 0;
			_pos    = 0;
		}
	}

	/**
	 * Vide le tampon de bits en cours
	 * @see java.io.FilterOutputStream#flush()
	 */
	@Override
	public void flush() throws IOException
	{
		writeBuffer();
		super.flush();
	}


	/**
	 * @see java.io.FilterOutputStream#write(int)
	 */
	@Override
	public void write(int b) throws IOException
	{
		// Pads first so the raw byte starts on a byte boundary.
		writeBuffer();
		super.write(b);
	}
	
	
}
