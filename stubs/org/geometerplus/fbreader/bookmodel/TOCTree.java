/*
 * Stand-in for the reading engine (FBReader's table of contents): chapters with the paragraph each
 * starts at, and this app's mark for chapters that belong to a reading mission.
 */
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public class TOCTree extends ZLTree<TOCTree> {
	private String myText;
	private Reference myReference;
	private boolean myIsMission;

	public TOCTree(TOCTree parent) {
		super(parent);
	}

	public String getText() {
		return myText;
	}

	public void setText(String text) {
		myText = text;
	}

	public Reference getReference() {
		return myReference;
	}

	public void setReference(int paragraphIndex) {
		myReference = new Reference(paragraphIndex);
	}

	public boolean isMission() {
		return myIsMission;
	}

	public void setIsMission(boolean isMission) {
		myIsMission = isMission;
	}

	public static class Reference {
		public final int ParagraphIndex;

		public Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}
}
