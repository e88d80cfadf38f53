/*
 * Shows one advertisement image filling the page and opens its click target when tapped.
 * newInstance stores the ad's StoryDataDisplay in the arguments, and onCreate reads it back
 * together with the shared image loader. onCreateView prefers a copy of the image already saved in
 * the current issue's ads folder, falling back to the remote URL. On a tap with a network
 * connection, a "mailto:" target opens an email chooser and any other target goes to the
 * listener's openUrl.
 */
package com.garrotor.android.core.readerView.itemView;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrotor.android.core.ImageLoaderProvider;
import com.garrotor.android.core.files.IssueController;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.StoryDataDisplay;
import com.garrotor.android.core.readerView.listeners.ReaderViewListener;
import com.garrotor.android.core.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ImageAdFragment extends Fragment implements View.OnClickListener {

    private final String logTag = ImageAdFragment.class.getSimpleName();

    private Context context;
    private ImageView imageView;
    private StoryDataDisplay storyData;
    private ReaderViewListener listener;
    /**
     * Shared loader from ImageLoaderProvider; it fetches and caches the image for both file and
     * remote URLs.
     */
    private ImageLoader imageLoader;
    
    public ImageAdFragment() {
    }

    public void setListener(ReaderViewListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener, or after onDestroy clears it, the link is dropped.
     */
    private void openLink(String url) {
        if (listener != null) {
            listener.openUrl(url);
        }
    }

    /**
     * Passing the data through arguments lets it be restored when the fragment is recreated.
     */
    public static ImageAdFragment newInstance(StoryDataDisplay storyData) {
        ImageAdFragment fragment = new ImageAdFragment();
        Bundle args = new Bundle();
        args.putParcelable("storyDataDisplay", storyData);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failure here is only logged, leaving storyData null for later calls.
            storyData = getArguments().getParcelable("storyDataDisplay");
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context = getActivity();
        imageLoader = ImageLoaderProvider.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Built in code rather than inflated; it fills the parent in both directions.
        imageView = new ImageView(context);
        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);

        String imageUrl = "";

        if (storyData.getAdItem().getImage() != null) {
            imageUrl = storyData.getAdItem().getImage().getUrl();
        }
        String adsDir = ResourceStorage.getAdsDir(context,
                IssueController.getInstance(context).getCurrentIssueId());

        // The saved copy is looked up by the file name derived from the remote URL, inside the
        // folder for the issue that is current now.
        File localAdImage = new File(adsDir + "/" + ResourceStorage.getFileName(imageUrl));
        Log.d(logTag, "Ads Dir : " + localAdImage.getAbsolutePath());
        if (localAdImage.exists()) {
            Log.d(logTag, "file exist at local");
            // Swapping in a file URL makes the loader read the saved copy instead of downloading
            // it.
            imageUrl = "file://" + localAdImage.getAbsolutePath();
        }

        Log.d(logTag, "Ads Image Url : " + imageUrl);


        // A hardware layer keeps the displayed bitmap on the GPU while the page is moved.
        imageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        imageLoader.displayImage(imageUrl, imageView);

        imageView.setOnClickListener(this);
        return imageView;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Only taps on this fragment's image view act.
        if (v.getId() == imageView.getId()) {
            // Without a connection the tap does nothing, even for email targets.
            if (AppUtils.isNetworkAvailable(context)) {
                if (storyData.getAdItem() != null && !storyData.getAdItem().getClickUrl().isEmpty()) {

                    if (storyData.getAdItem().getClickUrl().startsWith("mailto:")) {

                        // Strips the scheme so only the address remains for the recipient list.
                        String mailto = storyData.getAdItem().getClickUrl().replace("mailto:", "");
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        // This MIME type limits the chooser to apps that handle email messages.
                        emailIntent.setType("message/rfc822");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailto});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                        try {
                            // The catch covers devices with no app able to take the intent.
                            getActivity().startActivity(Intent.createChooser(emailIntent, ""));
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }

                    } else {
                        openLink(storyData.getAdItem().getClickUrl());

                    }


                }
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listener so it is not kept after destruction and later taps send nothing.
        listener = null;
    }


    @Override
    public void onDetach() {
        super.onDetach();

    }
}
