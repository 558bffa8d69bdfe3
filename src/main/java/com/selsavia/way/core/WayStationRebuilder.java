package com.selsavia.way.core;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.EventRecordException;
import com.selsavia.arch.util.eventrecorder.AbstractTELOGEntry;
import com.selsavia.arch.util.eventrecorder.TElogIterator;
import com.selsavia.arch.util.eventrecorder.TelogRecorder;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.core.eventlog.listeners.ITelogListener;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *
 * <p>Servicio de rebuild generico para usar en la estacion pos.</p> 
 * <p>Carga eventos desde un TELOG y los aplica hasta realizar los update.</p>
 * 
 */
public class WayStationRebuilder {

	/** Logging support */
	private static final Log LOG = LogFactory.getLog(WayStationRebuilder.class);
	/** Handler del hilo interno del rebuild */
	private AbstractPosThread rebuilderThread = null;
	/** Flag que indica si el hilo de rebuild del TLOG esta corriendo */
	private boolean threadRunning = false;
	/** Flag que indica si hay que continuar con el proceso de rebuild */
	private boolean keepRunning = true;
	/** Fecha de rebuild (business date) */
	private String rebuildDate;
	/** Recorder del TELOG a rebuildir/copiar */
	private TelogRecorder recorder;
	/** Iterador utilizado para leer el TELOG */
	private TElogIterator iterator;
	/** Register del rebuilder, en la estacion pos sera el mismo que de SessionFinder */
	private IRegister register;
	/** Configuracion auxiliar del TELOG */
	private final HashMap config;
	/** Flag que indica si el TELOG se libero */
	private boolean telogReleased;
	/** Flag que indica si el register paso por el status 1 */
	private boolean hadStatusOne;
	/** Flag que indica que se pudo hacer rebuild correctamente */
	private boolean rebuildSucceeded;
	/** Textos codificados usados por la clase */
	private static String[] STRINGS = {decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	
	
	/**
	 * Constructor de la clase
	 * @param telogPath nombre completo del pathname del telog
	 * @param backupName nombre del archivo back up del telog
	 * @param posId identificador pos del rebuilder a crear
	 */
	public WayStationRebuilder(String telogPath, String backupName, String posId) throws RecoverableException {
		super();
		this.register = SessionFinder.getInstance().get(posId).getRegister();
		this.config = new HashMap();
		
		Parameter par = new Parameter();
		par.setName(STRINGS[24]);
		par.setValue(telogPath);
		this.config.put(par.toString(), par);
		
		par = new Parameter();
		par.setName(STRINGS[23]);
		par.setValue(backupName);
		this.config.put(par.toString(), par);

		this.recorder = new TelogRecorder();
		this.recorder.onInitialize(this.config);
		this.iterator = this.recorder.telogIterator();
		attachListeners();
		this.rebuildSucceeded = true;
	}
	
	
	
	/**
	 * Adiciona los listener del TLOG localmente
	 */
	private void attachListeners() {
		String lines = WayController.getInstance().getConfiguration().getParameter(STRINGS[10], STRINGS[9]);
		if (lines == null || lines.length() <= 0) {
			return;
		}
		String[] listeners = StringHelper.splitOnChar(lines, ',');
		for (int i = 0; i < listeners.length; i++) {
			String className = ITelogListener.LISTENERS_PACKAGE + listeners[i].trim();
			try {
				ITelogListener listener = (ITelogListener) ObjectFactory.createInstance(className);
				this.register.getTlogListener().attach(listener);
			}
			catch (Throwable th) {
				// no se logro agregar el listener
				LOG.error(STRINGS[11] + listeners[i] + STRINGS[12] + this.register.getPosId(), th);
			}
		}
	}
	
	
	/**
	 * Realiza el rebuild de todas las lineas posibles hasta el tope del TELOG o arrojo excepcion.
	 * @return true si se pudo realizar todas las lineas sin error.
	 */
	public synchronized boolean rebuildAllAvailableLines() {
		if (this.telogReleased) {
			return true;
		}
		if (!this.rebuildSucceeded) {
			return false;
		}
		//comienzo el procesamiento del TELOG
		AbstractTELOGEntry entry = null;
		AbstractTELOGEntry.setOnRebuild(true);
		while (this.keepRunning && iterator.hasNext()) {
			try {
				entry = (AbstractTELOGEntry) iterator.next();
				applyEntry(entry);
				Thread.yield();
				//Si se libero el TELOG se omiten las otras lineas del TLOG.
				if (this.telogReleased) {
					break;
				}
			}
			catch (Throwable th) {
				this.rebuildSucceeded = false;
				String dataClass = entry != null ? entry.getClass().getName() : STRINGS[6];
				LOG.fatal(STRINGS[4] + dataClass + STRINGS[8] + this.iterator.getCurrentRow() + STRINGS[2], th);
				LOG.fatal(STRINGS[7]);
				try {
					//hago respaldo y relleno
					String backupFile = this.recorder.renameToBackup();
					if (backupFile == null) {
						throw new Exception(STRINGS[5]);
					}
					this.recorder = new TelogRecorder();
					this.recorder.onInitialize(this.config);
					File oldTelog = new File(backupFile);
					this.recorder.copyLines(oldTelog, this.iterator.getCurrentRow());
					this.iterator = this.recorder.telogIterator();
					break;
				} catch (Exception ex) {
					LOG.fatal(STRINGS[3], ex);
					break;
				}
			}
		}
		AbstractTELOGEntry.setOnRebuild(false);
		return this.rebuildSucceeded;
	}
	
	
	/**
	 * Inicializa un rebuild. Si se logro abrir el TELOG y realizar el rebuild
	 * satisfactoriamente entonces levanta el actualizador.
	 * @param businessDate Fecha de rebuild (business date)
	 * @return true si se pudo abrir correctamente
	 */
	public synchronized boolean initialize(String businessDate) {
		//sin recorder o sin fecha de rebuild arroja excepcion.
		if (this.recorder == null || businessDate == null || businessDate.equals("")) {
			throw new EventRecordException(STRINGS[13] + this.recorder + STRINGS[14] + businessDate);
		}
		
		this.rebuildDate = businessDate;
		boolean initializedOk = rebuildAllAvailableLines();
		if (initializedOk) {
			if (!this.telogReleased) {
				start();
			}
		} else {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Despierta el hilo de rebuild o, si no esta corriendo, lo crea y lo
	 * levanta.
	 */
	public void start() {
		if (!wakeDaemon()) {
			LOG.info(STRINGS[1]);
			LOG.info(STRINGS[0]);
			LOG.info(STRINGS[1]);
			synchronized (this) {
				this.rebuilderThread = new WayStationRebuilder.RebuilderDaemon(this);
				this.rebuilderThread.setPriority(Thread.MAX_PRIORITY);
				this.threadRunning = true;
				this.rebuilderThread.start();
			}
		}
	}

	
	/**
	 * Hace que se despierte el hilo de rebuild si se encuentra corriendo. 
	 * Si no esta corriendo entonces no hace nada.
	 * @return true si el hilo estaba corriendo y se lo notifico
	 */
	private boolean wakeDaemon() {
		if (!this.threadRunning) {
			return false;
		}
		synchronized (this.rebuilderThread) {
			this.rebuilderThread.notify();
		}
		return true;
	}
	
	
	/**
	 * Replica un evento del TELOG aplicando los cambios al <code>Register</code>
	 * modelo de rebuild.
	 * @param entry <code>AbstractTELOGEntry</code> 
	 */
	private void applyEntry(AbstractTELOGEntry entry) {
		if (isReplayable(entry)) {
			//obtiene el status antes de aplicar los cambios.
			int endStatus, startStatus = this.register.getPosStatus();
			try {
				this.register.getTlogListener().listenBeforeRebuild((Tlog) entry);
				((Tlog) entry).fill(this.register);
				this.register.getTlogListener().listenAfterRebuild((Tlog) entry);
			}
			catch (EventRecordException er) {//excepcion generada por el listener
				if (!er.getEvent().getEventKey().equals(STRINGS[19])) {
					throw er;
				}
				//solo se advierte y se continua con el evento
				LOG.warn(er.getLocalizedMessage() + STRINGS[17] + entry.getSequenceLine() + STRINGS[15] + this.register.getPosId());
			}
			//obtiene el status despues de haber aplicado los cambios.
			endStatus = this.register.getPosStatus();
			if (startStatus != endStatus) {
				WayController.getInstance().refreshPosColumn(this.register.getPosIdNumber());
			}
			this.telogReleased = false;
		}
		//releasear el TELOG
		if (entry.getType() == 25) {
			LOG.info(STRINGS[18]);
			try {
				//libero en el TELOG
				this.telogReleased = true;
				this.recorder.releaseTelog();
			} catch (IOException ex) {
				LOG.error(STRINGS[16] + this.recorder.getPath(), ex);
			}
		}
		//registra si el register paso por el status 1
		this.hadStatusOne = this.hadStatusOne || (this.register.getPosStatus() == 1);
	}
	
	
	/**
	 * Retorna verdadero si dada la entrada recibida como argumento
	 * se encuentra habilitada para realizar el reply.
	 * @param entry <code>Tlog</code>
	 * @return true si el tipo de la entrada no es 208, 211, 217 ni 25
	 */
	private boolean isReplayable(AbstractTELOGEntry entry) {
		boolean isReplayable = true;
		if (entry.getType() == 208 || entry.getType() == 211
				|| entry.getType() == 217 || entry.getType() == 25) {
			isReplayable = false;
		}
		return isReplayable;
	}


	/**
	 * Agrega la linea al TELOG si su secuencia es la esperada; si la secuencia
	 * recibida es anterior a la ultima linea guardada se respalda el TELOG y se
	 * reinicia el rebuild desde cero.
	 * 
	 * @param newLine linea a agregar en el TLOG
	 * @param sequenceLine secuencia de la linea a agregar
	 * @returns <code>-1</code> si se agrego la linea o si el TELOG ya fue liberado,
	 * en caso contrario el siguiente numero de secuencia esperado por el tlog.
	 */
	public long rebuildNewEntry(byte[] newLine, long sequenceLine) {
		try{
			/*
			 * si se libero el TELOG ya no se agregan nuevas lineas.
			 */
			if (this.telogReleased) {
				return -1;
			}
			/*
			 * Obtiene el numero de la linea de la proxima secuencia y la ultima 
			 * linea procesada.
			 */
			long next = this.iterator.getNextLineNumber();
			long last = next - 1;
			/*
			 * Si es la misma linea se procesa 
			 */
			if (next == sequenceLine) {
				this.iterator.addLine(newLine);
				start();
				return -1;
			} else if (last > sequenceLine) {//se elimina el TLOG creando uno nuevo desde cero.
				LOG.warn(STRINGS[27] + sequenceLine 
							+ STRINGS[28] + next + STRINGS[26]);
				/*
				 * Realiza el backup del actual TLOG antes de reiniciar el rebuild.
				 */
				this.keepRunning = false;
				synchronized (this) { 
					this.recorder.renameToBackup();
					reinitialize();
					next = 0;
					this.keepRunning = true;
				}
			}
			
			//realiza un yield para que se produzcan los rebuild necesarios
			Thread.yield();
			return next;
		} catch(Exception e) {
			LOG.fatal(STRINGS[25] + new String(newLine), e);
			throw new RuntimeException(e);
		}
	}
	
	
	/**
	 * Reinicia el recorder y vuelve a empezar.
	 */
	private void reinitialize() {
		LOG.info(STRINGS[20]);
		try {
			/*
			 * Se finaliza el TELOG
			 */
			try {
				this.recorder.onFinalize();
			} catch (Throwable e) {
				;//nothing to do...
			}
			/*
			 * se reinicia en blanco
			 */
			this.recorder = new TelogRecorder();
			this.recorder.onInitialize(this.config);
			this.iterator = this.recorder.telogIterator();
		} catch (Throwable th) {
			LOG.fatal(STRINGS[21], th);
		}
		this.telogReleased = false ;
		this.register.resetAll();
		this.hadStatusOne = false;
		this.rebuildSucceeded = true;
		attachListeners();
		LOG.info(STRINGS[22]);
	}
	
	
	/**
	 * @return Fecha de rebuild del register pos.
	 */
	public String getRebuildDate() {
		return this.rebuildDate;
	}
	
	
	/**
	 * Cierra el recorder del TELOG y detiene el hilo de rebuild.
	 * @throws RecoverableException en caso de error al cerrar los archivos del telog
	 */
	public void close() throws RecoverableException {
		this.keepRunning = false;
		synchronized (this) {
			this.telogReleased = false;
			this.rebuildSucceeded = true;
			//se finaliza el recorder si existe
			if (this.recorder != null) {
				this.recorder.onFinalize();
				this.recorder = null;
			}
			this.rebuildDate = null;
			if (this.rebuilderThread != null) {
				this.rebuilderThread.stopThread();
				this.rebuilderThread.interrupt();
				try {
					this.rebuilderThread.join();
				} catch (InterruptedException ie) {//nada que hacer.
				}
			}
			this.rebuilderThread = null;
			this.keepRunning = true;
		}
	}
	

	/**
	 * @return true si se realizo correctamente el rebuild
	 */
	public boolean hasSuccefullyRebuilt() {
		return this.rebuildSucceeded;
	}


	/**
	 * Convierte el texto codificado a caracteres para decodificarlo.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x59;
		}
		return chars;
	}


	/**
	 * Decodifica los caracteres con la clave de la clase.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 87;
					break;
				case 1:
					key = 21;
					break;
				case 2:
					key = 18;
					break;
				case 3:
					key = 47;
					break;
				default:
					key = 89;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	
	

	/**
	 * Daemon usado para actualizar el objeto <code>Register</code> del <code>WayStationRebuilder</code>.
	 * Es el encargado de leer y aplicar sobre el <code>Register</code> los eventos desde el TELOG local.
	 */
	private static class RebuilderDaemon extends AbstractPosThread {
		
		/** Tiempo maximo de suspension del Rebuilder Daemon (segundos) */
		private static final int SLEEP_TIME = 600;	//10 min. maximo.
		/** Rebuilder al que pertenece el daemon */
		private final WayStationRebuilder rebuilder;
		/** Textos codificados usados por el daemon */
		private static String[] STRINGS = {decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars(""))};
		
		
		/**
		 * Constructor de la clase
		 * @param rebuilder
		 */
		private RebuilderDaemon(WayStationRebuilder rebuilder) {
			//crea el hilo como daemon
			super(STRINGS[3], true);
			this.rebuilder = rebuilder;
		}
		
		
		/**
		 * {@inheritDoc}
		 */
		public void run() {
			this.rebuilder.telogReleased = false;
			this.rebuilder.rebuildSucceeded = true;
			//Seteo el flag en TRUE indicando que comenzo a funcionar el daemon
			this.rebuilder.threadRunning = true;
			LOG.debug(STRINGS[1]);
			/*
			 * El RebuildDaemon corre hasta que se le indique lo contrario, 
			 * haya llegado el release de TELOG o se haya tenido que reiniciar
			 */
			if (this.rebuilder.recorder != null) {
				while (this.rebuilder.threadRunning && !this.rebuilder.telogReleased) {//si el hilo no fue detenido y no se libero el TELOG
					try {
						if (!this.rebuilder.rebuildAllAvailableLines()) {
							this.rebuilder.reinitialize();
							//tras reiniciar termina el daemon
							break;
						}
						Thread.yield();
					} catch (Throwable th) {
						LOG.fatal(STRINGS[0], th);
						this.rebuilder.reinitialize();
						//tras reiniciar termina el daemon
						break;
					}
					//espero el llamado
					waitForWork();
				}
			}
			this.rebuilder.threadRunning = false;
			//se desuscribe el hilo del rebuild
			this.rebuilder.rebuilderThread.unsubscribe();
			LOG.debug(STRINGS[2]);
		}
		
		
		/**
		 * Suspende la ejecucion del hilo hasta que recibe un <code>notify</code>
		 */
		private void waitForWork() {
			if (this.rebuilder.threadRunning && !this.rebuilder.telogReleased) {
				try {
					//espero a que me despierten
					synchronized (this.rebuilder.rebuilderThread) {
						this.rebuilder.rebuilderThread.wait(SLEEP_TIME * 1000L);
					}
				} catch (InterruptedException ex) {
					;// no hago nada
				}
			}
		}
		
		
		/**
		 * Se detiene el hilo
		 */
		public void stopThread() {
			this.rebuilder.threadRunning = false;
		}


		/**
		 * Convierte el texto codificado a caracteres para decodificarlo.
		 */
		private static char[] toChars(String text) {
			char[] chars = text.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x45;
			}
			return chars;
		}


		/**
		 * Decodifica los caracteres con la clave del daemon.
		 */
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 61;
						break;
					case 1:
						key = 55;
						break;
					case 2:
						key = 44;
						break;
					case 3:
						key = 69;
						break;
					default:
						key = 69;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}
}
