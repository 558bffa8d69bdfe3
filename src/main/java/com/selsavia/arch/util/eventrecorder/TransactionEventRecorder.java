package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.eventlog.ILog;
import com.selsavia.pos.core.eventlog.Tlog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Organiza o Tlog em disco em dois arquivos: o tlog de eventos e o tlog de
 * transações. Ao iniciar o serviço, ambos são abertos no diretório
 * configurado, que é criado caso não exista.
 * 
 * <pre>
 *  Cada evento é gravado no tlog de transações e/ou no tlog de eventos,
 *  conforme o seu tipo. Em modo de emergência nada é gravado no tlog de eventos.
 *  As transações são iniciadas por beginTransaction(), efetivadas por
 *  endTransaction() e desfeitas por rollBackTransaction(), em ambos os tlogs.
 * </pre>
 * 
 */
public class TransactionEventRecorder implements IEventRecorder, ILog {

	private static final Log LOG = LogFactory.getLog(TransactionEventRecorder.class);
	private Map configuration;
	private String path;
	/**
	 * Tlog de eventos.
	 */
	private RawEventRecorder eventRecorder;

	/**
	 * Tlog de transações.
	 */
	private RawEventRecorder transactionRecorder;

	/**
	 * Tlog usado para leitura: o de transações normalmente e o de eventos em
	 * modo de emergência.
	 */
	private RawEventRecorder activeRecorder;

	/**
	 * Indica se o tlog está em modo de emergência, em que nada é gravado no
	 * tlog de eventos.
	 */
	private boolean emergencyMode;

	private static String[] STRINGS = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	/**
	 * Cria um novo TransactionEventRecorder.
	 * 
	 */
	public TransactionEventRecorder() {

	}

	public byte[] read(long sequencia) throws EventRecordException {
		byte[] event = new byte[512];
		if (read(sequencia, event, 1)) {
			return event;
		} else {
			return null;
		}
	}

	public boolean read(long sequencia, byte[] buffer, int quantidade) throws EventRecordException {
		return read(sequencia, buffer, 0, quantidade);
	}

	/**
	 * Lê os registros a partir do tlog ativo.
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#read(long, byte[],
	 *      int, int)
	 */
	public boolean read(long sequencia, byte[] buffer, int offset, int quantidade) throws EventRecordException {

		try {
			return activeRecorder.read(sequencia, quantidade, buffer, offset);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[2], e);
		}
	}

	public long getRowCount() {
		return activeRecorder.getRowCount();
	}

	public long getNextSequence() {
		return activeRecorder.getNextSequence();
	}

	/**
	 * Grava o evento no tlog de transações e no tlog de eventos, conforme o
	 * seu tipo. Em modo de emergência não grava no tlog de eventos.
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#write(com.selsavia.arch.util.eventrecorder.IWritableLog)
	 */
	public void write(IWritableLog evento) {
		
		int type=((AbstractTELOGEntry)evento).getType();
		try {
			
			if(Tlog.shouldWriteToTransaction(type)){
				
				synchronized (transactionRecorder) {
					evento.setSequenceLine(transactionRecorder.getNextSequence() );
					transactionRecorder.write(evento.getBytes());
				}
			}
			if(!emergencyMode){	
				if(Tlog.shouldWriteToEvent(type)){
					synchronized (eventRecorder) {
						evento.setSequenceLine(eventRecorder.getNextSequence());
						eventRecorder.write(evento.getBytes());
					}
				}
			}
			
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[2],
					e);
		}
		
	}
	/**
	 * Grava uma linha já formatada no tlog de eventos, validando se a
	 * sequência informada na linha é a próxima sequência desse tlog.
	 * 
	 */
	public void write(byte[] buffer) {
		long sequenceAtual = eventRecorder.getNextSequence();
		long sequenceInformAtual = Long.parseLong(new String(buffer, 0, 8).trim());
		if (sequenceInformAtual != sequenceAtual) {
			throw new EventRecordException(STRINGS[12]);
		}
		try {
			eventRecorder.write(buffer);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[2],
					e);
		}
	}

	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#releaseTelog()
	 */
	public void releaseTelog() throws IOException {
		eventRecorder.close();
		transactionRecorder.close();
	}

	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#getPath()
	 */
	public String getPath() {
		return path;
	}


	/**
	 * Inicia uma transação nos dois tlogs, que será efetivada pelo
	 * {@link #endTransaction()} ou desfeita pelo {@link #rollBackTransaction()}.
	 * Nada é feito caso o serviço não tenha sido inicializado.
	 * 
	 */
	public void beginTransaction() {
		if(configuration!=null){
			eventRecorder.beginTransaction();
			transactionRecorder.beginTransaction();
		}
	}

	/**
	 * Efetiva a transação nos dois tlogs.
	 */
	public void endTransaction() {
		try {
			if(configuration!=null){
				eventRecorder.endTransaction();
				transactionRecorder.endTransaction();
			}
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[2], e);
		}
	}

	/**
	 * Desfaz a transação em andamento nos dois tlogs.
	 */
	public void rollBackTransaction() {
		if(configuration!=null){
			eventRecorder.rollBackTransaction();
			transactionRecorder.rollBackTransaction();
		}
	}

	/**
	 * Abre os tlogs de eventos e de transações no diretório configurado.
	 */
	public void onInitialize(Map configuration) throws RecoverableException {
		this.configuration = configuration;

		try {
			path = ((Parameter) configuration.get(STRINGS[11])).getValue();
			ensureDirectory(path);
			eventRecorder = new RawEventRecorder(new File(path, STRINGS[9]),
					0);
			transactionRecorder = new RawEventRecorder(new File(path, STRINGS[8]),
					0);
			activeRecorder = transactionRecorder;
		} catch (FileNotFoundException e) {
			throw new EventRecordException(STRINGS[10], e);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[2], e);
		}
	}

	/**
	 * Fecha os tlogs de eventos e de transações.
	 */
	public void onFinalize() throws RecoverableException {
		LOG.debug(STRINGS[6]);
		try {
			eventRecorder.close();
			transactionRecorder.close();
		} catch (IOException e) {
			throw new EventRecordException(STRINGS[7], e);
		}
	}

	/*
	 * Retorna se o tlog está em modo de emergência (não grava mais no tlog de
	 * eventos, ou se está gravando normalmente nos dois).
	 */
	public boolean isEmergencyMode() {
		return emergencyMode;
	}

	/**
	 * Ativa ou desativa o modo de emergência. Ao ativar, o tlog de eventos
	 * passa a ser o ativo e o tlog de transações é renomeado com a data atual
	 * no nome.
	 */
	public void switchToEmergencyMode(boolean emergency) {
		if (emergencyMode == emergency) {
			return;
		}
		
		try {
			emergencyMode = emergency;
			switchToEventLog(emergency);
			if (emergency) {
				eventRecorder.switchToMode(0);

				transactionRecorder.close();
				String dataAtual = DateWrapper.formatDate(STRINGS[1], new Date());
				File arquivoTlogEnuncionado = new File(transactionRecorder.getFile().getAbsolutePath() + ""+ dataAtual+STRINGS[3]);
			
				if (!transactionRecorder.getFile().renameTo(arquivoTlogEnuncionado)) {
					throw new IOException(STRINGS[0] + transactionRecorder.getFile());
				}

				transactionRecorder.switchToMode(0);
			}
			else{
			
			eventRecorder.switchToMode(0);
			transactionRecorder.switchToMode(0);
			
			}
		} catch (IOException e) {
			throw new EventRecordException(STRINGS[2], e);
		}
	}

	public TElogIterator telogIterator() {
		return new TElogIterator(this,false);
	}
	
	
	public TElogIterator rebuilderIterator() {
		return new TElogIterator(this,true);
	}
	
	/**
	 * Define o tlog ativo conforme o modo de emergência.
	 * 
	 * @param emergencia
	 *            true para colocar o tlog de eventos como ativo, false para o
	 *            tlog de transações.
	 * 
	 */
	public void switchToEventLog(boolean emergencia) throws EventRecordException {
		try {
			if (emergencia) {
				eventRecorder.switchToMode(0);
				activeRecorder = eventRecorder;
			} else {
				eventRecorder.switchToMode(0);
				activeRecorder = transactionRecorder;
			}
		} catch (IOException e) {
			throw new EventRecordException(STRINGS[2], e);
		}
	}

	public Map getInitialConfiguration() {
		return configuration;
	}

	/**
	 * Garante que o diretório exista caso contrário cria-o.
	 * 
	 */
	private void ensureDirectory(String caminho) {
		File diretorio = new File(caminho);
		if (!diretorio.exists()) {
			if (!diretorio.mkdirs()) {
				throw new EventRecordException(STRINGS[13], new Object[]{caminho});
			}
		}
	}

	/**
	 * Em modo de emergência, apaga o tlog de transações, renomeia o tlog de
	 * eventos com a data atual e recria-o copiando a quantidade de linhas
	 * informada. Retorna false fora do modo de emergência ou em caso de erro.
	 */
	public boolean discartCorruptedLines(long linhasInvalidas) {
	
		if (!emergencyMode) {
			return false;
		}
		
		try {
			File arquivoTlogCorrompido = null;
			if(linhasInvalidas<0){
				linhasInvalidas=0;
			}
			LOG.warn(STRINGS[5]+linhasInvalidas+"");
			
			eventRecorder.close();
			transactionRecorder.close();
			transactionRecorder.getFile().delete();
				
				String dataAtual = DateWrapper.formatDate(STRINGS[1], new Date());
				arquivoTlogCorrompido = new File(eventRecorder.getFile().getAbsolutePath() +""+ dataAtual+STRINGS[3]);
				File atual = new File( eventRecorder.getFile().getAbsolutePath());
				if (!eventRecorder.getFile().renameTo(arquivoTlogCorrompido)) {
					throw new IOException(STRINGS[0] + eventRecorder.getFile());
				}

				//copia as linhas do arquivo renomeado para o novo tlog de eventos
				FileHelper.copyRegistries(arquivoTlogCorrompido, atual, linhasInvalidas,  512);
				transactionRecorder.switchToMode(0);
				eventRecorder.switchToMode(0);
				return true;
			 


		} catch (Throwable t) {
			LOG.error(STRINGS[4], t);
			return false;
		}
	}

	// Decodifica as mensagens da classe.
	private static char[] toChars(String texto) {
		char[] caracteres = texto.toCharArray();
		if (caracteres.length == 1) {
			caracteres[0] ^= 0x40;
		}
		return caracteres;
	}

	private static String decode(char[] caracteres) {
		for (int i = 0; i < caracteres.length; i++) {
			int chave;
			switch (i % 5) {
			case 0:
				chave = 61;
				break;
			case 1:
				chave = 100;
				break;
			case 2:
				chave = 44;
				break;
			case 3:
				chave = 58;
				break;
			default:
				chave = 64;
				break;
			}
			caracteres[i] = (char) (caracteres[i] ^ chave);
		}
		return new String(caracteres).intern();
	}

}
