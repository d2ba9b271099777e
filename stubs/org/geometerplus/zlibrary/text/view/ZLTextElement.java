/*
 * Stand-in for the reading engine (FBReader's text element): one element of a paragraph.
 */
package org.geometerplus.zlibrary.text.view;

public abstract class ZLTextElement {
}
