/*
 * Snippet of zero length at a single text position: start and end return the same object, and the
 * text is always empty.
 */
package com.telvavo.sunshinereader.fbreader.util;

import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextFixedPosition;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;

public class EmptyTextSnippet implements TextSnippet {
    private final ZLTextPosition myPosition;

    public EmptyTextSnippet(ZLTextPosition position) {
        // Wraps the given position in a ZLTextFixedPosition, which both getters return.
        myPosition = new ZLTextFixedPosition(position);
    }

    public ZLTextPosition getStart() {
        return myPosition;
    }

    public ZLTextPosition getEnd() {
        return myPosition;
    }

    public String getText() {
        return "";
    }
}
