/*
 * Binds each GooglePlace in a list to a recycled row view, showing its name, address, categories,
 * photo, like/dislike ratio and favourite state, and lets the user like, dislike or favourite the
 * place. getView fills the row through a tagged ViewHolder, loads the photo with the shared
 * ImageLoader singleton, and wires three buttons that each call a Parse cloud function with the
 * params map. When a call returns, the reply is parsed into a new GooglePlace that replaces the
 * item at that position, and notifyDataSetChanged makes the list rebind. The params field is
 * shared by all rows and rebuilt on every bind.
 */
package com.cydania.zpimyplaces;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;

import org.json.JSONException;

public class ListAdapter extends ArrayAdapter<GooglePlace> {

    /**
     * The activity this adapter was made for, used for assets and the inflater.
     */
    private Activity context;
    boolean isPressed;
    private java.util.List<GooglePlace> places;
    private HashMap<String, String> params;
    private ViewHolder viewHolder;
    private DrawableManager drawableManager;
    private boolean flag=false;
    /**
     * Field initializers run after the superclass constructor, so getContext already returns the
     * activity passed to super here.
     */
    private Activity activity = (Activity) getContext();
    private Intent intent = activity.getIntent();
    protected ImageLoader imageLoader;
    /**
     * Photo display settings: loaded images are cached in memory, and no_photo is shown while
     * loading, on failure and for an empty URI.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .showImageOnFail(R.drawable.no_photo)
            .showImageForEmptyUri(R.drawable.no_photo)
            .showImageOnLoading(R.drawable.no_photo)
            .build();

    /**
     * The list is handed to ArrayAdapter and also kept in places, so places.set in the click
     * callbacks changes the same items the adapter shows.
     */
    public ListAdapter(Activity context, java.util.List<GooglePlace> place) {
        super(context, R.layout.row, place);
        this.context = context;
        this.places = place;
        params = new HashMap<>();
        // getView replaces this map with one keyed by user and googleId before any button click
        // can use it.
        params.put("userId" , Constans.testUser);
        drawableManager = new DrawableManager();
        // Create global configuration and initialize ImageLoader with this configuration
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).build();
        // init configures the process-wide singleton that imageLoader then refers to.
        ImageLoader.getInstance().init(config);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // All four typefaces are read from assets on every bind, for new and recycled rows alike.
        Typeface myCustomFont = Typeface.createFromAsset(context.getAssets(), "fonts/BebasNeue Bold.otf");
        Typeface progressBarFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        Typeface ad_cat = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        Typeface rateThisPlace = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
        //Viewholder logic to speed-up the list.
        View rowView = convertView;

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            // A row is inflated only when no recycled view is offered; its child lookups are then
            // kept in a ViewHolder stored as the row's tag.
            rowView = inflater.inflate(R.layout.row, null, true);
            viewHolder = new ViewHolder();
            viewHolder.arrow = (ImageButton) rowView.findViewById(R.id.expandable_toggle_button);
            viewHolder.name = (TextView) rowView.findViewById(R.id.textView);
            viewHolder.categories = (TextView) rowView.findViewById(R.id.category);
            viewHolder.isOpen = (TextView) rowView.findViewById(R.id.textView3);
            viewHolder.rate = (TextView) rowView.findViewById(R.id.myTextProgress);
            viewHolder.name.setTypeface(myCustomFont);
            viewHolder.photo = (ImageView) rowView.findViewById(R.id.imageView);
            viewHolder.like = (ImageView) rowView.findViewById(R.id.imageView2);
            viewHolder.progressBar = (ProgressBar) rowView.findViewById(R.id.progressBar);
            viewHolder.rate.setTypeface(progressBarFont);
            viewHolder.dislike = (ImageView) rowView.findViewById(R.id.imageView3);
            viewHolder.toggleButton = (ImageButton) rowView.findViewById(R.id.expandable_toggle_button);
            viewHolder.likeButton = (ImageButton) rowView.findViewById(R.id.likebutton);
            viewHolder.dislikeButton = (ImageButton) rowView.findViewById(R.id.dislikeButton);
            viewHolder.ad=(TextView) rowView.findViewById(R.id.adres);
            viewHolder.cat=(TextView) rowView.findViewById(R.id.category);
            viewHolder.rateThisPlace=(TextView) rowView.findViewById(R.id.rateThisPlace);
            viewHolder.favourite = (ImageButton) rowView.findViewById(R.id.imageButton);
            rowView.setTag(viewHolder);

        } else {
            // This is a field, not a local, so the image callbacks below act on the view they are
            // handed rather than on it.
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // position picks both the item shown here and, in the click callbacks, the slot that the
        // server's reply replaces.
        final GooglePlace googlePlace = places.get(position);
        final Animation animRotate = AnimationUtils.loadAnimation(getContext(), R.anim.placeholder_animation);
        // The listener clears any animation left on the recycled view when loading starts, and
        // runs placeholder_animation on it once the bitmap has loaded; failure and cancel leave
        // the view as the options set it.
        imageLoader.displayImage(googlePlace.getImageURL(), viewHolder.photo, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                view.setAnimation(null);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                view.setAnimation(animRotate);
                view.startAnimation(animRotate);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // A new map is made per bind and stored in the shared field, so at click time params holds
        // the user and googleId from whichever row was bound last.
        params = new HashMap<> ();
        params.put("user" , Constans.testUser);
        params.put("googleId",googlePlace.getId());

        String temp = null;
        // Example: categories [bar, cafe] give "[bar, cafe]", then "bar, cafe" once the brackets
        // are stripped, then "Bar, cafe" with the first letter upper-cased; an empty list shows
        // None.
        if (googlePlace.getCategories().size() == 0)
            temp = "None";
        else {
            temp = googlePlace.getCategories().toString().replace("[", "").replace("]", "");
            temp = temp.substring(0, 1).toUpperCase() + temp.substring(1);
        }

        // categories and cat are looked up from the same view id, so this text and the typeface
        // set on cat apply to one TextView.
        viewHolder.categories.setText(temp);
        viewHolder.name.setText(googlePlace.getName());
        viewHolder.ad.setText(googlePlace.getAddress());
        viewHolder.ad.setTypeface(ad_cat);
        viewHolder.cat.setTypeface(ad_cat);
        viewHolder.rateThisPlace.setTypeface(rateThisPlace);
        // The bar shows likes out of all votes: 3 likes and 1 dislike give max 4 and progress 3.
        // With no votes, max and progress are both 1, so the bar shows full.
        if(googlePlace.getNumberOfLikes() + googlePlace.getNumberOfDislikes() == 0){
            viewHolder.progressBar.setMax(1);
            viewHolder.progressBar.setProgress(1);}
        else{
            viewHolder.progressBar.setMax(googlePlace.getNumberOfLikes() + googlePlace.getNumberOfDislikes());
            viewHolder.progressBar.setProgress(googlePlace.getNumberOfLikes());}
        // Both cases are set on every bind, so a recycled row does not keep the previous place's
        // icon.
        if(googlePlace.isFavourite()){
            viewHolder.favourite.setImageResource(R.drawable.favored);}
        if(googlePlace.isFavourite() == false){
            viewHolder.favourite.setImageResource(R.drawable.unfavored);}
        viewHolder.rate.setText(googlePlace.getRating());
        // Evaluated 1 marks a liked place: like is disabled and drawn filled, and the favourite
        // button appears. -1 disables dislike and hides favourite; 0 enables both buttons and
        // hides favourite.
        if(googlePlace.getEvaluated() == 1){
            viewHolder.likeButton.setEnabled(false);
            viewHolder.dislikeButton.setEnabled(true);
            viewHolder.likeButton.setImageResource(R.drawable.upfull);
            viewHolder.dislikeButton.setImageResource(R.drawable.down);
            viewHolder.favourite.setVisibility(View.VISIBLE);
        }
        if(googlePlace.getEvaluated() == -1){
            viewHolder.dislikeButton.setEnabled(false);
            viewHolder.likeButton.setEnabled(true);
            viewHolder.likeButton.setImageResource(R.drawable.up);
            viewHolder.dislikeButton.setImageResource(R.drawable.downfull);
            viewHolder.favourite.setVisibility(View.GONE);
        }
        if(googlePlace.getEvaluated() == 0){
            viewHolder.likeButton.setEnabled(true);
            viewHolder.dislikeButton.setEnabled(true);
            viewHolder.likeButton.setImageResource(R.drawable.up);
            viewHolder.dislikeButton.setImageResource(R.drawable.down);
            viewHolder.favourite.setVisibility(View.GONE);
        }
        // One dialog is created per bind. A click shows it, and the callback dismisses it whether
        // the call succeeded or not.
        final ProgressDialog progressDialog = new ProgressDialog(getContext());

        viewHolder.dislikeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Re-putting googleId makes the call use this row's place, since the shared params
                // may hold another row's id from a later bind.
                params.remove("googleId");
                params.put("googleId", googlePlace.getId());
                // The reply is parsed into a GooglePlace that replaces this position, and
                // notifyDataSetChanged then rebinds the rows. A JSONException is printed and the
                // old item kept, but the list still refreshes and the dialog still closes.
                ParseCloud.callFunctionInBackground("dislikePlace", params, new FunctionCallback<String>() {
                    @Override
                    public void done(String result, ParseException e) {
                        if(result != null){
                            try {
                                places.set(position,GooglePlace.JSON(result));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            notifyDataSetChanged();
                            // The dismiss is posted to the list view's message queue rather than
                            // run inline.
                            parent.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });

        viewHolder.likeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                params.remove("googleId");
                params.put("googleId", googlePlace.getId());
                ParseCloud.callFunctionInBackground("likePlace", params, new FunctionCallback<String>() {
                    @Override
                    public void done(String result, ParseException e) {

                        // Unlike the dislike callback, success here is judged by a null exception
                        // rather than a non-null result.
                        if (e == null) {

                            try {
                                places.set(position,GooglePlace.JSON(result));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            notifyDataSetChanged();
                            parent.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });

            }
        });

        // The favourite button is visible only when the place is liked (evaluated 1); the
        // setFavourite reply replaces the item just as the like and dislike replies do.
        viewHolder.favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                params.remove("googleId");
                params.put("googleId",googlePlace.getId());
                ParseCloud.callFunctionInBackground("setFavourite", params, new FunctionCallback<String>() {
                    @Override
                    public void done(String result, ParseException e) {
                        if(e==null){
                            try {
                                places.set(position,GooglePlace.JSON(result));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            notifyDataSetChanged();
                            parent.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                });
            }
        });
        return rowView;
    }

    /**
     * Holds one row's looked-up child views so recycled rows skip findViewById; arrow and
     * toggleButton refer to the same button id.
     */
    static class ViewHolder {
        public TextView name;
        public TextView rate;
        public ImageView photo;
        public TextView cat;
        public TextView ad;
        public TextView categories;
        public TextView isOpen;
        public TextView reference;
        public ImageButton arrow;
        public ImageView like;
        public ImageView dislike;
        public ProgressBar progressBar;
        public ImageButton likeButton;
        public ImageButton dislikeButton;
        public ImageButton toggleButton;
        public TextView rateThisPlace;
        public ImageButton favourite;
    }
}
