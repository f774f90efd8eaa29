/*
 * Sends method-style requests to the ad server and returns the decoded reply. invoke first asks
 * the ConcurrentInvokeControl whether the target and method pair may run, marks it, and always
 * clears the mark afterwards. invokeInternal picks a URL from urlMap, writes a
 * header-plus-messages PacketParcel through deflate and then RC4 encryption, and reads the reply
 * back through decryption and then inflation. The constructor fills urlMap, which getServiceUrl
 * needs. invokeHttp is a separate plain GET that returns the response body as text.
 */
package com.tnkfactory.ad;

import com.tnkfactory.framework.crypto.Cryptor;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.EncryptOutputStream;
import com.tnkfactory.framework.crypto.RC4Cryptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.KeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.NoSuchPaddingException;

class PacketService {

	private static final int REQUEST_CONNECT_TIMEOUT = 10000;
	private static final int REQUEST_READ_TIMEOUT = 60000;
	
	public static String VIDEO_URL = "https://ap.adserver.example/tnk/vdo/";
	protected SessionInfo sessionInfo = null;
	protected ConcurrentInvokeControl cic = null;

	protected Map<String, String> urlMap = null;
	
	PacketService(SessionInfo sessionInfo, ConcurrentInvokeControl cic) {
		this.sessionInfo = sessionInfo;
		this.cic = cic;

		initServiceUrl();
	}

	
	/**
	 * Appends serviceUrl to a fixed base and reads the whole body, ending each line with "\n",
	 * including the last one. It returns null on any failure. This path does not go through
	 * serverUrl, so the tnkad.server property has no effect on it.
	 */
	public String invokeHttp(String serviceUrl, String charset) {
		StringBuilder buf = new StringBuilder();
		BufferedReader reader = null;
		try {
			URL url = new URL("https://ap.adserver.example/tnk" + serviceUrl);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
			conn.setReadTimeout(REQUEST_READ_TIMEOUT);
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
			String line;
			while ((line = reader.readLine()) != null) {
				buf.append(line).append("\n");
			}
			return buf.toString();
		} catch (Exception e) {
			Logger.e("invokeHttp() error " + e.toString());
			return null;
		} finally {
			if (reader != null) {
				try { reader.close(); } catch (IOException e) {}
			}
		}
	}
	
	public Object invoke(String targetId, String reqMethod, Object[] args) {
		return invoke(targetId, reqMethod, args, null);
	}
	
	/**
	 * When cic.checkInvoke returns true, the method returns null without contacting the server.
	 * Otherwise the pair is marked, and the finally block clears it on success and on failure
	 * alike. A PacketException is rethrown unchanged, and any other exception is wrapped as
	 * "Request failed." with its cause.
	 */
	public Object invoke(String targetId, String reqMethod, Object[] args, Map<String, Object> opt) {
		if (cic.checkInvoke(targetId, reqMethod)) {
			return null;
		}
		try {
			cic.markInvoke(targetId, reqMethod);
			return invokeInternal(targetId, reqMethod, args, opt);
		} catch (PacketException e) {
			throw e;
		} catch (Exception e) {
			Logger.e("invoke() error " + e.toString());
			throw new PacketException("Request failed.", e);
		} finally {
			cic.clearInvoke(targetId, reqMethod);
		}
	}
	
	private Object invokeInternal(String targetId, String reqMethod, Object[] args, Map<String, Object> opt) 
	throws IOException, ClassNotFoundException, NoSuchAlgorithmException, NoSuchPaddingException, KeyException {
		URL url = new URL(getServiceUrl(targetId));
		URLConnection conn = url.openConnection();

		conn.setConnectTimeout(REQUEST_CONNECT_TIMEOUT);
		conn.setReadTimeout(REQUEST_READ_TIMEOUT);
		
		conn.setDoOutput(true);
		
		Cryptor cryptor = new RC4Cryptor(TnkCore.RC4_KEY);
		EncryptOutputStream cos = new EncryptOutputStream(conn.getOutputStream(), cryptor.init());
		// Data is written parcel, then deflater, then cipher, then connection, so it is compressed
		// before it is encrypted. The reply side below unwraps in the reverse order.
		DeflaterOutputStream dos = new DeflaterOutputStream(cos); 

		PacketParcel outPcl = new PacketParcel();
		outPcl.putHeader("p", 1);
		outPcl.putHeader("t", targetId); // service id
		outPcl.putHeader("m", reqMethod); // service method
		String applicationId = sessionInfo.applicationId;
		// The override value must be a String. Dashes are stripped, so "ab-cd-ef" becomes
		// "abcdef", and an override without dashes is sent unchanged.
		if (opt != null && opt.containsKey(Constants.Params.OVERRIDE_APP_ID)) {
			applicationId = (String)opt.get(Constants.Params.OVERRIDE_APP_ID);
			applicationId = applicationId.replaceAll("-", "");
		}
		outPcl.putHeader("a", applicationId); // application id
		outPcl.putHeader("i", sessionInfo.udid);
		outPcl.putHeader("u", sessionInfo.deviceId);
		outPcl.putHeader("d", sessionInfo.mdid); // mdid
		outPcl.putHeader("v", sessionInfo.appVersion); // app version
		if (sessionInfo.mediaUserName != null)
			outPcl.putHeader("n", sessionInfo.mediaUserName); // media user name
		outPcl.putHeader("r", sessionInfo.rootYn); // root yn
		outPcl.putHeader("k", Constants.VERSION_NUMBER); // sdk version
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				outPcl.addMessage(args[i]);
			}
		}
		outPcl.writeExternal(new PacketOutputStream(dos));
		// Closing the deflater flushes its final block and closes the request stream. This must
		// happen before getInputStream, otherwise the server never receives a complete body.
		dos.close();
		
		DecryptInputStream cis = new DecryptInputStream(conn.getInputStream(), cryptor.init());
		InflaterInputStream dis = new InflaterInputStream(cis);
		PacketParcel inPcl = new PacketParcel();
		inPcl.readExternal(new PacketInputStream(dis));
		dis.close();
		
		int pType = inPcl.getIntHeader("p");
		// type 11 marks an error response whose message is the error text
		if (pType == 11) {
			String msg = String.valueOf(inPcl.getMessage()); 
			throw new PacketException(msg);
		}
		
		return inPcl.getMessage();
	}

	/**
	 * "*" is the fallback used by getServiceUrl for any target id that has no entry of its own.
	 */
	private void initServiceUrl() {
		urlMap = new HashMap<String, String>();

		urlMap.put("*", "https://ap.adserver.example/tnk/.ad");

		// 광고서버 URL 
		urlMap.put("ad.h", "https://api.adserver.example/tnk/.ad");
		urlMap.put("ad.z", "https://api.adserver.example/tnk/.ad");
		urlMap.put("ad.at", "https://api.adserver.example/tnk/.ad");
		urlMap.put("pushcash.Members", "https://api.adserver.example/tnk/.ad");
		urlMap.put("pushcash.PushManager", "https://api.adserver.example/tnk/.ad");
		urlMap.put("pushcash.RewardManager", "https://api.adserver.example/tnk/.ad");
		
	}
	
	/**
	 * For example, "ad.z" maps to the api host, while an unlisted id such as "ad.x" falls back to
	 * the "*" entry. Either result then passes through serverUrl.
	 */
	private String getServiceUrl(String targetId) {
		String svcUrl = urlMap.get(targetId); 
		if (svcUrl == null) {
			svcUrl = urlMap.get("*");
		}
		return serverUrl(svcUrl);
	}

	/**
	 * The URL with its scheme and host replaced by the system property tnkad.server (for example
	 * http://127.0.0.1:8080); without it, the URL as it is.
	 */
	static String serverUrl(String url) {
		String server = System.getProperty("tnkad.server");
		if (server == null) {
			return url;
		}
		return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
	}
}
