package com.alnolin.android.api.core;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * AsyncTask calling the LEGO REST service for any GET request giving
 * a URL.
 *
 */
public class LegoHTTPGetHandler extends AsyncTask <String, Boolean, TransportResult> {
	/**
	 * One instance serves one request, because doInBackground appends query variables to
	 * requestUrl.
	 */
	private IAsyncCaller req = null;
	private String requestUrl = null;
	private List<NameValuePair> urlGetVars = null;
	private String contentType;

	private HttpURLConnection httpURLConnection;
	private BufferedReader reader;
	private Context ctx;

	private StringBuilder builder;
	
	public 
	LegoHTTPGetHandler(IAsyncCaller request, Context context, String url, List<NameValuePair> getVars) {
		this.req = request;
		this.requestUrl = url;
		this.urlGetVars = getVars;
		this.contentType = "";
		this.ctx = context;
		
		// The cache is installed only once per process, and later handlers reuse the installed
		// one.
		if(HttpResponseCache.getInstalled() == null) {
			CacheUtil cacheUtil = new CacheUtil();
			cacheUtil.setupCache(context);
		}
	}

	public void
	SetContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * In Background, the URL is made to look for any LEGO service provider.
	 * Also, Get variables are added to query. Cookies are handled between every
	 * call.
	 * 
	 * @param param, any set of string that are of interest.
	 */
	@Override
	protected TransportResult doInBackground(String... param) {
		TransportResult transportResult = new TransportResult();
		// An empty list leaves the URL unchanged. Otherwise the separator depends on whether a
		// query exists already, so "a?x=1" becomes "a?x=1&y=2" and "a" becomes "a?y=2".
		if (this.urlGetVars.size() > 0) {//HANDLE QUERIES, GET VARS
			if (!this.requestUrl.contains("?")) {
				this.requestUrl += "?";
			} else {
				this.requestUrl += "&";
			}
			this.requestUrl += URLEncodedUtils.format(this.urlGetVars, "UTF-8");
		}
		try {//GET THE DATA FROM THE WEBSERVICE
			URL urlPathNew = new URL(this.requestUrl);
			this.httpURLConnection = (HttpURLConnection) urlPathNew.openConnection();
			this.httpURLConnection.setReadTimeout(CoreSettings.TIME_OUT_SOCKET);
			this.httpURLConnection.setConnectTimeout(CoreSettings.TIME_OUT_CONNECTION);
			
			//CHECK FOR COOKIES
			String currentCookies = CookieManager.getInstance().getCookie(requestUrl);
		    if(currentCookies != null) {
		    	this.httpURLConnection.setRequestProperty("Cookie", currentCookies);
		    }
		    
			this.httpURLConnection.setRequestMethod("GET");
			if(!"".equals(contentType)) {
				httpURLConnection.setRequestProperty("Content-Type", contentType);
			}
			httpURLConnection.connect();
			// Only status 200 fills byteResult. Other statuses are reported as a response error.
			if(this.httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {//SUCCESS
				if(this.httpURLConnection.getInputStream() != null) {//WHICH MEANS GOOD CONNECTION & COMMUNICATION
	                Map<String, List<String>> headerFields = this.httpURLConnection.getHeaderFields();
	                List<String> cookiesHeader = headerFields.get("Set-Cookie");

	                if(cookiesHeader != null) {
	                    for (String cookieTemp : cookiesHeader) {
	                        // Each Set-Cookie value is stored against the request URL so that
	                        // later requests send it back.
	                        CookieManager.getInstance().setCookie(this.requestUrl, cookieTemp);
	                    }
	                    // sync is what persists the cookie store changes to storage.
	                    CookieSyncManager.getInstance().sync();
	                }

					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] resultByte = new byte[8192];
					// The body is read in 8 KB chunks until end of stream, so its size is limited
					// only by memory.
					while ((nRead = this.httpURLConnection.getInputStream().read(resultByte, 0, resultByte.length)) != -1) {
						buffer.write(resultByte, 0, nRead);
					}
					buffer.flush();

					transportResult.byteResult = buffer.toByteArray();
				}
		    } else {
		    	transportResult.error = ConnectionErrors.ResponseError;
		    	transportResult.errorMessage = "ResponseCode: " + this.httpURLConnection.getResponseCode() + " - Response Message: " + this.httpURLConnection.getResponseMessage();
		    }
		} catch (MalformedURLException e) {//IF MALFORMED URL
			transportResult.error = ConnectionErrors.ResponseError;
			transportResult.errorMessage = "requested url malformed!";
			e.printStackTrace();
		} catch (ClientProtocolException e) {//IN CASE OF PROTOCOL ERROR
			transportResult.error = ConnectionErrors.ResponseError;
			transportResult.errorMessage = e.getMessage();
		} catch (SocketTimeoutException e) {//IF SOCKET TIMEOUT
			transportResult.error = ConnectionErrors.SocketTimeout;
			transportResult.errorMessage = e.getMessage();
		} catch (ConnectTimeoutException e) {//IF HTTP CONNECTION TIMEOUT
			transportResult.error = ConnectionErrors.HttpConnectionTimeout;
			transportResult.errorMessage = e.getMessage();
		} catch (IOException e) {//IN CASE OF ANY SORT OF IO ERROR
			transportResult.error = ConnectionErrors.ResponseError;
			transportResult.errorMessage = e.getMessage();
		} finally {
			try{
				if (reader != null){
					reader.close();
					reader = null;
				}
				if (builder != null){
					builder = null;
				}
				// Disconnecting closes the response stream and releases the connection.
				if (httpURLConnection != null){
					httpURLConnection.disconnect();
				}
			}catch(IOException e){e.printStackTrace();}
		}
		return transportResult;
	}
	
	/**
	 * Handles cases when a request is cancelled, such as
	 * asynctask.cancel()
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.req != null) {
			this.req.notifyCallerOnRequestCancelled();
		}
	}

	/**
	 * Handles cases after the doInBackground is done, and passes information
	 * to notifyCallerOnPostExecute().
	 * 
	 * @param result, all information from protected doInBackground to this method.
	 */
	@Override
	protected void onPostExecute(TransportResult result) {
		if (this.req != null) {
			// A non-null error wins, and a successful call may still pass a null body.
			if( result.error != null) {//last call had an error in connection
				this.req.notifyCallerOnConnectionFailure(result.error, result.errorMessage);
			}else {//WITH SUCCESS IN CONNECTIVITY
				this.req.notifyCallerOnPostExecute(result.byteResult);
			}
		}
	}
}
