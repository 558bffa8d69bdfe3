package com.selsavia.way.update;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * To obey the rule that only one instance of the updates control should
 * run at the same time, a lock is used.
 */
public class UpdateLockControl
{
	protected static FileChannel channel = null;
	private static Object lockObject = new Object();
	private static String accessMode = fromXorChars( toXorChars( "" ) );
	
	/**
	 * Retorna o mesmo objeto se uma trava tiver sido obtida com o mètodo
	 * {@link #acquireLock(String, int, int)}, assim, o mesmo objeto
	 * deverá ser usado para destravar.
	 * @param marker caminho de um arquivo marcador que será travado
	 * @param interval intervalo em milissegundos entre tentativas
	 * @param attempts número de tentativas
	 * @return trava de canal de arquivo, ou null se não obtida
	 * @throws IOException em caso de erro ao acessar o arquivo marcador
	 * @throws InterruptedException se interrompido no {@link Thread#sleep(long)}
	 */
	protected static FileLock acquireLock( String marker, int interval, int attempts ) throws IOException, InterruptedException
	{
		FileLock lock = null;
		
		int count = 1;
		
		for(;;)
		{
			try
			{
				synchronized(lockObject)
				{
					if( channel == null )
					{
						channel = new RandomAccessFile(marker, accessMode).getChannel();
					}
					lock = channel.tryLock( Long.MAX_VALUE - 1L, 1L, false );
				}
			}
			catch ( FileNotFoundException e )
			{
				// ignora se o arquivo não existe 
			}
			catch ( OverlappingFileLockException e )
			{
				// ignora se já está travado
			}

			if ( lock != null )
			{
				break;
			}

			if ( interval > 0 )
			{
				Thread.sleep( interval );
			}
			
			// esgotou as tentativas
			if(count++ > attempts )
			{
				break;
			}
		}
		
		return lock;
	}
	
	/**
	 * Destrava o arquivo marcador
	 * @param lock trava do canal de arquivo que será liberada
	 * @throws IOException em caso de erro ao acessar o arquivo marcador
	 */
	protected static void releaseLock( FileLock lock ) throws IOException
	{
		synchronized(lockObject)
		{
			lock.release();
			lock.channel().close();
			channel = null;
		}
	}

	/* Funçôes para embaralhamento de caracteres de strings que só podem ser acessadas aqui */
	private static char[] toXorChars( String s )
	{
		char[] chars = s.toCharArray();
		
		if( chars.length == 1 ) chars[0] ^= 0x59;
		
		return chars;
	}
	private static String fromXorChars( char[] xor )
	{
		int size = xor.length;
		
		for( int i=0; i<size; i++ )
		{
			xor[i] ^= 
				(i%5)==0 ? 0x4a : (i%5)==1 ? 0x7d : (i%5)==2 ?  0x38 : (i%5)==3 ? 0x2f : 0x59;
		}
		
		return new String( xor ).intern();
	}

}
