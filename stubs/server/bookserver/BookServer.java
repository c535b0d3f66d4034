/*
 * Stand-in for the book server that core/API.java names, which cannot be had. It runs on
 * 127.0.0.1 with real logic: users, forgotten-password codes (printed, as if mailed), profiles
 * with photos, comments, a catalogue read from a folder of book files, book, cover and chapter
 * downloads, and the mall, ad and update answers taken from its own settings.
 *
 * Start: java bookserver.BookServer --port 8080 --books DIR [--settings FILE] [key=value ...]
 * Settings: book_mall (1 shows the mall, default 1), ad_show (default 0), either of them also as
 * book_mall.VERSION / ad_show.VERSION for one app version; version and version_no of the newest
 * app, apk (path of its file); recommend (book file names listed first under "recommend").
 * Book files: NAME[.vN].epub|fb2|mobi|txt; N is the book's version (1 when absent).
 */
package bookserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Author;
import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.epub.EpubReader;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.parser.Parser;

public class BookServer implements HttpHandler {
	private static final Pattern BOOK_NAME = Pattern.compile("(.+?)(?:\\.v(\\d+))?\\.(epub|fb2|mobi|txt)", Pattern.CASE_INSENSITIVE);
	/** Chapter ids are book id * CHAPTERS + chapter number, so download_toc needs the id alone. */
	private static final int CHAPTERS = 1000;

	private final File myBooks;
	private final Properties mySettings;
	private HttpServer myServer;
	private final Map<String, User> myUsers = new LinkedHashMap<String, User>();
	private final List<Map<String, Object>> myComments = new ArrayList<Map<String, Object>>();
	private final Map<String, Integer> myIds = new HashMap<String, Integer>();
	private final Map<Integer, Integer> myDownloads = new HashMap<Integer, Integer>();
	private final Map<String, String> myPhones = new LinkedHashMap<String, String>();
	private final Map<File, Entry> myEntries = new HashMap<File, Entry>();
	private final SecureRandom myRandom = new SecureRandom();

	private static class User {
		int id;
		String username, password, nickname, phone = "", email = "", device, code;
		byte[] photo;
	}

	/** One book of the folder, read when its file is first seen or has changed. */
	private static class Entry {
		int id, version;
		long stamp;
		File file;
		String key, format, title, author = "", category = "其他", coverExt = "";
	}

	private BookServer(File books, Properties settings) {
		myBooks = books;
		mySettings = settings == null ? new Properties() : settings;
	}

	public static BookServer start(int port, File books, Properties settings) throws IOException {
		BookServer server = new BookServer(books, settings);
		server.myServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.myServer.createContext("/", server);
		server.myServer.setExecutor(Executors.newCachedThreadPool());
		server.myServer.start();
		System.out.println("[book server] http://127.0.0.1:" + server.myServer.getAddress().getPort() + "/ books in " + books.getAbsolutePath());
		return server;
	}

	public void stop() {
		myServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = 8080;
		File books = new File("books");
		Properties settings = new Properties();
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("--port")) {
				port = Integer.parseInt(args[++i]);
			} else if (args[i].equals("--books")) {
				books = new File(args[++i]);
			} else if (args[i].equals("--settings")) {
				Reader in = new InputStreamReader(new FileInputStream(args[++i]), "UTF-8");
				settings.load(in);
				in.close();
			} else if (args[i].contains("=")) {
				int n = args[i].indexOf('=');
				settings.setProperty(args[i].substring(0, n), args[i].substring(n + 1));
			}
		}
		start(port, books, settings);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = params(ex);
			String root = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
			if (path.startsWith("/files/") || path.endsWith("/download_toc")) {
				byte[] data;
				synchronized (this) {
					data = content(path, p);
				}
				String type = path.endsWith("/download_toc") ? "text/html; charset=utf-8" : URLConnection.guessContentTypeFromName(path);
				if (data == null)
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				else
					send(ex, 200, type == null ? "application/octet-stream" : type, data);
			} else {
				String json;
				synchronized (this) {
					json = api(path.substring(path.lastIndexOf('/') + 1), p, root);
				}
				if (json == null)
					send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
				else
					send(ex, 200, "application/json; charset=utf-8", json.getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		} finally {
			ex.close();
		}
	}

	private String api(String name, Map<String, String> p, String root) throws Exception {
		String username = get(p, "username");
		User u = myUsers.get(username);
		if (name.equals("reg_user")) {
			if (username.length() < 6 || username.length() > 50 || get(p, "password").equals(""))
				return reply(0, "用户名6-50个字符，密码不能为空！");
			if (u != null)
				return reply(0, "该用户名已被注册！");
			u = new User();
			u.id = myUsers.size() + 1;
			u.username = username;
			u.password = hash(get(p, "password"));
			u.nickname = get(p, "nickname");
			u.device = get(p, "deviceId");
			myUsers.put(username, u);
			return reply(1, "注册成功！", "id", u.id);
		} else if (name.equals("login_user")) {
			if (u == null || !u.password.equals(hash(get(p, "password"))))
				return reply(0, "用户名或密码错误！");
			return reply(1, "登录成功！", "id", u.id, "username", u.username, "nickname", u.nickname,
					"photo", photoUrl(u, root), "phone", u.phone, "email", u.email);
		} else if (name.equals("forget_password")) {
			if (u == null || u.email.equals("") || !u.email.equalsIgnoreCase(get(p, "email")))
				return reply(0, "用户名与邮箱不符！", "username", username, "code", "");
			u.code = String.format("%06d", myRandom.nextInt(1000000));
			System.out.println("[book server] mail to " + u.email + ": password code for " + u.username + ": " + u.code);
			// the code goes by "mail" only, never in the reply
			return reply(1, "验证码已发送到您的邮箱！", "username", u.username, "code", "");
		} else if (name.equals("validate_forget_password")) {
			if (u == null || u.code == null || !u.code.equals(get(p, "code")))
				return reply(0, "验证码错误！");
			if (get(p, "new_password").equals(""))
				return reply(0, "新密码不能为空！");
			u.password = hash(get(p, "new_password"));
			u.code = null;
			return reply(1, "密码已重置，请重新登录！");
		} else if (name.equals("update_password")) {
			if (u == null || !u.password.equals(hash(get(p, "old_password"))))
				return reply(0, "旧密码错误！");
			if (get(p, "new_password").equals(""))
				return reply(0, "新密码不能为空！");
			u.password = hash(get(p, "new_password"));
			return reply(1, "密码修改成功！");
		} else if (name.equals("save_user_info")) {
			if (u == null)
				return reply(0, "用户不存在！");
			u.nickname = get(p, "nickname");
			u.phone = get(p, "phone");
			u.email = get(p, "email");
			if (!get(p, "photo").equals(""))
				u.photo = Base64.getMimeDecoder().decode(get(p, "photo"));
			return reply(1, "保存成功！", "id", u.id, "photo", photoUrl(u, root));
		} else if (name.equals("post_comment")) {
			User author = userById(number(get(p, "user_id")));
			Entry book = entry(number(get(p, "book_id")));
			if (author == null)
				return reply(0, "请先登录！");
			if (book == null)
				return reply(0, "图书不存在！");
			if (get(p, "content").trim().length() < 6)
				return reply(0, "评论太短！");
			Map<String, Object> c = map("id", myComments.size() + 1, "book_id", book.id, "user_id", author.id,
					"nickname", author.nickname, "content", get(p, "content").trim(), "pid", number(get(p, "pid")),
					"time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			myComments.add(c);
			return reply(1, "评论成功！", "comment", c);
		} else if (name.equals("book_mall") || name.equals("ad_show")) {
			String value = setting(name + "." + get(p, "app_version"), setting(name, name.equals("book_mall") ? "1" : "0"));
			return reply(value.equals("1") ? 1 : 0, "");
		} else if (name.equals("soft_update_info")) {
			File apk = apk();
			int versionNo = number(setting("version_no", "0"));
			return reply(apk != null && versionNo > 0 ? 1 : 0, "", "version", setting("version", ""),
					"version_no", versionNo, "file_path", apk == null ? "" : root + "files/apk/" + apk.getName());
		} else if (name.equals("savePhoneState")) {
			myPhones.put(get(p, "deviceId"), p.toString());
			System.out.println("[book server] phone state " + p);
			return reply(1, "", "devices", myPhones.size());
		} else if (name.equals("book_list")) {
			return bookList(p, root);
		} else if (name.equals("book_toc")) {
			Entry e = entry(number(get(p, "id")));
			if (e == null)
				return reply(0, "图书不存在！");
			List<Object> items = new ArrayList<Object>();
			List<TOCReference> chapters = chapters(e);
			for (int i = 0; i < chapters.size(); i++) {
				int id = e.id * CHAPTERS + i + 1;
				items.add(map("id", id, "bid", e.id, "title", chapters.get(i).getTitle(),
						"url", root + "webapp4ios_v1/download_toc?id=" + id));
			}
			return reply(1, "", "items", items);
		}
		return null;
	}

	/** The catalogue for the mall pages: order recommend|downloads|title, category, q (title or author). */
	private String bookList(Map<String, String> p, String root) {
		final String order = get(p, "order");
		String category = get(p, "category"), q = get(p, "q").toLowerCase();
		final List<String> recommended = Arrays.asList(setting("recommend", "").split("\\s*,\\s*"));
		List<Entry> books = catalogue();
		TreeSet<String> categories = new TreeSet<String>();
		List<Entry> found = new ArrayList<Entry>();
		for (Entry e : books) {
			categories.add(e.category);
			if ((category.equals("") || e.category.equals(category))
					&& (e.title.toLowerCase().contains(q) || e.author.toLowerCase().contains(q)))
				found.add(e);
		}
		Collections.sort(found, new Comparator<Entry>() {
			@Override
			public int compare(Entry a, Entry b) {
				int n = 0;
				if (order.equals("downloads"))
					n = downloads(b.id) - downloads(a.id);
				else if (order.equals("recommend"))
					n = place(recommended, a) - place(recommended, b);
				return n != 0 ? n : a.title.compareTo(b.title);
			}
		});
		List<Object> items = new ArrayList<Object>();
		for (Entry e : found) {
			List<Object> comments = new ArrayList<Object>();
			for (Map<String, Object> c : myComments)
				if (c.get("book_id").equals(e.id))
					comments.add(c);
			items.add(map("id", e.id, "title", e.title, "author", e.author, "category", e.category, "version", e.version,
					"cover", e.coverExt.equals("") ? "" : root + "files/cover/" + e.id + "." + e.coverExt,
					"file", root + "files/book/" + e.id + "." + e.format, "size", e.file.length(),
					"downloads", downloads(e.id), "comments", comments));
		}
		return reply(1, "", "items", items, "categories", new ArrayList<String>(categories));
	}

	/** Files: book, cover, photo, apk; and a chapter page by its id. Null when there is none. */
	private byte[] content(String path, Map<String, String> p) {
		try {
			if (path.endsWith("/download_toc")) {
				int id = number(get(p, "id"));
				return chapters(entry(id / CHAPTERS)).get(id % CHAPTERS - 1).getResource().getData();
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			int id = number(name.replaceAll("\\..*", ""));
			if (path.startsWith("/files/book/")) {
				Entry e = entry(id);
				myDownloads.put(e.id, downloads(e.id) + 1);
				return Files.readAllBytes(e.file.toPath());
			} else if (path.startsWith("/files/cover/")) {
				return epub(entry(id).file).getCoverImage().getData();
			} else if (path.startsWith("/files/photo/")) {
				return userById(id).photo;
			} else if (path.startsWith("/files/apk/") && apk() != null && apk().getName().equals(name)) {
				return Files.readAllBytes(apk().toPath());
			}
		} catch (Exception e) {
			System.out.println("[book server] no " + path + "?" + p + ": " + e);
		}
		return null;
	}

	/** Reads the folder; of the files of one book (NAME.vN) the highest version counts. */
	private List<Entry> catalogue() {
		Map<String, Entry> books = new TreeMap<String, Entry>();
		File[] files = myBooks.listFiles();
		for (File f : files == null ? new File[0] : files) {
			Matcher m = BOOK_NAME.matcher(f.getName());
			if (!f.isFile() || !m.matches())
				continue;
			Entry e = myEntries.get(f);
			if (e == null || e.stamp != f.lastModified()) {
				e = read(f, m);
				myEntries.put(f, e);
			}
			Entry other = books.get(e.key);
			if (other == null || other.version < e.version)
				books.put(e.key, e);
		}
		for (Entry e : books.values()) {
			if (!myIds.containsKey(e.key))
				myIds.put(e.key, myIds.size() + 1);
			e.id = myIds.get(e.key);
		}
		return new ArrayList<Entry>(books.values());
	}

	private Entry read(File f, Matcher m) {
		Entry e = new Entry();
		e.file = f;
		e.stamp = f.lastModified();
		e.format = m.group(3).toLowerCase();
		e.key = m.group(1) + "." + e.format;
		e.version = m.group(2) == null ? 1 : Integer.parseInt(m.group(2));
		e.title = m.group(1);
		try {
			if (e.format.equals("epub")) {
				Book book = epub(f);
				e.title = book.getTitle();
				List<String> names = new ArrayList<String>();
				for (Author a : book.getMetadata().getAuthors())
					names.add((a.getFirstname() + " " + a.getLastname()).trim());
				e.author = String.join(", ", names);
				if (!book.getMetadata().getSubjects().isEmpty())
					e.category = book.getMetadata().getSubjects().get(0);
				if (book.getCoverImage() != null)
					e.coverExt = book.getCoverImage().getHref().replaceAll(".*\\.", "").toLowerCase();
			} else if (e.format.equals("fb2")) {
				Document d = Jsoup.parse(new FileInputStream(f), null, "", Parser.xmlParser());
				e.title = d.select("title-info > book-title").text();
				e.author = String.join(" ", d.select("title-info > author > *").eachText());
				if (!d.select("title-info > genre").isEmpty())
					e.category = d.select("title-info > genre").first().text();
			}
		} catch (Exception ex) {
			System.out.println("[book server] cannot read " + f + ": " + ex);
		}
		if (e.title == null || e.title.equals(""))
			e.title = m.group(1);
		return e;
	}

	private static Book epub(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return new EpubReader().readEpub(in);
		} finally {
			in.close();
		}
	}

	/** The chapters of an epub, from its contents or else its spine; other formats have none. */
	private List<TOCReference> chapters(Entry e) throws IOException {
		List<TOCReference> list = new ArrayList<TOCReference>();
		if (!e.format.equals("epub"))
			return list;
		Book book = epub(e.file);
		addChapters(book.getTableOfContents().getTocReferences(), list);
		if (list.isEmpty())
			for (SpineReference s : book.getSpine().getSpineReferences())
				list.add(new TOCReference(s.getResource().getTitle() == null ? "第" + (list.size() + 1) + "章"
						: s.getResource().getTitle(), s.getResource()));
		return list;
	}

	private static void addChapters(List<TOCReference> refs, List<TOCReference> list) {
		for (TOCReference r : refs) {
			if (r.getResource() != null)
				list.add(r);
			addChapters(r.getChildren(), list);
		}
	}

	private Entry entry(int id) {
		for (Entry e : catalogue())
			if (e.id == id)
				return e;
		return null;
	}

	private User userById(int id) {
		for (User u : myUsers.values())
			if (u.id == id)
				return u;
		return null;
	}

	private static int place(List<String> names, Entry e) {
		int n = names.indexOf(e.file.getName());
		return n < 0 ? Integer.MAX_VALUE : n;
	}

	private int downloads(int id) {
		Integer n = myDownloads.get(id);
		return n == null ? 0 : n;
	}

	private File apk() {
		File f = new File(setting("apk", ""));
		return f.isFile() ? f : null;
	}

	private String setting(String name, String def) {
		return mySettings.getProperty(name, def).trim();
	}

	private static String photoUrl(User u, String root) {
		return u.photo == null ? "" : root + "files/photo/" + u.id + ".jpg";
	}

	private static String get(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v;
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String hash(String password) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")))
			b.append(String.format("%02x", x));
		return b.toString();
	}

	/** The query and, for a POST, the form body. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int n = pair.indexOf('=');
			if (n > 0)
				p.put(URLDecoder.decode(pair.substring(0, n), "UTF-8"), URLDecoder.decode(pair.substring(n + 1), "UTF-8"));
		}
		return p;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// the mall pages are loaded from files and ask from there
		ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		OutputStream out = ex.getResponseBody();
		out.write(data);
		out.close();
	}

	private static String reply(int status, String msg, Object... more) {
		Map<String, Object> m = map("status", status, "msg", msg);
		m.putAll(map(more));
		return json(m);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i].toString(), kv[i + 1]);
		return m;
	}

	private static String json(Object v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof Number || v instanceof Boolean) {
			b.append(v);
		} else if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				b.append(b.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			b.append(b.length() == 0 ? "{}" : "}");
		} else if (v instanceof Collection) {
			for (Object o : (Collection<?>) v)
				b.append(b.length() == 0 ? "[" : ",").append(json(o));
			b.append(b.length() == 0 ? "[]" : "]");
		} else {
			b.append('"');
			for (char c : String.valueOf(v).toCharArray()) {
				if (c == '"' || c == '\\')
					b.append('\\').append(c);
				else if (c < 0x20 || c == '\u2028' || c == '\u2029')
					b.append(String.format("\\u%04x", (int) c));
				else
					b.append(c);
			}
			b.append('"');
		}
		return b.toString();
	}
}
