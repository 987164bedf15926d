package Util.IO;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Flux d'écriture qui transmet le texte à un autre flux en calculant le CRC32 de ce texte (encodé
 * en UTF-8). Le CRC permet de savoir si un fichier généré a changé depuis la génération précédente.
 */
public class CRCWriter extends Writer
{
	private final Writer _out;
	private final CRC32 _crc = new CRC32();
	/** moitié haute d'une paire de substitution en attente de sa moitié basse */
	private char _pendingHigh = 0;

	/**
	 * @param out flux qui reçoit le texte
	 */
	public CRCWriter(Writer out)
	{
		// super(out) makes the wrapped writer the lock, so this stream and the wrapped one
		// synchronize on the same monitor.
		super(out);
		_out = out;
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException
	{
		synchronized (lock)
		{
			// The text is written before the CRC is updated, so a failed write leaves the CRC
			// unchanged.
			_out.write(cbuf, off, len);
			update(cbuf, off, len);
		}
	}

	private void update(char[] cbuf, int off, int len)
	{
		StringBuilder sb = new StringBuilder(len + 1);
		// The held high surrogate is joined to its low half, so the pair encodes as one UTF-8
		// sequence rather than two replacement bytes.
		if (_pendingHigh != 0)
		{
			sb.append(_pendingHigh);
			_pendingHigh = 0;
		}
		sb.append(cbuf, off, len);
		// Une paire de substitution coupée entre deux écritures est gardée pour la suivante
		if (sb.length() > 0 && Character.isHighSurrogate(sb.charAt(sb.length() - 1)))
		{
			_pendingHigh = sb.charAt(sb.length() - 1);
			sb.setLength(sb.length() - 1);
		}
		_crc.update(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return le CRC32 du texte écrit jusqu'ici, en hexadécimal (8 chiffres)
	 */
	public String getCRC()
	{
		synchronized (lock)
		{
			// %08x keeps leading zeros: 0x1a2b gives "00001a2b".
			return String.format("%08x", _crc.getValue());
		}
	}

	@Override
	public void flush() throws IOException
	{
		_out.flush();
	}

	@Override
	public void close() throws IOException
	{
		_out.close();
	}
}
