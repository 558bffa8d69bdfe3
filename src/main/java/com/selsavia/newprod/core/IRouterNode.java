/*
 * Routing node that defines a command's route for a client.
 */
package com.selsavia.newprod.core;

public interface IRouterNode {
	void defineRoute(final ProductionCmd cmd, final String clientId);
	boolean isAvailable();
	String getServiceId();
}
