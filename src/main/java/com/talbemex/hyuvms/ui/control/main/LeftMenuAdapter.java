/*
 * Shows a fixed list of menu entries in a RecyclerView, where each row has an icon, a title, an
 * arrow and optional badges, styled by whether the entry is selected and by its MenuType. The
 * constructor copies the caller's entries into the adapter's own list. selectMenu rewrites the
 * selected flags and triggers a full rebind, and bindItem reads those flags back when drawing each
 * row. Clicks travel from a row's MenuViewHolder to the single registered OnMenuItemClickListener,
 * carrying the menu type and position recorded at the row's last bind.
 */
package com.talbemex.hyuvms.ui.control.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbemex.hyuvms.R;

import java.util.ArrayList;
import java.util.List;

public class LeftMenuAdapter extends RecyclerView.Adapter {
    private Context context;
    private OnMenuItemClickListener listener;
    /**
     * Owned list that bindItem, selectMenu and findItem all read; the MenuItem objects in it are
     * shared with the caller, so changes made to them show after the next notify.
     */
    private List<MenuItem> menuItems = new ArrayList<MenuItem>();

    public LeftMenuAdapter(Context context, List<MenuItem> menuItems) {
        this.context = context;
        // Copies only the entry references, so later additions or removals in the caller's list do
        // not reach the adapter.
        this.menuItems.clear();
        this.menuItems.addAll(menuItems);
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createMenuViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((MenuViewHolder) viewHolder, position);
    }

    //设置某个菜单选中
    public void selectMenu(MenuType mType) {
        // Marks every entry whose type equals mType as selected and clears all others, then
        // rebinds all rows; a type that no entry has leaves none selected. The list's lock is held
        // across both the loop and the notify.
        synchronized (menuItems) {
            for (MenuItem mi : menuItems) {
                if (mi.getMenuType() == mType) {
                    mi.setSelected(true);
                } else {
                    mi.setSelected(false);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills a recycled holder for one row. Holders are reused, so each branch sets both the shown
     * and the hidden state of every view it touches, and no style from a previously bound row can
     * remain. The account branch runs after the selection branch and overrides the text color and
     * background it set.
     */
    public void bindItem(MenuViewHolder viewHolder, int position) {
        // Stored so the holder's click reports the row it was last bound to.
        viewHolder.position = position;
        MenuItem mi = menuItems.get(position);
        MenuType mType = mi.getMenuType();
        viewHolder.menuType = mType;

        viewHolder.iconView.setImageResource(mi.getIconRes());
        viewHolder.titleView.setText(mi.getTitle(context));
        if (mi.isSelected()) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.menu_item_background);
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.menu_left_item_text_selected));
            viewHolder.arrowView.setImageResource(R.mipmap.list_item_arrow_more_btn_sel);
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.menu_item_selected_selector);
            viewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.menu_left_item_text_normal));
            viewHolder.arrowView.setImageResource(R.mipmap.list_item_arrow_more_btn);
        }

        // The setting badge is shown only for MENU_SETTING with its badge flag on; INVISIBLE keeps
        // the badge's space in the row.
        if (mType == MenuType.MENU_SETTING && mi.isBadgeShown()) {
            viewHolder.newSettingIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newSettingIcon.setVisibility(View.INVISIBLE);
        }

        if (mType != MenuType.MENU_ACCOUNT) {
            // normal style
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.common_layout_padding_25dp);
            int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.common_layout_padding_10dp);
            viewHolder.titleView.setPadding(paddingLeft, 0, paddingRight, 0);

            int textSize = context.getResources().getDimensionPixelSize(R.dimen.common_textsize_small_18sp);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

            viewHolder.dividerView.setVisibility(View.INVISIBLE);
            viewHolder.arrowView.setVisibility(View.VISIBLE);

            // Changes the existing params object in place to the 80px-named size; the account
            // branch uses the 70px-named dimensions instead.
            final ViewGroup.LayoutParams iconLayoutParams = viewHolder.iconView.getLayoutParams();
            iconLayoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.common_icon_height_80px);
            iconLayoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.common_icon_width_80px);
        } else {
            // account style
            int paddingLeft = context.getResources().getDimensionPixelSize(R.dimen.common_layout_padding_10dp);
            int paddingRight = context.getResources().getDimensionPixelSize(R.dimen.common_layout_padding_10dp);
            viewHolder.titleView.setPadding(paddingLeft, 0, paddingRight, 0);
            viewHolder.titleView.setTextColor(Color.rgb(0xce, 0xc3, 0xc3));

            int textSize = context.getResources().getDimensionPixelSize(R.dimen.common_textsize_small_14sp);
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            viewHolder.itemLayout.setBackgroundResource(R.drawable.menu_item_selected_selector);
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.arrowView.setVisibility(View.INVISIBLE);

            final ViewGroup.LayoutParams iconLayoutParams = viewHolder.iconView.getLayoutParams();
            iconLayoutParams.height = context.getResources().getDimensionPixelOffset(R.dimen.common_icon_height_70px);
            iconLayoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.common_icon_width_70px);
        }

        // Alarm counts above 99 are capped for display: 7 shows "7", 150 shows "99+", and 0 or
        // less hides the notice with GONE, as every other menu type does.
        if (mType == MenuType.MENU_ALARM) {
            long alarmCount = mi.getAlarmCount();
            if (alarmCount > 0) {
                String textNotice = String.valueOf(alarmCount);
                if (alarmCount > 99) {
                    textNotice = "99+";
                }
                viewHolder.noticeTextView.setVisibility(View.VISIBLE);
                viewHolder.noticeTextView.setText(textNotice);
            } else {
                viewHolder.noticeTextView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.noticeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan that returns the first entry whose type equals menutype, or null when none
     * matches.
     */
    public MenuItem findItem(MenuType menutype) {
        MenuItem menuItem = null;

        for (MenuItem mi : menuItems) {
            if (mi.getMenuType().equals(menutype)) {
                menuItem = mi;
                break;
            }
        }
        return menuItem;
    }

    /**
     * The view type i is not used, so every row comes from the same layout; row height is fixed
     * from menu_item_height and width fills the parent.
     */
    public MenuViewHolder createMenuViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(context).inflate(R.layout.menu_left_bar_item, viewGroup, false);
        final int height = viewGroup.getResources().getDimensionPixelSize(R.dimen.menu_item_height);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);

        final MenuViewHolder viewHolder = new MenuViewHolder(view);
        return viewHolder;
    }

    /**
     * Holds the row's child views, looked up once at construction, plus the menu type and position
     * that bindItem writes.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private LinearLayout itemLayout;
        private View dividerView;
        private ImageView iconView;
        private TextView titleView;
        private ImageView arrowView;
        private ImageView newSettingIcon;
        private TextView noticeTextView;
        private int position;
        private MenuType menuType;

        public MenuViewHolder(View itemView) {
            super(itemView);

            findViews();
            bindClickListener();
        }

        private void findViews() {
            itemLayout = (LinearLayout) itemView.findViewById(R.id.list_item);
            dividerView = itemView.findViewById(R.id.divider);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            noticeTextView = (TextView) itemView.findViewById(R.id.icon_notice_tv);
            titleView = (TextView) itemView.findViewById(R.id.text);
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
            newSettingIcon = (ImageView) itemView.findViewById(R.id.show_new_setting);
        }

        private void bindClickListener() {
            // Only the inner list_item layout takes clicks, not the whole itemView.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // With no listener set, clicks are ignored.
            if (listener != null) {
                listener.onMenuSelected(menuType, position);
            }
        }
    }

    public interface OnMenuItemClickListener {
        void onMenuSelected(MenuType menu, int position);
    }
}
