/*
 * Stand-in for the reading engine (FBReader's paragraph cursor): one paragraph of the text model
 * split into its words, with the mapping between (element, char) and offsets in the text.
 */
package org.geometerplus.zlibrary.text.view;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

public final class ZLTextParagraphCursor {
	private static final Pattern WORD = Pattern.compile("\\S+");

	public final ZLTextModel Model;
	public final int Index;
	private final String myText;
	private final List<ZLTextWord> myElements = new ArrayList<ZLTextWord>();

	public ZLTextParagraphCursor(ZLTextModel model, int index) {
		Model = model;
		Index = index;
		myText = model.getParagraphText(index);
		final Matcher matcher = WORD.matcher(myText);
		while (matcher.find()) {
			myElements.add(new ZLTextWord(matcher.group(), matcher.start()));
		}
	}

	public String getText() {
		return myText;
	}

	public int getParagraphLength() {
		return myElements.size();
	}

	/**
	 * Null past either end of the paragraph.
	 */
	public ZLTextElement getElement(int index) {
		return index >= 0 && index < myElements.size() ? myElements.get(index) : null;
	}

	/**
	 * Offset in the paragraph's text of a char of an element; past the last element, the text's end.
	 */
	public int getTextOffset(int elementIndex, int charIndex) {
		if (elementIndex >= myElements.size()) {
			return myText.length();
		}
		return Math.min(myText.length(), myElements.get(Math.max(elementIndex, 0)).Offset + charIndex);
	}

	/**
	 * The word holding the given text offset (or the next word, when the offset is on a space).
	 */
	public ZLTextFixedPosition positionAt(int offset) {
		for (int i = 0; i < myElements.size(); i++) {
			final ZLTextWord word = myElements.get(i);
			if (offset < word.Offset + word.Data.length()) {
				return new ZLTextFixedPosition(Index, i, Math.max(0, offset - word.Offset));
			}
		}
		return new ZLTextFixedPosition(endCursor());
	}

	public ZLTextWordCursor startCursor() {
		return new ZLTextWordCursor(this, 0, 0);
	}

	/**
	 * The paragraph's last character (ranges in the book are inclusive).
	 */
	public ZLTextWordCursor endCursor() {
		final int last = myElements.size() - 1;
		return last < 0 ? startCursor() : new ZLTextWordCursor(this, last, myElements.get(last).Data.length() - 1);
	}
}
