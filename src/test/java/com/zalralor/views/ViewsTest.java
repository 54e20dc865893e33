/*
 * Builds the custom views under Robolectric inside an AppCompatActivity showing the music detail
 * layout, then checks each view's theme colours, sizes, texts and click wiring. The toolbar and
 * the action panel come from that layout; the other views are built directly with an empty
 * attribute set. Expected colours are read through ThemeManager with the same key resources the
 * views use, and sizes through dimension resources, so the tests follow the theme rather than
 * fixed numbers.
 */
package com.zalralor.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.zalralor.config.ThemeManager;

import net.manageapps.app_122684.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /**
     * An empty attribute set, for views whose defaults are under test.
     */
    private final AttributeSet plain = Robolectric.buildAttributeSet().build();
    /**
     * A one-slot array lets the lambdas record the clicked view, since a lambda can only capture
     * effectively final locals.
     */
    private final View[] clicked = new View[1];
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // This layout holds the toolbar_view and action_panel that two of the tests look up.
        activity.setContentView(R.layout.activity_music_detail);
    }

    private static int color(int keyRes) {
        return ThemeManager.get().getColor(keyRes);
    }

    /**
     * Pixel size of a dimension, the same unit that getTextSize returns.
     */
    private int px(int dimen) {
        return activity.getResources().getDimensionPixelSize(dimen);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void toolbarAndItsButtons() {
        final ToolbarView toolbar = activity.findViewById(R.id.toolbar_view);
        final FontIcon back = toolbar.findViewById(R.id.icon_toolbar_button);
        assertEquals(px(R.dimen.toolbarIconTextSize), back.getTextSize(), 0);
        // Built the same way as the back button, yet the info icon is expected at the large size.
        final ToolbarButtonView info = new ToolbarButtonView(activity, R.string.ic_info, true);
        assertEquals(px(R.dimen.toolbarIconTextSizeLarge), info.mIconToolbarButton.getTextSize(), 0);

        // A text button, not an icon; disabling it fades the text to half alpha and turns it off.
        final ToolbarButtonView button = new ToolbarButtonView(activity, R.string.play, false);
        button.setEnable(false);
        assertEquals(0.5f, button.mTextToolbarButton.getAlpha(), 0);
        assertFalse(button.isEnabled());
        button.setEnable(true);
        assertEquals(1f, button.mTextToolbarButton.getAlpha(), 0);
        assertTrue(button.isEnabled());
        button.setTextColor(0xFF123456);
        assertEquals(0xFF123456, button.mTextToolbarButton.getCurrentTextColor());

        toolbar.setIconsColor(0xFF00FF00);
        assertEquals(0xFF00FF00, back.getCurrentTextColor());
        ((View) back.getParent()).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void styledWidgetsFromXml() {
        final StyledButton button = new StyledButton(activity, plain);
        final ColorDrawable background = (ColorDrawable) button.getBackground();
        assertEquals(color(R.string.K_CONTENT_ICON_COLOR), background.getColor());
        assertEquals(px(R.dimen.buttonTextSize), button.getTextSize(), 0);
        button.setEnabled(false);
        // Disabling changes the background's alpha rather than swapping the drawable.
        assertEquals(StyledButton.DISABLED_ALPHA, background.getAlpha());

        // The attributes name theme keys as strings, and the view looks up their colours, which
        // must match the key resources compared below.
        final StyledEditText edit = new StyledEditText(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hintColorKey, "navigation_bar_bg_color")
                .addAttribute(R.attr.textColorKey, "accent_text_color").build());
        assertEquals(color(R.string.K_NAVIGATION_BAR_BG_COLOR), edit.getCurrentHintTextColor());
        assertEquals(color(R.string.K_ACCENT_TEXT_COLOR), edit.getCurrentTextColor());
        assertEquals(px(R.dimen.editTextTextSize), edit.getTextSize(), 0);

        final StyledCheckBox box = new StyledCheckBox(activity, plain);
        // Only the checked state's tint is asserted; 0 is the fallback when no state matches.
        assertEquals(color(R.string.K_CONTENT_ICON_COLOR), box.getSupportButtonTintList()
                .getColorForState(new int[]{android.R.attr.state_checked}, 0));
    }

    @Test
    public void shareSection() {
        final ShareSection section = new ShareSection(activity);
        section.setDescription(R.string.app_name);
        section.setButtonText(R.string.play);
        // init takes the button's click listener; the header's text and colour are set by the
        // section itself.
        section.init(v -> clicked[0] = v);
        final TextView header = section.findViewById(R.id.share_app_header);
        assertEquals(activity.getString(R.string.share_app), text(header));
        assertEquals(color(R.string.K_HEADER_TITLE_COLOR), header.getCurrentTextColor());
        assertEquals("Music App", text(section.findViewById(R.id.share_app_txt)));
        final View button = section.findViewById(R.id.share_app_button);
        assertEquals("Play", text(button));
        button.performClick();
        assertSame(button, clicked[0]);
    }

    @Test
    public void tableHeaderRowAndCells() {
        final TableView table = new TableView(activity, plain);
        // Two rows by three columns; each cell shows row:column so its place can be read back.
        table.setData("Chart", new BaseTableAdapter() {
            @Override public int getRowCount() { return 2; }
            @Override public int getColumnCount() { return 3; }
            @Override public View getView(int row, int column, View convertView, ViewGroup parent) {
                final TextView cell = new TextView(activity);
                cell.setText(row + ":" + column);
                return cell;
            }
        });
        assertEquals("Chart", text(table.mHeader));
        // One header row plus the two adapter rows; the header is asked for as row -1, hence
        // "-1:2" in the first child.
        assertEquals(3, table.mTable.getChildCount());
        assertEquals("-1:2", text(((ViewGroup) table.mTable.getChildAt(0)).getChildAt(2)));
        assertEquals("1:0", text(((ViewGroup) table.mTable.getChildAt(2)).getChildAt(0)));
        // Exactly 480 px wide; a height spec of 0 is UNSPECIFIED, letting the table take its
        // natural height.
        table.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        table.layout(0, 0, 480, table.getMeasuredHeight());
        assertEquals(480, table.mTable.getWidth());
        // The table starts where the header ends, so the two are stacked with no gap.
        assertEquals(table.mHeader.getBottom(), table.mTable.getTop());
    }

    @Test
    public void progressDialogNotCancelable() {
        new ProgressDialogFragment().show(activity.getSupportFragmentManager(), "progress");
        // Idling runs the fragment transaction, which creates and shows the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        final ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(activity.getString(R.string.loading), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void actionPanelAndButtons() {
        final ActionPanel panel = activity.findViewById(R.id.action_panel);
        // A null listener is accepted; the button still gets its label.
        final ActionButton share = panel.createDefaultActionButton(ActionButton.Type.SHARE, null);
        final ActionButton like =
                panel.createDefaultActionButton(ActionButton.Type.LIKE, v -> clicked[0] = v);
        // Arguments give the screen order, so share, passed second, is child 1.
        panel.setUpActionButtons(like, share);
        assertSame(share, panel.getChildAt(1));
        assertEquals("Share", text(share.label));

        assertEquals(View.GONE, like.counter.getVisibility());
        like.setCounterVisible(true);
        assertEquals(View.VISIBLE, like.counter.getVisibility());

        final int iconColor = color(R.string.K_ACTION_PANEL_ICON_COLOR);
        // Unselected, the label shows a colour other than the icon colour.
        assertNotEquals(iconColor, like.label.getCurrentTextColor());
        like.setSelected(true);
        // Selecting the button alone is enough for its label to take the icon colour.
        assertEquals(iconColor, like.label.getCurrentTextColor());
        like.performClick();
        assertSame(like, clicked[0]);
    }
}
