package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.IUIView;
import com.selsavia.pos.presentation.view.shared.ImagesRepository;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.presentation.view.swing.dialog.DialogConsumer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Operator interface. A standard look.
 */
public class SwingOperatorView implements IUIView
{
	private static final Log LOG = LogFactory.getLog(SwingOperatorView.class);

	// Configuration
	private final PosUiConfiguration config;
	// Windows
	private final NPFrame npFrame;
	final GrillScreen grillScreen;
	// Mouse receiver
	private final SwingMouseEvents mouseEvents;
	// Window events
	private final Runnable updater;
	private final DialogConsumer dialogConsumer;
	// Miscelania
	private boolean onGrill = false;

	/**
	 * Builds the operator frame, the grill screen and the dialog consumer.
	 */
	public SwingOperatorView(Section section)
	{
		final SystemModel model = UIController.getInstance().getModel();
		
		// Configuration is based on model
		config = new PosUiConfiguration(section, model);

		// Read images sources
		loadImages();

		// Open windows
		mouseEvents = new SwingMouseEvents();
		npFrame = new NPFrame(config, mouseEvents);
		grillScreen = new GrillScreen(config, npFrame.getJFrame(), mouseEvents);
		
		dialogConsumer = new DialogConsumer(npFrame.getJFrame(), config);
		dialogConsumer.start();

		npFrame.addComponentListener(new ComponentAdapter()
		{
			public void componentMoved(ComponentEvent e)
			{
				grillScreen.move();
			}
		});

		// Updater setup: called only on update
		updater = new Runnable() {
			public void run()
			{
				if(!Loader.isSplashOpen())
				{
					if(npFrame.isVisible() == false)
					{
						npFrame.show();
					}
				}
				// else wait for splash close
				npFrame.updateView();

				if(onGrill)
				{
					grillScreen.updateView();
				}
			}
		};

		updateView();
	}

	/** 
	 * User Interface Implementation. 
	 * Call me as soon as possible to update view.
	 */
	public void updateView()
	{
		try
		{
			SwingUtilities.invokeAndWait(updater);
		}
		catch(InterruptedException dead)
		{
			// Interrupted while waiting: ignored
		}
		catch(Exception ex)
		{
			LOG.error(strings[0], ex);
		}
	}

	/** 
	 * Controls mouse entry.
	 */
	public void setEnabled(boolean enabled)
	{
		if(enabled)
		{
			mouseEvents.unlock();
		}
		else
		{
			mouseEvents.lock();			
		}
	}
	
	public boolean isEnabled()
	{
		return !mouseEvents.isLocked();		
	}

	/** 
	 * Called on request. 
	 */
	public void initDialog(final UiRequest request)
	{
		dialogConsumer.initDialog(request);
	}
	
	public void stop()
	{
		npFrame.dispose();
	}

	/** 
	 * Called on dialog end (cancel). 
	 */
	public void endDialog()
	{
		dialogConsumer.endDialog();
	}

	/** 
	 * View changer.
	 */
	public void setOnGrill(boolean onGrill)
	{
		this.onGrill = onGrill; 
		if(onGrill)
		{
			grillScreen.start();
		}
		else
		{
			grillScreen.end();
		}
	}
	
	private void loadImages()
	{
		SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[1]));
		// Initial resource directory calculate
		String imagesSource = config.getRelativeImagesSource();
		if(imagesSource.startsWith("") || imagesSource.startsWith("") || imagesSource.indexOf(':') != -1) //$NON-NLS-1$ //$NON-NLS-2$			
		{
			// Source is used as given
			ImagesRepository.getInstance().setSource(imagesSource);
		}
		else
		{
			// Source is relative to the resources location
			String resourcesLocation = StoreDB.getInstance().getResourcesLocation();
			if(!resourcesLocation.endsWith("") && !resourcesLocation.endsWith("")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				resourcesLocation += '/';
			}
			ImagesRepository.getInstance().setSource(resourcesLocation + imagesSource);
		}
		ImagesRepository.getInstance().setImageResolution(config.getImagesResolution());
		ImagesRepository.getInstance().setImageGetResolution(config.getFrameDimension());
	}

	private static String[] strings = new String[2];
	
	static
	{
	strings[0] = decode(toChars(""));
	strings[1] = decode(toChars(""));
	}
	
	private static char[] toChars(String s)
	{
		char[] value;
		value = s.toCharArray();
		if(s.length() == 1)
		{
			value[0] ^= 80; // $NON-NLS$
		}
		return value;
	}
	
	private static String decode(char[] value)
	{
		int count = value.length;
		char[] copyValue = value;
		for(int i = 0; i < count; i++)
			copyValue[i] ^= "V')SP".charAt(i % 5); //$NON-NLS$
			
		return new String(copyValue).intern();
	}
}
