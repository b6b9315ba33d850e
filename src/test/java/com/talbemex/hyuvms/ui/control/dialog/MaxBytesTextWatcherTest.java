package com.talbemex.hyuvms.ui.control.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A name field limited in GB2312 bytes: a Chinese character costs two, an edit past the limit is undone. */
@RunWith(RobolectricTestRunner.class)
public class MaxBytesTextWatcherTest {
    @Test
    public void editPastTheByteLimitRestoresTheLastFittingText() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.addTextChangedListener(new MaxBytesTextWatcher(4, field));
        field.setText("ab中");
        assertEquals("ab中", field.getText().toString());
        field.append("c");
        assertEquals("ab中", field.getText().toString());
        field.setText("");
        field.setText("abcd");
        assertEquals("abcd", field.getText().toString());
    }
}
