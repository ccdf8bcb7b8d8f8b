package app.engagement;

import com.cyronia.quickstocks.R;

/**
 * String resources of the engagement dialogs.
 */
public final class DialogStrings {
    public static final int loveMessage = R.string.msengage_love_message;
    public static final int yesButton = R.string.msengage_yes;
    public static final int noButton = R.string.msengage_no;
    public static final int ratingTitle = R.string.msengage_rating_title;
    public static final int ratingMessage = R.string.msengage_rating_message;
    public static final int rateButton = R.string.msengage_rate;
    public static final int laterButton = R.string.msengage_later;
    public static final int noThanksButton = R.string.msengage_no_thanks;
}
