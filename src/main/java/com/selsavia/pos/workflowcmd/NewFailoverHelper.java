package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.ResourceDescriptor;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.messaging.command.RequestCommand;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.GetProductionPropertiesCommand;
import com.selsavia.pos.core.command.NewSwitchToPrimaryCommand;
import com.selsavia.pos.core.eventlog.ILog;
import com.selsavia.pos.core.eventlog.TlogText;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class NewFailoverHelper
{

    private static final Log LOG;
    
    private static int productionSystemState;
	
	/**
     * Determina si estamos en el entorno donde se puede permutar
	 * automaticamente pero en un versión del entorno antigua.
     * @return Si tiene que utilizar la dataharmony de service para
     * 	conocer los datos del PhysicalPos y del Register de la caja 
     * 	contiguas.
     */
    public static boolean isOldProductionSystem() {
    	int currentLoop = BusinessObjectHelper.debugFlag ? 1 : 0;
    	
    	if ( productionSystemState == -1 )
		{
			final String[] network = getAliveServices( strings[14] );
			for ( int i = 0 ; i < network.length ; ++i )
			{
				try
				{
					// Primero se prueba con RequestCommand; si responde, no es el sistema antiguo.
					if ( new RequestCommand( SystemHelper.getRegister().getPosId(), network[i] ).process() )
					{
						LOG.info( strings[50] );
						productionSystemState = 0;
						return false;
					}
				}
				catch ( Exception e )
				{
					// Se ignora y se prueba con GetProductionPropertiesCommand.
				}
				try
				{
					if ( new GetProductionPropertiesCommand( network[i] ).process() )
					{
						LOG.info( strings[51] );
						productionSystemState = 1;
						return true;
					}
				}
				catch ( Exception e )
				{
					// Se ignora y se prueba el siguiente servicio.
				}
				if(currentLoop == 1)
					break;
			}
	
			
			final String[] sdmNetwork = getAliveServices( strings[52] );
			for ( int i = 0 ; i < sdmNetwork.length ; ++i )
			{
				try
				{
					if ( new GetProductionPropertiesCommand( sdmNetwork[i] ).process() )
					{
						LOG.info( strings[51] );
						productionSystemState = 1;
						return true;
					}
				}
				catch ( Exception e )
				{
					// Se ignora y se prueba el siguiente servicio.
				}
				if(currentLoop == 1)
					break;
			}
			
			return false;
		}
		return productionSystemState == 1;
	}

    /**
     * Muestra el aviso con la fecha de conmutación obtenida del service
     * de otra caja. En el sistema antiguo delega en FailoverHelper.
     */
    public static void showDayOpenWarning()
	{
    	if ( isOldProductionSystem() )
		{
			FailoverHelper.showDayOpenWarning();
			return;
		}
    	
		try
		{
			Date openDate = getDateOfFailoverSwitch();
			if ( openDate != null )
			{
				BusinessObjectHelper.getAsynchronousUi().showMessageText( I18nMessage.getInstance().getTextMessage( strings[7], new String[]{ DateWrapper.formatDateBySystemMask( openDate ) + " " + DateWrapper.formatTime( strings[6],openDate ) } ) );
			}
		}
		catch ( Throwable e)
		{
			LOG.error( strings[8], e);
		}
	}


	/**
	 * Obtiene el dateOfFailoverSwitch de la productionProperties del service de la caja.
	 * @return La fecha obtenida o null.
	 */
	private static Date getDateOfFailoverSwitch()
	{
		final String[] network = getAliveServices( strings[14] );
		String physicalPosId = SystemHelper.getRegister().getPosId();
		for ( int i = 0 ; i < network.length ; ++i )
		{
			try
			{
				RequestCommand getPhysicalPosCommand = new RequestCommand( physicalPosId, network[i] );
				if ( getPhysicalPosCommand.process() && ! getPhysicalPosCommand.getBoolean( strings[12], false ) && 
					 getPhysicalPosCommand.getBoolean( strings[9], false ) )
				{
					String productionProperties = getPhysicalPosCommand.getParameter( strings[19] );
					if ( productionProperties != null )
					{
						return DateWrapper.createDateByMask( strings[22], productionProperties );
					}
				}
			}
			catch ( Throwable e)
			{
				LOG.error( strings[21] + network[i] + strings[20], e);
			}
			if( BusinessObjectHelper.debugFlag )
			{
				return null;
			}
		}
		return null;
	}
	
    /**
     * Busca los servicios encendidos y los ordena alfabéticamente.
     * @param serviceName El nombre del servicio a buscar.
     * @return Un array de servicios.
     */
    private static String[] getAliveServices( final String serviceName )
    {
        final String[] network = CommManager.getAliveServiceIds( BusinessObjectHelper.getRegister().getPosId(), serviceName, 250 );
        Arrays.sort(network);
        return network;
    }
	
	/**
     * Me fijo si puedo automáticamente conmutar a producción.
     * Sino debo verificar si hay alguna de las cajas aledañas.
     * Si ninguna está y esta es standby, el usuario deberá levantar otro
     * service en modo producción para poder recategorizar esta caja
     * a modo producción.
     * @return si conmutó a production.
	 */
	public static boolean switchAutomatically()
	{
		if ( isOldProductionSystem() )
		{
			LOG.info( strings[17] );
			return FailoverHelper.switchAutomatically();
		}
		final String[] network = getAliveServices( strings[14] );
		String physicalPosId = SystemHelper.getRegister().getPosId();
		String registerProductionPosId = null;
		boolean updateThisPhysicalPos = false;
		if ( network.length == 0 )
		{
			LOG.info( strings[16] );
            BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[15] ));
			return false;
		}
		for ( int i = 0 ; i < network.length ; ++i )
		{
			try
			{
				final RequestCommand getPhysicalPosCommand = new RequestCommand( physicalPosId, network[i], new String[] { strings[9], strings[12] } );
				if ( getPhysicalPosCommand.process() )
				{
					if ( getPhysicalPosCommand.getBoolean( strings[9], false ) )
					{
						if ( ! getPhysicalPosCommand.getBoolean( strings[12], false ) )
						{
							updateThisPhysicalPos = true;
						}
					}
					else
					{
						registerProductionPosId = network[i];
						if ( ! getPhysicalPosCommand.getBoolean( strings[12], false ) )
						{
							LOG.info( strings[11] + registerProductionPosId + strings[13] );
		                    BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[10] ));
	    					return true;	
						}
					}
				}
			}
			catch ( Exception e)
			{
				LOG.info( strings[18] + network[i] );
			}
			if( BusinessObjectHelper.debugFlag ){
				break;
			}
		}
		return switchAutomatically( registerProductionPosId, network, updateThisPhysicalPos );
	}


	private static boolean switchAutomatically( String registerProductionPosId,
												final String[] network,
												boolean updateThisPhysicalPos )
	{
		if ( registerProductionPosId != null &&
			 switchToPrimary( registerProductionPosId, true ) )
		{
			BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[3], new String[] { registerProductionPosId } ) );
			return true;
		}
		if ( ! switchAny( network, false ) )
		{
			if ( updateThisPhysicalPos )
			{
				LOG.info( strings[4] );
                BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[2] ));
				if ( ! BusinessObjectHelper.debugFlag )
				{
					return false;
				}
			}
			LOG.warn( strings[5] + Arrays.asList( network ) );
            BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[1], new String[] {StringHelper.join(network, '\n' ) } ) );
			return false;
		}
		LOG.info( strings[0] );
		return true;
	}
	
    /**
     * Intenta conmutar con la primera caja remota que lo permita.
     * @param productPhysicalPosIds a array de physicalPosIds para los PRODUCTION Registers del equipo.
     * @param silent si le tengo que avisar al usuario que conmuté.
     * @return si conmutó.
     */
    private static boolean switchAny( final String[] productPhysicalPosIds, final boolean silent )
	{
    	int i= BusinessObjectHelper.debugFlag == true ? 0 : 0;
        if ( productPhysicalPosIds.length > 0 )       
        {
            for ( ; i < productPhysicalPosIds.length ; ++i )
            {    
				ResourceDescriptor description = ResourceLocator.getInstance().queryResource( productPhysicalPosIds[i] );
				if ( description == null )
				{
					LOG.warn( strings[35]
							  + productPhysicalPosIds[i]
							  + strings[38] );
					return false;
				}
				if ( ! description.isLocalResource() )
				{
					if ( switchToPrimary( productPhysicalPosIds[i], true ) )
					{
						if ( ! silent )
						{
							if (getDateOfFailoverSwitch() == null){
							BusinessObjectHelper.getSynchronousUi().showMessageDialog
								(I18nMessage.getInstance().getTextMessage( strings[3], new String[] { productPhysicalPosIds[i] } ));
								if( ! BusinessObjectHelper.debugFlag ){
									return true; 
								}
							}
							BusinessObjectHelper.getSynchronousUi().
							showMessageDialog(I18nMessage.getInstance().getTextMessage( strings[36], new String[] { productPhysicalPosIds[i] } ));
						}
						return true;
					}
				}
				if( BusinessObjectHelper.debugFlag )
				{
					break;
				}
			}
			if ( productPhysicalPosIds.length > 0 )
					{
						LOG.info( strings[34] );
						BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage( strings[37] ));
					}
        }
        return false;
    }


	/**
	 * Muestra un selector de las cajas que tienen el service encendido.
	 * @return si pudo conmutar satisfactoriamente
	 */
    public static boolean switchByHumanIntervention()
    {
    	if ( isOldProductionSystem() )
		{
			return FailoverHelper.switchByHumanIntervention();
		}
    	final String[] aliveServices = getAliveServices( strings[14] );
    	if ( aliveServices.length > 0 )
    	{
    		addDescriptionStatus( aliveServices );

			BusinessObjectHelper.getAsynchronousUi().showMessageText( I18nMessage.getInstance().getTextMessage( strings[54] ) );

    		String selectedPos = BusinessObjectHelper.getSynchronousUi().showElementChooser( strings[53], aliveServices );
    		
    		BusinessObjectHelper.getAsynchronousUi().showMessageText( "" );
    		
      		if ( selectedPos != null )
    		{
    			selectedPos = selectedPos.substring( 0, 7 );
    			return switchToPrimary( selectedPos, false );
    		}
    	}
    	else
    	{
    		BusinessObjectHelper.getSynchronousUi().showMessageDialog( I18nMessage.getInstance().getTextMessage( strings[15] ) );
    	}
    	return false;
    }
	/**
	 * Se agrega la descripcion de cada caja de la lista.
	 * La descripción del status.
	 * @param cajasOnline los ids de las cajas, que se reemplazan por el id con su status.
	 * @return true si alguna caja responde con autoSwitchEnabled.
	 */
	private static boolean addDescriptionStatus( final String[] cajasOnline )
	{
		int m = BusinessObjectHelper.debugFlag == true ? 0 : 0;
		boolean add = false;
		String status = null;
		String physicalPos = SystemHelper.getRegister().getPosId();
		for ( ; m < cajasOnline.length ; ++m )
		{
			try
			{
				status = strings[29];
				RequestCommand getPhysicalPosCommand = new RequestCommand( physicalPos, cajasOnline[m] );
				if ( getPhysicalPosCommand.process() )
				{
					boolean autoSwitchEnabled = getPhysicalPosCommand.getBoolean( strings[12], false );
					autoSwitchEnabled = ! autoSwitchEnabled;
					boolean standby = getPhysicalPosCommand.getBoolean( strings[9], false );
					boolean professional = ! standby;
					String productionProperties = getPhysicalPosCommand.getParameter( strings[19], strings[25] );
					
					add |= autoSwitchEnabled;
										
					LOG.debug( strings[27] );
					LOG.debug( cajasOnline[m]
					                    	+ strings[24]
					                    	+ autoSwitchEnabled );
					LOG.debug( cajasOnline[m]
						                    	+ strings[28]
					                    		+ productionProperties );
					LOG.debug( cajasOnline[m]
							                    	+ strings[33]
							                    	+ standby );
					if ( autoSwitchEnabled && standby )
					{
						status = I18nMessage.getInstance().getTextMessage( strings[26] );
					}
					else if ( ! autoSwitchEnabled && standby )
					{
						status = I18nMessage.getInstance().getTextMessage( strings[32] );
					}
					else if ( autoSwitchEnabled && professional )
					{
						status = I18nMessage.getInstance().getTextMessage( strings[30] );
					}
					else if ( ! autoSwitchEnabled && professional )
					{
						status = I18nMessage.getInstance().getTextMessage( strings[31] );
					}
				}
			}
			catch ( Throwable e)
			{
				LOG.error( strings[21]
				           	+ cajasOnline[m]
				           			+ strings[20], e);
			}
			cajasOnline[m] = cajasOnline[m] + strings[23] + status + "";
			if( BusinessObjectHelper.debugFlag )
			{
				break;
			}
		}
		return add;
	}


	

	/**
     * Envía NewSwitchToPrimaryCommand al service de la caja indicada
     * para recategorizar esta caja a Production y registra el cambio
     * en el tlog.
     * @param productionPhysicalPosId la caja con la que se conmuta.
	 * @param silent si le tengo que avisar al usuario que conmuté.
     * @return si pudo recategorizar la caja.
     */
	private static boolean switchToPrimary( final String productionPhysicalPosId, final boolean silent )
    {
        try
        {
        	TlogText logTex = (TlogText)TELogHandler.create(ILog.EV_POSCOMMENT);
    		logTex.setTlogText1( strings[40] );
    		logTex.setTlogText2( strings[49] + productionPhysicalPosId + "");
    		
    		if ( ! silent )
        	{
        		BusinessObjectHelper.getAsynchronousUi().showMessageText( I18nMessage.getInstance().getTextMessage( strings[47], new String[] { productionPhysicalPosId } ) );
        	}
        	
    		NewSwitchToPrimaryCommand swtp = new NewSwitchToPrimaryCommand( productionPhysicalPosId );
    		LOG.info( strings[48] + productionPhysicalPosId + strings[46] );
            if ( swtp.process() )
			{
				CoreEntityHelper.commit(logTex);
				if ( ! silent )
		    	{
		    		BusinessObjectHelper.getAsynchronousUi().showMessageText( I18nMessage.getInstance().getTextMessage( strings[41] ) );
		    	}
				LOG.info( strings[42] + productionPhysicalPosId );
				return true;
	        }
			else
			{
				String errorMsg = swtp.getErrorMessage();
				LOG.info( strings[45] + productionPhysicalPosId + strings[44] + errorMsg );
				if ( ! silent )
				{
					BusinessObjectHelper.getSynchronousUi().showMessageDialog(errorMsg);
					BusinessObjectHelper.getAsynchronousUi().showMessageText( "" );
				}
			}
        }
        catch ( Throwable e)
        {
        	LOG.info(strings[43] + productionPhysicalPosId + strings[39], e);
            if ( e.getMessage() != null && ! silent )
			{
				BusinessObjectHelper.getSynchronousUi().showMessageDialog( e.getMessage() );
			}
        }
        return false;
    }
	
	private static Class workflowClass;
	
	private static String[] strings = new String[] { decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , 
			decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) , decode( toChars( "" ) ) };
	static 
		{
			LOG = LogFactory.getLog(workflowClass == null ? (workflowClass = loadClass(decode(toChars("")))) : workflowClass);
			productionSystemState = - 1;
		}

	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	/**
	 * Primer paso para descifrar las cadenas ofuscadas de la clase.
	 */
	private static char[] toChars( String s )
	{
		char[] chars = s.toCharArray();
		if ( chars.length == 1 )
		{
			chars[0] ^= 0x2a;
		}
		return chars;
	}

	/**
	 * Descifra las cadenas ofuscadas aplicando XOR con una clave de 5 valores.
	 */
	private static String decode( char[] chars )
	{
		for ( int i = 0 ; i < chars.length ; ++i )
		{
			int key;
			switch ( i % 5 )
			{
				case 0:
					key = 111;
					break;
				case 1:
					key = 120;
					break;
				case 2:
					key = 93;
					break;
				case 3:
					key = 48;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char) ( chars[i] ^ key );
		}
		return new String( chars ).intern();
	}
}
