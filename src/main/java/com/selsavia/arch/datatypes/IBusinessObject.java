package com.selsavia.arch.datatypes;

import com.selsavia.arch.exception.RecoverableException;

/**
 * A NewPOS object compatible with the infrastructure.
 *
 */
public interface IBusinessObject 
{
  /**
   * Readable names for boolean outcomes: success is true and failure is false.
   */
  public static final boolean NOTIFY_SUCCESS = true;

  /**
   * Failure is plain false, so any method returning false reads the same as NOTIFY_FAILURE.
   */
  public static final boolean NOTIFY_FAILURE = false;

  /**
   * Return values for getProperties. 0 asks the framework to end the instance when its workflow
   * ends.
   */
  public static final int PROPERTY_DESTROYABLE_INSTANCE = 0;

  /**
   * 1 keeps the instance alive. getProperties returns an int, so callers should compare against
   * these two names, not assume only two values exist.
   */
  public static final int PROPERTY_UNDESTROYABLE_INSTANCE = 1;

  /**
   * Function executed by workflow when an object has an action to execute. If the object
   * attains its goal and needs to notify the workflow, it can do so from the method itself
   * or making it look like the execution is done by the workflow. This
   * method is not supposed to be called outside the workflow, unless during test only.
   * To allow framework integration, the object should parse the parameter
   *
   * @param params An String array of parameters to the command.
   *
   * @exception RecoverableException if something went wrong executing the action and
   * provides messages to be displayed (as our exception handling sequence will do)
   * Generally exceptions should not be logged nor displayed. If it is actually of interest
   * to the user, it should be returned inside the RecoverableException
   */
  public boolean execute(String[] params) throws RecoverableException;

  /**
   * Procedure executed by workflow when it starts. The object should initialize its states
   * here. The method WILL NOT be executed in a separate thread
   *
   * @return true if there were no problems during environment initialization
   */
  public boolean open();

  /**
   * Procedure executed by workflow when it terminates. The object should save its states
   * here. The method WILL NOT be executed in a separate thread
   *
   */
  public void close();


  /**
   * Provide more information about itself. Actually, just
   * if the actor is going to terminate, it should return so to let the framework
   * clean them up.
   *
   * @return An integer with some more information, or just PROPERTY_DESTROYABLE_INSTANCE to
   * always terminate the instance at the end of workflow.
   */
  public int getProperties();

  
	/**
	 * Provides a string that represents the authorization request format. This string
	 * contains the access types represented by a letter defined in the 
	 * IAuthorizationConstants interface, followed by a comma-separate identifier and 
	 * numeric security level. For example: a,fiscal,1;b,manager;1,3,5;c,refund,8.
	 * 
	 * @param o_parameters: allows parameters to be passed
	 * to the object which will then decide what authentication it requests
	 * @return the string containing the authentication details, null for deny
	 * 		   or "0" to allow
	 */
	public String getAuthorization(String o_parameters);

}
