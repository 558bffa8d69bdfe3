/*
 * Runs a background thread that applies pending update packages to the point-of-sale nodes
 * controlled by this node, stepping through escalating phases within each business day. The thread
 * keeps its own business date and a phase-4 flag in a properties file under the output path, so
 * that progress survives restarts. Each cycle checks a configuration switch, works out whether the
 * stored day has rolled over, looks for activations due up to that day, and then chooses a phase
 * from the time elapsed since the day began. Applying an update takes the workflow queue mutex,
 * blocks every node, runs the apply command, and unblocks them again.
 */
package com.selsavia.way.exchange.adaptors;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IExchangeAdaptor;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CustomCommands;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.update.UpdateServer;
import com.selsavia.way.workflowcmd.BOApplyUpdate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Exchange adaptor whose real work is done by the nested thread; the static helpers and the
 * decoded string table are shared with it.
 */
public class ApplyUpdate24HourAdaptor implements IExchangeAdaptor
{
    private static final Log LOG = LogFactory.getLog(ApplyUpdate24HourAdaptor.class);

    /**
     * Epoch milliseconds, computed once at class load from a date that DateWrapper builds from two
     * decoded values.
     */
    private static final long INITIAL_DAY = DateWrapper.createDateByMask(decode(mask("")),decode(mask(""))).getTime();

    private static final long SLEEP = 15 * 1000L; /** 15 segundos */

    private static final int MIDNIGHT = 0;

    /**
     * 86,400,000 ms, the divisor that daysBetween uses to turn a time difference into whole days.
     */
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

    private static final String CAN_UPDATE_COMMAND = "";

    private static final String SHOW_POPUP_COMMAND = "";

    private static final String BLOCK_COMMAND = "";

    private static final String UNBLOCK_COMMAND = "";

    private static ApplyUpdate24HourAdaptor instance;

    private UpdateThread updateThread;

    public static ApplyUpdate24HourAdaptor getInstance () {
	return instance;
    }

    @Override
	public boolean stop() {
	// The thread is only told to stop, not joined, so it leaves its loop after its current wait
	// ends.
	if (updateThread != null)
	    updateThread.stopThread();
	return true;
    }

    @Override
	public boolean start(Map parameters) {
	return true;
    }

    /**
     * Returns false as soon as one node gives the refusing reply (strings[2]) or cannot be
     * reached, and true when every node answered otherwise, including when there are no controlled
     * nodes. Callers pass the current business date as pkg.
     */
    public static boolean canUpdateAllPOS (final String pkg)
	    throws MessagingException
    {
	boolean all = true;
	for (Iterator it =
		WayController.getInstance().getAllControlledPOS(); it
			.hasNext();) {
	    String pos = ((NodeInformation) it.next()).getNodeName();
	    try {
		// Only the first element of the node's reply is compared.
		if (CustomCommands.sendCustomCommand(WayController
			.getCurrentWayName(), pos, new String[] {
			CAN_UPDATE_COMMAND, pkg }, null)[0]
			.equals(strings[2])) {
		    LOG.info(pos + strings[0]);
		    all = false;
		    break;
		}
	    } catch (MessagingException e) { /** no se aplica si no se puede consultar al nodo. */
		LOG.info(pos
			+ strings[1]);
		// An unreachable node stops the whole check, so an update never runs while a node's answer
		// is unknown.
		return false;
	    }
	}
	return all;
    }

    /**
     * Hands the phase-4 authorisation to the thread, which persists it and uses it on its next
     * cycle.
     */
    public void startPhase4 () {
	updateThread.startPhase4();
    }

    private static class UpdateThread extends AbstractPosThread
    {
	private final ApplyUpdate24HourAdaptor adaptor;

	private Date businessDate;

	private boolean running;

	private boolean phase4;

	private long lastPopupTime;

	private final long popupInterval;

	private final long phase2start;

	private final long phase3start;

	private final Properties properties;

	private final File updateFile;

	/**
	 * Message and key table for the thread, built at class load with this class's own mask and
	 * decode; code reads the entries by their index.
	 */
	private static String[] strings =
		new String[] { decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")), decode(mask("")),
			decode(mask("")), decode(mask("")) };

	public UpdateThread (ApplyUpdate24HourAdaptor adaptor, long phase2start,
		             long phase3start, long popupInterval) {
	    super(strings[19], true);
	    this.adaptor = adaptor;
	    this.running = true;
	    this.phase4 = false;
	    this.lastPopupTime = 0;
	    this.properties = new Properties();
	    this.phase2start = phase2start;
	    this.phase3start = phase3start;
	    // The interval arrives in minutes and is kept in milliseconds, for example 30 becomes
	    // 1,800,000.
	    this.popupInterval = popupInterval * 60L * 1000L;
	    String fileName =
		    WayController.getInstance().getTelogPathOutput()
			    + strings[20];
	    this.updateFile = new File(fileName);
	    // Restores state before the thread starts, so a restart resumes the stored business date
	    // and phase-4 flag.
	    loadState();
	}

	private void loadState () {
	    // With a saved file, phase4 is set only when the stored phase-4 date equals the stored
	    // business date, so an authorisation recorded on an earlier day is dropped.
	    if (updateFile.exists()) {
		try {
		    properties.load(new FileInputStream(updateFile));
		    businessDate =
			    DateWrapper.createDate(properties
				    .getProperty(strings[6]));
		    String pf4Date =
			    properties.getProperty(strings[5]);
		    if (pf4Date == null)
			phase4 = false;
		    else
			if (DateWrapper.createDate(pf4Date).equals(
				businessDate))
			    phase4 = true;
		    return;
		} catch (Exception e) {
		    LOG.error(strings[28], e);
		    return;
		}
	    }
	    // With no saved file, the current business day is adopted and written out right away.
	    String currentDate =
		    WayController.getInstance().getWayBusinessDay();
	    businessDate = DateWrapper.createDate(currentDate);
	    properties.setProperty(strings[6], currentDate);
	    try {
		properties
			.store(new FileOutputStream(updateFile),
				strings[4]);
	    } catch (IOException e) {
		LOG.warn(strings[3], e);
	    }
	}

	@Override
	    public void run () {
	    // Every branch waits SLEEP (15 s) before the next cycle, except a thrown error, which is
	    // logged and retried at once.
	    while (running) {
		try {
		    System.out.println(strings[16]);
		    String param =
			    StoreDB
				    .getInstance()
				    .getConfig()
				    .getParameter(
					    strings[13],
					    strings[10],
					    strings[17]);
		    // Boolean.valueOf yields false for null or any text other than "true", so a missing
		    // parameter turns updating off.
		    boolean updateEnabled = Boolean.valueOf(param);

		    if (updateEnabled) {
			String currentDate = checkBusinessDay();

			if (currentDate == null) {
			    System.out
				    .println(strings[12]);
			    Thread.yield();
			    ThreadHandler.doWait(this, SLEEP);
			    continue;
			}

			if (!isActivationDue(currentDate)) { /** No hay paquetes pendientes de activar para este dia */
			    LOG.info(strings[15]);
			    // With nothing due today, the stored date moves forward one day and is saved, so
			    // the next rollover check is made against the new day.
			    advanceDay();
			    Thread.yield();
			    ThreadHandler.doWait(this, SLEEP);
			    continue;
			}

			runPhase(currentDate);
		    } else
			System.out.println(strings[11]);
		    Thread.yield();
		    ThreadHandler.doWait(this, SLEEP);
		} catch (Throwable e) {
		    LOG.warn(strings[14],
			    e);
		}
	    }
	}

	/** Si ya se tiene una autorizacion para hacer la fase 4 entonces
	 * iniciamos la fase 4. Si la fase 3 ya esta empezando y todavia no se
	 * tiene una autorizacion para hacer la fase 4, se iniciara la fase 3.
	 * Si la fase 2 ya esta empezando se iniciara la fase 2. Sino, se
	 * mantiene la fase 1. */

	private void runPhase (String currentDate) {
	    // Phase 4 wins regardless of time. Otherwise the offsets count in milliseconds from the
	    // start of the business day: with phase2start 3,600,000 and phase3start 7,200,000, 90
	    // minutes in gives phase 2 and 150 minutes in gives phase 3.
	    int phase = 1;
	    long currentTime = System.currentTimeMillis();
	    long businessDateMillis =
		    DateWrapper.dateInMillis(currentDate);
	    if (phase4)
		phase = 4;
	    else
		if (currentTime >= businessDateMillis + phase3start)
		    phase = 3;
		else
		    if (currentTime >= businessDateMillis + phase2start)
			phase = 2;

	    LOG.info(strings[18] + phase); /**Mensaje de inicio de fase */
	    switch (phase) {
		case 1: /** No se debera aplicar el paquete en esta fase. */
		    return;
		case 2: /** Se aplica el paquete si todos los TPVs me lo permiten. */
		    applyIfAllowed(currentDate);
		    return;
		case 3: /** Se muestra el popup a los TPVs. */
		    notifyPopup(currentDate);
		    return;
		case 4: /** Se aplica el paquete autorizado para la fase 4. */
		    applyForced(currentDate); /**Aplicar paquete a los nodos*/
		    return;
	    }
	}

	private void applyIfAllowed (String currentDate) {
	    try {
		// The nodes are asked first, outside the mutex, and nothing is blocked if any one refuses.
		if (!canUpdateAllPOS(currentDate))
		    return;

		// Holding the workflow queue mutex keeps queued workflow work from running while the nodes
		// are blocked and the update is applied.
		synchronized (WflQueueMgr.getInstance(1)
			.getMutex()) { /** Primero hace el lock de todos los nodos */
		    String[][] retrieved =
			    CustomCommands.sendCustomCommandToAll(WayController
				    .getCurrentWayName(), strings[0],
				    new String[] { BLOCK_COMMAND }, null); /**Aqui se realiza el bloqueo de los nodos*/
		    boolean canUpdate = true;
		    for (int i = 0; i < retrieved.length; i++) {

			// A null row is a node that gave no answer to the block command, and is treated like a
			// refusal.
			if (retrieved[i] == null) {
			    LOG.warn(strings[26]);
			    canUpdate = false;
			    break;
			}
			if (retrieved[i][0] != null
				&& retrieved[i][0].equals(strings[23])) { /* al menos uno de los TPVs no lo permite */
			    canUpdate = false;
			    break;
			}
		    }
		    if (!canUpdate) {
			LOG.warn(strings[27]);
			// The nodes are unblocked before returning, so a refused block does not leave them
			// locked.
			CustomCommands.sendCustomCommandToAll(WayController
				.getCurrentWayName(), strings[0],
				new String[] { UNBLOCK_COMMAND }, null);
			return;
		    }
		    BOApplyUpdate.executeApplyUpdate(new String[] {
			    strings[22], currentDate }); /** Aplicar el paquete */
		    CustomCommands.sendCustomCommandToAll(WayController
			    .getCurrentWayName(), strings[0],
			    new String[] { UNBLOCK_COMMAND }, null);
		}
	    } catch (MessagingException e) {
		LOG.warn(strings[21], e);
	    }
	}

	private void notifyPopup (String currentDate) {
	    try {
		// The permission result is sent along with the popup request as "true" or "false".
		boolean canUpdate = canUpdateAllPOS(currentDate);
		long currentTime = System.currentTimeMillis();
		// lastPopupTime starts at 0, so the first call always sends. After that a popup goes out
		// at most once per interval, and the time is recorded even when the reply is null.
		if (currentTime >= lastPopupTime + popupInterval) {
		    String[] result =
			    CustomCommands.sendCustomCommand(WayController
				    .getCurrentWayName(), strings[0],
				    new String[] { SHOW_POPUP_COMMAND,
					    String.valueOf(canUpdate),
					    currentDate }, null);
		    if (result == null)
			LOG.warn(strings[1]);
		    lastPopupTime = currentTime;
		}
	    } catch (MessagingException e) {
		LOG.warn(strings[2], e);
	    }
	}

	private void applyForced (String currentDate) {
	    try {
		// When a node refuses, or cannot be queried, the nodes are sent an unblock and nothing is
		// applied.
		if (!canUpdateAllPOS(currentDate)) {
		    CustomCommands.sendCustomCommandToAll(WayController
			    .getCurrentWayName(), strings[0],
			    new String[] { UNBLOCK_COMMAND }, null);
		    return;
		}
		synchronized (WflQueueMgr.getInstance(1)
			.getMutex()) {/**Bloqueo. Primero hago lock de todos los Nodes*/
		    String[][] retrieved =
			    CustomCommands.sendCustomCommandToAll(WayController
				    .getCurrentWayName(), strings[0],
				    new String[] { BLOCK_COMMAND }, null);
		    boolean canUpdate = true;
		    for (int i = 0; i < retrieved.length; i++) {
			if (retrieved[i] == null) {
			    LOG.warn(strings[25]);
			    canUpdate = false;
			    break;
			}
			if (retrieved[i][0] != null
				&& retrieved[i][0].equals(strings[23])) {
			    canUpdate = false;
			    break;
			}
		    }
		    if (!canUpdate) {
			LOG.warn(strings[24]);
			return;
		    }
		    BOApplyUpdate.executeApplyUpdate(new String[] {
			    strings[22], currentDate }); /**Aplicando el paquete*/
		    CustomCommands.sendCustomCommandToAll(WayController
			    .getCurrentWayName(), strings[0],
			    new String[] { UNBLOCK_COMMAND }, null); /**se revierte el bloqueo de los nodes*/
		    // Clearing phase4 and saving removes the stored authorisation, so the forced apply
		    // runs once per authorisation.
		    phase4 = false;
		    saveState();
		}
	    } catch (MessagingException e) {
		LOG.warn(strings[21], e);
	    }
	}

	private void advanceDay () {
	    // Moves forward one calendar day from the stored date, whatever the current business day
	    // is.
	    businessDate = DateWrapper.getTomorrow(businessDate);
	    saveState();
	}

	private void saveState () {
	    String strDate =
		    DateWrapper.formatDate(strings[7], businessDate);
	    properties.setProperty(strings[6], strDate);
	    // The phase-4 marker is written with the same date as the business date, which is the
	    // match loadState looks for.
	    if (phase4) {
		properties.setProperty(strings[5], strDate);
	    } else {
		properties.remove(strings[5]);
	    }
	    try {
		properties.store(new FileOutputStream(updateFile), strings[4]);
	    } catch (IOException e) {
		LOG.warn(strings[3], e);
	    }
	}

	private boolean isActivationDue (String currentDate) {
	    UpdateServer us =
		    WayController.getInstance().getUpdateManager()
			    .getUpdateServer();
	    // The business-day string must parse as an integer, and effective dates are compared
	    // against it as numbers.
	    int day = Integer.parseInt(currentDate);
	    // The iteration runs under the update server's database lock. It returns true on the first
	    // package whose effective date is on or before today.
	    synchronized (us.getDatabaseLock()) { /**Prueba si hay paquetes de hasta el día actual*/
		Iterator pendingActivations = us.getPendingActivations()
			.iterator();
		while (pendingActivations.hasNext()) {
		    UpdateServer.PendingActivation action =
			    (UpdateServer.PendingActivation) pendingActivations
				    .next();
		    if (action.getPkg().getEffectiveDate() <= day)
			return true;
		}
		return false;
	    }
	}

	private String checkBusinessDay () {
	    String currentDate =
		    WayController.getInstance().getWayBusinessDay();
	    System.out.println(strings[8]
		    + DateWrapper.formatDate(strings[7], businessDate)
		    + strings[9] + currentDate);
	    Date currentDut = DateWrapper.createDate(currentDate);

	    int daysBetween = daysBetween(businessDate, currentDut);
	    int hour = DateWrapper.getHour();
	    // Hour 0 always returns today's formatted date. Otherwise a gap of one day returns the
	    // current business day, and a gap of zero returns null. Any other gap (negative, or more
	    // than one) returns null and saves, and a gap above one first jumps the stored date to the
	    // current day.
	    if (daysBetween == 0 && hour != MIDNIGHT)
		return null;
	    else
		if (daysBetween == 1 && hour != MIDNIGHT) {
		    /** el dia de negocio es el siguiente al guardado */
		    return currentDate;
		} else
		    if (hour == MIDNIGHT) {/** a medianoche la fecha correcta es hoy */
			return DateWrapper.formatDate(strings[7],
				new Date());
		    } else {
			if (daysBetween > 1) {
			    /** el dia de negocio avanzo mas de un dia */
			    businessDate = currentDut;
			}
			saveState();
			return null;
		    }
	}

	private int daysBetween (Date businessDate, Date currentDate) {
	    long millis = businessDate.getTime();
	    // Integer division truncates toward zero, so a gap of 36 hours counts as 1 day and a
	    // negative gap stays negative.
	    return (int) ((currentDate.getTime() - millis) / DAY_IN_MILLIS);
	}

	public void startPhase4 () {
	    // The flag is saved straight away, so the authorisation survives a restart on the same
	    // business day.
	    phase4 = true;
	    saveState();
	}

	public void stopThread () {
	    running = false;
	}

	/** Prepara una cadena cifrada para descifrarla. */
	private static char[] mask(String A) {
	    // Only a one-character input is changed, by an XOR with a fixed value; longer or empty
	    // input passes through unchanged.
	    char[] a = A.toCharArray();
	    if (a.length == 1) {
		a[0] ^= 10;
	    }
	    return a;
	}

	/** Descifra una cadena con la clave de esta clase. */
	private static String decode(char[] a) {
	    for (int i = 0, len0 = a.length; i < len0; i++) {
	        // Each character is XORed in place with a key that repeats every five positions. The
	        // result is interned, so equal outputs share one instance.
	        a[i] ^= (i % 5) == 0 ? 'm'
	                : (i % 5) == 1 ? '\u0011'
	                : (i % 5) == 2 ? 'I'
	                : (i % 5) == 3 ? 'l' : '\n';
	    }
	    return new String(a).intern();
	}
    }

    /**
     * The outer class's three-entry table, built with the outer mask and decode and read by
     * canUpdateAllPOS.
     */
    private static String[] strings =
	    new String[] { decode(mask("")), decode(mask("")), decode(mask("")) };

    /** Prepara una cadena cifrada para descifrarla. */
    private static char[] mask(String A) {
        char[] a = A.toCharArray();
        if (a.length == 1) {
            // Same scheme as the nested class, but with a different single-character value.
            a[0] ^= 90;
        }
        return a;
    }

    /** Descifra una cadena con la clave de esta clase. */
    private static String decode(char[] a) {
        for (int i = 0, len0 = a.length; i < len0; i++) {
            // The five-position key here differs from the nested class's, so each table has to be
            // decoded with its own class's methods.
            a[i] ^= (i % 5) == 0 ? 'A' : (i % 5) == 1 ? 'j'
                    : (i % 5) == 2 ? '?' : (i % 5) == 3 ? 'H' : 'Z';
        }
        return new String(a).intern();
    }
}
