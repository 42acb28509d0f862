package com.gardetec.app.client.message;

public interface ITabSwitchView {
    /**
     * tab点击回调
     */
    public interface onTabSwitchOnclick {
        /**
         * In MessageTabView, left is the notice tab and right is the message tab.
         */
        void onLeftViewClick();

        void onRightViewClick();
    }
}
