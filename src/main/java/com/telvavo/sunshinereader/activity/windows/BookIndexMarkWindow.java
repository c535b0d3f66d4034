/*
 * A popup panel with two tabs: a table-of-contents tree built from the FBReaderApp model, and the
 * activity's bookmark list. The constructor builds the view in initView, wraps it in a focusable
 * PopupWindow of the given size, and passes itself to the activity. hide dismisses the PopupWindow
 * and drops it, so the next show re-inflates everything and reloads the current TOC selection and
 * the bookmarks. Tapping a bookmark opens its stored paragraph, element and char position. Running
 * a TOC leaf moves the book text view to that entry's paragraph.
 */
package com.telvavo.sunshinereader.activity.windows;

import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.activity.EpubReader;
import com.telvavo.sunshinereader.android.fbreader.ZLTreeAdapter;
import com.telvavo.sunshinereader.fbreader.bookmodel.TOCTree;
import com.telvavo.sunshinereader.fbreader.fbreader.FBReaderApp;
import com.telvavo.sunshinereader.model.BookMark;
import com.telvavo.sunshinereader.zlibrary.core.application.ZLApplication;
import com.telvavo.sunshinereader.zlibrary.core.resources.ZLResource;
import com.telvavo.sunshinereader.zlibrary.core.tree.ZLTree;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BookIndexMarkWindow implements BaseWindow {
	private EpubReader myActivity;
	private PopupWindow myWnd;
	
	private int myWidth;
	private int myHeight;
	
	private TOCAdapter myAdapter;
	/**
	 * The TOC node drawn grey in getView, set once per initView to the element current at that
	 * time.
	 */
	private ZLTree<?> mySelectedItem;
	
	private ListView IndexListView; 
	private ListView bookmarklistview;
	private View myView;
	
	/**
	 * Item ids for the context menu built in TOCAdapter.onCreateContextMenu.
	 */
	private static final int PROCESS_TREE_ITEM_ID = 0;
	private static final int READ_BOOK_ITEM_ID = 1;

	public BookIndexMarkWindow(EpubReader act, int width, int height) {
		myActivity = act;
		// initView does not use myWidth or myHeight, so it can run before they are assigned.
		this.initView();
		this.myWidth = width;
		this.myHeight = height;
		myWnd = new PopupWindow (myView, width, height);		
		myWnd.setFocusable(true);
		myActivity.updateWnd(this);
	}
	
	private View initView() {
		myView = View.inflate (myActivity, R.layout.bookmarkwindow, null);
		// Lets the view take key events for the listener below; hide turns this off again.
		myView.setFocusableInTouchMode (true);
		myView.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v, int keyCode, KeyEvent event){
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					myActivity.hidePopMenu();
				} else if (keyCode == KeyEvent.KEYCODE_BACK) {
					myActivity.hidePopMenu();
				}
				// Returning false leaves the key unconsumed, so the activity still sees it after
				// the popup is asked to hide.
				return false;
			}							
		});
		final TextView bookindex = (TextView) myView.findViewById(R.id.bookindex);
		final TextView bookmark = (TextView) myView.findViewById(R.id.bookmark);
		bookindex.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The two tab labels swap which list is visible. The underline drawable marks the
				// active tab, and white marks the other.
				IndexListView.setVisibility(View.VISIBLE);
				bookmarklistview.setVisibility(View.GONE);
				bookindex.setBackgroundResource(R.drawable.text_view_underline);
				bookmark.setBackgroundColor(Color.WHITE);
			}
			
		});
		bookmark.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				IndexListView.setVisibility(View.GONE);
				bookmarklistview.setVisibility(View.VISIBLE);
				bookmark.setBackgroundResource(R.drawable.text_view_underline);
				bookindex.setBackgroundColor(Color.WHITE);
			}
			
		});
		// IndexListView must be assigned before TOCAdapter is built, because its constructor
		// passes this list to ZLTreeAdapter.
		IndexListView	= (ListView)  myView.findViewById (R.id.bookindexlist);
		
		FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
		TOCTree root = fbreader.Model.TOCTree;
		String bookname = this.myActivity.getBookName();
		TextView booknameText = (TextView) myView.findViewById(R.id.bookname);
		booknameText.setText(bookname)	;
		this.myAdapter = new TOCAdapter(root);	

		TOCTree treeToSelect = fbreader.getCurrentTOCElement();
		// The adapter is told which node to select, and the same node is kept for the grey
		// highlight in getView.
		this.myAdapter.selectItem(treeToSelect);
		this.mySelectedItem = treeToSelect;
		
	    // Captured as final so the click listener indexes the same list the adapter displays.
	    final List<BookMark> bookmarks=this.myActivity.getAllBookMarks();
	    this.bookmarklistview=(ListView)myView.findViewById(R.id.bookmarklist);
	    bookmarklistview.setAdapter(new BookMarkAdapter(bookmarks));
	    bookmarklistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into bookmarks because BookMarkAdapter draws them in
				// list order.
				BookMark bookmark=bookmarks.get(position);
				int paragraphIndex=bookmark.getParagraphIndex();
				int elementIndex=bookmark.getElementIndex();
				int charIndex=bookmark.getCharIndex();
				myActivity.openBookMark(paragraphIndex,elementIndex,charIndex);
				
			}
		});
		return myView;
	}

	public void show(View rootView) {
		// The PopupWindow is null after hide, so the view, adapters and bookmark list are all
		// rebuilt here.
		if(this.myWnd == null) {
			View v = this.initView();
			this.myWnd = new PopupWindow(v, this.myWidth, this.myHeight);		
			this.myWnd.setFocusable(true);
		}
		if(!this.myWnd.isShowing()) {
			// Anchored to the bottom of rootView's window with no offset. A popup that is already
			// showing is left alone.
			this.myWnd.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
		}
	}
	public void hide(){
		if(this.myWnd != null) {
			myView.setFocusableInTouchMode(false);
			this.myWnd.dismiss();
			// Clearing the field makes isShow return false and forces the next show to rebuild.
			this.myWnd = null;
		}
	}	
	public boolean isShow() {
		if(this.myWnd != null) {
			return this.myWnd.isShowing();
		} else {
			return false;
		}
	}
	private final class TOCAdapter extends ZLTreeAdapter {	
		TOCAdapter(TOCTree toc) {
			super(IndexListView, toc);
		}
		
		@Override
		public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
			TOCTree toc = (TOCTree)getItem(position);
			// Leaf entries get no context menu, since there is nothing to expand or collapse.
			if (!toc.hasChildren()) {
				return;
			}
			menu.setHeaderTitle(toc.getText());
			final ZLResource resource = ZLResource.resource("tocView");
			// The label is collapseTree for an open node and expandTree for a closed one.
			menu.add(0, PROCESS_TREE_ITEM_ID, 0, resource.getResource(isOpen(toc) ? "collapseTree" : "expandTree").getValue());
			menu.add(0, READ_BOOK_ITEM_ID, 0, resource.getResource("readText").getValue());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view = (convertView != null) ? convertView :
				LayoutInflater.from(parent.getContext()).inflate(R.layout.toc_tree_item, parent, false);		
			final TOCTree tree = (TOCTree)getItem(position);
			// The comparison is by identity, so only the exact node chosen in initView is grey.
			view.setBackgroundColor((tree == mySelectedItem) ? 0xff808080 : Color.WHITE);
			setIcon((ImageView)view.findViewById(R.id.toc_tree_item_icon), tree);
			((TextView)view.findViewById(R.id.toc_tree_item_text)).setText(tree.getText());
			return view;
		}
		
		void openBookText(TOCTree tree) {
			final TOCTree.Reference reference = tree.getReference();
			// Entries without a reference do nothing, and the popup stays open.
			if (reference != null) {	
				myActivity.hidePopMenu();
				FBReaderApp fbreader = (FBReaderApp)ZLApplication.Instance();
				// Goes to the start of the referenced paragraph, with element and char index both
				// 0.
				fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
				fbreader.showBookTextView();
			}
		}
		@Override
		protected boolean runTreeItem(ZLTree<?> tree) {
			// The base class gets the first chance at the item. When it returns false the entry is
			// opened as text, and true is returned either way.
			if (!super.runTreeItem(tree)) {
				openBookText((TOCTree)tree);
			}
			return true;
		}
		
	}
	private final class BookMarkAdapter extends BaseAdapter{
		
		private List<BookMark> bookmarks;
		
		public BookMarkAdapter(List<BookMark> bookmarks){
			this.bookmarks=bookmarks;
		}

		@Override
		public int getCount() {
			return bookmarks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and id 0, so callers must use the position to index the bookmark list,
			// as the click listener does.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated for every call; convertView is not reused.
			View itemView = View.inflate(BookIndexMarkWindow.this.myActivity, R.layout.book_mark_item, null);
			BookMark bookmark = this.bookmarks.get(position);
			TextView bookmarktitle=(TextView)itemView.findViewById(R.id.bookmarktitle);
			bookmarktitle.setText(bookmark.getTitle());
			TextView bookmarkposition=(TextView)itemView.findViewById(R.id.bookmarkposition);
			// The position is shown with a percent sign, so 42 displays as "42%".
			bookmarkposition.setText(bookmark.getPosition()+"%");
			// The add time is treated as epoch milliseconds and shown in the pattern below, such
			// as 2-digit month and 24-hour time.
			Date date=new Date(bookmark.getAddTime());
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm");
			TextView tv=(TextView)itemView.findViewById(R.id.bookmarkaddtime);
			tv.setText(df.format(date));
			
			return itemView;
		}
		
		
	}
}
