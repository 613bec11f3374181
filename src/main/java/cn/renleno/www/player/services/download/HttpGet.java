package cn.renleno.www.player.services.download;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * A plain GET through the caller's AndroidHttpClient; the caller closes the client.
 */
public class HttpGet {

	private final AndroidHttpClient httpClient;

	public HttpGet(AndroidHttpClient httpClient) {
		this.httpClient = httpClient;
	}

	/**
	 * The response body (UTF-8) of url; null when the server answers other than 200.
	 */
	public String request(String url) throws IOException {
		org.apache.http.client.methods.HttpGet get = new org.apache.http.client.methods.HttpGet(url);
		HttpResponse response = httpClient.execute(get);
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			if (entity != null) {
				entity.consumeContent();
			}
			return null;
		}
		return entity == null ? null : EntityUtils.toString(entity, "UTF-8");
	}
}
