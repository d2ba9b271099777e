/*
 * Stand-in for the reading engine (FBReader's word element): a run of non-space characters and
 * where it starts in its paragraph's text.
 */
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWord extends ZLTextElement {
	public final String Data;
	public final int Offset;

	public ZLTextWord(String data, int offset) {
		Data = data;
		Offset = offset;
	}

	@Override
	public String toString() {
		return Data;
	}
}
