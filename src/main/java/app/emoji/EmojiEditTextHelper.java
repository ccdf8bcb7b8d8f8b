/*
 * Adds emoji handling to an EditText: the constructor picks one helper by API level, and the three
 * public methods delegate to it. On API 19 and above, the helper attaches a text watcher and an
 * editable factory to the view when it is built. It then wraps key listeners and input connections
 * in emoji-aware types. Below API 19, every call passes its input back unchanged and setEnabled
 * does nothing.
 */
package app.emoji;

import android.os.Build;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

import app.emoji.EmojiEditableFactory;
import app.emoji.EmojiInputConnection;
import app.emoji.EmojiKeyListener;
import app.emoji.EmojiTextWatcher;

public final class EmojiEditTextHelper {
    private final DisabledEditTextHelper helper;
    private int maxEmojiCount = Integer.MAX_VALUE;
    private int emojiCount = 0;

    public EmojiEditTextHelper(EditText editText, boolean expectInitializedEmoji) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        // The pass-through helper is chosen below API 19, so no watcher or factory is ever
        // attached to the view there.
        if (Build.VERSION.SDK_INT < 19) {
            helper = new DisabledEditTextHelper();
        } else {
            helper = new EnabledEditTextHelper(editText, expectInitializedEmoji);
        }
    }

    public KeyListener getKeyListener(KeyListener keyListener) {
        return helper.getKeyListener(keyListener);
    }

    public InputConnection onCreateInputConnection(InputConnection inputConnection,
            EditorInfo outAttrs) {
        // A null connection returns here, so neither helper ever receives null.
        if (inputConnection == null) {
            return null;
        }
        return helper.onCreateInputConnection(inputConnection, outAttrs);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    /**
     * Pass-through helper used below API 19.
     */
    static class DisabledEditTextHelper {

        KeyListener getKeyListener(KeyListener keyListener) {
            return keyListener;
        }

        /**
         * The base version hands back the given connection untouched, so below API 19 the caller
         * gets exactly what it passed in.
         */
        InputConnection onCreateInputConnection(InputConnection inputConnection,
                EditorInfo outAttrs) {
            return inputConnection;
        }

        void setEnabled(boolean enabled) {

        }
    }

    private static class EnabledEditTextHelper extends DisabledEditTextHelper {
        private final EditText editText;
        private final EmojiTextWatcher watcher;

        /**
         * Registration happens in the constructor, so each helper built for the same EditText adds
         * one more watcher to it.
         */
        EnabledEditTextHelper(EditText editText, boolean expectInitializedEmoji) {
            this.editText = editText;
            watcher = new EmojiTextWatcher(editText, expectInitializedEmoji);
            this.editText.addTextChangedListener(watcher);
            this.editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener getKeyListener(KeyListener keyListener) {
            // An already wrapped listener is returned as is, so it is never wrapped twice; null
            // fails instanceof and falls through to the next check.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            }
            if (keyListener == null) {
                return null;
            }
            return new EmojiKeyListener(keyListener);
        }

        @Override
        InputConnection onCreateInputConnection(InputConnection inputConnection,
                EditorInfo outAttrs) {
            // The same no-double-wrap rule as for key listeners applies; no null check is needed
            // because the outer method already returns null first.
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            }
            return new EmojiInputConnection(editText, inputConnection, outAttrs);
        }

        @Override
        void setEnabled(boolean enabled) {
            // Only the watcher is toggled; listener and connection wrappers already handed out
            // stay in place.
            watcher.setEnabled(enabled);
        }
    }
}
