package com.selsavia.arch.loader;

import com.selsavia.arch.config.wrappers.services.Service;

/**
 * This recognizable and modifiable object is an implementation for service initialization.
 * The {@link Loader} class will load, initialize and call the {@link #runService()} method of this
 * class to start the NewPOS's services. The class {@link LoadableService} feature the following support:
 * <UL>
 * <LI>{@link #onInitialize(Service)} - invoked as soon as the Service has been loaded, it MUST load
 * its configuration, basically.</LI>
 * <LI>{@link #runService()} (MANDATORY) - invoked as soon as {@link #onInitialize(Service)} gets executed and returns <code>true</code> 
 * to really "start" the service on the system.</LI>
 * <LI>{@link #onFinalize()}</LI> - invoked along with the finalization of NewPOS.
 * </UL>
 */
public abstract class LoadableService {
	/**
	 * Null until setServiceName is called.
	 */
	private String serviceName;
	
	/**
	 * Invoked as soon as the {@link LoadableService} instance has been loaded and initialized.
	 * @param service
	 */
	public abstract boolean onInitialize(Service service);
	
	/**
	 * Starts the service.
	 */
	public abstract void runService() throws Exception;
	
	/**
	 * Invoked along with the application's finalization. It may throw.
	 */
	public abstract void onFinalize() throws Exception;
	
	/**
	 * @return the service's name.
	 */
	public final String getServiceName() {
		return this.serviceName;
	}
	
	/**
	 * @param serviceName
	 */
	public final void setServiceName(final String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * This method must be invoked by the {@link #runService()} method when the service
	 * is ready to be used.
	 */
	protected final void ready() {
		// ready() and fail() differ only in the flag passed to setServiceStatus: false here, true
		// in fail().
		Loader.getInstance().setServiceStatus(this, false);
	}
	
	/**
	 * Counterpart of ready(), to be called by runService() when the service cannot be used.
	 */
	protected final void fail() {
		Loader.getInstance().setServiceStatus(this, true);
	}
}
