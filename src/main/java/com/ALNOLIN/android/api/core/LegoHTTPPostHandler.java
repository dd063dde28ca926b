package com.alnolin.android.api.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

/*
 * The HTTP Post AsyncTask
 */
public class LegoHTTPPostHandler extends AsyncTask<String, Boolean, TransportResult> {
	private BufferedReader reader;
	private StringBuilder builder;
	private IAsyncCaller callback = null;
	private String requestUrl = null;
	private String contentType;
	private InputStream inStream;
	private Context ctx;
	private List<NameValuePair> postVars = null;
	private HttpURLConnection urlConnection;

	/**
	 * Runs on the calling thread. A response cache is installed only when none exists yet, so
	 * every handler in the process shares one installed cache.
	 */
	public LegoHTTPPostHandler(IAsyncCaller request, Context c, String url, List<NameValuePair> params) {
		super();
		ctx = c;
		callback = request;
		requestUrl = url;
		postVars = params;
		contentType = "";
		
		if (HttpResponseCache.getInstalled() == null) {
			CacheUtil cacheUtil = new CacheUtil();
			cacheUtil.setupCache(this.ctx);
		}
	}
		
	//Translate Parameter List into query-String
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    // Joins name=value pairs with "&" and URL-encodes each side as UTF-8. For pairs (a, "x y")
	    // and (b, "1") the result is "a=x+y&b=1". An empty list gives "", which means an empty
	    // request body.
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

		//Loop through parameters
	    for (NameValuePair pair : params)
	    {

	        if (first)
	            first = false;
	        else
	            result.append("&");
	        //append the key/pair as a HTTP param value
	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
	
	/**
	 * Call this before execute(). doInBackground reads the field while it builds the request, and
	 * "" means no Content-Type header is set here.
	 */
	public void SetContentType(String contentType){
		this.contentType = contentType;
	}
	
	//Start async task
	@Override
	protected TransportResult doInBackground(String... params) {
		// The result starts with no error and no bytes. A status other than 200 sets a response
		// error.
		TransportResult result = new TransportResult();

		try {
			//Create URL and connection
			URL url = new URL(this.requestUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(CoreSettings.TIME_OUT_SOCKET);
			urlConnection.setConnectTimeout(CoreSettings.TIME_OUT_CONNECTION);
			urlConnection.setRequestMethod("POST");
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			
			
			//Get Cookies from CookieManager
			String currentCookies = android.webkit.CookieManager.getInstance().getCookie(this.requestUrl);
        	if(currentCookies != null){
        		//Set Cookies to Header
        		urlConnection.setRequestProperty("Cookie", currentCookies);
        	}
        	
        	if(!"".equals(this.contentType)){
        		urlConnection.setRequestProperty("Content-Type", this.contentType);	
        	}

			//Write data (POST VARS) to connection-outputstream
			OutputStreamWriter wr = new OutputStreamWriter(urlConnection.getOutputStream());
			// Parameters travel in the body, not the URL. OutputStreamWriter here uses the
			// platform default charset, and the request is sent when getResponseCode is called
			// below.
			String urlParameters = getQuery(postVars);
			wr.write(urlParameters);
			wr.flush();
			wr.close();

			//If STATUS code == 200
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
			
				//Get Stream
				InputStream stream = urlConnection.getInputStream();

				//Check if theres actually a stream
				if (stream != null) {
					
					//Get Cookie list
					List<String> cookies = urlConnection.getHeaderFields().get("Set-Cookie");
					
					//Check for null, otherwise suffers NPE
					if(cookies != null){
						//Add every cookie to the CookieManager
						for (String cookieTemp : cookies) {
			                // Each Set-Cookie value is stored against the request URL so later
			                // requests to it, from here or from a WebView, send it back.
			                android.webkit.CookieManager.getInstance().setCookie(requestUrl,cookieTemp);
			            }
						
						//Sync CookieManager
						CookieSyncManager.getInstance().sync();
					}
					
					//Create buffered byte[] reader/stream
					ByteArrayOutputStream readerBuffer = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					
					//Response body stream
					InputStream bufferedIS = urlConnection.getInputStream();

					//Loop through 8KB (BUFFER)
					int length;
					// Reads until read() returns -1, so the whole response body is held in memory
					// at once.
					while (true) {
						
						//Read Chunk-SIZE (8KB)
						length = bufferedIS.read(buffer, 0, buffer.length);

						if (length != -1) {
							//Write current chunk into buffer reader
							readerBuffer.write(buffer, 0, length);
						} else {
							//When no more data received, flush the buffer
							readerBuffer.flush();

							//Set the byte-result
							result.byteResult = readerBuffer.toByteArray();
							break;
						}
					}
					bufferedIS.close();
				}
			} else {
				result.error = ConnectionErrors.ResponseError;
				result.errorMessage = "ResponseCode: " + urlConnection.getResponseCode() + " - Response Message: " + urlConnection.getResponseMessage();
			}


		} catch (MalformedURLException e) {
			result.error = ConnectionErrors.ResponseError;
			result.errorMessage = "requested url malformed!";
			e.printStackTrace();
		} catch (SocketTimeoutException stE) {
			// SocketTimeoutException is a subclass of IOException, so it must stay above the
			// IOException clause to keep its own error code.
			result.error = ConnectionErrors.SocketTimeout;
			result.errorMessage = stE.getMessage();
		} catch (ConnectTimeoutException ctE) {
			result.error = ConnectionErrors.HttpConnectionTimeout;
			result.errorMessage = ctE.getMessage();
		} catch (IOException e) {
    		result.error = ConnectionErrors.ResponseError;
			result.errorMessage = e.getMessage();
		}finally{
			//Clean-up buffer
			try {
                if (this.reader != null) {
                    this.reader.close();
                    this.reader = null;
                }

                if (this.inStream != null) {
                    this.inStream.close();
                    this.inStream = null;
                }

                if (this.builder != null) {
                    this.builder = null;
                }

                
            } catch (IOException e) {
            	e.printStackTrace();
            }
		}
		
		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// onPostExecute, which disconnects, does not run for a cancelled task.
		if (urlConnection != null) {
			urlConnection.disconnect();
		}

		if (this.callback != null) {
			// onPostExecute is not called for a cancelled task, so this is the caller's only
			// notification on that path.
			this.callback.notifyCallerOnRequestCancelled();
		}
	}

	@Override
	protected void onPostExecute(TransportResult result) {
		if (this.callback != null) {
			if (urlConnection != null) {
				// The header is read before disconnect(). When several set-cookie headers exist
				// only one value comes back, and none keeps the previous entry.
				String loginCookieString = urlConnection.getHeaderField("set-cookie"); 
				//Close connection
				urlConnection.disconnect();
				urlConnection = null;			
				
				//Write lego id auth cookie to shared prefs
				SharedPreferences prefs = this.ctx.getSharedPreferences("COOKIES", Context.MODE_PRIVATE); 
				SharedPreferences.Editor edit = prefs.edit();
				if (loginCookieString != null)
				edit.putString("LEGOIDCookies", loginCookieString);
				edit.commit();			
			}
			
			// Any error code takes priority over the body, even if bytes were read.
			if (result.error != null) {
				this.callback.notifyCallerOnConnectionFailure(result.error, result.errorMessage);
			} else {
				this.callback.notifyCallerOnPostExecute(result.byteResult);
			}
		}
	}
		

}
