/*
 * Lists the folders and ebook files (epub, mobi, fb2) on external storage so the user can browse,
 * tick books and import them into the book database. Each directory read fills mListData with one
 * map per row, which FileListAdapter draws and clickEvent changes; mSelCounter tracks how many
 * rows are ticked. The import button runs ImportBookAsyncTask, which reads each ticked file's
 * metadata and cover, adds it through SSBookSQLite and marks the row imported. Leaving by the back
 * button or key returns result code 20 once a non-empty selection has been imported, so the caller
 * knows to refresh its shelf.
 */
package com.telvavo.sunshinereader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvavo.sunshinereader.R;
import com.telvavo.sunshinereader.core.MD5;
import com.telvavo.sunshinereader.core.SSActivity;
import com.telvavo.sunshinereader.core.SSBookSQLite;
import com.telvavo.sunshinereader.core.SSReaderApplication;
import com.telvavo.sunshinereader.fbreader.Paths;
import com.telvavo.sunshinereader.fbreader.book.Author;
import com.telvavo.sunshinereader.fbreader.book.BookUtil;
import com.telvavo.sunshinereader.model.Book;
import com.telvavo.sunshinereader.zlibrary.core.filesystem.ZLPhysicalFile;
import com.telvavo.sunshinereader.zlibrary.core.image.ZLImage;
import com.telvavo.sunshinereader.zlibrary.ui.android.image.ZLAndroidImageData;
import com.telvavo.sunshinereader.zlibrary.ui.android.image.ZLAndroidImageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookBrowses extends Activity implements SSActivity {
    /**
     * Row models, one map per visible entry: "type" is "1" for a folder or "2" for a book,
     * "checked" and "isImport" hold "0" or "1", "background" is a drawable id, and the rest are
     * display strings and the file path.
     */
    public ListView mFileList = null;
    private String mCurrentDir = Environment.getExternalStorageDirectory()
            .getPath();
    public ArrayList<Map<String, Object>> mListData = new ArrayList<Map<String, Object>>();
    public ArrayList<Integer> mSelecteds = new ArrayList<Integer>();
    private FileListAdapter mListAdapter = null;
    private TextView currentDir = null;
    /**
     * Number of rows whose "checked" is "1"; it is reset whenever a directory is read and after an
     * import.
     */
    private int mSelCounter = 0;
    private SSBookSQLite db = null;
    /**
     * Becomes true after an import ran with a selection, and makes both exit paths set result 20.
     */
    private boolean isRefreshShelf = false;
    private TextView importtext = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_browses);
        mFileList = (ListView) findViewById(R.id.filelsit);
        currentDir = (TextView) findViewById(R.id.currentDir);
        // onCreate already runs on the UI thread, so this runnable runs at once, before db is
        // assigned below; that is why readDir opens the database itself when db is still null.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                readDir();
                mListAdapter = new FileListAdapter();
                mFileList.setAdapter(mListAdapter);
                LinearLayout importbutton = (LinearLayout) findViewById(R.id.import_button);
                importbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ImportBookAsyncTask task = new ImportBookAsyncTask();
                        task.execute("");
                    }
                });
            }
        });
        Button gotoback = (Button) findViewById(R.id.gotoback);
        gotoback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result 20 is only set after an import; otherwise the activity finishes with the
                // default result.
                if (isRefreshShelf) {
                    setResult(20);
                }
                finish();
            }
        });
        importtext = (TextView) findViewById(R.id.import_text);
        SSReaderApplication app = ((SSReaderApplication) getApplication());
        // Usually already set by readDir, which ran inside the runnable above.
        if (db == null) {
            app.openBookDatabase(this);
            db = app.mBookDB;
        }

        /*
         * 添加点击事件
         */
        mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long arg3) {
                clickEvent(view, position, false);
            }
        });
        /*
         * 返回上级目录
         */
        LinearLayout gotoTop = (LinearLayout) findViewById(R.id.gototop);
        gotoTop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves up one level by cutting at the last slash, e.g. "/storage/emulated/0"
                // becomes "/storage/emulated"; at "/storage" the slash is at index 0, so the top
                // is never left and nothing is reloaded.
                int slashIndex = mCurrentDir.lastIndexOf("/");
                if (slashIndex > 0) {
                    mCurrentDir = mCurrentDir.substring(0, slashIndex);
                    // readDir only appends, so the old rows must be cleared first or both
                    // directories would show.
                    mListData.clear();
                    readDir();
                    mListAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Folder rows open that folder; book rows that are not yet imported toggle their tick and
     * update the counter and button label; imported rows ignore the click. isCheckbox is true when
     * the tap hit the checkbox itself, which has already flipped its own state, so only the model
     * is changed.
     */
    public void clickEvent(View view, int position, boolean isCheckbox) {
        Map<String, Object> item = mListData.get(position);
        if (item.get("type").toString().equals("1")) {
            // The name is appended to the current path, so descending from "/sdcard" into "Books"
            // gives "/sdcard/Books".
            mCurrentDir += "/" + item.get("name").toString();
            mListData.clear();
            readDir();
            mListAdapter.notifyDataSetChanged();
        } else if (item.get("type").toString().equals("2")
                && !item.get("isImport").toString().equals("1")) {
            if (item.get("checked").toString().equals("1")) {
                item.put("checked", "0");
                mSelCounter--;
            } else {
                item.put("checked", "1");
                mSelCounter++;
            }
            // Puts the same, already changed map back at the same index, so list order is kept.
            mListData.remove(position);
            mListData.add(position, item);
            if (!isCheckbox) {
                CheckBox box = (CheckBox) view.findViewById(R.id.bookcheckbox);
                box.setChecked(!box.isChecked());
            }

            if (mSelCounter > 0) {
                // The label shows the count, e.g. three ticked books read "导入书架（3）"; at zero it
                // goes back to the prompt text.
                importtext.setText("导入书架（" + mSelCounter + "）");
            } else {
                importtext.setText("选择图书");
            }
        }
    }

    /**
     * Orders rows by plain String comparison of their names, so folders and books are mixed and
     * upper case sorts before lower case ("Zeta" before "alpha").
     */
    public class ComparatorListSort implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return ((Map) lhs).get("name").toString()
                    .compareTo(((Map) rhs).get("name").toString());
        }

    }

    /**
     * Appends rows for the visible subfolders and supported files of mCurrentDir and then sorts
     * the whole list; callers clear mListData beforehand. A folder that cannot be listed yields no
     * rows and no sort.
     */
    public void readDir() {
        // Ticks from the previous listing are not carried over, so the counter starts again from
        // zero.
        mSelCounter = 0;
        currentDir.setText(mCurrentDir);
        File directory = new File(mCurrentDir);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                Map<String, Object> item = new HashMap<String, Object>();
                // Hidden folders are skipped, while a file's hidden flag is not checked.
                if (f.isDirectory() && !f.isHidden()) {
                    item.put("name", f.getName());
                    item.put("background", R.drawable.netdisk_icon_folder);
                    item.put("type", "1");
                    item.put("path", f.getPath());
                    item.put("checked", "0");
                    item.put("isImport", "0");

                    // Counts visible subfolders plus supported files one level down; e.g. 2
                    // folders, 3 epubs and a pdf give "5项".
                    File[] _files = f.listFiles();
                    int childnum = 0;
                    if (_files != null) {
                        for (File _f : _files) {
                            if (_f.isDirectory() && !_f.isHidden()) {
                                childnum++;
                            } else if (isSupportFile(_f)) {
                                childnum++;
                            }
                        }
                    }
                    item.put("extrainfo", String.valueOf(childnum) + "项");
                } else if (isSupportFile(f)) {
                    item.put("name", f.getName());
                    item.put("background", R.drawable.netdisk_icon_default);
                    item.put("type", "2");
                    item.put("extrainfo", getFileExtension(f.getName()) + "  "
                            + Math.round(f.length() / 1024) + "KB");
                    item.put("path", f.getPath());
                    item.put("checked", "0");
                    if (db == null) {
                        SSReaderApplication app = ((SSReaderApplication) getApplication());
                        app.openBookDatabase(this);
                        db = app.mBookDB;
                    }
                    // Rows whose file is already in the database are marked imported, which hides
                    // their checkbox and blocks ticking.
                    boolean res = db.getBookByLocalFile(f);
                    if (res) {
                        item.put("isImport", "1");
                    } else {
                        item.put("isImport", "0");
                    }
                } else {
                    continue;
                }
                mListData.add(item);
            }
            Comparator comp = new ComparatorListSort();
            Collections.sort(mListData, comp);
        }
    }

    private Boolean isEpubFile(File f) {
        if (f.getName().substring(f.getName().lastIndexOf(".") + 1,
                f.getName().length()).toLowerCase().equals("epub")) {
            return true;
        }
        return false;
    }

    /**
     * Takes the text after the last dot, lower-cased, so "Novel.EPUB" matches; a name with no dot
     * is compared whole, so only a file named e.g. "fb2" would pass.
     */
    private Boolean isSupportFile(File f) {
        String end = f.getName()
                .substring(f.getName().lastIndexOf(".") + 1, f.getName().length())
                .toLowerCase();
        if (end.equals("epub") || end.equals("mobi") || end.equals("fb2")) {
            return true;
        }
        return false;
    }

    private String getFileExtension(String filename) {
        String end = filename.substring(filename.lastIndexOf(".") + 1,
                filename.length()).toLowerCase();
        return end;
    }

    /**
     * Draws rows straight from mListData by position; getItem and getItemId are not used by this
     * screen.
     */
    private final class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(BookBrowses.this, R.layout.file_item,
                        null);
            }
            // Final copies of the row and position let the checkbox listener pass the row back to
            // clickEvent.
            final View v = convertView;
            TextView filenameText = (TextView) convertView
                    .findViewById(R.id.filename);
            Map<String, Object> item = mListData.get(position);
            filenameText.setText(item.get("name").toString());
            TextView filesubnum = (TextView) convertView
                    .findViewById(R.id.filesubnum);
            filesubnum.setText(item.get("extrainfo").toString());
            // Rows are recycled, so every bind resets the cover, the checkbox and the imported
            // label.
            if (item.get("type").toString().equals("2")) {
                ImageView bookCover = (ImageView) convertView
                        .findViewById(R.id.file_cover);
                bookCover.setImageResource(R.drawable.netdisk_icon_default);

                CheckBox box = (CheckBox) convertView
                        .findViewById(R.id.bookcheckbox);
                box.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View objectView) {
                        clickEvent(v, position, true);
                    }
                });
                // The tick is always restored from the model, since a recycled row may still show
                // another row's state.
                box.setChecked(item.get("checked").toString().equals("1"));
                TextView is_import_label = (TextView) convertView
                        .findViewById(R.id.is_import_label);
                if (item.get("isImport").toString().equals("1")) {
                    box.setVisibility(View.GONE);
                    is_import_label.setVisibility(View.VISIBLE);
                } else {
                    box.setVisibility(View.VISIBLE);
                    is_import_label.setVisibility(View.GONE);
                }
            } else {
                ImageView folderCover = (ImageView) convertView
                        .findViewById(R.id.file_cover);
                folderCover.setImageResource(R.drawable.netdisk_icon_folder);
                convertView.findViewById(R.id.is_import_label).setVisibility(View.GONE);
                CheckBox box = (CheckBox) convertView
                        .findViewById(R.id.bookcheckbox);
                box.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Imports every ticked row in list order on a background thread, showing a loading dialog
     * until it ends; myImported counts the rows the database accepted.
     */
    private class ImportBookAsyncTask extends AsyncTask<String, Integer, Void> {
        private Dialog myDialog = null;
        private int myImported = 0;

        @Override
        protected Void doInBackground(String... arg0) {
            int count = mListData.size();
            for (int i = 0; i < count; i++) {
                Map<String, Object> item = mListData.get(i);
                // Only ticked rows are imported; rows whose file has since disappeared are passed
                // over and stay ticked.
                if (!item.get("checked").toString().equals("1")) {
                    continue;
                }
                String filepath = item.get("path").toString();

                File _f = new File(filepath);
                if (_f.exists()) {
                    Book newBook = new Book();

                    ZLPhysicalFile ZLfile = new ZLPhysicalFile(filepath);
                    // A temporary book object with id -1 is built only to read the title, authors
                    // and cover from the file.
                    com.telvavo.sunshinereader.fbreader.book.Book zlBook = new com.telvavo.sunshinereader.fbreader.book.Book(
                            -1, ZLfile, "test", "utf-8", "cn");
                    zlBook.reloadInfoFromFile();
                    String title = zlBook.getTitle();
                    // A null or empty title falls back to the file name, extension included.
                    if (title == null || title.length() <= 0) {
                        title = item.get("name").toString();
                    }

                    newBook.setTitle(title);
                    newBook.setFilesize(_f.length());
                    newBook.setStatus(1);
                    newBook.setLocalfile(filepath);
                    StringBuilder buffer = new StringBuilder();
                    List<Author> authors = zlBook.authors();
                    // Authors are joined with ", ", e.g. two authors "A" and "B" give "A, B"; no
                    // authors give an empty string.
                    for (Author author : authors) {
                        if (buffer.length() > 0) {
                            buffer.append(", ");
                        }
                        buffer.append(author.DisplayName);
                    }
                    newBook.setAuthor(buffer.toString());
                    Date now = new Date();
                    // The add time is stored in whole seconds since the epoch.
                    newBook.setAdd_time(now.getTime() / 1000);

                    ZLImage image = BookUtil.getCover(zlBook);
                    String cover = "";
                    if (image != null) {
                        ZLAndroidImageData data = ((ZLAndroidImageManager) ZLAndroidImageManager
                                .Instance()).getImageData(image);
                        if (data != null) {
                            // Covers are scaled to a 97 by 130 bitmap and saved as JPEG at full
                            // quality.
                            Bitmap coverBitmap = data.getBitmap(97, 130);
                            if (coverBitmap != null) {
                                try {
                                    // The cover file is named by the MD5 of the path bytes plus
                                    // ".jpg", so importing the same path again writes the same
                                    // file.
                                    cover = MD5.getMD5(filepath.getBytes())
                                            + ".jpg";
                                    String picpath = Paths.coverDirectory()
                                            + "/" + cover;
                                    FileOutputStream fos = new FileOutputStream(
                                            picpath);
                                    coverBitmap.compress(
                                            Bitmap.CompressFormat.JPEG, 100, fos);
                                    fos.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // When writing the cover throws, this file is skipped
                                    // entirely: no book row is added and the row stays ticked.
                                    continue;
                                }
                            }
                        } else {
                            Log.i("mytest", "cover create failed");
                        }
                    } else {
                        Log.i("mytest", "cover failed");
                    }

                    // An empty cover name is stored when the file had no usable cover.
                    newBook.setCover(cover);
                    long id = db.addBook(newBook);
                    // Only a positive id counts as success; the book is then given its full size
                    // as download size and status 1, and its row turns into an imported, unticked
                    // row.
                    if (id > 0) {
                        db.updateBookDownloadSize(_f.length(), id);
                        db.updateBookStatus(1, id);
                        myImported++;
                        item.put("isImport", "1");
                        item.put("checked", "0");
                        mListData.remove(i);
                        mListData.add(i, item);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            myDialog = SSReaderApplication.createLoadingDialog(
                    BookBrowses.this, "正在导入书架...");
            myDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the loop, so the list is redrawn once with all rows that
            // changed.
            myDialog.dismiss();
            mListAdapter.notifyDataSetChanged();
            // The shelf refresh follows the rows selected; the toast counts the books added.
            if (mSelCounter > 0) {
                isRefreshShelf = true;
            }
            Toast.makeText(BookBrowses.this,
                    "成功导入" + myImported + "本图书", Toast.LENGTH_SHORT).show();
            // Rows left ticked by failed imports are no longer counted after this reset.
            mSelCounter = 0;
        }

    }

    @Override
    public void updateHtmlProcess(long book_id, int process) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (isRefreshShelf) {
                setResult(20);
            }
            finish();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
