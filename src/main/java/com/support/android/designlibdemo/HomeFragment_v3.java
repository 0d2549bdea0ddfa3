/*
 * Drives the home screen: a grid of recipe cubes, with built-in entries pinned first and user
 * breads and starters after them, plus in-app purchase and review handling. onCreateView restores
 * the cube collection, wraps it in the shared static cubeAdapter and attaches a drag helper for
 * long-press selection and reordering. Taps reach onCubeClick, which opens a picker, creates a
 * cube or switches to one through selectCube; picker results return by request code to
 * onActivityResult. Billing is a chain: onResume connects, a successful setup queries product
 * details, then the purchase history, which grants paid features. onAttach must run first, since
 * almost everything reads the fields it sets.
 */
package com.support.android.designlibdemo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.transition.Slide;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.tost.gilles.frenchbreadrecipemaker.R;

import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import config.AppConfig;
import config.DebugConfig;
import cubes.Cube;
import cubes.CubeAdapter;
import cubes.CubeClickListener;
import cubes.CubeCollectionManager;
import cubes.CubeDataManager;
import cubes.IngredientCollectionManager;
import cubes.RecipeListManager;
import dialogs.BreadTypeDialog;
import dialogs.CustomBreadDialog;
import dialogs.HelpDialog;
import dialogs.MessageHelper;
import fragments.BaseFragment;
import prefs.PreferenceStore;
import recipes.RecipeLoader;
import recipes.ShapeHelper;
import utils.Analytics;
import utils.FeatureManager;
import utils.Logger;
import utils.PurchaseLauncher;

/**
 * Home
 * Customized display based on previous actions from the users : last saved bread & last created bread /starter
 * when bread timers are running, proposing to cancel them before switching to another cube
 */
public class HomeFragment_v3 extends BaseFragment implements CubeClickListener, Animation.AnimationListener, View.OnClickListener, PurchasesUpdatedListener
{
    /**
     * Adapter position of the cube most recently picked up or released by a drag or long press; -1
     * means none yet. onSelectedChanged and clearView first copy the old value into
     * lastSelectedPosition, then store the new one here.
     */
    public static int selectedPosition = -1;
    /**
     * Previous value of selectedPosition. The drag callbacks redraw this position through
     * notifyItemChanged when another cube still holds the selection at the start or end of a
     * gesture.
     */
    public static int lastSelectedPosition = -1;
    /**
     * Shared adapter over CubeCollectionManager's cube list, created in onCreateView. Every notify
     * call in this class goes through it, so it must exist before any click, drag or menu callback
     * runs.
     */
    public static CubeAdapter cubeAdapter;
    /**
     * Static bottom action bar for the selected cube, found in onCreateView;
     * setBottomNavVisibility slides it in and out.
     */
    public static BottomNavigationView bottomNavigation = null;
    public static boolean dataChanged = false;
    View rootView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Extra decoration whose onDraw only delegates to the default drawing; onCreateView adds it
     * after the spacing decoration.
     */
    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration()
    {
        @Override
        public void onDraw(Canvas outerCanvas, RecyclerView parent, RecyclerView.State state)
        {
            super.onDraw(outerCanvas, parent, state);
        }
    };

    /**
     * Static billing client, rebuilt on each onResume by connectBillingClient and ended in
     * onDestroyView. The query methods and purchase handlers read it directly, so they assume a
     * connection was started first.
     */
    public static BillingClient billingClient = null;
    /**
     * Replaced by the package versionName in onCreateView and shown as "Version ..." in the debug
     * area by updateInAppPurchaseDisplay.
     */
    public static String appVersion = "-/-";
    /**
     * Reset to false in onDestroyView and only logged in onCreateView.
     */
    public static boolean animationLaunchedOnce = false;
    public static float minAlpha = 0.25f;
    public static float maxAlpha = 1f;
    /**
     * Starts true and is set to false once a bread has been initialized from either picker result
     * in onActivityResult.
     */
    public static boolean initialBreadFlag = true;
    /**
     * First product detail returned by querySkuDetails; it stays null when that query fails or
     * returns an empty list.
     */
    public static SkuDetails skuDetails = null;
    TextView debugDataText = null;
    TextView versionText = null;
    TextView inAppStatusText = null;
    TextView inAppButtonText = null;
    LinearLayout inAppButtonLayout = null;
    /**
     * Static paid flag read by isAllFeaturesUnlocked. The purchase handlers set it to true only
     * when BreadActivity.legacyPaidVersion is false, and nothing in this class sets it back to
     * false.
     */
    public static Boolean isPaidVersion = false;
    /**
     * Raised in launchBreadStarterDisplay just before the bread or starter tab is selected.
     */
    public static Boolean tabChangeRequested = false;
    /**
     * 85% of the screen size, computed in onStart; for a screen 1080 pixels wide, globalWidth is
     * (int)(1080 * 0.85) = 918.
     */
    public static int globalWidth = 0;
    public static int globalHeight = 0;
    private RecyclerView recyclerView;
    /**
     * Original alpha of the cube being dragged. -1 is the "nothing saved" sentinel, so
     * onSelectedChanged saves the alpha only once per gesture, and clearView restores it and
     * resets the sentinel to -1.
     */
    float savedAlpha = -1;
    /**
     * True when the current gesture actually swapped cubes in onMove. clearView uses it to tell a
     * drag from a plain long press; only a plain long press toggles the selection.
     */
    boolean cubeHasMoved = false;
    /**
     * Host activity cast in onAttach; onAttach throws if the host does not implement this
     * interface.
     */
    private FragmentInteractionListener listener;
    /**
     * Set in onAttach. Almost every method reads context, activity or thisFragment without its own
     * check, so those methods are only usable while the fragment is attached.
     */
    public Context context = null;
    public Fragment thisFragment = null;
    public FragmentActivity activity = null;

    /**
     * Drawable for the active cube, loaded in onCreateView; clearView puts it back on an active
     * cube after the drag highlight.
     */
    public Drawable activeCubeBackground = null;
    // Launch the bread type selection
    BreadTypeDialog breadTypeDialog = null;
    // Launch the bread three some selection
    CustomBreadDialog customBreadDialog = null;
    // Review manager
    public ReviewManager reviewManager = null;
    /**
     * Result of the review request started in onCreateView, stored by onReviewInitialized.
     */
    public ReviewInfo reviewInfo = null;

    // ITEM TOUCH Helper - select OR MOVE the cubes
    ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {
        // Called with a non-null holder when a drag or long press picks up a cube, and again with
        // a null holder when the gesture ends. Only the pick-up case does work here; the release
        // work is done in clearView. The picked cube is scaled to 1.2, dimmed to 0.5 alpha and
        // given the moving background.
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState)
        {
            super.onSelectedChanged(viewHolder, actionState);
            //
            if (viewHolder != null)
            {
                Logger.log("Home fragment - onSelectedChanged - ActionState = " + String.valueOf(actionState), 200);
                // The collection state is refreshed before and after the changes, so
                // hasSelectedCube reflects the latest selection flags.
                CubeCollectionManager.getInstance().updateCollectionState();
                // Make sure that only one is selected
                if(CubeCollectionManager.getInstance().hasSelectedCube() == true)
                {
                    Logger.log("Home fragment - onSelectedChanged - One cube still selected = " + String.valueOf(lastSelectedPosition), 200);
                    // There is one cube still being selected - and user has decided to move an new one
                    // then Cancel the selected previous one in order to avoid modification of position index in the buttons and the Cube collection manager
                    cubeAdapter.notifyItemChanged(lastSelectedPosition);
                }
                Resources res = context.getResources();
                Drawable selectedCubePictureDrawable =  ResourcesCompat.getDrawable(res, R.drawable.shape_cardview_rounded_moving_cube, null);
                //Save the alpha parameter
                if (savedAlpha < 0)
                {
                    // Saved only while the sentinel is negative, so a second call during the same
                    // gesture does not overwrite the real alpha with 0.5.
                    savedAlpha = viewHolder.itemView.getAlpha();
                }
                //Ok now we can really select the Cube
                viewHolder.itemView.setAlpha(0.5f);
                viewHolder.itemView.setScaleY(1.2f);
                viewHolder.itemView.setScaleX(1.2f);
                viewHolder.itemView.setBackground(selectedCubePictureDrawable);
                // Example: if cube 6 was picked last and cube 8 is picked now,
                // lastSelectedPosition becomes 6 and selectedPosition becomes 8.
                int position = viewHolder.getAdapterPosition();
                lastSelectedPosition = selectedPosition;
                selectedPosition = position;
                Logger.log("Home fragment - onSelectedChanged - Save last selected position = " + String.valueOf(lastSelectedPosition), 200);

                // The delete button sits inside the cube's card, so the card is fetched from the
                // layout manager by position before the button can be found.
                View v = recyclerView.getLayoutManager().findViewByPosition(position);
                View fabDelete = v.findViewById(R.id.removeCubeImageButtonDelete);
                if (fabDelete != null)
                {
                    // Only user cubes, at or after the fixed cube count, react here; the built-in
                    // cubes at lower positions are never selectable.
                    if((position >= CubeCollectionManager.getInstance().getFixedCubeCount()))
                    {
                        // When nothing is selected yet, picking up a cube shows the bar. Picking
                        // up the cube that is already selected hides its delete button and the
                        // bar. Both cases persist the collection.
                        if(cubeAdapter.isSelected(position) == false && CubeCollectionManager.getInstance().hasSelectedCube() == false)
                        {
                            setBottomNavVisibility(View.VISIBLE);

                            CubeCollectionManager.getInstance().persist();
                        }
                        else if(cubeAdapter.isSelected(position) == true)
                        {
                            fabDelete.setVisibility(View.INVISIBLE);
                            setBottomNavVisibility(View.INVISIBLE);
                            CubeCollectionManager.getInstance().persist();
                        }
                    }
                }
            }
            // This also runs for a null holder, so the release notification refreshes the
            // collection state too.
            CubeCollectionManager.getInstance().updateCollectionState();
            Logger.log("Home fragment - onSelectedChanged - position = " + selectedPosition, 200);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction)
        {
            // getMovementFlags returns zero swipe flags, so no swipe can start and this callback
            // only logs.
            Logger.log("Home fragment - onSwiped", 200);
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Called when the gesture ends. It restores the card's look, then toggles the
            // selection of a user cube that was long-pressed without moving: an unselected cube,
            // with nothing else selected, becomes selected and shows its delete button and the
            // bar; a selected cube becomes unselected. After a real drag (cubeHasMoved true) the
            // selection is not changed here.
            super.clearView(recyclerView, viewHolder);
            Logger.log("Home fragment - clearView", 200);

            CubeCollectionManager.getInstance().updateCollectionState();
            if (viewHolder != null)
            {
                // Make sure that only one view is selected (because recyclerView scrolls and the dragCallback stays !!!)
                if(CubeCollectionManager.getInstance().hasSelectedCube() == true)
                {
                    Logger.log("Home fragment - clearView - One cube still selected = " + String.valueOf(lastSelectedPosition), 200);
                    // There is one cube still being selected - and user has decided to move an new one
                    // then Cancel the selected previous one in order to avoid modification of position index in the buttons and the Cube collection manager
                    cubeAdapter.notifyItemChanged(lastSelectedPosition);
                }
                // Restores the alpha saved at pick-up and re-arms the sentinel for the next
                // gesture.
                viewHolder.itemView.setAlpha(savedAlpha);
                savedAlpha = -1;
                viewHolder.itemView.setScaleX(1.0f);
                viewHolder.itemView.setScaleY(1.0f);

                int position = viewHolder.getAdapterPosition();
                lastSelectedPosition = selectedPosition;
                selectedPosition = position;
                Logger.log("Home fragment - clearView - Save last selected position = " + String.valueOf(lastSelectedPosition), 200);

                // Puts back the active-cube background that the moving background replaced, or
                // clears the background for an inactive cube.
                if (cubeAdapter.isActive(position) == true)
                {
                    viewHolder.itemView.setBackground(activeCubeBackground);
                }
                else
                {
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }
                Logger.log("Home fragment - clearView -  Cube Selected = " +  cubeAdapter.isSelected(position) + " / cubeHasMoved = " + cubeHasMoved, 200);
                // After scrolling, the card may no longer be laid out. A null card leaves
                // fabDelete null, and the selection toggle below is then skipped.
                View v = recyclerView.getLayoutManager().findViewByPosition(position);
                View fabDelete = null;
                if(v != null)
                {
                    fabDelete = v.findViewById(R.id.removeCubeImageButtonDelete);
                }

                if (fabDelete != null && position >= CubeCollectionManager.getInstance().getFixedCubeCount())
                {
                    // Example: with nothing selected, cube 6 is long-pressed and released without
                    // moving, so select(6) runs and its delete button and the bar appear. A second
                    // long press on cube 6 takes the next branch and unselects it.
                    if(cubeAdapter.isSelected(position) == false && CubeCollectionManager.getInstance().hasSelectedCube() == false && cubeHasMoved == false)
                    {
                        Logger.log("Home fragment - clearView -  Cube Selected = " + viewHolder.getAdapterPosition(), 200);
                        fabDelete.setVisibility(View.VISIBLE);

                        cubeAdapter.select(viewHolder.getAdapterPosition());
                        setBottomNavVisibility(View.VISIBLE);

                        CubeCollectionManager.getInstance().persist();
                    }
                    else if(cubeAdapter.isSelected(position) == true && cubeHasMoved == false)
                    {
                        fabDelete.setVisibility(View.INVISIBLE);
                        cubeAdapter.unselect(viewHolder.getAdapterPosition());
                        Logger.log("Home fragment - clearView -  Cube Unselected = " + viewHolder.getAdapterPosition(), 200);

                        CubeCollectionManager.getInstance().persist();
                    }
                }
                else if(position < CubeCollectionManager.getInstance().getFixedCubeCount())
                {
                    // Built-in cubes carry no selection, so only the collection is saved for them.
                    CubeCollectionManager.getInstance().persist();
                }
            }
            // Refreshed once more after persisting, so later hasSelectedCube calls see the new
            // selection.
            CubeCollectionManager.getInstance().updateCollectionState();
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder)
        {
            // Positions below the fixed cube count get neither drag nor swipe flags, so the
            // built-in cubes stay pinned at the start of the grid. User cubes get the constant
            // drag mask below and no swipe flags.
            Logger.log("Home fragment - getMovementFlags ", 200);
            // The standard cubes can not be moved
            if (viewHolder.getAdapterPosition() < CubeCollectionManager.getInstance().getFixedCubeCount())
            {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            }
            else
            {
                // Drag flags, then swipe flags
                return ItemTouchHelper.Callback.makeMovementFlags(51, 0);
            }
        }

        @Override
        public boolean isLongPressDragEnabled()
        {
            // ItemTouchHelper polls this before a long press can start a drag, so it also serves
            // as the reset of cubeHasMoved for each new gesture.
            cubeHasMoved = false;
            Logger.log("Home fragment - isLongPressDragEnabled", 200);
            return true;
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target)
        {
            // Called each time the dragged cube passes over another one. A move that touches the
            // built-in zone is reported as handled but changes nothing. Otherwise the cube moves
            // by adjacent swaps: dragging from 5 to 7 swaps (5,6) and then (6,7), so the cube
            // lands at 7 and the cubes that were at 6 and 7 shift back by one. The new id order is
            // saved, the involved cubes are unselected and the adapter is told about the move.
            int from = viewHolder.getAdapterPosition();
            int to = target.getAdapterPosition();
            Logger.log("Home fragment - onMove " + from + "-> " + to, 200);

            // Reset before the swaps, so it is true only when at least one swap ran.
            cubeHasMoved = false;
            // Don't touch the standard cubes
            if(to < CubeCollectionManager.getInstance().getFixedCubeCount() || from < CubeCollectionManager.getInstance().getFixedCubeCount())
            {
                return true;
            }
            // SWAP The item inside the Cube ArrayList
            else if(from < to)
            {
                for(int i = from; i < to; i++)
                {
                    Collections.swap(CubeCollectionManager.getInstance().getCubes(), i, i + 1);
                    cubeHasMoved = true;
                }
            }
            else
            {
                for(int i = from; i > to; i--)
                {
                    Collections.swap(CubeCollectionManager.getInstance().getCubes(), i, i - 1);
                    cubeHasMoved = true;
                }
            }
            // SAVE THE ORDER NOW in the Pref
            PreferenceStore.getInstance().putString("S_BREAD_ID_LIST", CubeCollectionManager.getInstance().getCubeIdList());
            // SAVE THE ordered CUBE COLLECTION
            CubeCollectionManager.getInstance().saveOrder();
            // The moving background is dropped so the cube does not keep the drag highlight at its
            // new slot.
            viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

            Logger.log("Home fragment - onMove - viewHolder position = " + viewHolder.getAdapterPosition(), 200);
            Logger.log("Home fragment - onMove - viewHolder from Position = " + from + " to Position = " + to, 200);
            // Check the one being moved
            cubeAdapter.unselect(viewHolder.getAdapterPosition());

            // Check the one selected
            cubeAdapter.unselect(from);

            // Both end positions are cleared too, so no selection flag stays on a cube whose index
            // just shifted.
            cubeAdapter.unselect(to);

            // The bar is hidden only when no cube in the whole collection is still selected.
            if(!CubeCollectionManager.getInstance().hasSelectedCube())
            {
                setBottomNavVisibility(View.INVISIBLE);
            }
            // Notify the Adapter of the moved view
            cubeAdapter.notifyItemMoved(from, to);
            // Refreshed after the adapter notification so the collection state matches the swapped
            // list.
            CubeCollectionManager.getInstance().updateCollectionState();
            return true;
        }
    };

    // Private creation of a limited number of cubes
    private void createBasicCubes()
    {
        // Adds the built-in cubes that always sit at the start of the grid. setFixedCubeCount sets
        // the boundary that getMovementFlags, onMove and clearView use to keep these cubes pinned
        // and unselectable. Four cubes are always added; a fifth course cube, with a count of 5,
        // is added only when the device language is French. Each cube takes its flag from
        // FeatureManager.isFlagSet(300) and is added with the true argument.
        Logger.log("HomeFragment - createBasicStandardCubes", 200);
        CubeCollectionManager.getInstance().setFixedCubeCount(4);

        CubeCollectionManager.getInstance().addCube(new Cube("id_basic", context.getResources().getString(R.string.home_choice1_description), context.getResources().getString(R.string.home_choice1_detail),"homepage_choice_1", "bread",Boolean.valueOf(FeatureManager.getInstance().isFlagSet(300)), false, true, true), true);
        CubeCollectionManager.getInstance().addCube(new Cube("id_custo", context.getResources().getString(R.string.home_choice2_description), context.getResources().getString(R.string.home_choice2_detail),"homepage_choice_2", "bread",Boolean.valueOf(FeatureManager.getInstance().isFlagSet(300)), false, true, true), true);
        CubeCollectionManager.getInstance().addCube(new Cube("id_advanced", context.getResources().getString(R.string.home_choice3_description), context.getResources().getString(R.string.home_choice3_detail),"homepage_choice_3", "bread",Boolean.valueOf(FeatureManager.getInstance().isFlagSet(300)), false, true, true), true);
        CubeCollectionManager.getInstance().addCube(new Cube("id_starter", context.getResources().getString(R.string.home_choice4_description), context.getResources().getString(R.string.home_choice4_detail), "homepage_choice_4", "starter",Boolean.valueOf(FeatureManager.getInstance().isFlagSet(300)), false, true, true), true);


        if(Locale.getDefault().getLanguage().equals("fr"))
        {
            // The count is raised before the cube is added, so the extra cube also falls inside
            // the pinned zone.
            CubeCollectionManager.getInstance().setFixedCubeCount(5);
            CubeCollectionManager.getInstance().addCube(new Cube("id_course", context.getResources().getString(R.string.home_choice5_description), context.getResources().getString(R.string.home_choice5_detail), "homepage_course", "bread",Boolean.valueOf(FeatureManager.getInstance().isFlagSet(300)), false, true, false), true);
        }
    }

    /**
     * Gives grid items equal gaps. With includeEdge, a spacing of 16 and two columns, column 0
     * gets left 16 and right 8, and column 1 gets left 8 and right 16. The outer edges therefore
     * get the full 16 and the inner gap is 8 + 8 = 16. The first row also gets a top gap, and
     * every item gets a bottom gap.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration
    {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge)
        {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            int position = parent.getChildAdapterPosition(view); // item position
            // The constructor's span count is overwritten from the layout manager on every call,
            // because GridAutofitLayoutManager changes its span count once it knows the width. The
            // cast requires the layout manager to be a GridLayoutManager.
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int column = position % spanCount; // item column
            if (includeEdge)
            {
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                if (position < spanCount)
                { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            }
            else
            {
                // Without edges, the outer sides get 0: with a spacing of 16 and two columns,
                // column 0 gets left 0 and right 8, and column 1 gets left 8 and right 0. Every
                // row after the first gets a top gap.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount)
                {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    /**
     * Converts density-independent pixels using the display density and rounds the result; for
     * example, 8 dp at density 2.0 gives 16 px. It reads context, so it only works after onAttach.
     */
    private int dpToPx(int dp)
    {
        int width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
        return width;
    }

    /**
     * Runs from the acknowledgement callback set up in handlePurchase, after that method has
     * already granted the paid features. It logs the purchase, stores purchase.a() under S_GPA_SKU
     * and, when an activity is attached, unlocks rotation and shows the success message. The
     * acknowledgement result itself is not inspected.
     */
    private void onPurchaseAcknowledged(Purchase purchase, BillingResult flowPurchase) {
        Logger.log("HomeFragment - activateThePurchasedFeatures -> onAcknowledgePurchaseResponse", 200);
        Analytics.get().logPurchase(purchase, "paid_acknowledge_ok"); // Reportin New Purchase!
        PreferenceStore.getInstance().putString("S_GPA_SKU", purchase.a());
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);  // allow screen rotation
            View parentLayout = getView();
            MessageHelper.showSuccess(parentLayout, context, context.getResources().getString(R.string.appPurchaseOK));
        }
    }

    /**
     * Acknowledgement callback for purchases found by the history query; it only logs and does not
     * examine the billing result.
     */
    private static void logAcknowledgeResponse(BillingResult billingResult) {
        Logger.log("HomeFragment - checkAppPurchaseState -> onAcknowledgePurchaseResponse (after first payment)", 200);
    }

    /**
     * Receives the purchase history requested by queryInAppPurchases. On an OK result with a list,
     * it logs every record and then, for each record with the bread_all_features_1 SKU,
     * acknowledges it, grants the paid features, updates the home banner and stores the purchase
     * time and JSON under S_GPA_ORDER_ID. On any other outcome it falls back to the client's
     * cached purchases. Every path ends by redrawing the purchase status and rebuilding the home
     * tab.
     */
    private void handlePurchaseHistory(BillingResult determineResult, List purchasesSKUHistoryList) {
        if (determineResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchasesSKUHistoryList != null) {
            Logger.log("HomeFragment - checkAppPurchaseState - onPurchaseHistoryResponse - Response OK", 200);
            // for each Purchase history found within the purchasesSKUHistoryList :
            for (PurchaseHistoryRecord purchase : (List<PurchaseHistoryRecord>) purchasesSKUHistoryList) {
                // This first pass only logs each record with its purchase time in dd/MM/yyyy
                // kk:mm:ss.SSS format, where kk is the hour from 1 to 24; the grants happen in the
                // second pass.
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss.SSS");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(purchase.getPurchaseTime());
                Logger.log("HomeFragment - checkAppPurchaseState - checkAppPurchaseState - JSON (" + sdf.format(calendar.getTime()) + ") = " + purchase.getOriginalJson(), 200);
            }
            for (PurchaseHistoryRecord purchase : (List<PurchaseHistoryRecord>) purchasesSKUHistoryList) {
                // Null records are skipped, and records with any other SKU are ignored.
                if (purchase != null) {
                    String purchasedSku = purchase.getSku();
                    Logger.log("HomeFragment - checkAppPurchaseState - Check SKU", 200);
                    if (purchasedSku.equals("bread_all_features_1")) {
                        Logger.log("HomeFragment - checkAppPurchaseState - SKU exist", 200);
                        BillingClient batchClient = billingClient;
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult flowPurchase) {
                                logAcknowledgeResponse(flowPurchase);
                            }
                        };
                        // The acknowledgement is sent asynchronously, and the grant below does not
                        // wait for its answer.
                        batchClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                        boolean debugModeActive = DebugConfig.debugMode;
                        Logger.log("HomeFragment - checkAppPurchaseState - Grant Access OK PAID", 200);
                        // Paid access is granted only when the install is not flagged as a legacy
                        // paid version; the banner and the cube paid features are updated either
                        // way.
                        if (BreadActivity.legacyPaidVersion == false) // NOT A PAID LEGACY VERSION
                        {
                            // Grant access to paid features
                            isPaidVersion = true;
                            PreferenceStore.getInstance().putBoolean("B_PRO_VERSION", false);
                            Analytics.from(context).logFlag("checkPaid_OK", "HomeFragment - ", false);
                        }
                        if (getContext() != null) {
                            BreadActivity.bannerManager.updateBanner("HOME", BreadActivity.bannerIcon, R.string.banner_home_header3, BreadActivity.bannerColor, "", getContext(), activity);
                        }
                        // Set all new paid Feature Available
                        CubeCollectionManager.getInstance().setPaidFeatures(true);
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss.SSS");
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(purchase.getPurchaseTime());
                        String date = sdf.format(calendar.getTime());
                        // Stored as "<formatted time> -> <original JSON>".
                        PreferenceStore.getInstance().putString("S_GPA_ORDER_ID", date + " -> " + purchase.getOriginalJson());
                        Logger.log("HomeFragment - checkAppPurchaseState = " + date, 200);
                        Analytics.from(context).logEvent(purchase.getOriginalJson(), true, "HomeFragment - ");
                        Logger.log("HomeFragment - checkAppPurchaseState - App Paid = " + purchase.getOriginalJson(), 200);
                    }
                }
            }
        }
        // NO NETWORK OR OTHER PAYMENT NOT GRANTED BY GOOGLE ACCOUNT SYSTEM
        else {
            // Reached on any non-OK code or a null history list, not only when the device is
            // offline. queryPurchases reads the purchases the billing client already knows, so an
            // owned product can still unlock the app here.
            Logger.log("HomeFragment - checkAppPurchaseState - No Network available!", 200);
            Purchase.PurchasesResult purchaseResultBackup = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchaseResultBackup != null) {
                final List<Purchase> purchasesList_backup = purchaseResultBackup.getPurchasesList();
                Logger.log("HomeFragment - checkAppPurchaseState - purchaseListBackup", 200);
                if (purchasesList_backup != null && purchasesList_backup.size() > 0) {
                    for (Purchase purchase : purchasesList_backup) {
                        // Same grant as on the history path, except that the stored record and the
                        // analytics event use the order id instead of the JSON.
                        if (purchase.getSku().equals("bread_all_features_1")) {
                            if (BreadActivity.legacyPaidVersion == false) {
                                isPaidVersion = true;
                                PreferenceStore.getInstance().putBoolean("B_PRO_VERSION", false);
                            }
                            Analytics.from(context).logFlag("robPaidOK", "HomeFragment - ", false);
                            Logger.log("HomeFragment - checkAppPurchaseState() -> OK PAID", 200);                                      //Reportin Purchase!
                            if (getContext() != null) {
                                BreadActivity.bannerManager.updateBanner("HOME", BreadActivity.bannerIcon, R.string.banner_home_header3, BreadActivity.bannerColor, "", getContext(), activity);
                            }
                            Logger.log("HomeFragment - checkAppPurchaseState - No Network available -> PURCHASED via local cache", 200);
                            // Set all new paid Feature Available
                            CubeCollectionManager.getInstance().setPaidFeatures(true);
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy kk:mm:ss.SSS");
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(purchase.getPurchaseTime());
                            String date = sdf.format(calendar.getTime());
                            PreferenceStore.getInstance().putString("S_GPA_ORDER_ID", date + " -> " + purchase.getOrderId());
                            Logger.log("HomeFragment - checkAppPurchaseState - onPurchaseHistoryResponse (no network backup) = " + date, 200);
                            Analytics.from(context).logEvent(purchase.getOrderId(), true, "HomeFragment - ");
                            Logger.log("HomeFragment - checkAppPurchaseState - onPurchaseHistoryResponse - App Paid (no network backup) = " + purchase.getOrderId(), 200);
                        }
                    }
                } else {
                    // Encodes why the fallback found nothing: +10 when the history list was null
                    // and +1 when the response was not OK. A null list with an error code reports
                    // 11; an error code with a list reports 1.
                    int debugCode = 0;
                    if (purchasesSKUHistoryList == null) debugCode += 10;
                    if (determineResult.getResponseCode() != BillingClient.BillingResponseCode.OK) debugCode += 1;
                    Analytics.get().logValue("PurchaseListBillingResponseCode", debugCode);                                     //Reporting connection states /no network & purchase list null
                    Logger.log("HomeFragment - checkAppPurchaseState - onPurchaseHistoryResponse - local BACKUP - No Network available! => debugCode = " + debugCode, 200);
                }
            }
        }


        // Called on every path, including failures, so the status view always follows
        // isPaidVersion; the true argument also rebuilds the home tab through refreshFragment.
        updateInAppPurchaseDisplay(true);
    }
    /**
     * Logs a completion event containing the first-open date and the time stamp computed in
     * onReviewInitialized. It runs whenever the review flow task completes, since the task result
     * is not checked.
     */
    private void onReviewFlowLaunched(String RevInitIssueInfo, Task<Void> flowTask)
    {
        Analytics.from(context).logEvent("RevOK" + PreferenceStore.getInstance().getString("S_FIRST_OPEN_DATE") + "->" + RevInitIssueInfo, this.isAdded(), "HomeFragment - ");
        Logger.log("HomeFragment - reviewManager -> launchReviewFlow OK", 200);
    }

    /**
     * Completion handler for the review request made in onCreateView; task and reviewInitTask are
     * the same request. The d MMM yy HH time stamp is built first, so both the success and the
     * failure event carry it. On success, the review flow is launched only when an activity is
     * attached and L_APP_NUMBER_TIMES_OPENED is at least 10; with 9 openings nothing is shown and
     * only a log line is written.
     */
    private void onReviewInitialized(Task<ReviewInfo> task, Task<ReviewInfo> reviewInitTask)
    {
        // As the review launch the Google Play store window, it is better to log an info of failure
        String RevInitIssueInfo = "";
        DateFormat dateFormat = new SimpleDateFormat("d MMM yy HH");
        Calendar cal_init = Calendar.getInstance();
        RevInitIssueInfo = dateFormat.format(cal_init.getTime());

        if (reviewInitTask.isSuccessful())
        {
            // We can get the ReviewInfo object
            reviewInfo = reviewInitTask.getResult();
            Logger.log("HomeFragment - reviewManager -> Init OK", 200);
            if (reviewInfo != null)
            {
                Long numberAppOpen = PreferenceStore.getInstance().getLong("L_APP_NUMBER_TIMES_OPENED");
                Logger.debug("HomeFragment - L_APP_NUMBER_TIMES_OPENED = " + numberAppOpen);
                if (activity != null && numberAppOpen >= 10L) // Only after 10 openings of the app
                {
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    String finalRevInitIssueInfo = RevInitIssueInfo;
                    flow.addOnCompleteListener(flowTask -> onReviewFlowLaunched(finalRevInitIssueInfo, flowTask));
                }
                else
                {
                    Logger.log("HomeFragment - reviewManager -> launchReviewFlow NOK - mActivity = null", 200);
                }
            }
            else
            {
                Logger.log("HomeFragment - reviewManager -> launchReviewFlow FAILED - reviewInfo = null", 200);
            }
        }
        else
        {
            Analytics.from(context).logEvent("RevInitNOK " + PreferenceStore.getInstance().getString("S_FIRST_OPEN_DATE") + "->" + RevInitIssueInfo, this.isAdded(), "HomeFragment - ");
            Logger.log("HomeFragment - reviewManager -> init FAILED! => RevInitNOK " + PreferenceStore.getInstance().getString("S_FIRST_OPEN_DATE") + "->" + RevInitIssueInfo + " - Exception = " + task.getException(), 200);
        }
    }

    // Animation BOTTOM NAV Visibility Transition
    private void setBottomNavVisibility(int vibilityMode)
    {
        // Starts a 400 ms slide-from-bottom transition, limited to the navigation bar, on the
        // parent of rootView and then changes the visibility, so the bar animates instead of
        // jumping. rootView is only set at the end of onCreateView, so this must not run before
        // the view exists.
        Transition bottomNavVisibilityTransition = new Slide(Gravity.BOTTOM);
        bottomNavVisibilityTransition.setDuration(400);
        bottomNavVisibilityTransition.addTarget(R.id.navigation_bottom);
        //
        TransitionManager.beginDelayedTransition((ViewGroup) rootView.getParent(), bottomNavVisibilityTransition);
        // And change visibility
        bottomNavigation.setVisibility(vibilityMode);
    }

    /**
     * Handles one purchase delivered by onPurchasesUpdated, acting only on the
     * bread_all_features_1 SKU. In the PURCHASED state it sends an asynchronous acknowledgement,
     * answered in onPurchaseAcknowledged, and then grants the paid features right away without
     * waiting. In the PENDING state it only warns the user. For every purchase, whatever its SKU
     * or state, the purchase display is rebuilt and rotation is unlocked.
     */
    private void handlePurchase(Purchase purchase) {
        Logger.log("HomeFragment - activateThePurchasedFeatures called", 200);
        String sku = purchase.getSku();
        // Grant access to ALL Feature for ALL Fragment
        if (sku.equals("bread_all_features_1")) {
            Logger.log("HomeFragment - activateThePurchasedFeatures ALL FEATURES OK", 200);
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
            {
                // Grant entitlement to the user.
                Logger.log("HomeFragment - activateThePurchasedFeatures -> PURCHASE OK", 200);
                Analytics.get().logPurchase(purchase, "purchase_ok"); // Reportin New Purchase!
                Analytics.from(context).logBillingEvent("Billing_PAY_OK", "HomeFragment - ");

                // Acknowledge the purchase
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult flowPurchase)
                    {
                        onPurchaseAcknowledged(purchase,flowPurchase);

                    }
                };
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                /*
                 * Then grant access to paid features AFTER transaction
                 */
                if (BreadActivity.legacyPaidVersion == false) // NOT A PAID LEGACY VERSION
                {
                    // Grant access to paid features
                    isPaidVersion = true;
                    PreferenceStore.getInstance().putBoolean("B_PRO_VERSION", false);
                    Analytics.from(context).logFlag("ackPaid_OK", "HomeFragment - ", false);
                }
                Logger.log("HomeFragment - activateThePurchasedFeatures -> PURCHASE OK PAID", 200);       //Reporting Purchase!
                if (getContext() != null)
                {
                    BreadActivity.bannerManager.updateBanner("HOME", BreadActivity.bannerIcon, R.string.banner_home_header3, BreadActivity.bannerColor, "", getContext(), activity);
                }

                // Set all new paid Feature Available
                CubeCollectionManager.getInstance().setPaidFeatures(true);
            }
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
            {
                Logger.log("HomeFragment - activateThePurchasedFeatures -> PURCHASE NOK PENDING", 200);   //Reporting Purchase!
                Analytics.get().logPurchase(purchase, "purchase_pending");        //Reportin Purchase!
                View parentLayout = getView();
                MessageHelper.showWarning(parentLayout,context, context.getResources().getString(R.string.appPurchasePending));
            }
        }
        updateInAppPurchaseDisplay(true);

        if(activity != null) activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);  // allow screen rotation
    }

    /**
     * Static check used by the purchase display and the buy button. It returns isPaidVersion, logs
     * which way it went and does not read any stored preference.
     */
    public static boolean isAllFeaturesUnlocked()
    {
        if (isPaidVersion)
        {
            Logger.log("HomeFragment - appAllFeaturesUnlock - ALREADY BOUGHT", 200);
            return true;
        }
        else
        {
            Logger.log("HomeFragment - appAllFeaturesUnlock - NOT YET BOUGHT", 200);
            return false;
        }
    }

    /*
     * Query the purchase history of the in-app products
     */
    public void queryInAppPurchases() {
        // Second step of the billing chain, called from querySkuDetails once product details
        // arrive. The history answer is handled in handlePurchaseHistory on the billing callback,
        // and billingClient must already be connected.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, purchasesSKUHistoryList) -> {
            handlePurchaseHistory(billingResult, purchasesSKUHistoryList);
        });
    }


    // Legacy code called at software startUp
    public void createCubeFromLegacySave()
    {
        // Imports a recipe kept in the older single save slot S_SAVE_SLOT_1. When the slot is
        // non-empty, the recipe is loaded, a cube with the fixed id id_bread_legacy_bread is
        // created if it is not there yet, and the slot is emptied so the import runs only once; an
        // empty slot does nothing. Only index 0 of the three-element array is filled before it is
        // handed to RecipeLoader.
        String[] storeString = new String[3]; // Number of locations
        Logger.debug("HomeFragment - createSavedCubeFromLegacy - Launch ");
        //
        if (PreferenceStore.getInstance().getString("S_SAVE_SLOT_1").length() >= 1)
        {
            // Grab the old system
            storeString[0] = PreferenceStore.getInstance().getString("S_SAVE_SLOT_1");
            Logger.debug("HomeFragment - createSavedCubeFromLegacy - Legacy StoreString length = " + storeString[0].split(",").length);
            // If older version bread, alert the user
            // Number of storeArray element must be the same (or larger if future addition)
            if (storeString[0].split(",").length <= 14)
            {
                // A saved record with 14 or fewer comma-separated fields, for example 12, gets the
                // older-format warning, but loading still goes ahead.
                MessageHelper.showWarning(getView(), context, context.getResources().getString(R.string.activity_Warning_Bread_Loaded) + " *");
            }
            try
            {
                // A load failure is recorded and does not stop the cube creation or the slot
                // clearing below.
                RecipeLoader.loadRecipe(storeString, 0, 0, 0, context, rootView);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            //
            Cube cube = null;
            // When the legacy cube already exists, cube stays null, so only a newly created cube
            // gets its last-saved time.
            if (!CubeCollectionManager.getInstance().containsCube("id_bread_legacy_bread"))
            {
                Logger.log("HomeFragment - createSavedCubeFromLegacy - Create the Cube", 200);
                cube = new Cube("id_bread_legacy_bread", "", "", "ic_home_bread", "bread", true, true, false, false);
                cube.saveRecipe();
                cube.setName(context.getResources().getString(R.string.home_last_saved_detail));
                CubeCollectionManager.getInstance().addCube(cube, false);
            }
            if (cube != null)
            {
                cube.setLastSaved(cube.getTimestamp());
            }
            Logger.log("HomeFragment - createSavedCubeFromLegacy - Loaded OK", 200);
            /*
             * Clear the Quick Save
             */
            PreferenceStore.getInstance().putString("S_SAVE_SLOT_1", "");            // Clear the memory
            /*
             * Save into the new user pref
             */
            CubeCollectionManager.getInstance().persist();
        }
    }

    /**
     * Creates, saves and persists a new user cube and returns its id. The number comes from
     * getNextCubeNumber: with 7, the id is id_bread_7 and the name is the localized new-bread or
     * new-starter text followed by " (7)". Any breadType other than "bread" gets the starter text,
     * and both branches build the cube with the same flags. The new cube count is reported
     * afterwards.
     */
    public String createTemporaryCube(String breadType)
    {
        Cube cube = null;
        Logger.debug("HomeFragment - createTemporaryCube - Launch ");
        Integer count = CubeCollectionManager.getInstance().getNextCubeNumber();
        String desc = "";
        // new Bread
        if (breadType.equals("bread"))
        {
            desc = context.getResources().getString(R.string.home_newbread_description);
        }
        else   // new starter
        {
            desc = context.getResources().getString(R.string.home_newstarter_description);
        }
        if (breadType.equals("bread"))
        {
            cube = new Cube("id_bread_" + count, desc + " (" + count + ")", "", "", breadType, true, true, false, true);
        }
        else
        {
            cube = new Cube("id_bread_" + count, desc + " (" + count + ")", "", "", breadType, true, true, false, true);
        }
        //
        CubeCollectionManager.getInstance().addCube(cube, false);
        Logger.log("HomeFragment - created - OK -> # " + count, 200);
        // The recipe is saved after the cube has joined the collection, and the collection is
        // persisted after that.
        cube.saveRecipe();
        CubeCollectionManager.getInstance().persist();
        // For post analytic monitoring = log the number of cubes
        int cubeNb = CubeCollectionManager.getInstance().getCubes().size();
        Analytics.get().logValue("bread_max_creation", cubeNb);
        Analytics.get().logText("bread_created", breadType);   // Reporting creation of bread/starter
        return cube.getId();
    }

    /**
     * First step once the billing connection is ready: asks for the details of the single product
     * bread_all_features_1. On an OK result with at least one entry, the first entry is kept in
     * skuDetails and the purchase history query starts. An OK result with an empty list ends the
     * chain without a log, and any other result only logs.
     */
    public void querySkuDetails() {

        // Query for SkuDetails of the in-app product
        List<String> skuList = new ArrayList<>();
        skuList.add("bread_all_features_1");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Asynchronously query for SkuDetails
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult skuDetailsResult, List<SkuDetails> skuList) {
                // Query response received
                Logger.log("HomeFragment - getGlobalSKU_CheckPurchase - onSkuDetailsResponse - skuDetailsList called", 200);
                Logger.log("HomeFragment - getGlobalSKU_CheckPurchase - onSkuDetailsResponse  - billingResult = " + skuDetailsResult.getResponseCode() + " <=> " + skuDetailsResult.getDebugMessage(), 200);
                if (skuList != null && skuDetailsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (skuList.size() > 0) {
                        skuDetails = skuList.get(0);
                        Logger.log("HomeFragment - getGlobalSKU_CheckPurchase - skuDetailsList = " + skuList, 200);

                        // Query the purchases
                        queryInAppPurchases();
                    }
                } else {
                    // Handle any other error codes.
                    Logger.log("HomeFragment - getGlobalSKU_CheckPurchase - skuDetailsList NULL & Response != OK", 200);
                }
            }
        });
    }

    /**
     * Makes the cube active, saves the collection, raises the timer reset flags and selects the
     * bread or starter tab according to the cube type. Each resetTimers flag is only ever raised
     * here: a flag that is already true stays true even when reinitTimer is false. The activity
     * must be a BreadActivity holding a tabs view, because it is cast and searched without checks.
     */
    public void launchBreadStarterDisplay(Cube cube, Boolean reinitTimer, Boolean startTabBread)
    {
        Logger.log("Home fragment - launchBreadStarterDisplay - OnClick - id_new_bread - Cube ID = " + cube.getId() + " - Reinit All timers ", 200);

        CubeCollectionManager.getInstance().setActiveCube(cube.getId());
        // Save the Cube List
        Logger.log("Home fragment - launchBreadStarterDisplay -> Call saveCubeCollectionIntoUserPrefJson", 200);
        CubeCollectionManager.getInstance().saveCubeCollectionIntoUserPrefJson(false);

        Logger.debug("Home fragment  - launchBreadStarterDisplay - List size = " + RecipeListManager.getInstance().getList().size());

        // Reinit the timers of all list fragment
        if (!BreadActivity.resetTimers[0])
            BreadActivity.resetTimers[0] = reinitTimer;
        if (!BreadActivity.resetTimers[1])
            BreadActivity.resetTimers[1] = reinitTimer;

        // Any cube type other than "bread" opens the starter tab.
        Boolean isBread = cube.getType().equals("bread");

        // Change Bread Tapas or starter tapas
        Logger.log("Home fragment - launchBreadStarterDisplay - OnClick - id_new_bread - Cube ID = " + cube.getId() + " - Change TAB start -------------", 200);

        // Set before the tab is selected, so it is already true when the tab selection runs.
        tabChangeRequested = true;

        TabLayout tabLayout = (TabLayout)(((BreadActivity) activity).findViewById(R.id.tabs));
        int tab = (isBread) ? BreadActivity.breadTabIndex : BreadActivity.starterTabIndex;
        tabLayout.getTabAt(tab).select();

        Logger.log("Home fragment - launchBreadStarterDisplay - OnClick - id_new_bread - Cube ID = " + cube.getId() + " - Change TAB end ---------- ", 200);

    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Only the end of the animation is logged; the other animation callbacks are empty.
        Logger.log("HomeFragment - Launch Button Choice 4 Animation End", 200);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {

    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */

    public interface FragmentInteractionListener
    {
    }

    /**
     * Starts the purchase of the full-features product by giving the activity's own intent, with
     * purchaseOK set to true, to PurchaseLauncher, then reports which screen and feature asked for
     * it. For a purchaseTabIndex of 3 and the feature MAX_BREAD, the event is
     * ClickPaidFeature_3_MAX_BREAD. The extra stays on the activity intent afterwards, because
     * that same intent object is changed.
     */
    public void launchPurchaseFlow(int currentFragment, String currentFeature)
    {
        Logger.log("HomeFragment - launchPurchaseFlow", 200);

        Logger.log("HomeFragment - onActivityResult -> PURCHASE_TO_LAUNCH", 200);
        Analytics.from(context).logEvent("ClickBuy_Home", this.isAdded(), "HomeFragment - ");
        Logger.debug("HomeFragment - " + "ClickBuy_Home");
        // Simulate a purchase able intent
        Intent garbageIntent = activity.getIntent();
        garbageIntent.putExtra("purchaseOK", true);
        Analytics.from(context).logFlag("ClickBuy_Home", "HomeFragment - ",true);
        PurchaseLauncher.getInstance().launch(garbageIntent, rootView, "HomeFragment - ");

        String report = "ClickPaidFeature_" + String.valueOf(currentFragment) + "_" + currentFeature;
        Analytics.from(context).logEvent(report, this.isAdded(), "HomeFragment - ");
        Logger.debug("HomeFragment - " + report);
        Analytics.from(context).logFlag(report, "HomeFragment - ", true);
    }

    /**
     * Yes/no dialog that selectCube shows when the user switches cubes while a bread or starter
     * timer is running. OK switches to the tapped cube and resets the timers. Cancel keeps the
     * current cube, calls setTimerState(true, false) on the active cube and refreshes the view.
     * Either button closes the dialog.
     */
    public void showCancelTimerDialog(Cube cube, Boolean init)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        // this is the key line of code for getting the inflated view for the AlertDialog
        View innerView = inflater.inflate(R.layout.alert_dialog_custo_yes_no, null);
        // Set the dialog parameters
        builder.setView(innerView);
        final AlertDialog dialog = builder.create();
        // Removes the title and makes the window background transparent so only the custom layout
        // shows, opened with the dialog animation style.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView title_breadSelection = (TextView) innerView.findViewById(R.id.textView_title_breadSelection);
        final TextView cancelTV = (TextView) innerView.findViewById(R.id.textViewCancel);
        final TextView okTV = (TextView) innerView.findViewById(R.id.textViewOk);

        title_breadSelection.setText(context.getResources().getString(R.string.activity_Warning_timer_cancellation));

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchBreadStarterDisplay(cube, true, init);
                dialog.dismiss();
            }
        });
        //
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Cancel the timer
                Logger.log("Home fragment - showDialogCancelTimer -> Call saveCubeCollectionIntoUserPrefJson", 200);
                // This local shadows the cube parameter, so Cancel acts on the currently active
                // cube, not on the one the user tapped.
                Cube cube = CubeCollectionManager.getInstance().getActiveCube();
                if (cube != null)
                {
                    cube.setTimerState(true, false);
                }
                updateDataView();
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Renames the selected cube from the bottom bar. The field starts with the selected cube's
     * name, or a default text when no cube is selected. OK trims the text, and an empty result
     * stores a localized placeholder instead, so the name is never blank. The cube is then
     * unselected, redrawn and persisted, the bar is hidden and the keyboard closed; Cancel changes
     * nothing.
     */
    public void showEditCubeNameDialog()
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getLayoutInflater();
        // this is the key line of code for getting the inflated view for the AlertDialog
        View innerView = inflater.inflate(R.layout.alert_dialog_edit_cube_name, null);
        // Set the dialog parameters
        builder.setView(innerView);
        final AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final TextView cancelTV = (TextView) innerView.findViewById(R.id.textViewCancel);
        final TextView okTV = (TextView) innerView.findViewById(R.id.textViewOk);
        final EditText cubeName = (EditText) innerView.findViewById(R.id.editTextCubeName);
        final ImageButton deleteEditTextImageBtn = (ImageButton) innerView.findViewById(R.id.imageButtonClearText);

        if(CubeCollectionManager.getInstance().getSelectedCube() != null)
        {
            cubeName.setText(CubeCollectionManager.getInstance().getSelectedCube().getName());
        }
        // init of the cube name
        else
        {
            cubeName.setText("Bread Name");
        }

        deleteEditTextImageBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                cubeName.setText("");
            }
        });

        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String new_name = cubeName.getText().toString().trim();

                if(CubeCollectionManager.getInstance().getSelectedCube() != null)
                {
                    if(new_name.length() > 0)
                    {
                        CubeCollectionManager.getInstance().getSelectedCube().rename(new_name);
                    }
                    else
                    {
                        // added to avoid null display from ingredient Fragment calculations
                        CubeCollectionManager.getInstance().getSelectedCube().setName(context.getResources().getString(R.string.activity_dialog_cube_name_empty));
                    }
                }

                if(CubeCollectionManager.getInstance().getSelectedCube() != null)
                {
                    int position = CubeCollectionManager.getInstance().getSelectedCube().getPosition();
                    CubeCollectionManager.getInstance().getSelectedCube().unselect();
                    // A negative position means the cube's index is unknown, so the whole grid is
                    // redrawn instead of one item.
                    if (position >= 0)
                    {
                        cubeAdapter.notifyItemChanged(position);
                    }
                    else
                    {
                        cubeAdapter.notifyDataSetChanged();
                    }
                    Logger.log("Home fragment - showDialogEditCubeName - Cube Unselected = " + position, 200);
                }

                CubeCollectionManager.getInstance().persist();
                setBottomNavVisibility(View.INVISIBLE);

                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The keyboard is closed using the OK button's window token, which belongs to the
                // dialog window holding the text field.
                if (imm != null) imm.hideSoftInputFromWindow(okTV.getApplicationWindowToken(), 0);

                updateDataView();
                dialog.dismiss();
            }
        });
        //
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Called by the billing client when purchases are updated.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
    {
        // Billing listener, registered in connectBillingClient, for the results of a purchase
        // flow. OK hands each purchase to handlePurchase; USER_CANCELED logs and warns;
        // ITEM_ALREADY_OWNED grants the paid features as a fresh purchase would; any other code
        // shows a generic error. Every path ends by unlocking rotation and refreshing the fragment
        // at homeTabIndex.
        Logger.log("HomeFragment - onPurchasesUpdated called", 200);
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK
                && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                Analytics.from(context).logBillingEvent("Billing_OK", "HomeFragment - ");
                handlePurchase(purchase);
            }
        }
        else if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.USER_CANCELED)
        {
            if(purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    Analytics.get().logPurchase(purchase, "user_cancel");
                }
            }
            Analytics.from(context).logBillingEvent("Billing_CANCELLED", "HomeFragment - ");
            // Handle an error caused by a user cancelling the purchase flow.
            if(activity != null)
            {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);  // allow screen rotation
                Logger.log("HomeFragment - onPurchasesUpdated - onPurchasesUpdated -> USER CANCELLED", 200);
                View parentLayout = getView();
                MessageHelper.showWarning(parentLayout, context, context.getResources().getString(R.string.appPurchaseCancel));
            }
        }
        else if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
        {
            // An already-owned product is treated as paid: the same legacy check, banner update
            // and paid-feature switch apply as for a fresh purchase, but no acknowledgement is
            // sent.
            Logger.log("HomeFragment - onPurchasesUpdated - onPurchasesUpdated ALREADY BOUGHT -> CANCELLED (OK PAID)", 200);
            if(purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    Analytics.get().logPurchase(purchase, "user_already_bought");
                }
            }
            if(BreadActivity.legacyPaidVersion == false) // NOT A PAID LEGACY VERSION
            {
                // Grant access to paid features
                isPaidVersion = true;
                PreferenceStore.getInstance().putBoolean("B_PRO_VERSION", false);
                Analytics.from(context).logFlag("alreadyPaid_OK", "HomeFragment - ", false);
            }
            if(getContext() != null)
            {
                BreadActivity.bannerManager.updateBanner("HOME", BreadActivity.bannerIcon, R.string.banner_home_header3, BreadActivity.bannerColor, "", getContext(), activity);
            }

            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);  // allow screen rotation
                View parentLayout = getView();
                MessageHelper.showSuccess(parentLayout, context, context.getResources().getString(R.string.appAlreadyPurchased));
            }

            Analytics.from(context).logBillingEvent("Billing_ALREADY_PAID", "HomeFragment - ");

            // Set all new paid Feature Available
            CubeCollectionManager.getInstance().setPaidFeatures(true);
        }
        else
        {
            if(purchases != null)
            {
                for (Purchase purchase : purchases)
                {
                    Analytics.get().logPurchase(purchase, "other_error");
                }
            }
            Logger.log("HomeFragment - onPurchasesUpdated - onPurchasesUpdated -> OTHER ERROR", 200);                                                    //Reportin Purchase!
            // Handle any other error codes.
            Analytics.from(context).logBillingEvent("Billing_OTHER_ERR", "HomeFragment - ");
            View parentLayout = getView();
            MessageHelper.showWarning(parentLayout, context, context.getResources().getString(R.string.appPurchasingError));
        }
        if(activity != null)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);  // allow screen rotation
            if (activity != null)
            {
                FragmentManager mFragmentManager = activity.getSupportFragmentManager();
                if (mFragmentManager != null)
                {
                    // Picks the fragment by its index homeTabIndex in the fragment manager's list,
                    // so this relies on the home fragment being listed at that index.
                    BaseFragment instanceFragment = (BaseFragment) mFragmentManager.getFragments().get(BreadActivity.homeTabIndex);
                    // it's the fragment at the position you want to retrieve
                    Logger.log("HomeFragment -  - onPurchasesUpdated - call -> instanceFragment.updateDataView", 200);
                    // update the data view of the fragment
                    if (instanceFragment != null) instanceFragment.updateDataView();
                }
            }
        }
    }


    /**
     * Implementation of the onClick for the CubeAdapter
     */
    @Override
    public void onCubeClick(View v, int position)
    {
        // Dispatches taps coming from CubeAdapter. The activate and delete buttons are handled
        // first, by view id. After that, a selected cube is unselected, and an unselected one acts
        // by its id: picker dialogs for id_basic and id_custo, direct creation for id_advanced and
        // id_starter, opening for user cubes, and the course help for id_course. An empty
        // position, or a lookup that throws, ends the click silently.
        Logger.log("HomeFragment - onClick (BreadCube) - launch", 200);
        // assign the cube position according to the recycler view
        //
        Cube cube = null;
        try
        {
            cube = CubeCollectionManager.getInstance().getCubeAt(position);
            if (cube == null) return;
        }
        catch (Exception e)
        {
            return;
        }
        Logger.log("HomeFragment - onClick - id bread = " + cube.getId(), 200);

        int viewId = v.getId();
        // The activate button makes the cube active and also selects it, showing its delete button
        // and the bottom bar.
        if (viewId == R.id.activeCubeImageButton)
        {
            Logger.log("HomeFragment - onClick Menu ", 200);
            CubeCollectionManager.getInstance().setActiveCube(cube.getId());
            // Show the FAB delete/edit button for selection
            View card = recyclerView.getLayoutManager().findViewByPosition( position);
            View fabDelete = null;
            if(card != null)
            {
                fabDelete = card.findViewById(R.id.removeCubeImageButtonDelete);
            }

            cubeAdapter.select(position);
            // Fade in the Delete
            fabDelete.setVisibility(View.VISIBLE);
            setBottomNavVisibility(View.VISIBLE);
            return;
        }
        // Removes the currently selected cube, which is not necessarily the tapped one. If that
        // cube had a running bread or starter timer, both timer reset flags are raised. The
        // removed slot is animated out when its position is known. This branch does not return, so
        // the checks below still run for the tapped cube.
        if(viewId == R.id.removeCubeImageButtonDelete)
        {
            Cube removedCube = CubeCollectionManager.getInstance().getSelectedCube();
            if (removedCube != null)
            {
                int removedPosition = removedCube.getPosition();
                Logger.log("HomeFragment - onClick Remove - id bread = " + removedCube.getId(), 200);
                Boolean atLeastOneProgressingTimer = (removedCube.isTimerRunning("bread") || removedCube.isTimerRunning("starter"));
                if(atLeastOneProgressingTimer)
                {
                    Logger.log("HomeFragment - onNavigationItemSelected - Reinit all Timers = " + removedCube.getName(), 200);
                    BreadActivity.resetTimers[0] = true;
                    BreadActivity.resetTimers[1] = true;
                }

                CubeDataManager.getInstance().removeCube(removedCube.getId());
                CubeCollectionManager.getInstance().removeSelectedCube();
                // Hide the bottomNav
                setBottomNavVisibility(View.INVISIBLE);

                if(removedPosition >= 0)
                {
                    cubeAdapter.notifyItemRemoved(removedPosition);
                }
                else
                {

                    cubeAdapter.notifyDataSetChanged();
                }
                updateDataView();
            }
        }
        // A selected cube is unselected by the click
        if (cube.getSelectionState() == 1)
        {
            // A tap on a selected cube only clears its selection; it does not open the cube.
            cube.unselect();
            setBottomNavVisibility(View.INVISIBLE);

            cubeAdapter.notifyItemChanged(position);
        }
        // ------------ SIMPLE ONE LINE BREAD --------------
        else if (cube.getId().equals("id_basic"))
        {
            Logger.log("HomeFragment - OnClick - id_basic", 200);
            // Limit check: when isLimited(100) holds and the user cube count is above getMaxCubes,
            // for example 6 cubes with a maximum of 5, an alert is shown and the purchase flow
            // starts 2 seconds later instead of the dialog. At 5 cubes the dialog opens.
            if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes()))))
            {
                Logger.log("HomeFragment - OnClick - id_custo with launchPurchaseFlow call" + cube.getId(), 200);
                Logger.log("HomeFragment - OnClick - id_custo with launchPurchaseFlow call for " + cube.getId(), 200);
                View parentLayout = BreadActivity.getMainView();
                MessageHelper.showAlert(parentLayout, context, context.getResources().getString(R.string.warning_max_bread_reached));

                // Add a delay to allow the toast to be read
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        launchPurchaseFlow(BreadActivity.purchaseTabIndex, "ID_BASIC");
                    }
                }, 2000);
            }
            else
            {
                // launch the bread selection dialog
                breadTypeDialog = BreadTypeDialog.newInstance(0, context);

                // Assign the Bread Shape accordingly
                int alphaIndex = 0;
                // Stores the shape of entry 0 before the user picks anything; onActivityResult
                // later replaces it with the shape of the picked entry.
                String bimportedAlltTest = ShapeHelper.getInstance().getShapeName(context, R.array.list_of_bread_images_names_number, alphaIndex, AppConfig.shapeOption);
                PreferenceStore.getInstance().putString("S_BREAD_SHAPE", bimportedAlltTest);

                breadTypeDialog.setArrays(R.array.list_of_bread_names, R.array.list_of_bread_descriptions, R.array.list_of_bread_images);
                // Request code 200 routes the picked bread back to onActivityResult.
                breadTypeDialog.setTargetFragment(HomeFragment_v3.this, 200);
                breadTypeDialog.show(activity.getSupportFragmentManager(), "pick_bread_type");
            }
        }
        // ------------ THREE ODD --------------
        else if (cube.getId().equals("id_custo"))
        {
            Logger.log("HomeFragment - OnClick - id_custo", 200);
            if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes()))))
            {
                Logger.log("HomeFragment - OnClick - id_custo with launchPurchaseFlow call for " + cube.getId(), 200);
                View parentLayout = BreadActivity.getMainView();
                MessageHelper.showAlert(parentLayout, context, context.getResources().getString(R.string.warning_max_bread_reached));

                // Add a delay to allow the toast to be read
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        launchPurchaseFlow(BreadActivity.purchaseTabIndex, "MAX_BREAD");
                    }
                }, 2000);
            }
            else
            {
                customBreadDialog = CustomBreadDialog.newInstance(-1, -1, -1, context);

                // refresh the three-odd selection
                customBreadDialog.setArrays
                        (
                                new int[]{R.array.list_of_names_one, R.array.list_of_names_two, R.array.list_of_names_three},
                                new int[]{R.array.list_of_descriptions_one, R.array.list_of_descriptions_two, R.array.list_of_descriptions_three},
                                new int[]{R.array.list_of_images_one, R.array.list_of_images_two, R.array.list_of_images_three});
                // Request code 300 routes the three picks back to onActivityResult.
                customBreadDialog.setTargetFragment(HomeFragment_v3.this, 300);
                customBreadDialog.show(activity.getSupportFragmentManager(), "pick_bread_three_type");
            }
        }
        // ------------ CREATE A NEW USER BREAD DIRECTLY --------------
        else if (cube.getId().equals("id_advanced"))
        {
            Logger.log("HomeFragment - OnClick - id_advanced", 200);
            // Free user: maximum number of breads
            if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes()))))
            {
                View parentLayout = BreadActivity.getMainView();
                MessageHelper.showAlert(parentLayout, context, context.getResources().getString(R.string.warning_max_bread_reached));

                // Add a delay to allow the toast to be read
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        launchPurchaseFlow(BreadActivity.purchaseTabIndex, "MAX_BREAD");
                    }
                }, 2000);
            }
            else
            {
                // Softer warning at the limit itself: with a maximum of 5 and exactly 5 user
                // cubes, the timed alert shows for 1500 ms, yet the cube is still created.
                if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes() - 1))))
                {
                    View parentLayout = BreadActivity.getMainView();
                    MessageHelper.showTimedAlert(parentLayout, context, context.getResources().getString(R.string.warning_max_bread_reached), 1500);
                }
                // set the default bread recipe type
                PreferenceStore.getInstance().putString("S_BREAD_SHAPE", "disc_bread");
                // These default recipe settings are written before the cube is created and its
                // recipe saved.
                PreferenceStore.getInstance().putInt("INT_BREAD_BATCH_NUMBER", 1);
                PreferenceStore.getInstance().putInt("INT_BREAD_COMPUTATION_DRIVER", 100);
                PreferenceStore.getInstance().putBoolean("B_DOUGH_TEMPERATURE_MANUAL", false);
                String breadId = createTemporaryCube("bread");  // the cube created at the end is selected
                // The recipe list is reloaded before the new cube is looked up and selected with
                // init true.
                RecipeListManager.getInstance().reload();
                cube = CubeCollectionManager.getInstance().getCube(breadId);
                selectCube(cube, true);
            }
        }
        // ------------ CHOICE 4 === easy STARTER --------------
        else if (cube.getId().equals("id_starter"))
        {
            Logger.log("HomeFragment - OnClick - id_starter", 200);
            // Free user: maximum number of breads
            if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes()))))
            {
                Logger.log("HomeFragment - OnClick - id_custo with launchPurchaseFlow call for " + cube.getId(), 200);
                View parentLayout = BreadActivity.getMainView();
                MessageHelper.showAlert(parentLayout, context, context.getResources().getString(R.string.warning_max_bread_reached));

                // Add a delay to allow the toast to be read
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        launchPurchaseFlow(BreadActivity.purchaseTabIndex, "MAX_BREAD");
                    }
                }, 2000);
            }
            else
            {
                PreferenceStore.getInstance().putBoolean("B_DOUGH_TEMPERATURE_MANUAL", false);
                // The ferment types are stored after the starter cube is created and before it is
                // selected.
                String breadId = createTemporaryCube("starter");  // the cube created at the end is selected
                PreferenceStore.getInstance().putString("S_BREAD_FERMENT_TYPE", "disc_liquid_ferment");
                PreferenceStore.getInstance().putString("S_STARTER_FERMENT_TYPE", "disc_liquid_ferment");
                // Create a new cube and launch directly the one time bread process
                Cube newCube = CubeCollectionManager.getInstance().getCube(breadId);
                selectCube(newCube, true);
            }
        }
        // ------------ User Cube  === Launch the bread & Tapas activity for user Bread --------------
        else if (cube.getId().startsWith("id_bread_") || cube.getId().equals("id_bread_legacy_bread"))
        {
            Logger.log("HomeFragment - OnClick - id_new_bread or legacy", 200);
            // Opening a user cube resets both ferment types to the liquid setting and calls
            // setTimerState(true, false) before selecting the cube without initialization.
            PreferenceStore.getInstance().putString("S_BREAD_FERMENT_TYPE", "disc_liquid_ferment");
            PreferenceStore.getInstance().putString("S_STARTER_FERMENT_TYPE", "disc_liquid_ferment");
            cube.setTimerState(true, false);
            selectCube(cube, false);
        }
            // ------------ COURSE INFO TO BE DISPLAYED ---------------
        else if (cube.getId().equals("id_course"))
        {
            Logger.log("HomeFragment - OnClick - id_course", 200);
            // Shows the course help and logs an event named ClickCourse_ followed by the time in d
            // MMM yyyy HH:mm format.
            HelpDialog.newInstance("course").show(getActivity().getSupportFragmentManager(), "help");
            // log that the course has been clicked
            SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy HH:mm");
            Calendar calendar = Calendar.getInstance();
            String dateString = sdf.format(calendar.getTime());
            String name = "ClickCourse_" + dateString;
            Analytics.from(context).logEvent(name, this.isAdded(), "HomeFragment - ");
        }
    }

    /**
     * Decides how to switch to a cube. If it differs from the active cube and some cube is active,
     * a running bread or starter (a non-empty progress cube id) makes the user confirm first
     * through showCancelTimerDialog; otherwise the switch happens at once, with the timers reset.
     * Re-selecting the active cube, or selecting when no cube is active, opens it with reinitTimer
     * equal to init.
     */
    public void selectCube(Cube cube, Boolean init)
    {
        // Start the bread and starter Fragment procedure
        String currentSelectedCubeId = CubeCollectionManager.getInstance().getActiveCubeId();
        Logger.log("HomeFragment - OnClick - id_new_bread - Current Cube ID = " + currentSelectedCubeId + " / Selected Cube ID = " + cube.getId(), 200);

        Logger.log("Home fragment - OnClick - id_new_bread - Bread Progress Cube ID = " + CubeCollectionManager.getInstance().getProgressCubeId("bread") + " / Starter Progress Cube ID = " + CubeCollectionManager.getInstance().getProgressCubeId("starter"), 200);
        // An empty progress id means no timer is running for that type.
        Boolean isProgress = (CubeCollectionManager.getInstance().getProgressCubeId("bread").length() > 0) || (CubeCollectionManager.getInstance().getProgressCubeId("starter").length() > 0);

        if ((!cube.getId().equals(CubeCollectionManager.getInstance().getActiveCubeId())) && (currentSelectedCubeId.length() > 0))
        {
            // Another cube is selected: check if a timer is running
            if (isProgress)
            {
                Logger.log("Home fragment - OnClick - id_new_bread - Reinit All Timer for Cube ID = " + cube.getId(), 200);
                // questioning the user if he really intend to cancel the computation
                showCancelTimerDialog(cube, init);
            }
            else
            {
                // set the current cube selected
                launchBreadStarterDisplay(cube, true, init);
            }
        }
        // Inside of a cube already selected: this is the SAME Cube!
        else
        {
            // otherwise always select the cube
            launchBreadStarterDisplay(cube, init, false);
        }
    }

    /**
     * Entry point for other code to request the purchase flow for a feature; it always passes
     * purchaseTabIndex as the origin.
     */
    @Override
    public void launchPurchaseView(String feature)
    {
        Logger.log("HomeFragment - launchPurchaseView", 200);
        launchPurchaseFlow(BreadActivity.purchaseTabIndex, feature);
    }

    /**
     * Refreshes the home grid after a data change. The exception is thrown and caught only to get
     * a stack trace, whose element 1 names the caller for the log. Then the active cube's recipe
     * and ingredients are saved and the collection persisted. The purchase status is redrawn with
     * false, so refreshFragment is not called from here, which would loop back into this method.
     * Finally the adapter is redrawn in full.
     */
    @Override
    public void updateDataView()
    {
        try
        {
            // Thrown only to log the caller of this method
            throw new Exception("Who called me?");
        }
        catch (Exception e)
        {
            Logger.debug("HomeFragment -  - updateDataView ----------- Called by " + e.getStackTrace()[1].getClassName() + "." + e.getStackTrace()[1].getMethodName() + "()");
            Cube activeCube = CubeCollectionManager.getInstance().getActiveCube();
            if (activeCube != null)
            {
                Logger.log("Home fragment - UpdateDataView - From cubeId = " + activeCube.getId(), 200);
                Logger.log("Home fragment - UpdateDataView - Launch Saving Cube Bread Recipe for CubeId = " + activeCube.getId(), 200);
                Logger.log("Home fragment - UpdateDataView - Save Cube Bread Recipe for CubeId = " + CubeCollectionManager.getInstance().getActiveCube().getId(), 200);
                activeCube.saveRecipe();
                Logger.log("Home fragment - UpdateDataView - saveIngredientsCollectionIntoActiveCube = " + activeCube.getId(), 200);
                IngredientCollectionManager.getInstance().saveIntoActiveCube();
                CubeCollectionManager.getInstance().persist();
            }
            updateInAppPurchaseDisplay(false);
            CubeDataManager.getInstance().refresh();
            cubeAdapter.notifyDataSetChanged();
            return;
        }
    }

    /**
     * Clears every selection, hides the bar and redraws all cubes.
     */
    @Override
    public void onSelectionCleared()
    {
        // Hide the bottomNav
        setBottomNavVisibility(View.INVISIBLE);
        CubeCollectionManager.getInstance().unselectAll();
        cubeAdapter.notifyDataSetChanged();
    }

    /**
     * Receives results by request code: 200 from the bread type dialog, 300 from the three-part
     * custom dialog, 400 only logs, 5001 forwards a purchase intent, and the crop library's code
     * delivers a cropped icon.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.log("HomeFragment - onActivityResult = " + requestCode, 100);
        // Result of the bread type selection
        if (requestCode == 200)
        {
            // Result if bread has been picked
            int value = data.getIntExtra("value", 0);

            // Create the cube and initiate it with recipes & select the cube
            String cubeId = createTemporaryCube("bread");  // the cube created at the end is selected
            // For code 200 the cube is created first, and the picked recipe is then loaded into
            // it.
            Logger.log("HomeFragment - Call Bread activity & Ingredient Fragment", 100);

            RecipeListManager.getInstance().reload();
            Logger.log("HomeFragment - Call Bread activity & Ingredient Fragment =>" + CubeCollectionManager.getInstance().getCube(cubeId).getId(), 100);

            Cube cube = CubeCollectionManager.getInstance().getCube(cubeId);

            // value indexes the bread list; the same index picks the display name and the shape
            // below.
            cube.loadRecipe(true, RecipeLoader.getRecipe(value, getContext(), rootView), true, false);

            // Retrieving the String array from the strings.xml file
            List<String> list_of_bread = Arrays.asList(context.getResources().getStringArray(R.array.list_of_bread_names));
            // Grab the string from the array
            // In order to be readable on the unique line: remove the line separators
            String desc = list_of_bread.get(value).replaceAll(System.getProperty("line.separator"), " ");
            CubeCollectionManager.getInstance().getCube(cubeId).setName(desc);

            Logger.log("HomeFragment - onActivityResult - INT_BREAD_COMPUTATION_DRIVER = " + PreferenceStore.getInstance().getInt("INT_BREAD_COMPUTATION_DRIVER"), 100);
            int intComputationDriver;
            // A stored driver of 0 is treated as unset and replaced by 100, both in the
            // preferences and for initRecipe; any other stored value is used as it is.
            if (PreferenceStore.getInstance().getInt("INT_BREAD_COMPUTATION_DRIVER") == 0)
            {
                PreferenceStore.getInstance().putInt("INT_BREAD_COMPUTATION_DRIVER", 100);
                intComputationDriver = 100;
            }
            else
            {
                intComputationDriver = PreferenceStore.getInstance().getInt("INT_BREAD_COMPUTATION_DRIVER");
            }
            // Assign the Bread Shape accordingly
            String bimportedAlltTest = ShapeHelper.getInstance().getShapeName(context, R.array.list_of_bread_images_names_number, value, AppConfig.shapeOption);
            PreferenceStore.getInstance().putString("S_BREAD_SHAPE", bimportedAlltTest);

            // Clear the monitorKneading
            RecipeLoader.clearKneading(context);

            // Initialization of the Bread recipe
            RecipeLoader.initRecipe(intComputationDriver, getContext(), rootView);
            initialBreadFlag = false;
            PreferenceStore.getInstance().putBoolean("B_DOUGH_TEMPERATURE_MANUAL", false);
            Logger.log("HomeFragment - onActivityResult " + initialBreadFlag, 100);

            String name = BreadActivity.breadName;
            // The cube is selected with init true, so selectCube may still ask about running
            // timers before switching.
            selectCube(cube, true);

        }
        // Result of the three odd selection
        else if (requestCode == 300)
        {
            int value_one = data.getIntExtra("valueOne", 0);
            int value_two = data.getIntExtra("valueTwo", 0);
            int value_three = data.getIntExtra("valueThree", 0);
            Logger.log("HomeFragment - onActivityResult: 1 =>" + value_one + "  / 2 =>" + value_two + " / 3 =>" + value_three, 100);
            // Update the bread shape parameter
            String boulangeType = "disc_bread";
            // value_one chooses the bread shape: 0 gives disc_white_baguette, 1
            // disc_sourdough_loaf and 2 disc_boule; any other value keeps disc_bread.
            switch (value_one)
            {
                case 0:
                    boulangeType = "disc_white_baguette";
                    break;
                case 1:
                    boulangeType = "disc_sourdough_loaf";
                    break;
                case 2:
                    boulangeType = "disc_boule";
                    break;
                default:
                    break;
            }
            PreferenceStore.getInstance().putString("S_BREAD_SHAPE", boulangeType);
            // Update here all Ingredient fragment item
            String[] storeString = context.getResources().getStringArray(R.array.list_of_custo_bread_parameters);
            try {
                RecipeLoader.loadRecipe(storeString, value_one, value_two, value_three, getContext(), rootView);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
            // final update of Pref of both supplementary parameters
            PreferenceStore.getInstance().putBoolean("B_OPTION_FOLD_DOUGH", false);
            PreferenceStore.getInstance().putString("S_OPTION_AUTOLYSIS", "basic_mix");
            PreferenceStore.getInstance().putString("S_OPTION_OVEN_TYPE", "fan_oven");
            PreferenceStore.getInstance().putString("S_OPTION_COLD_FERMENTATION", "automatic");
            PreferenceStore.getInstance().putString("S_OPTION_KNEADING", "slow");
            PreferenceStore.getInstance().putInt("INT_BREAD_BATCH_NUMBER", 1);
            PreferenceStore.getInstance().putInt("INT_BREAD_COMPUTATION_DRIVER", 100);
            // Clear the monitorKneading
            RecipeLoader.clearKneading(context);

            // Initial clear of all the monitoring routines in LIST AND CARDS
            RecipeLoader.initRecipe(100, getContext(), rootView);
            initialBreadFlag = false;
            PreferenceStore.getInstance().putBoolean("B_DOUGH_TEMPERATURE_MANUAL", false);
            Logger.log("HomeFragment - initialisationDefaultBread " + initialBreadFlag, 100);
            String name = BreadActivity.breadName;

            // Unlike code 200, here the cube is created after the recipe has been loaded and
            // initialized.
            String cubeId = createTemporaryCube("bread");  // the cube created at the end is selected
            Logger.log("HomeFragment - Call Bread activity & Ingredient Fragment", 100);

            // Retrieving the String array from the strings.xml file
            String list_of_names_one = (context.getResources().getStringArray(R.array.list_of_names_one))[value_one];
            String list_of_names_two = (context.getResources().getStringArray(R.array.list_of_names_two))[value_two];

            // Grab the string from the array
            String desc = (list_of_names_one + " " + list_of_names_two)
                    .replaceAll(System.getProperty("line.separator"), " ");
            // The name joins the first two picked names with a space; the third pick does not
            // appear in it.
            CubeCollectionManager.getInstance().getCube(cubeId).setName(desc);

            RecipeListManager.getInstance().reload();

            selectCube(CubeCollectionManager.getInstance().getCube(cubeId), true);

        }
        else if (requestCode == 400)
        {
            Logger.log("HomeFragment - onActivityResult: COURSE requested", 100);

        }
        // Purchase to launch, forwarded by the host activity
        else if (requestCode == 5001)
        {
            // Code 5001 passes the returned intent straight to PurchaseLauncher, with the same
            // analytics as launchPurchaseFlow.
            Logger.log("HomeFragment - onActivityResult -> PURCHASE_TO_LAUNCH", 200);
            Analytics.from(context).logEvent("ClickBuy_Home", this.isAdded(), "HomeFragment - ");
            Logger.debug("HomeFragment - " + "ClickBuy_Home");
            Analytics.from(context).logFlag("ClickBuy_Home", "HomeFragment - ", true);
            PurchaseLauncher.getInstance().launch(data, rootView, "HomeFragment - ");
        }
        // Process the original call to the fragment, check whether it was the CropImage Activity that caused the call
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Logger.log("HomeFragment - onActivityResult -> CROP_IMAGE_ACTIVITY_REQUEST_CODE", 200);
            // Check the result of the picture analysis
            if (resultCode == Activity.RESULT_OK)
            {
                Uri resultUri = result.getUri();
                Logger.log("HomeFragment - onActivityResult -> CROP_IMAGE_ACTIVITY_REQUEST_CODE - OK - URI = " + resultUri.toString(), 200);
                // Extract the bitmap
                Bitmap img_Bitmap = null;
                try
                {
                    // The cropped image is read, scaled to 150x150 without filtering and saved as
                    // the selected cube's icon; any failure here is only logged.
                    img_Bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    // And save it on the storage under the file_name written into the cube object
                    img_Bitmap = Bitmap.createScaledBitmap(img_Bitmap, 150, 150, false);
                    saveCubeIcon(img_Bitmap);
                }
                catch (Exception e)
                {
                    Logger.log("HomeFragment - onActivityResult -> CROP_IMAGE_ACTIVITY_REQUEST_CODE - URI -> BITMAP NOK = " + e.toString(), 200);
                }


            }
            else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE)
            {
                // Crop errors are logged. A cancelled crop matches neither branch and is ignored.
                Exception error = result.getError();
                Logger.log("HomeFragment - onActivityResult -> CROP_IMAGE_ACTIVITY_REQUEST_CODE - NOK - Error = " + error.toString(), 200);
            }
        }
    }

    /**
     * Writes the icon as a PNG into app-private storage under the selected cube's icon file name,
     * creating a name first when the cube has none. After the write, the cube is unselected and
     * persisted, the bar is hidden and the grid refreshed. With no selected cube or a null bitmap
     * nothing happens; a write failure is recorded and a toast says the bread was not saved.
     */
    public void saveCubeIcon(Bitmap bmpIcon)
    {
        Cube currentCube = CubeCollectionManager.getInstance().getSelectedCube();
        if (currentCube != null && bmpIcon != null)
        {
            String filenameExt = "";
            // If a name has already been recorded before the picture was taken
            filenameExt = currentCube.getIconFileName();
            // else
            if (filenameExt.equals(""))
            {
                currentCube.updateIconFileName();
                filenameExt = currentCube.getIconFileName();
            }
            Logger.log("HomeFragment - onActivityResult -> CROP_IMAGE_ACTIVITY_REQUEST_CODE - filenameExt = " + filenameExt, 200);

            // direct Internal file storage
            try (FileOutputStream fos = getContext().openFileOutput(filenameExt, Context.MODE_PRIVATE))
            {
                // PNG is lossless, so the quality value has no effect; try-with-resources closes
                // the stream again even after the explicit close.
                bmpIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                currentCube.updateIconFileName();
                CubeCollectionManager.getInstance().getSelectedCube().unselect();
                CubeCollectionManager.getInstance().persist();
                setBottomNavVisibility(View.INVISIBLE);

                // Update the icon of the cube
                currentCube.refresh();
                updateDataView();
            }
            catch (Exception e)
            {
                // CACHE FILE LOGS for FILE WRITE PERMISSION
                Analytics.from(context).logEvent("IconFile NOK:" + filenameExt, true, "HomeFragment - ");
                FirebaseCrashlytics.getInstance().setCustomKey("str_key", "Bread Recipe icon Write Permission: " + filenameExt);
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
                Toast.makeText(activity, getString(R.string.activity_Bread_Not_Saved), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onAttach(android.content.Context context)
    {
        // Keeps the context, the fragment itself (later used as the crop result target) and the
        // hosting FragmentActivity. The host must implement FragmentInteractionListener; otherwise
        // a RuntimeException stops the attach.
        super.onAttach(context);
        this.context = context;
        this.thisFragment = this;
        if (context instanceof Activity)
        {
            this.activity = (FragmentActivity) context;
        }
        if (context instanceof FragmentInteractionListener)
        {
            listener = (FragmentInteractionListener) context;
        }
        else
        {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        Analytics.from(context).logEvent("onAttachHomeFragment_v3", this.isAdded(), "HomeFragment - ");
    }

    @Override
    public void onResume()
    {
        // Billing is reconnected every time the fragment resumes, which restarts the product and
        // purchase query chain.
        super.onResume();
        Logger.log("HomeFragment - onResume", 200);

        Logger.log("HomeFragment - onResume - Billing Service is launched ", 200);
        connectBillingClient();
    }

    /**
     * Builds a new client with pending purchases enabled and this fragment as the purchase
     * listener, then connects asynchronously. Only a successful setup continues with
     * querySkuDetails, and a disconnect is only logged, with no retry. The method returns early
     * when no activity is attached or the fragment is not added.
     */
    public void connectBillingClient()
    {
        if(activity == null || !isAdded())
            return;

        try
        {
            // Establish connection to billing client
            // Launch Asynchronous connection process here, so the response is NOT immediate
            // Here we also specify the listener
            billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(
                    new BillingClientStateListener()
                    {
                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult)
                        {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                            {
                                // The BillingClient is ready.
                                Logger.log("HomeFragment - onResume - Billing Service OK", 200);
                                querySkuDetails();
                            } else {
                                Logger.log("HomeFragment - onResume - Billing Service NOK", 200);
                            }
                        }

                        @Override
                        public void onBillingServiceDisconnected()
                        {
                            Logger.log("HomeFragment - onResume - Billing Service Disconnected", 200);
                        }
                    });
        }
        catch (IllegalStateException je)
        {
            Analytics.get().logText("billingConnectionIllegalStateException", je.toString());
            Logger.log("HomeFragment -  - mBillingClientConnection - IllegalStateException = " + je.toString(), 200);
            je.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(je);
            Logger.log("HomeFragment - OnCreateView - Billing Service IllegalStateException", 200);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onStart()
    {
        // Computes the 85% screen sizes; getView() must not be null here, because isShown is
        // called on it for the log.
        super.onStart();
        Logger.log("HomeFragment - onStart: " + this.getUserVisibleHint(), 200);
        Logger.log("HomeFragment - onStart => getView / isShown: " + this.getView() + " / " + this.getView().isShown(), 200);
        globalWidth = (int) (BreadTypeDialog.getScreenWidth(activity) * 0.85);
        globalHeight = (int) (BreadTypeDialog.getScreenHeight(activity) * 0.85);
        Logger.log("HomeFragment - GlobalHeight = " + globalHeight, 200);
        Logger.log("HomeFragment - GlobalWidth = " + globalWidth, 200);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Logger.log("HomeFragment - OnViewCreated | " + this.getUserVisibleHint(), 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Builds the home screen in a fixed order: the bottom bar and its menu, the auto-fitting grid,
     * default preferences, the ingredient lists, then the cube collection (restored order,
     * built-in cubes, legacy import, order check and save), then the adapter, drag helper,
     * purchase status views and review request. The collection is complete before the adapter
     * wraps getCubes(). rootView is assigned only at the very end.
     */
    @SuppressLint({"WrongConstant", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //
        // Inflate the layout for this fragment
        //
        View page = inflater.inflate(R.layout.home_fragment_v3, container, false);

        Logger.log("HomeFragment - OnCreateView - Start", 200);

        Resources res = context.getResources();
        Drawable myActiveCubeBackground = ResourcesCompat.getDrawable(res, R.drawable.shape_cardview_rounded_active_cube, null);
        activeCubeBackground = myActiveCubeBackground;

        /*
         * Create the bottomNav menu
         */
        bottomNavigation = (BottomNavigationView) page.findViewById(R.id.navigation_bottom);
        // Labels are always shown, whatever the number of items.
        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigation.setOnNavigationItemSelectedListener
                (
                        new BottomNavigationView.OnNavigationItemSelectedListener()
                        {
                            @Override
                            public boolean onNavigationItemSelected(MenuItem item)
                            {
                                if (item != null)
                                {
                                    int viewId = item.getItemId();
                                    switch (viewId)
                                    {
                                        case R.id.navigation_menu_rename:
                                        {
                                            // Rename opens the name dialog for the selected cube.
                                            showEditCubeNameDialog();
                                        }
                                        break;

                                        case R.id.navigation_menu_done:
                                        {
                                            // Done clears the single selected cube and redraws
                                            // only its slot when its position is known, otherwise
                                            // the whole grid.
                                            Logger.log("HomeFragment - navigation_menu_done - latest selected position Saved = " + String.valueOf(lastSelectedPosition), 200);
                                            Logger.log("HomeFragment - navigation_menu_done - position selected = " + String.valueOf(selectedPosition), 200);
                                            int selectedCubeId = -1;
                                            // unselect only ONE cube (from the menu button)
                                            if (CubeCollectionManager.getInstance().getSelectedCube() != null)
                                            {
                                                selectedCubeId = CubeCollectionManager.getInstance().getSelectedCube().getPosition();
                                            }
                                            CubeCollectionManager.getInstance().unselectCube();
                                            // Hide the bottomNav
                                            setBottomNavVisibility(View.INVISIBLE);

                                            // unselect only ONE cube (from the menu button)
                                            if (selectedCubeId >= 0)
                                            {
                                                cubeAdapter.notifyItemChanged(selectedCubeId);
                                            }
                                            else
                                            {
                                                cubeAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        break;

                                        case R.id.navigation_menu_shape:
                                        {
                                            // Shape clears the selected cube's icon, unselects it,
                                            // saves the collection and refreshes the grid.
                                            CubeCollectionManager.getInstance().updateCollectionState();

                                            Cube cubeAct = CubeCollectionManager.getInstance().getSelectedCube();
                                            if (cubeAct != null)
                                            {
                                                cubeAct.setIcon("");
                                                int position = cubeAct.getPosition();
                                                Logger.log("HomeFragment - navigation_menu_shape - selected position = " + position, 200);
                                                // removed selection
                                                cubeAdapter.unselect(position);
                                                CubeCollectionManager.getInstance().persist();
                                                cubeAdapter.notifyItemChanged(position);

                                                setBottomNavVisibility(View.INVISIBLE);

                                                updateDataView();
                                            }
                                        }
                                        break;

                                        case R.id.navigation_menu_thumbnail:
                                        {
                                            // Start picker to get image for cropping and then use the image in cropping activity
                                            CropImage.ActivityBuilder nvaICon = CropImage.activity().setGuidelines(CropImageView.Guidelines.ON);
                                            nvaICon.setAspectRatio(1, 1); // square
                                            nvaICon.start(context, thisFragment);

                                        }
                                        break;

                                        case R.id.navigation_menu_copy:
                                        {
                                            // Copy is blocked by the same cube limit as new cubes.
                                            // Otherwise the selected cube is refreshed, a new
                                            // id_bread_<next number> cube is built, its stored
                                            // data is copied from the source through
                                            // PreferenceStore, and it is added inactive and
                                            // unselected, with timers stopped and the source's
                                            // name. A source with a custom icon gives the copy a
                                            // new icon file name; without one the copy's icon is
                                            // cleared.
                                            if ((FeatureManager.getInstance().isLimited(100)) && ((CubeCollectionManager.getInstance().getUserCubeCount().intValue() > (FeatureManager.getInstance().getMaxCubes()))))
                                            {

                                                Logger.log("HomeFragment - navigation_menu_copy - id_custo with launchPurchaseFlow call", 200);
                                                launchPurchaseFlow(BreadActivity.purchaseTabIndex, "MAX_BREAD");
                                            }
                                            else
                                            {
                                                // Hide the bottomNav
                                                setBottomNavVisibility(View.INVISIBLE);
                                                Logger.log("HomeFragment - navigation_menu_copy", 100);
                                                // Create a new cube and transfer the data
                                                Cube cubeActing = CubeCollectionManager.getInstance().getSelectedCube();
                                                if (cubeActing != null)
                                                {
                                                    // Save the existing cube data
                                                    cubeActing.refresh();

                                                    String cubeActingId = cubeActing.getId();
                                                    String cubeId = "id_bread_" + CubeCollectionManager.getInstance().getNextCubeNumber();
                                                    Cube cubeBis = new Cube(cubeId, "COPY into " + cubeId, "from " + cubeActingId);
                                                    // Copy the saved data
                                                    PreferenceStore.getInstance().copyCubeData(cubeActingId, cubeId, rootView, context);
                                                    PreferenceStore.getInstance().remove("LIST_JSON_SAVE_SLOT_1");
                                                    cubeBis.setTimerState(false, false);
                                                    cubeBis.setName(CubeCollectionManager.getInstance().findCube(cubeActingId).getName());
                                                    cubeBis.unselect();
                                                    cubeBis.setActive(false);
                                                    cubeBis.setTimerRunning("bread", false);
                                                    cubeBis.setTimerRunning("starter", false);
                                                    cubeBis.refresh();

                                                    if (cubeActing.getCustomIcon().length() > 0)
                                                    {
                                                        cubeBis.updateIconFileName();
                                                    }
                                                    else
                                                    {
                                                        cubeBis.setIcon("");
                                                    }

                                                    CubeCollectionManager.getInstance().addCube(cubeBis, false);
                                                    // Unselect
                                                    CubeCollectionManager.getInstance().findCube(cubeActingId).unselect();
                                                }
                                                updateDataView();
                                            }
                                        }
                                        break;

                                        default:
                                            break;
                                    }
                                }
                                // Returning true marks the tapped item as the selected item of the
                                // BottomNavigationView.
                                return true;
                            }
                        }
                );
        // ------------------------------ RECYCLERVIEW IMPLEMENTATION
        // recycleView and space between two items
        recyclerView = (RecyclerView) page.findViewById(R.id.recycler_view);

        // Column width: a sixth of the screen width in landscape, a quarter in portrait
        int colmunWidth;
        // With a screen 1080 pixels wide, a column is 270 px in portrait and 180 px in landscape;
        // GridAutofitLayoutManager turns that width into a span count.
        if (context.getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE)
        {
            colmunWidth = (int) (BreadActivity.screenWidth / 6.0);
        }
        else
        {
            colmunWidth = (int) (BreadActivity.screenWidth / 4.0);
        }

        Logger.log("HomeFragment - OnCreateView - globalScreenDPI = " + BreadActivity.screenDpi, 200);
        Logger.log("HomeFragment - OnCreateView - columnWidth = " + colmunWidth, 200);

        layoutManager = new GridAutofitLayoutManager(activity, colmunWidth);
        recyclerView.setLayoutManager(layoutManager);

        // The spacing is 8 dp; the 2 is only a starting span count, replaced in getItemOffsets.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(8), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Fixed background color (same as other element)
        recyclerView.setBackgroundColor(ResourcesCompat.getColor(res, R.color.app_white, null));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(itemDecoration);

        // Improve perfs
        recyclerView.setHasFixedSize(true);

        // No change animation
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        // Change animations are turned off so notifyItemChanged redraws a cube in place, without a
        // cross-fade.
        if (itemAnimator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        /*
         * Default values of the temperatures, batch number and fermentation times
         */
        if (PreferenceStore.getInstance().getDouble("INT_AMBIENT_TEMPERATURE") == 0) PreferenceStore.getInstance().putDouble("INT_AMBIENT_TEMPERATURE", 20d);
        // A stored zero counts as unset: the ambient and ferment temperatures default to 20, the
        // batch number to 1 and both fermentation times to RecipeLoader.defaultFermentationTime. A
        // value actually stored as 0 is replaced as well.
        if (PreferenceStore.getInstance().getDouble("INT_FERMENT_TEMPERATURE") == 0) PreferenceStore.getInstance().putDouble("INT_FERMENT_TEMPERATURE", 20d);
        if (PreferenceStore.getInstance().getInt("INT_BREAD_BATCH_NUMBER") == 0) PreferenceStore.getInstance().putInt("INT_BREAD_BATCH_NUMBER", 1);
        if (PreferenceStore.getInstance().getDouble("D_FERMENT_FERMENTATION_TIME") == 0)
            PreferenceStore.getInstance().putDouble("D_FERMENT_FERMENTATION_TIME", RecipeLoader.defaultFermentationTime);
        if (PreferenceStore.getInstance().getDouble("D_STARTER_FERMENT_FERMENTATION_TIME") == 0)
            PreferenceStore.getInstance().putDouble("D_STARTER_FERMENT_FERMENTATION_TIME", RecipeLoader.defaultFermentationTime);
        // Recreate the ingredient lists of the APP
        IngredientCollectionManager.getInstance().createIngredientList();
        IngredientCollectionManager.getInstance().createFermentList();
        IngredientCollectionManager.getInstance().createStarterList();
        Logger.log("HomeFragment - OnCreateView - restoreOrderedCubeList", 200);
        // Restore latest cube and put in the right order
        CubeCollectionManager.getInstance().restoreOrderedCubeList();

        // The saved order is restored before the built-in cubes are added and the legacy import
        // runs; checkOrder and saveOrder then record the resulting order before the state is
        // updated and persisted.
        Logger.log("HomeFragment - OnCreateView - Create the standard cubes", 200);
        // Create the basic cubes and check / restore the order
        createBasicCubes();
        // At creation, may add cube inside the Cube collection
        createCubeFromLegacySave();
        // Create the order and check cubes
        CubeCollectionManager.getInstance().checkOrder();
        // SAVE THE ordered CUBE COLLECTION
        CubeCollectionManager.getInstance().saveOrder();
        // Update the collection state after first launch
        CubeCollectionManager.getInstance().updateCollectionState();
        CubeCollectionManager.getInstance().persist();
        // ---- END ---------------------------------------------------

        cubeAdapter = new CubeAdapter(activity, CubeCollectionManager.getInstance().getCubes());
        // Affect the global listener & the recyclerView to the CubeAdapter
        cubeAdapter.setListener(this, recyclerView);

        Logger.debug("HomeFragment -  - onCreateView - mCubeRecyclerViewAdapter.notifyDataSetChanged");
        // The adapter gets this fragment as its click listener and the grid before it is attached,
        // so cube taps reach onCubeClick.
        recyclerView.setAdapter(cubeAdapter);
        cubeAdapter.notifyDataSetChanged();

        // A pending import from BreadActivity is applied once the adapter exists, then cleared so
        // it is not imported again when the view is next created.
        if (BreadActivity.pendingImportUri != null)
        {
            CubeCollectionManager.getInstance().importCubes(BreadActivity.readImportedData(BreadActivity.pendingImportUri, context.getContentResolver()));
            BreadActivity.pendingImportUri = null;
        }

        // Attaches the drag callback defined above, which provides long-press selection and drag
        // reordering.
        new ItemTouchHelper(dragCallback).attachToRecyclerView(recyclerView);

        // Unselect the cube when the recycler view is touched
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Any touch-down on the grid clears the selected cube and hides the bar. Returning
                // false leaves the event unconsumed, so scrolling, taps and long presses still
                // work.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    Logger.debug("HomeFragment - recyclerView.setOnTouchListener");
                    // unselect only ONE cube
                    int selectedCubeId = -1;
                    if (CubeCollectionManager.getInstance().getSelectedCube() != null) {
                        selectedCubeId = CubeCollectionManager.getInstance().getSelectedCube().getPosition();
                    }
                    Logger.log("HomeFragment - recyclerView.setOnTouchListener - getCubeCollectionManager().getSelectedCube().getPosition() = " + selectedCubeId, 200);
                    CubeCollectionManager.getInstance().unselectCube();

                    setBottomNavVisibility(View.INVISIBLE);

                    if (selectedCubeId >= 0) {
                        cubeAdapter.notifyItemChanged(selectedCubeId);
                    } else {
                        cubeAdapter.notifyDataSetChanged();
                    }
                }
                return false;
            }
        });

        try
        {
            if (context != null)
            {
                String packageName = context.getPackageName();
                PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                // On a NameNotFoundException, appVersion keeps its previous value and the error is
                // recorded.
                appVersion = info.versionName;
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // These two resource values are only written to the debug log.
        int padding_text_size = (int) context.getResources().getDimension(R.dimen.home_text_top_title);
        int sw_int = context.getResources().getInteger(R.integer.tag_dimens_string);
        Logger.debug(">>> TextSize HomeFragment Top Title Size = " + padding_text_size);
        Logger.debug(">>> Resource file Value Dimens SWDP Integer  = " + sw_int);

        FloatingActionButton fab = (FloatingActionButton) page.findViewById(R.id.fab);
        inAppStatusText = (TextView) page.findViewById(R.id.textView_inAppPurchaseStatus);
        inAppButtonText = (TextView) page.findViewById(R.id.button_inAppPurchaseStatus);
        inAppButtonLayout = (LinearLayout) page.findViewById(R.id.linearLayoutButton_inAppPurchaseStatus);
        // Hide the in_app_purchase status and the button
        inAppStatusText.setVisibility(View.INVISIBLE);
        // All three purchase views start invisible until updateInAppPurchaseDisplay below shows
        // the right one.
        inAppButtonText.setVisibility(View.INVISIBLE);
        inAppButtonLayout.setVisibility(View.INVISIBLE);

        PreferenceStore.getInstance().getBoolean("B_PRO_VERSION");

        // Debug lines , only for testing
        debugDataText = (TextView) page.findViewById(R.id.textView_app_debug_data);
        versionText = (TextView) page.findViewById(R.id.textView_app_version);

        Logger.log("HomeFragment - OnCreated -  AnimationBreadFragmentAlreadyLaunchedOnce = " + animationLaunchedOnce, 200);

        // Add the listener after (incase of config change
        versionText.setOnClickListener(this);
        // onClick has cases only for the version text and the purchase button; clicks on the
        // status text and the button layout fall to its default case.
        inAppStatusText.setOnClickListener(this);
        inAppButtonText.setOnClickListener(this);
        inAppButtonLayout.setOnClickListener(this);

        updateInAppPurchaseDisplay(true);

        // Initialize the Google Play Review Manager
        reviewManager = ReviewManagerFactory.create(context);
        // The review request runs asynchronously, and onReviewInitialized handles its result.
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(revInitTask -> onReviewInitialized(request, revInitTask));

        // rootView is set last; setBottomNavVisibility and the recipe loaders read it afterwards.
        rootView = page;
        Logger.log("HomeFragment - OnCreateView - End", 200);
        return page;

    }

    /**
     * Shows either the "already bought" status or the buy button according to
     * isAllFeaturesUnlocked, fills the debug line and the version text, and, when
     * rebuildFragmentView is true, also refreshes the home tab fragment. Nothing is redrawn while
     * context is null or before onCreateView has found the views. A 5-second delayed recheck is
     * scheduled only if neither the status nor the button ended up visible.
     */
    public void updateInAppPurchaseDisplay(boolean rebuildFragmentView)
    {
        Logger.log("HomeFragment - updateDisplayInAppPurchaseAllFragments - Called", 200);
        if (context != null && inAppStatusText != null)
        {
            if (isAllFeaturesUnlocked())
            {
                inAppStatusText.setText(context.getResources().getString(R.string.inApp_alreadyBoughtDeal));
                // Set back the default
                inAppStatusText.setTypeface(null, Typeface.NORMAL);
                inAppStatusText.setTextColor(context.getResources().getColor(R.color.app_AppPurchased));
                inAppStatusText.getPaint().setUnderlineText(false);
                inAppButtonText.setVisibility(View.GONE);
                inAppButtonLayout.setVisibility(View.GONE);
                inAppStatusText.setVisibility(View.VISIBLE);
                Logger.log("HomeFragment - updateDisplayInAppPurchaseAllFragments - PAID", 200);
            }
            else
            {
                inAppButtonText.setVisibility(View.VISIBLE);
                inAppButtonLayout.setVisibility(View.VISIBLE);
                inAppStatusText.setVisibility(View.GONE);
                Logger.log("HomeFragment - updateDisplayInAppPurchaseAllFragments - TO BUY", 200);
            }

            if (inAppStatusText != null && inAppStatusText.getVisibility() != View.VISIBLE && inAppButtonText.getVisibility() != View.VISIBLE)
            {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    public void run()
                    {
                        if (isAllFeaturesUnlocked())
                        {
                            // Set back the default
                            inAppButtonText.setVisibility(View.GONE);
                            inAppButtonLayout.setVisibility(View.GONE);
                            inAppStatusText.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            inAppButtonText.setVisibility(View.VISIBLE);
                            inAppButtonLayout.setVisibility(View.VISIBLE);
                            inAppStatusText.setVisibility(View.GONE);
                        }
                    }
                }, 5000);   //5 seconds
            }
            // Debug lines , only for testing
            int sw_dp_size = context.getResources().getInteger(R.integer.tag_dimens_string);
            Boolean feature_paid_activated = PreferenceStore.getInstance().getBoolean("B_PRO_VERSION");

            if (debugDataText != null)
            {
                // Debug line format: "sw<integer>/dpi<dpi> ", then "#" when B_PRO_VERSION is false
                // and "$" when feature flag 100 is set. For example, sw600 with dpi 320, the
                // preference false and the flag unset gives "sw600/dpi320 #".
                debugDataText.setText("sw" + sw_dp_size +
                        "/dpi" + BreadActivity.screenDpi +
                        " " + (!feature_paid_activated ? "#" : "") + (FeatureManager.getInstance().isFlagSet(100) ? "$" : ""));
                versionText.setText("Version " + appVersion);

                versionText.getPaint().setUnderlineText(true);
            }
        }

        // refresh the fragment for order preference or feature purchase modification
        if (rebuildFragmentView) refreshFragment(BreadActivity.homeTabIndex);

    }

    /**
     * Calls updateDataView on the fragment at the given index of the activity's fragment list,
     * when an activity is attached.
     */
    public void refreshFragment(Integer position)
    {
        if (activity != null)
        {
            FragmentManager mFragmentManager = activity.getSupportFragmentManager();
            if (mFragmentManager != null && mFragmentManager.getFragments() != null)
            {
                BaseFragment instanceFragment = (BaseFragment) mFragmentManager.getFragments().get(position);
                // it's the fragment at the position you want to retrieve
                // update the data view of the fragment
                if (instanceFragment != null) instanceFragment.updateDataView();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // Opens the intro screen for the help image and the version text, and the purchase flow
        // for the buy button when the features are still locked.
        int viewId = v.getId();
        switch (viewId)
        {
            case R.id.imageView_help:
            {
                Intent intro = new Intent(activity, MyAppIntro.class);
                intro.putExtra("FROM_FRAGMENT", BreadActivity.homeTabIndex);
                startActivity(intro);
            }
            break;

            // Launch the purchase procedure
            case R.id.button_inAppPurchaseStatus:
            {
                if (!isAllFeaturesUnlocked())
                {
                    launchPurchaseFlow(BreadActivity.purchaseTabIndex, "HomePaidStatus");
                }
            }
            break;

            case R.id.textView_app_version:
            {
                // Opens the intro from the version text using the application context; a failed
                // start is recorded instead of crashing.
                Intent intro = new Intent(BreadActivity.getAppContext(), MyAppIntro.class);
                intro.putExtra("FROM_FRAGMENT", BreadActivity.introTabIndex);
                try
                {
                    startActivity(intro);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            break;

            default:
                break;
        }
    }

    @Override
    public void onDestroyView()
    {
        // The billing connection ends with the view, and onResume builds a new client next time.
        super.onDestroyView();
        animationLaunchedOnce = false;
        Logger.log("HomeFragment - On Destroy -  AnimationBreadFragmentAlreadyLaunchedOnce = " + animationLaunchedOnce, 200);
        if(billingClient != null)
        {
            billingClient.endConnection();
            Logger.debug("HomeFragment - On Destroy -  mBillingClient.endConnection");
        }

    }

    /**
     * Grid that sets its span count from the available space divided by a column width. It starts
     * with 1 span and, on the first layout, sets max(1, space / columnWidth): 1080 px of width
     * without padding and a 270 px column give 4 spans, while 200 px of space gives max(1, 0) = 1.
     * The count is computed again only after setColumnWidth raises shouldRecalculate.
     */
    public static class GridAutofitLayoutManager extends GridLayoutManager
    {
        private int columnWidth;
        private boolean shouldRecalculate = true;

        public GridAutofitLayoutManager(Context context, int columnWidth)
        {
            // Initial spans. Will change after .
            super(context, 1);

            setColumnWidth(calculateColumnWidth(context, columnWidth));
        }

        /**
         * Replaces an invalid column width by a default one
         *
         * @param context     the context
         * @param columnWidth the column width
         * @return the formatted column width
         */
        private int calculateColumnWidth(Context context, int columnWidth)
        {
            int formattedColumnWidth;

            // If an invalid column width, we replace it by a default column width of 48dp
            if (columnWidth <= 0)
            {
                // A width of 0 or less becomes 48 dp, for example 96 px at density 2.0; the cast
                // truncates any fraction.
                formattedColumnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
            }
            else
            {
                formattedColumnWidth = columnWidth;
            }

            return formattedColumnWidth;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
        {
            if (shouldRecalculate && columnWidth > 0)
            {
                int totalSpace;
                // A vertical grid divides its width, a horizontal one its height.
                if (getOrientation() == LinearLayoutManager.VERTICAL)
                {
                    totalSpace = (getWidth() - getPaddingRight() - getPaddingLeft());
                }
                else
                {
                    totalSpace = (getHeight() - getPaddingTop() - getPaddingBottom());
                }

                int spanCount = Math.max(1, totalSpace / columnWidth);
                setSpanCount(spanCount);
                shouldRecalculate = false;
            }
            super.onLayoutChildren(recycler, state);
        }

        /**
         * Sets the desired column width in pixels.
         *
         * @param columnWidthPx the column width in px.
         */
        public void setColumnWidth(int columnWidthPx)
        {
            // Non-positive or unchanged widths are ignored, so a repeated call does not force a
            // new span calculation.
            if (columnWidthPx > 0 && columnWidthPx != columnWidth)
            {
                columnWidth = columnWidthPx;
                shouldRecalculate = true;
            }
        }
    }
}
