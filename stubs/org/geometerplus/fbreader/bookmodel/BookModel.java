/*
 * Stand-in for the reading engine (FBReader's book model and format readers): reads a plain text
 * file (UTF-8, else GBK; one paragraph a line; chapters are lines that look like headings) or an
 * EPUB (its spine's XHTML files in order, tags stripped; chapters from the NCX, else one a spine
 * file) into paragraphs and a table of contents. A book in the app's private folder is its AES copy,
 * read through the app's cipher.
 */
package org.geometerplus.fbreader.bookmodel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.ixletia.base.encrypt.AesFileCipher;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.formats.BookReadingException;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * FBReader builds its model through format plugins that keep styles, images and links. This class
 * keeps only plain paragraph strings and a table of contents, and any file not ending in .epub,
 * such as FB2 or MOBI, is read as plain text.
 */
public final class BookModel {
	private static final Pattern HEADING = Pattern.compile(
			"第[0-9０-９零〇一二三四五六七八九十百千两]+[章节回卷篇部集].*|(chapter|part)\\s+\\w+.*|(序[章言]?|前言|引子|楔子|尾声|后记)(\\s.*)?",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern NCX_TAG = Pattern.compile("<(/?)(navPoint|text|content)\\b([^>]*)>");
	private static final Pattern ENTITY = Pattern.compile("&(#[0-9]+|#[xX][0-9a-fA-F]+|[a-zA-Z]+);");

	public final Book Book;
	public final TOCTree TOCTree = new TOCTree(null);
	private final List<String> myParagraphs = new ArrayList<String>();
	private ZLTextModel myTextModel;

	private BookModel(Book book) {
		Book = book;
	}

	public ZLTextModel getTextModel() {
		return myTextModel;
	}

	public static BookModel createModel(Book book) throws BookReadingException {
		final BookModel model = new BookModel(book);
		try {
			final File file = new File(book.getPath());
			if (book.getTitle() == null) {
				book.setTitle(file.getName().replaceFirst("\\.[^.]*$", ""));
			}
			// The app hands the reader its AES copy in the private folder (FBReaderHelper.encryptIntoPrivateDir).
			final File plain = "private".equals(file.getParentFile().getName())
					? AesFileCipher.decryptFile(file, File.createTempFile("book", file.getName())) : file;
			try {
				if (file.getName().toLowerCase().endsWith(".epub")) {
					model.readEpub(plain);
				} else {
					model.readText(plain);
				}
			} finally {
				if (plain != file) {
					plain.delete();
				}
			}
		} catch (IOException | RuntimeException e) {
			throw new BookReadingException("cannot read " + book.getPath(), e);
		}
		model.myTextModel = new ZLTextModel(model.myParagraphs);
		return model;
	}

	private void readText(File file) throws IOException {
		final InputStream stream = new java.io.FileInputStream(file);
		final byte[] bytes;
		try {
			bytes = readAll(stream);
		} finally {
			stream.close();
		}
		String text;
		try {
			text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes)).toString();
		} catch (CharacterCodingException e) {
			text = new String(bytes, Charset.forName("GBK"));
		}
		for (String line : text.replace("\uFEFF", "").split("\\r?\\n|\\r")) {
			final String paragraph = line.trim();
			if (paragraph.isEmpty()) {
				continue;
			}
			if (paragraph.length() <= 40 && HEADING.matcher(paragraph).matches()) {
				addChapter(TOCTree, paragraph, myParagraphs.size());
			}
			myParagraphs.add(paragraph);
		}
		if (!TOCTree.hasChildren()) {
			addChapter(TOCTree, Book.getTitle(), 0);
		}
	}

	private void readEpub(File file) throws IOException {
		final ZipFile zip = new ZipFile(file);
		try {
			final String opfPath = attribute(read(zip, "META-INF/container.xml"), "full-path");
			final String opf = read(zip, opfPath);
			final Matcher title = Pattern.compile("<dc:title[^>]*>([^<]*)<").matcher(opf);
			if (title.find() && !title.group(1).trim().isEmpty()) {
				Book.setTitle(decodeEntities(title.group(1).trim()));
			}
			final Map<String, String> hrefs = new HashMap<String, String>();
			String ncxPath = null;
			for (Matcher item = Pattern.compile("<item\\b[^>]*>").matcher(opf); item.find(); ) {
				final String path = resolve(opfPath, attribute(item.group(), "href"));
				hrefs.put(attribute(item.group(), "id"), path);
				if ("application/x-dtbncx+xml".equals(attribute(item.group(), "media-type"))) {
					ncxPath = path;
				}
			}
			final Map<String, Integer> fileStarts = new HashMap<String, Integer>();
			final List<Integer> spineStarts = new ArrayList<Integer>();
			for (Matcher ref = Pattern.compile("<itemref\\b[^>]*>").matcher(opf); ref.find(); ) {
				final String path = hrefs.get(attribute(ref.group(), "idref"));
				if (path == null || fileStarts.containsKey(path)) {
					continue;
				}
				fileStarts.put(path, myParagraphs.size());
				final int before = myParagraphs.size();
				addXhtmlParagraphs(read(zip, path));
				if (myParagraphs.size() > before) {
					spineStarts.add(before);
				}
			}
			if (ncxPath != null) {
				readNcx(read(zip, ncxPath), ncxPath, fileStarts);
			}
			if (!TOCTree.hasChildren()) {
				// No usable NCX: one chapter a spine file, named by its first paragraph.
				for (int start : spineStarts) {
					final String first = myParagraphs.get(start);
					addChapter(TOCTree, first.length() > 30 ? first.substring(0, 30) : first, start);
				}
			}
		} finally {
			zip.close();
		}
	}

	private void readNcx(String ncx, String ncxPath, Map<String, Integer> fileStarts) throws IOException {
		final Deque<TOCTree> parents = new ArrayDeque<TOCTree>();
		parents.push(TOCTree);
		for (Matcher tag = NCX_TAG.matcher(ncx); tag.find(); ) {
			final boolean closing = !tag.group(1).isEmpty();
			if ("navPoint".equals(tag.group(2))) {
				if (closing) {
					parents.pop();
				} else {
					parents.push(new TOCTree(parents.peek()));
				}
			} else if (!closing && parents.size() > 1 && "text".equals(tag.group(2)) && parents.peek().getText() == null) {
				final int end = ncx.indexOf("</text>", tag.end());
				parents.peek().setText(decodeEntities(ncx.substring(tag.end(), end < 0 ? tag.end() : end).trim()));
			} else if (!closing && parents.size() > 1 && "content".equals(tag.group(2))) {
				// The #fragment is cut off, so a chapter starts at its spine file's first
				// paragraph. FBReader resolves the anchor, so several chapters in one file get
				// their own places there but share one place here.
				final Integer start = fileStarts.get(resolve(ncxPath, attribute(tag.group(), "src").replaceFirst("#.*", "")));
				if (start != null) {
					parents.peek().setReference(Math.min(start, Math.max(0, myParagraphs.size() - 1)));
				}
			}
		}
	}

	private void addXhtmlParagraphs(String html) {
		// Head, script and style blocks are dropped, and block tags become line breaks before all
		// other tags are stripped. FBReader parses the XHTML with its CSS instead, so emphasis,
		// images and footnotes survive there but not here.
		html = html.replaceAll("(?is)<head\\b.*?</head>|<script\\b.*?</script>|<style\\b.*?</style>", " ");
		html = html.replaceAll("(?i)<br\\b[^>]*>|</?(p|div|h[1-6]|li|tr|blockquote|section|article)\\b[^>]*>", "\n");
		for (String line : decodeEntities(html.replaceAll("<[^>]*>", "")).split("\n")) {
			final String paragraph = line.replaceAll("[\\s\u00A0]+", " ").trim();
			if (!paragraph.isEmpty()) {
				myParagraphs.add(paragraph);
			}
		}
	}

	private static void addChapter(TOCTree root, String text, int paragraphIndex) {
		final TOCTree chapter = new TOCTree(root);
		chapter.setText(text);
		chapter.setReference(paragraphIndex);
	}

	private static String read(ZipFile zip, String path) throws IOException {
		final ZipEntry entry = zip.getEntry(path);
		if (entry == null) {
			throw new IOException("no " + path + " in the book");
		}
		final InputStream stream = zip.getInputStream(entry);
		try {
			return new String(readAll(stream), StandardCharsets.UTF_8);
		} finally {
			stream.close();
		}
	}

	private static byte[] readAll(InputStream stream) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final byte[] buffer = new byte[8192];
		for (int n; (n = stream.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static String attribute(String tag, String name) {
		final Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(tag);
		return m.find() ? m.group(1) : "";
	}

	/**
	 * A zip path for an href found in the file at basePath.
	 */
	private static String resolve(String basePath, String href) throws IOException {
		final Deque<String> parts = new ArrayDeque<String>();
		final String base = basePath.contains("/") ? basePath.substring(0, basePath.lastIndexOf('/') + 1) : "";
		for (String part : (base + URLDecoder.decode(href.replace("+", "%2B"), "UTF-8")).split("/")) {
			if ("..".equals(part)) {
				parts.pollLast();
			} else if (!part.isEmpty() && !".".equals(part)) {
				parts.addLast(part);
			}
		}
		return String.join("/", parts);
	}

	private static String decodeEntities(String text) {
		final StringBuffer out = new StringBuffer();
		final Matcher m = ENTITY.matcher(text);
		while (m.find()) {
			final String name = m.group(1);
			String value;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
			} else if (name.startsWith("#")) {
				value = new String(Character.toChars(Integer.parseInt(name.substring(1))));
			} else {
				value = "amp".equals(name) ? "&" : "lt".equals(name) ? "<" : "gt".equals(name) ? ">"
						: "quot".equals(name) ? "\"" : "apos".equals(name) ? "'" : "nbsp".equals(name) ? " " : m.group();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(value));
		}
		m.appendTail(out);
		return out.toString();
	}
}
