/*
 * Serves MCP as JSON-RPC over plain HTTP POST: each request must carry a Bearer token that
 * TokenAuthenticator accepts, after which the body is parsed as one JSON-RPC message and its
 * method is routed to the initialize result, ToolDispatcher or ResourceHandler. Authentication
 * failures are written as HTTP errors with a small {"error": ...} body. Parse errors, unknown
 * methods and handler exceptions go back as JSON-RPC error envelopes with status 200. GET is
 * refused with 405.
 */
package com.zenrano.xmcpserver;

import acme.AcmeMarker;
import acme.AppContext;

import com.zenrano.xapiserver.TokenAuthenticator;
import com.zenrano.xcommon.IConstants;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONException;
import org.json.JSONObject;

public class CMcpServlet extends HttpServlet implements AcmeMarker, IConstants {
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		System.out.println(">>>>>>>>>>>> MCP GET");
		response.sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED, "This server does not support server-initiated SSE streaming");
		
	}// end doGet()
	
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		System.out.println(">>>>>>>>>>>> MCP POST");
		
		// authenticate the Bearer token before anything else
		String bearerToken = null;
		String auth = request.getHeader("Authorization");
		// The prefix match is case-sensitive and needs the space, so "bearer abc" or a bare
		// "Bearer" gets the same 401 as a missing header, and "Bearer   " trims to empty and is
		// rejected too.
		if (auth != null && auth.startsWith("Bearer ")) {
			bearerToken = auth.substring("Bearer ".length()).trim();
			if (bearerToken.isEmpty()) {
				writeHttpError(response, HttpServletResponse.SC_UNAUTHORIZED, "Missing or malformed Authorization: Bearer <token> header");
				return;
			}
		}
		else {
			writeHttpError(response, HttpServletResponse.SC_UNAUTHORIZED, "Missing or malformed Authorization: Bearer <token> header");
			return;
		}
		
		JSONObject authenticationResult = null;
		try {
			// TokenAuthenticator answers with JSON text; text that won't parse is treated as a
			// server fault (500) rather than a bad token.
			authenticationResult = new JSONObject(TokenAuthenticator.authenticate(request, bearerToken));
		}
		catch(JSONException e) {
			writeHttpError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Authentication failure");
			return;
		}
		
		String result = authenticationResult.optString("result", "failure");
		// Only a result of "success", in any letter case, lets the request through; a missing
		// result counts as failure, and the authenticator's message, if any, becomes the 401 text.
		if(!"success".equalsIgnoreCase(result)) {
			writeHttpError(response, HttpServletResponse.SC_UNAUTHORIZED, authenticationResult.optString("message", "Invalid Bearer token"));
			return;
		}
		
		// the authentication is successful, so fetch the existing session
		HttpSession session = request.getSession(false);
		
		JSONObject req;
		try {
			// The whole body is read into memory in 1024-char chunks before parsing; anything that
			// isn't a JSON object, a batch array included, gets a -32700 reply with a null id
			// because no id could be read.
			StringBuilder sb = new StringBuilder();
			try (BufferedReader reader = request.getReader()) {
				char[] buf = new char[1024];
				int n;
				while ((n = reader.read(buf)) != -1) sb.append(buf, 0, n);
			}
			req = new JSONObject(sb.toString());
		}
		catch (JSONException e) {
			writeRpcError(response, JSONObject.NULL, -32700, "Parse error");
			return;
		}
		
		// opt returns null only when id is absent; an explicit "id": null gives JSONObject.NULL
		// and is answered as a request.
		Object id = req.opt("id");
		String method = req.optString("method", "");
		JSONObject params = req.optJSONObject("params");
		// A missing or non-object params becomes an empty object, so handlers never receive null.
		if (params == null) params = new JSONObject();
		
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "--------------------------------------------------------------------------------------");
		// session.getId() uses the session fetched with getSession(false), which never creates
		// one, so this relies on authentication having attached a session to the request.
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> MCP POST - " + method + "(" + params.toString() + ")");
		
		// notifications (no id) - acknowledge and return
		if (id == null) {
			// Notifications get 202 with no body and are never dispatched, so their method has no
			// effect.
			response.setStatus(HttpServletResponse.SC_ACCEPTED);
			return;
		}

		try {
			// dispatch the JSON-RPC method
			switch (method) {
				case "initialize":
					writeResult(response, id, buildInitializeResult2(session));
					break;
				case "ping":
					writeResult(response, id, new JSONObject());
					break;
				case "tools/list":
					writeResult(response, id, ToolDispatcher.listTools(session));
					break;
				case "tools/call":
					writeResult(response, id, ToolDispatcher.callTool(session, request, params));
					break;
				case "resources/list":
					writeResult(response, id, ResourceHandler.listResources(session));
					break;
				case "resources/read":
					writeResult(response, id, ResourceHandler.readResource(session, request, params));
					break;
				default:
					writeRpcError(response, id, -32601, "Method not found: " + method);
					break;
			}// end switch(method)
		}
		catch (Exception ex) {
			CTraceUtils.trace((short) 1, AppContext.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] ==> MCP unhandled error: " + ex.getMessage());
			// Any exception from a handler, runtime ones included, becomes a -32603 error that
			// carries its message.
			writeRpcError(response, id, -32603, "Internal error: " + ex.getMessage());
		}
		
	}// end doPost()
	
	/**
	 * The empty tools and resources objects advertise both capabilities without options; the name,
	 * server version and protocol version are fixed strings.
	 */
	private JSONObject buildInitializeResult2(HttpSession session) {
		CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "{SERVER        }  ", "[" + session.getId() + "] MCP buildInitializeResult()");
		JSONObject capabilities = new JSONObject();
		capabilities.put("tools", new JSONObject());
		capabilities.put("resources", new JSONObject());
		
		JSONObject serverInfo = new JSONObject();
		serverInfo.put("name", "demo-mcp");
		serverInfo.put("version", "15.1.0");
		
		JSONObject result = new JSONObject();
		result.put("protocolVersion", "2025-06-18");
		result.put("capabilities", capabilities);
		result.put("serverInfo", serverInfo);
		return result;
	}
	
	/**
	 * Used only for authentication failures, before the body has been read, so the reply is a
	 * plain {"error": message} with the given HTTP status rather than a JSON-RPC envelope.
	 */
	private void writeHttpError(HttpServletResponse response, int status, String message) throws IOException {
		response.setStatus(status);
		response.setContentType("application/json; charset=utf-8");
		response.getWriter().println(new JSONObject().put("error", message).toString());
	}
	
	private void writeResult(HttpServletResponse response, Object id, JSONObject result) throws IOException {
		JSONObject env = new JSONObject();
		env.put("jsonrpc", "2.0");
		// id is echoed back as received, number or string, so the client can match the reply to
		// its request.
		env.put("id", id);
		env.put("result", result);
		writeJson(response, env);
	}
	
	private void writeRpcError(HttpServletResponse response, Object id, int code, String message) throws IOException {
		JSONObject err = new JSONObject();
		err.put("code", code);
		err.put("message", message);
		JSONObject env = new JSONObject();
		env.put("jsonrpc", "2.0");
		env.put("id", id);
		env.put("error", err);
		writeJson(response, env);
	}
	
	private void writeJson(HttpServletResponse response, JSONObject body) throws IOException {
		// The status is always 200, so clients can tell JSON-RPC errors only by the error member.
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType("application/json; charset=utf-8");
		response.setCharacterEncoding("utf-8");
		response.getWriter().println(body.toString());
	}
	
}// end CMcpServlet()
