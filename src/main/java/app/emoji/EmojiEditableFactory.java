/*
 * Single shared Editable.Factory that looks up the platform's DynamicLayout change-watcher class
 * by reflection. When that class is found, each Editable is built as an emoji2 SpannableBuilder
 * keyed on it; otherwise a plain Editable is built.
 */
package app.emoji;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/**
 * Makes an EditText's Editable a SpannableBuilder, so emoji spans stay whole while the layout's
 * change watcher follows the text.
 */
final class EmojiEditableFactory extends Editable.Factory {
    private static final Editable.Factory INSTANCE = new EmojiEditableFactory();
    private Class<?> watcherClass;

    private EmojiEditableFactory() {
        try {
            // The class is looked up without initializing it, and any failure leaves watcherClass
            // null.
            watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
                    getClass().getClassLoader());
        } catch (Throwable t) {
            // Without the watcher class a plain Editable is made.
        }
    }

    public static Editable.Factory getInstance() {
        return INSTANCE;
    }

    @Override
    public Editable newEditable(CharSequence source) {
        return watcherClass != null ? SpannableBuilder.create(watcherClass, source) : super.newEditable(source);
    }
}
