/*
 * Builds a horizontal row of equally weighted TabImageView children whose count and image
 * resources come from XML attributes, and keeps one of them selected at a time. Construction reads
 * the attributes and then calls initTabs, which recreates every tab, gives the first and last tabs
 * their own resources, binds click handlers and selects the first tab. A click clears every tab,
 * selects the clicked one and then notifies the listener. setMaxCount rebuilds the whole row from
 * the stored resources, discarding the previous selection.
 */
package com.talbemex.hyuvms.ui.component.tab;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.talbemex.hyuvms.res.PageIndicatorStyleable;

import java.util.ArrayList;
import java.util.List;

public class TabImageViewGroup extends LinearLayout {

    /**
     * Holds the same tabs as the child views, in index order; the click handlers and getTabButtons
     * share this list.
     */
    private List<TabImageView> tabButtons = new ArrayList<>();

    private int firstNormalBgRes;
    private int normalBgRes;
    private int lastNormalBgRes;
    private int firstSelectedBgRes;
    private int selectedBgRes;
    private int lastSelectedBgRes;

    /**
     * Number of tabs initTabs creates; 0 or less leaves the row empty, with no click handlers and
     * no selection.
     */
    private int maxCount;
    /**
     * Read at click time, so it can be set before or after the tabs are built.
     */
    private OnTabSelectedListener onItemClickListener;

    public TabImageViewGroup(Context context) {
        this(context, null);
    }

    public TabImageViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabImageViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    private void initTabs(Context context) {
        // Both the views and the list are cleared so a rebuild keeps no old tabs.
        this.removeAllViews();
        this.tabButtons.clear();

        for (int i = 0; i < maxCount; i++) {
            TabImageView tabButton = new TabImageView(context);
            tabButton.setIndex(i);
            tabButton.setNormalBgRes(normalBgRes);
            tabButton.setSelectedBgRes(selectedBgRes);
            // Shows the middle-tab image for now; the first and last tabs get their own resources
            // below and are redrawn by resetSelection.
            tabButton.setSelected(false);

            // Zero width with weight 1 gives each tab an equal share of the row width.
            this.addView(tabButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

            this.tabButtons.add(tabButton);
        }

        int channelsCount = this.getChildCount();
        if (channelsCount < 1) {
            return;
        }

        // With one or two tabs only the first tab gets its own resources, and a second tab keeps
        // the middle ones; with three, tab 0 uses the first resources, tab 1 the middle and tab 2
        // the last.
        if (channelsCount <= 2) {
            ((TabImageView) this.getChildAt(0)).setNormalBgRes(firstNormalBgRes);
            ((TabImageView) this.getChildAt(0)).setSelectedBgRes(firstSelectedBgRes);
        } else {
            ((TabImageView) this.getChildAt(0)).setNormalBgRes(firstNormalBgRes);
            ((TabImageView) this.getChildAt(0)).setSelectedBgRes(firstSelectedBgRes);

            ((TabImageView) this.getChildAt(channelsCount - 1)).setNormalBgRes(lastNormalBgRes);
            ((TabImageView) this.getChildAt(channelsCount - 1)).setSelectedBgRes(lastSelectedBgRes);
        }

        bindClickListeners();
        resetSelection();
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Attribute indexes: 0 and 1 are the middle normal and selected resources, 2 and 3 the
        // first tab's, 4 and 5 the last tab's, each 0 when absent.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, PageIndicatorStyleable.tab_button_group);
        firstNormalBgRes = typedArray.getResourceId(2, 0);
        firstSelectedBgRes = typedArray.getResourceId(3, 0);

        lastNormalBgRes = typedArray.getResourceId(4, 0);
        lastSelectedBgRes = typedArray.getResourceId(5, 0);

        normalBgRes = typedArray.getResourceId(0, 0);
        selectedBgRes = typedArray.getResourceId(1, 0);

        // Defaults to three tabs when the attribute is missing.
        maxCount = typedArray.getInteger(6, 3);

        // All values are copied into fields before recycling, since the array must not be read
        // afterwards.
        typedArray.recycle();

        initTabs(context);
    }

    private void bindClickListeners() {
        for (final TabImageView tab : tabButtons) {
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (TabImageView tabButton : tabButtons) {
                        tabButton.setSelected(false);
                    }

                    // Clearing every tab before selecting this one leaves a single selected tab,
                    // and the listener is called only after that state is set.
                    tab.setSelected(true);

                    if (onItemClickListener != null) {
                        onItemClickListener.onTabSelected(tab);
                    }
                }
            });
        }
    }

    private void resetSelection() {
        for (TabImageView tab : tabButtons) {
            tab.setSelected(false);
        }

        // Needs at least one child; initTabs reaches this only after its empty check. The listener
        // is not notified here.
        getChildAt(0).setSelected(true);
    }

    public void selectFirstTab() {
        if (tabButtons.isEmpty()) {
            return;
        }
        // Selection is reset before notifying, so the listener sees tab 0 already selected.
        resetSelection();

        if (!tabButtons.isEmpty() && onItemClickListener != null) {
            onItemClickListener.onTabSelected(tabButtons.get(0));
        }
    }

    /**
     * Returns the live list, which the next initTabs clears and refills.
     */
    public List<TabImageView> getTabButtons() {
        return tabButtons;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;

        // Rebuilds using the resource ids read at construction; the XML attributes are not read
        // again.
        initTabs(this.getContext());
    }

    public void setOnItemClickListener(OnTabSelectedListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(TabImageView tab);
    }

}
