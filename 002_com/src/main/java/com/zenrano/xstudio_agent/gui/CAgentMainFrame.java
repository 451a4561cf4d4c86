/*
 * Fills a caller-supplied Container with the agent window: a read-only, timestamped log area in
 * the center and a read-only field at the bottom showing the jar path and connection string.
 * buildGUI lays these out and closes the splash screen if one is given. It then writes the first
 * log line and starts, through a COldSwingWorker, the pool task matching CAgentGlobals.agentType.
 * buildGUI must run before updateTaskOutputArea, whose text area is null until then. The static
 * updateDatabaseLabel checks for that case and does nothing before the GUI exists.
 */
package com.zenrano.xstudio_agent.gui;

import acme.AppContext;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xcommon.thread.COldSwingWorker;
import com.zenrano.xcommon.utils.CCalendarUtils;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;
import com.zenrano.xstudio_agent.gui.standard.CStandardPoolTask;
import com.zenrano.xstudio_agent.gui.xml_rpc.CXmlRpcPoolTask;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class CAgentMainFrame implements IConstantsStyle, IAgentConstants, ActionListener
{
	private final Container container;
	public JPanel mainPanel;
	JTextArea outputArea;
	JScrollPane outputScroll;
	private JPanel bottomPanel;
	/**
	 * Static so updateDatabaseLabel can reach it without an instance; it refers to the field of
	 * the most recently built frame.
	 */
	private static JTextField databaseField;

	/**
	 * Constructor for CAgentMainFrame.
	 */
	public CAgentMainFrame(Container container)
	{
		super();
		CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAINFRAME, LOG_MAINFRAME_LABEL, "constructing main frame...");
		this.container = container;
	}

	public void buildGUI()
	{
		buildGUI(null);
	}

	public void buildGUI(CAgentSplashScreen splashScreen)
	{
		CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAINFRAME, LOG_MAINFRAME_LABEL, "building gui...");

		//Create a text area.
		outputArea = new JTextArea(7, 100);
		outputArea.setMargin(new Insets(5,5,5,5));
		outputArea.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 4, 1, 4)));
		outputArea.setEditable(false);
		outputArea.setAutoscrolls(true);
		outputScroll = new JScrollPane(outputArea);

		mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

		mainPanel.add(outputScroll);

		databaseField = new JTextField(40);
		databaseField.setFont(FONT_NORMAL_BOLD);
		databaseField.setText(AppContext.config.jarPath + " / " + AppContext.config.getConnectionString());
		databaseField.setEditable(false);
		databaseField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 4, 1, 4)));

		bottomPanel = new JPanel();
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

		bottomPanel.add(databaseField);

		// Replaces the container's layout so the two panels can be placed by BorderLayout
		// position.
		container.setLayout(new BorderLayout());
		container.add(mainPanel, BorderLayout.CENTER);
		container.add(bottomPanel, BorderLayout.SOUTH);

		// The splash closes only after the panels are in place; clearing the parameter affects
		// only this local copy.
		if (splashScreen != null)
		{
			splashScreen.getWindow().dispose();
			splashScreen = null;
		}

		updateTaskOutputArea("Agent initialized");

		CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, ">>> run the pooling task in a swing worker");

		COldSwingWorker worker = new COldSwingWorker()
		{
			public Object construct()
			{
		    	// An agentType other than the two constants matches no case, so no pool starts and
		    	// construct just returns null.
		    	switch(CAgentGlobals.agentType)
		    	{
		    		case AGENT_TYPE_STANDARD:
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "creating standard agent pool...");
						CStandardPoolTask poolStandard = new CStandardPoolTask();
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "standard pool created");
						poolStandard.startPooling();
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "standard pool started");
		    			break;
		    		case AGENT_TYPE_XMLRPC:
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "creating XML-RPC agent pool...");
						CXmlRpcPoolTask poolXmlRpc = new CXmlRpcPoolTask();
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "XML-RPC pool created");
						poolXmlRpc.startPooling();
						CTraceUtils.trace((short) 3, AppContext.logger, LOG_MAIN, LOG_MAIN_LABEL, "XML-RPC pool started");
		    			break;
		    	}
				return null;
			}
		    public void finished() {}
		};
		// Started last, after the log already shows "Agent initialized".
		worker.start(); 
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
	}

	public void updateTaskOutputArea(String message)
	{
		CTraceUtils.trace((short) 4, AppContext.logger, LOG_MAINFRAME, LOG_MAINFRAME_LABEL, "updating task output area...");
		// A null message is skipped after the trace.
		if (message != null)
		{
			Calendar calendar = CCalendarUtils.getTimezonedInstance(); 

			outputArea.append(calendar.getTime() + ": " + message + "\n");
			// Moves the caret just before the trailing newline, which keeps the last line in view.
			// The text always ends with "\n" here, so the position is never negative.
			outputArea.setCaretPosition(outputArea.getText().length() - 1);
		}
	}

	/**
	 * Returns the contentPane.
	 * @return Container
	 */
	public Container getContentPane()
	{
		return container;
	}

	/**
	 * Does nothing while databaseField is null, that is, before any buildGUI call.
	 */
	public static void updateDatabaseLabel(String message)
	{
		CTraceUtils.trace((short) 4, AppContext.logger, LOG_MAINFRAME, LOG_MAINFRAME_LABEL, "updating database label...");
		if (databaseField != null)
		{
			databaseField.setText(message);
		}
	}
}
