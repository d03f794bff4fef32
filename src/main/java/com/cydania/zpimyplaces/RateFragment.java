/*
 * Shows the like and dislike state of one place as two thumb icons, a ratio text and a progress
 * bar filled with the share of likes. Place id, counts and like state travel in the arguments
 * bundle and are copied into fields in onCreate; onCreateView then builds the views from those
 * fields. addLike and addDislike only start the SendDataToPhone service with a rate string and do
 * not change the shown counts. New counts come back through updateRate, which needs the views from
 * onCreateView to exist.
 */
package com.cydania.zpimyplaces;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RateFragment extends Fragment {

    /**
     * Static, so every instance uses the Context passed to the most recent newInstance call,
     * including instances made without newInstance.
     */
    private static Context context;
    private int numberOfLikes;
    private int numberOfDislikes;
    private int isLiked;
    private ImageView likeIcon;
    private ImageView dislikeIcon;
    private ProgressBar progressBar;
    private TextView ratio;
    private String placeId;
    private LinearLayout linear;

    /**
     * isLiked is 1 for liked, 0 for no rating, and any other value counts as disliked in
     * onCreateView; isRound only changes padding in onCreateView.
     */
    public static RateFragment newInstance(String placeId, int numberOfLikes, int numberOfDislikes, int isLiked, Context cont, boolean isRound){
        RateFragment rateFragment = new RateFragment();
        Bundle args = new Bundle();
        args.putString("id", placeId);
        args.putInt("likes", numberOfLikes);
        args.putInt("dis", numberOfDislikes);
        args.putInt("isLiked", isLiked);
        args.putBoolean("round", isRound);
        rateFragment.setArguments(args);
        context = cont;
        return rateFragment;
    }

    /**
     * Replaces the whole bundle without the "round" key, so a later onCreateView reads isRound as
     * false and skips the extra padding.
     */
    public void setArgs(String placeId, int numberOfLikes, int numberOfDislikes, int isLiked){
        Bundle args = new Bundle();
        args.putString("id", placeId);
        args.putInt("likes", numberOfLikes);
        args.putInt("dis", numberOfDislikes);
        args.putInt("isLiked", isLiked);
        this.setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("RateFragment", "onCreate");
        // getArguments() must be set, through newInstance or setArgs, before the fragment is
        // created, or these reads fail on null.
        placeId = getArguments().getString("id");
        numberOfLikes = getArguments().getInt("likes");
        numberOfDislikes = getArguments().getInt("dis");
        isLiked= getArguments().getInt("isLiked");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.rate_fragment, container, false);
        Log.i("RateFragment", "onCreateView");
        likeIcon = (ImageView)v.findViewById(R.id.likeImage);
        dislikeIcon = (ImageView)v.findViewById(R.id.dislikeImage);
        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        ratio = (TextView) v.findViewById(R.id.ratioText);

        boolean isRound = getArguments().getBoolean("round");
        if(isRound) {
            linear = (LinearLayout) v.findViewById(R.id.linearRateFragment);
            linear.setPadding(0, 60, 0, 0);
            ratio.setPadding(0, 3, 0, 0);
        }

        // When isLiked is 0, only the images are set and both icons keep the clickability defined
        // in the layout.
        if(isLiked!=0)
            if(isLiked == 1){
                likeIcon.setImageResource(R.drawable.thumb_up_green);
                likeIcon.setClickable(false);
                dislikeIcon.setImageResource(R.drawable.thumb_down_white);
                dislikeIcon.setClickable(true);
            }
            else{
                dislikeIcon.setImageResource(R.drawable.thumb_down_red);
                dislikeIcon.setClickable(false);
                likeIcon.setImageResource((R.drawable.thumb_up_white));
                likeIcon.setClickable(true);
            }
        else{
            likeIcon.setImageResource(R.drawable.thumb_up_white);
            dislikeIcon.setImageResource(R.drawable.thumb_down_white);
        }

        updateProgressBar();
        return v;
    }

    /**
     * Sends the "likePlace" rate through the service; the shown counts stay unchanged.
     */
    public void addLike(){
        sendRateToPhone("likePlace");
    }

    public void addDislike(){
        sendRateToPhone("dislikePlace");
    }

    private void updateProgressBar(){
        // With 3 likes and 1 dislike this is 0.75 and likInt is 75; with 2 and 1 it is 0.666… and
        // the cast truncates it to 66. With no votes the division is 0/0, which gives NaN.
        double lik = (double)numberOfLikes/(numberOfLikes + numberOfDislikes);
        int likInt = (int)(lik * 100);

        // The no-votes case is checked apart from the NaN ratio and shows a full bar.
        if(numberOfLikes == 0 && numberOfDislikes == 0 )
            progressBar.setProgress(100);
        else
            progressBar.setProgress(likInt);

        // Shows raw counts, e.g. "3/1", not a percentage.
        ratio.setText(numberOfLikes + "/" + numberOfDislikes);
    }

    private void sendRateToPhone(String rate){
        Log.i("RateFragment", "sendRateToPhone");
        // The action and extra keys must match the "send_data_to_phone" branch in SendDataToPhone,
        // which copies both extras into the "/rate" data item.
        Intent startIntent = new Intent(context, SendDataToPhone.class);
        startIntent.setAction("send_data_to_phone");
        startIntent.putExtra("place_id", placeId);
        startIntent.putExtra("rate_from_mobile", rate);
        context.startService(startIntent);
        Log.i("RateFragment", "Service started");
    }

    public String getPlaceId(){return placeId;}

    public void setNumberOfLikes(int numberOfLikes) {
        this.numberOfLikes = numberOfLikes;
    }

    public void setNumberOfDislikes(int numberOfDislikes) {
        this.numberOfDislikes = numberOfDislikes;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    /**
     * Unlike onCreateView, only -1 means disliked here; any value other than 1 or -1 resets both
     * icons to white and makes both clickable.
     */
    public void updateRate(int likes, int dislikes, int isLiked){
        Log.i("RateFragment", "updating rate");
        setNumberOfLikes(likes);
        setNumberOfDislikes(dislikes);
        setIsLiked(isLiked);
        if(isLiked == 1) {
            likeIcon.setImageResource(R.drawable.thumb_up_green);
            dislikeIcon.setImageResource(R.drawable.thumb_down_white);
            likeIcon.setClickable(false);
            dislikeIcon.setClickable(true);
        }
        else if(isLiked == -1) {
            likeIcon.setImageResource(R.drawable.thumb_up_white);
            dislikeIcon.setImageResource(R.drawable.thumb_down_red);
            likeIcon.setClickable(true);
            dislikeIcon.setClickable(false);
        }
        else {
            likeIcon.setImageResource(R.drawable.thumb_up_white);
            dislikeIcon.setImageResource(R.drawable.thumb_down_white);
            likeIcon.setClickable(true);
            dislikeIcon.setClickable(true);
        }
        updateProgressBar();
    }
}
