package com.alnolin.android.api.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * AsyncTask caller class for LEGO service and executing HTTP POST.
 * In this instance, HTTP POST to the LEGO service holds the byte data
 * of files that is to be sent.
 *
 */
public class LegoHTTPPostByteDataHandler extends AsyncTask<byte[], Boolean, TransportResult>{
	/**
	 * One instance serves one upload, and the body is taken from the constructor, not from execute
	 * parameters.
	 */
	private IAsyncCaller req = null;
	private String requestUrl = null;
	private byte[] byteData = null;
	private String contentType;

	private HttpURLConnection httpURLConnection;
	private BufferedReader reader;
	private Context ctx;

	//Used for handling streams between client and LEGO service.
	private BufferedOutputStream out = null;
	private InputStream inStream;
	private StringBuilder builder;

	/**
	 * Constructor in this class. Connecting to any service using parameters for
	 * building a HTTP request to the LEGO service.
	 * 
	 * @param request, IAsyncCaller interface implementer (such as a service instance) for handling callbacks.
	 * @param context, the context invoked from upon creating the class.
	 * @param url, the URL for the http request.
	 * @param data, byte array of some type of some objects (to be uploaded, sent).
	 */
	public LegoHTTPPostByteDataHandler(IAsyncCaller request, Context context, String url, byte[] data) {
		this.ctx = context;
		this.req = request;
		this.requestUrl = url;
		this.byteData = data;
		this.contentType = "";

		// The cache is installed only once per process, and later handlers reuse the installed
		// one.
		if(HttpResponseCache.getInstalled() == null) {
			CacheUtil cacheUtil = new CacheUtil();
			cacheUtil.setupCache(ctx);			
		}
	}

	/**
	 * Sets the type of content (media type, application/json etc) to be 
	 * sent in a Http POST request for the HttpURLConnection.
	 * 
	 * @param contentType, media type for the HTTP POST request.
	 */
	public void 
	SetContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * In Background, the URL is made to look for any LEGO service provider.
	 * Also, streams are processed in the POST between client and LEGO.
	 * In this case, that involves files to be sent to the LEGO servers.
	 * 
	 * @param param, parameters for the HTTP POST URL connection.
	 */
	@Override
	protected TransportResult doInBackground(byte[]... param) {
		TransportResult transportResult = new TransportResult();
		
		try {
			URL urlPathNew = new URL(this.requestUrl);
			this.httpURLConnection = (HttpURLConnection) urlPathNew.openConnection();
			this.httpURLConnection.setReadTimeout(CoreSettings.TIME_OUT_SOCKET);
			this.httpURLConnection.setConnectTimeout(CoreSettings.TIME_OUT_CONNECTION);
			this.httpURLConnection.setRequestMethod("POST");

			this.httpURLConnection.setDoInput(true); // Allow Inputs
			// Output must be enabled before getOutputStream, otherwise the connection refuses to
			// supply a stream for the body.
			this.httpURLConnection.setDoOutput(true); // Allow Outputs
			
			//SEND COOKIES TO THE SERVICE
			String currentCookies = CookieManager.getInstance().getCookie(requestUrl);
		    // Stored WebView cookies for this URL are sent so that the request carries the
		    // existing session.
		    if(currentCookies != null) {
		    	this.httpURLConnection.setRequestProperty("Cookie", currentCookies);
		    }
			
			//SEND MEDIA-TYPE OF CONTENT
			if(!"".equals(this.contentType)) {
				this.httpURLConnection.setRequestProperty("Content-Type", this.contentType);
			}
			
			//STREAM OUT BUFFERED BYTES
			this.out = new BufferedOutputStream(new DataOutputStream(this.httpURLConnection.getOutputStream()), 4096);
			// A null byteData makes write throw NullPointerException, which none of the catches
			// here handle.
			this.out.write(this.byteData); //CONTENT
			// Flushing pushes buffered bytes to the connection before getResponseCode sends the
			// request and waits for the reply.
			this.out.flush();
			
			// Only status 200 reads the body and cookies. Other statuses leave byteResult and
			// cookies null and set a response error.
			if(this.httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {//SUCCESS
				if(this.httpURLConnection.getInputStream() != null) {//WHICH MEANS GOOD CONNECTION & COMMUNICATION
					//read all cookies and store
	                Map<String, List<String>> headerFields = this.httpURLConnection.getHeaderFields();
	                List<String> cookiesHeader = headerFields.get("Set-Cookie");

	                if(cookiesHeader != null) {
	                    for (String cookieTemp : cookiesHeader) {
	                        // Each Set-Cookie value is stored against the request URL so that
	                        // later requests send it back.
	                        CookieManager.getInstance().setCookie(this.requestUrl, cookieTemp);
	                    }
	                    CookieSyncManager.getInstance().sync();

	                }
					
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					int nRead;
					byte[] resultByte = new byte[8192];

					// The body is read in 8 KB chunks until end of stream.
					while ((nRead = this.httpURLConnection.getInputStream().read(resultByte, 0, resultByte.length)) != -1) {
						buffer.write(resultByte, 0, nRead);
					}

					buffer.flush();

					transportResult.byteResult = buffer.toByteArray();
				}

				// Only one Set-Cookie header value is returned here, while all of them went into
				// the cookie store above.
				transportResult.cookies = this.httpURLConnection.getHeaderField("set-cookie");
			} else {
				transportResult.error = ConnectionErrors.ResponseError;
				transportResult.errorMessage = "ResponseCode: " + this.httpURLConnection.getResponseCode() + " - Response Message: " + this.httpURLConnection.getResponseMessage();
			}
		} catch (MalformedURLException e) {//IF MALFORMED URL
			transportResult.error = ConnectionErrors.ResponseError;
			transportResult.errorMessage = "requested url malformed!";
			e.printStackTrace();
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
				if (this.reader != null){
					this.reader.close();
					this.reader = null;
				}
				if (this.inStream != null){
					this.inStream.close();
					this.inStream = null;
				}
				if (this.builder != null){
					this.builder = null;
				}
				if (this.out != null){
					this.out.close();
					this.out = null;
				}
				// The connection is disconnected and dropped whatever the outcome.
				if (this.httpURLConnection != null){
					this.httpURLConnection.disconnect();
					this.httpURLConnection = null;
				}
			}catch(IOException e){e.printStackTrace();}
		}
		return transportResult;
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
			// The stored cookie string is replaced only when the answer set one.
			SharedPreferences sharedpreferences = this.ctx.getSharedPreferences("COOKIES", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedpreferences.edit();
			if (result.cookies != null)
			editor.putString("LEGOIDCookies", result.cookies);
			// commit writes synchronously on the UI thread, so the value is saved before the
			// caller is notified.
			editor.commit();
			
			if( result.error != null) {//last call had an error in connection
				this.req.notifyCallerOnConnectionFailure(result.error, result.errorMessage);
			} else { //WITH SUCCESS IN CONNECTIVITY
				this.req.notifyCallerOnPostExecute(result.byteResult);
			}
		}
	}

	/**
	 * Notifies the caller when the request is cancelled.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (this.req != null) {
			this.req.notifyCallerOnRequestCancelled();
		}
	}
}
