// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.formats;

import com.telvavo.sunshinereader.fbreader.bookmodel.BookModel;
import com.telvavo.sunshinereader.fbreader.bookmodel.TOCTree;
import com.telvavo.sunshinereader.zlibrary.core.filesystem.ZLPhysicalFile;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.SpineReference;
import nl.siegmann.epublib.domain.TOCReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.parser.Parser;
import org.jsoup.select.NodeTraversor;
import org.jsoup.select.NodeVisitor;

/**
 * Reads epub (epublib), fb2 (XML), mobi (PalmDOC records, plain or LZ77-compressed, with EXTH
 * title, authors and cover), html (jsoup) and plain text into a BookModel. Where the file has no
 * contents of its own, headings (h1-h3, or chapter lines of a text file) make them.
 */
public abstract class BookFormats {
	private static final Pattern CHAPTER_LINE = Pattern.compile(
			"^\\s*(第[0-9０-９零〇一二三四五六七八九十百千万]+[章节回卷]|chapter\\s+\\w+)", Pattern.CASE_INSENSITIVE);

	public static void read(ZLPhysicalFile file, BookModel model) throws IOException {
		final byte[] data = readAll(file);
		final List<int[]> headings = new ArrayList<int[]>();
		final String format = detect(file.getExtension(), data);
		if ("epub".equals(format)) {
			readEpub(data, model, headings);
		} else if ("fb2".equals(format)) {
			readFb2(data, model);
		} else if ("mobi".equals(format)) {
			readMobi(data, model, headings);
		} else if ("html".equals(format)) {
			final Document doc = Jsoup.parse(new ByteArrayInputStream(data), null, "");
			model.Title = doc.title();
			addHtml(model, doc.body(), "", null, headings);
		} else {
			readText(data, model, headings);
		}
		if (model.Title != null && model.Title.trim().length() == 0) {
			model.Title = null;
		}
		if (!model.TOCTree.hasChildren()) {
			final TOCTree[] last = new TOCTree[4];
			for (int[] heading : headings) {
				TOCTree parent = model.TOCTree;
				for (int level = heading[0] - 1; level > 0 && parent == model.TOCTree; --level) {
					parent = last[level] != null ? last[level] : parent;
				}
				last[heading[0]] = new TOCTree(parent);
				last[heading[0]].setText(model.Paragraphs.get(heading[1]));
				last[heading[0]].setReference(heading[1]);
				Arrays.fill(last, heading[0] + 1, last.length, null);
			}
		}
	}

	/** By the file's extension; for another extension, by its first bytes. */
	private static String detect(String extension, byte[] data) throws IOException {
		if (extension.matches("epub|fb2|mobi|txt")) {
			return extension;
		} else if (extension.matches("prc|azw")) {
			return "mobi";
		} else if (extension.matches("html?|xhtml")) {
			return "html";
		}
		final String head = new String(data, 0, Math.min(data.length, 1024), "ISO-8859-1");
		if (head.startsWith("PK")) {
			return "epub";
		} else if (head.length() >= 68 && head.substring(60, 68).matches("BOOKMOBI|TEXtREAd")) {
			return "mobi";
		} else if (head.toLowerCase().contains("<fictionbook")) {
			return "fb2";
		} else if (head.toLowerCase().contains("<html")) {
			return "html";
		}
		return "txt";
	}

	private static byte[] readAll(ZLPhysicalFile file) throws IOException {
		final InputStream in = new FileInputStream(file.getPath());
		try {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private static void readText(byte[] data, BookModel model, List<int[]> headings) {
		String text;
		try {
			text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(data)).toString();
		} catch (CharacterCodingException e) {
			text = new String(data, Charset.forName("GBK"));
		}
		for (String line : text.replace("\uFEFF", "").split("\r\n|\r|\n")) {
			final int index = model.addParagraph(line);
			if (index >= 0 && line.length() < 60 && CHAPTER_LINE.matcher(line).find()) {
				headings.add(new int[] { 1, index });
			}
		}
	}

	private static void readEpub(byte[] data, BookModel model, List<int[]> headings) throws IOException {
		final nl.siegmann.epublib.domain.Book book =
				new nl.siegmann.epublib.epub.EpubReader().readEpub(new ByteArrayInputStream(data));
		model.Title = book.getTitle();
		for (nl.siegmann.epublib.domain.Author author : book.getMetadata().getAuthors()) {
			model.Authors.add((author.getFirstname() + " " + author.getLastname()).trim());
		}
		if (book.getCoverImage() != null) {
			model.Cover = book.getCoverImage().getData();
		}
		final Map<String, Integer> anchors = new HashMap<String, Integer>();
		for (SpineReference reference : book.getSpine().getSpineReferences()) {
			final Resource resource = reference.getResource();
			anchors.put(resource.getHref(), model.Paragraphs.size());
			addHtml(model, Jsoup.parse(new ByteArrayInputStream(resource.getData()), null, "").body(),
					resource.getHref(), anchors, headings);
		}
		addEpubContents(model.TOCTree, book.getTableOfContents().getTocReferences(), anchors);
	}

	private static void addEpubContents(TOCTree parent, List<TOCReference> references, Map<String, Integer> anchors) {
		for (TOCReference reference : references) {
			Integer index = anchors.get(reference.getCompleteHref());
			if (index == null && reference.getResource() != null) {
				index = anchors.get(reference.getResource().getHref());
			}
			final TOCTree tree = new TOCTree(parent);
			tree.setText(reference.getTitle());
			if (index != null) {
				tree.setReference(index);
			}
			addEpubContents(tree, reference.getChildren(), anchors);
		}
	}

	/** Adds the block texts of an html body as paragraphs, noting element ids and headings. */
	private static void addHtml(final BookModel model, Element body, final String href,
			final Map<String, Integer> anchors, final List<int[]> headings) {
		final StringBuilder text = new StringBuilder();
		NodeTraversor.traverse(new NodeVisitor() {
			public void head(Node node, int depth) {
				if (node instanceof TextNode) {
					text.append(((TextNode) node).text());
				} else if (node instanceof Element) {
					final Element element = (Element) node;
					if (element.isBlock() || "br".equals(element.normalName())) {
						model.addParagraph(text.toString());
						text.setLength(0);
					}
					if (anchors != null && element.id().length() > 0) {
						anchors.put(href + "#" + element.id(), model.Paragraphs.size());
					}
				}
			}

			public void tail(Node node, int depth) {
				if (node instanceof Element && ((Element) node).isBlock()) {
					final int index = model.addParagraph(text.toString());
					text.setLength(0);
					final String name = ((Element) node).normalName();
					if (index >= 0 && name.matches("h[1-3]")) {
						headings.add(new int[] { name.charAt(1) - '0', index });
					}
				}
			}
		}, body);
		model.addParagraph(text.toString());
	}

	private static void readFb2(byte[] data, BookModel model) throws IOException {
		final Document doc = Jsoup.parse(new ByteArrayInputStream(data), null, "", Parser.xmlParser());
		final Element info = doc.selectFirst("title-info");
		if (info != null) {
			final Element title = info.selectFirst("book-title");
			model.Title = title != null ? title.text() : null;
			for (Element author : info.select("author")) {
				final String name = (author.select("first-name").text() + " " + author.select("middle-name").text()
						+ " " + author.select("last-name").text()).replaceAll("\\s+", " ").trim();
				model.Authors.add(name.length() > 0 ? name : author.select("nickname").text());
			}
			final Element image = info.selectFirst("coverpage image");
			if (image != null) {
				for (Attribute attribute : image.attributes()) {
					final Element binary = attribute.getKey().endsWith("href")
							? doc.getElementById(attribute.getValue().replaceFirst("^#", "")) : null;
					if (binary != null) {
						model.Cover = Base64.decode(binary.text().replaceAll("\\s", ""), Base64.DEFAULT);
					}
				}
			}
		}
		for (Element body : doc.select("body")) {
			if (!body.hasAttr("name")) {
				readFb2Section(model, body, model.TOCTree);
			}
		}
	}

	private static void readFb2Section(BookModel model, Element section, TOCTree toc) {
		for (Element child : section.children()) {
			final String name = child.normalName();
			if (name.equals("section")) {
				Element title = null;
				for (Element e : child.children()) {
					title = title == null && e.normalName().equals("title") ? e : title;
				}
				readFb2Section(model, child, title != null ? model.addTOC(toc, title.text()) : toc);
			} else if (name.matches("title|epigraph|poem|stanza|cite")) {
				readFb2Section(model, child, toc);
			} else if (name.matches("p|v|subtitle|text-author")) {
				model.addParagraph(child.text());
			}
		}
	}

	private static int u16(byte[] d, int offset) {
		return (d[offset] & 0xff) << 8 | d[offset + 1] & 0xff;
	}

	private static int u32(byte[] d, int offset) {
		return u16(d, offset) << 16 | u16(d, offset + 2);
	}

	private static void readMobi(byte[] d, BookModel model, List<int[]> headings) throws IOException {
		final int count = u16(d, 76);
		final int[] offsets = new int[count + 1];
		for (int i = 0; i < count; ++i) {
			offsets[i] = u32(d, 78 + 8 * i);
		}
		offsets[count] = d.length;
		final int r0 = offsets[0];
		final int compression = u16(d, r0);
		final int textRecords = u16(d, r0 + 8);
		String charset = "windows-1252";
		int extraFlags = 0;
		int cover = -1;
		model.Title = new String(d, 0, 32, "ISO-8859-1").replaceAll("\u0000.*", "");
		if (new String(d, r0 + 16, 4, "ISO-8859-1").equals("MOBI")) {
			final int mobiLength = u32(d, r0 + 20);
			charset = u32(d, r0 + 28) == 65001 ? "UTF-8" : charset;
			extraFlags = mobiLength >= 0xE4 ? u16(d, r0 + 0xF2) : 0;
			model.Title = new String(d, r0 + u32(d, r0 + 84), u32(d, r0 + 88), charset);
			int p = r0 + 16 + mobiLength;
			if ((u32(d, r0 + 128) & 0x40) != 0 && new String(d, p, 4, "ISO-8859-1").equals("EXTH")) {
				final int records = u32(d, p + 8);
				p += 12;
				for (int i = 0; i < records; ++i) {
					final int type = u32(d, p);
					final int length = u32(d, p + 4);
					final String value = new String(d, p + 8, length - 8, charset);
					if (type == 100) {
						model.Authors.add(value.trim());
					} else if (type == 503) {
						model.Title = value;
					} else if (type == 201) {
						cover = u32(d, r0 + 108) + u32(d, p + 8);
					}
					p += length;
				}
			}
		}
		if (cover > 0 && cover < count) {
			model.Cover = Arrays.copyOfRange(d, offsets[cover], offsets[cover + 1]);
		}
		final ByteArrayOutputStream text = new ByteArrayOutputStream();
		for (int i = 1; i <= textRecords && i < count; ++i) {
			final int end = offsets[i + 1] - trailingSize(d, offsets[i], offsets[i + 1], extraFlags);
			if (compression == 2) {
				unpackPalmDoc(d, offsets[i], end, text);
			} else {
				text.write(d, offsets[i], end - offsets[i]);
			}
		}
		addHtml(model, Jsoup.parse(new String(text.toByteArray(), charset)).body(), "", null, headings);
	}

	/** Size of the extra entries at the end of a text record, as the header's flags announce them. */
	private static int trailingSize(byte[] d, int start, int end, int flags) {
		int size = 0;
		for (int bit = 1; bit < 16; ++bit) {
			if ((flags >> bit & 1) != 0) {
				// The entry's own size ends it, 7 bits a byte read backwards; the first byte has bit 7 set.
				int value = 0;
				for (int i = end - size - 1, shift = 0; i >= start && shift < 28; --i, shift += 7) {
					value |= (d[i] & 0x7f) << shift;
					if ((d[i] & 0x80) != 0) {
						break;
					}
				}
				size += value;
			}
		}
		if ((flags & 1) != 0 && end - size - 1 >= start) {
			size += (d[end - size - 1] & 3) + 1;
		}
		return Math.min(size, end - start);
	}

	/** PalmDOC LZ77: literals, 1-8 byte runs, space+char pairs and back references. */
	private static void unpackPalmDoc(byte[] d, int start, int end, ByteArrayOutputStream out) {
		final byte[] o = new byte[(end - start) * 10 + 16];
		int n = 0;
		for (int i = start; i < end;) {
			final int c = d[i++] & 0xff;
			if (c >= 1 && c <= 8) {
				for (int k = 0; k < c && i < end; ++k) {
					o[n++] = d[i++];
				}
			} else if (c < 0x80) {
				o[n++] = (byte) c;
			} else if (c >= 0xc0) {
				o[n++] = ' ';
				o[n++] = (byte) (c ^ 0x80);
			} else if (i < end) {
				final int pair = (c << 8 | d[i++] & 0xff) & 0x3fff;
				final int distance = pair >> 3;
				if (distance == 0 || distance > n) {
					break;
				}
				for (int k = (pair & 7) + 3; k > 0; --k, ++n) {
					o[n] = o[n - distance];
				}
			}
		}
		out.write(o, 0, n);
	}
}
