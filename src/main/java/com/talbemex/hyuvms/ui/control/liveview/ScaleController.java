/*
 * Lets the user choose the live view's aspect-ratio mode from a three-row popup opened by the
 * SCALE_MODE toolbar item. The chosen mode is kept in scaleMode, and applyScaleMode is the single
 * path that changes it: it highlights the matching popup row, swaps the toolbar icon and tells the
 * ScaleModeListener. Only the primary toolbar is bound, not the landscape one. The constructor
 * applies DEFAULT before any listener can be set, so that first change reaches the UI but no
 * listener.
 */
package com.talbemex.hyuvms.ui.control.liveview;

import android.graphics.Point;
import android.view.View;

import com.talbemex.hyuvms.R;
import com.talbemex.hyuvms.ui.component.AlwaysMarqueeTextView;
import com.talbemex.hyuvms.ui.component.Toolbar;
import com.talbemex.hyuvms.ui.component.popup.PopupHelper;
import com.talbemex.hyuvms.ui.component.popup.event.PopupClickEvent;
import com.talbemex.hyuvms.ui.component.popup.event.PopupSelectionListener;

public class ScaleController {
    private LiveViewLayout host;
    /**
     * Starts as DEFAULT; each row's click handler compares against it to skip reselecting the
     * current mode.
     */
    private ScaleMode scaleMode = ScaleMode.DEFAULT;
    private Toolbar toolbar;
    private ScaleModeListener listener;
    private AlwaysMarqueeTextView defaultText;
    private AlwaysMarqueeTextView fourVsThreeText;
    private AlwaysMarqueeTextView sixteenVsNineText;

    interface ScaleModeListener {
        void onScaleChanged(ScaleMode mode);
    }

    public ScaleController(LiveViewLayout parent) {
        this.host = parent;
        toolbar = parent.getToolbar();
        // The three rows come from the scale popup's content view, so the host must have built
        // that popup before this constructor runs.
        defaultText = (AlwaysMarqueeTextView)host.getScalePopup().getContentView().findViewById(R.id.scale_default_tv);
        fourVsThreeText = (AlwaysMarqueeTextView)host.getScalePopup().getContentView().findViewById(R.id.scale_four_vs_three_tv);
        sixteenVsNineText = (AlwaysMarqueeTextView)host.getScalePopup().getContentView().findViewById(R.id.scale_sixteen_vs_nine_tv);
        bindListeners();
        applyScaleMode(scaleMode);
    }

    private void bindListeners() {
        host.getScalePopup().setSizeCallback(new PopupHelper.PopupSizeCallback() {
            @Override
            public int getItemCount() {
                // Matches the three text rows bound below.
                return 3;
            }

            @Override
            public Point getItemSize() {
                // Item width scales with the default row's font size: a text size of 14.2 px
                // rounds up to 15 and gives a 75 px wide item. Height comes from a fixed dimension
                // resource.
                int textWidth = (int)Math.ceil(defaultText.getTextSize());
                int itemHeight = host.getContext().getResources().getDimensionPixelSize(R.dimen.tool_bar_pop_item_height);
                int width = textWidth * 5;
                return new Point(width, itemHeight);
            }
        });

        Toolbar.ToolbarListener callback = new Toolbar.ToolbarListener() {
            @Override
            public void onItemClick(Toolbar.ToolbarItem hybridView) {
                if (hybridView.getItemData().getType() == Toolbar.ToolbarItemType.SCALE_MODE) {
                    host.getScalePopup().show(toolbar.getItem(Toolbar.ToolbarItemType.SCALE_MODE), 2);
                }
            }
        };
        toolbar.addToolbarListener(callback);

        PopupSelectionListener popupListener = new PopupSelectionListener() {

            @Override
            public void onShow(PopupClickEvent e) {
                // The popup passes the button that opened it; marking it selected keeps the
                // toolbar icon in its pressed look while the popup is open, and onHide clears it.
                if (e.getClickBtnView() != null) {
                    e.getClickBtnView().setSelected(true);
                }
            }

            @Override
            public void onHide(PopupClickEvent e) {
                if (e.getClickBtnView() != null) {
                    e.getClickBtnView().setSelected(false);
                }
            }
        };
        host.getScalePopup().setSelectionListener(popupListener);



        // Choosing the mode already active returns early, so the popup stays open instead of
        // dismissing.
        defaultText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重复选择不成功 取消
                if (scaleMode == ScaleMode.DEFAULT) {
                    return;
                }
                // Applied before dismiss, so a set listener has seen the new mode by the time the
                // popup closes.
                applyScaleMode(ScaleMode.DEFAULT);
                host.getScalePopup().dismiss();
            }
        });

        fourVsThreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重复选择不成功 取消
                if (scaleMode == ScaleMode.FOUR_VS_THREE) {
                    return;
                }
                applyScaleMode(ScaleMode.FOUR_VS_THREE );
                host.getScalePopup().dismiss();
            }
        });

        sixteenVsNineText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重复选择不成功 取消
                if (scaleMode == ScaleMode.SIXTEEN_VS_NINE) {
                    return;
                }
                applyScaleMode(ScaleMode.SIXTEEN_VS_NINE);
                host.getScalePopup().dismiss();
            }
        });
    }

    private void applyScaleMode(ScaleMode mode) {
        scaleMode = mode;
        // Any value other than the two named ratios falls through to the default highlight.
        switch (scaleMode) {
            case FOUR_VS_THREE:
                highlightFourVsThree();
                break;
            case SIXTEEN_VS_NINE:
                highlightSixteenVsNine();
                break;
            case DEFAULT:
            default:
                highlightDefault();
                break;

        }
        updateToolbarIcon(mode);
        notifyListener(mode);
    }

    /**
     * Reads the SCALE_MODE item through host.getToolbar() each time, the same getter the cached
     * toolbar field came from.
     */
    private void updateToolbarIcon(ScaleMode whichScaleMode) {
        Toolbar.ToolbarItem item = host.getToolbar().getItem(Toolbar.ToolbarItemType.SCALE_MODE);
        switch (whichScaleMode) {
            case FOUR_VS_THREE:
                item.setBackgroundResource(R.drawable.toolbar_scale_four_vs_three_selector);
                break;
            case SIXTEEN_VS_NINE:
                item.setBackgroundResource(R.drawable.toolbar_scale_sixteen_vs_nine_selector);
                break;
            case DEFAULT:
            default:
                item.setBackgroundResource(R.drawable.toolbar_scale_bespread_selector);
                break;
        }
    }

    /**
     * A null listener is skipped, which covers the call from the constructor.
     */
    private void notifyListener(ScaleMode mode) {
        if (listener != null) {
            listener.onScaleChanged(mode);
        }
    }

    /**
     * Each highlight method selects exactly one row and clears the other two, so the popup always
     * shows a single choice.
     */
    private void highlightDefault() {
        defaultText.setSelected(true);
        fourVsThreeText.setSelected(false);
        sixteenVsNineText.setSelected(false);
    }

    private void highlightFourVsThree() {
        defaultText.setSelected(false);
        fourVsThreeText.setSelected(true);
        sixteenVsNineText.setSelected(false);
    }

    private void highlightSixteenVsNine() {
        defaultText.setSelected(false);
        fourVsThreeText.setSelected(false);
        sixteenVsNineText.setSelected(true);
    }

    public void setListener(ScaleModeListener listener) {
        this.listener = listener;
    }
}
