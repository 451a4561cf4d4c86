/*
 * Shows an undecorated window with a classpath image and a status line whose text depends on
 * CAgentGlobals.agentType. Callers construct it and call buildGUI. They later pass it to
 * CAgentMainFrame.buildGUI, which disposes the window returned by getWindow.
 */
package com.zenrano.xstudio_agent.gui;

import com.zenrano.xcommon.IConstantsStyle;
import com.zenrano.xstudio_agent.CAgentGlobals;
import com.zenrano.xstudio_agent.IAgentConstants;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

public class CAgentSplashScreen implements IAgentConstants
{
	JWindow window = new JWindow();
	JLabel imageLabel;
	JLabel statusLabel;

    public CAgentSplashScreen()
    {
		URL splashUrl = IAgentConstants.class.getClassLoader().getResource("resources/icons/zenrano_splashscreen.png");
		imageLabel = new JLabel(new ImageIcon(splashUrl));

		// Any agentType other than AGENT_TYPE_STANDARD gets the sub-agent text.
		statusLabel = new JLabel((CAgentGlobals.agentType == AGENT_TYPE_STANDARD ? "XAgent v15sp8 build#49 starting..." : "XSubAgent v15sp8 build#49 starting..."));
		statusLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		statusLabel.setFont(IConstantsStyle.FONT_BIG_PLAIN);
        statusLabel.setOpaque(true);
		statusLabel.setBackground(new Color(0x2A993F));
		statusLabel.setForeground(new Color(0xFFF5F0));
    }

	public void buildGUI()
	{
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension labelSize = imageLabel.getPreferredSize();

		window.getContentPane().setLayout(new BorderLayout());
		window.getContentPane().add(imageLabel, BorderLayout.CENTER);
		window.getContentPane().add(statusLabel, BorderLayout.SOUTH);
		window.pack();
		// Centers by the image size only, so the window, which also holds the status line, sits
		// lower than true center; a 600x400 image on a 1920x1080 screen is placed at (660, 340).
		window.setLocation(screenSize.width / 2 - (labelSize.width/2),
						   screenSize.height / 2 - (labelSize.height/2));

        window.toFront();
        window.setVisible(true);
        window.repaint();
        window.validate();
	}

	public JWindow getWindow()
	{
		return window;
	}
}
