package com.selsavia.arch.datatypes;

import java.util.Date;

/**
 * A crew member account: login, logout, identity, security level and password expiry.
 */
public interface ICrewMember 
{
	public static final String USER_SECURITY_FILE_PARAMETER = "userSecurity";

	public static final String USER_SECURITY_FILE_DEFAULT = "security.data";
	
	/**
	 * Values for the authorization type, either a card or a login.
	 */
	public static final String AUTHORIZATION_TYPE_CARD = "card";

	public static final String AUTHORIZATION_TYPE_LOGIN = "login";

	public static final String MANAGER_AUTHORIZATION_TYPE = "managerAuthorization";

	/**
	 * Key names. ENTRY_TYPE holds one of the ENTRY_TYPE_ values below.
	 */
	public static final String ENTRY_TYPE = "entryType";

	public static final String ENTRY_TYPE_ALPHANUMERIC = "alphanumeric";

	public static final String ENTRY_TYPE_NUMERIC = "numeric";

	public static final String ENTRY_MAX_LENGTH = "entryMaxLength";

	/**
	 * A fixed ID of six nines, held as a String like the value getId returns, so compare it with
	 * equals.
	 */
	public static final String ONE_DAY_USER_ID = "999999";

	/**
	 * Performs the login in the system
	 *
	 * @param password The password
	 *
	 * @return Returns true for success
	 */
	public abstract boolean login(String password);

	/**
	 * Performs the logout to this user
	 *
	 * @return Returns true for success
	 */
	public abstract boolean logout();

	/**
	 * Gets the ID of the employee
	 */
	public abstract String getId();

	/**
	 * Gets the name of the employee
	 */
	public abstract String getName();

	/**
	 * Gets the security level for the employee
	 */
	public abstract int getSecurityLevel();

	/**
	 * Gets the employee last login time
	 */
	public abstract Date getLoginTime();

	/**
	 * Gets the employee password expiration date
	 */
	public abstract String getExpirationDate();
}
