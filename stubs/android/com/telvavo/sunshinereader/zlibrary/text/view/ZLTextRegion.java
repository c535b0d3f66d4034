// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.zlibrary.text.view;

public class ZLTextRegion {
	/** What a region stands for: a span of one paragraph. */
	public static abstract class Soul {
		public final int ParagraphIndex;
		public final int StartElementIndex;
		public final int EndElementIndex;

		protected Soul(int paragraphIndex, int startElementIndex, int endElementIndex) {
			ParagraphIndex = paragraphIndex;
			StartElementIndex = startElementIndex;
			EndElementIndex = endElementIndex;
		}
	}
}
