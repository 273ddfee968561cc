/*
 * Holds one HTTP client session for the Lua module. It stores settings (method, user agent,
 * timeout, extra headers, POST body) and a small cookie list keyed by name. getResponse creates a
 * new DefaultHttpClient per call, attaches the defaults, custom headers and stored cookies,
 * executes, and records any Set-Cookie headers. The stored cookies are cleared whenever the target
 * host changes. getContent, getStatus and getSerializedHeader then read a returned response, and
 * getContent uses the method as currently set.
 */
package com.quadarix.middleware.urlAgent.luaModule;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.entity.ContentProducer;
import org.apache.http.entity.EntityTemplate;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class EasyHttpSession{
	private static final String TAG = "luaModule.EasyHttpSession";
	
	/**
	 * Sent as User-Agent when no user agent has been set.
	 */
	private final String defaultUa = "AppleCoreMedia/1.0.0.9A405 (iPad; U; CPU OS 5_0_1 like Mac OS X; zh_cn)";
	private String url = "";
	
	// HttpMethod
	private String method = "get";
	// HttpVersion
	private String version = "1.1";
	// HttpPostData
	String post_data = "";
	// TimeOut
	private int time_out = 15000;
	// HttpUA
	private String user_agent = "";
	// 标记domain
	private String domain = "";
	// Headers;
	private Map<String,String> headers;

	/**
	 * SaveCookies keeps at most one entry per cookie name.
	 */
	private List<Cookie> cookies;
	
	
	EasyHttpSession(){
		headers = new HashMap<String,String>();
		cookies = new ArrayList<Cookie>();
	}

	/**
	 * Joins all cookies into one header, e.g. a=1 and b=2 give "a=1;b=2;". Nothing is added when
	 * the list is empty.
	 */
	private void AddCookies(HttpGet get) {
		if(cookies.size() > 0){
			StringBuilder builder = new StringBuilder();
			int size = cookies.size();
			for(int i = 0; i < size; i++){
				Cookie c = cookies.get(i);
				builder.append(c.name);
				builder.append("=");
				builder.append(c.value);
				builder.append(";");
			}
			get.addHeader("cookie", builder.toString());
		}
	}
	
	private void AddCookies(HttpPost post){
		if(cookies.size() > 0){
			StringBuilder builder = new StringBuilder();
			int size = cookies.size();
			for(int i = 0; i < size; i++){
				Cookie c = cookies.get(i);
				builder.append(c.name);
				builder.append("=");
				builder.append(c.value);
				builder.append(";");
			}
			post.addHeader("cookie", builder.toString());
		}		
	}
	
	/**
	 * The first name=value pair of each Set-Cookie header becomes the cookie. Later attributes are
	 * matched case-insensitively, and others such as HttpOnly are ignored. For example "sid=abc;
	 * Path=/; HttpOnly" yields name sid, value abc, path "/".
	 */
	private void SaveCookies(HttpResponse resp) {
		Header[] h = resp.getHeaders("Set-Cookie");
		if(h != null){
			for (int i = 0 ; i < h.length; i++){
				String[] p = h[i].getValue().split(";");
				Cookie c = new Cookie();
				//Cookie property;
				for(int j = 0; j < p.length; j++){
					// The limit of 2 keeps '=' inside values: "t=a=b" gives value "a=b".
					String[] tmp = p[j].split("=", 2);
					String key = tmp[0].trim();
					String value = "";
					if(tmp.length > 1){
						value = tmp[1].trim();
					}
					if(j == 0){
						c.name = key;
						c.value = value;
					}
					if(key.equalsIgnoreCase("expires")){
						c.expires = value;
					}else if(key.equalsIgnoreCase("path")){
						c.path = value;
					}else if(key.equalsIgnoreCase("domain")){
						c.domain = value;
					}else if(key.equalsIgnoreCase("version")){
						c.version = value;
					}
				}
				// A cookie set again replaces the one of the same name.
				for(int k = cookies.size() - 1; k >= 0; k--){
					if(cookies.get(k).name.equals(c.name))
						cookies.remove(k);
				}
				cookies.add(c);
			}
		}
		
	} 
	
	public void clearCookie(){
		cookies.clear();
	}
	
	public void clearHeader(){
		headers.clear();
	}
	
	/**
	 * Does nothing; no connection outlives a getResponse call.
	 */
	public void close(){
		
	}

	/**
	 * A body whose Content-Encoding is exactly "gzip" is unzipped and read with the platform
	 * default charset; any other body is read as UTF-8. Any exception, including a null response,
	 * yields "Error".
	 */
	public String getContent(HttpResponse response) {
		String content = "";
	    try{   
	    	if(response.toString() == null || response.toString() == ""){
	    		
	    	}else{
	    		StringBuilder builder = new StringBuilder();
	    		InputStreamReader isr = null;
	    		String encode = "";
	    		Header h = response.getEntity().getContentEncoding();
	    		if (h != null){
	    			encode = h.getValue();
	    		}
	    		
	    		if (encode != null && encode.equals("gzip")){
	    			InputStream inputStream = response.getEntity().getContent();
	    			GZIPInputStream gzipInputStream = new GZIPInputStream(inputStream);
	    			isr = new InputStreamReader(gzipInputStream);
	    		}else{
	    			isr = new InputStreamReader(response.getEntity().getContent(), "utf-8");
	    		}
	    		 
	            // With method HEAD the body is not read and "1" is returned.
	            if(!method.toUpperCase().equals("HEAD")){
	            	BufferedReader reader = new BufferedReader(isr);
		            char[] buf = new char[4096];
		            for (int n = reader.read(buf); n != -1; n = reader.read(buf)) {
		                builder.append(buf, 0, n);
		            }
		            content = builder.toString();   		
	            }else{
	            	content = "1";
	            }
	            
	            isr.close();			
	    	}
	    }catch(Exception e){
	    	e.printStackTrace();
	    	content = "Error";
	    }
	    	
	    return content;
	}
	
	/**
	 * Returns the live map, so edits affect later requests.
	 */
	public Map<String,String> getHeaders(){
		return headers;
	}

	/**
	 * Returns null for an empty URL, for a method other than GET, HEAD or POST, and on I/O or
	 * protocol errors. HEAD is sent as a GET request.
	 */
	public HttpResponse getResponse(String url){
		HttpResponse resp = null;
		if(!url.equals("")){
			Uri u = Uri.parse(url);
			String host = u.getHost();
			if(!domain.equalsIgnoreCase(host)){
				domain = host;
				// 跨域？清空cookie
				cookies.clear();
			}
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams params = httpClient.getParams();

			// Redirects are followed by the client itself, and this session also tracks cookies on
			// its own.
			params.setParameter(ClientPNames.HANDLE_REDIRECTS, true);
			HttpClientParams.setCookiePolicy(params, CookiePolicy.RFC_2965);
			HttpConnectionParams.setConnectionTimeout(params, time_out);
			HttpConnectionParams.setSoTimeout(params, time_out);

			if(method.toUpperCase().equals("GET") || method.toUpperCase().equals("HEAD")){
				HttpGet httpGet = new HttpGet(url);
				if(user_agent == ""){
					httpGet.addHeader("User-Agent", defaultUa);
				}else{
					httpGet.addHeader("User-Agent", user_agent);
				}
				httpGet.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
				httpGet.addHeader("Accept-Charset", "utf-8");
				httpGet.addHeader("Accept-Encoding", "gzip");
				// addHeader appends rather than replaces, so a custom "Accept" header is sent
				// alongside the default one.
				if(headers.size() > 0){
					for(Map.Entry<String, String> entry : headers.entrySet())
					{
						httpGet.addHeader(entry.getKey(), entry.getValue());
					}					
				}
				
				
				AddCookies(httpGet);
				
				try {
					resp = httpClient.execute(httpGet);
					if(resp != null)
						SaveCookies(resp);
				}catch(ClientProtocolException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
			}else if(method.toUpperCase().equals("POST")){
				try {
					HttpPost httpPost = new HttpPost(url);
					// set http head User-Agent
					if(user_agent == ""){
						httpPost.addHeader("User-Agent", defaultUa);
					}else{
						httpPost.addHeader("User-Agent", user_agent);
					}
					// set HTTP Accept
					httpPost.addHeader("Accept", "text/html");
					httpPost.addHeader("Accept-Charset", "utf-8");
					httpPost.addHeader("Accept-Encoding", "gzip");
					
					if(headers.size() > 0){
						for(Map.Entry<String, String> entry : headers.entrySet())
						{
							httpPost.addHeader(entry.getKey(), entry.getValue());
						}					
					}
					// set http HtmlForm
					ContentProducer postDataProducer = new ContentProducer() {
						public void writeTo(OutputStream outstream) throws IOException {
							// writes the stored post data as the request body
							outstream.write(post_data.getBytes("utf-8"));
							outstream.flush();
						}
					};
					HttpEntity entity = new EntityTemplate(postDataProducer);
					httpPost.setEntity(entity);
					AddCookies(httpPost);
          
					resp = httpClient.execute(httpPost);
					if(resp != null)
						SaveCookies(resp);
				} catch(ClientProtocolException e){
					e.printStackTrace();
				} catch(IOException e){
					e.printStackTrace();
				}

			}
		}
		return resp;
	}
	
	/**
	 * Serializes the headers as one JSON object; a repeated header name keeps its last value, and
	 * a null response gives "".
	 */
	public String getSerializedHeader(HttpResponse resp){
		String header = "";
		if(resp != null){
			Header[] headers = resp.getAllHeaders();
			JSONObject json = new JSONObject();
			for (int i = 0; i < headers.length; i++) {
				Header h = headers[i];
				try {
					json.put(h.getName(), h.getValue());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			header = json.toString();			
		}
		return header;
	}

	/**
	 * 600 marks a null response, outside the range of real HTTP status codes.
	 */
	public int getStatus(HttpResponse resp){
		if(resp == null)
			return 600;
		return resp.getStatusLine().getStatusCode();
	}

	public void setHeader(String k, String v){
		headers.put(k, v);
	}
	
	/**
	 * Compared in upper case, so "get", "GET", "head" and "post" all work.
	 */
	public void setMethod(String method){
		this.method = method;
	}

	public void setTimeOut(int TO){
		time_out = TO;
	}

	public void setUserAgent(String UA){
		user_agent = UA;
	}
	
	public void setVersion(String v){
		this.version = v;
	}
}
