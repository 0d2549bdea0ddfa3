package com.support.android.designlibdemo.method.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.Target;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.support.android.designlibdemo.BreadActivity;
import com.support.android.designlibdemo.BreadFragment;
import com.support.android.designlibdemo.HomeFragment;
import com.support.android.designlibdemo.MethodFragment;
import com.support.android.designlibdemo.core.fermentation.FermentationStep;
import com.support.android.designlibdemo.recipe.timer.StepCountDownTimer;
import com.support.android.designlibdemo.core.units.UnitsHelper;
import com.support.android.designlibdemo.widgets.SnackbarHelper;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Adapter for the recipe method list. Per-step progress and timer state live in the static
 * MethodFragment arrays indexed by row position, so every handler here reads and writes shared state
 * rather than the FermentationStep objects.
 */
@SuppressWarnings("OverlyComplexBooleanExpression")
public class MethodStepAdapter extends ArrayAdapter<FermentationStep> implements Animation.AnimationListener {
	private final Context context;
	private final ArrayList<FermentationStep> steps;

	Animation rotateAnimation;
	Animation appearAnimation;

	final int footerHeightIndex = 90;
	public Activity activity = null;
	public MethodFragment methodFragment = null;

	int rowHeight = 90;
	int rowHeightCopy = rowHeight;

	int selectedStep;

	final public int playPauseWidth = 150;
	final public int playPauseHeight = 150;

	final int minMargin = 0;
	final int maxMargin = 100;

	/**
	 * Indexed by row position, so rows must stay below 15. 100 means the rotate animation is not
	 * running on that row and 0 means it has started.
	 */
	Integer[] animationStates = new Integer[15];

	public static int STATE_PENDING = 0;
	public static int STATE_FINISHED = 100;
	public static int STATE_PAUSED = 200;
	public static int STATE_RUNNING = 300;
	public static int STATE_SKIPPED = 400;
	public static int STATE_LAUNCHED = 500;
	public static int STATE_RESTARTED = 600;
	public static int STATE_EMPTY = 700;

	public static int ITEM_LIMIT = 10;

	public static int lastTimerStep = 0;

	public static int MODE_ONE = 1;
	public static int MODE_TWO = 2;
	public static int MODE_THREE = 3;

	//Showcase presentation targets:
	public static Target startShowcaseTarget = Target.NONE;
	public static Target resetShowcaseTarget = Target.NONE;
	public static Target pauseShowcaseTarget = Target.NONE;
	public static Target helpShowcaseTarget = Target.NONE;

	/**
	 * Static, so every adapter instance shares these. Start and end are always set together for a
	 * position, and the array size caps rows at 15.
	 */
	public static Calendar[] startCalendars = new Calendar[15];
	public static Calendar[] endCalendars = new Calendar[15];

	/**
	 * Skip and empty-skip set this to 300, pause to 200 and start to 100.
	 */
	public static int globalTimerStatus = 300;



	public MethodStepAdapter(Context context, Activity parentActivity, MethodFragment methodFragment, ArrayList<FermentationStep> entries) {
		// The layout id -1 is never used because getView inflates its own layout and never calls
		// the base implementation.
		super(context, -1, entries);

		this.activity = parentActivity;
		this.methodFragment = methodFragment;

		this.context = context;
		this.steps = entries;

		resetAnimationStates();
	}

	/**
	 * identify one of the STATE_XXXX for each step
	 * and record the new state in MethodFragment.stepFlags[xx]
	 *
	 * @return the step state, for convenience
	 *
	 * @sa getView()
	 */
	public int computeStepState(int position) {
		// Default result. Any stepTimers value other than 0, 1 or 2 with progress under 100 falls
		// through every branch and stays PENDING.
		MethodFragment.stepFlags[position] = STATE_PENDING;

		// stepTimers holds 0 for idle, 1 for running and 2 for paused. stepReductions is the
		// completed percentage, and 100 or more means the step is done. Every branch combines
		// selection, timer code and progress, so at most one can match.
		if (position != MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 0 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_PENDING;
		}
		else if (position != MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 1 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_RUNNING; //non-selected row
		}
		else if (position == MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 0 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_FINISHED;
		}
		else if (position == MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 2 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_LAUNCHED;
		}
		else if (position == MethodFragment.selectedStep &&
				MethodFragment.stepReductions[position] >= 100) {
			MethodFragment.stepFlags[position] = STATE_SKIPPED;
		}
		else if (position != MethodFragment.selectedStep &&
				MethodFragment.stepReductions[position] >= 100) {
			MethodFragment.stepFlags[position] = STATE_EMPTY;
		}
		else if (position == MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 1 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_PAUSED;
		}
		else if (position != MethodFragment.selectedStep &&
				MethodFragment.stepTimers[position] == 2 &&
				MethodFragment.stepReductions[position] < 100) {
			MethodFragment.stepFlags[position] = STATE_RESTARTED;
		}
		return MethodFragment.stepFlags[position];
	}

	/**
	 * Sets every row back to "not animating" so startRotateAnimation may start the icon again on
	 * the next bind.
	 */
	public void resetAnimationStates() {
		for (int i = 0; i < 15; i++) {
			animationStates[i] = 100;
		}
	}

	/**
	 * apply the current state to the DONE, SKIP and PLAY/PAUSE buttons and to the status icons
	 *
	 * @sa getView() for updated state
	 */
	public void applyStateToButtons(int state, StepViewHolder viewHolder) {

		//updateImage status icons
		if (state == STATE_FINISHED) {
			// Recycled rows keep whatever the previous state left, so each branch sets every
			// button and icon its state needs.
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha(1f);
			viewHolder.playButton.setClickable(true);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
		}
		else if (state == STATE_LAUNCHED) {
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha(1f);
			viewHolder.playButton.setClickable(true);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.VISIBLE);
		}
		else if (state == STATE_PAUSED) {
			viewHolder.playButton.setVisibility(View.INVISIBLE);
			viewHolder.pauseButton.setVisibility(View.VISIBLE);
			viewHolder.pauseButton.setAlpha(1f);
			viewHolder.pauseButton.setClickable(true);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.VISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
		}
		else if (state == STATE_RESTARTED) {
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha((float) 0.2);
			viewHolder.playButton.setClickable(false);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.VISIBLE);
			viewHolder.skipStatusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		else if (state == STATE_PENDING) {
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha((float) 0.2);
			viewHolder.playButton.setClickable(false);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.skipStatusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		else if (state == STATE_RUNNING) {
			viewHolder.playButton.setVisibility(View.INVISIBLE);
			viewHolder.pauseButton.setVisibility(View.VISIBLE);
			viewHolder.pauseButton.setAlpha((float) 0.2);
			viewHolder.pauseButton.setClickable(false);
			viewHolder.doneStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.VISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.skipStatusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		else if (state == STATE_SKIPPED) {
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha(1f);
			viewHolder.playButton.setClickable(true);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.VISIBLE);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.skipStatusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		else if (state == STATE_EMPTY) {
			viewHolder.playButton.setVisibility(View.VISIBLE);
			viewHolder.playButton.setAlpha((float) 0.1);
			viewHolder.playButton.setClickable(false);
			viewHolder.pauseButton.setVisibility(View.INVISIBLE);
			viewHolder.doneStatusIcon.setVisibility(View.VISIBLE);
			viewHolder.doneStatusIcon.setClickable(false);
			viewHolder.launchedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.pausedStatusIcon.setVisibility(View.INVISIBLE);
			viewHolder.skipStatusIcon.setVisibility(View.INVISIBLE);
			return;
		}
		else {
			// An unknown state changes nothing and leaves the views as the previous bind set them.
			return;
		}
		// Reached only by the branches that do not return.
		viewHolder.skipStatusIcon
				.setVisibility(View.VISIBLE); //FINISHED, LAUNCHED and PAUSED
	}

	/**
	 * mark the selected step and all previous steps as done
	 * cancel the timer if it runs on the selected step
	 * move the selection to the next undone step
	 * recompute the ingredient weights
	 *
	 * @sa getView() for SKIP button set up
	 */
	public void onSkipClicked(View v, StepViewHolder viewHolder) {

		System.out.println(">>> SKIP BUTTON CLICKED = " + Integer.toString(MethodFragment.selectedStep));

		// The loop below does the same for every step up to the selected one, so skipping also
		// completes all earlier steps.
		MethodFragment.stepReductions[MethodFragment.selectedStep] = 100;

		//mark all steps up to the selected one as done:
		for (int k = 0; k <= MethodFragment.selectedStep; k++) {
			MethodFragment.stepReductions[k] = 100;
			MethodFragment.stepTimers[k] = 0;
		}
		//stop the launched icon rotating:
		viewHolder.launchedStatusIcon.clearAnimation();
		MethodStepAdapter.globalTimerStatus = 300;

		//Update the TIMER label in the Bottom Navigation tab (see also onStartClicked())
		BreadActivity breadActivityRef = (BreadActivity) getContext();
		// Requires the adapter's context to be a BreadActivity, or the cast throws
		// ClassCastException.
		breadActivityRef.updateMethodTabTitle();

		//Cancel the remaining timing for the current step
		if (MethodFragment.timer != null) {
			// A timer running on another step keeps running after this skip.
			if (MethodFragment.selectedStep == MethodFragment.runningStep) {
				System.out.println("CANCEL THE TIMER following SKIP button click on the step where timer is active");
				MethodFragment.timer.cancel();
				MethodFragment.timer = null; //cancel timer
			}
		}

		//Move to next step
		if (MethodFragment.selectedStep < MethodFragment.maxStepIndex) {
			// Example: selected 2, maxStepIndex 5, stepReductions[3] = 100 and [4] = 0 gives
			// selection 4. If no later step is undone, the selection stays where it was.
			int freeze = MethodFragment.selectedStep;
			//move to the next undone step
			for (int i = freeze + 1; i <= MethodFragment.maxStepIndex; i++) {
				if (MethodFragment.stepReductions[i] < 100) {
					MethodFragment.selectedStep = i;
					// Ends the loop after the first undone step is found.
					i = MethodFragment.maxStepIndex;
				}
			}
		} else {
			// Only on the last step. The selection does not move.
			SnackbarHelper.showWarning(v, getContext(), context.getResources().getString(R.string.warning_last_step_reached));
		}

		//notify method adapter that computation has been done
		System.out.println("Method notify on SKIP, step selected = " + MethodFragment.selectedStep);
		MethodFragment.stepAdapter.notifyDataSetChanged();

		//recompute ingredient weights
		methodFragment.computeWeight(BreadFragment.computeMode);
	}

	/**
	 * initialize the countdown timer object with the value of the expected duration of the selected step.
	 * Pass the already elapsed part (if any) of that step to the timer as an offset (Millis) argument
	 *
	 * @sa updateTimeLabels() for label updating
	 * @sa computeStepState() for state flag management
	 */
	public void onStartClicked(final StepViewHolder viewHolder) {
		// Read before runningStep is overwritten below, so the previously running step can be
		// marked paused (2).
		int previousRunningStep = MethodFragment.runningStep;
		int freezeStep = MethodFragment.selectedStep;
		HomeFragment.unusedFlag = true;
		long restartOffsetMs = 0;
		// Duration in milliseconds. Example: 40 minutes gives 2,400,000 ms.
		long durationMs = MethodFragment.cards.get(freezeStep).getDurationMinutes() * 60 * 1000;

		// Only a partly done step resumes with an offset. Progress of 0 or 100 starts the full
		// duration again.
		if (MethodFragment.stepReductions[freezeStep] > 0
				&& MethodFragment.stepReductions[freezeStep] < 100) {

			System.out.println("Re-start at the previous time (old): "
					+ Long.toString(durationMs) + " ms");

			// Elapsed part of the step. Example: 2,400,000 ms at 25 percent gives an offset of
			// 600,000 ms.
			restartOffsetMs = ((long) (durationMs
					* MethodFragment.stepReductions[freezeStep] / 100));
			System.out.println("Re-start at the previous time (offset): "
					+ Long.toString(restartOffsetMs) + " ms");

			if (MethodFragment.timer != null) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Cancel the timer following START button click with an OFFSET");
				MethodFragment.stepTimers[previousRunningStep] = 2; // reset the TIMER STATE
				MethodFragment.timer.cancel();
				MethodFragment.timer = null;
			}
		} else {
			// default, non-restarted case
			if (MethodFragment.timer != null) {
				System.out
						.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Cancel the timer following START button click (no OFFSET)");
				MethodFragment.stepTimers[previousRunningStep] = 2; // reset the TIMER STATE
				MethodFragment.timer.cancel();
				MethodFragment.timer = null;
			}
		}

		// Tick interval of one second. The rotate animation also derives its duration from this
		// value.
		MethodFragment.timerIntervalMillis = 1000;

		//initiate counter for a PLAY
		MethodFragment.stepTimers[freezeStep] = 1;
		MethodFragment.runningStep = freezeStep;
		// The previous timer has been cancelled in both branches above, so only one timer exists
		// at a time.
		MethodFragment.timer = new StepCountDownTimer(durationMs, MethodFragment.timerIntervalMillis, restartOffsetMs, getContext());

		//start timer
		MethodFragment.timer.start();

		// set the  timer listener
		if (MethodFragment.timer != null) {
			System.out.println("<><> MethodFragment.myCountDownTimer.setListener set up");

			//Called on each tick of the timer
			MethodFragment.timer.addListener(new StepCountDownTimer.StepListener() {

				@Override
				public void onStepChanged() {
					//Enter here only if timer is running

					double updatedDuration = 0;
					double totalDuration = 0;

					System.out.println("<><> Update Display onMinuteTick from RecipeStepAdapter");

					//update the remaining durations of the steps
					for (int i = 0; i <= MethodFragment.maxStepIndex; i++) {
						// Remaining duration of each step. Example: raw value 2.0 at 25 percent
						// progress gives 1.5. Cards must hold at least maxStepIndex + 1 entries.
						updatedDuration = MethodFragment.cards.get(i).getRawValue() * (100 - MethodFragment.stepReductions[i]) / 100;
						MethodFragment.stepDurations[i] = updatedDuration;
						totalDuration += updatedDuration;
					}

					// The sum is formatted as hours, so step durations are in hours.
					MethodFragment.breadSelectionText.setText(UnitsHelper.formatDurationHours(totalDuration));
				}
			});
			MethodFragment.timer.addListener(methodFragment);
		}

		globalTimerStatus = 100;

		//Update the TIMER label in the Bottom Navigation tab
		BreadActivity breadActivityRef = (BreadActivity) getContext();
		breadActivityRef.updateMethodTabTitle();
	}

	/**
	 * trigger the timer image to start and stop rotating (animation)
	 */

	void startRotateAnimation(StepViewHolder viewHolder, final int position) {

		// Only a running step (timer code 1) rotates. Every other state stops the icon.
		if (MethodFragment.stepTimers[position] == 1) {
			if (rotateAnimation == null) {
				rotateAnimation = AnimationUtils.loadAnimation(
						MethodStepAdapter.this.context, R.anim.anime_rotate);
			}
			// Does not restart an animation already running on this row, so redraws do not reset
			// the rotation. With the 1000 ms tick, one turn lasts 3000 ms.
			if (animationStates[position] == 100) {
				rotateAnimation.setDuration(3*MethodFragment.timerIntervalMillis);
				viewHolder.launchedStatusIcon.startAnimation(rotateAnimation);
			}

			// Listen for the rotate animator
			rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation arg0) {
					animationStates[position] = 0; // Started
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					animationStates[position] = 100; // Ended
				}
			});
		} else {
			viewHolder.launchedStatusIcon.clearAnimation(); // Clear rotation of the launch icon
		}
	}

	/**
	 * Compute the start and end times of a step and set them on the time labels
	 */
	void updateTimeLabels(int position, StepViewHolder viewHolder) {

		// Idle rows are chained, so each row starts where the previous one ends. This relies on
		// row position - 1 having been bound first. If it has not, the labels keep their old
		// values.
		if (MethodFragment.stepTimers[position] == 0 && MethodFragment.stepReductions[position] < 100) {
			// The first idle row starts now. Durations are in hours, so 0.75 adds 45 minutes, for
			// example 10:00 to 10:45.
			if (position == 0) {
				//set startTime of first row
				MethodStepAdapter.startCalendars[position] = Calendar.getInstance();
				MethodStepAdapter.endCalendars[position] = (Calendar) startCalendars[position].clone();
				endCalendars[position].add(Calendar.MINUTE, (int) Math.round(MethodFragment.stepDurations[position] * 60));
			}
			else {
				//start where the previous step ends
				if (endCalendars[position - 1] != null) {
					startCalendars[position] = (Calendar) endCalendars[position - 1].clone();
					endCalendars[position] = (Calendar) startCalendars[position].clone();
					endCalendars[position].add(Calendar.MINUTE,
							(int) Math.round(MethodFragment.stepDurations[position] * 60));
				}
			}
		}
		// paused row: end time counted from now
		else if (MethodFragment.stepTimers[position] == 2 && MethodFragment.stepReductions[position] < 100) {
				// Paused and running rows keep their start time and end at now plus the remaining
				// duration.
				startCalendars[position] = (Calendar) startCalendars[position].clone();
				MethodStepAdapter.endCalendars[position] = Calendar.getInstance();
				endCalendars[position].add(Calendar.MINUTE,
						(int) Math.round(MethodFragment.stepDurations[position] * 60));
		}
		// running row: end time counted from now
		else if (MethodFragment.stepTimers[position] == 1 && MethodFragment.stepReductions[position] < 100) {
			startCalendars[position] = (Calendar) startCalendars[position].clone();
			endCalendars[position] = Calendar.getInstance();
			endCalendars[position].add(Calendar.MINUTE,
					(int) Math.round(MethodFragment.stepDurations[position] * 60));
		}
		else if (MethodFragment.stepTimers[position] == 1 &&
				MethodFragment.stepReductions[position] >= 100) {
				startCalendars[position] = (Calendar) startCalendars[position].clone();
				endCalendars[position] = (Calendar) endCalendars[position].clone();
		}

		// 24-hour clock in the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");

		String start = "NULL";
		String end = "NULL";
		// A row with no start time yet shows "NULL" for both labels.
		if (MethodStepAdapter.startCalendars[position] != null) {
			start = formatter.format(MethodStepAdapter.startCalendars[position].getTime());
			end = formatter.format((endCalendars[position]).getTime());
		}
		viewHolder.startTimeText.setText(start);
		viewHolder.endTimeText.setText(end);
	}

	/**
	 * pause the selected step and cancel the running timer
	 *
	 * @sa getView() for PAUSE button setting
	 * @sa onStartClicked() for RESUME action (launch timer)
	 */
	public void onPauseClicked(StepViewHolder viewHolder) {

		// Indexes by the adapter's own selectedStep, which is the row last bound as selected in
		// getView, not MethodFragment.selectedStep.
		System.out.println(">>> PAUSE BUTTON CLICKED = " + Integer.toString(MethodFragment.selectedStep));
		System.out.println("TIMER_ACTIVE_STEP = " + Integer.toString(MethodFragment.runningStep));

		//reset the TIMER STATE
		MethodFragment.stepTimers[selectedStep] = 2;
		viewHolder.launchedStatusIcon.clearAnimation(); // Clear rotation of the launch icon

		//Update the TIMER label in the Bottom Navigation tab (see also onStartClicked())
		globalTimerStatus = 200;
		BreadActivity breadActivityRef = (BreadActivity) getContext();
		breadActivityRef.updateMethodTabTitle();

		//Cancel the remaining timing while recipe step is paused
		if (MethodFragment.timer != null) {
			// Cancelled regardless of which step the timer runs on.
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> Cancel the timer following PAUSE button click");
			MethodFragment.timer.cancel();
			MethodFragment.timer = null; //cancel timer
		}

		MethodFragment.stepAdapter.notifyDataSetChanged();
	}

	/**
	 * reset the progress and the timer state of the selected step
	 *
	 * @sa getView() for DONE button
	 */
	public void onEmptySkipClicked(StepViewHolder viewHolder) {

		System.out.println(">>> EMPTY SKIP BUTTON CLICKED = " + Integer.toString(MethodFragment.selectedStep));

		// Progress goes back to 0 and the timer to idle, so on the next bind the selected row
		// shows the state it had before it was started. Only the selected step is reset, not the
		// earlier steps a skip completed.
		MethodFragment.stepReductions[selectedStep] = 0; //cancel contributions
		MethodFragment.stepTimers[selectedStep] = 0; // reset the TIMER STATE

		//stop the launched icon rotating:
		viewHolder.launchedStatusIcon.clearAnimation(); // Clear rotation of the launch icon
		MethodStepAdapter.globalTimerStatus = 300;

		//Update the TIMER label in the Bottom Navigation tab (see also onStartClicked())
		BreadActivity breadActivityRef = (BreadActivity) getContext();
		breadActivityRef.updateMethodTabTitle();

		MethodFragment.stepAdapter.notifyDataSetChanged();
	}

	/**
	 * identifies all elements of the graphical structure of a row
	 * then provide the structure with values (texts, bitmap) according to the current context
	 * (progress, user selection) for the current step
	 *
	 * @sa computeStepState() for state flag update
	 * @sa applyStateToButtons() for button state update
	 */

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		StepViewHolder viewHolder; // View lookup cache
		View rowView;

		//Compute the card size here:
		int addedHeight = (int)context.getResources().getDimension(R.dimen.all_fragment_footer_height);
		// Fits about seven rows in the space left by the image and the footer, with a floor of 90
		// dp. Example: 1920 - 600 - 168 = 1152, and 1152 / 7 = 164 px. On a density of 3 the floor
		// of 270 px applies.
		rowHeight = (BreadActivity.screenHeightPx - MethodFragment.imageHeight - addedHeight) / 7;
		if (rowHeight < context.getResources().getDisplayMetrics().density * 90) {
			rowHeight = (int) (context.getResources().getDisplayMetrics().density * 90);
		}
		rowHeightCopy = rowHeight;

		if (convertView == null) {
			// New rows get their holder stored as the view tag, which the recycled branch below
			// reads back.
			rowView = LayoutInflater.from(getContext()).inflate(R.layout.list_view_method_item, parent, false);

			//set each row width to 100%
			rowView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));

			//call class constructor
			viewHolder = new StepViewHolder(rowView);

			appearAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.anime_appear_zoom_rotate);

			//implement the listener
			appearAnimation.setAnimationListener(this);

		}
		else {
			viewHolder = (StepViewHolder) convertView.getTag();
			rowView = convertView;
		}

		// Recycled holders are rebound to the row being drawn.
		viewHolder.position = position;

		//Lookup view for data population
		FermentationStep card = steps.get(position);

		// Populate the card data into template view using the data object
		viewHolder.cardView.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, rowHeightCopy));

		viewHolder.ingredientImage.setImageResource(card.getIndex());
		viewHolder.titleText.setText(card.getDescription());

		//base timer data
		viewHolder.completionTimeText.setText(card.formatValue()); // set for all states

		//Applies STATE to buttons AND icons
		applyStateToButtons(computeStepState(position), viewHolder);

		//start and end time labels
		updateTimeLabels(position, viewHolder);

		//handles animation state
		startRotateAnimation(viewHolder, position);

		///////////////////////////////////////////////////////////////////////////
		//      SHOWCASE PRESENTATIONS
		///////////////////////////////////////////////////////////////////////////

		//prepare the showcase targets on the first row
		if (position == 0) {
			// Targets are taken from row 0's views each time that row is bound. The help and pause
			// targets are the same play button.
			resetShowcaseTarget = new ViewTarget(viewHolder.skipStatusIcon);
			pauseShowcaseTarget = new ViewTarget(viewHolder.playButton);
			helpShowcaseTarget = new ViewTarget(viewHolder.playButton);
			startShowcaseTarget = Target.NONE;
		}

		// Click handlers are attached only while a row is the selected one. They act on
		// MethodFragment's selected step rather than this row's position. setOnClickListener also
		// makes each view clickable again after applyStateToButtons.
		if (position == MethodFragment.selectedStep) {
			//change background of selected step
			viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.app_ultra_light));

			selectedStep = position;

			viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onStartClicked(viewHolder);
					resetAnimationStates();// Reset animations so they can be re-run

					// Clearing the flag makes this help appear once for each time the flag is set.
					if ((position == 0) && BreadActivity.pauseHelpPending) {
						BreadActivity.pauseHelpPending = false;
						System.out.println("FRED MethodFragment OnCreateView launch timed, target = PAUSE");

						Handler handler = new Handler();

						// Delayed so the help appears after the row has been redrawn in its new
						// state.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								System.out.println("FRED Handler().postDelayed PAUSE");

								TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
								paint.setColor(getContext().getResources().getColor(R.color.app_color_SHOWCASE_Text));
								paint.setTextSize(getContext().getResources().getDimension(R.dimen.showcase_size));

								ShowcaseView showcaseView = new ShowcaseView.Builder(activity).withMaterialShowcase().setTarget(helpShowcaseTarget).withMaterialShowcase().setContentTextPaint(paint).setContentText(getContext().getResources().getString(R.string.help_method_pause)).setStyle(R.style.BreadRecipedShowcaseTheme).hideOnTouchOutside().build();
								showcaseView.setButtonText(activity.getResources().getString(R.string.help_dismiss_button_title));

								int margin = ((int) context.getResources().getDimension(R.dimen.button_margin));

								//place the button at the bottom left, with margins
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(margin/*left*/, margin/*top*/, margin/*right*/, margin/*bottom*/);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								showcaseView.setButtonPosition(layoutParams);

								showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
								showcaseView.show();

							}
						}, BreadActivity.showcaseDelayMediumMs);
					}
				}
			});

			viewHolder.doneStatusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onEmptySkipClicked(viewHolder);
				}
			});

			viewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onPauseClicked(viewHolder);
				}
			});

			viewHolder.skipStatusIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onSkipClicked(v, viewHolder);

					// Tests the row that was clicked, even though the skip has already moved the
					// selection.
					if ((position == 0) && BreadActivity.resetHelpPending) {
						BreadActivity.resetHelpPending = false;
						System.out.println("FRED MethodFragment OnCreateView launch timed, target = PAUSE");

						Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								System.out.println("FRED Handler().postDelayed PAUSE");

								TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
								paint.setColor(getContext().getResources().getColor(R.color.app_color_SHOWCASE_Text));
								paint.setTextSize(getContext().getResources().getDimension(R.dimen.showcase_size));

								ShowcaseView showcaseView = new ShowcaseView.Builder(activity).withMaterialShowcase().setTarget(resetShowcaseTarget).withMaterialShowcase().setContentTextPaint(paint).setContentText(getContext().getResources().getString(R.string.help_method_reset)).setStyle(R.style.BreadRecipedShowcaseTheme).hideOnTouchOutside().build();
								showcaseView.setButtonText(activity.getResources().getString(R.string.help_dismiss_button_title));

								int margin = ((int) context.getResources().getDimension(R.dimen.button_margin));

								//place the button at the bottom left, with margins
								RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								layoutParams.setMargins(margin/*left*/, margin/*top*/, margin/*right*/, margin/*bottom*/);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
								layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
								showcaseView.setButtonPosition(layoutParams);

								showcaseView.forceTextPosition(ShowcaseView.BELOW_SHOWCASE);
								showcaseView.show();

							}
						}, BreadActivity.showcaseDelayMediumMs);
					}
				}
			});

			viewHolder.titleText.setTypeface(null, Typeface.BOLD);

			//font color of start and end times:
			viewHolder.startTimeText.setTextColor(context.getResources().getColor(R.color.app_black));
			viewHolder.endTimeText.setTextColor(context.getResources().getColor(R.color.app_black));
			viewHolder.arrowText.setTextColor(context.getResources().getColor(R.color.app_black));

			// An idle selected step shows its full duration. A started or paused one shows the
			// remaining time for this position.
			if (MethodFragment.stepTimers[position] == 0) {
				viewHolder.remainingTimeText.setVisibility(View.VISIBLE);
				viewHolder.remainingTimeText.setText(card.formatValue());
			}
			else {
				viewHolder.remainingTimeText.setVisibility(View.VISIBLE);
				viewHolder.remainingTimeText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_Primary));
				viewHolder.remainingTimeText.setText(card.formatLossAt(position));
			}

			//progress bar shows the completed percentage of the step
			viewHolder.timingProgressBar.setProgress((int) Math.round(MethodFragment.stepReductions[position]));

		}
		else {
			viewHolder.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.app_white));
			viewHolder.titleText.setTypeface(null, Typeface.NORMAL);

			viewHolder.timingProgressBar.setProgress((int) Math.round(MethodFragment.stepReductions[position]));

			// Non-selected rows show remaining time only while partly done.
			if (MethodFragment.stepReductions[position] > 0 &&
					MethodFragment.stepReductions[position] < 100) {
					viewHolder.remainingTimeText.setVisibility(View.VISIBLE);

					if (MethodFragment.stepTimers[position] == 1) {
						viewHolder.remainingTimeText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_Primary));
					}
					else {
						viewHolder.remainingTimeText.setTextColor(context.getResources().getColor(R.color.app_black));
					}
					viewHolder.remainingTimeText.setText(card.formatLossAt(position));
				}
			else {
					viewHolder.remainingTimeText.setTextColor(context.getResources().getColor(R.color.app_black));
					viewHolder.remainingTimeText.setText(card.formatValue());
				}
		}

		//finished step
		if (MethodFragment.stepReductions[position] >= 100) {
				// Placed after both branches so the grey colours of a finished step override those
				// set above.
				viewHolder.remainingTimeText.setVisibility(View.VISIBLE);
				viewHolder.remainingTimeText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_GreySeparator));
				viewHolder.remainingTimeText.setText(card.formatValue());
				viewHolder.startTimeText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_GreySeparator));
				viewHolder.endTimeText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_GreySeparator));
				viewHolder.arrowText.setTextColor(context.getResources().getColor(R.color.app_color_BASIC_GreySeparator));
		}

		// Return the completed view to render on screen
		return rowView;
	}

	/**
	 * Listener for appearAnimation. No action is taken on any event.
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
