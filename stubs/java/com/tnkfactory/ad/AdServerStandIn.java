/*
 * Each request to /tnk/.ad is decrypted with TnkCore's RC4 key, inflated and read as a
 * PacketParcel. Its t and m headers, joined by a dot, form the call name that answer() dispatches
 * on. The reply goes back the same way, with header p set to 2, or to 11 with the exception
 * message when answering fails. Offers that are ended or unknown get ret_cd 9 on every call except
 * the offer list. Every image path gets the same flat 160x90 PNG, whatever its name.
 */
package com.tnkfactory.ad;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tnkfactory.framework.crypto.Cryptor;
import com.tnkfactory.framework.crypto.DecryptInputStream;
import com.tnkfactory.framework.crypto.EncryptOutputStream;
import com.tnkfactory.framework.crypto.RC4Cryptor;
import com.tnkfactory.framework.vo.ValueObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the offer wall's ad server, for tests and tries on this machine. It speaks the
 * packet protocol of PacketService (RC4 over deflate over a PacketParcel) at /tnk/.ad and answers
 * the calls of ServiceTask from a few plain offers; it also serves the offers' screenshots at
 * /tnk/img/. Point the SDK at it with -Dtnkad.server=http://127.0.0.1:PORT.
 */
public class AdServerStandIn implements HttpHandler {

	private final HttpServer server;
	private final Map<Long, ValueObject> offers = new LinkedHashMap<Long, ValueObject>();
	private final Set<Long> paidInstalls = new HashSet<Long>();
	private final Set<Long> ended = new HashSet<Long>();
	private volatile boolean listed = true;
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private long lastTransaction = 1000;
	private volatile String error = null;

	public static AdServerStandIn start() throws IOException {
		return new AdServerStandIn();
	}

	private AdServerStandIn() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();

		offer(101, "Puzzle Town", "Blocks Inc.", "A", "G", "com.example.puzzletown", "Y", 1);
		offers.get(101L).set("inst_amt", 300);
		offer(102, "Racing Star", "Wheels Co.", "A", "G", "com.example.racingstar", "N", 2);
		offers.get(102L).set("inst_amt", 100);
		offers.get(102L).set("vdo_amt", 50);
		offers.get(102L).set("vdo_url", "102.mp4");
		offer(103, "Survey Club", "Poll Ltd.", "W", "W", base() + "/tnk/web/103", "Y", 0);
		offers.get(103L).set("actn_amt", 200);
		offers.get(103L).set("actn_desc", "Answer the survey");
		for (ValueObject row : offers.values()) {
			// Example for offer 102: 100 + 50 + 0 = 150 points.
			row.set("pnt_amt", row.getInt("inst_amt") + row.getInt("vdo_amt") + row.getInt("actn_amt"));
		}
	}

	private void offer(long appId, String name, String corp, String osType, String marketId, String marketAppId, String free, int badge) {
		ValueObject row = new ValueObject();
		row.set("app_id", appId);
		row.set("app_nm", name);
		row.set("corp_desc", corp);
		row.set("pnt_unit", "P");
		row.set("updt_dt", 0L);
		row.set("free_yn", free);
		row.set("badge_tag", badge);
		// a web offer has no app
		row.set("app_pkg", "W".equals(osType) ? null : marketAppId);
		row.set("os_type", osType);
		row.set("mkt_id", marketId);
		row.set("mkt_app_id", marketAppId);
		row.set("inst_amt", 0);
		row.set("run_amt", 0);
		row.set("actn_amt", 0);
		row.set("vdo_amt", 0);
		offers.put(appId, row);
	}

	/** http://127.0.0.1:PORT */
	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** From now on every packet call fails with this message (null: answer again). */
	public void failWith(String message) {
		error = message;
	}

	/** Ends these offers (none: ends none); they stay listed, and their calls answer ret_cd 9. */
	public synchronized void end(Long... appIds) {
		ended.clear();
		Collections.addAll(ended, appIds);
	}

	/** false: the offer list is sent with its header and no offers. */
	public void listOffers(boolean listed) {
		this.listed = listed;
	}

	/** The calls received, as "service.method appId". */
	public List<String> calls() {
		return calls;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		try {
			if (path.startsWith("/tnk/img/")) {
				byte[] png = image(0xff3498db, 160, 90);
				exchange.sendResponseHeaders(200, png.length);
				exchange.getResponseBody().write(png);
			} else if (path.equals("/tnk/.ad")) {
				answerPacket(exchange);
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
		} finally {
			exchange.close();
		}
	}

	private void answerPacket(HttpExchange exchange) throws IOException {
		Cryptor cryptor = new RC4Cryptor(TnkCore.RC4_KEY);
		PacketParcel request = new PacketParcel();
		PacketParcel reply = new PacketParcel();
		try {
			request.readExternal(new PacketInputStream(new InflaterInputStream(new DecryptInputStream(exchange.getRequestBody(), cryptor.init()))));
			Object answer = answer(request.getHeader("t") + "." + request.getHeader("m"), request.getMessages());
			reply.putHeader("p", 2);
			reply.addMessage(answer);
		} catch (Exception e) {
			reply.putHeader("p", 11);
			reply.addMessage(e.getMessage());
		}
		exchange.sendResponseHeaders(200, 0);
		try {
			DeflaterOutputStream out = new DeflaterOutputStream(new EncryptOutputStream(exchange.getResponseBody(), cryptor.init()));
			reply.writeExternal(new PacketOutputStream(out));
			out.close();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	private synchronized Object answer(String call, List<Object> args) throws IOException {
		Object arg = args.isEmpty() ? null : args.get(0);
		calls.add(call + (arg instanceof Long ? " " + arg : ""));
		if (error != null) {
			throw new IOException(error);
		}
		ValueObject offer = arg instanceof Long && !ended.contains(arg) ? offers.get(arg) : null;
		ValueObject vo = new ValueObject();
		if (call.equals("ad.p.getOfferList")) {
			vo.set("header_msg", "Earn points with today's offers");
			vo.makeList();
			for (ValueObject row : listed ? offers.values() : Collections.<ValueObject>emptyList()) {
				vo.add(row);
			}
		} else if (offer == null) {
			vo.set("ret_cd", 9);
		} else if (call.equals("ad.a.getActionInfo")) {
			vo = copy(offer);
			vo.set("ret_cd", 0);
			vo.set("app_desc", offer.getString("app_nm") + " is a plain sample offer.<br>Try it.");
			vo.set("img_url", base() + "/tnk/img/" + arg + ".png");
			vo.set("inst_payed", paidInstalls.contains(arg) ? "Y" : "N");
			if (Boolean.TRUE.equals(args.get(1))) {
				vo.set("app_img", icon((Long) arg));
			}
		} else if (call.equals("ad.a.getLogoImage")) {
			return icon((Long) arg);
		} else if (call.equals("ad.t.requestAction")) {
			vo.set("ret_cd", 0);
		} else if (call.equals("ad.t.requestPayForInstall")) {
			if (offer.getInt("inst_amt") <= 0) {
				vo.set("ret_cd", 9);
			} else if (!paidInstalls.add((Long) arg)) {
				vo.set("ret_cd", 4);
			} else {
				vo.set("ret_cd", 0);
				vo.set("pay_pnt", offer.getInt("inst_amt"));
				vo.set("actn_id", 0);
				vo.set("tr_id", ++lastTransaction);
				vo.set("app_id", String.valueOf(arg));
			}
		} else {
			throw new IOException("No such call: " + call);
		}
		return vo;
	}

	private static ValueObject copy(ValueObject row) {
		ValueObject vo = new ValueObject();
		vo.fields().putAll(row.fields());
		return vo;
	}

	/** An app's icon: a square in a colour of its own. */
	private static byte[] icon(long appId) throws IOException {
		int[] colors = { 0xffe74c3c, 0xff27ae60, 0xff8e44ad };
		// Example: app 103 gives 103 % 3 = 1, so it gets the second colour.
		return image(colors[(int) (appId % colors.length)], 48, 48);
	}

	private static byte[] image(int argb, int width, int height) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, argb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
