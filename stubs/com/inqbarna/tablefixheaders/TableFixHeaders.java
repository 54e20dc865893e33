// Stand-in for the TableFixHeaders library (com.inqbarna:tablefixheaders), which is not served:
// a table of the adapter's header row and cells, without the library's scrolling and recycling.
package com.inqbarna.tablefixheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;

public class TableFixHeaders extends TableLayout {

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Row -1 is the header row, as in the library; TableLayout lines up the columns.
     */
    public void setAdapter(BaseTableAdapter adapter) {
        removeAllViews();
        for (int row = -1; row < adapter.getRowCount(); row++) {
            final TableRow line = new TableRow(getContext());
            for (int column = 0; column < adapter.getColumnCount(); column++) {
                line.addView(adapter.getView(row, column, null, line));
            }
            addView(line);
        }
    }
}
