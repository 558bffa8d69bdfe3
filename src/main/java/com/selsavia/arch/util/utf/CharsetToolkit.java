/*
 * Guesses the charset of a byte buffer, usually the first bytes read from a file by guessEncoding.
 * guessCharset first checks for a byte order mark. Otherwise it walks the buffer, matching each
 * byte with the high bit set against the UTF-8 lead-byte and trail-byte ranges, and picks a result
 * from what it saw. The static flags UTF8Converter.state and AbstractDestroyableSingleton._0_2 are
 * read, and sometimes updated, by guessEncoding, guessCharset and setDefaultCharset.
 */
package com.selsavia.arch.util.utf;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class CharsetToolkit
{
	/**
	 * Buffer under inspection. The BOM checks index it from 0, so an empty array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private byte bytes[];
	/**
	 * When true, a buffer with no high-bit bytes yields defaultCharset instead of strings[0].
	 */
	private boolean enforce8Bit;
	private Charset defaultCharset;
	/**
	 * Each entry is decoded once at class load by fromCipherChars and interned. guessCharset and
	 * getDefaultSystemCharset use them as charset names and a property key.
	 */
	private static String strings[] = {
		CharsetToolkit.fromCipherChars(CharsetToolkit.toCipherChars("")), CharsetToolkit.fromCipherChars(CharsetToolkit.toCipherChars("")), CharsetToolkit.fromCipherChars(CharsetToolkit.toCipherChars("")), CharsetToolkit
		.fromCipherChars(CharsetToolkit.toCipherChars("")), CharsetToolkit.fromCipherChars(CharsetToolkit
		.toCipherChars(""))
	};

	public CharsetToolkit(byte buf[])
	{
		enforce8Bit = false;
		bytes = buf;
		defaultCharset = getDefaultSystemCharset();
	}

	public CharsetToolkit(byte buf[], Charset defaultCharset)
	{
		enforce8Bit = false;
		bytes = buf;
		setDefaultCharset(defaultCharset);
	}

	/**
	 * A non-null charset is kept only while UTF8Converter.state is zero. A null charset, or a
	 * nonzero state, falls back to the system default.
	 */
	public void setDefaultCharset(Charset charset)
	{
		if(charset != null)
		{
			defaultCharset = charset;
			if(UTF8Converter.state == 0)
				return;
		}
		defaultCharset = getDefaultSystemCharset();
	}

	public void setEnforce8Bit(boolean b)
	{
		enforce8Bit = b;
	}

	public boolean getEnforce8Bit()
	{
		return enforce8Bit;
	}

	public Charset getDefaultCharset()
	{
		return defaultCharset;
	}

	// Checks the byte order marks, then scans the buffer for valid multi-byte sequences
	private Charset guessCharset()
	{
		int n = UTF8Converter.state;
		boolean valid = true;
		boolean highBit = false;
		if(hasUtf8Bom(bytes))
			return Charset.forName(strings[1]);
		if(hasUtf16LeBom(bytes))
			return Charset.forName(strings[2]);
		if(hasUtf16BeBom(bytes))
			return Charset.forName(strings[3]);
		// Walking stops when i reaches length - 6, so the last six bytes are never read as a lead
		// byte. This keeps b5 in bounds for a six-byte lead.
		int length = bytes.length;
		int i = 0;
		do
		{
			if(i >= length - 6)
				break;
			byte b0 = bytes[i];
			byte b1 = bytes[i + 1];
			byte b2 = bytes[i + 2];
			byte b3 = bytes[i + 3];
			byte b4 = bytes[i + 4];
			byte b5 = bytes[i + 5];
			sequence:
			{
				// With state zero, a lead byte moves i past its trail bytes, and the i++ below
				// then steps onto the next lead. For example, -61, -87 (0xC3 0xA9) is a two-byte
				// lead plus a trail, so i moves ahead by 2.
				if(b0 < 0)
				{
					highBit = true;
					if(isTwoByteLead(b0))
					{
						if(!isTrailByte(b1))
						{
							valid = false;
							if(n == 0)
								break sequence;
						}
						i++;
						if(n == 0)
							break sequence;
					}
					if(isThreeByteLead(b0))
					{
						if(!isTrailByte(b1) || !isTrailByte(b2))
						{
							valid = false;
							if(n == 0)
								break sequence;
						}
						i+=2;
						if(n == 0)
							break sequence;
					}
					if(isFourByteLead(b0))
					{
						if(!isTrailByte(b1) || !isTrailByte(b2) || !isTrailByte(b3))
						{
							valid = false;
							if(n == 0)
								break sequence;
						}
						i+=3;
						if(n == 0)
							break sequence;
					}
					if(isFiveByteLead(b0))
					{
						if(!isTrailByte(b1) || !isTrailByte(b2) || !isTrailByte(b3) || !isTrailByte(b4))
						{
							valid = false;
							if(n == 0)
								break sequence;
						}
						i+=4;
						if(n == 0)
							break sequence;
					}
					if(isSixByteLead(b0))
					{
						if(!isTrailByte(b1) || !isTrailByte(b2) || !isTrailByte(b3) || !isTrailByte(b4) || !isTrailByte(b5))
						{
							valid = false;
							if(n == 0)
								break sequence;
						}
						i+=5;
						if(n != 0)
							valid = false;
					} else
					{
						// Any other negative byte at a lead position, such as a stray trail byte
						// or 0xFE/0xFF, marks the buffer invalid.
						valid = false;
					}
				}
			}
			if(!valid && n == 0)
				break;
			i++;
		} while(n == 0);
		// Buffers with no high-bit byte are judged by enforce8Bit alone. Valid multi-byte
		// sequences give the same charset as the UTF-8 BOM case.
		if(!highBit)
			if(enforce8Bit)
				return defaultCharset;
			else
				return Charset.forName(strings[0]);
		if(valid)
			return Charset.forName(strings[1]);
		else
			return defaultCharset;
	}

	public static Charset guessEncoding(File f, int bufferLength)
		throws IOException
	{
		int n = UTF8Converter.state;
		FileInputStream fis = new FileInputStream(f);
		byte buffer[] = new byte[bufferLength];
		// A single read may fill only part of the buffer. The unfilled bytes stay zero, which is
		// below the high bit and so never changes the guess.
		fis.read(buffer);
		fis.close();
		CharsetToolkit toolkit = new CharsetToolkit(buffer);
		toolkit.setDefaultCharset(getDefaultSystemCharset());
		Charset charset = toolkit.guessCharset();
		if(AbstractDestroyableSingleton._0_2)
		{
			n++;
			UTF8Converter.state = n;
		}
		return charset;
	}

	public static Charset guessEncoding(File f, int bufferLength, Charset defaultCharset)
		throws IOException
	{
		int n = UTF8Converter.state;
		FileInputStream fis = new FileInputStream(f);
		byte buffer[] = new byte[bufferLength];
		fis.read(buffer);
		fis.close();
		CharsetToolkit toolkit = new CharsetToolkit(buffer);
		toolkit.setDefaultCharset(defaultCharset);
		Charset guessed = toolkit.guessCharset();
		if(n != 0)
			AbstractDestroyableSingleton._0_2 = !AbstractDestroyableSingleton._0_2;
		return guessed;
	}

	private static boolean isTrailByte(byte b)
	{
		// Unsigned 0x80–0xBF. The lead ranges below are 0xC0–0xDF, 0xE0–0xEF, 0xF0–0xF7, 0xF8–0xFB
		// and 0xFC–0xFD.
		return -128 <= b && b <= -65;
	}

	private static boolean isTwoByteLead(byte b)
	{
		return -64 <= b && b <= -33;
	}

	private static boolean isThreeByteLead(byte b)
	{
		return -32 <= b && b <= -17;
	}

	private static boolean isFourByteLead(byte b)
	{
		return -16 <= b && b <= -9;
	}

	private static boolean isFiveByteLead(byte b)
	{
		return -8 <= b && b <= -5;
	}

	private static boolean isSixByteLead(byte b)
	{
		return -4 <= b && b <= -3;
	}

	public static Charset getDefaultSystemCharset()
	{
		return Charset.forName(System.getProperty(strings[4]));
	}

	/**
	 * Checks use short-circuit &&, so a byte past index 0 is read only when the earlier bytes
	 * already match.
	 */
	private static boolean hasUtf8Bom(byte bytes[])
	{
		return bytes[0] == -17 && bytes[1] == -69 && bytes[2] == -65;
	}

	private static boolean hasUtf16LeBom(byte bytes[])
	{
		return bytes[0] == -1 && bytes[1] == -2;
	}

	private static boolean hasUtf16BeBom(byte bytes[])
	{
		return bytes[0] == -2 && bytes[1] == -1;
	}

	public static Charset[] getAvailableCharsets()
	{
		// availableCharsets returns a map sorted by canonical name, so the array comes back in
		// that order.
		return Charset.availableCharsets().values().toArray(new Charset[0]);
	}

	private static char[] toCipherChars(String s)
	{
		char c[] = s.toCharArray();
		// Only a one-character array is changed; its single char has bit value 4 flipped.
		if(c.length == 1)
			c[0]^=4;
		return c;
	}

	private static String fromCipherChars(char c[])
	{
		for(int l=c.length, k=0;l>k;k++)
		{
			// Key cycles by position mod 5 through 51, 75, 96, 98, 4. For example, index 7 gives 7
			// % 5 = 2, so it is XORed with 96.
			c[k]^=(k%5==0?51:k%5==1?75:k%5==2?96:k%5==3?98:4);
		}
		return (new String(c)).intern();
	}
}
