package com.landetia.ltg.common.stream.processing;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import reactor.core.publisher.Flux;
import reactor.core.publisher.FluxSink;

/**
 * Create a flux connected to an asynchronous event emitter.
 * 
 * Allows to hand this to an asynchronous source to emit events and hands off the data to a flux.
 * 
 * It implements the Consumer interface as well to allow to attach to a linked target by chaining
 * with andThen(Consumer x).
 * 
 * At the moment the listener is only to signal when the emitter is ready or closed.
 *
 * @param <T> type of the emitted events
 */
public class AsyncEmitterToFlux<T> implements Consumer<T> {
  /**
   * The sink is null until the first subscriber triggers create and again after dispose; events
   * arriving during those times are dropped.
   */
  final AtomicReference<FluxSink<T>> fluxSink = new AtomicReference<>(null);
  final Flux<T> flux;
  final EmitterStateListener emitterStateListener;

  public AsyncEmitterToFlux(EmitterStateListener emitterStateListener) {
    this.emitterStateListener = emitterStateListener;
    // publish().autoConnect() runs this callback only once, on the first subscription, and shares
    // the source among all subscribers.
    this.flux = Flux.<T>create(emitter -> {
      this.fluxSink.set(emitter);
      emitter.onDispose(this::doOnDispose);
      // This is called after the sink is stored, so the listener can start emitting right away.
      emitterStateListener.onEmitterReady();
    }).publish().autoConnect() // Some downstream determines when the flux is closed
        .onBackpressureError().doOnError(this::doOnError);
  }

  /**
   * Reached when downstream falls behind, through onBackpressureError; the sink is then completed.
   */
  void doOnError(Throwable t) {
    doOnSink(sink -> sink.complete());
  }

  /**
   * Clearing the sink turns later accept, error and complete calls into no-ops.
   */
  void doOnDispose() {
    fluxSink.set(null);
    emitterStateListener.onEmitterDispose();
  }

  public Flux<T> getFlux() {
    return this.flux;
  }

  private void doOnSink(Consumer<FluxSink<T>> consumer) {
    Optional.ofNullable(this.fluxSink.get()).ifPresent(consumer);
  }

  @Override
  public void accept(T event) {
    doOnSink(sink -> sink.next(event));
  }

  public void error(Throwable t) {
    doOnSink(sink -> sink.error(t));
  }

  public void complete() {
    doOnSink(sink -> sink.complete());
  }
}
