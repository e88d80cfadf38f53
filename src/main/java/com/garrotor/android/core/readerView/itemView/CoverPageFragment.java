/*
 * Shows an issue's cover as a fitted image. newInstance stores the page data in the fragment
 * arguments, and onCreateView reads it back, prefers a cover file already in the issue's folder
 * and falls back to the remote URL.
 */
package com.garrotor.android.core.readerView.itemView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garrotor.android.core.ImageLoaderProvider;
import com.garrotor.android.core.files.ResourceStorage;
import com.garrotor.android.core.model.StoryDataDisplay;

import java.io.File;

/**
 * The issue's cover as the first page: the downloaded cover in the issue's folder, or the cover
 * URL while it is not there.
 */
public class CoverPageFragment extends Fragment {

    public static CoverPageFragment newInstance(StoryDataDisplay storyData) {
        CoverPageFragment fragment = new CoverPageFragment();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field, so the data comes back when the system
        // recreates the fragment.
        args.putParcelable("storyDataDisplay", storyData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StoryDataDisplay storyData = getArguments().getParcelable("storyDataDisplay");
        ImageView imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String imageUrl = storyData.getCoverImage();
        // With no cover URL the image view is returned empty.
        if (imageUrl != null) {
            // The local name is derived from the cover URL, so the file is found only if it was
            // saved under that same derived name.
            File localCover = new File(ResourceStorage.getIssueDir(getActivity(), storyData.getIssueId()),
                    ResourceStorage.getFileName(imageUrl));
            if (localCover.exists()) {
                imageUrl = "file://" + localCover.getAbsolutePath();
            }
            ImageLoaderProvider.getImageLoader().displayImage(imageUrl, imageView);
        }
        return imageView;
    }
}
