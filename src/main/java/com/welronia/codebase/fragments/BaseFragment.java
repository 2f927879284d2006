/*
 * Base for fragments that inflate their view from a layout id and react to visibility: the final
 * onCreateView builds root, $ looks up views inside it, and onResume and onPause call show and
 * hide. Toasts and the waiting dialog come from the host when it is a BaseActivity.
 */
package com.welronia.codebase.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welronia.codebase.activities.base.BaseActivity;
import com.welronia.codebase.dialog.WaitingDialog;

public abstract class BaseFragment extends Fragment {
	protected Toast mToast;
	public WaitingDialog waitingdialog;
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sharing the host activity's dialog means fragment and activity show the same one; any
		// other host gets a dialog of its own.
		if(getActivity() instanceof BaseActivity){
			waitingdialog =((BaseActivity) getActivity()).waitingdialog;
		}else{
			waitingdialog = new WaitingDialog(getActivity());
		}
		// A null layout id skips inflation, and root then reaches the subclass as null.
		if(initLayout()!=null){
			root = View.inflate(getActivity(), initLayout(), null);
		}
		// The subclass may return a different view; a null return falls back to the default
		// Fragment view.
		root = onCreateView(container, savedInstanceState,root);
		return root==null?super.onCreateView(inflater, container, savedInstanceState):root;
	}
	protected  View  root;
	@SuppressWarnings("unchecked")
	public  <T>   T $(int id){
		return (T) (root!=null? root.findViewById(id):null);
	}
	public BaseFragment(){}
	public abstract Integer initLayout();
	public abstract View onCreateView(ViewGroup container,Bundle savedInstanceState,View Vroot);
	public abstract void show();
	public abstract void hide();
	public void refreshData(Bundle bundle){}
	@Override
	public void onResume() {
		super.onResume();
		show();
	}
	@Override
	public void onPause() {
		super.onPause();
		hide();
	}
	/**
	 * 显示Toast
	 */
	public void showToast(int msg){
		showToast(getResources().getString(msg));
	}
	/**
	 * 显示Toast
	 */
	public void showToast(String msg){
		if(getActivity()instanceof BaseActivity){
			((BaseActivity)getActivity()).showToast(msg);
		}else{
			// Cancelling the previous toast makes rapid calls replace the message on screen rather
			// than queue behind it.
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}
}
