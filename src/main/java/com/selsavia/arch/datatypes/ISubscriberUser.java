/*
 * Getter and setter pairs for a subscriber's user name and two raw ArrayList collections: service
 * users and service servers.
 */
package com.selsavia.arch.datatypes;

import java.util.ArrayList;

public interface ISubscriberUser {
	public ArrayList getServiceUser();
	public java.lang.String getUserName();
	public void setServiceUser(ArrayList serviceUser);
	public void setUserName(java.lang.String userName);
	
	public ArrayList getServiceServer();
	public void setServiceServer(ArrayList serviceServer);
}
