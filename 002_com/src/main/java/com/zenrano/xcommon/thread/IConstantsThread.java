package com.zenrano.xcommon.thread;

/** Thread states as the execution engines and the server exchange them. */
public interface IConstantsThread {
	short THREAD_STATE_IDLE = 1;
	short THREAD_STATE_RUNNING = 2;
	short THREAD_STATE_PAUSED = 3;
	short THREAD_STATE_FINISHED = 4;
}
