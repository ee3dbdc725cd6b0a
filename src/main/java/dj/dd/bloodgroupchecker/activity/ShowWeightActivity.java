/*
 * Shows one of five result pictures, picked at random in onCreate, and lets the user share it as a
 * PNG or leave the screen. The back key is routed through a stored "SetRateUs" preference. Once it
 * is true, back shows the finish interstitial when its a() check passes and otherwise closes.
 * While it is false, back schedules a rating dialog one second later, and every button in that
 * dialog that closes the screen records a choice, sets RESULT_OK and finishes. onCreate builds and
 * loads two AdMob interstitials and a Facebook one: the exit interstitial is shown at most once
 * from its own listener (gated by shouldShowAd) and reloads from c(), while the finish
 * interstitial's c() closes the activity.
 */
package dj.dd.bloodgroupchecker.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import dj.dd.bloodgroupchecker.R;
import dj.dd.bloodgroupchecker.utils.AppConstants;
import dj.dd.bloodgroupchecker.utils.SharedPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/**
 * Serves as the click listener for its own back and share image views, which onCreate wires to
 * this instance.
 */
public class ShowWeightActivity extends AppCompatActivity implements View.OnClickListener {

    ImageView resultImage;
    ImageView backButton;
    ImageView shareButton;
    Random random ;
    /**
     * Holds the value drawn in onCreate, in the range 0 to 4.
     */
    int randomIndex;
    /**
     * Keeps the drawable id of the picture on screen so the share branch decodes and sends that
     * same image.
     */
    int resultImageResId;
    FrameLayout mainFrame;

    // interstitial ads
    private com.facebook.ads.InterstitialAd fbInterstitial;
    /**
     * Shown after a share and from its own listener's b(); reloaded whenever that listener's c()
     * runs.
     */
    private InterstitialAd exitInterstitial;
    /**
     * Used only from onBackPressed once "SetRateUs" is true; its listener's c() ends the activity.
     */
    private InterstitialAd finishInterstitial;

    /**
     * One-shot gate for the exit listener's b(): cleared after the first show there, so later b()
     * calls leave the ad unshown. showExitInterstitial called from the share branch does not read
     * it.
     */
    private boolean shouldShowAd = true;
    /**
     * Written by each of the three icon handlers in the rate dialog just before they read it.
     */
    private boolean ratingChosen;
    /**
     * Caches the "SetRateUs" preference as read at the start of showRateDialog.
     */
    private boolean rateUsDone;
    /**
     * Null until the delayed runnable in showRateDialog runs; its buttons cancel or dismiss it
     * before finishing the activity.
     */
    private Dialog rateDialog;
    /** Set when the delayed rate dialog is scheduled; its pending show is dropped at destroy. */
    private Handler rateHandler;
    /**
     * Static, so one value is shared by every instance in the process; showRateDialog returns
     * early while it unboxes to true.
     */
    public static Boolean rateShownThisSession = false;


    /**
     * Creates the Facebook interstitial with the placement id from the fb_interstitial string
     * resource. Every listener method is empty, so nothing in this class reacts to its events
     * before a() is called on it.
     */
    private void loadFbInterstitial() {
        fbInterstitial = new com.facebook.ads.InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void b(Ad ad) {

            }

            @Override
            public void c(Ad ad) {

            }

            @Override
            public void d(Ad ad) {

            }

            @Override
            public void e(Ad ad) {

            }
        });

        fbInterstitial.a();
    }

    /**
     * Only builds and configures the ad; the caller must assign the result to exitInterstitial
     * before calling loadExitInterstitial, which reads the field rather than this local.
     */
    private InterstitialAd createExitInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
            @Override
            public void a() {

            }

            @Override
            public void b() {
                // Flag is cleared after the show call, so a second b() in the same activity does
                // nothing.
                if (shouldShowAd) {
                    showExitInterstitial();
                    shouldShowAd = false;
                }
            }

            @Override
            public void c() {
                // Requests a fresh ad into the same field, so the exit interstitial can become
                // showable again after each c().
                loadExitInterstitial();
            }

        });
        return interstitial;

    }

    /**
     * Requires exitInterstitial to be assigned first; each call builds a new empty AdRequest.
     */
    private void loadExitInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        exitInterstitial.loadAd(adRequest);
    }

    private void showExitInterstitial() {
        // The null check covers calls made before onCreate assigns the field; when a() returns
        // false nothing is shown and no retry is scheduled.
        if (exitInterstitial != null && exitInterstitial.a()) {
            exitInterstitial.show();
        }
    }

    /**
     * Uses the same ad unit id as the exit interstitial but is a separate instance with its own
     * listener; only c() acts, and it closes the activity.
     */
    private InterstitialAd createFinishInterstitial() {
        InterstitialAd interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitial.setAdListener(new AdListener() {
                           @Override
                           public void a() {
                           }

                           @Override
                           public void b() {
                           }

                           @Override
                           public void c() {
                               finish();
                           }

                       }

        );
        return interstitial;
    }

    /**
     * Like loadExitInterstitial, this needs the field assigned first, which onCreate does on the
     * line before.
     */
    private void loadFinishInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        finishInterstitial.loadAd(adRequest);
    }

    private void showFinishInterstitial() {
        // Same guard as showExitInterstitial: show() runs only for a non-null ad whose a() returns
        // true.
        if (finishInterstitial != null && finishInterstitial.a()) {
            finishInterstitial.show();
        }
    }


    /**
     * Returns without scheduling anything when the preference is already true or the static flag
     * is set. Otherwise it creates rateHandler with the no-argument constructor, which binds it to
     * the calling thread's Looper, the main thread when called from onBackPressed.
     */
    private void showRateDialog() {
        rateUsDone = SharedPrefs.getBoolean(this, "SetRateUs", false);
        if (rateUsDone) {
            return;
        }
        if (rateShownThisSession) {
            return;
        }
        rateHandler = new Handler();
        // The dialog is built and shown one second after the back press; rateDialog stays null
        // until then, so onBackPressed checks rateHandler instead.
        rateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog ignores both the back key and outside touches, so only its text
                // buttons close it.
                rateDialog = new Dialog(ShowWeightActivity.this, R.style.DialogAnimationLeftToRight);
                rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                rateDialog.setContentView(R.layout.rate_dialog);
                rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                rateDialog.setCanceledOnTouchOutside(false);
                rateDialog.setCancelable(false);
                final RatingBar bar = rateDialog.findViewById(R.id.ratingBar);
                TextView askMeLaterText = rateDialog.findViewById(R.id.askmelater);
                TextView noSorryText = rateDialog.findViewById(R.id.nosorry);
                TextView confirmText = rateDialog.findViewById(R.id.confirm);
                final TextView rateText = rateDialog.findViewById(R.id.txtRate);
                final EditText feedbackEdit = rateDialog.findViewById(R.id.etFeedback);
                final ImageView likeIcon = rateDialog.findViewById(R.id.ivLike);
                final ImageView dislikeIcon = rateDialog.findViewById(R.id.ivDisLike);
                final ImageView smileIcon = rateDialog.findViewById(R.id.ivSmile);
                final LinearLayout ratingLayout = rateDialog.findViewById(R.id.llRating);
                final LinearLayout rateLikeLayout = rateDialog.findViewById(R.id.llRateLike);
                final LinearLayout feedbackLayout = rateDialog.findViewById(R.id.llFeedback);
                final LinearLayout decisionLayout = rateDialog.findViewById(R.id.lldecision);
                bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar bar, float v, boolean b) {


                        rateText.setVisibility(View.VISIBLE);
                        // The cast truncates, so a fractional rating such as 3.5 gets the "It's
                        // Ok" label; a rating of 0 hides the label again after it was made visible
                        // above.
                        if ((int) bar.getRating() == 0) {
                            rateText.setVisibility(View.INVISIBLE);
                        } else if ((int) bar.getRating() == 1) {
                            rateText.setTextColor(ContextCompat.getColor(ShowWeightActivity.this, R.color.darkred));
                            rateText.setText("Hate it.");
                        } else if ((int) bar.getRating() == 2) {
                            rateText.setText("Dislike it.");
                            rateText.setTextColor(ContextCompat.getColor(ShowWeightActivity.this, R.color.darkred));
                        } else if ((int) bar.getRating() == 3) {
                            rateText.setText("It's Ok");
                            rateText.setTextColor(ContextCompat.getColor(ShowWeightActivity.this, R.color.blue));
                        } else if ((int) bar.getRating() == 4) {
                            rateText.setText("Liked it.");
                            rateText.setTextColor(ContextCompat.getColor(ShowWeightActivity.this, R.color.green_notification));
                        } else if ((int) bar.getRating() == 5) {
                            rateText.setText("Loved it.");
                            rateText.setTextColor(ContextCompat.getColor(ShowWeightActivity.this, R.color.green_notification));
                        }
                    }
                });

                // Marks the like icon green and resets the other two. If the like/dislike panel is
                // still visible, it slides out while the feedback panel slides in, and only the
                // confirm button, relabelled "Finish", stays visible. Because the panel is then
                // GONE, later icon clicks only change colours.
                likeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingChosen = true;
                        dislikeIcon.setImageResource(R.drawable.dislike_icon);
                        smileIcon.setImageResource(R.drawable.happiness_icon);
                        likeIcon.setImageResource(R.drawable.like_icon_green);
                        if (rateLikeLayout.getVisibility() == View.VISIBLE) {
                            if (ratingChosen) {
                                rateLikeLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right));
                                rateLikeLayout.setVisibility(View.GONE);
                                feedbackLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right2));
                                feedbackLayout.setVisibility(View.VISIBLE);
                                confirmText.setVisibility(View.VISIBLE);
                                noSorryText.setVisibility(View.INVISIBLE);
                                askMeLaterText.setVisibility(View.INVISIBLE);
                                confirmText.setText("Finish");
                                feedbackEdit.requestFocus();
                                decisionLayout.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(ShowWeightActivity.this, "Please select any one.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Same flow as the like handler, except that the dislike icon is the one shown in
                // green.
                dislikeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingChosen = true;
                        dislikeIcon.setImageResource(R.drawable.dislike_icon_green);
                        smileIcon.setImageResource(R.drawable.happiness_icon);
                        likeIcon.setImageResource(R.drawable.like_icon);
                        if (rateLikeLayout.getVisibility() == View.VISIBLE) {
                            if (ratingChosen) {
                                rateLikeLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right));
                                rateLikeLayout.setVisibility(View.GONE);
                                feedbackLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right2));
                                feedbackLayout.setVisibility(View.VISIBLE);
                                confirmText.setVisibility(View.VISIBLE);
                                noSorryText.setVisibility(View.INVISIBLE);
                                askMeLaterText.setVisibility(View.INVISIBLE);
                                confirmText.setText("Finish");
                                decisionLayout.setVisibility(View.VISIBLE);
                                feedbackEdit.requestFocus();
                            } else {
                                Toast.makeText(ShowWeightActivity.this, "Please select any one.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

                // Same flow as the like handler, except that the smile icon is the one shown in
                // green.
                smileIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ratingChosen = true;
                        dislikeIcon.setImageResource(R.drawable.dislike_icon);
                        smileIcon.setImageResource(R.drawable.happiness_icon_green);
                        likeIcon.setImageResource(R.drawable.like_icon);
                        if (rateLikeLayout.getVisibility() == View.VISIBLE) {
                            if (ratingChosen) {
                                rateLikeLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right));
                                rateLikeLayout.setVisibility(View.GONE);
                                feedbackLayout.setAnimation(AnimationUtils.loadAnimation(ShowWeightActivity.this, R.anim.slide_right2));
                                feedbackLayout.setVisibility(View.VISIBLE);
                                confirmText.setVisibility(View.VISIBLE);
                                noSorryText.setVisibility(View.INVISIBLE);
                                askMeLaterText.setVisibility(View.INVISIBLE);
                                confirmText.setText("Finish");
                                decisionLayout.setVisibility(View.VISIBLE);
                                feedbackEdit.requestFocus();
                            } else {
                                Toast.makeText(ShowWeightActivity.this, "Please select any one.", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });


                askMeLaterText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes false, so the preference stays unset; the dialog and the activity
                        // are closed with RESULT_OK all the same.
                        SharedPrefs.setBoolean(getApplicationContext(), "SetRateUs", false);
                        rateDialog.cancel();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                noSorryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Writes true, so in later instances back skips the dialog and takes the
                        // finish-interstitial path.
                        SharedPrefs.setBoolean(getApplicationContext(), "SetRateUs", true);
                        rateDialog.cancel();
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With a rating of 0 a toast asks for one and the dialog stays open. From
                        // above 0 up to 3 (for example 2.5) the user is thanked and the screen
                        // closes. Above 3 (for example 4) the Play Store is also opened. Both
                        // closing paths store "SetRateUs" as true.
                        float rating = bar.getRating();
                        if (rating > 0) {
                            if (rating <= 3) {
                                Toast.makeText(ShowWeightActivity.this, "Thanks for Review Us.", Toast.LENGTH_LONG).show();
                                SharedPrefs.setBoolean(getApplicationContext(), "SetRateUs", true);
                                rateDialog.dismiss();
                                setResult(RESULT_OK);
                                finish();

                            } else {
                                SharedPrefs.setBoolean(getApplicationContext(), "SetRateUs", true);
                                rateDialog.cancel();
                                setResult(RESULT_OK);
                                finish();
                                // Runs after finish(), which only marks the activity to close, so
                                // startActivity still launches from this context.
                                openPlayStore();
                            }
                        } else {
                            Toast.makeText(ShowWeightActivity.this, "Please select rating", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                rateDialog.show();
            }
        }, 1000);
    }

    public void openPlayStore() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * super is never called, so back never closes the screen by itself. Closing happens through
     * finish() here, through the finish interstitial's c(), or through the dialog buttons.
     */
    @Override
    public void onBackPressed() {
        if (SharedPrefs.getBoolean(this, "SetRateUs", false)) {
            // When a() returns false, the activity finishes at once instead of waiting for an ad.
            if (finishInterstitial.a()) {
                showFinishInterstitial();
            } else {
                finish();
            }
        } else {
            // rateHandler stays non-null after the first schedule, so back presses during the
            // one-second delay or while the dialog is open schedule nothing further.
            if (rateHandler == null) {
                showRateDialog();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Drops the pending runnable so the dialog is not built for a destroyed activity; the
        // handler is null when no dialog was ever scheduled.
        if (rateHandler != null) {
            rateHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the view id; onCreate registers this listener only for img_back and
        // img_share, and any other id falls to the empty default.
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;

            case R.id.img_share:

                // Decodes the full drawable and writes it to image.png in the external cache
                // directory, overwriting the file from any earlier share. PNG is lossless, so the
                // quality value of 100 has no effect. Any failure in writing is rethrown unchecked
                // out of onClick.
                Bitmap bm = BitmapFactory.decodeResource(getResources(), resultImageResId);
                File file = new File(getExternalCacheDir() + "/" + "image.png");
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");

                // Add data to the intent, the receiving app will decide
                // what to do with it.

                shareIntent.putExtra(Intent.EXTRA_TEXT, AppConstants.shareText + " Create By : " + AppConstants.creatorName);
                // Attaches the written file as a file Uri, next to the text built from
                // AppConstants above.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                // Called right after the chooser is started; it shows the ad only when a() returns
                // true and does not read shouldShowAd.
                showExitInterstitial();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three interstitials are created and start loading before the views are looked up.
        setContentView(R.layout.showweightactivity);

        // AdMob and FB
        exitInterstitial = createExitInterstitial();
        // Must follow the assignment on the line above, since loadExitInterstitial reads the
        // field.
        loadExitInterstitial();
        loadFbInterstitial();

        //admob
        finishInterstitial=createFinishInterstitial();
        loadFinishInterstitial();

        resultImage = findViewById(R.id.imgresult);
        mainFrame=findViewById(R.id.frm_main);
        backButton = findViewById(R.id.img_back);
        backButton.setOnClickListener(this);
        shareButton = findViewById(R.id.img_share);
        shareButton.setOnClickListener(this);

        random= new Random();
        // nextInt(5) yields 0 to 4: 1 to 4 pick tm1 to tm4, and 0 falls to the last branch and
        // picks tm5.
        randomIndex = random.nextInt((5-1)+1);

        // Each branch stores the id in resultImageResId as well as setting it on the view, so the
        // share branch later sends the picture that is on screen.
        if (randomIndex == 1) {
            resultImageResId = R.drawable.tm1;
            resultImage.setImageResource(R.drawable.tm1);
        } else if (randomIndex == 2){
            resultImageResId = R.drawable.tm2;
            resultImage.setImageResource(R.drawable.tm2);
        }else if (randomIndex == 3){
            resultImageResId = R.drawable.tm3;
            resultImage.setImageResource(R.drawable.tm3);
        }else if (randomIndex == 4){
            resultImageResId = R.drawable.tm4;
            resultImage.setImageResource(R.drawable.tm4);
        }else {
            resultImageResId = R.drawable.tm5;
            resultImage.setImageResource(R.drawable.tm5);
        }

    }



}
