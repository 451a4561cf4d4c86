package com.vallalor.loom.rest.observers;

/**
 * Interface for Observee / Object being observed.
 *
 */
public interface IObservee {

  /**
   * Allows Observees to store registered observers
   *
   * @param iObserver observer to register
   */
  void attach(IObserver iObserver);

  /**
   * Calls update on every observer registered through attach.
   */
  void notifyAllObservers();
}
