package com.zenrano.host;

import java.io.File;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the test-management server's web application in embedded Tomcat 9 (the host it is made
 * for): ServerHost [port [webapp dir]], default 8080 and stubs/zenrano-host/target/webapp. The
 * settings files are read from the system property zenrano.conf.dir.
 */
public class ServerHost {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File webapp = new File(args.length > 1 ? args[1] : "stubs/zenrano-host/target/webapp");
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File(System.getProperty("java.io.tmpdir"), "zenrano-tomcat-" + port).getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		tomcat.addWebapp("", webapp.getAbsolutePath());
		tomcat.start();
		System.out.println("test-management server on http://localhost:" + port + "/ (api/*, mcp)");
		tomcat.getServer().await();
	}
}
