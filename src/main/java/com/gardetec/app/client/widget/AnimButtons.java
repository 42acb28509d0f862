/*
 * A fan-out menu: five ImageButtons from R.layout.menu_buttom slide out from the menu button along
 * a half circle when the menu opens, and slide back when it closes. onFinishInflate inflates the
 * layout into this view and initButtons reads positions and sizes from dimension resources. The
 * menu button's toggle listener is only attached in onSizeChanged, after the view has a size. Each
 * open or close starts one TranslateAnimation per button, and its end listener moves the button
 * for real by rewriting its layout margins. Tapping a fan button stores its index, plays a scale
 * animation and passes the index to OnButtonClickListener, while clickView covers the view while
 * the menu is open and closes it when tapped.
 */
package com.gardetec.app.client.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.gardetec.app.R;

public class AnimButtons extends RelativeLayout {

    /**
     * Copied from the menu button's layout params in initButtons and added to each button's opened
     * left margin.
     */
    private int leftMargin = 0; // location argument
    /**
     * Stays 0 in this class, and serves as the vertical origin for every open and close position.
     */
    private int topMargin = 0; // location argument
    /**
     * These defaults are overwritten with dimension resources in initButtons.
     */
    private int buttonWidth = 90; // button width
    private int menuBtnWidth = 90; // menu Button width
    private int r = 300; // radius
    private final int maxTimeSpent = 200; // max interval enlapsed time, units
    // ms
    private final int minTimeSpent = 80; // min interval enlapsed time, units
    // ms
    private int intervalTimeSpent; // interval enlapsed time of buttons
    /**
     * Calculated as π divided by (button count − 1). For five buttons this is π/4, so the buttons
     * sit at 0°, 45°, 90°, 135° and 180°.
     */
    private float angle; // angle between two buttons
    private boolean isOpen = false; // menu is open or not
    private ImageButton[] btns; // buttons array
    private ImageButton btn_menu; // menu button
    private RelativeLayout.LayoutParams params; // layoutparans
    private Context context; // context
    private int moveDownMargin = 80;
    private int margin_xx;
    private int margin_yy;
    private OnButtonClickListener onButtonClickListener;
    /**
     * Holds -1 while no fan button has been tapped. Otherwise it holds the tapped button's tag
     * index.
     */
    private int selectedItem = -1;

    public AnimButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AnimButtons(Context context) {
        super(context);
        this.context = context;
    }

    View clickView;
    View view;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With this view as the root, inflate attaches the layout to this view and returns this
        // view. Background color changes on view therefore tint the whole menu.
        view = LayoutInflater.from(context).inflate(R.layout.menu_buttom, this);
        clickView = view.findViewById(R.id.click_view);
        // Hidden until openMenu, so it only catches taps while the menu is open.
        clickView.setVisibility(GONE);
        clickView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOpen) {
                    closeMenu();
                }
            }
        });
        initButtons(view);
    }

    private void initButtons(View view) {
        // Index order sets the horizontal order: openMenu moves button i by −r·cos(i·angle), so
        // btns[0] ends at the left and btns[4] at the right.
        btns = new ImageButton[5];
        btns[4] = (ImageButton) view.findViewById(R.id.btn_mai);
        btns[3] = (ImageButton) view.findViewById(R.id.btn_cao);
        btns[2] = (ImageButton) view.findViewById(R.id.btn_ha);
        btns[1] = (ImageButton) view.findViewById(R.id.btn_meng);
        btns[0] = (ImageButton) view.findViewById(R.id.btn_zan);

        btn_menu = (ImageButton) view.findViewById(R.id.btn_menu);

        // initialize argument
        leftMargin = ((RelativeLayout.LayoutParams) btn_menu
                .getLayoutParams()).leftMargin;
        buttonWidth = getResources().getDimensionPixelOffset(R.dimen.feel_width);
        menuBtnWidth = getResources().getDimensionPixelOffset(R.dimen.menu_width);

        moveDownMargin = getResources().getDimensionPixelOffset(R.dimen.menu_down_margin);
        margin_xx = getResources().getDimensionPixelOffset(R.dimen.margin_xx);
        margin_yy = getResources().getDimensionPixelOffset(R.dimen.margin_yy);

        // Radius in pixels of the half circle the buttons spread along.
        r = getResources().getDimensionPixelOffset(R.dimen.menu_r);

        // set listener
        for (int i = 0; i < btns.length; i++) {
            // The tag holds the index as an Integer, which clickListener unboxes into
            // selectedItem.
            btns[i].setTag(i);
            btns[i].setOnClickListener(clickListener);
        }

        // initialize InterVal Time
        intervalTimeSpent = 120 / (btns.length);
        angle = (float) (Math.PI) / (btns.length - 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // menu button listener
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpen) {
                    openMenu();
                } else {
                    closeMenu();
                }
            }
        });
    }


    /**
     * Clears the selection so that openMenu puts the default icon back.
     */
    public void resetStatusInit() {
        selectedItem = -1;
        setMenuIcon(R.drawable.icon_normal_logo_dianjushicaidan);
    }


    public void setMenuIcon(int res) {
        btn_menu.setImageDrawable(getResources().getDrawable(res));
    }

    public void closeMenu() {
        // A second close while the menu is already closed does nothing.
        if (isOpen) {
            isOpen = false;
            view.setBackgroundColor(getResources().getColor(R.color.transparent));
            clickView.setVisibility(GONE);

            for (int i = 0; i < btns.length; i++) {
                float childX = (float) (r * Math.cos(i * angle));
                float childY = (float) (r * Math.sin(i * angle));
                // The same offsets as openMenu, so each button's return path mirrors its outward
                // path.
                if (i == 1 || i == 3)
                    childY = childY - margin_yy;
                if (i == 2)
                    childY = childY - moveDownMargin;
                if (i == 1) {
                    childX = childX - margin_xx;
                }
                if (i == 3) {
                    childX = childX + margin_xx;
                }
                // Moves each button back to the horizontal centre, (measured width − menuBtnWidth)
                // / 2, at topMargin.
                btns[i].startAnimation(animTranslate(
                        childX,
                        -childY - moveDownMargin + topMargin,
                        (getMeasuredWidth() - menuBtnWidth) / 2,
                        topMargin,
                        btns[i],
                        intervalTimeSpent * maxTimeSpent)
                );
                btns[i].setVisibility(INVISIBLE);
            }
        }
    }

    public void openMenu() {
        // No guard here, so calling it while the menu is already open replays the opening
        // animations.
        isOpen = true;
        // Only resets the icon when no button is selected, so a selected button's icon, set
        // through setMenuIcon, survives reopening.
        if (selectedItem < 0) {
            setMenuIcon(R.drawable.icon_normal_logo_dianjushicaidan);
        }
        clickView.setVisibility(VISIBLE);
        view.setBackgroundColor(getResources().getColor(R.color.animation_menu_bg));
        for (int i = 0; i < btns.length; i++) {
            float childX = (float) (r * Math.cos(i * angle));
            float childY = (float) (r * Math.sin(i * angle));
            // Buttons 1 and 3 are raised by margin_yy and button 2 by moveDownMargin. Button 1 is
            // shifted right by margin_xx and button 3 left by margin_xx, both toward the centre.
            if (i == 1 || i == 3)
                childY = childY - margin_yy;
            if (i == 2)
                childY = childY - moveDownMargin;
            if (i == 1) {
                childX = childX - margin_xx;
            }
            if (i == 3) {
                childX = childX + margin_xx;
            }
            // Final left margin is leftMargin + (width − buttonWidth)/2 − childX, and top margin
            // is topMargin + moveDownMargin + childY. For i = 2, cos is about 0 and childY = r −
            // moveDownMargin, so the button lands centred at topMargin + r.
            btns[i].startAnimation(animTranslate(
                    -childX,
                    childY + moveDownMargin,
                    leftMargin + (getMeasuredWidth() - buttonWidth) / 2 - (int) childX,
                    topMargin + moveDownMargin + (int) childY,
                    btns[i],
                    intervalTimeSpent * minTimeSpent)
            );
            btns[i].setVisibility(VISIBLE);

        }
    }

    /**
     * The selected button scales up to double size while the others shrink to nothing. The menu
     * stays open.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedItem = (int) v.getTag();
            for (int i = 0; i < btns.length; i++) {
                if (i == selectedItem) {
                    btns[i].startAnimation(animScale(2.0f, 2.0f));
                } else {
                    btns[i].startAnimation(animScale(0, 0));
                }
            }
            if (onButtonClickListener != null) {
                onButtonClickListener.onButtonClick(v, selectedItem);
            }
        }
    };

    /**
     * Scales about the view's centre for 400 ms. Because fillAfter is false, the button returns to
     * normal size when the animation ends.
     */
    private Animation animScale(float toX, float toY) {
        Animation scale = new ScaleAnimation(
                1.0f, toX, 1.0f, toY,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        scale.setInterpolator(context, android.R.anim.accelerate_decelerate_interpolator);
        scale.setDuration(400);
        scale.setFillAfter(false);
        return scale;
    }


    /**
     * Slides the button by toX, toY from where it is now. When the slide ends, it sets a
     * buttonWidth square at margins lastX, lastY and clears the animation, so the button is drawn
     * at its new layout position without the translation offset added on top.
     */
    private Animation animTranslate(
            float toX,
            float toY,
            final int lastX,
            final int lastY,
            final ImageButton button,
            long intervaltime) {
        Log.d("action", toX + "  " + toY + "  " + lastX + "  " + lastY + "  " + intervaltime + "  ");
        Animation translate = new TranslateAnimation(
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                toX,
                Animation.ABSOLUTE,
                0,
                Animation.ABSOLUTE,
                toY);
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Fresh params carry no RelativeLayout rules, so the button's position now depends
                // only on these margins.
                params = new RelativeLayout.LayoutParams(0, 0);
                params.height = buttonWidth;
                params.width = buttonWidth;
                params.setMargins(lastX, lastY, 0, 0);
                button.setLayoutParams(params);
                button.clearAnimation();
            }
        });
        translate.setDuration(250);
        return translate;
    }

    public boolean isOpen() {
        return isOpen;
    }


    /**
     * 按钮监听接口
     */
    public interface OnButtonClickListener {
        public void onButtonClick(View v, int position);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.onButtonClickListener = listener;
    }
}
