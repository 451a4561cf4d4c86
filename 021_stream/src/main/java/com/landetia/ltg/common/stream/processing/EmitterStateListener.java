package com.landetia.ltg.common.stream.processing;

/**
 * Simple state listener to allow to attach to the state of the emitter. Useful when starting or
 * stopping the producer or attaching to a connection/closing an emitter and waiting for the
 * disposal.
 *
 */
public interface EmitterStateListener {
  /**
   * The passed emitter transitions into a ready state
   *
   */
  public void onEmitterReady();

  /**
   * The passed emitter transitions into a disposed/cancelled state when all flux consumers have
   * detached.
   */
  public void onEmitterDispose();
}
