/*
 * Fetches a URL's response body as a String with Apache HttpClient. GetHTML sends an empty POST
 * and turns any protocol or I/O error into a null return. The body is decoded with the charset
 * from the Content-Type header, or with ISO-8859-1 when the header names none.
 */
package com.pelrirel.music.ringtone.appcommon;

import android.net.ParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonHTTPClient {

	public static String GetHTML(String Url){
		String html = null;
		HttpClient httpclient = new DefaultHttpClient();
		// A POST request with no body or parameters is sent, even for a plain page fetch.
		HttpPost httppost = new HttpPost(Url);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
			// The body is returned whatever the status code, so an error page comes back as
			// ordinary text.
			html = _getResponseBody(response.getEntity());
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		}
		
		return html;
	}
	
	/**
	 * Throws on a null entity and returns "" when the entity has no content stream.
	 */
	public static String _getResponseBody(final HttpEntity entity) throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        InputStream instream = entity.getContent();
        if (instream == null) {
            return "";
        }
        // getContentLength returns a negative value when the length is unknown, so only declared
        // lengths above Integer.MAX_VALUE are rejected.
        if (entity.getContentLength() > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
        }
        String charset = getContentCharSet(entity);
        if (charset == null) {
            charset = "ISO-8859-1";
        }
        Reader reader = new InputStreamReader(instream, charset);
        StringBuilder buffer = new StringBuilder();
        try {
            // Reads 1024 chars at a time; the finally block closes the reader even if a read
            // fails.
            char[] tmp = new char[1024];
            int l;
            while((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
        } finally {
            reader.close();
        }
        return buffer.toString();
    }
	
	/**
	 * For "text/html; charset=UTF-8" this returns "UTF-8"; only the first header element is
	 * checked, and null means no header or no charset parameter.
	 */
	public static String getContentCharSet(final HttpEntity entity) throws ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }
        String charset = null;
        if (entity.getContentType() != null) {
            HeaderElement values[] = entity.getContentType().getElements();
            if (values.length > 0) {
                NameValuePair param = values[0].getParameterByName("charset");
                if (param != null) charset = param.getValue();
            }
        }
        return charset;
    }
	
}
