/*
 * Shows one image, loaded from its URL, in a plain ImageView scaled to fit.
 */
package com.garrivo.photoview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/** One picture of the image pager, fitted to the screen. */
public class ImageDetailFragment extends Fragment {

    public static ImageDetailFragment newInstance(String imageUrl) {
        ImageDetailFragment fragment = new ImageDetailFragment();
        Bundle args = new Bundle();
        // The URL is kept in the arguments bundle so that it survives when the system recreates
        // the fragment.
        args.putString("url", imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The shared ImageLoader loads the URL into the view, which is returned at once and filled
        // in when loading ends.
        ImageLoader.getInstance().displayImage(getArguments().getString("url"), image);
        return image;
    }
}
