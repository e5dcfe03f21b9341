/*
 * Prompts the user for a star rating, throttled by counters kept in SharedPreferences. Each show()
 * call counts an action. The dialog opens only once the action threshold is met, and either it has
 * never been shown or the configured interval has passed since the last prompt. Lifting a finger
 * on the rating bar commits the touched star count: ratings at or above the minimum open the app's
 * store listing, and lower ones turn the same dialog into a feedback prompt that sends an email
 * through a chooser. The DISABLED flag, set by the rating and feedback paths, stops later prompts.
 */
package com.renmelix.diary.customComponents;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import rose.goldiary.R;

public class RaterDialog extends Dialog implements android.view.View.OnClickListener {


    public static final String LOG_TAG = "RaterDialog";
    /**
     * Static, so the value from the most recently constructed dialog applies to every instance.
     */
    public static int ACTIONS_TO_PROMPT = 1;
    /**
     * Default interval of one day, 1000 * 60 * 60 * 24 = 86,400,000 ms; the constructor replaces
     * it unless the rater is disabled.
     */
    long MILLISEC_TO_PROMT = 1000 * 60 * 60 * 24;
    /**
     * Ratings at or above this open the store; anything lower takes the feedback path.
     */
    public int MIN_STARS_FOR_RATE = 4;
    private static final String PREF_NAME = "APP_RATER_SHARED_PREFS";
    private static final String LAST_PROMPT = "APP_RATER_LAST_PROMPT";
    private static final String SHOW_FIRST_TIME = "APP_RATER_SHOW_FIRST_TIME";
    private static final String ACTIONS = "APP_RATER_ACTIONS";
    /**
     * Once true, the constructor stops early, show() does nothing and isAlreadyShown() returns
     * true.
     */
    public static final String DISABLED = "APP_RATER_DISABLED";

    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    String RATER_FEEDBACK_POPUP_MSG = "Tell us what you don't like and we will fix it!";
    String RATER_RATE_POPUP_MSG = "How much do you like this app?";
    String RATER_FEEDBACK_YES = "Send feedback";
    String RATER_FEEDBACK_NO = "Cancel";

    /**
     * Uses the app_name string when the package defines one (nonzero identifier), else the package
     * name, followed by " feedback". Field initializers run after super(context), so getContext()
     * already works here.
     */
    String RATER_FEEDBACK_SUBJECT = ((getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()) == 0) ? getContext().getPackageName() : getContext().getResources().getString(getContext().getResources().getIdentifier("app_name", "string", getContext().getPackageName()))) + " feedback";
    String RATER_FEEDBACK_DIALOG_SUBJECT = "Send feedback Via:";
    String RATER_ERROR_MSG = "Error while rating this app, please try again later!";
    String RATER_FEEDBACK_ERROR = "There are no email clients installed.";
    String RATER_WRITE_FEEDBACK = "erase this text and write your feedback";

    String feedbackMail;

    Context context;
    TextView txtMessage, btnYes, btnNo;
    LinearLayout llButtons;
    RatingBar ratingBar;

    /**
     * Texts actually displayed; the constructors copy the RATER_ defaults into them, and the
     * longer constructor may override them.
     */
    String feedbackPopupMessage, feedbackPopupNoButton, feedbackPopupYesButton, writeFeedbackText, feedbackSubject, ratePopupMessage, feedbackDialogSubject, feedBackError, ratingError;

    public RaterDialog(Context context, SharedPreferences sharedPreferences, float hoursBetweenPrompts, int actionsToPrompt, int minStarsForRate, String feedbackMail, boolean versionNumReset) {
        super(context);
        this.context = context;
        // A null preferences argument falls back to a private store named PREF_NAME.
        if (sharedPreferences != null) {
            this.sharedPreferences = sharedPreferences;
        } else {
            this.sharedPreferences = getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        editor = this.sharedPreferences.edit();
        // A missing versionCode key reads as 1, so this branch only runs when a stored value below
        // 1 exists; it re-enables prompting and marks the next prompt as the first one.
        if (versionNumReset && this.sharedPreferences.getInt("versionCode", 1) < 1) {
            editor.putInt("versionCode", 1).apply();
            editor.putBoolean(DISABLED, false).apply();
            editor.putBoolean(SHOW_FIRST_TIME, true).apply();

        }
        // A disabled rater skips the rest, leaving the timing settings at their defaults and the
        // display texts unset.
        if (this.sharedPreferences.getBoolean(DISABLED, false)) {
            return;
        }
        // Hours become milliseconds, truncated to a long: 1.5 hours gives 5,400,000 ms.
        MILLISEC_TO_PROMT = (long) (hoursBetweenPrompts * 60 * 60 * 1000);
        ACTIONS_TO_PROMPT = actionsToPrompt;
        MIN_STARS_FOR_RATE = minStarsForRate;
        this.feedbackMail = feedbackMail;
        // Touching outside the dialog does not close it.
        setCanceledOnTouchOutside(false);
        feedbackPopupMessage = RATER_FEEDBACK_POPUP_MSG;
        feedbackPopupNoButton = RATER_FEEDBACK_NO;
        feedbackPopupYesButton = RATER_FEEDBACK_YES;
        writeFeedbackText = RATER_WRITE_FEEDBACK;
        feedbackSubject = RATER_FEEDBACK_SUBJECT;
        ratePopupMessage = RATER_RATE_POPUP_MSG;
        feedbackDialogSubject = RATER_FEEDBACK_DIALOG_SUBJECT;
        feedBackError = RATER_FEEDBACK_ERROR;
        ratingError = RATER_ERROR_MSG;
    }

    /**
     * True once DISABLED is set, which ratingChanged and onClick do, not show().
     */
    public boolean isAlreadyShown() {
        return sharedPreferences.getBoolean(DISABLED, false);
    }

    public RaterDialog(Context context, SharedPreferences sharedPreferences, float hoursBetweenPrompts, int actionsToPrompt, int minStarsForRate, String ratePopupMessage, String ratingError, String feedbackSubject, String feedbackMail, String feedbackPopupMessage, String feedbackDialogSubject, String feedbackPopupYesButton, String feedbackPopupNoButton, String writeFeedbackText, String feedBackError, boolean versionNumReset) {
        this(context, sharedPreferences, hoursBetweenPrompts, actionsToPrompt, minStarsForRate, feedbackMail, versionNumReset
        );

        // Each text replaces its default only when it is non-null and non-empty, so passing null
        // or "" keeps the built-in wording.
        if (feedbackPopupMessage != null && !(feedbackPopupMessage.equalsIgnoreCase("")))
            this.feedbackPopupMessage = feedbackPopupMessage;
        if (feedbackPopupNoButton != null && !(feedbackPopupNoButton.equalsIgnoreCase("")))
            this.feedbackPopupNoButton = feedbackPopupNoButton;
        if (feedbackPopupYesButton != null && !(feedbackPopupYesButton.equalsIgnoreCase("")))
            this.feedbackPopupYesButton = feedbackPopupYesButton;
        if (writeFeedbackText != null && !(writeFeedbackText.equalsIgnoreCase("")))
            this.writeFeedbackText = writeFeedbackText;
        if (feedbackSubject != null && !(feedbackSubject.equalsIgnoreCase("")))
            this.feedbackSubject = feedbackSubject;
        if (ratePopupMessage != null && !(ratePopupMessage.equalsIgnoreCase("")))
            this.ratePopupMessage = ratePopupMessage;
        if (feedbackDialogSubject != null && !(feedbackDialogSubject.equalsIgnoreCase("")))
            this.feedbackDialogSubject = feedbackDialogSubject;
        if (feedBackError != null && !(feedBackError.equalsIgnoreCase("")))
            this.feedBackError = feedBackError;
        if (ratingError != null && !(ratingError.equalsIgnoreCase("")))
            this.ratingError = ratingError;

    }

    /**
     * Called with the star count when the finger lifts off the rating bar.
     */
    void ratingChanged(int stars) {

        if (stars >= MIN_STARS_FOR_RATE) {
            // Prompts are disabled only if a store page was opened; if both launches fail, the
            // dialog still closes and a later show() may prompt again.
            if (handleRating(getContext()) > 0) {
                editor.putBoolean(DISABLED, true).apply();
            }
            dismiss();
        } else {
            // Low ratings disable future prompts at once, whether or not feedback is then sent.
            editor.putBoolean(DISABLED, true).apply();
            // With a feedback address, the same dialog becomes a two-button feedback prompt; the
            // listeners are attached only here, so before this the buttons do nothing.
            if (feedbackMail != null && !(feedbackMail.equalsIgnoreCase(""))) {
                txtMessage.setText(feedbackPopupMessage);
                ratingBar.setVisibility(View.GONE);
                llButtons.setVisibility(View.VISIBLE);
                btnYes.setText(feedbackPopupYesButton);
                btnNo.setText(feedbackPopupNoButton);
                btnNo.setOnClickListener(this);
                btnYes.setOnClickListener(this);
            } else {
                dismiss();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The window feature is requested before setContentView, which Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);


        setContentView(R.layout.rater_dialog_layout);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        llButtons = (LinearLayout) findViewById(R.id.llButtons);
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        txtMessage = (TextView) findViewById(R.id.txtMessage);

        btnYes = (TextView) findViewById(R.id.btnYes);
        btnNo = (TextView) findViewById(R.id.btnNo);

        txtMessage.setText(ratePopupMessage);

        // Text grows with the screen diagonal: 10 inches and up gives 40/45 sp, 6 to under 10
        // gives 30/35 sp, and smaller screens keep 20/25 sp.
        double screenSize = getScreenSizeInInches(getContext());
        int textButtonSize = 20;
        int textMessageSize = 25;
        if (screenSize >= 10) {
            textButtonSize = 40;
            textMessageSize = 45;
        } else if (screenSize >= 6 && screenSize < 10) {
            textButtonSize = 30;
            textMessageSize = 35;
        }
        btnNo.setTextSize(TypedValue.COMPLEX_UNIT_SP, textButtonSize);
        btnYes.setTextSize(TypedValue.COMPLEX_UNIT_SP, textButtonSize);
        txtMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textMessageSize);

        // Returning true consumes every touch event, so the bar's own touch handling does not run
        // and the rating is set here.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            // Last star count picked on ACTION_DOWN; stays 5 if no down event was seen.
            int stars = 5;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // the rating is committed when the finger is lifted
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    ratingChanged(stars);
                    view.setPressed(false);
                }

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Maps the touch x to whole stars: x = 130 on a 250 px bar gives 0.52 * 5 =
                    // 2.6, truncated to 2, plus 1 = 3 stars.
                    stars = (int) ((motionEvent.getX() / ratingBar.getWidth()) * 5) + 1;
                    ratingBar.setStepSize(1);
                    ratingBar.setRating(stars);
                    ratingBar.setProgress(stars);
                }

                // A cancelled gesture only clears the pressed state, so no rating is committed.
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setPressed(false);

                }
                return true;
            }
        });
        // Colors are looked up by name so the app can override them with color resources; a zero
        // identifier means no such resource exists, and the literal fallback is used.
        int raterBgdColor = (getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName()) != 0) ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ff9F5412");
        int raterMessageTextColor = (getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName()) != 0) ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterMessageTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff");
        ((TextView) findViewById(R.id.txtMessage)).setTextColor(raterMessageTextColor);

        int raterButtonsTextColor = (getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName()) != 0) ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsTextColor", "color", getContext().getPackageName())) : Color.parseColor("#ffffffff");
        int raterButtonsBgdColor = (getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName()) != 0) ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterButtonsBgdColor", "color", getContext().getPackageName())) : Color.parseColor("#ffF3BD49");
        TextView yesButton = ((TextView) findViewById(R.id.btnYes));
        TextView noButton = ((TextView) findViewById(R.id.btnNo));
        yesButton.setTextColor(raterButtonsTextColor);
        noButton.setTextColor(raterButtonsTextColor);
        yesButton.setBackgroundColor(raterButtonsBgdColor);
        noButton.setBackgroundColor(raterButtonsBgdColor);

        //bgd drawable
        int bgdStrokeColor = (getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName()) != 0) ? getContext().getResources().getColor(getContext().getResources().getIdentifier("raterBgdStrokeColor", "color", getContext().getPackageName())) : Color.parseColor("#ff462604");

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(raterBgdColor);
        drawable.setCornerRadius(10);
        // A 3 dp stroke width and the 15 dp padding below are converted to pixels for the current
        // screen density.
        drawable.setStroke((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getContext().getResources().getDisplayMetrics()), bgdStrokeColor);
        int padd15dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getContext().getResources().getDisplayMetrics());
        findViewById(R.id.raterRoot).setPadding(padd15dp, padd15dp, padd15dp, padd15dp);
        findViewById(R.id.raterRoot).setBackgroundDrawable(drawable);

    }

    @Override
    public void show() {
        // Every call counts as one action, even when the dialog does not open.
        if (!sharedPreferences.getBoolean(DISABLED, false)) {
            int numActions = sharedPreferences.getInt(ACTIONS, 0) + 1;

            // commit() writes the new count synchronously before the threshold is checked.
            editor.putInt(ACTIONS, numActions).commit();

            long currentTime = System.currentTimeMillis();
            long lastPromptTime = sharedPreferences.getLong(LAST_PROMPT, 0);

            // Example with ACTIONS_TO_PROMPT = 3: the first two calls store 1 and 2; the third
            // reaches 3 and opens the dialog, resetting the count to 0 and recording the time.
            if (numActions >= ACTIONS_TO_PROMPT) {
                // SHOW_FIRST_TIME defaults to true, so the first qualifying call ignores the
                // interval.
                if (sharedPreferences.getBoolean(SHOW_FIRST_TIME, true)) {
                    // show the first time immediately
                    editor.putBoolean(SHOW_FIRST_TIME, false)
                            .putInt(ACTIONS, 0)
                            .putLong(LAST_PROMPT, System.currentTimeMillis())
                            .apply();

                    super.show();
                } else if (currentTime > (lastPromptTime + MILLISEC_TO_PROMT)) {
                    editor.putInt(ACTIONS, 0)
                            .putLong(LAST_PROMPT, System.currentTimeMillis())
                            .apply();

                    super.show();
                }
            } else {
                editor.putInt(ACTIONS, numActions).apply();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Returns 1 when a store page was launched, or -1 after toasting ratingError when neither the
     * market: link nor the web link could be opened.
     */
    private int handleRating(Context activity) {
        int result = 1;
        try {
            // The market: scheme targets a store app; with no activity to handle it,
            // ActivityNotFoundException leads to the web URL.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
            } catch (Exception e) {
                result = -1;
                Toast.makeText(activity, ratingError, Toast.LENGTH_SHORT).show();
            }
        }
        return result;
    }

    public int handleFeedback() {
        int result = 1;
        // ACTION_SENDTO with a mailto: URI addressed to feedbackMail, so the chooser lists apps
        // that handle that scheme.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + feedbackMail));
        intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
        // Body: the prompt text in red, a separator line, then the device name and the API level.
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<font color='red'>" + (writeFeedbackText != null ? writeFeedbackText : RATER_WRITE_FEEDBACK) + "</font><br>_______________________________________________________________<br><br>Device:<br>" + getDeviceName() + "<br>Android API:<br>" + getAndroidVersion()));
        try {
            // Returns 1 once the chooser starts, or -1 with a toast if launching it throws.
            getContext().startActivity(Intent.createChooser(intent, feedbackDialogSubject));
        } catch (Exception e) {
            result = -1;
            Toast.makeText((Activity) context, feedBackError, Toast.LENGTH_SHORT).show();
        }
        return result;
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // SDK level first, then release: SDK 30 with release "11" gives "30 (11)".
        return sdkVersion + " (" + release + ")";
    }

    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model name already begins with it.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * null or empty input gives ""; an already upper-case first letter returns the string
     * unchanged; otherwise only the first character is raised.
     */
    private String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Receives clicks only after ratingChanged has switched to the feedback prompt.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNo:
                dismiss();
                break;
            case R.id.btnYes:
                // Disables prompting only if the mail chooser opened; the dialog closes either
                // way.
                if (handleFeedback() > 0) {
                    editor.putBoolean(DISABLED, true).apply();
                }
                dismiss();
                break;
        }
    }


    /**
     * Diagonal in inches from pixel size and densityDpi: 1080 x 1920 at 480 dpi gives 2.25 and 4.0
     * inches, and sqrt(5.0625 + 16) ≈ 4.59.
     */
    public static double getScreenSizeInInches(Context contextActivity) {


        WindowManager wm = (WindowManager) contextActivity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int densityDpi = displayMetrics.densityDpi;

        double wi = (width / (double) densityDpi);
        double hi = (height / (double) densityDpi);
        double x = Math.pow(wi, 2);
        double y = Math.pow(hi, 2);
        return Math.sqrt(x + y);

    }


}
