/*
 * Shows one image, full size, in a slideshow page. The URL travels in the fragment's arguments
 * from create to onCreateView. The image loader fetches it into the page's ImageView.
 */
package com.dradalio.cookery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dradalio.cookery.R;

/**
 * One page of the DetailActivity slideshow: a single image URL shown full size.
 */
public class ImagePageFragment extends Fragment {

    /**
     * Key of the URL in the arguments bundle.
     */
    private static final String ARG_IMAGE_URL = "imageUrl";

    /**
     * Passes the URL through arguments rather than a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static ImagePageFragment create(String imageUrl) {
        ImagePageFragment fragment = new ImagePageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_page, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_page);
        // Without arguments the URL is null, and that null is handed to the image loader.
        String url = getArguments() != null ? getArguments().getString(ARG_IMAGE_URL) : null;
        ImageLoader.getInstance().displayImage(url, imageView);
        return view;
    }
}
