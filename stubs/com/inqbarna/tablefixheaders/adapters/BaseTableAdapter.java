// Stand-in for the TableFixHeaders library's adapter base: only the members the stand-in table
// reads.
package com.inqbarna.tablefixheaders.adapters;

import android.view.View;
import android.view.ViewGroup;

public abstract class BaseTableAdapter {

    /** Rows below the header row. */
    public abstract int getRowCount();

    public abstract int getColumnCount();

    /** The cell's view; row -1 asks for the header row. */
    public abstract View getView(int row, int column, View convertView, ViewGroup parent);
}
