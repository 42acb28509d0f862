package com.gardetec.app.client.message;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gardetec.app.R;

/**
 * Two-tab header with notice on the left and message on the right, each with a label and a red
 * point.
 */
public class MessageTabView extends FrameLayout implements ITabSwitchView {
    private View messageTab;
    private View noticeTab;
    private TextView messageTv;
    private TextView noticeTv;
    private View redPointMessage;
    private View redPointNotice;
    private ITabSwitchView.onTabSwitchOnclick onTabSwitchOnclick;

    public MessageTabView(Context context) {
        this(context, null);
    }

    public void setOnTabSwitchOnclick(ITabSwitchView.onTabSwitchOnclick onTabSwitchOnclick) {
        this.onTabSwitchOnclick = onTabSwitchOnclick;
    }

    public MessageTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Skipped in the layout editor preview, which leaves every child view null. All other
        // methods assume they are set.
        if (!isInEditMode()) {
            LayoutInflater.from(context).inflate(R.layout.view_message_tab, this);
            messageTab = findViewById(R.id.tab_message);
            noticeTab = findViewById(R.id.tab_notice);
            redPointMessage = findViewById(R.id.red_point_message);
            redPointNotice = findViewById(R.id.red_point_notice);
            messageTv = (TextView) findViewById(R.id.message_tv);
            noticeTv = (TextView) findViewById(R.id.notice_tv);
            // The notice tab starts selected.
            setNoticeChose();
            initListener();
        }
    }

    private void initListener() {
        messageTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires before the local state changes. With no listener, the tab
                // still switches.
                if (onTabSwitchOnclick != null) {
                    onTabSwitchOnclick.onRightViewClick();
                }
                setMessageChose();
            }
        });
        noticeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTabSwitchOnclick != null) {
                    onTabSwitchOnclick.onLeftViewClick();
                }
                setNoticeChose();
            }
        });
    }

    /**
     * The selected tab's label is disabled and the other enabled. Selecting a tab hides only its
     * own red point.
     */
    public void setNoticeChose() {
        noticeTv.setEnabled(false);
        messageTv.setEnabled(true);
        redPointNotice.setVisibility(View.GONE);
    }

    public void setMessageChose() {
        noticeTv.setEnabled(true);
        messageTv.setEnabled(false);
        redPointMessage.setVisibility(View.GONE);
    }

    public void visibleRedPointMessage(boolean isVisible) {
        // GONE rather than INVISIBLE, so a hidden point takes no space.
        redPointMessage.setVisibility(isVisible ? View.VISIBLE : GONE);
    }

    public void visibleRedPointNotice(boolean isVisible) {
        redPointNotice.setVisibility(isVisible ? View.VISIBLE : GONE);

    }

}
