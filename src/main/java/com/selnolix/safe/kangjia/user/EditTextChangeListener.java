package com.selnolix.safe.kangjia.user;

/**
 * 监听输入框文字是否有改变
 */

public interface EditTextChangeListener {
    //hasText-输入框是否还有文字
    void textChange(boolean hasText);
}
