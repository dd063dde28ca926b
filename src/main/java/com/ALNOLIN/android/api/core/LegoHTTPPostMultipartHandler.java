/*
 * Sends a multipart/form-data POST built from name/value pairs and in-memory file data, and hands
 * the response body bytes or an error to an IAsyncCaller. The constructor stores the inputs and
 * installs a response cache if none is installed. doInBackground writes the body, sends it, copies
 * Set-Cookie headers into the WebView CookieManager and reads the body. The connection field stays
 * set after it runs, so onPostExecute can save a set-cookie header to the "COOKIES" preferences
 * before notifying the caller. A cancelled task skips onPostExecute and only reports the
 * cancellation.
 */
package com.alnolin.android.api.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Uploading API-request as AsyncTask
 */
public class LegoHTTPPostMultipartHandler extends AsyncTask<String, Boolean, TransportResult> {
	private IAsyncCaller callback = null;
	private BufferedReader errorReader;
	private BufferedReader input;
	private BufferedOutputStream out = null;
	private List<NameValuePair> postVars = null;
	private List<ProjectFile> projectFiles = null;
	private String requestUrl = null;
	private Context ctx;

	private StringBuilder builder = null;
	private HttpURLConnection connection = null;
	private FileInputStream fileReader = null;

	/**
	 * postVars and files must be non-null. Both are iterated without checks, and an empty list
	 * just adds no parts.
	 */
	public LegoHTTPPostMultipartHandler(IAsyncCaller request, Context c, String url, List<NameValuePair> postVars, List<ProjectFile> files) {
		super();
		ctx = c;		
		callback = request;
		this.postVars = postVars;
		this.projectFiles = files;
		this.requestUrl = url;
		
		if (HttpResponseCache.getInstalled() == null) {			
			setupCache(this.ctx);
		}
	}
	
	/**
	 * Installs a 10 MiB cache in cacheDir/http only when free internal space in whole MiB is more
	 * than 10. With 10 MiB free it is skipped; with 11 it is installed. If install throws, the
	 * failure is logged and no cache is installed.
	 */
	private void setupCache(Context context) {
	    try {
	        /**
	         * A 10MB HTTP response cache, stored in our application-specific
	         * cache directory.
	         */
	        File httpCacheDir = new File(context.getCacheDir(), "http");
	        long httpCacheSize = 10 * 1024 * 1024; // 10 MiB

	        if (getInternalFreeSpace() > httpCacheSize / (1024 * 1024)) {
	            HttpResponseCache.install(httpCacheDir, httpCacheSize);
	        }else{                
	            Log.d("LegoHTTPPostHandler", "Not enough internal memory to honor Time-To-Live (max age)");
	        }
	    } catch (IOException e) {
	        Log.d("LegoHTTPGetHandler", "HTTP response cache installation failed:" + e);
	    }
	}

	/**
	 * Multiplies available blocks by block size, then integer-divides down to MiB. For example,
	 * 5000 blocks of 4096 bytes is 20,480,000 bytes, which gives 19.
	 */
	private static long getInternalFreeSpace() {
	    File dataDirectory = Environment.getDataDirectory();

	    StatFs stat = new StatFs(dataDirectory.getAbsolutePath());
	    long availableBlocks = stat.getAvailableBlocks();
	    long blockSize = stat.getBlockSize();
	    return (availableBlocks * blockSize) / (1024 * 1024);  // to MiB
	}

	/**
	 * Uploading
	 */
    @Override
    protected TransportResult doInBackground(String... strings) {
    	TransportResult result = new TransportResult();
    	
    	// Every part starts with "--" plus this boundary, and the body ends with "--" boundary
    	// "--". No value or file data may contain the boundary.
    	String boundary = "---------------------------14737809831466499882746641449";
    	String twoHyphens = "--";
    	   	    	
		try {
           
            URL url = new URL(this.requestUrl);
            this.connection = (HttpURLConnection) url.openConnection();
            
            // Initialize connection      
            this.connection.setDoOutput(true);
            this.connection.setDoInput(true);
            this.connection.setConnectTimeout(CoreSettings.TIME_OUT_CONNECTION);
        	this.connection.setReadTimeout(CoreSettings.TIME_OUT_SOCKET);
            this.connection.setRequestMethod("POST");
            // The boundary named in this header must match the one written in the body, or the
            // server cannot split the parts.
            this.connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            //Get Cookies from CookieManager
			String currentCookies = android.webkit.CookieManager.getInstance().getCookie(this.requestUrl);
        	if(currentCookies != null){
        		//Set Cookies to Header
        		this.connection.setRequestProperty("Cookie", currentCookies);
        	}
            
            // Data
            this.out = new BufferedOutputStream(new DataOutputStream(this.connection.getOutputStream()), 4096);
            
            // body elements
            for(NameValuePair nvp: this.postVars) {
            	// Names and values are inserted unescaped, and getBytes uses the platform default
            	// charset. For name "title" and value "x" this writes --boundary CRLF,
            	// Content-Disposition: form-data; name="title", a blank line, then x CRLF.
            	String body = twoHyphens + boundary + "\r\n" + 
            				"Content-Disposition: form-data; name=\"" + nvp.getName() + "\"" + "\r\n" + "\r\n" +
	            			nvp.getValue() + "\r\n";
            	
            	this.out.write(body.getBytes());
            }
            
            //files
            for(int i = 0; i < this.projectFiles.size(); i++) {
            	ProjectFile file = this.projectFiles.get(i);

	            // File parts are named by list position, giving images0, images1 and so on, so
	            // reordering the list renames the fields.
	            String header = twoHyphens + boundary + "\r\n" + 
	            		"Content-Disposition: form-data; name=" + "\"images" + i + "\"; filename=" + "\"" + file.getFilename() + "\"" + "\r\n" + 
	                    "Content-Type:" + file.getContenttype() + "\r\n" + "\r\n";
	            this.out.write(header.getBytes());
	            this.out.write(file.getFiledata());
	            this.out.flush();
	            
	            // This CRLF ends the file data so the next delimiter starts on its own line.
	            this.out.write("\r\n".getBytes());
            }

            // End post build: the CRLF that ended the last part starts this closing delimiter.
            this.out.write((twoHyphens + boundary + twoHyphens + "\r\n").getBytes());
            this.out.flush();

            // Closing the stream completes the request body before getResponseCode sends the
            // request and waits for the reply.
            if (this.out != null) {
            	this.out.close();            	
			}

            // Execute post -> get response
            if (this.connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                if (this.connection.getInputStream() != null) {
                	//Get Cookie list
					List<String> cookies = this.connection.getHeaderFields().get("Set-Cookie");
					
					//Check for null, otherwise suffers NPE
					if(cookies != null){
						//Add every cookie to the CookieManager
						for (String cookieTemp : cookies) {
			                android.webkit.CookieManager.getInstance().setCookie(requestUrl,cookieTemp);
			            }
						
						//Sync CookieManager
						CookieSyncManager.getInstance().sync();
					}
				
					//Create buffered byte[] reader/stream
					ByteArrayOutputStream readerBuffer = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					
					//Response body stream
					InputStream bufferedIS = this.connection.getInputStream();

					//Loop through 8KB (BUFFER)
					int length;
					// Reads in 8 KiB chunks until read returns -1. byteResult is set only at end
					// of stream, so an empty body yields an empty array rather than null.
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
                } //inputstream
            	
            } else {
            	// For example, this gives "ResponseCode: 404 - Response Message: Not Found".
            	result.error = ConnectionErrors.ResponseError;
            	result.errorMessage = "ResponseCode: " + this.connection.getResponseCode() + " - Response Message: " + this.connection.getResponseMessage();
            } //response FAILED

        } catch (MalformedURLException e) {
        	// Both timeout types are IOException subclasses, so they must be caught before the
        	// general IOException to keep their own error codes.
        	result.error = ConnectionErrors.ResponseError;
			result.errorMessage = e.getLocalizedMessage();
        } catch (SocketTimeoutException stE) {
			result.error = ConnectionErrors.SocketTimeout;
			result.errorMessage = stE.getMessage();
		} catch (ConnectTimeoutException ctE) {
			result.error = ConnectionErrors.HttpConnectionTimeout;
			result.errorMessage = ctE.getMessage();
		} catch (IOException e) {
			// Drains the server's error stream into builder, joining lines with no separator. The
			// check after each line stops early if the task was cancelled, disconnecting and
			// emptying builder.
			if (this.connection.getErrorStream() != null) {
				this.errorReader = new BufferedReader(new InputStreamReader(this.connection.getErrorStream()), 8192);
				this.builder = new StringBuilder();
				String line;

				try {
					while (true) {
						line = this.errorReader.readLine();

						if (line == null) {
							break;
						}

						if (isCancelled()) {
							if (this.connection != null) {
								this.connection.disconnect();
							}
							this.builder = new StringBuilder();
							break;
						}

						this.builder.append(line);
					}
				} catch (IOException ex) {
					result.error = ConnectionErrors.ResponseError;
					result.errorMessage = ex.getMessage();
				} finally {
					try {
						if (this.errorReader != null) {
							this.errorReader.close();
						}
					} catch (IOException ex) {
					}
				}
			}

			// The outer exception's message overwrites any error set while reading the error
			// stream. The error text collected in builder is not copied into the result.
			result.error = ConnectionErrors.ResponseError;
			result.errorMessage = e.getMessage();
			e.printStackTrace();
		}finally{
            // Runs on every path, closing the output stream and disconnecting. connection is not
            // set to null here, so onPostExecute still sees it.
            try {
            	if (this.fileReader != null) {
                    this.fileReader.close();
                    this.fileReader = null;
                }

                if (this.out != null) {
                    this.out.close();
                    this.out = null;
                }

                if (this.builder != null) {
                    this.builder = null;
                }

                if (this.input != null) {
                    this.input.close();
                    this.input = null;
                }

                // Disconnect connection
                if (this.connection != null) {
                	this.connection.disconnect();
                }

            } catch (IOException ex) {
            	ex.printStackTrace();
            }   
		}        
    	
    	return result;
    }
	
    /**
     * Runs on the main thread. Nothing is written to preferences unless both callback and
     * connection are non-null. A non-null result.error decides between reporting a failure and
     * delivering the bytes.
     */
    @Override
    protected void onPostExecute(TransportResult result) {
        if (this.callback != null) {
        	
    		if (this.connection != null) {
    			// The header is read before disconnect(). A missing set-cookie keeps the previous
    			// value.
    			String loginCookieString = this.connection.getHeaderField("set-cookie"); 
    			//Close connection
    			this.connection.disconnect();
    			this.connection = null;			
    			
    			//Write lego id auth cookie to shared prefs
    			SharedPreferences prefs = this.ctx.getSharedPreferences("COOKIES", Context.MODE_PRIVATE); 
    			SharedPreferences.Editor edit = prefs.edit();
    			// commit writes synchronously. When no set-cookie header is present, the stored
    			// LEGOIDCookies entry stays as it was.
    			if (loginCookieString != null)
    			edit.putString("LEGOIDCookies", loginCookieString);
    			edit.commit();			
    		}
    		
    		if (result.error != null) {
    			this.callback.notifyCallerOnConnectionFailure(result.error, result.errorMessage);
    		} else {
    			this.callback.notifyCallerOnPostExecute(result.byteResult);
    		}
        }
    }

    /**
     * onPostExecute does not run for a cancelled task, so no cookie is saved to preferences. The
     * caller only gets notifyCallerOnRequestCancelled.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (this.callback != null) {
            this.callback.notifyCallerOnRequestCancelled();
        }
    }
    
}
