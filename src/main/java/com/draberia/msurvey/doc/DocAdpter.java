/*
 * Binds DocImprove rows into a list, showing each document's name and an image marker when files
 * already exist for it on disk. bindView checks each row against a directory named by the
 * constructor's path plus the row's documentId. Once isFinished is true the marker is always
 * hidden.
 */
package com.draberia.msurvey.doc;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draberia.msurvey.R;
import com.draberia.msurvey.data.DocImprove;

import java.io.File;

public class DocAdpter extends CursorAdapter {

    private Context context;
    private Cursor c;
    private String mPath = "";
    private boolean isFinished = false;

    public DocAdpter(Context context, Cursor c, String path, boolean isFinished) {
        super(context, c);
        this.context = context;
        this.c = c;
        mPath = path;
        this.isFinished = isFinished;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.doc_curso, null);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        DocImprove docImprove = new DocImprove();
        docImprove.fillData(cursor);
        TextView textView = (TextView) view.findViewById(R.id.text_doc);
        ImageView imageView = (ImageView) view.findViewById(R.id.img_doc);
        if (isShow(docImprove.documentId)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(docImprove.documentName);
    }

    /**
     * Joins mPath and id with no separator, so mPath must end with one: "/docs/" and "abc" check
     * "/docs/abc". Returns true only when that path exists and lists at least one entry.
     */
    private boolean isShow(String id) {
        boolean isShow = false;
        if (!isFinished) {
            File f = new File(mPath + id);
            if (f != null) {
                if (f.exists()) {
                    if (f.listFiles().length > 0) {
                        isShow = true;
                    }
                }
            }
        }
        return isShow;
    }
}
