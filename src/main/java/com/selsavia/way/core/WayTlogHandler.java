package com.selsavia.way.core;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.eventrecorder.TelogRecorder;
import com.selsavia.pos.core.eventlog.Tlog;

import java.io.File;
import java.util.HashMap;

/**
 * <p>Handler del TLOG.</p>
 * <p>Esta clase ofrece un set de metodos para poder
 * realizar operaciones con un WayTlog.</p>
 * 
 */
public final class WayTlogHandler {
	
	/** Directorio donde se ubican los archivos generados por este handler */
	private String directory;
	/** Identificador de la estacion pos para crear el handler */
	private String posId;
	/** Textos codificados usados por la clase */
	private static String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	

	
	/**
	 * Constructor de la clase
	 * @param directory
	 * @param posId
	 */
	WayTlogHandler(String directory, String posId)  {
		super();
		//defino el directorio.
		this.directory = directory;
		this.posId = posId;
	}
	

	/**
	 * Rebuildea completamente el TLOG indicado.
	 * @param tlogDate nombre del TELOG a rebuildear dentro del directorio.
	 * @throws RecoverableException
	 */
	public void rebuildAll(String tlogDate) throws RecoverableException {
		String pathName = new File(this.directory, tlogDate).getAbsolutePath();
		String backupName = this.posId + STRINGS[0];
		
		WayStationRebuilder wsr = new WayStationRebuilder(pathName, backupName, posId);
		try {
			wsr.rebuildAllAvailableLines();
		}finally {
			wsr.close();
		}
	}

	
	/**
	 * Escribo un evento en el TELOG y ejecuta en rebuild offline
	 * @param tlogDate nombre del TELOG a manejar dentro del directorio.
	 * @param log evento a grabar en el TLOG
	 * @throws RecoverableException
	 */
	public void writeAndRebuild(String tlogDate, Tlog log ) throws RecoverableException {
		TelogRecorder recorder = createRecorder(tlogDate);
		try {
			//registro el evento
			recorder.write(log);
			//ejecuto el rebuild del evento
			log.fill(SystemHelper.getWayRegister());
		}finally {//cierro el recorder
			recorder.onFinalize();
		}
	}
	
	
	/**
	 * Crea el recorder para manejar el TLOG.
	 * @param tlogDate nombre del TELOG a crear/manejar dentro del directorio.
	 * @return recorder <code>TelogRecorder</code> inicializado
	 * @throws RecoverableException
	 */
	private TelogRecorder createRecorder(String tlogDate) throws RecoverableException {
		TelogRecorder recorder = new TelogRecorder();
		HashMap config = new HashMap();
		
		//set los parameteros configurables para el recorder
		Parameter par = new Parameter();
		par.setName(STRINGS[2]);
		par.setValue(new File(this.directory, tlogDate).getAbsolutePath());
		config.put(par.toString(), par);
		
		par = new Parameter();
		par.setName(STRINGS[1]);
		par.setValue(this.posId + STRINGS[0]);
		config.put(par.toString(), par);
		recorder.onInitialize(config);

		return recorder;
	}


	/**
	 * Convierte el texto codificado a caracteres para decodificarlo.
	 */
	private static char[] toChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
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
					key = 81;
					break;
				case 1:
					key = 30;
					break;
				case 2:
					key = 119;
					break;
				case 3:
					key = 76;
					break;
				default:
					key = 10;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
