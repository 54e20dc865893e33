package com.zalralor.devpackage.music;

import com.zalralor.framework.BaseDetailMvpActivity;
import com.zalralor.framework.BaseMvpPresenter;
import com.zalralor.framework.BaseMvpView;

// TODO(detail screen issue): the music detail screen.
public class MusicDetailActivity extends BaseDetailMvpActivity<BaseMvpView, BaseMvpPresenter<BaseMvpView>> {

    @Override
    public String getController() {
        return "MusicViewController";
    }
}
