/*
 * Plain bean that pairs a user name with a service string; toString returns only the name, which
 * is null until setName is called.
 */
package com.selsavia.arch.config.wrappers;

public class MessagingUser {

  private String name;
  private String service;

	public MessagingUser() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

  public String toString() {
    return name;
  }

}
