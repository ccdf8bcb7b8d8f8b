/*
 * Checks an emoji helper attached to an EditText. Text set after the helper is created comes back
 * as a SpannableBuilder, and the helper wraps the field's key listener and input connection.
 * Wrapping is idempotent, since an already wrapped object is returned unchanged, and null input
 * yields null. Callers can therefore pass every listener and connection through the helper without
 * double wrapping.
 */
package app.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.method.KeyListener;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.emoji2.text.SpannableBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmojiEditTextHelperTest {

    @Test
    public void wrapsKeyListenerAndInputConnectionOnce() {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        EmojiEditTextHelper helper = new EmojiEditTextHelper(editText, false);
        editText.setText("abc");
        // Text set after the helper exists is a SpannableBuilder rather than the platform's
        // default editable.
        assertTrue(editText.getText() instanceof SpannableBuilder);

        KeyListener keyListener = editText.getKeyListener();
        KeyListener wrapped = helper.getKeyListener(keyListener);
        assertNotSame(keyListener, wrapped);
        assertSame(wrapped, helper.getKeyListener(wrapped));
        // The wrapper reports the wrapped listener's input type.
        assertEquals(keyListener.getInputType(), wrapped.getInputType());
        assertNull(helper.getKeyListener(null));

        InputConnection connection = helper.onCreateInputConnection(new BaseInputConnection(editText, true),
                new EditorInfo());
        assertTrue(connection instanceof EmojiInputConnection);
        // Handing back the emoji connection gives the same object, not a second layer.
        assertSame(connection, helper.onCreateInputConnection(connection, new EditorInfo()));
        assertNull(helper.onCreateInputConnection(null, new EditorInfo()));
    }
}
