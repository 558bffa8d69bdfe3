package com.selsavia.pos.presentation.view.shared;

import com.selsavia.arch.util.channel.ChannelException;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.thread.AbstractPosThread;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Gestore degli eventi di tastiera: li riceve dalla JVM e li
 * inoltra ai listener su un thread separato.
 */
public class UiKeyEventDispatcher extends AbstractPosThread implements
        KeyEventDispatcher  {

    private static String [] strings = {
    	/*0*/"",/*1*/"",/*2*/""
    };
    
    static {
    	for (int i = 0; i < strings.length; i++) {
			strings[i]=decodeString(toKeyedChars(strings[i]));
		}
    }

    private static final UiKeyEventDispatcher INSTANCE = new UiKeyEventDispatcher();
    
    private static final Log LOG = LogFactory.getLog(classForName(decodeString(toKeyedChars(""))));
    
    private final ArrayList listeners = new ArrayList();
    
    private int listenerCount = 0;
    
    private boolean registeredOnJvm = false;
    
    private POSChannel eventChannel;
    
    private boolean running = true;
    
    private KeyListener masterListener = null;
    
    /**
     * Usa {@link #getInstance()}
     */
    private UiKeyEventDispatcher() {
        super(strings[1], false);
        
        eventChannel = new POSChannel(classForName(strings[0]));
        setPriority(MIN_PRIORITY);
        setDaemon(true);
        start();
    }
    
    public void run() { //Thread Dispatcher
        try {
            while(running) {
                KeyEvent event = (KeyEvent)eventChannel.getNext();
                
                if (masterListener != null) {
                    dispatchToListener(masterListener, event);
                } else { //non master
                    for (int i=0; i<listenerCount; i++) {
                        dispatchToListener( (KeyListener) listeners.get(i), event);
                    }
                }
            }
        } catch (InterruptedException e) {
            // interruzione: il thread termina
        }
    }
    
    /**
     * Inoltra l'evento al metodo del listener corrispondente al suo tipo
     */
    private void dispatchToListener(KeyListener listener, KeyEvent event) {
        try {
            switch (event.getID()) {
            case KeyEvent.KEY_PRESSED:
                listener.keyPressed(event);
                break;
            case KeyEvent.KEY_RELEASED:
                listener.keyReleased(event);
                break;
            case KeyEvent.KEY_TYPED:
                listener.keyTyped(event);
                break;  
            }
        } catch (Throwable t) {
            LOG.fatal(strings[2], t);
        }
    }
    
    public boolean dispatchKeyEvent(KeyEvent me) { //EventQueue Thread
    	try {
			eventChannel.put(me);
		} catch (ChannelException e) {
			// l'evento viene scartato
		}
        return false;
    }
    
    /**
     * Aggiunge un listener che riceve tutti gli eventi di tastiera.
     *
     */
    public void addGlobalKeyListener(KeyListener listener) {
        listeners.add(listener);
        ++listenerCount;
    }

    /**
     * Per rimuovere listener.
     *
     */
    public void removeGlobalKeyListener(KeyListener listener) {
        if (listeners.remove(listener)) --listenerCount;
    }

    public KeyListener getMasterListener() {
        return masterListener;
    }
    
    /**
     * Imposta il listener master: se presente, riceve gli eventi
     * al posto dei listener globali.
     * 
     * @param masterListener Il listener master
     */
    public void setMasterListener(KeyListener masterListener) {
        this.masterListener = masterListener;
    }
    
    /**
     * Registra il dispatcher sul KeyboardFocusManager, una volta sola.
     */
    public void registerOnJVM() {
        if (!registeredOnJvm) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
            registeredOnJvm = true;
        }
    }
    
    /**
     * Ferma il thread di dispatch.
     */
    public void stopThread() {
        running = false;
        interrupt();
    }
    
    /**
     * @return L'istanza del singleton
     */
    public static UiKeyEventDispatcher getInstance() {
        return INSTANCE;
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
            
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

private static char[] toKeyedChars(String s) {
	char[] chars = s.toCharArray();
	if (chars.length == 1) {
		chars[0] ^= '(';
	}
	return chars;
} 

private static String decodeString(final char[] k) {
	final int s = k.length;
	final char[] a = k;
	for (int i = 0; s > i; i++) {
		a[i] ^= i % 5 < 1 ? 20 : i % 5 < 2 ? '\u007f' : i % 5 < 3 ? '/' : i % 5 < 4 ? '/' : '(';
	}
	return new String(a).intern();
}
}
