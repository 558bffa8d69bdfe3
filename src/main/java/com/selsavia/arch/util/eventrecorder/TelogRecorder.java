package com.selsavia.arch.util.eventrecorder;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.eventlog.ILog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Organiza o Tlog em disco. Ao iniciar o serviço, o arquivo do tlog é aberto
 * no diretório configurado, que é criado caso não exista.
 * 
 * Quando necessário, o tlog atual é renomeado para um arquivo de backup.
 * 
 */
public class TelogRecorder implements IEventRecorder, ILog {

	
	private static final Log LOG = LogFactory.getLog(TelogRecorder.class);
	private Map configuration;
	private String path;
	private RawEventRecorder recorder;

	private static String[] STRINGS = { decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };


	/**
	 * Create a new Telog Recorder.
	 *
	 */
	public TelogRecorder() {

	}

	/**
	 * Lê o registro da sequência informada.
	 * Retorna null caso o registro não seja lido.
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#read(long)
	 */
	public byte[] read(long sequencia) throws EventRecordException {
		byte[] event = new byte[512];
		if (read(sequencia, event, 1)) {
			return event;
		} else {
			return null;
		}
	}

	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#read(long, byte[], int)
	 */
	public boolean read(long sequencia, byte[] buffer, int quantidade) throws EventRecordException {
		return read(sequencia, buffer, 0, quantidade);
	}

	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#read(long, byte[], int, int)
	 */
	public boolean read(long sequencia, byte[] buffer, int offset, int quantidade) throws EventRecordException {
		try {
			return recorder.read(sequencia, quantidade, buffer, offset);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[6], e);
			
		}
	}

	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#getRowCount()
	 */
	public long getRowCount() {
		return recorder.getRowCount();
	}

	/**
	 * Escreve um evento em tempo real
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#write(com.selsavia.arch.util.eventrecorder.IWritableLog)
	 */
	public void write(IWritableLog evento) {
		try {
			
			evento.setSequenceLine(recorder.getNextSequence());
			recorder.write(evento.getBytes());
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[6], e);
		}
		
	}

	/**
	 * Grava uma linha já formatada, validando se a sequência informada na
	 * linha é a próxima sequência do tlog.
	 */
	public void write(byte[] buffer) {
		long sequenceAtual = recorder.getNextSequence();
		long sequenceInformAtual = Long.parseLong(new String(buffer, 0, 8).trim());
		if (sequenceInformAtual != sequenceAtual) {
			throw new EventRecordException(STRINGS[5]);
		}
		try {
			recorder.write(buffer);
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[6], e);
		}
	}

	
	/**
	 * Fecha o tlog e o move para um arquivo de backup com a data atual no nome.
	 * Retorna o caminho do backup, ou null caso não seja possível movê-lo.
	 */
	public String renameToBackup() throws IOException {
		
		recorder.close();

		
			String pathBackup = recorder.getFile().getAbsolutePath()+""+DateWrapper.formatTime(STRINGS[2], new Date());
			if (FileHelper.move(recorder.getFile(),
			 new File(pathBackup))){
				LOG.warn(STRINGS[3]+pathBackup+STRINGS[4]);
			 }else{
			 	LOG.error(STRINGS[1]+pathBackup+"");
			 	return null;
			 }
			
			return pathBackup;
			
	}

	/**
	 * Copia as primeiras linhas do arquivo informado para este tlog.
	 */
	public void copyLines(File fileTlogDiscarded, long quantidade) throws IOException {
		RawEventRecorder tlog= new RawEventRecorder(fileTlogDiscarded, 1);
		try{
		byte[] event = new byte[512];
		for (int i=0;i<quantidade;i++) {
				
			//lê a linha atual e a grava neste tlog
			tlog.readNextRow(event);
			write(event);
			
	    	}
		}finally{
			tlog.close();
		}
	}
	public long getNextSequence() {
		return recorder.getNextSequence();
	}

	/**
	 * Libera o tlog, fechando o arquivo.
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#releaseTelog()
	 */
	public void releaseTelog() throws IOException {
		recorder.close();
	}
	
	/**
	 * @see com.selsavia.arch.util.eventrecorder.IEventRecorder#getPath()
	 */
	public String getPath() {
		return path;
	}
	/**
	 * Inicia uma transação no tlog, que será efetivada pelo
	 * {@link #endTransaction()} ou desfeita pelo {@link #rollBackTransaction()}.
	 * Nada é feito caso o serviço não tenha sido inicializado.
	 * 
	 */
	public void beginTransaction() {
		if(configuration!=null){
		recorder.beginTransaction();
		}
		
	}

	/**
	 * Efetiva a transação no Tlog
	 */
	public void endTransaction() {
		try {
			if(configuration!=null){
			recorder.endTransaction();
			}
		} catch (Exception e) {
			throw new EventRecordException(STRINGS[6], e);
		}		
	}

	/**
	 * Desfaz a transação em andamento.
	 */
	public void rollBackTransaction() {
		if(configuration!=null){
		recorder.rollBackTransaction();
		}
		
	}
	/**
	 * Abre o tlog a partir do diretório e do nome de arquivo configurados.
	 */
	public void onInitialize(Map configuration) throws RecoverableException {
		
		this.configuration=configuration;
		try {
			path = ((Parameter)configuration.get(STRINGS[9])).getValue();
			ensureDirectory();
			String filename=null;
			if ( configuration.containsKey(STRINGS[10])){
				filename=((Parameter)configuration.get(STRINGS[10])).getValue();
					
			}
			else{
				filename=STRINGS[8];
			}
				recorder = new RawEventRecorder(new File(path, filename), 0);

		}catch(FileNotFoundException e){
			throw new EventRecordException(STRINGS[7], e);
		}
		catch (Exception e) {
			throw new EventRecordException(STRINGS[6], e);
		}
		
	}

	/**
	 * Fecha o tlog.
	 */
	public void onFinalize() throws RecoverableException {
		LOG.debug(STRINGS[11]);
		try {
			recorder.close();
			
			
		} catch (IOException e) {
			throw new EventRecordException(STRINGS[12], e);
		}
	}

	public Map getInitialConfiguration() {
		return configuration;
	}

	public TElogIterator telogIterator() {
		return new TElogIterator(this, false);
	}
	
	public TElogIterator rebuilderIterator() {
		return new TElogIterator(this, true);
	}
	
	/**
	 * Garante que o diretório exista caso contrário cria-o.
	 * 
	 */
	private void ensureDirectory() {
		File diretorio = new File(path);
		if (!diretorio.exists()) {
			if (!diretorio.mkdirs()) {
				throw new EventRecordException(STRINGS[0], new Object[]{path});
			}
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see com.selsavia.pos.core.eventlog.ILog#isEmergencyMode()
	 */
	public boolean isEmergencyMode() {
		// por definição o modo emergência retorna false neste caso, pois o modo emergência se refere ao tlog de eventos
		return false;
	}

	public boolean discartCorruptedLines(long linhasInvalidas) {
		throw new UnsupportedOperationException();
	}

	// Decodifica as mensagens da classe.
	private static char[] toChars(String texto) {
		char[] caracteres = texto.toCharArray();
		if (caracteres.length == 1) {
			caracteres[0] ^= 7;
		}
		return caracteres;
	}

	private static String decode(char[] caracteres) {
		for (int i = 0; i < caracteres.length; i++) {
			int chave;
			switch (i % 5) {
			case 0:
				chave = 117;
				break;
			case 1:
				chave = 13;
				break;
			case 2:
				chave = 79;
				break;
			case 3:
				chave = 1;
				break;
			default:
				chave = 7;
				break;
			}
			caracteres[i] = (char) (caracteres[i] ^ chave);
		}
		return new String(caracteres).intern();
	}

}
