package com.zenrano.xstudio_agent.run_common.category.agent.instance;

/** The thread that runs one instance of a category session through its launcher. */
public interface IInstanceSessionThread {

	public void start();

	public void stop();

	/** True once the session's results have been finalized on the server. */
	public boolean isFinalizationCompleted();

	public byte[] getTestcaseAttachmentContent(int attachmentId);
}
