package oracle.panama.messaging.xms;

import oracle.panama.messaging.push.WorkOrder;

/**
 *
 * Callback interface for status of transport level request
 *
 * 
 */
interface StatusVisitor
{
  /**
   * Called once per work order a send returns; the work order may be null.
   */
  void addStatus(WorkOrder status);
}
