package com.meltara.pboc.HttpConnect;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Posts the portal's parameter tables as a form and reads the reply as text. The client speaks
 * plain HTTP: Android's own old copy of org.apache.http lacks what HttpClient 4.5's TLS socket
 * factory needs.
 */
public class AndoridHttpClient {

	private final HttpClient client = HttpClients.custom()
		.setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
			.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
		.build();

	/**
	 * Posts params to url and appends the reply's body to response: 0 when the server answered 200,
	 * its HTTP status otherwise, -1 when it could not be reached.
	 */
	public int sendRequest(String url, Hashtable params, StringBuffer response) {
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			if (params != null) {
				for (Enumeration e = params.keys(); e.hasMoreElements();) {
					Object key = e.nextElement();
					form.add(new BasicNameValuePair(String.valueOf(key), String.valueOf(params.get(key))));
				}
			}
			post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			HttpResponse rsp = client.execute(post);
			String body = rsp.getEntity() == null ? "" : EntityUtils.toString(rsp.getEntity(), "UTF-8");
			int status = rsp.getStatusLine().getStatusCode();
			if (status != 200) {
				return status;
			}
			response.append(body);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public HttpClient getHttpClient() {
		return client;
	}
}
