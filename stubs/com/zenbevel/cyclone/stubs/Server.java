// A replacement for the maker's HTTP server (not part of the app): it answers the app's commands
// from its own state and serves files from its own folder; the start and tests run it in-process.
package com.zenbevel.cyclone.stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import static com.zenbevel.cyclone.utils.Constant.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A replacement for the maker's HTTP server, on 127.0.0.1. POST /YYS/mobile/action.do takes
 * {"commandId": N, "object": "<JSON text>"} and answers {"response": {"returnCode": N, "cmd": N,
 * "data": "<JSON text>"}} with the codes of utils/Constant.java (200 and up: success). It keeps
 * users by phone, backups by device and phone, share flags and the newest app version; every GET
 * is a file from its folder (the document the Me tab downloads is put there when missing).
 */
public class Server
{
	/** The document the Me tab downloads, under the folder. */
	public static final String DOCUMENT = "/upload/downs/2016042110360135.doc";

	/** The commands the app sends; others get CMD_ERROR_SERVER. */
	static final List<Integer> COMMANDS = Arrays.asList(101, 102, 103, 106, 107, 109, 110);

	private final File filesDir;
	private HttpServer http;
	private String url;

	private final Map<String, String> nicknames = new HashMap<String, String>();
	private final Map<String, String> headImages = new HashMap<String, String>();
	private final List<JSONObject> backups = new ArrayList<JSONObject>();
	private long lastId;
	private final Set<String> sharing = new HashSet<String>();
	private int newestCode;
	private String newestLog, newestPath;
	private int lastCommand;
	private final Set<Integer> refused = new HashSet<Integer>();

	public Server(File filesDir)
	{
		this.filesDir = filesDir;
		File document = new File(filesDir, DOCUMENT);
		if (!document.exists())
			write(document, "Cyclone controller manual\n");
	}

	/** Starts on any free port; returns the base URL "http://127.0.0.1:PORT". */
	public String start() throws IOException
	{
		return start(0);
	}

	public String start(int port) throws IOException
	{
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/YYS/mobile/action.do", this::action);
		http.createContext("/", this::file);
		http.start();
		url = "http://127.0.0.1:" + http.getAddress().getPort();
		return url;
	}

	public void stop()
	{
		http.stop(0);
	}

	/** The newest version on offer: apps with a lower versionCode get its log and download URL. */
	public synchronized void setNewestVersion(int code, String log, String path)
	{
		newestCode = code;
		newestLog = log;
		newestPath = path;
		File apk = new File(filesDir, path);
		if (!apk.exists())
			write(apk, "Cyclone " + code + "\n");
	}

	/** Registers a user, as a business card (101) and a head image upload (110) would. */
	public synchronized void putUser(String phone, String nickname, String headImage)
	{
		nicknames.put(phone, nickname);
		headImages.put(phone, headImage);
	}

	/** The user's nickname, null when the phone is not registered. */
	public synchronized String getNickname(String phone)
	{
		return nicknames.get(phone);
	}

	/** The user's head image (Base64 text), null if none. */
	public synchronized String getHeadImage(String phone)
	{
		return headImages.get(phone);
	}

	/** The backups of a device by a phone, oldest first: id, createTime and the DeviceRequest fields. */
	public synchronized List<JSONObject> getBackups(String drvice, String phone)
	{
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject backup : backups)
		{
			if (drvice.equals(backup.getString("drvice")) && phone.equals(backup.getString("phone")))
				list.add(backup);
		}
		return list;
	}

	/** The share flag of a device and phone (106 sets it, 107 clears it). */
	public synchronized boolean isSharing(String drvice, String phone)
	{
		return sharing.contains(drvice + "/" + phone);
	}

	/** From now on the command is refused (CMD_ERROR_SERVER), as when the maker's server fails. */
	public synchronized void refuse(int command)
	{
		refused.add(command);
	}

	/** The commandId of the last command posted, 0 before any. */
	public synchronized int getLastCommand()
	{
		return lastCommand;
	}

	private void action(HttpExchange exchange) throws IOException
	{
		JSONObject body = JSON.parseObject(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
		int command = body.getIntValue("commandId");
		JSONObject answer = new JSONObject();
		answer.put("cmd", command);
		synchronized (this)
		{
			lastCommand = command;
			answer(command, JSON.parseObject(body.getString("object")), answer);
		}
		JSONObject response = new JSONObject();
		response.put("response", answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		send(exchange, 200, response.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/** Puts the command's returnCode and data (JSON text) into answer. */
	private void answer(int command, JSONObject request, JSONObject answer) throws IOException
	{
		String phone = request.getString("phone");
		String drvice = request.getString("drvice");
		int code;
		Object data = null;
		if (!COMMANDS.contains(command) || refused.contains(command))
			code = CMD_ERROR_SERVER;
		else if (command == 109)
		{
			boolean newer = request.getIntValue("versionCode") < newestCode;
			code = newer ? CMD_MESSAGE_UPDATE_VERSION : CMD_MESSAGE_UPDATE_VERSION_NO;
			if (newer)
			{
				JSONObject version = new JSONObject();
				version.put("updateLog", newestLog);
				version.put("downloadurl", url + newestPath);
				data = version;
			}
		}
		else if (phone == null || phone.length() == 0)
			code = CMD_ERROR_NOT_PHONE;
		else if (command == 101)
		{
			// The business card comes URL-encoded.
			phone = URLDecoder.decode(phone, "UTF-8");
			nicknames.put(phone, URLDecoder.decode(request.getString("nickName"), "UTF-8"));
			JSONObject login = new JSONObject();
			login.put("headImage", headImages.get(phone));
			data = login;
			code = CMD_MESSAGE_LOGIN;
		}
		else if (command == 110)
		{
			code = nicknames.containsKey(phone) ? CMD_MESSAGE_LOGIN : CMD_ERROR_REGISTRATION;
			if (code == CMD_MESSAGE_LOGIN && request.getString("nickname") != null)
				nicknames.put(phone, request.getString("nickname"));
			if (code == CMD_MESSAGE_LOGIN && request.getString("headImage") != null)
				headImages.put(phone, request.getString("headImage"));
		}
		else if (drvice == null || drvice.length() == 0)
			code = CMD_ERROR_NOT_DRVICE;
		else if (command == 102)
		{
			request.put("id", ++lastId);
			request.put("createTime", System.currentTimeMillis());
			backups.add(request);
			code = CMD_MESSAGE_DRVICEINFO_ADD;
		}
		else if (command == 103)
		{
			// Newest first, one page of numPerPage (pages count from 1).
			List<JSONObject> list = getBackups(drvice, phone);
			List<JSONObject> page = new ArrayList<JSONObject>();
			int per = request.getIntValue("numPerPage");
			int first = (Math.max(request.getIntValue("pageNum"), 1) - 1) * per;
			for (int i = list.size() - 1 - first; i >= 0 && page.size() < per; i--)
				page.add(list.get(i));
			data = page;
			code = CMD_MESSAGE_DRVICEINFO_GETLIST;
		}
		else if (command == 106)
		{
			sharing.add(drvice + "/" + phone);
			code = CMD_MESSAGE_LOCATION_OPEN;
		}
		else
		{
			sharing.remove(drvice + "/" + phone);
			code = CMD_MESSAGE_LOCATION_STOP;
		}
		answer.put("returnCode", code);
		if (data != null)
			answer.put("data", JSON.toJSONString(data));
	}

	private void file(HttpExchange exchange) throws IOException
	{
		File file = new File(filesDir, exchange.getRequestURI().getPath());
		if (!"GET".equals(exchange.getRequestMethod()) || !file.isFile())
			send(exchange, 404, new byte[0]);
		else
			send(exchange, 200, Files.readAllBytes(file.toPath()));
	}

	private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException
	{
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static byte[] read(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void write(File file, String text)
	{
		try
		{
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
	}

	/** Runs by itself: Server [port] [folder]; prints its URL. */
	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		File dir = args.length > 1 ? new File(args[1]) : Files.createTempDirectory("cyclone-server").toFile();
		System.out.println(new Server(dir).start(port));
	}
}
