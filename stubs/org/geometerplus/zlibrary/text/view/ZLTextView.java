/*
 * Stand-in for the reading engine (FBReader's text view): the shown page as the first and last
 * visible paragraphs, a pending jump for the widget, and the text selection with its on-screen
 * corners.
 */
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

public abstract class ZLTextView {
	protected final ZLApplication Application;
	private ZLTextModel myModel;
	private int myFirstParagraph = -1;
	private int myLastParagraph = -1;
	private int myJumpParagraph = -1;
	private ZLTextPosition mySelectionStart;
	private ZLTextPosition mySelectionEnd;
	private int mySelectionStartX, mySelectionStartY, mySelectionEndX, mySelectionEndY;

	protected ZLTextView(ZLApplication application) {
		Application = application;
	}

	public void setModel(ZLTextModel model) {
		myModel = model;
		myFirstParagraph = myLastParagraph = myJumpParagraph = -1;
		mySelectionStart = mySelectionEnd = null;
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	public ZLTextWordCursor getStartCursor() {
		return myFirstParagraph < 0 ? new ZLTextWordCursor()
				: new ZLTextParagraphCursor(myModel, myFirstParagraph).startCursor();
	}

	public ZLTextWordCursor getEndCursor() {
		return myLastParagraph < 0 ? new ZLTextWordCursor()
				: new ZLTextParagraphCursor(myModel, myLastParagraph).endCursor();
	}

	/**
	 * Leaves the shown page and asks the widget to show the given paragraph at the top.
	 */
	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		if (myModel == null || myModel.getParagraphsNumber() == 0) {
			return;
		}
		final int paragraph = Math.max(0, Math.min(paragraphIndex, myModel.getParagraphsNumber() - 1));
		if (myFirstParagraph >= 0) {
			onPageChanging();
		}
		myFirstParagraph = myLastParagraph = myJumpParagraph = paragraph;
		onPageChanged();
		if (Application.getViewWidget() != null) {
			Application.getViewWidget().repaint();
		}
	}

	/**
	 * The paragraph a gotoPosition asked for, once; -1 when there is none.
	 */
	public int takeJump() {
		final int jump = myJumpParagraph;
		myJumpParagraph = -1;
		return jump;
	}

	/**
	 * Called by the widget as it scrolls. A new first paragraph is a new page: the old page is left
	 * first, so it is still the current one while that is handled.
	 */
	public void setVisibleParagraphs(int first, int last) {
		if (myModel == null || first >= myModel.getParagraphsNumber()) {
			return;
		}
		last = Math.min(last, myModel.getParagraphsNumber() - 1);
		if (first == myFirstParagraph) {
			myLastParagraph = Math.max(last, first);
			return;
		}
		if (myFirstParagraph >= 0) {
			onPageChanging();
		}
		myFirstParagraph = first;
		myLastParagraph = Math.max(last, first);
		onPageChanged();
	}

	protected void onPageChanging() {
	}

	protected void onPageChanged() {
	}

	public void setSelection(ZLTextPosition start, ZLTextPosition end, int startX, int startY, int endX, int endY) {
		mySelectionStart = start;
		mySelectionEnd = end;
		mySelectionStartX = startX;
		mySelectionStartY = startY;
		mySelectionEndX = endX;
		mySelectionEndY = endY;
	}

	public boolean isSelectionEmpty() {
		return mySelectionStart == null;
	}

	public ZLTextPosition getSelectionStart() {
		return mySelectionStart;
	}

	public ZLTextPosition getSelectionEnd() {
		return mySelectionEnd;
	}

	public String getSelectedText() {
		return isSelectionEmpty() ? "" : getText(mySelectionStart, mySelectionEnd);
	}

	public void clearSelection() {
		mySelectionStart = mySelectionEnd = null;
	}

	public int getSelectionStartX() {
		return mySelectionStartX;
	}

	public int getSelectionStartY() {
		return mySelectionStartY;
	}

	public int getSelectionEndX() {
		return mySelectionEndX;
	}

	public int getSelectionEndY() {
		return mySelectionEndY;
	}

	/**
	 * The text from start to end, both included; paragraphs are joined with line breaks.
	 */
	public String getText(ZLTextPosition start, ZLTextPosition end) {
		final StringBuilder text = new StringBuilder();
		for (int p = start.getParagraphIndex(); p <= end.getParagraphIndex() && p < myModel.getParagraphsNumber(); p++) {
			final ZLTextParagraphCursor cursor = new ZLTextParagraphCursor(myModel, p);
			final int from = p == start.getParagraphIndex()
					? cursor.getTextOffset(start.getElementIndex(), start.getCharIndex()) : 0;
			final int to = p == end.getParagraphIndex()
					? Math.min(cursor.getText().length(), cursor.getTextOffset(end.getElementIndex(), end.getCharIndex()) + 1)
					: cursor.getText().length();
			if (text.length() > 0) {
				text.append('\n');
			}
			if (from < to) {
				text.append(cursor.getText(), from, to);
			}
		}
		return text.toString();
	}
}
