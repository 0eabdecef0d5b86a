/*
 * Holds a feedback form whose submit button, wired in initViewProperty, resets both fields and
 * shows a success toast from resources.
 */
package com.alnolia.pad.business.usercenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.alnolia.pad.framework.BaseFragment;
import com.cyvolio.kankan.pad.R;

/**
 * 意见反馈: the text and a contact number. No feedback service is named, so nothing is sent:
 * the form is cleared and thanked for.
 */
public class FeedbackFragment extends BaseFragment {

    private EditText contentEdit;
    private EditText qqEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_feedback;
    }

    @Override
    public void initViewProperty(View root) {
        contentEdit = (EditText) root.findViewById(R.id.feedback_content);
        qqEdit = (EditText) root.findViewById(R.id.feedback_qqnum);
        root.findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty content does nothing and shows no toast; the contact field may be empty.
                if (!TextUtils.isEmpty(contentEdit.getText())) {
                    contentEdit.setText("");
                    qqEdit.setText("");
                    showToastById(R.string.feedback_submit_success);
                }
            }
        });
    }

    /**
     * There is nothing to load; the form is ready once its views are wired.
     */
    @Override
    public void loadData() {
    }
}
