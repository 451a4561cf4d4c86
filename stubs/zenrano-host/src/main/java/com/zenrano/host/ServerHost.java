package com.zenrano.host;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.catalina.startup.Tomcat;

/**
 * Starts the test-management server's web application in embedded Tomcat 9 (the host it is made
 * for): ServerHost [port [webapp dir]], default 8080 and stubs/zenrano-host/target/webapp. The
 * settings files are read from the system property zenrano.conf.dir. As Tomcat's start script does,
 * the server's output (its standard output and error, Tomcat's log) is also written to
 * ${catalina.base}/logs/catalina.out, where the server reads its log.
 */
public class ServerHost {

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File webapp = new File(args.length > 1 ? args[1] : "stubs/zenrano-host/target/webapp");
		start(port, webapp).getServer().await();
	}

	/** Starts the web application on the port (0: a free one), its output logged under the Tomcat base folder. */
	public static Tomcat start(int port, File webapp) throws Exception {
		File base = new File(System.getProperty("java.io.tmpdir"), "zenrano-tomcat-" + (port == 0 ? "0-" + ProcessHandle.current().pid() : port));
		File logs = new File(base, "logs");
		logs.mkdirs();
		OutputStream log = new FileOutputStream(new File(logs, "catalina.out"), true);
		System.setOut(new PrintStream(new Tee(System.out, log), true));
		System.setErr(new PrintStream(new Tee(System.err, log), true));
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(base.getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		tomcat.setAddDefaultWebXmlToWebapp(false);
		tomcat.addWebapp("", webapp.getAbsolutePath());
		tomcat.start();
		System.out.println("test-management server on http://localhost:" + tomcat.getConnector().getLocalPort() + "/ (api/*, mcp)");
		return tomcat;
	}

	/** Writes to the console and to the log file. */
	static class Tee extends OutputStream {
		private final OutputStream console, file;

		Tee(OutputStream console, OutputStream file) {
			this.console = console;
			this.file = file;
		}

		@Override
		public void write(int b) throws IOException {
			console.write(b);
			file.write(b);
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			console.write(b, off, len);
			file.write(b, off, len);
		}

		@Override
		public void flush() throws IOException {
			console.flush();
			file.flush();
		}
	}
}
