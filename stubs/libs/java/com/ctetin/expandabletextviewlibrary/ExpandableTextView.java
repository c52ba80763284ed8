// Stand-in for com.ctetin's ExpandableTextView: a TextView showing the content it is given, unfolded.
package com.ctetin.expandabletextviewlibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ExpandableTextView extends AppCompatTextView {

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(String content) {
        // Plain text only here, unlike the library view, whose setContent folds long content
        // behind an expand toggle.
        setText(content);
    }
}
