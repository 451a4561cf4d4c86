/*
 * Dispatches HTTP calls to static methods by reflection. init first collects the public static
 * String-returning methods of ENDPOINT_CLASSES by name, then loads the settings and connects the
 * databases. doPost maps the path to one of those methods, authenticates when the session needs
 * it, fills the arguments and writes the method's JSON answer with a matching HTTP status.
 * Endpoints are keyed by bare method name, so an overload, or a same-named method in a later
 * class, can never be reached. The public static tables and token list keep server-wide state at
 * class level.
 */
package com.zenrano.xapiserver;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;

import acme.AppContext;
import acme.CipherImplementation;
import acme.DatabaseBootstrap;

import com.zenrano.xcommon.conf_properties.CApplicationConfProperties;
import com.zenrano.xcommon.conf_properties.CBugTrackingConfProperties;
import com.zenrano.xcommon.conf_properties.CRequirementConfProperties;
import com.zenrano.xcommon.crypto.CCipherProvider;
import com.zenrano.xcommon.utils.CTraceUtils;

/**
 * The JSON API servlet. At start it reads the settings files (init parameter or system property
 * zenrano.conf.dir, default ${catalina.base}/conf: xstudio.conf, requirement.conf, bugtracking.conf)
 * and connects the database and the trackers through DatabaseBootstrap. A request /api/&lt;method&gt; calls the public
 * static endpoint method of that name (the first of ENDPOINT_CLASSES that has it); its HttpSession and
 * HttpServletRequest parameters get the request's, the others take the request parameters p1, p2, ...
 * in order. /api/login signs the caller in with the API token of its "Authorization: Bearer" header,
 * or with the user name p1 and password p2;
 * every other call needs a signed-in session or that header.
 */
public class CServer extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/** The endpoint classes, the fuller dialect first. */
	static final String[] ENDPOINT_CLASSES = { "SpecificationApi", "DocumentService", "ChannelPageApiHandler", "DashboardService",
			"RequirementBugJsonService", "TaskJsonService", "BugApi", "BugFilterBuilder", "ChannelPageApi", "DashboardHelper", "ReportJsonApi",
			"TaskJsonApi", "TestDatabaseApi" };

	public static String servletVersion = "";
	/**
	 * Synchronized tables of Long values, created empty here; nothing in this class writes them.
	 */
	public static final Hashtable<Object, Long> treeStructureChangeTimes = new Hashtable<>(), teamRightsChangeTimes = new Hashtable<>(),
			treeChangeTimes = new Hashtable<>(), accessChangeTimes = new Hashtable<>();
	/** The forgotten-password tokens; MaintenanceActions clears them. */
	public static final Vector<String> forgottenPasswordTokens = new Vector<>();

	/**
	 * Filled once in init and only read afterwards, mapping each name to the first method found
	 * with it.
	 */
	private final Map<String, Method> endpoints = new HashMap<>();

	@Override
	public void init() throws ServletException {
		// Stored as "major.minor" of the Servlet API the container supports, for example "4.0".
		servletVersion = getServletContext().getMajorVersion() + "." + getServletContext().getMinorVersion();
		for (String name : ENDPOINT_CLASSES) {
			try {
				// getMethods lists only public methods, so private helpers such as linked are
				// never exposed. putIfAbsent keeps the earlier class's method when two classes
				// share a name.
				for (Method method : Class.forName("com.zenrano.xapiserver." + name).getMethods()) {
					if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == String.class) endpoints.putIfAbsent(method.getName(), method);
				}
			} catch (ClassNotFoundException e) {
				// A class that cannot be loaded is logged and skipped, so the servlet still starts
				// with the other endpoints.
				CTraceUtils.trace((short) 2, AppContext.traceLevel, true, "{SERVER        }  ", "endpoint class " + name + " not in this build");
			}
		}
		String dir = getInitParameter("zenrano.conf.dir");
		// The init parameter wins over the system property, which wins over catalina.base's conf
		// folder, or ./conf when catalina.base is unset too.
		if (dir == null) dir = System.getProperty("zenrano.conf.dir", System.getProperty("catalina.base", ".") + "/conf");
		CCipherProvider.setInstance(new CipherImplementation());
		AppContext.setServerProperties(new CApplicationConfProperties(new File(dir, "xstudio.conf").getPath()));
		AppContext.setRequirementProperties(new CRequirementConfProperties(new File(dir, "requirement.conf").getPath()));
		AppContext.setBugTrackingProperties(new CBugTrackingConfProperties(new File(dir, "bugtracking.conf").getPath()));
		// The trace level changes only when xstudio.conf's properties were loaded.
		if (AppContext.serverProperties.getProperties() != null) AppContext.setTraceLevel(AppContext.serverProperties.getServletTraceLevel());
		short status = DatabaseBootstrap.connectDatabase(getServletContext());
		// Requirement and bug-tracking connections and connector types are set up only when the
		// main database connected; otherwise init still finishes and logs the status.
		if (status == DatabaseBootstrap.STATUS_OK) {
			DatabaseBootstrap.connectRequirementDatabases();
			DatabaseBootstrap.connectBugTrackingDatabases(getServletContext());
			AppContext.setConnectorTypes(AppContext.requirementTypes, AppContext.bugTrackingTypes);
		}
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "database connection status: " + status + ", " + endpoints.size() + " endpoints");
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// GET and POST are handled alike, so p1, p2 and so on may come from the query string or a
		// form body.
		doPost(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The leading slash is removed, so /api/getChanges gives getChanges; with no path info the
		// name is "", which matches no endpoint.
		String name = request.getPathInfo() == null ? "" : request.getPathInfo().replaceFirst("^/", "");
		HttpSession session = request.getSession(false);
		// Authentication runs when there is no session, the session has no user_id, or the call is
		// login; a signed-in session skips it.
		if (session == null || session.getAttribute("user_id") == null || "login".equals(name)) {
			String auth = request.getHeader("Authorization");
			String token = auth != null && auth.startsWith("Bearer ") ? auth.substring("Bearer ".length()).trim() : null;
			// Password sign-in is used only when no bearer token was sent and p1 is present;
			// otherwise the token, which may be null, goes to the token check.
			JSONObject result = new JSONObject(token == null && request.getParameter("p1") != null
					? TokenAuthenticator.authenticate(request, request.getParameter("p1"), request.getParameter("p2"))
					: TokenAuthenticator.authenticate(request, token));
			if (!"success".equals(result.optString("result"))) {
				write(response, HttpServletResponse.SC_UNAUTHORIZED, result.toString());
				return;
			}
			// Read again because authentication may have created the session that the endpoint
			// should receive.
			session = request.getSession(false);
			if ("login".equals(name)) {
				write(response, HttpServletResponse.SC_OK, result.toString());
				return;
			}
		}
		Method method = endpoints.get(name);
		if (method == null) {
			write(response, HttpServletResponse.SC_NOT_FOUND, ApiResponseHelper.badRequestResponse("unknown method " + name));
			return;
		}
		Class<?>[] types = method.getParameterTypes();
		Object[] args = new Object[types.length];
		// p counts only the parameters that are not servlet objects, so for
		// getLinkedTests(session, connectorIndex, requirementIds) p1 fills connectorIndex and p2
		// fills requirementIds.
		int p = 1;
		try {
			for (int i = 0; i < types.length; i++) {
				if (types[i] == HttpSession.class) args[i] = session;
				else if (types[i] == HttpServletRequest.class) args[i] = request;
				else {
					String value = request.getParameter("p" + p++);
					// Integer.parseInt throws NumberFormatException on a missing or non-numeric
					// value, while Boolean.parseBoolean gives false for anything but "true",
					// ignoring case.
					args[i] = types[i] == int.class ? Integer.parseInt(value) : types[i] == boolean.class ? Boolean.parseBoolean(value) : value;
				}
			}
		} catch (NumberFormatException e) {
			// p has already moved past the parameter that failed, so p - 1 names it.
			write(response, HttpServletResponse.SC_BAD_REQUEST, ApiResponseHelper.badRequestResponse("p" + (p - 1) + " is not a number"));
			return;
		}
		try {
			write(response, HttpServletResponse.SC_OK, (String) method.invoke(null, args));
		} catch (InvocationTargetException | IllegalAccessException e) {
			// InvocationTargetException wraps the endpoint's own exception, so its cause is logged
			// and returned. An exception without a cause is used as it is.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{SERVER        }  ", name + " failed: " + cause);
			write(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ApiResponseHelper.crashResponseWithMessage(String.valueOf(cause.getMessage())));
		}
	}

	private static void write(HttpServletResponse response, int status, String body) throws IOException {
		// The status, content type and encoding are set before getWriter, so the writer encodes
		// the body in UTF-8.
		response.setStatus(status);
		response.setContentType("application/json; charset=utf-8");
		response.setCharacterEncoding("utf-8");
		response.getWriter().println(body);
	}
}
