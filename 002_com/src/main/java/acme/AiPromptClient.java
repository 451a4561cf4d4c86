/*
 * Turns a prompt template into a chat-completion request, sends it over HTTP and returns the
 * model's reply as a repaired JSON string inside an AiResult. requestAI3 fills the template's
 * placeholders and retries up to five times. Each attempt goes through askModel, which builds the
 * JSON body, and then postJson, which picks a proxied or direct connection, posts the body and
 * reads the "choices" array of the reply. The reply text then passes through extractJsonObject and
 * cleanJson, which cut out the JSON object and close anything left open. Status 1 marks success
 * and status 2 marks failure throughout.
 */
package acme;

import com.zenrano.xcommon.utils.CTextUtils;
import com.zenrano.xcommon.utils.CTraceUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiPromptClient implements AcmeMarker, AiChatService {
  private CookieManager cookieManager=null;
  private CookieStore cookieStore=null;

  public AiPromptClient() {
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "---------------------------------------");
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "instanciating SDK engine for OpenAI...");
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "---------------------------------------");
    
    cookieManager=new CookieManager();
    cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
    cookieStore=cookieManager.getCookieStore();
  }

  /**
   * Fills the template, then asks the model up to five times and returns the first result with
   * status 1, or the last failure when all five attempts fail. maxTokens and topK are handed on to
   * askModel, and topP ends up as the request temperature.
   */
  @Override
  public AiResult requestAI3(HttpSession session,short nodeType,int nodeId,String prompt,String context,short maxTokens,int topK,double topP,String stop,String function) {
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "\n\n"+"**********************************************************************************");
    CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "requestAI("+NodeTypeNames.nameOf(nodeType,nodeId)+")");

    // Values are JSON-escaped because the prompt is later placed as it is inside a JSON string
    // literal in askModel's payload; #input# takes the context argument and #language# takes the
    // stop argument.
    prompt=prompt.replace("#input#",CTextUtils.escapeJsonValue(context));
    prompt=prompt.replace("#language#",CTextUtils.escapeJsonValue(stop));


    // Each format placeholder becomes an escaped JSON skeleton that shows the model the reply
    // shape it must return, e.g. #gherkin_format# stands for an object with a single gherkin
    // field.
    prompt=prompt.replace("#specifications_format#", CTextUtils.escapeJsonValue("{\"specifications\": [{\"name\": \"\",\"description\": \"\"}]}"));
    prompt=prompt.replace("#testcases_format#", CTextUtils.escapeJsonValue("{\"testcases\": [{\"name\": \"\",\"description\": \"\",\"steps\": [{\"action\": \"\",\"verification\": \"\"}]}]}"));
    prompt=prompt.replace("#smart_score_format#", CTextUtils.escapeJsonValue("{\"Specific\": <integer between 1 and 5>, \"Measurable\": <integer between 1 and 5>, \"Achievable\": <integer between 1 and 5>, \"Relevant\": <integer between 1 and 5>, \"Traceable\": <integer between 1 and 5>}"));
    prompt=prompt.replace("#invest_score_format#", CTextUtils.escapeJsonValue("{\"Independent\": <integer between 1 and 5>, \"Negotiable\": <integer between 1 and 5>, \"Valuable\": <integer between 1 and 5>, \"Estimable\": <integer between 1 and 5>, \"Small\": <integer between 1 and 5>, \"Testable\": <integer between 1 and 5>}"));
    prompt=prompt.replace("#gherkin_format#", CTextUtils.escapeJsonValue("{\"gherkin\": \"\"}"));

    // The function text is appended after all replacements, so placeholders inside it are left as
    // they are.
    prompt+=CTextUtils.escapeJsonValue(function);

    int i=0;
    // The loop runs at least once, so this initial failure is always replaced by a real attempt's
    // result.
    AiResult info=new AiResult((short) 2,"",0);
    Random random=new Random();

    // up to 5 attempts, each retry adds a random seed to vary the answer
    while(i<5){
      CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "\n\n----------------------------------------------------------------------------------");
      CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "Try ["+i+"] to get a response from OpenAI");
      // i is counted up before the check below, so the first attempt (i=1) sends the prompt
      // unchanged and attempts two to five each add a fresh number between 0 and 99999.
      i++;

      String messageText=prompt;

      if (i>1)
        messageText+=" Use internal variation seed: ["+random.nextInt(100000)+"].";

      CTraceUtils.trace((short) 3, ServerConfig.traceLevel, true, "[panel gen test]  ", "Final prompt sent to the AI:\n" + messageText);

      info=askModel(session,nodeType,nodeId,messageText,maxTokens,topK,topP);

      CTraceUtils.trace((short) 4, ServerConfig.traceLevel, true, "[panel gen test]  ", "**** REQUESTAI() AI RESPONSE:"+info);
      
      // Only status 1, set by AiResult's response constructors, ends the loop; the error paths in
      // askModel and postJson return status 2 and lead to another try.
      if (info.status==1) {
      	CTraceUtils.trace((short) 4, ServerConfig.traceLevel, true, "[panel gen test]  ", "**** REQUESTAI() AI RESPONSE SUCCESS");
        break;
      }
    }
    
    CTraceUtils.trace((short) 4, ServerConfig.traceLevel, true, "[panel gen test]  ", "**** REQUESTAI() RETURNING "+info);
    return info;
  }

  /**
   * Builds the chat body from the configured model and a single user message, with the text
   * inserted as it is; only text and messageVariation reach the payload, the latter written as the
   * temperature.
   */
  private AiResult askModel(HttpSession session,short nodeType, int idOfNode, String text, short infoMode, int messageId,double messageVariation) {
    String userPrompt = text;
    
    String payload;
    payload="{"
        + "\"model\": \""+ ServerConfig.appContext.getAiModelOpenAi() +"\","
        + "\"messages\": [{"
          + "\"role\": \"user\", "
          + "\"content\": \""+userPrompt+"\""
        + "}],"
        + "\"temperature\": "+messageVariation
        + "}";

    AiResult result = new AiResult((short) 2,"Could not reach the AI server",0);

    // Exceptions from postJson, such as timeouts or refused connections, are logged and turned
    // into a status-2 result, so network failures reach requestAI3 as a result it can retry rather
    // than as an exception.
    try {
      result = postJson(ServerConfig.appContext.getAiUrl(), payload);
    } catch (Exception ex) {
      ex.printStackTrace();
      CTraceUtils.trace((short) 2, ServerConfig.traceLevel, true, "[panel gen test]  ", "could not get a response from " + ServerConfig.appContext.getAiUrl() + ": " + ex.getClass().getName() + ": " + ex.getMessage());
      result = new AiResult((short) 2,"Could not reach the AI server. Please check the connection and try again.",0);
    }

    return result;
  }

  /** Extracts the JSON object from the reply and closes any brace left open. */
  private static String cleanJson(String jsonInput) {
      // A reply without any '{' comes back as "{}", which is not empty, so postJson returns it
      // with status 1.
      String json = extractJsonObject(jsonInput);
      if (json == null) {
          return "{}";
      }

      // Counts openers outside string literals, closes a string left open, and appends the matching
      // '}' or ']' per opener left open. Example:
      // {"a": {"b": 1 leaves two open and becomes {"a": {"b": 1}}.
      int braces = 0;
      boolean in = false;
      boolean obv = false;
      StringBuilder fix = new StringBuilder();
      StringBuilder open = new StringBuilder();

      for (int i = 0; i < json.length(); i++) {
          char ch = json.charAt(i);
          fix.append(ch);

          // obv records that the previous character was a backslash, so this character is copied
          // but not examined; an escaped quote therefore does not toggle the in-string flag.
          if (obv) {
              obv = false;
              continue;
          }

          if (ch == '\\') {
              obv = true;
              continue;
          }

          // Characters between quotes are copied without counting, so braces inside string values
          // do not change the nesting.
          if (ch == '"') {
              in = !in;
              continue;
          }

          if (in) {
              continue;
          }

          if (ch == '{' || ch == '[') {
              braces++;
              open.append(ch == '{' ? '}' : ']');
          } else if (ch == '}' || ch == ']') {
              // A stray closer never drives the count below zero; it removes the most recent
              // expected closer, if there is one.
              braces = Math.max(0, braces - 1);
              if (open.length() > 0) {
                  open.setLength(open.length() - 1);
              }
          }
      }

      // A reply ending on a lone backslash would escape the quote appended next, so that backslash
      // is dropped first.
      if (obv) {
          fix.setLength(fix.length() - 1);
      }
      if (in) {
          fix.append('"');
      }

      // open acts as a stack of expected closers read from its end: for {"a": [1, 2 it holds }]
      // with braces at 2, so ] and then } are appended, giving {"a": [1, 2]}.
      for (int i = 0; i < braces; i++) {
          fix.append(open.charAt(braces - 1 - i));
      }

      return fix.toString().trim();
  }

  /**
   * Strips Markdown code fences, then slices from the first '{' to the last '}'; null or empty
   * text, or text without '{', gives null.
   */
  private static String extractJsonObject(String text) {
      if (text == null || text.isEmpty()) {
          return null;
      }

      String clean = text.replaceAll("(?s)```(?:json)?", "")
                         .replaceAll("```.*$", "")
                         .trim();

      int start = clean.indexOf('{');
      int end = clean.lastIndexOf('}');

      if (start == -1) {
          return null;
      }

      // For "see {a} and {b} end" the slice is "{a} and {b}"; when no '}' follows the first '{',
      // the slice runs to the end so cleanJson can close it.
      String part = (end > start) ? clean.substring(start, end + 1) : clean.substring(start);
      String fix = "";

      // If the slice does not parse and every quote in it is escaped, the quotes are unescaped so
      // JSON sent inside a string can still be read; the result is returned even if it still does
      // not parse.
      try {
          new JSONObject(part);
          fix = part;
      } catch (JSONException ex) {
          // if reponse comes with escaped quotes
          fix = part.replace("\\\"", "").indexOf('"') == -1 ? part.replace("\\\"", "\"").trim() : part.trim();
      }

      return fix;
  }

  private static Proxy createProxy(String host, int port) {
      return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
  }

  /**
   * Posts the body with a bearer key and returns the cleaned reply content; proxy settings are
   * read from the app context on every call.
   */
  private AiResult postJson(String urlText, String jsonBody) throws Exception {
      System.err.println("************* [POST]  " + urlText);
      String proxyHost = null;
      int proxyPort = 8080;
      String proxyUser = null;
      String proxyPass = null;
      // Proxy settings only count when the proxy is enabled and its host is not blank; a missing
      // or non-numeric port falls back to 8080.
      if (ServerConfig.appContext.isAiProxyEnabled()) {
    	  String host = ServerConfig.appContext.getAiProxyHost();
          if (host != null && !host.trim().isEmpty()) {
              proxyHost = host;
              try {
                  proxyPort = Integer.parseInt(ServerConfig.appContext.getAiProxyPort());
              } catch (Exception ignored) {
                  proxyPort = 8080;
              }
              proxyUser = ServerConfig.appContext.getAiProxyUsername();
              proxyPass = ServerConfig.appContext.getAiProxyPassword();
          }
      }

      // A proxy with a non-blank user name goes through HttpUtils.send with the proxy credentials;
      // a proxy without a user name, or no proxy at all, uses the HttpURLConnection path below.
      boolean useNtlm = (proxyHost != null && proxyUser != null && !proxyUser.trim().isEmpty());

      byte[] buf = jsonBody.getBytes(StandardCharsets.UTF_8);
      int statusCode;
      String responseText;

      if (useNtlm) {
          Map<String, String> headers = new LinkedHashMap<>();
          headers.put("Authorization", "Bearer " + ServerConfig.appContext.getAiKey());
          headers.put("Content-Type", "application/json");

          HttpResult resultHttp = HttpUtils.send("POST", urlText, headers, buf, proxyHost, proxyPort, proxyUser, proxyPass, 15000, 60000);

          statusCode = resultHttp.status;
          responseText = resultHttp.body;
      } else {
          HttpURLConnection conn = null;
          String responseString = "";
          Proxy proxy = (proxyHost != null) ? createProxy(proxyHost, proxyPort) : null;
          conn = (HttpURLConnection) (proxy != null ? new URL(urlText).openConnection(proxy) : new URL(urlText).openConnection());

          try {
              conn.setConnectTimeout(15000);
              conn.setReadTimeout(60000);
              conn.setRequestMethod("POST");
              conn.setRequestProperty("Authorization", "Bearer " + ServerConfig.appContext.getAiKey());
              conn.addRequestProperty("Content-Type", "application/json");
              // The length comes from the UTF-8 bytes, not the string, so non-ASCII prompts are
              // counted correctly.
              conn.setRequestProperty("Content-Length", "" + buf.length);
              conn.setDoOutput(true);

              DataOutputStream out = new DataOutputStream(conn.getOutputStream());
              out.write(buf);
              out.flush();
              out.close();

              statusCode = conn.getResponseCode();
              // The body is only read on HTTP 200; for any other code responseText stays empty and
              // the status code alone produces the error result at the end.
              if (statusCode == 200) {
                  BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                  String inputLine;
                  StringBuffer responseBuffer = new StringBuffer();
                  // readLine drops line breaks, so the reply is joined into one line; JSON stays
                  // valid because raw line breaks may only sit between tokens.
                  while ((inputLine = in.readLine()) != null) {
                      responseBuffer.append(inputLine);
                  }
                  in.close();
                  responseString = responseBuffer.toString();
              }
              responseText = responseString;

          } finally {
              // Disconnecting in finally releases the connection even when writing or reading
              // throws; that exception then goes on to askModel.
              conn.disconnect();
          }
      }

      if (statusCode == 200) {
          String cleanedJson = "";
          try {
              // A body that is not JSON, or lacks "choices" or "message", lands in the outer
              // catch; a missing "content" lands in the inner one.
              JSONObject chatResponse = new JSONObject(responseText);
              JSONArray choices = chatResponse.getJSONArray("choices");
              // Each choice overwrites cleanedJson, so with several choices the last one is
              // returned; an empty choices array returns an empty string with status 1.
              for (int i = 0; i < choices.length(); i++) {
                  JSONObject choice = (JSONObject) choices.get(i);
                  JSONObject message = choice.getJSONObject("message");
                  try {
                		 String content = message.getString("content");

                      try {
                          cleanedJson = cleanJson(content);
                          if ( cleanedJson == null || cleanedJson.isEmpty()) {
                              CTraceUtils.trace((short) 1, ServerConfig.traceLevel, true, "[panel gen test]  ", "[RETRY] Empty response");
                              return new AiResult((short) 2, "Empty response from the AI", 0);
                          }
                      } catch (Exception e) {
                          CTraceUtils.trace((short) 1, ServerConfig.traceLevel, true, "[panel gen test]  ", "[RETRY] couldn't clean and fix the expected json!");
                          return new AiResult((short) 2, "The AI reply was incomplete and could not be repaired", 0);
                      }
                  } catch (Exception e2) {
                      e2.printStackTrace();
                      return new AiResult((short) 2, "The AI did not return any content", 0);
                  }
              }
          } catch (Exception e) {
              e.printStackTrace();
              return new AiResult((short) 2, "The AI did not return a valid response", 0);
          }
          // tokensIn is 0 here; AiResult works out tokensOut from the cleaned text.
          return new AiResult(cleanedJson, 0);
      }

      return new AiResult((short) 2, "The AI server returned an error (HTTP " + statusCode + ")", 0);
  }

}
