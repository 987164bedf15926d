package Util.IO;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Flux d'entrée lisant une suite d'index.
 * Si l'index n'utilise pas k bits, il est codé sur [log2(k)] bits.
 */
public class IndexedInputStream extends FilterInputStream
{

	int         _maxIndex;
	int         _nbrBits;
	int         _maxValue;
	byte        _buffer;	
	short          _pos;

	private static final byte  ONE = (byte)1;
	


	/**
	 * The index width follows from maxIndex: _nbrBits is the smallest count with 2^_nbrBits >=
	 * maxIndex, never less than 1. For example maxIndex=5 gives (5+1)>>1=3, so 3 bits for 0..4;
	 * maxIndex=4 gives 2 bits; 0 or 1 give 1 bit. _maxValue ends as the weight of the top bit.
	 */
	public IndexedInputStream(InputStream in, int maxIndex)
	{
		super(in);
		this._maxIndex = maxIndex;
		_buffer        = 0;
		_pos           = 0;
		_nbrBits       = 1;
		_maxValue      = 1;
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
	
	
	/** Retourne l'index k dans un flux lu auparavant et stocke dans un tableau d'octets.
	 *  sans avoir à recréer une instance de IndexedInputStream.
	 * @param bytes tableau de byte lu par ailleurs
	 * @param sizeOfIndexInBits taille codage d'un index (fourni par sizeOfIndex() de IndexedInputStream)
	 * @param k index souhaité.
	 * @return l'index stocké en k (le nombre de bits de codage doit être donné par av taille)
	 */
	public static int readIndexAt(byte[] bytes, int sizeOfIndexInBits, int k)
	{
		// The product is computed as a long so that a large k times the index width does not
		// overflow int before dividing by 8.
		long bitIdx = ((long)sizeOfIndexInBits) * k;
		int byteIdx = (int)(bitIdx/8);
		byte buffer = bytes[byteIdx];
		int rest = (int)(bitIdx%8);
		// Shifting out the bits that belong to earlier indexes leaves the first wanted bit in the
		// sign position.
		for (int i=0 ; i<rest ; i++)
			buffer <<= 1;
		int pos = 8-rest;
		int idx=0;
		for (int i=0 ; i<sizeOfIndexInBits ; i++)
		{
			if (pos==0)
			{
				byteIdx++;
				buffer = bytes[byteIdx];
				pos = 8;
			}
			idx <<=1;
			// A negative byte means its top bit is set. Bits are read most significant first,
			// matching IndexedOutputStream.
			if (buffer<0)
				idx |= ONE;
			buffer <<= 1;
			pos--;
		}
 		return idx;
	}
	
	
	/** Lecture de l'index selon la taille d'un index et de la capacité maximale souhaitée.
	 * @return  l'index lu.
	 * @exception IOException  if an I/O error occurs.
	 */
	public int readIndex()
	throws IOException
	{
		int idx=0;
		for (int i=0 ; i<_nbrBits ; i++)
		{
			// At end of stream read() returns -1, which as a byte has all bits set, so the missing
			// bits are read as ones.
			if (_pos==0)
			{
				_buffer = (byte)super.read();
				_pos = 8;
			}
			idx <<=1;
			if (_buffer<0)
				idx |= ONE;
			_buffer <<= 1;
			_pos--;
		}
		if (idx>=_maxIndex)
			throw new IOException("Read index greater or equal indexMax : "+idx);
		return idx;
	}
	
	
	/**
	 * @see java.io.InputStream#read()
	 */
	@Override
	public int read() throws IOException
	{
		// This drops the bits left in the current byte, so raw bytes stay aligned the same way as
		// IndexedOutputStream.write(int).
		_buffer = 0;
		_pos    = 0;
		return super.read();
	}

}
