/*
 * Wraps one base view and finds its child views lazily. Each getter calls findViewById on the
 * first request and returns the cached view after that.
 */
package com.galvovex.fuzhouwb.view;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.fuzhouwb.R;

public class ViewCache {

	private View baseView;
	private TextView ballot_text_content;
	private TextView ballot_text_name;
	private TextView ballot_text_num;
	private ProgressBar ballot_progress_info;
	public ViewCache(View baseView) {
		this.baseView=baseView;
	}
	public TextView getTextViewName(){
		// A null field means the view has not been looked up yet. If the id is absent, the lookup
		// repeats on every call.
		if(ballot_text_name==null){
			ballot_text_name=(TextView) baseView.findViewById(R.id.ballot_text_name);
		}
		return ballot_text_name;
	}
	public TextView getTextViewNum(){
		if(ballot_text_num==null){
			ballot_text_num=(TextView) baseView.findViewById(R.id.ballot_text_num);
		}
		return ballot_text_num;
	}
	public TextView getTextViewContent(){
		if(ballot_text_content==null){
			ballot_text_content=(TextView) baseView.findViewById(R.id.ballot_text_content);
		}
		return ballot_text_content;
	}
}
