/*
 * Sends HTTP requests through Apache HttpClient for the RFCHttpIO interface, either as URL-encoded
 * form posts built from a map or as raw byte bodies, and returns the status and response bytes in
 * an RFCIOResult. A constructor chooses the client once. For https URLs it builds a thread-safe
 * pooled client, optionally with a key store and trust store read from app assets; for other URLs
 * it builds a default client. Every exchange sends to the current requestURL and reads a 200
 * response body into a byte array. Timeouts and failures map to codes 100 to 102, and expired
 * pooled connections are closed afterwards; shutDown ends the pool.
 */
package com.solrilio.android.http;

import android.content.Context;

import com.zallerix.rfcepayment.util.io.RFCHttpIO;
import com.zallerix.rfcepayment.util.io.RFCIOResult;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class AndroidHttpClient4Impl implements RFCHttpIO {
    
	private static final String HTTPS_SCHEME = "https";
	
	/**
	 * Shared by every exchange call; assigned once by a constructor and handed out by
	 * getHttpClient.
	 */
	HttpClient httpClient = null;
    /**
     * Read anew by each exchange, so setRequestURL redirects later requests without rebuilding the
     * client.
     */
    private String requestURL = null;
    
    public AndroidHttpClient4Impl(String requestURL) {
    	
		this.requestURL = requestURL;
		
		// Compares the first five characters with "https", ignoring case, so requestURL must be
		// non-null and at least five characters long or substring throws before any client is
		// built.
		if (this.requestURL.substring(0,5).equalsIgnoreCase(HTTPS_SCHEME)) {
			
	    	try {
		        // Uses the library's default SSL socket factory; unlike the other constructor, no
		        // key store or trust store is supplied here.
		        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
		        HttpParams httpParams = new BasicHttpParams();
		        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		        
		        // Both schemes are registered on one client, and 80 and 443 are only the ports
		        // used when a URL names none.
		        SchemeRegistry registry = new SchemeRegistry();
		        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		        registry.register(new Scheme(HTTPS_SCHEME, sf, 443));
		        
		        // A thread-safe pooled connection manager lets the single client serve several
		        // threads at once; closeExpiredConnections and shutDown act on this pool.
		        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(ccm, httpParams);
	        }
	        catch ( Exception ex ) {
	        	ex.printStackTrace();
	        }
			
		}
		else {
			
			// Non-https URLs get a client with the library's standard scheme registry and
			// parameters.
			httpClient = new DefaultHttpClient();
		}

	}
    
    /**
     * Constructor.
     * 
     * @param requestURL
     * @param keyStoreFile
     * @param keyStorePassword
     * @param trustStoreFile
     * @param trustStorePassword
     * @param context
     */
    public AndroidHttpClient4Impl(String requestURL, 
    							  String keyStoreFile, 
								  String keyStorePassword, 
								  String trustStoreFile, 
								  String trustStorePassword,
								  Context context) {
		
    	this.requestURL = requestURL;
		
		// For https this constructor authenticates with a client key store and checks the server
		// against the given trust store; other URLs get the same default client as the
		// one-argument constructor.
		if (this.requestURL.substring(0,5).equalsIgnoreCase(HTTPS_SCHEME)) {
			
	    	try {
		    	// Both stores use the platform's default KeyStore type, so the asset files must be
		    	// in that format and open with the given passwords.
		    	KeyStore keyStore   = KeyStore.getInstance(KeyStore.getDefaultType());
	        	KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
	        	
	        	@SuppressWarnings("unused")
				File releaseDirectory = new File(trustStoreFile);
	        	
        		// Names are resolved inside the app's assets through the Context, not on the file
        		// system.
        		InputStream is1 = context.getAssets().open(keyStoreFile);
        		InputStream is2 = null;
        		try {
        			is2 = context.getAssets().open(trustStoreFile);
	        		keyStore.load(is1, keyStorePassword.toCharArray());
	        		trustStore.load(is2, trustStorePassword.toCharArray());
        		}
        		finally {
        			// Streams are closed whether or not load succeeds; a load failure still
        			// reaches the outer catch.
        			try {
        				is1.close();
        				if (is2 != null) {
        					is2.close();
        				}
        			}
        			catch (Exception ex) {
        			}
        		}
	        	
	        	// keyStorePassword unlocks the private key in keyStore, while trustStore decides
	        	// which server certificates are accepted.
	        	SSLSocketFactory sf = new SSLSocketFactory(keyStore, keyStorePassword, trustStore);
		        Scheme httpsScheme;
		        
		        int portPos = this.requestURL.indexOf(':', 7);
		        if (portPos == -1) {
		        	
		        	httpsScheme = new Scheme(HTTPS_SCHEME, sf, 443);
		        }
		        else {
		        	
		        	// The port ends at the first '/' after the colon, or at the end of the URL
		        	// when no path follows the port.
		        	int basePathPos = this.requestURL.indexOf("/", portPos);
		        	if (basePathPos == -1) {
		        		basePathPos = this.requestURL.length();
		        	}
		        	String port = this.requestURL.substring(portPos + 1, basePathPos);
		        	httpsScheme = new Scheme(HTTPS_SCHEME, sf, Integer.valueOf(port));
		        }
		        
		        // Only https is registered, so this client serves https requests on the chosen
		        // port.
		        SchemeRegistry registry = new SchemeRegistry();
		        registry.register(httpsScheme);
		        
		        HttpParams httpParams = new BasicHttpParams();
		        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
		        
		        ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
		        httpClient = new DefaultHttpClient(ccm, httpParams);
	        }
	        catch ( Exception ex ) {
	        	ex.printStackTrace();
	        }
			
		}
		else {
			
			httpClient = new DefaultHttpClient();
		}
    }

    /**
     * Posts the map as an application/x-www-form-urlencoded body, or sends an empty POST when the
     * map is null or empty. The result code is the HTTP status or 100 to 102 on failure, and the
     * result holds bytes only for a 200 response.
     */
    @SuppressWarnings("unused")
	@Override
    public RFCIOResult exchange(Map params) {
    	
        RFCIOResult result = new RFCIOResult();
        // Stays null unless a streamed 200 body yields at least one byte.
        result.setResult(null);

        List<BasicNameValuePair> paramList = null;
        // Pair order follows the map's key-set iteration order.
        if (params != null && params.size() > 0) {
            Set keySet = params.keySet();
            paramList = new ArrayList<BasicNameValuePair>(params.size());
            int i = 0;
            for (Iterator iter = keySet.iterator(); iter.hasNext(); i++) {
                // These casts run outside the try block, so a non-String key or value throws
                // ClassCastException to the caller instead of becoming a result code.
                String name = (String) iter.next();
                String value = (String) params.get(name);
                paramList.add(new BasicNameValuePair(name, value));
            }
        }
        HttpPost post = new HttpPost();

        try {
        	post.setURI(new URI(requestURL));
            if (paramList != null) {
                post.setEntity(new UrlEncodedFormEntity(paramList, HTTP.UTF_8));
            }
            
            // Any non-200 status is recorded as the result code and no body is read.
            HttpResponse response = httpClient.execute(post);
            result.setResultCode(response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();
            if ( entity!=null && 200!=response.getStatusLine().getStatusCode() ) {
            	entity.consumeContent();
            }
            if ( entity!=null && entity.isStreaming() && 200==response.getStatusLine().getStatusCode() ) {
            	
                long received = entity.getContentLength();
                // A positive Content-Length sizes the buffer exactly; unknown (-1) or zero falls
                // back to bufferSize. Example: Content-Length 120 allocates 120 bytes, and no
                // header allocates 8192.
                int expected_size = (int) received>0 ? (int) received : bufferSize;
                byte[] buffer = new byte[expected_size];
                
                InputStream is = entity.getContent();
                boolean completed = false;
                int offset = 0, n;
                // read may return fewer bytes than requested, so this loops until the buffer is
                // full or the stream ends; nothing beyond expected_size is read, so a body of
                // unknown length yields at most 8192 bytes.
                while ( offset<expected_size && (n=is.read(buffer, offset, expected_size-offset))!=-1 ) {
                	offset += n;
                }
                completed = (offset == expected_size);
                
                // Example: no Content-Length and a 300-byte body give offset 300 and completed
                // false, so a 300-byte copy is returned; an empty body leaves the result null.
                if ( completed ) {
                	result.setResult(buffer);
                }
                else if ( offset>0 ){
                	byte[] sb = new byte[offset];
                	System.arraycopy(buffer, 0, sb, 0, offset);
                	result.setResult(sb);
                }
                
                is.close();
            }
        } 
        catch ( ConnectTimeoutException timeoutEx ) {
        	
        	timeoutEx.printStackTrace();
        	// Connect and read timeouts share code 100.
        	result.setResultCode(100);
        }
        catch ( SocketTimeoutException timeoutEx ) {

        	timeoutEx.printStackTrace();
        	result.setResultCode(100);
        }
        catch ( ClientProtocolException e1 ) {
        	
        	result.setResultCode(102);
        }
        catch ( IOException e1 ) {
        	
        	// ConnectTimeoutException, SocketTimeoutException and ClientProtocolException are all
        	// IOException subclasses, so only I/O failures not matched above reach here with code
        	// 101.
        	result.setResultCode(101);
        }
        catch ( Exception e ) {
        	
        	// Any other exception, such as a URISyntaxException from a malformed requestURL, gives
        	// 102.
        	result.setResultCode(102);
        }
        finally {
        	
        	// Runs after success or failure; only pooled connections whose keep-alive has expired
        	// are closed.
        	if (httpClient != null) {
        		httpClient.getConnectionManager().closeExpiredConnections();
        	}
        }
        
        return result;
    }
    
    /**
     * Fallback buffer size in bytes for responses without a positive Content-Length, used by both
     * reading exchanges.
     */
    public final int bufferSize = 8192;

    @SuppressWarnings("unused")
	@Override
	public RFCIOResult exchange(byte[] cmdAPDU) {

    	// A null command becomes an empty array, which the three-argument overload sends as a GET
    	// with no body.
    	if ( cmdAPDU==null )
    		cmdAPDU = new byte[0];
    	return exchange(cmdAPDU, 0, cmdAPDU.length);
    }

    /**
     * Sends buffer from offset for len bytes as a raw POST body, or a GET when there is no data.
     * The 200 response is read exactly as in the map-based exchange.
     */
    @Override
	public RFCIOResult exchange(byte[] buffer, int offset, int len) {

    	RFCIOResult result = new RFCIOResult();
        result.setResult(null);

    	HttpRequest request = null;
        if ( buffer==null || 0==len ) { // just do HTTP GET, connection with no input data

        	request = new HttpGet();
        }
        else {
        	HttpEntityEnclosingRequest post = new HttpPost();
        	byte[] baInput = buffer;
        	// Example: a 10-byte buffer with offset 2 and len 5 sends bytes 2 to 6; only offset 0
        	// with len 10 sends the array without copying.
        	if ( offset > 0 || len < buffer.length ) { // data do not fill the whole buffer, need to copy valid data
            	baInput = new byte[len];
            	System.arraycopy(buffer, offset, baInput, 0, len);
        	}
            post.setEntity(new ByteArrayEntity(baInput));
            request = post;
        }
        
        try {
            ((HttpRequestBase)request).setURI(new URI(requestURL));
            
            // HttpGet and HttpPost both extend HttpRequestBase, so the cast holds for either
            // request built above.
            HttpResponse response = httpClient.execute((HttpRequestBase)request);
            result.setResultCode(response.getStatusLine().getStatusCode());
            HttpEntity entity = response.getEntity();
            if ( entity!=null && 200!=response.getStatusLine().getStatusCode() ) {
            	entity.consumeContent();
            }
            if ( entity!=null && entity.isStreaming() && 200==response.getStatusLine().getStatusCode() ) {
            	
                long received = entity.getContentLength();
                // Same sizing rule: a positive Content-Length, otherwise 8192.
                int expected_size = (int) received>0 ? (int) received : bufferSize;
                byte[] baOutput = new byte[expected_size];
                
                InputStream is = entity.getContent();
                boolean completed = false;
                int effective_length = 0, resid = 0;
                // Loops over short reads until the buffer fills or the stream ends.
                while ( effective_length < expected_size && ((resid=is.read(baOutput, effective_length, expected_size-effective_length)) != -1) ) {
                	effective_length += resid;
                }
                completed = (effective_length == expected_size);
                
                if ( completed ) {
                	result.setResult(baOutput);
                }
                else if ( effective_length>0 ){
                	byte[] sb = new byte[effective_length];
                	System.arraycopy(baOutput, 0, sb, 0, effective_length);
                	result.setResult(sb);
                }
                
                is.close();
            }
        } 
        catch ( ConnectTimeoutException timeoutEx ) {
        	
        	timeoutEx.printStackTrace();
        	result.setResultCode(100);
        }
        catch ( SocketTimeoutException timeoutEx ) {

        	timeoutEx.printStackTrace();
        	result.setResultCode(100);
        }
        catch ( ClientProtocolException e1 ) {
        	
        	result.setResultCode(102);
        }
        catch ( IOException e1 ) {
        	
        	result.setResultCode(101);
        	e1.printStackTrace();
        }
        catch ( Exception e ) {
        	
        	result.setResultCode(102);
        }
        finally {
        	
        	// Runs on every path, closing only expired pooled connections.
        	if (httpClient != null) {
        		httpClient.getConnectionManager().closeExpiredConnections();
        	}
        }
        
        return result;
	}

    /**
     * Callers share this client's pool and scheme setup when issuing their own requests.
     */
    public HttpClient getHttpClient() {
    	
    	return httpClient;
    }
    
	@Override
	public String getRequestURL() {
		
		return requestURL;
	}

	@Override
	public void setRequestURL(String urlString) {

		requestURL = urlString;
	}
	
	/**
	 * Closes every connection held by the pool; call it once this object is no longer used.
	 */
	public void shutDown() {
		
		httpClient.getConnectionManager().shutdown();
	}
}
