/*
 * Displays one picture per pager page, loaded from a URL or a local file path passed in through
 * the fragment arguments. A PhotoViewAttacher wraps the image view, and any tap on the photo or
 * the view broadcasts ACTION_TAP, which SeePicActivity listens for in order to close the viewer.
 * The image is loaded in onResume, and once it has loaded, the attacher is updated in onSuccess.
 */
package com.welronia.hkf.module.project;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welronia.codebase.utils.StringUtil;
import com.welronia.codebase.widget.photoview.PhotoViewAttacher;
import com.welronia.hkf.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class SeePicFragment extends Fragment implements PhotoViewAttacher.OnPhotoTapListener, PhotoViewAttacher.OnViewTapListener, Callback {
    ImageView ivPic;
    PhotoViewAttacher mAttacher;
    private String picUrl;
    /**
     * Must match the filter SeePicActivity registers; the broadcast carries no extras.
     */
    public static final String ACTION_TAP = "com.welronia.hkf.module.project.SeePicFragment.TAP";

    public static SeePicFragment newInstance(String url) {
        SeePicFragment fragment = new SeePicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Set by newInstance under the "URL" key; onResume relies on it being read here first.
        picUrl = getArguments().getString("URL");
        System.out.println(picUrl);
        // Inflates the page with AppDialogTheme applied, instead of the host activity's theme.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.AppDialogTheme);
        LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
        View v = localInflater.inflate(R.layout.layout_project_detail_see_pic, container, false);
        ivPic = v.findViewById(R.id.item_bigphoto_image);
        mAttacher = new PhotoViewAttacher(ivPic);
        mAttacher.setOnPhotoTapListener(this);
        mAttacher.setOnViewTapListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!StringUtil.isEmpty(picUrl)) {
            Uri path;
            // Anything not starting with "http", which includes "https", is treated as a local
            // file path and turned into a file Uri.
            if (!picUrl.startsWith("http")) {
                File f = new File(picUrl);
                path = Uri.fromFile(f);
            } else
                path = Uri.parse(picUrl);
            // fit() sizes the image to the measured view, and error() shows the default image when
            // loading fails. Passing this as the callback routes the result to onSuccess or
            // onError.
            Picasso.with(getActivity()).load(path)
                    .noPlaceholder().error(R.drawable.default_image).fit().centerInside().into(ivPic, this);
        }
    }

    @Override
    public void onSuccess() {
        // Called once the new drawable has been set, so the attacher can update for it.
        mAttacher.update();
    }

    @Override
    public void onError() {
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        // Skips the broadcast when the fragment is detached or the host activity is already
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().sendBroadcast(new Intent(ACTION_TAP));
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().sendBroadcast(new Intent(ACTION_TAP));
        }
    }
}
