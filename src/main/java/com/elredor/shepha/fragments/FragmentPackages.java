/*
 * Shows a scrollable list of lesson packages, each row with its name, a done/total lesson count,
 * an image and a matching progress bar. newInstance stores the packages and the user as JSON
 * strings in the fragment arguments, onCreateView parses them back, and onViewCreated builds the
 * RecyclerView, its adapter and a touch listener. A tap on a row is passed by position to the
 * hosting context, which must implement PackageClick. Each row's progress is counted from the
 * user's lesson scores, and refresh swaps in a new user and a fresh adapter so the counts are
 * recomputed.
 */
package com.elredor.shepha.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elredor.shepha.R;
import com.elredor.shepha.objects.Lesson;
import com.elredor.shepha.objects.Package;
import com.elredor.shepha.objects.User;

import java.util.ArrayList;

public class FragmentPackages extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Filled in onCreateView from the arguments; the adapter reads it by position, so row
     * positions reported to the host index this same list.
     */
    private ArrayList<Package> packages;

    private Context context;
    private User user;

    /**
     * Set in onAttach by casting the host context, so a host that does not implement PackageClick
     * makes onAttach throw ClassCastException.
     */
    PackageClick packageClick;
    public interface PackageClick {
        void onPackageClick(int position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        packageClick = (PackageClick)context;
        this.context = context;
    }

    public static FragmentPackages newInstance(ArrayList<Package> packages, User user) {

        // Each package is serialized to its own JSON string, then the whole String array is
        // serialized again as one JSON value, so the Bundle holds only plain strings under
        // "PACKAGES" and "USER". For two packages the argument is a JSON array of two JSON-encoded
        // strings, and onCreateView undoes the two steps in reverse.
        String[] strPackages = new String[packages.size()];
        int count = 0;
        for(Package p: packages){
            Gson gson = new Gson();
            strPackages[count++] = gson.toJson(p);
        }

        Bundle args = new Bundle();
        Gson gson = new Gson();
        args.putString("PACKAGES", gson.toJson(strPackages));
        args.putString("USER", gson.toJson(user));

        FragmentPackages fragment = new FragmentPackages();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        Gson gson = new Gson();
        if(args != null) {
            // Decodes the outer array first, then each element separately into a Package. This
            // runs only when arguments exist.
            String[] s = gson.fromJson(args.getString("PACKAGES"), String[].class);
            packages = new ArrayList<>();
            for(String p: s)
                packages.add(new Gson().fromJson(p, Package.class));

            user = gson.fromJson(args.getString("USER"), User.class);
        }

        return inflater.inflate(R.layout.activity_recycler, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context is set only in onAttach; without it the list is never built and recyclerView
        // stays null, which refresh needs to be non-null.
        if(context == null)
            return;

        recyclerView = view.findViewById(R.id.RecyclerActivityRecyclerView);

        recyclerView.setHasFixedSize(true);
        // Keeps up to 20 off-screen row views ready for reuse without rebinding them.
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        RecyclerViewAdapter adapter = new RecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(
                        context,
                        recyclerView ,
                        new RecyclerItemClickListener.OnItemClickListener() {
                            @Override public void onItemClick(View view, int position) {
                                // The tapped row's adapter position is forwarded unchanged to the
                                // host. Long presses are received but ignored.
                                packageClick.onPackageClick(position);
                            }

                            @Override public void onLongItemClick(View view, int position) {
                            }
                        })
        );
    }

    // Turns taps and long presses on recycler items into item callbacks
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        private OnItemClickListener mListener;

        public interface OnItemClickListener {
            public void onItemClick(View view, int position);
            public void onLongItemClick(View view, int position);
        }

        GestureDetector mGestureDetector;
        RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
            mListener = listener;
            // Every intercepted event is fed to this detector. Returning true from onSingleTapUp
            // is what lets onTouchEvent report a finished tap back in onInterceptTouchEvent, while
            // long presses are reported from the detector's own callback.
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override public void onLongPress(MotionEvent e) {
                    View childView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (childView != null && mListener != null) {
                        mListener.onLongItemClick(childView, recyclerView.getChildAdapterPosition(childView));
                    }
                }
            });
        }

        @Override public boolean onInterceptTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // Consumes the event only when a row lies under the touch point and the detector saw a
            // tap-up; otherwise it returns false so scrolling still reaches the RecyclerView.
            if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
                mListener.onItemClick(childView, view.getChildAdapterPosition(childView));
                return true;
            }
            return false;
        }

        @Override public void onTouchEvent(@NonNull RecyclerView view, @NonNull MotionEvent motionEvent) { }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) { }
    }

    class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.RecyclerViewAdapterViewHolder> {

        /**
         * Font shared by all rows; it is loaded in onCreateViewHolder, which runs before any
         * holder can be bound.
         */
        Typeface tf;

        @NonNull
        @Override
        public RecyclerViewAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.activity_main_package_item, parent, false);
            // The font is re-created from assets for each new holder, not only the first.
            this.tf = Typeface.createFromAsset(context.getAssets(),"fonts/fonteditor.ttf");

            return new RecyclerViewAdapterViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapterViewHolder holder, int position) {
            holder.textViewTitle.setText(packages.get(position).getPackage_name());

            // The row text is "done/total": a package with 3 scored lessons and a lesson count of
            // "8" shows "3/8", and its bar gets a max of 8 and a progress of 3. The lesson count
            // is stored as a string and parsed for the bar, so a non-numeric value throws
            // NumberFormatException.
            int done = calculateLessonsDone(position);
            String count = done + "/" + packages.get(position).getLesson_count();

            holder.textViewProgress.setText(count);

            holder.textViewTitle.setTypeface(this.tf);
            holder.textViewProgress.setTypeface(this.tf);

            // getImage receives the fragment's attached context rather than the parent's.
            holder.imageView.setImageBitmap(packages.get(position).getImage(context));
            holder.progressBar.setMax(Integer.parseInt(packages.get(position).getLesson_count()));
            holder.progressBar.setProgress(done);
        }

        @Override
        public int getItemCount() {
            return packages.size();
        }

        public class RecyclerViewAdapterViewHolder extends RecyclerView.ViewHolder {

            TextView textViewTitle;
            TextView textViewProgress;
            ImageView imageView;
            ProgressBar progressBar;

            public RecyclerViewAdapterViewHolder(@NonNull View itemView) {
                super(itemView);

                textViewTitle = itemView.findViewById(R.id.MainActivityPackageItemLayoutMainTextViewTitle);
                textViewProgress = itemView.findViewById(R.id.MainActivityPackageItemLayoutMainTextViewProgress);
                imageView = itemView.findViewById(R.id.MainActivityPackageItemLayoutMainImageView);
                progressBar = itemView.findViewById(R.id.MainActivityPackageItemLayoutMainProgressBar);
            }
        }
    }

    /**
     * Counts the lessons of the package at index whose average score for the current user differs
     * from User.LESSON_NOT_DONE. An empty lesson list yields 0. The total shown beside it comes
     * separately from getLesson_count.
     */
    int calculateLessonsDone(int index){
        int count = 0;

        for(Lesson l : packages.get(index).getLessons()){
            if(user.getAverageScoreOfLesson(l) != User.LESSON_NOT_DONE){
                count++;
            }
        }
        return count;
    }

    public void refresh(User user) {
        this.user = user;
        // Setting a new adapter rebinds every row, so calculateLessonsDone reads the new user;
        // onViewCreated must already have built recyclerView.
        recyclerView.setAdapter(new RecyclerViewAdapter());
    }
}
