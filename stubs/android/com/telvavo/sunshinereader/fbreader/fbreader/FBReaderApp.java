// Stand-in for the reading engine (plain text engine written for this project).
package com.telvavo.sunshinereader.fbreader.fbreader;

import com.telvavo.sunshinereader.android.fbreader.libraryService.BookCollectionShadow;
import com.telvavo.sunshinereader.fbreader.book.Book;
import com.telvavo.sunshinereader.fbreader.book.Bookmark;
import com.telvavo.sunshinereader.fbreader.bookmodel.BookModel;
import com.telvavo.sunshinereader.fbreader.bookmodel.TOCTree;
import com.telvavo.sunshinereader.fbreader.fbreader.options.CancelMenuHelper;
import com.telvavo.sunshinereader.fbreader.fbreader.options.MiscOptions;
import com.telvavo.sunshinereader.fbreader.fbreader.options.SyncOptions;
import com.telvavo.sunshinereader.fbreader.fbreader.options.ViewOptions;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextPosition;
import com.telvavo.sunshinereader.zlibrary.text.view.ZLTextView;

/** The reader: the open book's model, its text view, and the page-turning actions. */
public class FBReaderApp extends ZLApplication {
	public interface Notifier {
	}

	public final ViewOptions ViewOptions = new ViewOptions();
	public final MiscOptions MiscOptions = new MiscOptions();
	public final SyncOptions SyncOptions = new SyncOptions();
	public final BookCollectionShadow Collection;
	public final ZLTextView BookTextView = new ZLTextView(ViewOptions.getTextStyleCollection().getBaseStyle(),
			ViewOptions.ColorProfileName);
	public volatile BookModel Model = new BookModel();
	private volatile Book myBook;

	public FBReaderApp(BookCollectionShadow collection) {
		Collection = collection;
		addAction("volumeKeyScrollForward", new TurnPageAction(true));
		addAction("volumeKeyScrollBackward", new TurnPageAction(false));
	}

	private final class TurnPageAction extends ZLAction {
		private final boolean myForward;

		TurnPageAction(boolean forward) {
			myForward = forward;
		}

		public void run(Object... params) {
			if (BookTextView.turnPage(myForward)) {
				repaint();
			}
		}
	}

	@Override
	public ZLTextView getTextView() {
		return BookTextView;
	}

	/**
	 * Reads the book file (off the main thread) and shows it at the given place, or at its start.
	 * A file that cannot be read opens as an empty book.
	 */
	public synchronized void openBookInternal(Book book, Bookmark bookmark, boolean force, ZLTextPosition position) {
		BookModel model;
		try {
			model = BookModel.read(book.File);
		} catch (Exception e) {
			e.printStackTrace();
			model = new BookModel();
		}
		myBook = book;
		Model = model;
		BookTextView.setModel(model.Paragraphs);
		final ZLTextPosition start = bookmark != null ? bookmark : position;
		if (start != null) {
			BookTextView.gotoPosition(start);
		}
		Collection.addToRecent(book);
		repaint();
	}

	public void openBook(Book book, Bookmark bookmark, Runnable postAction, Notifier notifier) {
		openBookInternal(book, bookmark, false, null);
		if (postAction != null) {
			postAction.run();
		}
	}

	/** There is no help book in this engine; the current book stays open. */
	public void openHelpBook() {
	}

	/** A bookmark at the start of the current page, with up to maxLength characters of its text. */
	public Bookmark createBookmark(int maxLength, boolean visible) {
		final Book book = myBook;
		return new Bookmark(book != null ? book.getId() : -1, BookTextView.getPageStartText(maxLength),
				BookTextView.getStartCursor());
	}

	/** The last contents entry that starts at or before the place being read. */
	public TOCTree getCurrentTOCElement() {
		return lastStartingBefore(Model.TOCTree, BookTextView.getParagraphIndex(), null);
	}

	private static TOCTree lastStartingBefore(TOCTree tree, int paragraph, TOCTree found) {
		for (TOCTree child : tree.subtrees()) {
			if (child.getReference() != null && child.getReference().ParagraphIndex > paragraph) {
				break;
			}
			found = lastStartingBefore(child, paragraph, child.getReference() != null ? child : found);
		}
		return found;
	}

	public void showBookTextView() {
		repaint();
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	public void onBookUpdated(Book book) {
		clearTextCaches();
		repaint();
	}

	public void onRepaintFinished() {
	}

	public void runCancelAction(CancelMenuHelper.ActionType type, Bookmark bookmark) {
		if (type == CancelMenuHelper.ActionType.returnTo && bookmark != null) {
			BookTextView.gotoPosition(bookmark);
			repaint();
		}
	}

	/** This engine has no sync service, so there is no sync information to use. */
	public void useSyncInfo(boolean openOtherBook, Notifier notifier) {
	}
}
