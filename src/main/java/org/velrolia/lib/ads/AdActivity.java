/*
 * Shows one ad, read from an ad.json file in a per-ad folder, as one of six screens chosen by the
 * ad's type: an HTML page, a tappable image, a styled dialog layout, a platform alert dialog, a
 * star-rating form or a video form. onCreate builds the folder path from the intent, reads the
 * screen density and the ad data, then calls the matching show method. Any exception on that path
 * is logged through AdManager and ends the activity. The screens take their texts, colours, images
 * and click targets from the ad's string parameters, and load files relative to the ad folder.
 * Button taps go through handleClick, which opens a web link, a store page or an intent URI; the
 * activity then finishes and the reaction is reported.
 */
package org.velrolia.lib.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URISyntaxException;

import org.velrolia.R;
import org.velrolia.lib.widget.BoundedLinearLayout;

public class AdActivity extends Activity {

    /**
     * Folder that holds this ad's files, built in onCreate from the ads path plus the ad id.
     * ad.json and every image, font, page and video name in the parameters are resolved against
     * it.
     */
    private String adPath = null;
    /**
     * Id taken from the intent; it is sent with every reported event and with the info log.
     */
    private String adId = null;

    /**
     * Filled in onCreate before any screen is built; its density turns the dp values for padding,
     * width and corner rounding into pixels.
     */
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Copied from the ad data in onCreate; when true, the back key only reports the event, and the
     * alert dialog cannot be cancelled.
     */
    private boolean preventBack;

    /**
     * On the first run shows the toast (if configured) and schedules itself again;
     * otherwise performs the configured click and closes the ad.
     */
    private Runnable buildToastRunnable(final AdData ad, final String paramName) {
        // The views are looked up now, so this must be called after the layout holding the toast
        // and content views has been set.
        final View toastViewData = findViewById(R.id.ad_toast);
        final ImageView toastImage = (ImageView) findViewById(R.id.ad_toast_image);
        final TextView toastText = (TextView) findViewById(R.id.ad_toast_text);
        final View adViewData = findViewById(R.id.ad_content);
        // The keys are prefixed with paramName: "positive" reads positiveToastText,
        // positiveToastImg and positiveToastWait, and positiveClick when it runs.
        final String text = ad.getParams().get(paramName + "ToastText");
        final Drawable img = loadImage(ad, paramName + "ToastImg");
        // A missing wait gives 2000 ms; a non-numeric value throws NumberFormatException while the
        // screen is built, and onCreate catches it and ends the activity.
        String s = ad.getParams().get(paramName + "ToastWait");
        int toastWait;
        if (s != null) {
            toastWait = Integer.parseInt(s);
        } else {
            toastWait = 2000;
        }
        
        // With neither text nor image, the first run skips the toast and goes straight to the
        // click.
        final boolean isToast = (text != null || img != null);
        final int waitTimeMs = toastWait;

        return new Runnable() {
            @Override
            public void run() {
                // The GONE check tells the two runs apart: the first run makes the toast visible,
                // so the delayed repost takes the else branch. Example: with a 2000 ms wait the
                // toast shows, and 2 s later the click is handled and the activity finishes.
                if (isToast && (toastViewData.getVisibility() == View.GONE)) {
                    if (text != null) {
                        toastText.setVisibility(View.VISIBLE);
                        toastText.setText(Html.fromHtml(text));
                    }
                    if (img != null) {
                        toastImage.setVisibility(View.VISIBLE);
                        toastImage.setImageDrawable(img);
                    }

                    // The ad content is hidden so that only the toast is seen during the wait.
                    adViewData.setVisibility(View.GONE);
                    toastViewData.setVisibility(View.VISIBLE);
                    // Posts this same runnable, which becomes the second run.
                    new Handler().postDelayed(this, waitTimeMs);
                } else {
                    handleClick(ad.getParams().get(paramName + "Click"));
                    finish();
                }
            }
        };
    }

    private void handleClick(String url) {
        if (url == null || url.length() < 1) {
            return ;
        }
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                openUrl(url);
            } else if (url.startsWith("gotomarket://")) {
                String pkg = url.substring(13);
                openMarket(pkg);
            } else {
                openIntentUri(url);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns a drawable for the file named by the paramName key, or null when the key is absent
     * or the file cannot be loaded. The paramName + "Density" key sets the density the bitmap is
     * marked with, 160 by default, so BitmapDrawable scales it for the screen: a 200 px image
     * marked 320 draws 100 dp wide. CompletionListener and ErrorListener call it too.
     */
    final Drawable loadImage(AdData ad, String paramName) {
        final String fName = ad.getParams().get(paramName);
        final String img1Density = ad.getParams().get(paramName + "Density");
        int dpi = 160;

        if (img1Density != null) {
            try {
                // A non-numeric density is ignored and 160 is kept.
                dpi = Integer.parseInt(img1Density);
            } catch (Exception e) {

            }
        }

        if (fName != null) {
            try {
                // decodeFile returns null for a missing or undecodable file; setDensity then
                // throws, and the catch turns that into a null result.
                Bitmap bitmap = BitmapFactory.decodeFile(resolveAdFile(fName).toString());
                bitmap.setDensity(dpi);

                return new BitmapDrawable(getResources(), bitmap);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Resolves a parameter's file name against the ad folder.
     */
    private File resolveAdFile(String fName) {
        return new File(adPath, fName);
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW; if none is installed, the failure is
     * ignored.
     */
    private void openUrl(String url) {
        try {
            Intent uriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            uriIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            startActivity(uriIntent);
        } catch (ActivityNotFoundException ex) {

        }
    }

    /**
     * Builds the custom dialog layout: a rounded background, a title strip, optional texts and two
     * images, and up to three buttons. Each optional text or image is filled and made visible only
     * when its parameter is present.
     */
    private void showTitledDialog(final AdData ad) {
        setContentView(R.layout.ad_dialog);

        float rid = ad.getFloatParam("backgroundRounding", 2);

        // Rounding is given in dp; the default 2 on a density-2.0 screen gives a 4 px radius.
        rid *= displayMetrics.density;

        // The eight values are x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners; making them all equal rounds every corner alike.
        float crad[] = new float[]{rid, rid, rid, rid, rid, rid, rid, rid};

        RoundRectShape rect = new RoundRectShape(crad, null, null);
        ShapeDrawable sd = new ShapeDrawable(rect);

        sd.getPaint().setColor(ad.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));

        // Only the first four values are non-zero, so the title strip rounds its top corners and
        // stays square where it meets the body.
        RoundRectShape rect2 = new RoundRectShape(new float[]{rid, rid, rid, rid, 0, 0, 0, 0}, null, null);
        ShapeDrawable sd2 = new ShapeDrawable(rect2);

        sd2.getPaint().setColor(ad.getColorParam("titleBackgroundColor", 0));

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        // dimmColor paints the area around the dialog and defaults to transparent.
        frameLayout.setBackgroundColor(ad.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));

        Typeface customFont = null;
        if (ad.getParams().get("customFont") != null) {
            try {
                // A font that fails to load leaves customFont null, and the layout's own fonts
                // stay in place.
                customFont = Typeface.createFromFile(new File(adPath + "/" + ad.getParams().get("customFont")));
            } catch (Exception e) {

            }
        }

        frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        BoundedLinearLayout backgroundLayout = (BoundedLinearLayout) findViewById(R.id.ad_background);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.ad_title_layout);

        backgroundLayout.setBackgroundDrawable(sd);
        titleLayout.setBackgroundDrawable(sd2);

        TextView title = (TextView) findViewById(R.id.ad_title);
        TextView subTitle = (TextView) findViewById(R.id.ad_subtitle);
        TextView text1 = (TextView) findViewById(R.id.ad_text1);
        TextView text2 = (TextView) findViewById(R.id.ad_text2);

        ImageView img1 = (ImageView) findViewById(R.id.ad_img1);
        ImageView img2 = (ImageView) findViewById(R.id.ad_img2);

        Button b1, b2, b3;

        b1 = (Button) findViewById(R.id.ad_button_positive);
        b2 = (Button) findViewById(R.id.ad_button_negative);
        b3 = (Button) findViewById(R.id.ad_button_neutral);

        String paddingSize = ad.getParams().get("padding");
        String maxWidth = ad.getParams().get("maxWidth");
        if (paddingSize != null) {
            // padding and maxWidth are dp integers scaled to pixels, so 16 at density 1.5 gives 24
            // px. A non-integer value throws, and onCreate ends the activity.
            int pading = (int) (Integer.parseInt(paddingSize) * displayMetrics.density);
            frameLayout.setPadding(pading, pading, pading, pading);
        }

        if (maxWidth != null) {
            backgroundLayout.setMaxWidth((int) (Integer.parseInt(maxWidth) * displayMetrics.density));
        }

        if (customFont != null) {
            title.setTypeface(customFont);
            subTitle.setTypeface(customFont);
            text1.setTypeface(customFont);
            text2.setTypeface(customFont);

            b1.setTypeface(customFont);
            b2.setTypeface(customFont);
            b3.setTypeface(customFont);
        }

        final String titleText = ad.getParams().get("title");
        final String subTitleText = ad.getParams().get("subtitle");
        final String text1Text = ad.getParams().get("text1");
        final String text2Text = ad.getParams().get("text2");

        if (titleText != null) {
            title.setText(Html.fromHtml(titleText));
            title.setVisibility(View.VISIBLE);
        }
        if (subTitleText != null) {
            subTitle.setText(Html.fromHtml(subTitleText));
            subTitle.setVisibility(View.VISIBLE);
        }
        if (text1Text != null) {
            text1.setText(Html.fromHtml(text1Text));
            text1.setVisibility(View.VISIBLE);
        }
        if (text2Text != null) {
            text2.setText(Html.fromHtml(text2Text));
            text2.setVisibility(View.VISIBLE);
        }

        Drawable i1 = loadImage(ad, "img1");

        if (i1 != null) {
            img1.setImageDrawable(i1);
            img1.setVisibility(View.VISIBLE);
        }

        i1 = loadImage(ad, "img2");

        if (i1 != null) {
            img2.setImageDrawable(i1);
            img2.setVisibility(View.VISIBLE);
        }

        // The positive button is always wired, unlike the negative and neutral buttons, which need
        // a non-empty title.
        b1.setText(Html.fromHtml(ad.getParams().get("positiveTitle")));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(ad.getParams().get("positiveClick"));
                // finish only schedules the close, so reportEvent after it still runs.
                finish();
                reportEvent("positive");
            }
        });

        String neg = ad.getParams().get("negativeTitle");

        if (neg != null && neg.length() > 0) {
            b2.setText(Html.fromHtml(neg));
            b2.setVisibility(View.VISIBLE);

            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("negativeClick"));
                    finish();
                    reportEvent("negative");
                }
            });
        }

        String neu = ad.getParams().get("neutralTitle");

        if (neu != null && neu.length() > 0) {
            b3.setText(Html.fromHtml(neu));
            b3.setVisibility(View.VISIBLE);

            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("neutralClick"));
                    finish();
                    reportEvent("neutral");
                }
            });
        }

        // Button text colours change only when buttonColor is present; otherwise the layout's
        // colours stay.
        if (ad.getParams().get("buttonColor") != null) {
            int buttonTextColor = ad.getColorParam("buttonColor", Color.BLACK);
            b1.setTextColor(buttonTextColor);
            b2.setTextColor(buttonTextColor);
            b3.setTextColor(buttonTextColor);
        }
    }

    /**
     * Shows the ad as a platform AlertDialog instead of a custom layout. The "theme" parameter
     * picks the light style when it equals "light", ignoring case; any other value keeps the
     * default style.
     */
    private void showAlertDialog(final AdData ad) {
        int theme = R.style.AdDialogTheme;
        String themeName = ad.getParams().get("theme");
        if (themeName != null) {
            if ("light".equalsIgnoreCase(themeName)) {
                theme = R.style.AdDialogThemeLight;
            }
        }

        // Wrapping the activity in the theme makes the builder use that dialog style.
        Context context = new ContextThemeWrapper(this, theme);

        AlertDialog.Builder ad1;

        ad1 = new AlertDialog.Builder(context);

        String title = ad.getParams().get("title");

        if (title != null && title.length() > 0) {
            ad1.setTitle(title);
        }

        ad1.setMessage(Html.fromHtml(ad.getParams().get("text1")));
        // Back or a touch outside can cancel the dialog only when the ad does not prevent back.
        ad1.setCancelable(!preventBack);

        // Only img1 is used, as the dialog's icon.
        Drawable i = loadImage(ad, "img1");

        if (i != null) {
            ad1.setIcon(i);
        }

        ad1.setPositiveButton(ad.getParams().get("positiveTitle"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleClick(ad.getParams().get("positiveClick"));
                finish();
                reportEvent("positive");
            }
        });

        String neg = ad.getParams().get("negativeTitle");

        if (neg != null && neg.length() > 0) {
            ad1.setNegativeButton(neg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleClick(ad.getParams().get("negativeClick"));
                    finish();
                    reportEvent("negative");
                }
            });
        }

        String neu = ad.getParams().get("neutralTitle");

        if (neu != null && neu.length() > 0) {
            ad1.setNeutralButton(neu, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handleClick(ad.getParams().get("neutralClick"));
                    finish();
                    reportEvent("neutral");
                }
            });
        }

        // Cancelling closes the dialog but not the activity, so this finishes the activity as
        // well; no event is reported for a cancel.
        ad1.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        AlertDialog alertDialog = ad1.create();
        alertDialog.show();

        
    }

    /**
     * Shows a local HTML page with a transparent background and JavaScript turned on. The page can
     * call jsCloseAd, jsDoClick and jsReportReaction through the object named Android.
     */
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void showHtml(AdData ad) {
        setContentView(R.layout.ad_html);

        WebView web = (WebView) findViewById(R.id.ad_web);

        web.setBackgroundColor(0x00000000);
        web.getSettings().setSupportZoom(false);
        web.getSettings().setJavaScriptEnabled(true);
        web.addJavascriptInterface(this, "Android");
        web.setVerticalScrollBarEnabled(false);
        web.setHorizontalScrollBarEnabled(false);

        web.loadUrl(Uri.fromFile(new File(adPath, ad.getParams().get("dataURL"))).toString());
    }

    /**
     * Shows img1 as a tappable image that counts as the positive action. img2, when it loads,
     * becomes a close button that runs the negative action. A missing img1 leaves the image view
     * empty but still clickable.
     */
    private void showImage(final AdData ad) {
        setContentView(R.layout.ad_image);

        ImageView background = (ImageView) findViewById(R.id.ad_image);

        Drawable i1 = loadImage(ad, "img1");

        if (i1 != null) {
            background.setImageDrawable(i1);
        }

        i1 = loadImage(ad, "img2");

        if (i1 != null) {
            ImageView cancelBtn = (ImageView) findViewById(R.id.ad_cancel);
            cancelBtn.setImageDrawable(i1);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("negativeClick"));
                    finish();
                    reportEvent("negative");
                }
            });
            cancelBtn.setVisibility(View.VISIBLE);
        }

        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(ad.getParams().get("positiveClick"));
                finish();

                reportEvent("positive");
            }
        });
    }

    /**
     * Builds the rating form, styled like the custom dialog, with a RatingBar drawn from the ad's
     * star images. The rating chooses between the positive and the negative reaction, each run
     * through a toast runnable. The choice is made when the positive button is tapped or, if there
     * is no such button, one second after the user rates.
     */
    private void showStarRating(final AdData ad) {
        setContentView(R.layout.ad_stars);

        float rid = ad.getFloatParam("backgroundRounding", 2);

        rid *= displayMetrics.density;

        float crad[] = new float[]{rid, rid, rid, rid, rid, rid, rid, rid};

        RoundRectShape rect = new RoundRectShape(crad, null, null);
        ShapeDrawable sd = new ShapeDrawable(rect);

        sd.getPaint().setColor(ad.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));

        RoundRectShape rect2 = new RoundRectShape(new float[]{rid, rid, rid, rid, 0, 0, 0, 0}, null, null);
        ShapeDrawable sd2 = new ShapeDrawable(rect2);

        sd2.getPaint().setColor(ad.getColorParam("titleBackgroundColor", 0));

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        frameLayout.setBackgroundColor(ad.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));

        Typeface customFont = null;
        if (ad.getParams().get("customFont") != null) {
            try {
                customFont = Typeface.createFromFile(new File(adPath + "/" + ad.getParams().get("customFont")));
            } catch (Exception e) {

            }
        }

        frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        BoundedLinearLayout backgroundLayout = (BoundedLinearLayout) findViewById(R.id.ad_background);
        View titleLayout = findViewById(R.id.ad_title_layout);

        backgroundLayout.setBackgroundDrawable(sd);
        titleLayout.setBackgroundDrawable(sd2);

        TextView title = (TextView) findViewById(R.id.ad_title);
        TextView subTitle = (TextView) findViewById(R.id.ad_subtitle);
        TextView text1 = (TextView) findViewById(R.id.ad_text1);
        TextView text2 = (TextView) findViewById(R.id.ad_text2);

        final RatingBar ratingBar = (RatingBar) findViewById(R.id.ad_rating);

        ImageView img2 = (ImageView) findViewById(R.id.ad_img2);

        Button b1, b2, b3;

        b1 = (Button) findViewById(R.id.ad_button_positive);
        b2 = (Button) findViewById(R.id.ad_button_negative);
        b3 = (Button) findViewById(R.id.ad_button_neutral);

        String paddingSize = ad.getParams().get("padding");
        String maxWidth = ad.getParams().get("maxWidth");
        if (paddingSize != null) {
            int pading = (int) (Integer.parseInt(paddingSize) * displayMetrics.density);
            frameLayout.setPadding(pading, pading, pading, pading);
        }

        if (maxWidth != null) {
            backgroundLayout.setMaxWidth((int) (Integer.parseInt(maxWidth) * displayMetrics.density));
        }

        if (customFont != null) {
            title.setTypeface(customFont);
            subTitle.setTypeface(customFont);
            text1.setTypeface(customFont);
            text2.setTypeface(customFont);

            b1.setTypeface(customFont);
            b2.setTypeface(customFont);
            b3.setTypeface(customFont);
        }

        final String titleText = ad.getParams().get("title");
        final String subTitleText = ad.getParams().get("subtitle");
        final String text1Text = ad.getParams().get("text1");
        final String text2Text = ad.getParams().get("text2");

        // A non-zero noStarsDisabledColor disables the positive button and gives it this text
        // colour while the rating is 0.
        int noStarsColor = ad.getColorParam("noStarsDisabledColor", 0);

        String s = ad.getParams().get("minRating");

        // Null means there is no threshold, so every rating counts as positive.
        final Float minRating;

        if (s != null) {
            minRating = Float.parseFloat(s);
        } else {
            minRating = null;
        }

        // Built once here and shared by the button and the rating listener; both need the layout
        // set above.
        Runnable positiveClick = buildToastRunnable(ad, "positive");
        Runnable negativeClick = buildToastRunnable(ad, "negative");

        if (titleText != null) {
            title.setText(Html.fromHtml(titleText));
            title.setVisibility(View.VISIBLE);
        }
        if (subTitleText != null) {
            subTitle.setText(Html.fromHtml(subTitleText));
            subTitle.setVisibility(View.VISIBLE);
        }
        if (text1Text != null) {
            text1.setText(Html.fromHtml(text1Text));
            text1.setVisibility(View.VISIBLE);
        }

        if (text2Text != null) {
            text2.setText(Html.fromHtml(text2Text));
            text2.setVisibility(View.VISIBLE);
        }

        Drawable emptyStar = loadImage(ad, "starBg");
        Drawable halfStar = loadImage(ad, "starHalf");
        Drawable fullStar = loadImage(ad, "starFull");

        // RatingBar finds its layers by these ids: background draws the empty stars, and the
        // progress layers are cut from the left to the rating. Wrapping the half and full star
        // images in ClipDrawable is what lets them be cut to a fraction.
        Drawable[] layers = new Drawable[3];
        layers[0] = emptyStar;
        layers[1] = new ClipDrawable(halfStar, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        layers[2] = new ClipDrawable(fullStar, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        LayerDrawable stars = new LayerDrawable(layers);
        stars.setId(0, android.R.id.background);
        stars.setId(1, android.R.id.secondaryProgress);
        stars.setId(2, android.R.id.progress);
        ratingBar.setProgressDrawable(stars);
        ratingBar.setIndeterminateDrawable(stars);

        // The defaults are 5 stars and a step of 1, so the user rates in whole stars.
        s = ad.getParams().get("starsCount");

        if (s != null) {
            ratingBar.setNumStars(Integer.parseInt(s));
        } else {
            ratingBar.setNumStars(5);
        }

        s = ad.getParams().get("step");

        if (s != null) {
            ratingBar.setStepSize(Float.parseFloat(s));
        } else {
            ratingBar.setStepSize(1.f);
        }

        Drawable i1 = loadImage(ad, "img2");

        if (i1 != null) {
            img2.setImageDrawable(i1);
            img2.setVisibility(View.VISIBLE);
        }
        // Records whether a positive button exists; below, this decides whether the rating alone
        // sets off the reaction.
        final String positiveTitle = ad.getParams().get("positiveTitle");
        final boolean positiveButtonBinded = (positiveTitle != null);

        if (positiveButtonBinded) {
            b1.setText(Html.fromHtml(positiveTitle));
            b1.setVisibility(View.VISIBLE);

            final Runnable fPositiveClick = positiveClick;
            final Runnable fNegativeClick = negativeClick;

            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with minRating 4, a rating of 3.5 runs the negative runnable, while
                    // a rating of 4 or more runs the positive one.
                    if (minRating != null && !(ratingBar.getRating() >= minRating)) {
                        fNegativeClick.run();
                        reportEvent("negative", ratingBar.getRating());
                    } else {
                        fPositiveClick.run();
                        reportEvent("positive", ratingBar.getRating());
                    }
                }
            });
        }

        // This button reads cancelTitle and cancelClick rather than the negative keys and does not
        // use the toast runnables, yet it still reports "negative".
        final String negTitle = ad.getParams().get("cancelTitle");

        if (negTitle != null && negTitle.length() > 0) {
            b2.setText(Html.fromHtml(negTitle));
            b2.setVisibility(View.VISIBLE);

            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("cancelClick"));
                    finish();
                    reportEvent("negative");
                }
            });
        }

        String neu = ad.getParams().get("neutralTitle");

        if (neu != null && neu.length() > 0) {
            b3.setText(Html.fromHtml(neu));
            b3.setVisibility(View.VISIBLE);

            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("neutralClick"));
                    finish();
                    reportEvent("neutral");
                }
            });
        }

        if (ad.getParams().get("buttonColor") != null) {
            int buttonTextColor = ad.getColorParam("buttonColor", Color.BLACK);
            b1.setTextColor(buttonTextColor);
            b2.setTextColor(buttonTextColor);
            b3.setTextColor(buttonTextColor);
        }

        // The listener is needed only to set off the reaction when there is no positive button, or
        // to toggle that button when a no-stars colour is set.
        if (!positiveButtonBinded || noStarsColor != 0) {
            // Saved after buttonColor was applied, so enabling the button again restores that
            // colour and not the disabled one.
            final ColorStateList buttonColor = b1.getTextColors();

            final boolean fPositiveButtonBinded = positiveButtonBinded;
            final Runnable fPositiveClick = positiveClick;
            final Runnable fNegativeClick = negativeClick;
            final int fNoStarsColor = noStarsColor;
            final Button fButton = b1;
            
            final Float fMinRating = minRating;
            
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                // One handler per listener, so that removeCallbacks can withdraw a reaction this
                // listener posted earlier.
                Handler h = new Handler();

                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating,
                        boolean fromUser) {
                    // Without a positive button the rating itself triggers the reaction
                    if (fromUser && !fPositiveButtonBinded) {
                        // Each new user rating replaces the pending one. With minRating 3, rating
                        // 2 and then 4 within a second drops the queued negative and posts the
                        // positive, though both events are reported.
                        h.removeCallbacks(fPositiveClick);
                        h.removeCallbacks(fNegativeClick);

                        if (fMinRating != null && !(rating >= fMinRating)) {
                            h.postDelayed(fNegativeClick, 1000);
                            reportEvent("negative", rating);
                        } else {
                            h.postDelayed(fPositiveClick, 1000);
                            reportEvent("positive", rating);
                        }
                    }

                    if (fPositiveButtonBinded) {
                        // With a positive button, a zero rating disables it in the no-stars
                        // colour, and any other rating enables it again.
                        if (fNoStarsColor != 0 && rating == 0.f) {
                            fButton.setEnabled(false);
                            fButton.setTextColor(fNoStarsColor);
                        } else {
                            fButton.setEnabled(true);
                            fButton.setTextColor(buttonColor);
                        }

                    }
                }
            });
        }

        // Set after the listener is attached, so the initial value runs the button toggle;
        // fromUser is false, so no reaction is scheduled.
        s = ad.getParams().get("initialRating");

        if (s != null) {
            ratingBar.setRating(Float.parseFloat(s));
        } else {
            ratingBar.setRating(0.f);
        }

        // Applies the disabled state directly for a starting rating of 0, whether or not setting
        // the rating raised a change event.
        if (ratingBar.getRating() == 0.f && noStarsColor != 0) {
            b1.setEnabled(false);
            b1.setTextColor(noStarsColor);
        }
    }

    /**
     * Builds the video form: the same styling, title and buttons as the custom dialog, but without
     * the text fields or img1. A VideoAdView for the videoFile parameter goes into the video
     * container.
     */
    private void showVideo(final AdData ad) {
        setContentView(R.layout.ad_video);

        float rid = ad.getFloatParam("backgroundRounding", 2);

        rid *= displayMetrics.density;

        float crad[] = new float[]{rid, rid, rid, rid, rid, rid, rid, rid};

        RoundRectShape rect = new RoundRectShape(crad, null, null);
        ShapeDrawable sd = new ShapeDrawable(rect);

        sd.getPaint().setColor(ad.getColorParam("backgroundColor", getResources().getColor(android.R.color.background_light)));

        RoundRectShape rect2 = new RoundRectShape(new float[]{rid, rid, rid, rid, 0, 0, 0, 0}, null, null);
        ShapeDrawable sd2 = new ShapeDrawable(rect2);

        sd2.getPaint().setColor(ad.getColorParam("titleBackgroundColor", 0));

        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        frameLayout.setBackgroundColor(ad.getColorParam("dimmColor", getResources().getColor(android.R.color.transparent)));

        Typeface customFont = null;
        if (ad.getParams().get("customFont") != null) {
            try {
                customFont = Typeface.createFromFile(new File(adPath + "/" + ad.getParams().get("customFont")));
            } catch (Exception e) {

            }
        }

        frameLayout = (FrameLayout) findViewById(R.id.ad_frame);

        BoundedLinearLayout backgroundLayout = (BoundedLinearLayout) findViewById(R.id.ad_background);
        LinearLayout titleLayout = (LinearLayout) findViewById(R.id.ad_title_layout);

        backgroundLayout.setBackgroundDrawable(sd);
        titleLayout.setBackgroundDrawable(sd2);

        TextView title = (TextView) findViewById(R.id.ad_title);
        TextView subTitle = (TextView) findViewById(R.id.ad_subtitle);

        ViewGroup videoContainer = (ViewGroup) findViewById(R.id.ad_video_container);

        ImageView img2 = (ImageView) findViewById(R.id.ad_img2);

        Button b1, b2, b3;

        b1 = (Button) findViewById(R.id.ad_button_positive);
        b2 = (Button) findViewById(R.id.ad_button_negative);
        b3 = (Button) findViewById(R.id.ad_button_neutral);

        String paddingSize = ad.getParams().get("padding");
        String maxWidth = ad.getParams().get("maxWidth");
        if (paddingSize != null) {
            int pading = (int) (Integer.parseInt(paddingSize) * displayMetrics.density);
            frameLayout.setPadding(pading, pading, pading, pading);
        }

        if (maxWidth != null) {
            backgroundLayout.setMaxWidth((int) (Integer.parseInt(maxWidth) * displayMetrics.density));
        }

        if (customFont != null) {
            title.setTypeface(customFont);
            subTitle.setTypeface(customFont);

            b1.setTypeface(customFont);
            b2.setTypeface(customFont);
            b3.setTypeface(customFont);
        }

        final String titleText = ad.getParams().get("title");
        final String subTitleText = ad.getParams().get("subtitle");

        if (titleText != null) {
            title.setText(Html.fromHtml(titleText));
            title.setVisibility(View.VISIBLE);
        }
        if (subTitleText != null) {
            subTitle.setText(Html.fromHtml(subTitleText));
            subTitle.setVisibility(View.VISIBLE);
        }

        Drawable i1 = loadImage(ad, "img2");

        if (i1 != null) {
            img2.setImageDrawable(i1);
            img2.setVisibility(View.VISIBLE);
        }

        b1.setText(Html.fromHtml(ad.getParams().get("positiveTitle")));
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClick(ad.getParams().get("positiveClick"));
                finish();
                reportEvent("positive");
            }
        });

        final String negTitle = ad.getParams().get("negativeTitle");

        if (negTitle != null && negTitle.length() > 0) {
            b2.setText(Html.fromHtml(negTitle));
            b2.setVisibility(View.VISIBLE);

            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("negativeClick"));
                    finish();
                    reportEvent("negative");
                }
            });
        }

        String neu = ad.getParams().get("neutralTitle");

        if (neu != null && neu.length() > 0) {
            b3.setText(Html.fromHtml(neu));
            b3.setVisibility(View.VISIBLE);

            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleClick(ad.getParams().get("neutralClick"));
                    finish();
                    reportEvent("neutral");
                }
            });
        }

        if (ad.getParams().get("buttonColor") != null) {
            int buttonTextColor = ad.getColorParam("buttonColor", Color.BLACK);
            b1.setTextColor(buttonTextColor);
            b2.setTextColor(buttonTextColor);
            b3.setTextColor(buttonTextColor);
        }

        // videoFile names a file in the ad folder; playback starts inside VideoAdView after its
        // first layout.
        File videoFLe = resolveAdFile(ad.getParams().get("videoFile"));

        VideoAdView videoAdView = new VideoAdView(this, this, ad, videoFLe);

        // Fills the container's width with a wrap-content height; the video takes its own width
        // from this view once it has been laid out.
        videoContainer.addView(videoAdView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Reads ad.json from the ad folder with the shared Gson instance. Returns null when the file
     * is missing or unreadable or when parsing throws, and onCreate treats that as an error. Once
     * opened, the reader is closed in every case.
     */
    private AdData readAdData(String adPath) {
        Reader reader = null;
        AdData retVal = null;

        File file = new File(adPath, "ad.json");
        if (!file.exists() || !file.canRead()) {
            file.toString();
            return null;
        }
        try {
            reader = new FileReader(file);
            Gson gson = GsonProvider.getGson();
            retVal = gson.fromJson(reader, AdData.class);
        } catch (Exception ex) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                    // ignore
                }
            }
        }

        return retVal;
    }

    /**
     * Each event carries this activity's ad id, followed by the given values.
     */
    private void reportEvent(Object... objects) {
        AdManager.getInstance().logEvent(this.adId, objects);
    }

    /**
     * Called from the page's JavaScript as Android.jsCloseAd(); it closes the activity without
     * reporting an event.
     */
    @JavascriptInterface
    public void jsCloseAd() {
        finish();
    }
    
    /**
     * Treats a link from the page the same way as a button's click target, then closes the
     * activity.
     */
    @JavascriptInterface
    public void jsDoClick(String s) {
        handleClick(s);
        finish();
    }

    /**
     * Forwards whatever values the page passes, tagged with this ad's id.
     */
    @JavascriptInterface
    public void jsReportReaction(Object... objects) {
        reportEvent(objects);
    }

    /**
     * The back event is reported even when the press is blocked.
     */
    @Override
    public void onBackPressed() {
        reportEvent("back");

        if (preventBack) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Both extras are required. The ad folder is the ads path joined with the ad id, so
            // /data/ads and 42 give /data/ads/42.
            String mPath = getIntent().getStringExtra("ads-path");
            adId = getIntent().getStringExtra("ad-id");

            if (mPath == null || adId == null) {
                throw new Exception("No Ad intent, finishing");
            }

            adPath = new File(mPath, adId).toString();

            // Must run before the show methods, which scale dp values by this density.
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            AdData ad = readAdData(adPath);

            if (ad == null) {
                throw new Exception("Can't read AD data");
            }

            // Read before the screen is built because showAlertDialog uses it to decide whether
            // the dialog can be cancelled.
            preventBack = ad.isPreventBackButton();

            switch (ad.getType()) {
                case HTML:
                    showHtml(ad);
                    break;
                case IMAGE:
                    showImage(ad);
                    break;
                case DIALOG1:
                    showTitledDialog(ad);
                    break;
                case DIALOG2:
                    showAlertDialog(ad);
                    break;
                case STARS:
                    showStarRating(ad);
                    break;
                case VIDEO:
                    showVideo(ad);
                    break;
                default:
                    throw new Exception("Unknow AD type: " + ad.getType());
            }
            

            // Reached only when the screen was built without an exception.
            AdManager.getInstance().logInfo(adId);
        } catch (Exception ex) {
            // Any failure above, such as a missing extra, unreadable data or a bad parameter
            // value, is logged and the activity closes.
            AdManager.getInstance().logError("General Ad activity error", ex);
            finish();
        }

    }

    public void openMarket(String packageName) {
        try {
            Intent intentMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            intentMarket.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            startActivity(intentMarket);
        } catch (ActivityNotFoundException ex) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /**
     * Parses an intent: or android-app: URI into an Intent; android-app URIs need their own flag,
     * and everything else is parsed with the intent scheme. A URI that fails to parse is ignored;
     * other failures reach the catch in handleClick.
     */
    public void openIntentUri(String flags) {
        try {
            int f = Intent.URI_INTENT_SCHEME;
            if (flags.startsWith("android-app")) {
                f = Intent.URI_ANDROID_APP_SCHEME;
            }
            Intent uriIntent = Intent.parseUri(flags, f);
            // Limits the parsed intent to browsable activities. It also removes any explicit
            // component and selector and clears the URI read and write grant flags.
            uriIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            uriIntent.setComponent(null);
            uriIntent.setSelector(null);
            uriIntent.setFlags(uriIntent.getFlags()
                    & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
            uriIntent.addFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
            startActivity(uriIntent);
        } catch (URISyntaxException ex) {
        }
    }
}
