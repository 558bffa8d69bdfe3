/*
 * Getter and setter pairs for a service user's name and a raw ArrayList of member preferences.
 */
package com.selsavia.arch.datatypes;

import java.util.ArrayList;

public interface ISubscriberServiceUser {
	public ArrayList getMemberPreference();
	public java.lang.String getName();
	public void setMemberPreference(ArrayList memberPreference);
	public void setName(java.lang.String name);
}
