/*
 * Runs a gender quiz over one vocabulary stage: the stage arrives as JSON in the fragment
 * arguments, and its words are copied and shuffled. Each card shows a word's vowelled text, and a
 * flip shows its translation and image instead. currStage indexes the current card. initStage
 * fills the card and skips words whose gender code is NEUTRAL. A gender press marks the answer,
 * advances currStage and starts fade-outs, and the end handler of the card's fade-out builds the
 * next card. Taps are ignored while any of the four animation fields is still running. Results
 * reach the host through OnDataPass as strings.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentVocabulary3 extends Fragment {
	//Views
	private Button buttonBoth,buttonMale,buttonFemale;
	private ImageButton buttonFlip;
	private TextView textViewHebrew,textViewTranslation;
	private ImageView imageViewSound,imageViewWord;
	private ConstraintLayout layoutHebrew,layoutTranslation,mainLayout;
	
	//Animations
	private Animation animationFadeOut,animationFadeIn,animationFadeInSwap,animationFadeOutSwap;
	
	/**
	 * Holds new Word objects built from the stage's words, in shuffled order; the shuffle reorders
	 * only this list.
	 */
	private ArrayList<Word> words;
	/**
	 * Set in onAttach by casting the host Context, so a host that does not implement OnDataPass
	 * fails there with a ClassCastException.
	 */
	private OnDataPass dataPasser;
	private MediaPlayer mediaPlayer;
	Handler handler;
	private VocabularyStage vocabularyStage;
	/**
	 * Index into words of the card being shown; after the last answer it equals words.size(),
	 * which the fade-out end handler checks before building another card.
	 */
	private int currStage;
	
	/**
	 * Serializes the stage with Gson into the arguments under "object_fragment", which
	 * onCreateView reads back, because fragments must be built through the empty constructor.
	 */
	public static FragmentVocabulary3 newInstance(VocabularyStage vocabularyStage) {
		Bundle args = new Bundle();
		Gson gson = new Gson();
		String json = gson.toJson(vocabularyStage);
		args.putString("object_fragment", json);
		
		FragmentVocabulary3 fragment = new FragmentVocabulary3();
		fragment.setArguments(args);
		return fragment;
	}
	
	public FragmentVocabulary3() {
		//Required empty constructor
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		dataPasser = (OnDataPass) context;
	}
	
	/**
	 * Sends "voc_3-" followed by the wrong-answer count, e.g. 3 wrong answers gives "voc_3-3".
	 */
	private void notifyDone(int countWrongAnswers) {
		dataPasser.onDataPass("voc_3-" + countWrongAnswers);
	}
	private void notifyProgressUpdate() {
		dataPasser.onDataPass("update_progress2");
	}
	private void notifyProgressDone() {
		dataPasser.onDataPass("update_progress9");
	}
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		if (args != null) {
			Gson gson = new Gson();
			String stageJson = args.getString("object_fragment");
			vocabularyStage = gson.fromJson(stageJson,VocabularyStage.class);
			
			// Each word is rebuilt with Word's copy constructor before shuffling.
			ArrayList<Word>wordsToRandomize = vocabularyStage.getWords();
			words = new ArrayList<>();
			
			for(Word word : wordsToRandomize)
				words.add(new Word(word));
			
			Collections.shuffle(words);
			
			// Each view creation starts again from the first shuffled word.
			currStage = 0;
			// Releases a player left from an earlier view before replacing it.
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
		}
		return inflater.inflate(R.layout.fragment_vocabulary_3,container,false);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		//Check for null vocabularyStage
		if(vocabularyStage == null)
			return;
		
		// Messages with what 666 carry a Bitmap in obj. arg1 is the index of the word whose image
		// it is, so a late image of an earlier card is not shown.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == Word.UPDATE_IMAGE && msg.arg1 == currStage)
					imageViewWord.setImageBitmap((Bitmap) msg.obj);
				super.handleMessage(msg);
			}
		};
		
		//Initialize views
		buttonMale = view.findViewById(R.id.FragmentVocabulary3ButtonMale);
		buttonFemale = view.findViewById(R.id.FragmentVocabulary3ButtonFemale);
		buttonBoth = view.findViewById(R.id.FragmentVocabulary3ButtonBoth);
		buttonFlip = view.findViewById(R.id.FragmentVocabulary3ImageButtonFlip);
		textViewHebrew = view.findViewById(R.id.FragmentVocabulary3LayoutHebrewTextView);
		textViewTranslation = view.findViewById(R.id.FragmentVocabulary3LayoutTranslationTextView);
		imageViewSound = view.findViewById(R.id.FragmentVocabulary3LayoutHebrewImageViewSound);
		imageViewWord = view.findViewById(R.id.FragmentVocabulary3LayoutTranslationImageView);
		layoutHebrew = view.findViewById(R.id.FragmentVocabulary3LayoutHebrew);
		layoutTranslation = view.findViewById(R.id.FragmentVocabulary3LayoutTranslation);
		mainLayout = view.findViewById(R.id.FragmentVocabulary3MainLayout);
		
		// The tags hold the gender codes that onClick reads back with toString and parseInt, so
		// the codes must be integers.
		buttonMale.setTag(Word.MALE);
		buttonFemale.setTag(Word.FEMALE);
		buttonBoth.setTag(Word.BOTH);
		
		//Initialize listeners
		buttonMale.setOnClickListener(onGenderButtonClickListener);
		buttonFemale.setOnClickListener(onGenderButtonClickListener);
		buttonBoth.setOnClickListener(onGenderButtonClickListener);
		
		// This assigns animationFadeIn, so gender, flip and sound taps are ignored for the first
		// 1000 ms.
		fadeIn(mainLayout,1000);
		initTypeface();
		initStage();
	}
	private View.OnClickListener onGenderButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ignores taps while any fade is running; without this, a second press during the fade
			// would advance currStage again and skip a card.
			if((animationFadeIn != null && !animationFadeIn.hasEnded()) ||
					(animationFadeOut != null && !animationFadeOut.hasEnded()) ||
					(animationFadeInSwap != null && !animationFadeInSwap.hasEnded()) ||
					(animationFadeOutSwap != null && !animationFadeOutSwap.hasEnded()))
				return;
			
			Button buttonGenderPressed = (Button) v;
			Word word = words.get(currStage);
			int pressedGenderCode = Integer.parseInt(v.getTag().toString());
			if(word.getGenderCode() == pressedGenderCode)
			{
				buttonGenderPressed.setBackgroundResource(R.drawable.background_rounded_mountain_meadow);
				buttonGenderPressed.setTextColor(Color.WHITE);
			}
			else
			{
				// The count lives on the stage object deserialized here and is sent by notifyDone.
				vocabularyStage.addWrongAnswer();
				buttonGenderPressed.setBackgroundResource(R.drawable.background_rounded_bittersweet);
				buttonGenderPressed.setTextColor(Color.WHITE);
			}
			// Advanced before the animations start so their end handler sees the next index.
			currStage++;
			// The pressed button fades out and back in, keeping its colour for 500 ms; the second
			// call fades out the visible side of the card and builds the next card. Both calls
			// assign animationFadeOut, so the field ends up holding the card's fade.
			fadeOutAndInNewStage(v,false);
			if(layoutHebrew.getVisibility() == View.VISIBLE)
				fadeOutAndInNewStage(layoutHebrew,true);
			else
				fadeOutAndInNewStage(layoutTranslation,true);
		}
	};
	
	/**
	 * Resets the card to its Hebrew side with white buttons, then moves currStage past NEUTRAL
	 * words. With words [MALE, NEUTRAL] and currStage 1, the loop finds no later word (1+1 >= 2),
	 * reports completion and returns without filling the card. Needs currStage < words.size() on
	 * entry.
	 */
	private void initStage() {
		layoutTranslation.setVisibility(View.GONE);
		layoutHebrew.setVisibility(View.VISIBLE);
		buttonMale.setBackgroundResource(R.drawable.background_rounded_white);
		buttonMale.setTextColor(Color.BLACK);
		buttonFemale.setBackgroundResource(R.drawable.background_rounded_white);
		buttonFemale.setTextColor(Color.BLACK);
		buttonBoth.setBackgroundResource(R.drawable.background_rounded_white);
		buttonBoth.setTextColor(Color.BLACK);
		
		Word word = words.get(currStage);
		while(word.getGenderCode() == Word.NEUTRAL) {
			if (currStage + 1 >= words.size()){
				notifyProgressDone();
				notifyDone(vocabularyStage.getCountWrongAnswers());
				return;
			}
			word = words.get(++currStage);
		}
		
		textViewHebrew.setText(word.getVow());
		textViewTranslation.setText(word.getEng());
		//Set the image with the handler
		if(word.isImageExists()) {
			imageViewWord.setImageResource(R.drawable.ic_image_loading);
			// The word's index comes back as arg1, so the handler shows only the current word's image.
			word.loadImg(handler, getContext(), currStage);
		}
		else
			imageViewWord.setImageResource(R.drawable.ic_default_image);
		
		// The listeners read currStage and visibility when clicked, so they always act on the card
		// being shown.
		buttonFlip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((animationFadeIn != null && !animationFadeIn.hasEnded()) ||
						(animationFadeOut != null && !animationFadeOut.hasEnded()) ||
						(animationFadeInSwap != null && !animationFadeInSwap.hasEnded()) ||
						(animationFadeOutSwap != null && !animationFadeOutSwap.hasEnded()))
					return;
				
				// Hides whichever side is visible and shows the other.
				View viewToHide = layoutHebrew;
				View viewToShow = layoutTranslation;
				if(layoutHebrew.getVisibility() != View.VISIBLE) {
					viewToHide = layoutTranslation;
					viewToShow = layoutHebrew;
				}
				swapViewsWithAnimation(viewToHide,viewToShow);
			}
		});
		layoutHebrew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if((animationFadeIn != null && !animationFadeIn.hasEnded()) ||
						(animationFadeOut != null && !animationFadeOut.hasEnded()) ||
						(animationFadeInSwap != null && !animationFadeInSwap.hasEnded()) ||
						(animationFadeOutSwap != null && !animationFadeOutSwap.hasEnded()))
					return;
				
				Word word = words.get(currStage);
				// Plays the current word's sound on the fragment's one shared player.
				if(word.isSoundExists())
					word.playSound(getContext(),mediaPlayer);
			}
		});
	}
	
	/**
	 * Fades the hidden view out over 200 ms; its end handler swaps visibility and fades the other
	 * view in over 200 ms, so taps are blocked for about 400 ms. The hidden side becomes
	 * INVISIBLE, not GONE.
	 */
	private void swapViewsWithAnimation(final View viewToHide,final View viewToShow) {
		animationFadeOutSwap = new AlphaAnimation(1.0f, 0.0f);
		animationFadeOutSwap.setDuration(200);
		animationFadeOutSwap.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// Detaches the listener so the end handler runs only once for this animation.
				animation.setAnimationListener(null);
				animationFadeInSwap = new AlphaAnimation(0.0f, 1.0f);
				animationFadeInSwap.setDuration(200);
				viewToHide.setVisibility(View.INVISIBLE);
				viewToShow.setVisibility(View.VISIBLE);
				viewToShow.startAnimation(animationFadeInSwap);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		viewToHide.startAnimation(animationFadeOutSwap);
	}
	
	/**
	 * Waits 500 ms, then fades the view out over 200 ms; fillAfter keeps it transparent until the
	 * end handler either fades it back in or, when newStageInit is set, builds the next card.
	 */
	private void fadeOutAndInNewStage(final View viewToHide,final boolean newStageInit) {
		
		animationFadeOut = new AlphaAnimation(1.0f, 0.0f);
		animationFadeOut.setStartOffset(500);
		animationFadeOut.setDuration(200);
		animationFadeOut.setFillAfter(true);
		
		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				animation.setAnimationListener(null);
				if(newStageInit) {
					// With 5 words, answering the fifth leaves currStage at 5, so the quiz ends
					// here instead of calling initStage.
					if(currStage >= words.size())
					{
						notifyProgressDone();
						notifyDone(vocabularyStage.getCountWrongAnswers());
						return;
					}
					notifyProgressUpdate();
					initStage();
					// initStage always leaves the Hebrew side visible, so that side is the one
					// faded in.
					fadeIn(layoutHebrew,200);
				}
				else
					fadeIn(viewToHide,200);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}
		});
		viewToHide.startAnimation(animationFadeOut);
	}
	
	/**
	 * fadeInDelay is the fade's duration in milliseconds; fillAfter keeps the view opaque
	 * afterwards.
	 */
	private void fadeIn(View view, int fadeInDelay) {
		animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animationFadeIn.setDuration(fadeInDelay);
		animationFadeIn.setFillAfter(true);
		view.startAnimation(animationFadeIn);
	}
	
	private void initTypeface() {
		// Without an attached context the fonts cannot be read from assets, so the default
		// typefaces stay.
		if(getContext() == null)
			return;
		
		Typeface fontEng = Typeface.createFromAsset(getContext().getAssets(),"fonts/fonteditor.ttf");
		Typeface fontVow = Typeface.createFromAsset(getContext().getAssets(),"fonts/Alef-Bold.ttf");
		
		buttonBoth.setTypeface(fontEng);
		buttonFemale.setTypeface(fontEng);
		buttonMale.setTypeface(fontEng);
		textViewHebrew.setTypeface(fontVow);
		textViewTranslation.setTypeface(fontEng);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops playback before releasing the player created in onCreateView.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
	
	//Interface for data passing
	public interface OnDataPass {
		/**
		 * Receives "update_progress2" before each following card, then "update_progress9" and
		 * "voc_3-" plus the wrong count at the end.
		 */
		void onDataPass(String data);
	}
}
