package com.zenrano.xstudio_agent.run_serial.category.agent.instance;

import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xstudio_agent.run_common.category.ICategorySessionData;

import java.util.Vector;

import org.w3c.dom.Node;

/**
 * The thread that runs one instance of the serial engine. The serial engine's session holds all the
 * categories of the campaign session; the instance runs them one after the other, each category's tests
 * through its own launcher, as the parallel engine's thread runs one category. The instance ends with
 * the last category.
 */
public class CInstanceSessionThread extends com.zenrano.xstudio_agent.run_parallel.category.agent.instance.CInstanceSessionThread {

	private final ICategorySessionData sessionData;
	private Node confNode;
	private Vector tests;
	private boolean lastRun;

	public CInstanceSessionThread(CInstanceSession instanceSession) {
		super(instanceSession);
		sessionData = instanceSession.getAgentSession().getCategorySession().getCategorySessionData();
	}

	@Override
	public void start() {
		new COldSwingWorker() {
			@Override
			public Object construct() {
				Vector categoryIds = sessionData.getCategoryIdVector(), jarNames = sessionData.getCategoryJarNameVector(), confNodes = sessionData.getCategoryConfNodeVector();
				for (int i = 0; i < categoryIds.size(); i++) {
					categoryId = (Integer) categoryIds.get(i);
					launcherJarName = (String) jarNames.get(i);
					confNode = (Node) confNodes.get(i);
					Vector categoryTests = (Vector) sessionData.getCategoryTestExecutionVectorHashtable().get(categoryId);
					tests = categoryTests == null ? new Vector() : categoryTests;
					lastRun = i == categoryIds.size() - 1;
					runTask();
				}
				return null;
			}
		}.start();
	}

	@Override
	protected Node categoryConfNode() {
		return confNode;
	}

	@Override
	protected Vector testExecutionVector() {
		return tests;
	}

	@Override
	protected boolean isLastRun() {
		return lastRun;
	}
}
