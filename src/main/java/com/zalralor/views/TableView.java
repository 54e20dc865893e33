/*
 * A vertical LinearLayout that inflates view_table into itself, binds a header view and a
 * TableFixHeaders grid, and exposes setData to fill both. Its only constructor takes an
 * AttributeSet, so it is created through layout inflation.
 */
package com.zalralor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

import net.manageapps.app_122684.R;

public class TableView extends LinearLayout {

    @BindView(R.id.header) HeaderView mHeader;
    @BindView(R.id.table) TableFixHeaders mTable;

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        // view_table is a merge: the header stands above the table whatever the holder says.
        setOrientation(VERTICAL);
        // With attachToRoot true, the children are added straight into this view and v is this
        // layout itself, so binding against v finds both ids.
        View v = LayoutInflater.from(context).inflate(R.layout.view_table, this, true);
        ButterKnife.bind(this, v);
    }

    /**
     * The header text and adapter are passed through unchanged; both fields are set by the
     * constructor's bind.
     */
    public void setData(String header, BaseTableAdapter adapter) {
        mHeader.setText(header);
        mTable.setAdapter(adapter);
    }
}
