/*
 * Holds the action groups for one event in two phases: capture groups in the order they were added
 * and bubble groups on a stack. The getters flatten each phase into one Vector, and getNumHandlers
 * counts all their actions; ASTEventsInfoImpl.getActionChain uses that count to size the array it
 * fills with capture actions and then bubble actions.
 */
package oracle.panama.xhtml.scripting.events;

import java.util.Stack;
import java.util.Vector;

public class EventActionChain{
  Vector captureActions;
  Stack bubblesActions;

  /*copy constructor (shallow copies of the action lists)*/
  EventActionChain(EventActionChain chain){
    // Adding a group to the copy leaves the original unchanged, but the inner group Vectors are
    // shared.
    captureActions = (Vector)chain.captureActions.clone();
    bubblesActions = (Stack)chain.bubblesActions.clone();
  }
  
  EventActionChain(){
    captureActions = new Vector();
    bubblesActions = new Stack();
  }
  
  int getNumHandlers(){
    int numHandlers = 0;
	
    for(int i=0; i<captureActions.size(); i++){
      Vector temp = (Vector)captureActions.elementAt(i);
	  numHandlers += temp.size();
    }
    for (int j=0; j<bubblesActions.size(); j++){
      Vector temp = (Vector)bubblesActions.elementAt(j);
	  numHandlers += temp.size();
    }
    return numHandlers;
  }
  
  public void addBubblesActionsVector(Vector actions){
    bubblesActions.push(actions);
  }
    
  public void addCaptureActionsVector(Vector actions){
    captureActions.addElement(actions);
  }
  
  public Vector getCaptureVector(){
    Vector result = new Vector();
    for (int i=0; i<captureActions.size(); i++){
      Vector temp = (Vector)captureActions.elementAt(i);

      for (int j=0; j<temp.size(); j++){
        result.addElement(temp.elementAt(j));
      }
    }
	return result;
  }

  public Vector getBubblesVector(){
    Vector result = new Vector();
    for (int i=0; i<bubblesActions.size(); i++){
      // Reads from the top of the stack down, so pushing groups A and then B yields B's actions
      // before A's.
      Vector temp = (Vector)bubblesActions.elementAt(
      								bubblesActions.size() - i - 1);
      for (int j=0; j<temp.size(); j++){
        result.addElement(temp.elementAt(j));
      }
    }
      return result;
    }

}
