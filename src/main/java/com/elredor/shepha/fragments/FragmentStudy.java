/*
 * Shows a study stage one page at a time: each page string is parsed for inline markers into
 * styled text blocks and images, followed by rows of long sounds, all added to one vertical
 * container. Back and Next move between pages. Next stays disabled until every long sound on the
 * page has been played or tapped, and moving past the last page reports completion to the host
 * through OnDataPass. Images are numbered across the whole stage by currImageIndex, with per-page
 * counts kept so Back can recompute where a page's images start, and loaded bitmaps are cached so
 * revisited pages reuse them. The stage arrives as JSON in the fragment arguments, so the fragment
 * is created through newInstance.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.StageActivity;
import com.elredor.shepha.Util;
import com.elredor.shepha.objects.Image;
import com.elredor.shepha.objects.Sound;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.StudyStage;

import java.util.ArrayList;

/**
 * The host context must implement OnDataPass; progress and completion reports reach it only as
 * plain strings.
 */
public class FragmentStudy extends Fragment {
    /**
     * Rebuilt from the JSON argument in onCreateView; it supplies the page texts, images by global
     * index and the long sounds of each page.
     */
    private StudyStage studyStage;

    private LinearLayout layoutContainer;
    /**
     * Indexed by global image number, not by position on the page; redrawing a page replaces the
     * entry at each of its indexes.
     */
    private ArrayList<ImageView> imageViews;
    /**
     * Kept at least as long as imageViews, with null for images not loaded yet; the handler fills
     * an entry when its load finishes and createImage reuses it on later visits.
     */
    private ArrayList<Bitmap> bitmaps;
    /**
     * Passed to Image.load so that finished bitmaps come back here with their global index.
     */
    private Handler handler;
    /**
     * currImageIndex is the global number of the next image createImage will place; it runs
     * through the whole stage rather than restarting on each page.
     */
    private int currImageIndex, prevPageImagesCount, currPageImagesCount;
    /**
     * One entry per page, counting the images createImage actually placed there; it is zeroed
     * before a page is redrawn because drawing counts them again.
     */
    private int[] imagesByPageCount;
    /**
     * mediaPlayerWords plays single clickable words and mediaPlayerSentences the long sound rows;
     * each click handler returns early while the other player is playing, so the two never
     * overlap.
     */
    private MediaPlayer mediaPlayerSentences, mediaPlayerWords;
    /**
     * currPageLongSoundsCount counts the long sounds on the current page already marked done; when
     * it reaches that page's total, Next is enabled.
     */
    private int currPage, maxPage, currPageLongSoundsCount;
    private Button buttonBack, buttonNext;
    private Animation fadeIn;
    private ScrollView scrollView;

    /**
     * Appended to the progress message: an ordinary page turn sends TYPE_REG, running past the
     * final page sends TYPE_LAST.
     */
    private final int TYPE_REG = 0, TYPE_LAST = 9;
    /**
     * tf styles phrase text and sound labels; tfHeb is applied only to clickable words.
     */
    private Typeface tf, tfHeb;

    private OnDataPass dataPasser;

    /**
     * The cast throws ClassCastException if the host context does not implement OnDataPass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dataPasser = (OnDataPass) context;
    }

    /**
     * Both players are stopped if needed, reset and released; a released player cannot be used
     * again, which is why onCreateView always makes new ones.
     */
    @Override
    public void onDestroy() {
        if(mediaPlayerWords != null) {
            if (mediaPlayerWords.isPlaying()) {
                mediaPlayerWords.stop();
            }
            mediaPlayerWords.reset();
            mediaPlayerWords.release();
        }
        if(mediaPlayerSentences != null) {
            if (mediaPlayerSentences.isPlaying()) {
                mediaPlayerSentences.stop();
            }
            mediaPlayerSentences.reset();
            mediaPlayerSentences.release();
        }
        super.onDestroy();
    }

    /**
     * Single channel back to the host, carrying strings such as "study" or "update_progress"
     * followed by a number.
     */
    public interface OnDataPass {
        void onDataPass(String data);
    }

    private void notifyDone() {
        dataPasser.onDataPass("study");
    }

    /**
     * The code is appended as decimal text, so TYPE_LAST gives "update_progress9".
     */
    private void notifyProgressUpdate(int progress) {
        dataPasser.onDataPass("update_progress"+progress);
    }

    /**
     * The stage is stored as a Gson JSON string under "object_fragment" and rebuilt in
     * onCreateView, so StudyStage must round-trip through Gson.
     */
    public static FragmentStudy newInstance(StudyStage stage) {
        FragmentStudy fragment = new FragmentStudy();
        Bundle bundle = new Bundle();
        bundle.putString("object_fragment", (new Gson()).toJson(stage));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if(arguments != null){
            studyStage = new Gson().fromJson(arguments.getString("object_fragment", ""), StudyStage.class);
        }

        // Navigation and counters start over whenever the view is created, so a recreated view
        // begins again on the first page.
        currPage = 0;
        maxPage = 0;
        currImageIndex = 0;
        currPageImagesCount = 0;
        prevPageImagesCount = 0;
        currPageLongSoundsCount = 0;
        // One slot per page of text.
        imagesByPageCount = new int[studyStage.getText().size()];

        imageViews = new ArrayList<>();
        bitmaps = new ArrayList<>();

        // When the view is recreated, players left from the earlier view are released before new
        // ones replace them.
        if(mediaPlayerSentences != null) {
            mediaPlayerSentences.release();
        }
        if(mediaPlayerWords != null) {
            mediaPlayerWords.release();
        }
        mediaPlayerSentences = new MediaPlayer();
        mediaPlayerWords = new MediaPlayer();

        // Fades the container in over 600 ms on every page; fillAfter keeps it fully opaque after
        // the animation ends.
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(600);
        fadeIn.setFillAfter(true);


        return inflater.inflate(R.layout.fragment_study, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (studyStage == null) return;

        // Built without an explicit Looper, so it uses the looper of the thread running
        // onViewCreated. Each finished bitmap goes both into the view stored at its index and into
        // the cache at that same index.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // 666: image loaded, arg1 is the image index
                if(msg.what == Word.UPDATE_IMAGE){
                    imageViews.get(msg.arg1).setImageBitmap((Bitmap) msg.obj);
                    bitmaps.set(msg.arg1, (Bitmap) msg.obj);
                }
                super.handleMessage(msg);
            }
        };

        layoutContainer = v.findViewById(R.id.FragmentStudyLayoutContainer);
        buttonNext = v.findViewById(R.id.FragmentStudyButtonNext);
        buttonBack = v.findViewById(R.id.FragmentStudyButtonBack);
        scrollView = v.findViewById(R.id.FragmentStudyScrollView);

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages run from 0 to size - 1. With 3 pages, a click on page 2 makes currPage 3,
                // reports TYPE_LAST and completion, and leaves page 2 on screen.
                currPage++;
                if(currPage >= studyStage.getText().size()){
                    notifyProgressUpdate(TYPE_LAST);
                    notifyDone();
                    return;
                }

                notifyProgressUpdate(TYPE_REG);

                if(currPage > 0)
                    buttonBack.setVisibility(View.VISIBLE);

                // currImageIndex is left as it is: drawing the previous page already advanced it
                // past that page's images, so it points at this page's first image.
                imagesByPageCount[currPage] = 0;

                initPage();
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back rebuilds the global image index by summing the counts of every earlier
                // page. With counts 2 and 1 on pages 0 and 1, going back to page 1 sums only page
                // 0 and gives currImageIndex 2.
                currPage--;
                currImageIndex = 0;

                notifyProgressUpdate(StageActivity.CLEAR_PROGRESS);

                for (int i = 0; i < currPage; i++)
                    currImageIndex += imagesByPageCount[i];

                // Zeroed because initPage counts this page's images again while redrawing them.
                imagesByPageCount[currPage] = 0;

                // Hidden on the first page, since there is no page before it.
                if(currPage <= 0)
                    buttonBack.setVisibility(View.GONE);

                initPage();
            }
        });

        tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
        tfHeb = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");

        initPage();
    }

    /**
     * Rebuilds the whole container for currPage: clears it, parses the markup into phrases and
     * images, appends one row per long sound, and ends with a spacer. Next starts disabled and is
     * enabled here only when the page has no long sounds; otherwise the sound rows enable it.
     */
    private void initPage(){
        layoutContainer.startAnimation(fadeIn);

        setButtonNextEnabled(false);
        buttonNext.setText(R.string.next);
        currPageLongSoundsCount = 0;

        layoutContainer.removeAllViews();
        scrollView.fullScroll(ScrollView.FOCUS_UP);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        // On the last page the button reads finish, but a click still goes through the Next
        // handler.
        if(currPage >= studyStage.getText().size() - 1)
            buttonNext.setText(R.string.finish);

        if(studyStage.getLongSoundsByPage(currPage).size() == 0) {
            setButtonNextEnabled(true);
        }

        // Page text stores backslash-n and backslash-t as two-character sequences; they become
        // real newline and tab characters here.
        String page = studyStage.getText().get(currPage).replace("\\n", "\n").replace("\\t", "\t");
        SpannableString spannableString = new SpannableString("");

        // Markup: #blue bold#, %red bold%, $bold$, @underlined@, ~clickable word~, &image&
        String before, middle;
        // start marks the first page character not yet copied to the output; counter scans for
        // markers. Each marker needs a matching closing one later on the page, since end comes
        // from indexOf of the same character. Markers don't nest: text between a pair is copied
        // literally.
        int start = 0, counter = 0, end;
        while(counter < page.length()){
            if(page.charAt(counter) == '#'){
                // For "a#bc#d", counter 1 gives end 4, before "a" and middle "bc", with a span
                // over output offsets 1 to 3. start becomes 5 and scanning resumes at 5, leaving
                // "d" for the final phrase.
                end = page.substring(counter + 1).indexOf('#') + counter + 1;

                before = page.substring(start, counter);
                middle = page.substring(counter + 1, end);

                // Offsets are in the output, which has no marker characters, so they are the
                // current output length plus the plain text before the marker.
                int startChars = spannableString.length() + before.length();
                int endChars = startChars + middle.length();

                // A new SpannableString is built for each pair; TextUtils.concat carries over the
                // spans already set on the earlier part.
                spannableString = new SpannableString(TextUtils.concat(spannableString, before, middle));
                spannableString.setSpan(new ForegroundColorSpan(Color.BLUE), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 1;
                counter = end;
            }else if(page.charAt(counter) == '%'){
                end = page.substring(counter + 1).indexOf('%') + counter + 1;

                before = page.substring(start, counter);
                middle = page.substring(counter + 1, end);

                int startChars = spannableString.length() + before.length();
                int endChars = startChars + middle.length();

                spannableString = new SpannableString(TextUtils.concat(spannableString, before, middle));
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new StyleSpan(Typeface.BOLD), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 1;
                counter = end;
            }else if(page.charAt(counter) == '&'){
                // Text between & markers is skipped; images are placed in currImageIndex order
                // instead. The text so far becomes its own TextView, the output restarts empty,
                // and the image follows it, so "x&p&y" gives a phrase "x", the next image and a
                // phrase "y". An image at the very start still leaves an empty phrase above it.
                end = page.substring(counter + 1).indexOf('&') + counter + 1;

                before = page.substring(start, counter);

                createPhrase(new SpannableString(TextUtils.concat(spannableString, before)));

                spannableString = new SpannableString("");

                start = end + 1;
                counter = end;

                createImage();
            }else if(page.charAt(counter) == '$'){
                end = page.substring(counter + 1).indexOf('$') + counter + 1;

                before = page.substring(start, counter);
                middle = page.substring(counter + 1, end);

                int startChars = spannableString.length() + before.length();
                int endChars = startChars + middle.length();

                StyleSpan bold = new StyleSpan(Typeface.BOLD);

                spannableString = new SpannableString(TextUtils.concat(spannableString, before, middle));
                spannableString.setSpan(bold, startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 1;
                counter = end;
            }else if(page.charAt(counter) == '@'){
                end = page.substring(counter + 1).indexOf('@') + counter + 1;

                before = page.substring(start, counter);
                middle = page.substring(counter + 1, end);

                int startChars = spannableString.length() + before.length();
                int endChars = startChars + middle.length();

                spannableString = new SpannableString(TextUtils.concat(spannableString, before, middle));
                spannableString.setSpan(new UnderlineSpan(), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 1;
                counter = end;
            }else if(page.charAt(counter) == '~'){
                end = page.substring(counter + 1).indexOf('~') + counter + 1;

                before = page.substring(start, counter);
                final String word = page.substring(counter + 1, end);

                // Tapping plays the sound for this same word through mediaPlayerWords, unless a
                // long sound is playing on the other player.
                TouchableSpan clickableSpan = new TouchableSpan(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue), Color.RED, Color.TRANSPARENT) {
                    @Override
                    public void onClick(@NonNull View widget) {
                        if(mediaPlayerSentences != null)
                            if(mediaPlayerSentences.isPlaying())
                                return;

                        studyStage.playSoundByName(getContext(), mediaPlayerWords, word);
                    }
                };

                int startChars = spannableString.length() + before.length();
                int endChars = startChars + word.length();

                spannableString = new SpannableString(TextUtils.concat(spannableString, before, word));
                // The word is drawn at 24 dp in tfHeb and handles taps through the span.
                spannableString.setSpan(new AbsoluteSizeSpan(24, true), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(clickableSpan, startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", tfHeb), startChars, endChars, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                start = end + 1;
                counter = end;
            }

            counter++;
        }

        // Whatever follows the last marker, joined to any styled text not yet emitted, becomes the
        // final phrase, so every page has at least one TextView before its sound rows.
        before = page.substring(start);
        createPhrase(new SpannableString(TextUtils.concat(spannableString, before)));

        // Rows follow all text and images, in the order the stage returns them.
        for(Sound sound : studyStage.getLongSoundsByPage(currPage))
            createSound(sound);

        // A weighted 8 dp spacer closes the page.
        View viewRow = new View(getContext());
        LinearLayout. LayoutParams params = new LinearLayout. LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(8, getContext()),1.0f);
        viewRow.setLayoutParams(params);

        layoutContainer.addView(viewRow);
    }

    /**
     * Each phrase is a centred black 18 sp TextView in tf, with 16 dp side and 8 dp vertical
     * padding (half and a quarter of 32 dp). The custom movement method is what lets its
     * TouchableSpan words react to taps and show pressed colours.
     */
    private void createPhrase(SpannableString spannableString){
        TextView textView = new TextView(getContext());

        textView.setText(spannableString);
        textView.setGravity(Gravity.CENTER);
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textView.setTextColor(Color.BLACK);
        int padding = (int)Util.convertDpToPixel(32,getContext());
        textView.setPadding(padding/2, padding/4, padding/2, padding/4);

        textView.setTypeface(tf);
        textView.setMovementMethod(new LinkTouchMovementMethod());
        textView.setHighlightColor(0);
        textView.setClickable(true);

        layoutContainer.addView(textView);
    }

    /**
     * Places the image with global index currImageIndex, then advances the index. If the stage has
     * no image at that index, nothing is added and neither the index nor the page count changes,
     * so later & markers on the page find nothing either.
     */
    private void createImage(){
        final Image image = studyStage.getImageByIndex(currImageIndex);
        if(image == null) return;
        imagesByPageCount[currPage]++;

        ImageView imageView = new ImageView(getContext());

        // Wrap-content size with 32 dp side margins; adjustViewBounds keeps the aspect ratio once
        // the bitmap arrives, and a placeholder shows until then.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int padding = (int) Util.convertDpToPixel(32, getContext());
        params.setMargins(padding, 0, padding, 0);

        imageView.setLayoutParams(params);
        imageView.setAdjustViewBounds(true);
        imageView.setImageResource(R.drawable.ic_image_loading_tran);
        imageView.setTag(currImageIndex);

        // A revisited page puts its new view in place of the first visit's one at this index.
        if(currImageIndex < imageViews.size())
            imageViews.set(currImageIndex, imageView);
        else
            imageViews.add(imageView);

        // Pads the cache with nulls so that bitmaps.set from the handler stays in range for any
        // placed index.
        while(bitmaps.size() < imageViews.size())
            bitmaps.add(null);

        layoutContainer.addView(imageView);

        // A bitmap cached from an earlier visit is shown at once; otherwise a load starts for this
        // index, and the handler later sets the result on whichever view is stored at that index.
        if(bitmaps.get(currImageIndex) != null) {
            imageView.setImageBitmap(bitmaps.get(currImageIndex));
        }else{
            image.load(getContext(), handler, currImageIndex);
        }

        currImageIndex++;
    }

    /**
     * Adds a divider and a row for one long sound: a play/pause icon, the getHeb and getEng texts
     * stacked in a weighted column, and a done icon. The done icon starts INVISIBLE, so it keeps
     * its space, and also marks that the sound has already counted toward enabling Next.
     */
    private void createSound(final Sound sound){
        LinearLayout linearLayout = new LinearLayout(getContext());
        int padding = (int) Util.convertDpToPixel(32, getContext());
        linearLayout.setPadding(padding, padding / 4, padding, padding / 4);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        final ImageView imageViewPlayPause = new ImageView(getContext());
        imageViewPlayPause.setImageResource(R.drawable.ic_play);

        linearLayout.addView(imageViewPlayPause);

        LinearLayout linearLayoutText = new LinearLayout(getContext());
        linearLayoutText.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        params.setMargins(padding / 2, 0, padding / 2, 0);
        linearLayoutText.setLayoutParams(params);

        TextView textViewHeb = new TextView(getContext());
        textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViewHeb.setTextColor(Color.BLACK);
        textViewHeb.setText(sound.getHeb());

        textViewHeb.setTypeface(tf);
        linearLayoutText.addView(textViewHeb);

        TextView textViewEng = new TextView(getContext());
        textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        textViewEng.setTextColor(Color.BLACK);
        textViewEng.setText(sound.getEng());

        textViewEng.setTypeface(tf);
        linearLayoutText.addView(textViewEng);

        linearLayout.addView(linearLayoutText);

        final ImageView imageViewDone = new ImageView(getContext());
        imageViewDone.setImageResource(R.drawable.ic_done);
        imageViewDone.setVisibility(View.INVISIBLE);

        linearLayout.addView(imageViewDone);

        // 1 dp black divider at 30% opacity, placed above the row.
        View viewRow = new View(getContext());
        viewRow.setAlpha(0.3f);
        params = new LinearLayout. LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, (int)Util.convertDpToPixel(1, getContext()));
        viewRow.setLayoutParams(params);
        viewRow.setBackgroundColor(Color.BLACK);

        layoutContainer.addView(viewRow);

        layoutContainer.addView(linearLayout);

        imageViewPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No long sound starts, pauses or is marked done while a clicked word is playing.
                if(mediaPlayerWords!=null) if(mediaPlayerWords.isPlaying()) return;

                // A sound without a file path is completed by the tap itself; the visibility check
                // makes later taps do nothing, so each row counts at most once.
                if(sound.getFilePath() == null || sound.getFilePath().equals("")){
                    if(imageViewDone.getVisibility() == View.INVISIBLE) {
                        imageViewDone.setVisibility(View.VISIBLE);
                        currPageLongSoundsCount++;

                        if (currPageLongSoundsCount == studyStage.getLongSoundsByPage(currPage).size())
                            setButtonNextEnabled(true);
                    }
                    return;
                }

                // Playing state comes from the Sound object, not the player. If it says playing
                // and the shared player is playing, this tap pauses: the position is saved, the
                // player stopped and the icon set back to play. If the player has stopped anyway,
                // the state is reset and the sound starts again below.
                if(sound.isPlaying()){
                    if(mediaPlayerSentences!=null) if(mediaPlayerSentences.isPlaying()){
                        sound.setState(Sound.STATE_PAUSED);
                        sound.setPausedMoment(mediaPlayerSentences.getCurrentPosition());
                        mediaPlayerSentences.stop();

                        imageViewPlayPause.setImageResource(R.drawable.ic_play);
                        return;
                    }
                    sound.setState(Sound.STATE_NOT_PLAYING);
                }else if(mediaPlayerSentences.isPlaying()){
                    return;
                }

                sound.play(mediaPlayerSentences, getContext());
                imageViewPlayPause.setImageResource(R.drawable.ic_pause);

                // Set again after every play because completion clears it. On completion the row
                // is marked done only once, the count may enable Next, and the player is reset to
                // its idle state, which MediaPlayer requires before a new data source can be set.
                mediaPlayerSentences.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.setOnCompletionListener(null);

                        if (imageViewDone.getVisibility() == View.INVISIBLE) {
                            imageViewDone.setVisibility(View.VISIBLE);
                            currPageLongSoundsCount++;
                            if(currPageLongSoundsCount == studyStage.getLongSoundsByPage(currPage).size())
                                setButtonNextEnabled(true);
                        }

                        imageViewPlayPause.setImageResource(R.drawable.ic_play);

                        sound.setState(Sound.STATE_NOT_PLAYING);
                        mp.setOnCompletionListener(null);
                        mp.reset();
                    }
                });
            }
        });
    }

    /**
     * Besides enabling or disabling the button, it recolours it, so its look matches whether a
     * page turn is allowed.
     */
    private void setButtonNextEnabled(boolean enabled) {
        if (enabled) {
            buttonNext.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorDodgerBlue));
            buttonNext.setTextColor(Color.WHITE);
            buttonNext.setEnabled(true);
        } else {
            buttonNext.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorGray73));
            buttonNext.setTextColor(ContextCompat.getColor(getContext(), R.color.colorGrey));
            buttonNext.setEnabled(false);
        }
    }

    /**
     * A ClickableSpan whose drawing depends on a pressed flag that LinkTouchMovementMethod sets:
     * pressed text and background colours while touched, the normal text colour over a fixed
     * opaque background otherwise, and no underline in either case. Subclasses supply onClick.
     */
    public abstract class TouchableSpan extends ClickableSpan {
        private boolean mIsPressed;
        private int mPressedBackgroundColor;
        private int mPressedTextColor;
        private int mNormalTextColor;

        public TouchableSpan(int mNormalTextColor, int mPressedTextColor, int mPressedBackgroundColor) {
            this.mNormalTextColor = mNormalTextColor;
            this.mPressedTextColor = mPressedTextColor;
            this.mPressedBackgroundColor = mPressedBackgroundColor;
        }

        public void setPressed(boolean isSelected) {
            mIsPressed = isSelected;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(mIsPressed ? mPressedTextColor : mNormalTextColor);
            ds.bgColor = mIsPressed ? mPressedBackgroundColor : 0xffeeeeee;
            ds.setUnderlineText(false);
        }

    }

    /**
     * Tracks one pressed TouchableSpan per touch. Down presses the span under the finger and
     * selects its range, moving off it cancels the press, and any other action ends it. Only an
     * ending event that still has a pressed span is passed to LinkMovementMethod, which runs the
     * span's onClick on ACTION_UP. Every event is reported as handled.
     */
    class LinkTouchMovementMethod extends LinkMovementMethod {

        private TouchableSpan mPressedSpan;

        @Override
        public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mPressedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(true);
                    Selection.setSelection(spannable, spannable.getSpanStart(mPressedSpan),
                            spannable.getSpanEnd(mPressedSpan));
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                TouchableSpan touchedSpan = getPressedSpan(textView, spannable, event);
                if (mPressedSpan != null && touchedSpan != mPressedSpan) {
                    mPressedSpan.setPressed(false);
                    mPressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                if (mPressedSpan != null) {
                    mPressedSpan.setPressed(false);
                    super.onTouchEvent(textView, spannable, event);
                }
                mPressedSpan = null;
                Selection.removeSelection(spannable);
            }
            return true;
        }

        /**
         * Turns the touch point into text coordinates by removing the padding and adding the
         * scroll, then finds the line and the character offset at that point. Returns the first
         * TouchableSpan at that offset, or null.
         */
        private  TouchableSpan getPressedSpan(TextView textView, Spannable spannable, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= textView.getTotalPaddingLeft();
            y -= textView.getTotalPaddingTop();

            x += textView.getScrollX();
            y += textView.getScrollY();

            Layout layout = textView.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            TouchableSpan[] touchedSpans = spannable.getSpans(off, off, TouchableSpan.class);
            TouchableSpan touchedSpan = null;
            if (touchedSpans.length > 0 && positionWithinTag(off, spannable, touchedSpans[0])) {
                touchedSpan = touchedSpans[0];
            }
            return touchedSpan;
        }

        /**
         * Both ends are inclusive, so an offset equal to the span's end still counts as inside.
         */
        private boolean positionWithinTag(int position, Spannable spannable, Object tag) {
            return position >= spannable.getSpanStart(tag) && position <= spannable.getSpanEnd(tag);
        }
    }

    /**
     * Applies a Typeface object rather than a family name; these overrides never use the family
     * passed to super. It is applied for both measuring and drawing, so measured widths match the
     * drawn text.
     */
    public static class CustomTypefaceSpan extends TypefaceSpan {
        private final Typeface newType;

        public CustomTypefaceSpan(String family, Typeface type) {
            super(family);
            newType = type;
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            applyCustomTypeFace(ds, newType);
        }

        @Override
        public void updateMeasureState(@NonNull TextPaint paint) {
            applyCustomTypeFace(paint, newType);
        }

        private static void applyCustomTypeFace(Paint paint, Typeface tf) {
            int oldStyle;
            Typeface old = paint.getTypeface();
            if (old == null) {
                oldStyle = 0;
            } else {
                oldStyle = old.getStyle();
            }

            // Style bits the paint already has but tf lacks are faked. A bold paint with a plain
            // tf leaves BOLD in fake and turns on fake bold; if tf is already bold, fake is 0.
            int fake = oldStyle & ~tf.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                // Italic is simulated by skewing the glyphs.
                paint.setTextSkewX(-0.25f);
            }

            paint.setTypeface(tf);
        }
    }
}
