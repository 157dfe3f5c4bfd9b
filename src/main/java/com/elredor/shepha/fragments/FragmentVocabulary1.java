/*
 * Shows a vocabulary stage's words four to a page: each slot has main and secondary text, gender
 * icons, an image and a sound played on tap. It reports progress to the host through OnDataPass.
 * newInstance stores the stage as JSON in the arguments, onCreateView decodes it and sizes the
 * page and cache arrays, and onViewCreated binds the four slots and wires the buttons, so it
 * depends on onCreateView having run first. Paging moves currPage and currStartIndex together and
 * repaints through initButtons and initItems. On a stage not yet done, each newly seen page fades
 * its slots in one by one through animateNewLevel and fadeInRecurse, playing each word's sound on
 * the shared MediaPlayer between steps.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;

public class FragmentVocabulary1 extends Fragment {

	/**
	 * Implemented by the host context, which onAttach casts to this type, so a host without it
	 * makes attach fail with ClassCastException.
	 */
	public interface OnDataPass {
		void onDataPass(String data);
	}

	/**
	 * Milliseconds in one second; one fade-in step lasts SEC.
	 */
	private final int SEC = 1000;
	/**
	 * Tag values on each slot layout: "show" marks a slot holding a word of the current page,
	 * "hide" an empty slot past the end of the list; the tap listener and animateNewLevel act only
	 * on "show".
	 */
	private final String SHOW_LAYOUT_TAG = "show";
	private final String HIDE_LAYOUT_TAG = "hide";

	private ConstraintLayout layoutItem1, layoutItem2, layoutItem3, layoutItem4;
	private ArrayList<TextView> textViewsMain, textViewsSub;
	private ArrayList<ImageView> imageViews, imageViewsMale, imageViewsFemale, imageViewsSound;
	private ImageButton buttonNext, buttonBack;
	private ArrayList<ConstraintLayout> layouts;
	private TextView textViewCount;
	private Handler handler;
	private Button buttonTest;
	/**
	 * currPage is 1-based once onViewCreated has run (onCreateView sets it to 0), and
	 * currStartIndex stays equal to (currPage - 1) * 4, the word index in the first slot.
	 */
	private int currStartIndex, currPage, pagesCount;
	/**
	 * One entry per page, set to 1 once that page has been shown, indexed by page number minus
	 * one.
	 */
	private int[] pagesSeen;
	private ArrayList<Word> words;
	/**
	 * Image cache indexed by word position and filled by the handler, so a revisited page reuses
	 * bitmaps instead of calling loadImg again.
	 */
	private Bitmap[] bitmaps;
	/**
	 * Animation of the latest fade-in step; the tap listener checks it to ignore taps while a step
	 * runs.
	 */
	private AnimationSet animationSet;
	/**
	 * When the stage is already done, the test button is enabled at once and no fade-in sequence
	 * plays.
	 */
	private boolean isDone;

	private OnDataPass dataPasser;
	/**
	 * Player shared by word taps and the fade-in sequence; created in onCreateView and released in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.dataPasser = (OnDataPass) context;
	}

	@Override
	public void onDestroy() {
		// Stops, resets and releases the shared player so it holds no native resources after the
		// fragment is gone.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		super.onDestroy();
	}

	private void notifyDone() {
		dataPasser.onDataPass("voc_1");
	}

	private void notifyProgressUpdate() {
		dataPasser.onDataPass("update_progress0");
	}

	public FragmentVocabulary1() {

	}

	/**
	 * Serializes the stage with Gson into the arguments bundle, so the fragment's state comes from
	 * its arguments alone.
	 */
	public static FragmentVocabulary1 newInstance(VocabularyStage vs) {
		Bundle args = new Bundle();
		args.putString("object_fragment", new Gson().toJson(vs));
		FragmentVocabulary1 fragment = new FragmentVocabulary1();
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Without arguments none of the state is set up and words stays null, which makes
		// onViewCreated return early.
		if (bundle != null) {
			Gson gson = new Gson();
			String strObj = bundle.getString("object_fragment");
			VocabularyStage vs = gson.fromJson(strObj, VocabularyStage.class);
			this.words = vs.getWords();
			this.isDone = vs.isDone();
			currStartIndex = 0;
			currPage = 0;
			textViewsMain = new ArrayList<>();
			textViewsSub = new ArrayList<>();
			imageViews = new ArrayList<>();
			imageViewsMale = new ArrayList<>();
			imageViewsFemale = new ArrayList<>();
			imageViewsSound = new ArrayList<>();
			bitmaps = new Bitmap[this.words.size()];
			layouts = new ArrayList<>();
			// Ceiling division: 10 words give 10 / 4 = 2, plus one for the remainder 2, so 3
			// pages, the last showing words 8 and 9.
			pagesCount = this.words.size() / 4;
			if (this.words.size() % 4 != 0)
				pagesCount++;
			pagesSeen = new int[pagesCount];
			// A player from an earlier view creation is released before being replaced.
			if (mediaPlayer != null)
				mediaPlayer.release();
			mediaPlayer = new MediaPlayer();
		}
		return inflater.inflate(R.layout.fragment_vocabulary_1, container, false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		if (words == null)
			return;

		// Created with the no-argument constructor on the main thread, so it uses that thread's
		// looper and loaded images are applied on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 666 carries a loaded bitmap; arg1 is the word index passed to loadImg,
				// so its slot is arg1 - currStartIndex while that word's page is shown.
				if (msg.what == Word.UPDATE_IMAGE) {
					// Example: word 9 arriving while page 3 is shown (start 8) lands in slot 1; if
					// the user has paged away, the offset falls outside 0..3 and only the cache is
					// updated.
					int offset = msg.arg1 - currStartIndex;
					if (offset >= 0 && offset < 4)
						imageViews.get(offset).setImageBitmap((Bitmap) msg.obj);
					bitmaps[msg.arg1] = (Bitmap) msg.obj;
				}
				super.handleMessage(msg);
			}
		};

		layoutItem1 = view.findViewById(R.id.ActivityStageVocabularyTableItem1);
		layoutItem2 = view.findViewById(R.id.ActivityStageVocabularyTableItem2);
		layoutItem3 = view.findViewById(R.id.ActivityStageVocabularyTableItem3);
		layoutItem4 = view.findViewById(R.id.ActivityStageVocabularyTableItem4);
		// Each slot records the id of its own sound icon, which the tap listener looks up to
		// switch that icon on and off.
		layoutItem1.setTag(R.string.tag_help_id, R.id.ActivityStageVocabularyTableItem1ImageViewSound);
		layoutItem2.setTag(R.string.tag_help_id, R.id.ActivityStageVocabularyTableItem2ImageViewSound);
		layoutItem3.setTag(R.string.tag_help_id, R.id.ActivityStageVocabularyTableItem3ImageViewSound);
		layoutItem4.setTag(R.string.tag_help_id, R.id.ActivityStageVocabularyTableItem4ImageViewSound);
		textViewsMain.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1TextViewMain));
		textViewsMain.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2TextViewMain));
		textViewsMain.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3TextViewMain));
		textViewsMain.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4TextViewMain));
		textViewsSub.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1TextViewSec));
		textViewsSub.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2TextViewSec));
		textViewsSub.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3TextViewSec));
		textViewsSub.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4TextViewSec));
		imageViews.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1ImageView));
		imageViews.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2ImageView));
		imageViews.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3ImageView));
		imageViews.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4ImageView));
		imageViewsMale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1ImageViewMale));
		imageViewsMale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2ImageViewMale));
		imageViewsMale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3ImageViewMale));
		imageViewsMale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4ImageViewMale));
		imageViewsFemale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1ImageViewFemale));
		imageViewsFemale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2ImageViewFemale));
		imageViewsFemale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3ImageViewFemale));
		imageViewsFemale.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4ImageViewFemale));
		imageViewsSound.add(view.findViewById(R.id.ActivityStageVocabularyTableItem1ImageViewSound));
		imageViewsSound.add(view.findViewById(R.id.ActivityStageVocabularyTableItem2ImageViewSound));
		imageViewsSound.add(view.findViewById(R.id.ActivityStageVocabularyTableItem3ImageViewSound));
		imageViewsSound.add(view.findViewById(R.id.ActivityStageVocabularyTableItem4ImageViewSound));
		layouts.add(layoutItem1);
		layouts.add(layoutItem2);
		layouts.add(layoutItem3);
		layouts.add(layoutItem4);
		textViewCount = view.findViewById(R.id.ActivityStageVocabularyTextViewCount);
		buttonNext = view.findViewById(R.id.ActivityStageVocabularyButtonNext);
		buttonBack = view.findViewById(R.id.ActivityStageVocabularyButtonBack);
		buttonTest = view.findViewById(R.id.ActivityStageVocabularyButton);
		// The test button starts dimmed and disabled; initButtons enables it for a done stage,
		// otherwise the end of the last page's fade-in does.
		buttonTest.setEnabled(false);
		buttonTest.setAlpha(0.54f);

		// Moves from 0 to page 1 before initButtons and initItems read it.
		this.currPage++;

		initTypeface();
		initButtons();
		initItems();

		if (!isDone)
			animateNewLevel();

		// The first page is marked seen without a progress update; only pages reached through Next
		// call notifyProgressUpdate.
		this.pagesSeen[this.currPage - 1] = 1;

		buttonNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are ignored while the button is hidden, as during the fade-in sequence or
				// at the end of the page range.
				if (v.getVisibility() == View.INVISIBLE)
					return;
				if (currPage >= pagesCount)
					return;
				currPage++;
				currStartIndex += 4;
				initButtons();
				initItems();
				// Progress is reported and the fade-in plays only the first time a page is
				// reached; pagesSeen is set afterwards so this check sees the earlier value.
				if (pagesSeen[currPage - 1] != 1) {
					notifyProgressUpdate();
					if (!isDone)
						animateNewLevel();
				}
				pagesSeen[currPage - 1] = 1;
			}
		});
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getVisibility() == View.INVISIBLE)
					return;
				// Going back never reports progress or animates, since earlier pages are already
				// marked seen.
				if (currPage <= 1)
					return;
				currPage--;
				currStartIndex -= 4;
				initButtons();
				initItems();
			}
		});
		buttonTest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends a progress update and then "voc_1" to the host, in that order.
				notifyProgressUpdate();
				notifyDone();
			}
		});
		layoutItem1.setOnClickListener(onWordLayoutClickListener);
		layoutItem2.setOnClickListener(onWordLayoutClickListener);
		layoutItem3.setOnClickListener(onWordLayoutClickListener);
		layoutItem4.setOnClickListener(onWordLayoutClickListener);

	}

	private View.OnClickListener onWordLayoutClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// A tap during playback or during a word's fade-in is ignored, so the completion
			// listener below is not replaced while a sound is running and the player is idle
			// when the fade-in ends.
			if (mediaPlayer != null && mediaPlayer.isPlaying())
				return;
			if (animationSet != null && animationSet.hasStarted() && !animationSet.hasEnded())
				return;

			// Slots without a word are tagged "hide" and ignored; for shown slots tag_main_id
			// holds the word index set by initItems.
			if (v.getTag() == null || (!v.getTag().equals(SHOW_LAYOUT_TAG)))
				return;

			final int mainId = Integer.parseInt(v.getTag(R.string.tag_main_id).toString());
			Word word = words.get(mainId);
			final ImageView imageViewSound = v.findViewById(Integer.parseInt(v.getTag(R.string.tag_help_id).toString()));

			if (word.isSoundExists()) {
				word.playSound(getContext(), mediaPlayer);
				imageViewSound.setImageResource(R.drawable.ic_sound_on);
				// On completion the icon returns to off and the player is reset so the next
				// playSound starts from idle; the listener then removes itself.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						imageViewSound.setImageResource(R.drawable.ic_sound_off);
						player.reset();
						player.setOnCompletionListener(null);
					}
				});
			}

		}
	};

	/**
	 * Fills the four slots with words currStartIndex through currStartIndex + 3; slots past the
	 * end of the list are tagged "hide" and set GONE.
	 */
	private void initItems() {
		int k = 0;
		for (int i = currStartIndex; i < (currStartIndex + 4); i++, k++) {
			ConstraintLayout layout = layouts.get(k);
			// Every slot is first reset to shown, so a slot hidden on the last page reappears when
			// paging back.
			layout.setTag(SHOW_LAYOUT_TAG);
			layout.setVisibility(View.VISIBLE);
			if (i >= words.size()) {
				layout.setTag(HIDE_LAYOUT_TAG);
				layout.setVisibility(View.GONE);
				continue;
			}
			Word w = words.get(i);
			textViewsMain.get(k).setText(w.getVow());
			textViewsSub.get(k).setText(w.getEng());
			// Strings of 10 or more characters get smaller text: 14sp instead of 18sp for the
			// secondary text, 20sp instead of 24sp for the main text.
			if (w.getEng().length() >= 10)
				textViewsSub.get(k).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			else
				textViewsSub.get(k).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

			if (w.getVow().length() >= 10)
				textViewsMain.get(k).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			else
				textViewsMain.get(k).setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);

			imageViewsSound.get(k).setImageResource(R.drawable.ic_sound_off);

			// The gender code picks which of the two icons appear; any code other than MALE,
			// FEMALE or BOTH hides both.
			switch (w.getGenderCode()) {
				case Word.MALE:
					//Male:
					imageViewsMale.get(k).setVisibility(View.VISIBLE);
					imageViewsFemale.get(k).setVisibility(View.GONE);
					break;
				case Word.FEMALE:
					//Female:
					imageViewsMale.get(k).setVisibility(View.GONE);
					imageViewsFemale.get(k).setVisibility(View.VISIBLE);
					break;
				case Word.BOTH:
					//Both:
					imageViewsFemale.get(k).setVisibility(View.VISIBLE);
					imageViewsMale.get(k).setVisibility(View.VISIBLE);
					break;
				default:
					//None:
					imageViewsFemale.get(k).setVisibility(View.GONE);
					imageViewsMale.get(k).setVisibility(View.GONE);
					break;
			}
			// Stored for the tap listener, which maps the slot back to its word.
			layout.setTag(R.string.tag_main_id, i);

			// A cached bitmap is shown directly; otherwise a loading icon is shown and loadImg
			// gets the handler and index i so the result can reach this slot and the cache.
			if (w.isImageExists()) {
				if (bitmaps[i] != null)
					imageViews.get(k).setImageBitmap(bitmaps[i]);
				else {
					imageViews.get(k).setImageResource(R.drawable.ic_image_loading);
					w.loadImg(handler, getContext(), i);
				}
			} else {
				imageViews.get(k).setImageResource(R.drawable.ic_default_image);
			}
		}
	}

	/**
	 * Derives the nav buttons and counter from currPage: Back from page 2 on, Next before the last
	 * page, and a counter such as "2/3".
	 */
	private void initButtons() {
		if (isDone) {
			buttonTest.setEnabled(true);
			buttonTest.setAlpha(1f);
		}
		buttonBack.setVisibility(View.INVISIBLE);
		buttonNext.setVisibility(View.INVISIBLE);
		if (currPage > 1)
			buttonBack.setVisibility(View.VISIBLE);
		if (currPage < pagesCount) {
			buttonNext.setVisibility(View.VISIBLE);
			// Since currPage is 1-based, pagesSeen[currPage] is the next page: a seen next page
			// gets a plain black arrow, an unseen one a blue circle with a white arrow.
			if (pagesSeen[currPage] == 1) {
				buttonNext.setBackground(null);
				buttonNext.setImageResource(R.drawable.ic_arrow_next_black);
			} else {
				buttonNext.setBackground(ContextCompat.getDrawable(textViewCount.getContext(), R.drawable.background_circle_deep_sky_blue));
				buttonNext.setImageResource(R.drawable.ic_arrow_next_white);
			}
		}
		String pageCountString = currPage + "/" + pagesCount;
		textViewCount.setText(pageCountString);
	}

	/**
	 * Fades in views[pos] and then calls itself for pos + 1, so slots appear one at a time;
	 * lastViews (the nav buttons) stay hidden until pos passes the end, then fade in together, and
	 * when isLast is true the test button is enabled.
	 */
	private void fadeInRecurse(final ArrayList<View> views, final ArrayList<View> lastViews, final int pos, final boolean isLast) {

		AlphaAnimation alphaAnimation1 = new AlphaAnimation(0f, 1f);
		AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 1f);

		// Stored in the field, replacing the previous step's set, so the tap listener sees the
		// step now running.
		animationSet = new AnimationSet(true);

		alphaAnimation1.setDuration(SEC);
		alphaAnimation2.setDuration(SEC / 2);

		animationSet.addAnimation(alphaAnimation1);
		animationSet.addAnimation(alphaAnimation2);

		for (View v : lastViews)
			v.setVisibility(View.INVISIBLE);

		// Base case: every slot in views has been faded in.
		if (pos >= views.size()) {
			if (isLast) {
				buttonTest.setEnabled(true);
				buttonTest.setAlpha(1f);
			}
			for (View v : lastViews) {
				v.startAnimation(animationSet);
				v.setVisibility(View.VISIBLE);
			}
			return;
		}

		final View view = views.get(pos);

		// Layouts passed from animateNewLevel are tagged, and (currPage - 1) * 4 + pos is the same
		// word index as currStartIndex + pos.
		if (view.getTag() != null) {
			Word w = words.get((currPage - 1) * 4 + pos);
			if (w.isSoundExists()) {
				// The completion listener is set only when playback actually started; if the sound
				// outlasts the fade, its completion advances the sequence.
				if (w.playSound(getContext(), mediaPlayer)) {
					imageViewsSound.get(pos).setImageResource(R.drawable.ic_sound_on);
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer player) {
							imageViewsSound.get(pos).setImageResource(R.drawable.ic_sound_off);
							player.setOnCompletionListener(null);
							player.reset();
							if (animationSet != null && animationSet.hasEnded())
								fadeInRecurse(views, lastViews, pos + 1, isLast);
						}
					});
				}
			}
		}

		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setAnimationListener(null);
				view.setVisibility(View.VISIBLE);
				// Whichever finishes last, fade or sound, advances to the next step: the animation
				// end advances only when nothing is playing, and the completion listener only when
				// the animation has ended.
				if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
					fadeInRecurse(views, lastViews, pos + 1, isLast);
					if (pos < imageViewsSound.size()) {
						imageViewsSound.get(pos).setImageResource(R.drawable.ic_sound_off);
					}
				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		view.startAnimation(animationSet);
	}

	/**
	 * Hides the slots tagged "show" and the nav buttons initButtons made visible, then starts the
	 * sequence; on the last page isLast is true, so the sequence's end enables the test button.
	 */
	private void animateNewLevel() {

		ArrayList<View> layouts = new ArrayList<>();

		if (layoutItem1.getTag() != null && layoutItem1.getTag().toString().equals(SHOW_LAYOUT_TAG)) {
			layouts.add(layoutItem1);
			layoutItem1.setVisibility(View.INVISIBLE);
		}
		if (layoutItem2.getTag() != null && layoutItem2.getTag().toString().equals(SHOW_LAYOUT_TAG)) {
			layouts.add(layoutItem2);
			layoutItem2.setVisibility(View.INVISIBLE);
		}
		if (layoutItem3.getTag() != null && layoutItem3.getTag().toString().equals(SHOW_LAYOUT_TAG)) {
			layouts.add(layoutItem3);
			layoutItem3.setVisibility(View.INVISIBLE);
		}
		if (layoutItem4.getTag() != null && layoutItem4.getTag().toString().equals(SHOW_LAYOUT_TAG)) {
			layouts.add(layoutItem4);
			layoutItem4.setVisibility(View.INVISIBLE);
		}

		ArrayList<View> buttons = new ArrayList<>();
		if (currPage < pagesCount) {
			buttons.add(buttonNext);
			buttonNext.setVisibility(View.INVISIBLE);
		}
		if (currPage > 1) {
			buttons.add(buttonBack);
			buttonBack.setVisibility(View.INVISIBLE);
		}

		if (currPage >= pagesCount)
			fadeInRecurse(layouts, buttons, 0, true);
		else
			fadeInRecurse(layouts, buttons, 0, false);
	}

	/**
	 * Loads two fonts from the app assets: the main texts get one, the secondary texts and page
	 * counter the other; skipped when the fragment has no context.
	 */
	private void initTypeface() {
		if (getContext() == null)
			return;
		Typeface fontEng = Typeface.createFromAsset(getContext().getAssets(), "fonts/fonteditor.ttf");
		Typeface fontVow = Typeface.createFromAsset(getContext().getAssets(), "fonts/Alef-Bold.ttf");
		for (TextView tv : textViewsMain) {
			tv.setTypeface(fontVow);
		}
		for (TextView tv : textViewsSub) {
			tv.setTypeface(fontEng);
		}
		textViewCount.setTypeface(fontEng);
	}
}
