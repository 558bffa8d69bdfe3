package com.selsavia.way.update;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.update.UpdaterUtil;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.way.command.UpdateFileCommand;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;
import com.selsavia.way.workflowcmd.BOApplyUpdate;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Manager of updates. It manages a {@link UpdateServer} instance
 * where all file update packages are received and maintains a {@link UpdateThread}
 * thread to check for sending updates. There is also a list of {@link IUpdateAdaptor} instances
 * for update servers dealing with different kinds of updates.
 * @see UpdateServer
 * @see UpdateStatusEvent
 */
public final class UpdateManager
{
	/**
	 * Logging container
	 */
    private static final Log LOG = LogFactory.getLog( UpdateManager.class );

    /* some configuration properties */
    public static final String SECTION_UPDATE_MANAGER = fromXorChars( toXorChars( "" ) );
    private static final String PARAM_SERVER_PATH = fromXorChars( toXorChars( "" ) );
    private static final String PARAM_INTERVAL = fromXorChars( toXorChars( "" ) );

    /* default interval in seconds between checks for new updates */
    private static final long DEFAULT_VERIFICATION_INTERVAL = 30L;
    
    /** default path for updates received */
    private static final String DEFAULT_SERVER_PATH = fromXorChars( toXorChars( "" ) );

    private final UpdateServer updateServer;
    private final UpdateThread daemon;

    /** set of update adaptors for all update providers */
    private final List updateAdaptors = new LinkedList();

    /** interval in milliseconds to verify new updates */
    private long verificationInterval = DEFAULT_VERIFICATION_INTERVAL * 1000L;

    /** path for updates received */
    private String serverPath = DEFAULT_SERVER_PATH;

    public UpdateManager() throws IOException
    {
        loadParameters();

        updateServer = new UpdateServer( new File( serverPath ) );
        daemon = new UpdateThread( this );

        daemon.start();
    }

    private void loadParameters()
    {
        String value = WayController.getInstance().getConfiguration().getParameter( SECTION_UPDATE_MANAGER, PARAM_INTERVAL );

        if ( value != null && value.length() > 0 )
            verificationInterval = Long.parseLong( value ) * 1000L;

        value = WayController.getInstance().getConfiguration().getParameter( SECTION_UPDATE_MANAGER, PARAM_SERVER_PATH );

        if ( value != null && value.length() > 0 )
             serverPath = value;
    }

    /**
     * Requests a check for new updates at the update adaptors whitout wait
     * for the verification interval.
     */
    public void checkNewUpdates()
    {
        daemon.requestCheck();
    }
    
    /**
     * Indica se há pastas do servidor de updates com arquivos de updates a serem enviados.
     */
    public boolean hasPendingUpdatesToSend()
    {
    	return updateServer.getPendingTargetsToSend().length > 0;
    }

    /**
     * Registers a new update adaptor.
     */
    public void registerUpdateAdaptor( IUpdateAdaptor updateAdaptor )
    {
        synchronized( updateAdaptors )
        {
            updateAdaptors.add( updateAdaptor );
        }
    }

    /**
     * Unregisters an update adaptor previously registered.
     */
    public void unregisterUpdateAdaptor( IUpdateAdaptor updateAdaptor )
    {
        synchronized( updateAdaptors )
        {
            updateAdaptors.remove( updateAdaptor );
        }
    }

    /**
     * Retrieves the update server wrapped in this class.
     * @return instance of the update server
     */
    public UpdateServer getUpdateServer()
    {
        return updateServer;
    }

    private static char[] toXorChars( String s )
    {
        char[] chars = s.toCharArray();
        
        if( chars.length == 1 ) chars[0] ^= 0x3f;
        
        return chars;
    }
    
    private static String fromXorChars( char[] xor )
    {
        int size = xor.length;
        
        for( int i=0; i<size; i++ )
        {
            xor[i] ^= 
            	(i%5)==0 ? 0x67 : (i%5)==1 ? 0x33 : (i%5)==2 ?  0x27
            	: (i%5)==3 ? 0x24 : 0x3f;
        }
        
        return new String( xor ).intern();
    }

    /**
     * This class is a daemon thread that checks for new updates at
     * the update adaptors and if there are some new updates, it sends
     * them to the pending targets.
     * It records the status of the updates sent in {@link UpdateStatusEvent}.
     */
    private static final class UpdateThread extends AbstractPosThread
    {
        private final UpdateManager owner;
        private boolean running = true;
        private final Object sleeper = new Object();
        private final Object notifier = new Object();
        private boolean showMessages = false;

        public UpdateThread( UpdateManager owner )
        {
            super( texts[0], true );

            this.owner = owner;

            setPriority( Thread.MIN_PRIORITY + 1 );
        }
        
        public void run()
        {
            while ( running )
            {
                try
                {
                    synchronized( notifier )
                    {
                        checkForNewUpdates();
                        if(running)
                        {
                        	sendPendingUpdates();
            	            notifier.notifyAll();
                        }
                    }
                }
                catch ( Throwable e )
                {
                    LOG.fatal( texts[7] + getName() + texts[8], e );
                }
                finally
                {
                    if ( showMessages )
                    {
                        UiConnector.clearMessage();
                    }

                    showMessages = false;
                }
                
                // espera o intervalo ou até uma verificação solicitada
                waitInterval( owner.verificationInterval );

                if ( UpdateServer.loopGuard )
                    break;
            }
        }

        private void requestCheck()
        {
            showMessages = true;

            synchronized( notifier )
            {
                synchronized( sleeper )
                {
                    sleeper.notifyAll();
                }
                try { notifier.wait(); } catch( InterruptedException e ) {}
            }
        }

        private void waitInterval( long millis )
        {
            synchronized( sleeper )
            {
                try
                {
                    if ( running && millis > 0 && !showMessages ) sleeper.wait( millis );
                }
                catch ( InterruptedException e )
                {
                }
            }
        }

        /*
         * Sends the pending update packages to each target and registers the send status.
         */
        private void sendPendingUpdates()
        { 
            final boolean SR = UpdateServer.loopGuard;
        	
            final String myName = WayController.getCurrentWayName();
            final String[] targets = owner.updateServer.getPendingTargetsToSend();
            
            HashMap sent = new HashMap(); // mapa de update enviado, lista de destinos
            HashMap noSent = new HashMap(); // mapa de update não enviado, lista de destinos

            targetsCount:
            for( int i=0; i<targets.length && running; i++ )
            {
                final File[] updates = owner.updateServer.getPendingUpdatesToSend( targets[i] );
                
                LOG.info( texts[1] + targets[i] + texts[6] + updates.length );

                if( showMessages )
                {
                	UiConnector.showMessage( I18nMessage.getInstance().getTextMessage(texts[3], new String[] { targets[i] }) );
                }
                
                if( !running || ( !CommManager.ping(myName,targets[i],3000) && !CommManager.ping(myName,targets[i],3000) ) )
                {
                	// ... erro no ping: só conta os pendentes e vai para o próximo target de remessa
                    LOG.info( texts[2] + targets[i] + texts[4] );

                    for( int j=0; j<updates.length && running; j++ )
                    {
                        addToMap( noSent, updates[j], targets[i] );

                        if(SR) break targetsCount;
                    }

                    continue targetsCount;
                }
                
                // ping com sucesso: dispara o arquivo de pacote de atualizações
                for ( int j=0; j<updates.length && running; j++ )
            	{
                    try
                    {
                        if ( new UpdateFileCommand( myName, targets[i], updates[j] ).process() )
                        {
                    		owner.updateServer.markUpdateAsSent( updates[j] );
                    		addToMap( sent, updates[j], targets[i] );
                        }
                        else
                        {
                            addToMap( noSent, updates[j], targets[i] );

                            if(SR) break targetsCount;
                        }
                    }
                    catch ( Exception e )
                    {
                        LOG.warn( texts[5] + updates[j].getName() + texts[6] + e );
                        
                        addToMap( noSent, updates[j], targets[i] );
                        
                        if(SR) break targetsCount;
                    }
            	}
            }

            // registra o status de envio de cada pacote enviado
            registerStatusEvents( sent, noSent );
        }

        private void registerStatusEvents( Map updatesSent, Map updatesNoSent )
        {
            final boolean SR = UpdateServer.loopGuard;
        	
        	Iterator iUpdateSent = updatesSent.keySet().iterator();
            updatesSent:
            while( iUpdateSent.hasNext() )
            {
            	String filename = (String) iUpdateSent.next();
            	String date = UpdaterUtil.getEffectiveDate( filename );
            	String time = UpdaterUtil.getTimestamp( filename );
            	List targets = (List) updatesNoSent.get( filename );
            	
            	if( targets == null || targets.size() == 0 )
            	{
        			UpdateStatusEvent.getInstance().registerEvent( date, time, UpdateStatusEvent.PKG_FULLY_SENT );
        			
        			if( SR ) break updatesSent;
        			
        			continue updatesSent;
            	}
            	
            	StringBuffer common = new StringBuffer( 64 );
            	
            	Iterator iTarget = targets.iterator();
            	targetsNotSent:
            	while( iTarget.hasNext() )
            	{
            		common.append( common.length() > 0 ? texts[11] : texts[12] );
            		common.append( BOApplyUpdate.aliasOrId( iTarget.next().toString() ) );
            		
            		if( SR ) break targetsNotSent;
            	}
            	
            	common.append( ')' );
            	
    			UpdateStatusEvent.getInstance().registerEvent( date, time, UpdateStatusEvent.PKG_PARTIALLY_SENT, null, common.toString() );
    			
    			if( SR ) return;
            }
        }
        
        private void addToMap( Map map, File update, String target )
        {
        	String filename = update.getName();
        	
        	List list = (List) map.get( filename );
        	
        	if( list == null )
        	{
        		list = new LinkedList();
	            map.put( filename, list );
        	}
        	
        	list.add( target );
        }
        
        private void checkForNewUpdates()
        {
        	final String showingCheckEvent = I18nMessage.getInstance().getTextMessage( texts[9] );
            synchronized( owner.updateAdaptors )
            {
                Iterator iAds = owner.updateAdaptors.iterator();
                while ( running && iAds.hasNext() )
                {
                	if( running && showMessages ) UiConnector.showMessage( showingCheckEvent );
                	
                    IUpdateAdaptor adaptor = (IUpdateAdaptor) iAds.next();
                    try
                    {
                        adaptor.checkNewUpdates( owner.updateServer, showMessages );
                    }
                    catch ( Exception e )
                    {
                        LOG.error( texts[10] + adaptor.getAdaptorDescription(), e );
                        
                        if( UpdateServer.loopGuard ) break;
                    }
                }
            }

            // só se continuar rodando
            if( running )
            {
            	if( showMessages ) UiConnector.showMessage( showingCheckEvent );
            	
                owner.updateServer.checkNewIncoming();
            }
        }

        /**
         * Indicates that this update thread must return immediately and
         * do not comeback.
         */
        public void stopThread()
        {
            running = false;
        }

        private static String[] texts = {
        	/*0*/fromXorChars( toXorChars( "" ) ),
        	/*1*/fromXorChars( toXorChars( "" ) ),
        	/*2*/fromXorChars( toXorChars( "" ) ),
        	/*3*/fromXorChars( toXorChars( "" ) ),
        	/*4*/fromXorChars( toXorChars( "" ) ),
        	/*5*/fromXorChars( toXorChars( "" ) ),
        	/*6*/fromXorChars( toXorChars( "" ) ),
        	/*7*/fromXorChars( toXorChars( "" ) ),
			/*8*/fromXorChars( toXorChars( "" ) ),
			/*9*/fromXorChars( toXorChars( "" ) ),
			/*10*/fromXorChars( toXorChars( "" ) ),
			/*11*/fromXorChars( toXorChars( "" ) ),
			/*12*/fromXorChars( toXorChars( "" ) ),
        	};
        private static char[] toXorChars( String s )
        {
            char[] chars = s.toCharArray();
            
            if( chars.length == 1 ) chars[0] ^= 0x3e;
            
            return chars;
        }
        
        private static String fromXorChars( char[] xor )
        {
            int size = xor.length;
            
            for( int i=0; i<size; i++ )
            {
                xor[i] ^= 
                	(i%5)==0 ? 0x2b : (i%5)==1 ? 0x50 : (i%5)==2 ?  0x32
                	: (i%5)==3 ? 0x1c : 0x3e;
            }
            
            return new String( xor ).intern();
        }
    }
}
