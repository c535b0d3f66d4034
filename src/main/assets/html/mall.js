/* The book mall pages: the catalogue comes from the book server, whose root paramStorage hands
 * over; downloads, reading, comments and the page cache go through the activity's WebApp. */
var root = paramStorage.getParam("api_root");
var userId = WebApp.getUserId();
var books = {}, chapters = [], reading = null, pid = 0;

window.onerror = function (msg, src, line) { WebApp.jsoutput(msg + " (" + src + ":" + line + ")"); };
window.onhashchange = route;

function esc(s) {
	return String(s).replace(/[&<>"']/g, function (c) { return "&#" + c.charCodeAt(0) + ";"; });
}

function get(path, done) {
	var x = new XMLHttpRequest();
	x.open("GET", root + path);
	x.onload = function () { WebApp.hideProcessDialog(); done(JSON.parse(x.responseText)); };
	x.onerror = function () { WebApp.hideProcessDialog(); WebApp.showToastMessage("无法连接服务器！"); };
	x.send();
}

/* Shows the cached list at once, then the server's. */
function loadList(title, query, cache) {
	WebApp.updateWebTitle(title);
	var text = cache ? WebApp.getCache(cache) : "";
	if (text) showList(JSON.parse(text));
	get("webapp4android_v3/book_list?device=" + encodeURIComponent(WebApp.getPhoneDeviceId()) + "&" + query, function (data) {
		if (cache) WebApp.saveCache(cache, JSON.stringify(data));
		showList(data);
	});
}

function cover(b) {
	return b.cover ? '<img src="' + esc(b.cover) + '">' : '<span class="nocover">' + esc(b.title.charAt(0)) + '</span>';
}

function showList(data) {
	var html = "";
	for (var i = 0; i < data.items.length; i++) {
		var b = data.items[i];
		books[b.id] = b;
		html += '<div class="book" onclick="location.hash=\'book' + b.id + '\'">' + cover(b) + '<b>' + esc(b.title)
			+ '</b><br>' + esc(b.author) + ' · ' + esc(b.category) + '<br>下载 ' + b.downloads + ' 次 · 评论 ' + b.comments.length + '</div>';
	}
	document.getElementById("list").innerHTML = html || "<p>没有找到图书</p>";
	if (window.listed) listed(data);
	route();
}

/* "#bookID" shows a book; going back in the history returns to the list. */
function route() {
	var m = /^#book(\d+)$/.exec(location.hash), b = m ? books[m[1]] : null;
	document.getElementById("list").style.display = b ? "none" : "";
	document.getElementById("detail").style.display = b ? "" : "none";
	if (!b) {
		WebApp.hideUiBackButton();
		return;
	}
	WebApp.showUiBackButton();
	document.getElementById("detail").innerHTML = '<a onclick="if (!WebApp.goBack()) history.back()">返回</a>'
		+ '<div class="book">' + cover(b) + '<b>' + esc(b.title) + '</b><br>' + esc(b.author) + '<br>第 ' + b.version + ' 版</div>'
		+ '<p id="action"></p><h4>目录</h4><div id="toc" class="toc">加载中...</div><h4>评论</h4><div id="comments"></div>'
		+ (userId > 0 ? '<textarea id="content" rows="3"></textarea><br><button onclick="sendComment(' + b.id + ')">发表评论</button>'
			: '<a onclick="WebApp.toLoginActivityFromComment()">登录后评论</a>');
	showAction(b);
	showComments(b);
	get("webapp4ios_v1/book_toc?id=" + b.id, function (data) {
		chapters = data.items || [];
		var html = "";
		for (var i = 0; i < chapters.length; i++)
			html += '<a onclick="openChapter(' + i + ')">' + esc(chapters[i].title) + '</a>';
		document.getElementById("toc").innerHTML = html || "无在线目录";
	});
}

function showAction(b) {
	var d = WebApp.getBookDetail(String(b.id));
	reading = d ? JSON.parse(d) : null;
	document.getElementById("action").innerHTML = reading ? '<button onclick="WebApp.openBook(String(reading.book_id), reading.localfile)">阅读</button>'
		: '<button onclick="download(' + b.id + ')">下载</button> <span id="p' + b.id + '"></span>';
}

function download(id) {
	var b = books[id];
	WebApp.DownloadBook(String(b.id), b.title, b.file, b.cover, b.author, "0", String(b.version));
	document.getElementById("p" + id).textContent = "0%";
}

function openChapter(i) {
	WebApp.openToc(String(chapters[i].id), String(chapters[i].bid), chapters[i].url);
}

/* Called by the activity while a book downloads. */
function updateProcess(id, process) {
	var e = document.getElementById("p" + id);
	if (e) e.textContent = process + "%";
	if (process >= 100 && books[id])
		setTimeout(function () { if (document.getElementById("action")) showAction(books[id]); }, 1000);
}

function showComments(b) {
	var html = "";
	for (var i = 0; i < b.comments.length; i++) {
		var c = b.comments[i];
		html += '<p><b>' + esc(c.nickname) + '</b> ' + esc(c.time) + (c.pid ? ' 回复 #' + c.pid : '') + ' <a onclick="pid=' + c.id
			+ '">回复</a><br>#' + c.id + ' ' + esc(c.content) + '</p>';
	}
	document.getElementById("comments").innerHTML = html || "<p>还没有评论</p>";
}

function sendComment(id) {
	WebApp.postComment(String(id), String(userId), document.getElementById("content").value, String(pid));
}

/* Called by the activity with the server's reply to a comment. */
function frontComment(reply) {
	var r = JSON.parse(reply), b = r.comment ? books[r.comment.book_id] : null;
	if (r.status != 1) {
		WebApp.showToastMessage(r.msg);
		return;
	}
	pid = 0;
	if (!b) return;
	b.comments.push(r.comment);
	showComments(b);
	document.getElementById("content").value = "";
}

/* Called by the activity after a login. */
function setUserId(id) {
	userId = id;
	route();
}
