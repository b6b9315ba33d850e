/*
 * TextWatcher that limits an EditText by the GB2312 byte length of its content rather than its
 * character count. Any edit that goes over the limit is rolled back to the last text that fit.
 */
package com.talbemex.hyuvms.ui.control.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;

/**
 * 设置控件输入最大文本长度工具类
 */
public class MaxBytesTextWatcher implements TextWatcher {
    /**
     * Last content that fit within maxBytes, restored when an edit overflows.
     */
    private String lastText;
    private int maxBytes;
    private EditText editText;
    private int cursorPosition;
    public MaxBytesTextWatcher(int maxBytes, EditText editText) {
        this.maxBytes = 1;
        this.editText = null;
        this.lastText = "";
        this.cursorPosition = 0;
        this.maxBytes = maxBytes;
        this.editText = editText;
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if(null != this.editText) {
            String editTextContent = this.editText.getText().toString();
            if(null != editTextContent) {
                try {
                    // GB2312 uses 1 byte per ASCII character and 2 per Chinese character. So with
                    // maxBytes 4, "ab中" (4 bytes) is kept, and typing "c" (5 bytes) reverts to
                    // "ab中".
                    byte[] bytes = editTextContent.getBytes("GB2312");
                    if(null != bytes && 0 != bytes.length) {
                        //当前字符长度小于最大字节数
                        if(bytes.length <= this.maxBytes) {
                            this.lastText = editTextContent;
                        } else {//更新输入框文本，将最后一次保存的合法文本写入输入框
                            // The cursor returns to where the rejected edit began and is clamped
                            // to the restored length below.
                            this.cursorPosition = start;
                            // setText fires this watcher again; the restored text fits, so the
                            // nested call only stores it and stops.
                            this.editText.setText(this.lastText);
                            //文本还原后，光标位置不能超过新文本长度
                            if(this.cursorPosition > this.editText.length()) {
                                this.cursorPosition = this.editText.length();
                            }
                            this.editText.setSelection(this.cursorPosition);
                        }
                    } else {
                        // Empty content resets the fallback to empty.
                        this.lastText = "";
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
