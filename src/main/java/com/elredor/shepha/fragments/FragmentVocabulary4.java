/*
 * Shows every word of a vocabulary stage in a grid with its vowelled text, translation, gender
 * icons and image; tapping a cell plays that word's sound. The stage arrives as Gson JSON in the
 * arguments and the words keep the stage's order. The adapter starts image loads with the cell
 * position, and the fragment's handler places each returned bitmap on the image views whose tag
 * matches that word's Hebrew text. One MediaPlayer is shared by all cells. The finish button
 * reports the stage score to the host.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Word;
import com.elredor.shepha.stages.VocabularyStage;

import java.util.ArrayList;

public class FragmentVocabulary4 extends Fragment {
	
	private GridView gridView;
	private Handler handler;
	private ArrayList<Word> words;
	private ArrayList<Bitmap> bitmaps;
	private MediaPlayer mediaPlayer;
	private OnDataPass dataPasser;
	private VocabularyStage vocabularyStage;
	private GridViewAdapter gridViewAdapter;
	
	public static FragmentVocabulary4 newInstance(VocabularyStage vocabularyStage) {
		Bundle args = new Bundle();
		Gson gson = new Gson();
		String json = gson.toJson(vocabularyStage);
		args.putString("object_fragment",json);
		
		FragmentVocabulary4 fragment =new FragmentVocabulary4();
		fragment.setArguments(args);
		return fragment;
	}
	
	public FragmentVocabulary4() {
		//Required empty constructor
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		dataPasser = (OnDataPass) context;
	}
	
	/**
	 * Float concatenation gives the message text, e.g. a score of 0.75 sends "voc_4-0.75".
	 */
	private void notifyDone(float score) {
		dataPasser.onDataPass("voc_4-" + score);
	}
	
	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Bundle args = getArguments();
		if(args != null) {
			Gson gson = new Gson();
			String stageJson = args.getString("object_fragment");
			vocabularyStage = gson.fromJson(stageJson, VocabularyStage.class);
			
			// Uses the stage's own list, unshuffled and uncopied, so the grid positions match the
			// indexes the handler receives.
			words = vocabularyStage.getWords();
			if (mediaPlayer != null) {
				mediaPlayer.release();
			}
			mediaPlayer = new MediaPlayer();
			
			bitmaps = new ArrayList<>(words.size());
		}
		return inflater.inflate(R.layout.fragment_vocabulary_4,container,false);
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		
		// Without arguments no words exist, so no handler, adapter or listeners are set up.
		if(words == null)
			return;
		
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// arg1 is the position passed to loadImg. Matching by tag instead of position
				// means a recycled cell that now shows another word does not receive a late
				// bitmap, while every view tagged with the same Hebrew text does.
				if (msg.what == Word.UPDATE_IMAGE) {
					ArrayList<ImageView> images = gridViewAdapter.getImageViews();
					Word word = words.get(msg.arg1);
					
					for (ImageView imageView : images)
						if (imageView.getTag() != null && imageView.getTag().toString().equals(word.getHeb()))
							imageView.setImageBitmap((Bitmap) msg.obj);
				}
				super.handleMessage(msg);
			}
		};
		gridView = view.findViewById(R.id.FragmentVocabulary4GridView);
		Button buttonFinish = view.findViewById(R.id.FragmentVocabulary4ButtonFinish);
		
		Animation animationFadeIn = new AlphaAnimation(0.0f, 1.0f);
		animationFadeIn.setDuration(800);
		animationFadeIn.setFillAfter(true);
		gridView.startAnimation(animationFadeIn);
		
		// Created after the handler because the adapter passes it to every image load.
		gridViewAdapter = new GridViewAdapter(getContext(),words,handler);
		gridView.setAdapter(gridViewAdapter);
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				//Check if mediaPlayer isn't null and mediaPlayer is playing
				if (mediaPlayer != null && mediaPlayer.isPlaying())
					return;
				
				//Get the word in the clicked position
				Word word = (Word) parent.getItemAtPosition(position);
				
				//Play the sound, if exists
				if (word.isSoundExists()) {
					word.playSound(getContext(), mediaPlayer);
					
					ImageView imageView = view.findViewById(R.id.GridViewItemWordImageViewSound);
					imageView.setImageResource(R.drawable.ic_sound_on);
					// Restores the clicked cell's sound icon, then clears the listener and resets
					// the player to idle before the next tap.
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							ImageView tempImageView = view.findViewById(R.id.GridViewItemWordImageViewSound);
							tempImageView.setImageResource(R.drawable.ic_sound_off);
							
							mp.setOnCompletionListener(null);
							mp.reset();
						}
					});
				}
			}
		});
		
		buttonFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The score comes from the stage object deserialized in onCreateView.
				notifyDone(vocabularyStage.getScore());
			}
		});
		Typeface fontEng = Typeface.createFromAsset(getContext().getAssets(),"fonts/fonteditor.ttf");
		buttonFinish.setTypeface(fontEng);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mediaPlayer != null) {
			// Clears the completion listener before stopping and releasing the player.
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}
	
	//Interface for data passing
	public interface OnDataPass {
		void onDataPass(String data);
	}
	
	/**
	 * Binds words to recycled grid cells, starts each cell's image load, and records every image
	 * view it binds so the fragment's handler can find them by tag.
	 */
	static class GridViewAdapter extends BaseAdapter {
		
		private Context context;
		private ArrayList<Word> words;
		private Handler handler;
		private ArrayList<ImageView> imageViews;
		
		public GridViewAdapter(Context context,ArrayList<Word> words,Handler handler) {
			this.context = context;
			this.words = words;
			this.handler = handler;
			imageViews = new ArrayList<>(words.size());
		}
		
		@Override
		public int getCount() {
			return words.size();
		}
		@Override
		public Object getItem(int position) {
			return words.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Grows by one for each distinct image view bound, which with recycling is one per
		 * inflated cell.
		 */
		public ArrayList<ImageView> getImageViews() {
			return imageViews;
		}
		/**
		 * Reuses the ViewHolder stored in a recycled cell's tag and inflates a new cell only when
		 * none is given; text, sizes, icons and image are rebound on every call.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Get selected word
			Word word = words.get(position);
			ViewHolder viewHolder;
			//Initialize ViewHolder if null
			if(convertView == null) {
				convertView = LayoutInflater.from(context).
						inflate(R.layout.grid_view_item_word,null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = convertView.findViewById(R.id.GridViewItemWordImageView);
				viewHolder.textViewEng = convertView.findViewById(R.id.GridViewItemWordTextViewSec);
				viewHolder.textViewHeb = convertView.findViewById(R.id.GridViewItemWordTextViewMain);
				viewHolder.imageViewMale = convertView.findViewById(R.id.GridViewItemWordImageViewMale);
				viewHolder.imageViewFemale = convertView.findViewById(R.id.GridViewItemWordImageViewFemale);
				convertView.setTag(viewHolder);
			}
			else
				viewHolder = (ViewHolder) convertView.getTag();
			
			Typeface fontEng = Typeface.createFromAsset(context.getAssets(),"fonts/fonteditor.ttf");
			Typeface fontVow = Typeface.createFromAsset(context.getAssets(),"fonts/Alef-Bold.ttf");
			viewHolder.textViewHeb.setTypeface(fontVow);
			viewHolder.textViewEng.setTypeface(fontEng);
			
			//Set text for textView's
			viewHolder.textViewHeb.setText(word.getVow());
			viewHolder.textViewEng.setText(word.getEng());
			// Longer text gets a smaller size: a vowelled word of 12 characters gets 20sp, one of
			// 6 gets 24sp; English uses 14sp and 18sp with the same 10-character limit.
			if (word.getVow().length() >= 10)
				viewHolder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP,20f);
			else
				viewHolder.textViewHeb.setTextSize(TypedValue.COMPLEX_UNIT_SP,24f);
			
			if (word.getEng().length() >= 10)
				viewHolder.textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP,14f);
			else
				viewHolder.textViewEng.setTextSize(TypedValue.COMPLEX_UNIT_SP,18f);
			
			//Add Image view to image view array once, for identification later in run time
			if (!imageViews.contains(viewHolder.imageView))
				imageViews.add(viewHolder.imageView);
			
			//Determine which gender image to show
			switch (word.getGenderCode()){
				case Word.MALE:
					viewHolder.imageViewMale.setVisibility(View.VISIBLE);
					viewHolder.imageViewFemale.setVisibility(View.GONE);
					break;
				case Word.FEMALE:
					viewHolder.imageViewMale.setVisibility(View.GONE);
					viewHolder.imageViewFemale.setVisibility(View.VISIBLE);
					break;
				case Word.BOTH:
					viewHolder.imageViewMale.setVisibility(View.VISIBLE);
					viewHolder.imageViewFemale.setVisibility(View.VISIBLE);
					break;
				// Hides both icons for NEUTRAL and any other code.
				default:
					viewHolder.imageViewMale.setVisibility(View.GONE);
					viewHolder.imageViewFemale.setVisibility(View.GONE);
					break;
			}
			
			//Set the image with the handler
			viewHolder.imageView.setTag(word.getHeb());
			if(word.isImageExists()) {
				viewHolder.imageView.setImageResource(R.drawable.ic_image_loading);
				word.loadImg(handler, context, position);
			}
			else
				viewHolder.imageView.setImageResource(R.drawable.ic_default_image);
			return convertView;
		}
		
		/**
		 * Caches the cell's view lookups so recycled cells skip findViewById.
		 */
		class ViewHolder{
			TextView textViewEng,textViewHeb;
			ImageView imageView,imageViewMale,imageViewFemale;
		}
	}
}
