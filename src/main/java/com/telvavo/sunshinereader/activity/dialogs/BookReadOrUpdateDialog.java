/*
 * A two-button dialog for one item, identified by an ID and a version string from the
 * four-argument constructor. The read button calls OnReadAction with the ID. The update button
 * calls OnUpdateAction with the ID and the version. Neither button dismisses the dialog, so the
 * registered actions or the caller must close it.
 */
package com.telvavo.sunshinereader.activity.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.telvavo.sunshinereader.R;

public class BookReadOrUpdateDialog extends Dialog {
    Context context;
    private String mID;
    private String mBookversion;
    private OnReadAction myReadAction = null;
    private OnUpdateAction myUpdateAction = null;

    public BookReadOrUpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public BookReadOrUpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * This is the only constructor that sets mID and mBookversion; the other constructors leave
     * both null, and null is then passed to the actions.
     */
    public BookReadOrUpdateDialog(Context context, int theme, String ID, String Bookversion) {
        super(context, theme);
        this.context = context;
        mID = ID;
        mBookversion = Bookversion;
    }


    public void addReadAction(OnReadAction act) {
        myReadAction = act;
    }

    public void addUpdateAction(OnUpdateAction act) {
        myUpdateAction = act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = LayoutInflater.from(context).inflate(
                R.layout.action_choice, null);
        Button update_button = (Button) v.findViewById(R.id.dialog_update_button);
        // Copied into finals so the anonymous listeners can capture them. There are no setters, so
        // these values are fixed for the dialog's life.
        final String id = mID;
        final String bookversion = mBookversion;
        update_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no action registered the button does nothing, and the dialog stays open in
                // every case.
                if (myUpdateAction != null) {
                    myUpdateAction.doAction(id, bookversion);
                }
            }
        });
        Button read_button = (Button) v.findViewById(R.id.dialog_read_button);
        read_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (myReadAction != null) {

                    // Only the ID is passed; the version is used by the update path alone.
                    myReadAction.doAction(id);
                }
            }
        });

        setContentView(v);
    }

    public interface OnReadAction {
        public void doAction(String id);
    }

    /**
     * bookVersion is the string given to the four-argument constructor, or null for the others.
     */
    public interface OnUpdateAction {
        public void doAction(String id, String bookVersion);
    }
}
