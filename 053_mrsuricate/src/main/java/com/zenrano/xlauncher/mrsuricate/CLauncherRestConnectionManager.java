/*
 * Sends HTTP requests to one base URL over java.net connections and keeps the bearer token from a
 * login for later calls. The constructor decides once whether the base URL is https; each request
 * then opens an HttpsURLConnection or a plain connection, sets timeouts and caching headers, and
 * adds an Authorization header only once authenticate has stored a token. getData and postData
 * return the response body as text, and downloadData writes it to a temporary file. All three
 * disconnect and return null on a non-success status or any Throwable. authenticate must run first
 * for the other calls to carry the token.
 */
package com.zenrano.xlauncher.mrsuricate;

import com.zenrano.xcommon.utils.CFileUtils;
import com.zenrano.xcommon.utils.CTextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class CLauncherRestConnectionManager
{
	// ==================================================================
	//
	//                              DATA
	//
	// ==================================================================

	private final String baseUrl;
	/**
	 * Used only in the login body built by authenticate.
	 */
	private final String email;
	private final String password;

	public String userId;
	/**
	 * Null until authenticate succeeds; each request checks it before adding the Authorization
	 * header.
	 */
	private String bearerToken;

	/**
	 * Fixed at construction from the base URL's protocol; being final, every exit from the
	 * constructor assigns it exactly once.
	 */
	private final boolean httpsEnabled;

	// ==================================================================
	//
	//                       CONSTRUCTOR
	//
	// ==================================================================

	public CLauncherRestConnectionManager(String baseUrl, String email, String password)
	{
		this.baseUrl = baseUrl;
		this.email = email;
		this.password = password;

		URL url = null;

		try
		{
			url = new URL(baseUrl);
		}
		catch(Throwable ex)
		{
			// An unparseable base URL is printed and treated as non-https; the three fields above
			// are already set by this point.
			ex.printStackTrace();
			this.httpsEnabled = false;
			return;
		}

		if(url.getProtocol().equalsIgnoreCase("https"))
		{
			System.out.println("the Mr Suricate server is an https/SSL server");

			this.httpsEnabled = true;
		}
		else
		{
			System.out.println("the XStudio server is an http server");
			this.httpsEnabled = false;
		}
	}

	public void authenticate()
	{
		System.out.println("============");
		System.out.println("Authenticate");
		System.out.println("============");

		StringBuffer str = new StringBuffer();

		str.append("{");
		str.append("\"email\":\"" + CTextUtils.escapeJsonValue(email) + "\",");
		str.append("\"password\":\"" + CTextUtils.escapeJsonValue(password) + "\"");
		str.append("}");

		// On a first login bearerToken is still null, so this request goes out without an
		// Authorization header.
		String jsonContent = postData("/auth/login", str.toString());

		// the login response holds the token, so its content is not printed
		System.out.println("- - - - - jsonContent received = " + (jsonContent != null));

		// A failed login leaves bearerToken unchanged, so later requests carry a token only if an
		// earlier login stored one.
		if(jsonContent == null)
		{
			System.err.println("Authentication failed: no response received from the server");
			return;
		}

		JSONObject userObject = new JSONObject(jsonContent);
		// A response without a token key throws JSONException out of authenticate, and so out of
		// the backend constructor.
		this.bearerToken = userObject.getString("token");

		System.out.println("---------------------------------------------------");
		System.out.println("==> bearer token = ********");
		System.out.println("---------------------------------------------------");
	}

	// ==================================================================
	//
	//                     HTTP REST client
	//
	// ==================================================================

	public String getData(String urlSuffix)
	{
		HttpURLConnection connection = null;

		try
		{
			// -------------------------------------------
			// connect to the REST server
			// -------------------------------------------
			URL url = new URL(this.baseUrl + urlSuffix);

			System.out.println("connecting to url \"" + url + "\"");

			try
			{
				// When httpsEnabled is false, a connection is opened only for an http URL; any
				// other protocol leaves connection null, and the call ends in the Throwable catch,
				// returning null.
				if(this.httpsEnabled)
				{
					connection = (HttpsURLConnection)url.openConnection();
				}
				else if(url.getProtocol().equalsIgnoreCase("http"))
				{
					connection = (HttpURLConnection)url.openConnection();
				}

				connection.setRequestMethod("GET");
				connection.setConnectTimeout(30 * 1000);
				// Thirty seconds to connect and five minutes to read, per request.
				connection.setReadTimeout(5 * 60 * 1000);

				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Cache-Control", "no-store");

				if(bearerToken != null)
				{
					connection.setRequestProperty("Authorization", "Bearer " + this.bearerToken);
				}

				connection.setRequestProperty("Connection", "keep-alive");
			}
			catch(IllegalStateException ex)
			{
				System.out.println("Already connected\n");
			}

			connection.connect();

			// getResponseCode sends the request if needed and reads the status; for GET only 200
			// counts as success.
			int responseCode = connection.getResponseCode();
			String responseContent = connection.getResponseMessage();

			if(responseCode != 200)
			{
				System.err.println("Server response: " + responseCode + " (" + responseContent + ")");
			}

			String data = null;

			if(responseCode != 200)
			{
				// handle error

				// read the response on error stream
				String response = CFileUtils.streamToString(connection.getErrorStream());

				System.err.println("ERROR=" + response);

				try
				{
					System.err.println("Disconnecting...");
					connection.disconnect();
				}
				catch(Exception ex2)
				{
					System.err.println("Couldn't disconnect...");
				}

				System.err.println("returning null...");
				return null;
			}

			// read the input
			data = CFileUtils.streamToString(connection.getInputStream());

			// disconnect
			connection.disconnect();

			return data;
		}
		catch(Throwable ex)
		{
			System.err.println("Exception while communicating with VTaaS REST server: " + ex);

			try
			{
				System.err.println("Disconnecting...");
				connection.disconnect();
			}
			catch(Exception ex2)
			{
				System.err.println("Couldn't disconnect...");
			}

			return null;
		}
	}

	public File downloadData(String urlSuffix)
	{
		HttpURLConnection connection = null;

		try
		{
			// -------------------------------------------
			// connect to the REST server
			// -------------------------------------------
			URL url = new URL(this.baseUrl + urlSuffix);

			System.out.println("connecting to url \"" + url + "\"");

			try
			{
				if(this.httpsEnabled)
				{
					connection = (HttpsURLConnection)url.openConnection();
				}
				else if(url.getProtocol().equalsIgnoreCase("http"))
				{
					connection = (HttpURLConnection)url.openConnection();
				}

				// Uses POST with no request body, unlike getData, which uses GET.
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(5 * 60 * 1000);
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Cache-Control", "no-store");
				if(bearerToken != null)
				{
					connection.setRequestProperty("Authorization", "Bearer " + this.bearerToken);
				}
				connection.setRequestProperty("Connection", "keep-alive");
			}
			catch(IllegalStateException ex)
			{
				System.out.println("Already connected\n");
			}

			connection.connect();

			// check the HTTP status
			int responseCode = connection.getResponseCode();
			String responseContent = connection.getResponseMessage();

			if(responseCode != 200)
			{
				System.err.println("Server response: " + responseCode + " (" + responseContent + ")");
			}

			// error:
			if(responseCode != 200)
			{
				// read the response on error stream
				String response = CFileUtils.streamToString(connection.getErrorStream());
				System.err.println("ERROR=" + response);

				try
				{
					System.err.println("Disconnecting...");
					connection.disconnect();
				}
				catch(Exception ex2)
				{
					System.err.println("Couldn't disconnect...");
				}

				return null;
			}

			// read the input stream and write data in the file
			File file = CFileUtils.createTmpFile("screenshot.png");
			CFileUtils.streamToFile(connection.getInputStream(), file);

			// disconnect
			connection.disconnect();

			return file;
		}
		catch(Throwable ex)
		{
			System.err.println("Exception while communicating with XStudio REST server: " + ex);

			try
			{
				System.err.println("Disconnecting...");
				connection.disconnect();
			}
			catch(Exception ex2)
			{
				System.err.println("Couldn't disconnect...");
			}

			return null;
		}

	}

	public String postData(String urlSuffix, String data)
	{
		HttpURLConnection connection = null;

		try
		{
			// -------------------------------------------
			// connect to the REST server
			// -------------------------------------------
			URL url = new URL(this.baseUrl + urlSuffix);

			System.out.println("connecting to url \"" + url + "\"");

			try
			{
				if(this.httpsEnabled)
				{
					connection = (HttpsURLConnection)url.openConnection();
				}
				else if(url.getProtocol().equalsIgnoreCase("http"))
				{
					connection = (HttpURLConnection)url.openConnection();
				}

				connection.setRequestMethod("POST");
				connection.setConnectTimeout(30 * 1000);
				connection.setReadTimeout(5 * 60 * 1000);
				connection.setRequestProperty("Cache-Control", "no-cache");
				connection.setRequestProperty("Cache-Control", "no-store");
				if(bearerToken != null)
				{
					connection.setRequestProperty("Authorization", "Bearer " + this.bearerToken);
				}
				connection.setRequestProperty("Connection", "keep-alive");
				// The body is sent as UTF-8 JSON, matching the charset declared in this header.
				connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

				connection.setDoInput(true);
				connection.setDoOutput(true);

				// Opening the output stream already connects, so all headers must be set before
				// this line, and the connect call below has no further effect.
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
				// add JSON body
				writer.write(data);
				writer.flush();

				// close the writer
				writer.close();
			}
			catch(IllegalStateException ex)
			{
				System.out.println("Already connected\n");
			}

			connection.connect();

			// check the HTTP status
			int responseCode = connection.getResponseCode();
			String responseContent = connection.getResponseMessage();

			// For POST both 200 and 201 count as success; the login and schedule calls go through
			// here.
			if(responseCode != 200 && responseCode != 201)
			{
				System.err.println("Server response: " + responseCode + " (" + responseContent + ")");
			}

			String data2 = null;

			// error:
			if(responseCode != 200 && responseCode != 201)
			{

				// Unlike getData, the error body is not read before disconnecting.
				try
				{
					System.err.println("Disconnecting...");
					connection.disconnect();
				}
				catch(Exception ex2)
				{
					System.err.println("Couldn't disconnect...");
				}

				System.err.println("returning null...");
				return null;
			}

			// read the input
			data2 = CFileUtils.streamToString(connection.getInputStream());

			// disconnect
			connection.disconnect();

			// return data
			return data2;
		}
		catch(Throwable ex)
		{
			System.err.println("Exception while communicating with XStudio REST server: " + ex);

			try
			{
				System.err.println("Disconnecting...");
				connection.disconnect();
			}
			catch(Exception ex2)
			{
				System.err.println("Couldn't disconnect...");
			}

			return null;
		}

	}

	// ==================================================================
	//
	//                        ACCESSORS
	//
	// ==================================================================

	public String getBaseUrl()
	{
		return this.baseUrl;
	}

}
