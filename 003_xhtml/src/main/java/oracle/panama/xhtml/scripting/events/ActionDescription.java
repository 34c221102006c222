package oracle.panama.xhtml.scripting.events;

/**
 * ActionDescription represents a solved mathml expression and target object.
 * 
 */

public interface ActionDescription
{

  /**
   * Being negative, INFINITY cannot be mistaken for a real count, but any comparison of a count
   * against a range bound must test for it first.
   */
  public final static int INFINITY = -1;   //represent infinite # of
										   //repetitions
  public final static int INITIAL_COUNT = 1;  //initial number of times
                       	      				 //the action should be
                       	                     //done

   /**
	 * Returns string ( location of choice ) representing state or function to be
	 *	executed server side.
	 */
	public String getAction();

	/**
	 * Returns an array of objects representing parameters to a method call.
     *
	 */
	public Object[] getParameters();

	/**
	 * Return a boolean representing whether there is a preventDefault.
	 * 
	 */
	public boolean getPreventDefault();	
	
	/**
	 * Return a boolean representing whether there is an stopPropagation.
	 * 
	 */
	public boolean getStopPropagation();	

	/**
	 * Returns the start of the range in which the action should be done.
	 */
	public int getRangeStart();

	/**
	 * Returns the end of the range in which the action should be done.
	 */
	public int getRangeEnd();

	/**
	 * Returns the name of this action.
	 */
	public String getName();
	

}
