/*
 * Keeps one process-wide table of messaging users keyed by name. The table is created when the
 * class initializes and is reached through getInstance. Callers can read or replace the whole
 * table, and getUser casts each stored value to MessagingUser. MESSAGINGUSER holds the name of a
 * class that loadClass resolves once and caches in messagingUserClass.
 */
package com.selsavia.arch.config.wrappers;

import java.util.Hashtable;

public class MessagingConfig {
// MESSAGINGUSER wrapper
  public static final String MESSAGINGUSER = (MessagingConfig.messagingUserClass==null?(MessagingConfig.messagingUserClass=loadClass(decodeString(encodeChars(""))))
                                                                      :MessagingConfig.messagingUserClass).getName();

  /**
   * Built during class initialization, after MESSAGINGUSER, so getInstance does not return null
   * once the class has loaded.
   */
  private static MessagingConfig instance = new MessagingConfig();

  public static MessagingConfig getInstance() {
    return instance;
  }

  private Hashtable messagingUsers;

  private MessagingConfig() {
    messagingUsers = new Hashtable();
  }

  public Hashtable getMessagingUser() {
    return messagingUsers;
  }

  public void setMessagingUser(Hashtable messagingUsers) {
    // Stores the caller's table by reference, so later changes to it show up here; a null table
    // makes getUser throw NullPointerException.
    this.messagingUsers = messagingUsers;
  }
  
  public MessagingUser getUser(String user) {
  	// Returns null for an unknown name; a value that is not a MessagingUser throws
  	// ClassCastException, and a null name is rejected by Hashtable.
  	return (MessagingUser)messagingUsers.get(user);
  }
  
static Class messagingUserClass;

/**
 * Wraps ClassNotFoundException in NoClassDefFoundError, an Error, so a failed lookup during static
 * initialization stops the class from loading.
 */
static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^=',';
return c;
}
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^='{'; break;
case 1: b[i]^='0'; break;
case 2: b[i]^=';'; break;
case 3: b[i]^='I'; break;
default: b[i]^=','; break;
}
}
return new String(b).intern();
}
}
