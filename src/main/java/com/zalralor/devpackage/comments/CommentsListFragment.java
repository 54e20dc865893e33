package com.zalralor.devpackage.comments;

import android.support.v4.app.Fragment;

// TODO(detail screen issue): lists and posts comments.
public class CommentsListFragment extends Fragment {

    public void getComments(boolean refresh, boolean showProgress) {
    }

    public void showKeyboard() {
    }
}
