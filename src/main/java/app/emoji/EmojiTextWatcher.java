/*
 * Text watcher for an EditText that turns newly entered text into emoji spans. When the emoji data
 * has loaded, each change that adds text is processed over just the inserted range. While the data
 * is still loading, one init callback is registered, and it processes the whole text once loading
 * ends. setEnabled switches conversion off and on, and when switched back on with the data loaded
 * it processes the entire text.
 */
package app.emoji;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Turns emoji typed into the EditText into EmojiSpans once EmojiCompat has loaded its font.
 */
final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    /**
     * When true, EmojiCompat is treated as configured without asking it.
     */
    private final boolean expectInitializedEmoji;
    private boolean enabled = true;
    /**
     * Registered at most once and never cleared, so only the first change seen during loading
     * registers it.
     */
    private EmojiCompat.InitCallback initCallback;

    EmojiTextWatcher(EditText editText, boolean expectInitializedEmoji) {
        this.editText = editText;
        this.expectInitializedEmoji = expectInitializedEmoji;
    }

    /**
     * Switching on again converts what was typed while it was off.
     */
    void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            if (enabled && isConfigured()
                    && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
                EmojiCompat.get().process(editText.getEditableText());
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int after) {
        // A deletion (before > after) brings nothing new to convert.
        if (!enabled || !isConfigured() || before > after || !(text instanceof Spannable)) {
            return;
        }
        int state = EmojiCompat.get().getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Only the changed range is converted; for example, typing two chars at index 5
            // processes 5 to 7.
            EmojiCompat.get().process(text, start, start + after);
        } else if (state != EmojiCompat.LOAD_STATE_FAILED && initCallback == null) {
            // Still loading: convert the whole text once the font is there.
            initCallback = new EmojiCompat.InitCallback() {
                @Override
                public void onInitialized() {
                    if (enabled) {
                        EmojiCompat.get().process(editText.getEditableText());
                    }
                }
            };
            EmojiCompat.get().registerInitCallback(initCallback);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable text) {
    }

    private boolean isConfigured() {
        return expectInitializedEmoji || EmojiCompat.isConfigured();
    }
}
