/*
 * Caches the subviews of one recipe-method row so they are found by id only once, when the row is
 * first inflated. MethodStepAdapter.getView builds a holder for each new row, reads it back from
 * the tag of a recycled row, and then writes text, colours, visibility and click handlers straight
 * into these public fields.
 */
package com.support.android.designlibdemo.method.adapter;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tost.gilles.frenchbreadrecipemaker.R;

public class StepViewHolder {
	
	public ConstraintLayout rowLayout;
	public CardView cardView;
	public ImageView ingredientImage;
	public TextView titleText;
	public TextView completionTimeText;
	public TextView remainingTimeText;
	public TextView startTimeText;
	public TextView endTimeText;
	public TextView arrowText;
	public ProgressBar timingProgressBar;
	public ImageView doneStatusIcon;
	public ImageView pausedStatusIcon;
	public ImageView launchedStatusIcon;
	public ImageView skipStatusIcon;
	public ImageView playButton;
	public ImageView pauseButton;

	/**
	 * getView overwrites this on every bind, so in a recycled view it holds the row last shown,
	 * not a fixed one.
	 */
	public int position;

	/**
	 * Expects the row layout inflated in getView; any id missing from that layout leaves its field
	 * null.
	 */
	public StepViewHolder(View view) {

		rowLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayout_cardView_row);
		cardView = (CardView) view.findViewById(R.id.card_view_method);
		ingredientImage = (ImageView) view.findViewById(R.id.imageView_method_ingredient);
		titleText = (TextView) view.findViewById(R.id.textView_title);
		completionTimeText = (TextView) view.findViewById(R.id.textView_CompletionTime);
		remainingTimeText = (TextView) view.findViewById(R.id.textView_remainingTime);
		timingProgressBar = (ProgressBar) view.findViewById(R.id.progressBar_timing);
		startTimeText = (TextView) view.findViewById(R.id.textView_StartTime);
		endTimeText = (TextView) view.findViewById(R.id.textView_EndTime);
		arrowText = (TextView) view.findViewById(R.id.textView_Arrow);
		playButton = (ImageView) view.findViewById(R.id.imageView_play);
		pauseButton = (ImageView) view.findViewById(R.id.imageView_pause);
		doneStatusIcon = (ImageView) view.findViewById(R.id.imageView_statusDONE);
		pausedStatusIcon = (ImageView) view.findViewById(R.id.imageView_statusPAUSED);
		launchedStatusIcon = (ImageView) view.findViewById(R.id.imageView_statusLAUNCHED);
		skipStatusIcon = (ImageView) view.findViewById(R.id.imageView_statusSKIP);

		// Tagging the root lets getView cast convertView.getTag() back to this holder when a row
		// is reused.
		view.setTag(this);
	}

}
