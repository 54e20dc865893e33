/*
 * Loads the comments of the host detail screen's item and lets the user post one. The host must be
 * a BaseDetailMvpActivity, since every step casts getActivity() to it for the comment type, the
 * guid and the count updates. The list fetch and the post both go to the same comments URL, with
 * the post adding a url-encoded form body, and each shows a progress dialog until its answer. An
 * isAdded check drops answers that arrive after the fragment is detached.
 */
package com.zalralor.devpackage.comments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalralor.config.ConfigManager;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ProgressDialogFragment;

import net.manageapps.app_122684.R;

/**
 * The comments of the detail screen's item, from the content server, and a box that posts one.
 */
public class CommentsListFragment extends Fragment {

    /**
     * No AppSections name matches "Comments", so DataAccess builds the plain row model that both
     * callbacks cast to AbstractDataRowModel.
     */
    private static final String FEED = "Comments";

    private ArrayAdapter<String> adapter;
    private EditText commentET;
    private ProgressDialogFragment progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_comments, container, false);
        commentET = v.findViewById(R.id.comment_et);
        // Kept with the fragment, so a rebuilt view shows the comments already loaded.
        if (adapter == null) {
            adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        }
        ((ListView) v.findViewById(R.id.comments_list)).setAdapter(adapter);
        v.findViewById(R.id.comment_post_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postComment();
            }
        });
        // Runs on every view creation; when the kept adapter already holds comments, no request is
        // made.
        getComments(false, true);
        return v;
    }

    /**
     * Without refresh, comments that are already shown are kept.
     */
    public void getComments(boolean refresh, boolean showProgress) {
        // A fetch that returned no comments leaves the adapter empty, so the next call fetches
        // again.
        if (!refresh && !adapter.isEmpty()) {
            return;
        }
        if (showProgress) {
            showProgress();
        }
        // Taken while the fragment is attached, so the callback does not need getActivity() once
        // the answer arrives.
        final BaseDetailMvpActivity activity = (BaseDetailMvpActivity) getActivity();
        DataAccess.newInstance().getFreshData(getCommentsUrl(), FEED, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(Object model, String feedType, Object id) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                // Cleared first so that a refresh replaces the rows instead of appending to them.
                adapter.clear();
                for (DataRow row : ((AbstractDataRowModel) model).getData()) {
                    // Each row becomes one line; for example, username u1 and message hello give
                    // "u1: hello".
                    adapter.add(Strings.build(row.getValue(R.string.K_USERNAME), ": ", row.getValue(R.string.K_MESSAGE)));
                }
                activity.updateCommentsCount(adapter.getCount());
            }

            @Override
            public void onDataError(Exception e, String feedType, Object id) {
                // The list stays as it was; DataAccess itself shows a timeout toast, since this
                // instance is not told to suspend it.
                hideProgress();
            }
        }, null);
    }

    public void showKeyboard() {
        // Collapsed, the app bar leaves room for the box above the keyboard.
        ((BaseDetailMvpActivity) getActivity()).expandAppbarLayout(false);
        commentET.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(commentET, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * The server refuses a blank message; the box then keeps its text.
     */
    private void postComment() {
        final BaseDetailMvpActivity activity = (BaseDetailMvpActivity) getActivity();
        // Uri.encode percent-encodes both values, so a message such as "a b&c" is sent as
        // a%20b%26c and cannot split the form.
        final String form = Strings.build("username=", Uri.encode(Utils.getUserId()),
                "&message=", Uri.encode(commentET.getText().toString()));
        showProgress();
        DataAccess.newInstance().postData(getCommentsUrl(), form, FEED, new OnDataReadyAdapter() {
            @Override
            public void onDataReady(Object model, String feedType, Object id) {
                if (!isAdded()) {
                    return;
                }
                hideProgress();
                commentET.setText("");
                final String count = ((AbstractDataRowModel) model).getValue(R.string.K_COUNT);
                activity.onCommentPostedSuccessfully(count);
                // The list is not reloaded here; the new comment shows only after a getComments
                // call with refresh set.
                activity.updateCommentsCount(Integer.parseInt(count));
            }

            @Override
            public void onDataError(Exception e, String feedType, Object id) {
                hideProgress();
            }
        }, null);
    }

    private String getCommentsUrl() {
        final BaseDetailMvpActivity activity = (BaseDetailMvpActivity) getActivity();
        // The music detail screen, for one, sets its comment type to its controller name,
        // MusicViewController.
        return ConfigManager.get().getCommentsUrl(activity.getCommentType(), activity.getGuid());
    }

    private void showProgress() {
        progress = new ProgressDialogFragment();
        progress.show(getFragmentManager(), ProgressDialogFragment.TAG);
    }

    /**
     * An answer after the screen is gone changes nothing: the dialog went with it.
     */
    private void hideProgress() {
        if (progress != null && isAdded()) {
            progress.dismissAllowingStateLoss();
            // Cleared so that a second hide, from a later callback, does nothing.
            progress = null;
        }
    }
}
