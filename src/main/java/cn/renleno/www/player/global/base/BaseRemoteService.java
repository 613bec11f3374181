/*
 * Sends remote calls to one base URL and turns their JSON replies into objects. requestObject and
 * requestCollection post a class name, a method name and the JSON-encoded arguments through the
 * private form request, then parse the body. The two typed request overloads send either a POST of
 * form fields or a GET with extra query text, unwrap a ResponseModel envelope and parse the result
 * into a given Type. Each call builds and closes its own client, and every failure is logged and
 * yields null.
 */
package cn.renleno.www.player.global.base;

import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import cn.renleno.www.player.global.util.PlayerLogWriter;
import cn.renleno.www.player.services.download.HttpGet;
import cn.renleno.www.serialization.GSONHelper;

import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BaseRemoteService
{
	/**
	 * Base endpoint shared by every call; query text is appended to a local copy, so this value
	 * never changes after construction.
	 */
	private String url;

	private static boolean hasLogin()
	{
		return true;
	}

	public BaseRemoteService(String url)
	{
		this.url = url;
	}

	/**
	 * Parses the reply as a Collection of innerClazz; a null reply, a non-200 status or a parse
	 * failure leaves the result null.
	 */
	protected <T> Collection<T> requestCollection(
			Class<?> collectionClazz,Class<T> innerClazz,String className, String method,
			Object... arguments)
	{

		Collection<T> csln = null;
		try
		{
			String jstring = request(className,method, arguments);
			if (jstring != null)
			{
			    csln = GSONHelper.getInstance().fromJson(jstring,
					    $Gson$Types.newParameterizedTypeWithOwner(null, Collection.class, innerClazz));
			}

		}
		catch (Exception ex)
		{
			PlayerLogWriter.getLogWriter().log(ex);
		}
		return csln;
	}

	/**
	 * Follows the same path as requestCollection but parses into a single clazz instance;
	 * exceptions are logged and give null.
	 */
	protected <T> T requestObject(Class<T> clazz,String className, String method,
			Object... arguments)
	{

		T t = null;

		try
		{
			String jstring = request(className,method, arguments);
			// An empty response is left unparsed
			if (jstring != null && !TextUtils.isEmpty(jstring))
			{
				t = GSONHelper.getInstance().fromJson(jstring, clazz);
			}

		}
		catch (Exception e)
		{
			PlayerLogWriter.getLogWriter().log(e);
		}
		return t;
	}

	/**
	 * Posts responderID=common plus class, method and arguments as a UTF-8 form, where arguments
	 * is the JSON array of the varargs, e.g. (5, "a") becomes [5,"a"]. Returns the body only for
	 * status 200, otherwise null.
	 */
	private String request(String className, String method,
			Object... arguments)
	{
		HttpEntityEnclosingRequestBase httpPost = null;
		AndroidHttpClient httpClient = null;
		String responseString = null;

		try
		{
			String jargs = GSONHelper.getInstance().toJson(arguments);
			List<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("responderID", "common"));
			params.add(new BasicNameValuePair("class", className));
			params.add(new BasicNameValuePair("method", method));
			params.add(new BasicNameValuePair("arguments",jargs));
			httpPost = new HttpPost(this.url);
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			// The user agent is the called class name; a new client is built for each call and
			// closed in the finally block.
			httpClient = AndroidHttpClient.newInstance(className);
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == HttpStatus.SC_OK)
			{
				responseString = EntityUtils.toString(response.getEntity());
			}
		}
		catch (Exception e)
		{
			PlayerLogWriter.getLogWriter().log(e);
		}
		finally
		{
			// Runs on success and on failure; abort releases the connection and close frees the
			// client, each only if it was created before any failure.
			try
			{
				if (httpPost != null)
				{
					httpPost.abort();
				}
				if (httpClient != null)
				{
					httpClient.close();
				}
			}
			catch (Exception ex)
			{
				PlayerLogWriter.getLogWriter().log(ex);
			}
		}

		return responseString;
	}

	/**
	 * Posts params as form fields to url plus urlParmas and parses the reply into type T,
	 * unwrapping a ResponseModel envelope when present. Returns null for a non-200 status, an
	 * empty body, an envelope error or any exception.
	 */
	@SuppressWarnings("deprecation")
	protected <T> T request(Type T, String urlParmas, Map<String, Object> params)
	{
		HttpEntityEnclosingRequestBase httpPost = null;
		AndroidHttpClient httpClient = null;
		String responseString = null;
		try
		{
			List<NameValuePair> p_values = new ArrayList<NameValuePair>();
			if (params != null)
			{
				Set<String> key = params.keySet();
				for (Iterator<String> it = key.iterator(); it.hasNext();)
				{
					String s = it.next();
					Object obj = params.get(s);
					// Strings go in raw and anything else is JSON-encoded, so {id=5, name=a} sends
					// id=5 and name=a, while a list value becomes its JSON array text.
					if (!(obj instanceof String))
					{
						p_values.add(new BasicNameValuePair(s, GSONHelper
								.getInstance().toJson(params.get(s))));
					}
					else
					{
						p_values.add(new BasicNameValuePair(s, (String) params
								.get(s)));
					}
				}
			}

			String urlString = url;
			// Joins the query text without doubling separators: base/api with &a=1 gives
			// base/api?a=1, base/api?x=1 with a=1 gives base/api?x=1&a=1, and base/api? with a=1
			// gives base/api?a=1.
			if(!TextUtils.isEmpty(urlParmas))
			{
				if(urlString.endsWith("?"))
				{
					urlString = urlString+urlParmas;
				}
				else if(urlString.contains("?"))
				{
					if(urlParmas.startsWith("&"))
					{
						urlString = urlString+urlParmas;
					}
					else
					{
						urlString = urlString+"&"+urlParmas;
					}
				}
				else
				{
					if(urlParmas.startsWith("&"))
					{
						urlParmas = urlParmas.substring(1);
						urlString = urlString+"?"+urlParmas;
					}
					else
					{
						urlString = urlString+"?"+urlParmas;
					}
				}
			}
			httpPost = new HttpPost(urlString);
			httpPost.setEntity(new UrlEncodedFormEntity(p_values, HTTP.UTF_8));
			httpClient = AndroidHttpClient.newInstance("android");
			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			if (status.getStatusCode() == HttpStatus.SC_OK)
			{
				responseString = EntityUtils.toString(response.getEntity());

				if (TextUtils.isEmpty(responseString))
				{
					return null;
				}

				JSONObject object = new JSONObject(responseString);

				Object isInterface = object.opt("isInterface");
				Object first = object.opt("first");


				// When first is false the call failed, and the text of fourth becomes the
				// exception message; when first is true, second holds the payload JSON. Without
				// the marker or without first, the whole body is parsed as is.
				if (isInterface != null && "ResponseModel".equals(isInterface.toString()))
				{
					if (first != null )
					{
						// A non-Boolean first throws ClassCastException here, which the catch
						// turns into null.
						if (!(Boolean) first)
						{
							// Both throws end in the catch below, so the caller sees null and the
							// message reaches only the log.
							Object fourth = object.opt("fourth");
							if (fourth == null || "null".equals(fourth))
							{
								throw new Exception("error：后台接口属性first为false，但属性fourth为空值");
							}
							throw new Exception(fourth.toString());
						}
						else
						{
							Object second = object.opt("second");
							if (second == null || "null".equals(second))
							{
								throw new Exception("error：后台接口属性first为true，但属性second为空值");
							}
							responseString = second.toString();
						}
					}

				}
				return GSONHelper.getInstance()
						.fromJson(responseString, T);
			}
		}
		catch (Exception e)
		{
			PlayerLogWriter.getLogWriter().log(e);
			return null;
		}
		finally
		{
			try
			{
				if (httpPost != null)
				{
					httpPost.abort();
				}
				if (httpClient != null)
				{
					httpClient.close();
				}
			}
			catch (Exception ex)
			{
				PlayerLogWriter.getLogWriter().log(ex);
			}

		}
		// Reached for a non-200 status, because the 200 branch always returns.
		return null;
	}

	/**
	 * GET variant of the same unwrap-and-parse logic; returns null at once when url is empty or T
	 * is null.
	 */
	@SuppressWarnings("deprecation")
	protected <T> T request(Type T, String urlParmas)
	{
		HttpEntityEnclosingRequestBase httpPost = null;
		AndroidHttpClient httpClient = null;
		String responseString = null;
		try
		{

			if (TextUtils.isEmpty(this.url) || T == null)
			{
				return null;
			}

			String urlString = url;
			if(!TextUtils.isEmpty(urlParmas))
			{
				if(urlString.endsWith("?"))
				{
					urlString = urlString+urlParmas;
				}
				else if(urlString.contains("?"))
				{
					if(urlParmas.startsWith("&"))
					{
						urlString = urlString+urlParmas;
					}
					else
					{
						urlString = urlString+"&"+urlParmas;
					}
				}
				else
				{
					if(urlParmas.startsWith("&"))
					{
						urlParmas = urlParmas.substring(1);
						urlString = urlString+"?"+urlParmas;
					}
					else
					{
						urlString = urlString+"?"+urlParmas;
					}
				}
			}
			// The client, whose user agent is the query text, is handed to HttpGet, and the string
			// its request returns is treated as the body.
			httpClient = AndroidHttpClient.newInstance(urlParmas);
			HttpGet request = new HttpGet(httpClient);
			responseString = request.request(urlString);

			if (TextUtils.isEmpty(responseString))
			{
				return null;
			}

			JSONObject object = new JSONObject(responseString);

			Object isInterface = object.opt("isInterface");
			Object first = object.opt("first");


			if (isInterface != null && "ResponseModel".equals(isInterface.toString()))
			{
				if (first != null )
				{
					if (!(Boolean) first)
					{
						Object fourth = object.opt("fourth");
						if (fourth == null || "null".equals(fourth))
						{
							throw new Exception("error：后台接口属性first为false，但属性fourth为空值");
						}
						throw new Exception(fourth.toString());
					}
					else
					{
						Object second = object.opt("second");
						if (second == null || "null".equals(second))
						{
							throw new Exception("error：后台接口属性first为true，但属性second为空值");
						}
						responseString = second.toString();
					}
				}

			}
			return GSONHelper.getInstance()
					.fromJson(responseString, T);
		}
		catch (Exception e)
		{
			PlayerLogWriter.getLogWriter().log(e);
			return null;
		}
		finally
		{
			try
			{
				if (httpPost != null)
				{
					httpPost.abort();
				}
				if (httpClient != null)
				{
					httpClient.close();
				}
			}
			catch (Exception ex)
			{
				PlayerLogWriter.getLogWriter().log(ex);
			}

		}
	}
	


	

	/**
	 * Builds a GET URL carrying the same four fields as the form request. Only arguments is
	 * URL-encoded, using the platform default charset; e.g. base/api with class C, method m and
	 * arguments (1) gives base/api?responderID=common&class=C&method=m&arguments=%5B1%5D.
	 */
	protected String GenerateGetRequestUrl(String className,String method, Object... arguments)
	{
		// 先判断是否登录，没有登录就不请求了
		if (!hasLogin())
		{
			return "";
		}

		String jargs = GSONHelper.getInstance().toJson(arguments);
		jargs = URLEncoder.encode(jargs);

		StringBuilder requestPram = new StringBuilder();
		requestPram.append("responderID=common");
		requestPram.append("&class=" + className);
		requestPram.append("&method=" + method);
		requestPram.append("&arguments=" + jargs);
		
		String requestUrl = url;
		// A base URL that already holds a query gets & so the fields extend it instead of starting
		// a second ?.
		if (requestUrl.contains("?"))
		{
			requestUrl += "&";
		}
		else
		{
			requestUrl += "?";
		}

		requestUrl += requestPram.toString();
		
		return requestUrl;
	}
	
	
	
}
