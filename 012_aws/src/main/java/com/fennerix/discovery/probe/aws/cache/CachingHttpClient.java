/*
 * Intercepts the HTTP traffic of an AWS SDK Apache client so that responses are recorded to or
 * replayed from an AWSCache. wrap swaps the SDK's inner client for a CachingHttpClient around the
 * original, and every plain execute overload then funnels into intercept with a deferred call to
 * that original. In REPLAY mode the response comes only from the cache, and a miss or a recorded
 * failure throws CacheMissException. In RECORD mode the request goes out, the response is
 * snapshotted, stored and its entity consumed, and a rebuilt copy is returned. The ResponseHandler
 * overloads take no part in this path.
 */
package com.fennerix.discovery.probe.aws.cache;

import com.fennerix.discovery.probe.aws.AWSCache;

import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import software.amazon.awssdk.http.apache.ApacheHttpClient;
import software.amazon.awssdk.http.apache.internal.impl.ApacheSdkHttpClient;
import software.amazon.awssdk.http.apache.internal.impl.ConnectionManagerAwareHttpClient;

public class CachingHttpClient implements HttpClient {
	/**
	 * REPLAY never calls the delegate; any other mode sends the request.
	 */
	public static enum Mode {REPLAY, RECORD};
	
	private final HttpClient delegate;
	private final AWSCache cache;
	private final Mode mode;
	
	/**
	 * Edits the given client in place, so it must run before the requests that should be
	 * intercepted.
	 */
	public static void wrap(ApacheHttpClient client, AWSCache cache, Mode mode) throws CacheException {
		try {
			/*
			 * Get the httpClient field from the ApacheHttpClient class
			 */
			Field apacheHttpClientField = ApacheHttpClient.class.getDeclaredField("httpClient");
			apacheHttpClientField.setAccessible(true);
			// Both fields are private SDK internals reached through reflection; if either is
			// absent or of another type, the exception becomes a CacheException below.
			ConnectionManagerAwareHttpClient httpClientVal = (ConnectionManagerAwareHttpClient) apacheHttpClientField.get(client);

			/*
			 * Get the private delegate field from the ApacheSdkHttpClient and give it 
			 * our caching client.
			 */
			if(httpClientVal instanceof ApacheSdkHttpClient) {
				ApacheSdkHttpClient apacheSdkHttpClient = (ApacheSdkHttpClient) httpClientVal;
				Field delegateField = ApacheSdkHttpClient.class.getDeclaredField("delegate");
				delegateField.setAccessible(true);
				HttpClient httpClientDlgate = (HttpClient) delegateField.get(apacheSdkHttpClient);
				if(httpClientDlgate != null) {
					// The wrapper keeps the original delegate, so RECORD mode still reaches the
					// network through it.
					delegateField.set(apacheSdkHttpClient, new CachingHttpClient(httpClientDlgate, cache, mode));
				} else {
					throw new CacheException(ApacheHttpClient.class.getName() + ".httpClient is null");
				}
			} else {
				throw new CacheException(ApacheHttpClient.class.getName() + ".httpClient is not of type " + ApacheSdkHttpClient.class.getName());
			}
		} catch(Exception e) {
			// Checked so that the specific messages thrown above are not wrapped a second time.
			if(e instanceof CacheException) {
				throw(CacheException) e;
			} else {
				throw new CacheException("Could not wrap http client", e);
			}
		} 
	}
	
	public CachingHttpClient(HttpClient delegate, AWSCache cache, Mode mode) {
		this.delegate = delegate;
		this.cache = cache;
		this.mode = mode;
	}
	
	@Override
	public HttpParams getParams() {
		return delegate.getParams();
	}

	@Override
	public ClientConnectionManager getConnectionManager() {
		return delegate.getConnectionManager();
	}
	
	private CachableResponse interceptReplay(HttpRequest request) throws IOException {
		// With no cache, every request is a miss.
		CachableResponse cachedResponse = cache != null ? cache.get(request) : null;
		if(cachedResponse == null) {
			throw new CacheMissException(request);
		}
		// A recorded read failure also counts as a miss, with the stored IOException as its cause.
		if(cachedResponse.getThrowable() != null) {
			throw new CacheMissException(request, cachedResponse.getThrowable());
		}
		return cachedResponse;
	}
	
	private void replaceEntity(HttpRequest request) throws IOException {
		if(request instanceof HttpEntityEnclosingRequest) {
			HttpEntityEnclosingRequest req = (HttpEntityEnclosingRequest) request;
			HttpEntity reqEntity = req.getEntity();
			if(reqEntity != null) {
				// Buffers the body into a repeatable ByteArrayEntity, keeping chunking, encoding
				// and type, so the body can be read again after the delegate has sent it.
				ByteArrayEntity byteArrayEntity = new ByteArrayEntity(EntityUtils.toByteArray(reqEntity));
				byteArrayEntity.setChunked(reqEntity.isChunked());
				byteArrayEntity.setContentEncoding(reqEntity.getContentEncoding());
				byteArrayEntity.setContentType(reqEntity.getContentType());
                req.setEntity(byteArrayEntity);
			}
		}
	}
	
	private CachableResponse interceptRecord(HttpRequest request, HttpResponseSupplier getter) throws IOException {
		replaceEntity(request);
		HttpResponse realResponse = getter.get();
		
		CachableResponse cachableResponse = new CachableResponse(request, realResponse);
		// Stored before the failure check in intercept, so a response whose body read failed is
		// still recorded along with its error.
		cache.put(cachableResponse, request);
		
		if(realResponse.getEntity() != null) {
			// The body is already copied into the snapshot; consuming finishes and closes the live
			// stream.
			EntityUtils.consume(realResponse.getEntity());
		}

		return cachableResponse;
	}
	
	private HttpResponse intercept(HttpRequest request, HttpResponseSupplier getter) throws IOException, ClientProtocolException {
		CachableResponse response = null;
		
		if(mode == Mode.REPLAY) {
			response = interceptReplay(request);
		} else {
			response = interceptRecord(request, getter);
		}
		
		// Only reachable with a failure in RECORD mode, since interceptReplay already throws for a
		// stored failure; the original IOException is rethrown unchanged.
		if(response.getThrowable() != null) {
			throw response.getThrowable();
		}
		
		// Each call builds a fresh response with its own content stream, independent of the live
		// response consumed above.
		return response.toReponse(request);
	}
	
	@Override
	public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
		// The lambda defers the real call so that it runs only in RECORD mode.
		return intercept(request, () -> delegate.execute(request));
	}

	@Override
	public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return intercept(request, () -> delegate.execute(request, context));
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request) throws IOException, ClientProtocolException {
		return intercept(request, () -> delegate.execute(target, request));
	}

	@Override
	public HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException, ClientProtocolException {
		return intercept(request, () -> delegate.execute(target, request, context));
	}

	
	
	/*
	 * Not-implemented handlers
	 */
	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		// These overloads fail with an unchecked exception and never consult the cache.
		throw new RuntimeException("Unhandled request type: " + request + " (" + responseHandler + ")");
	}

	@Override
	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
		throw new RuntimeException("Unhandled request type: " + request + " (" + responseHandler + ")");
	}

	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
		throw new RuntimeException("Unhandled request type: " + request + " (" + responseHandler + ")");
	}
	
	@Override
	public <T> T execute(HttpHost target, HttpRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
		throw new RuntimeException("Unhandled request type: " + request + " (" + responseHandler + ")");
	}
	
	/**
	 * Lets each execute overload hand intercept a delayed call that may throw the same checked
	 * exceptions as HttpClient.execute.
	 */
	private static interface HttpResponseSupplier {
		HttpResponse get() throws IOException, ClientProtocolException;
	}
}
