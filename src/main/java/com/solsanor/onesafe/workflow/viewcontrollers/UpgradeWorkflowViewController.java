/*
 * Runs an upgrade as a blocking workflow step. Loading the view clears Glide's disk cache in the
 * background and its memory cache on the main thread, and shows a progress indicator. When the
 * step becomes current, UpgradeManager.performUpgrade runs on a new thread. On success,
 * mUpdateFinished is set and the navigation is refreshed; on failure, a dialog that cannot be
 * cancelled offers to retry or to finish the activity. Going back is never allowed.
 */
package com.solsanor.onesafe.workflow.viewcontrollers;

import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.solsanor.onesafe.R;
import com.solsanor.onesafe.install.UpgradeManager;
import com.solsanor.onesafe.utils.AppUtils;
import com.solsanor.onesafe.workflow.WorkFlowContainerView;
import com.solsanor.onesafe.workflow.WorkFlowStepController;

public class UpgradeWorkflowViewController extends WorkFlowStepController {

  /**
   * Written only on the main thread through mHandler and read by canContinue; it only ever changes
   * from false to true.
   */
  private boolean mUpdateFinished;
  private FragmentActivity mActivity;
  /**
   * Created when the controller is constructed, so it posts to that thread's looper; UI work from
   * the upgrade thread goes through it.
   */
  private Handler mHandler = new Handler();

  public UpgradeWorkflowViewController(WorkFlowContainerView workFlowContainerView,
      FragmentActivity activity) {
    super(workFlowContainerView);
    mActivity = activity;
  }

  @Override public View getView() {
    if (view == null) {
      preloadView();
    }
    return super.getView();
  }

  @Override public void preloadView() {

    view = LayoutInflater.from(context).inflate(R.layout.workflow_upgrade, null, false);
    new AsyncTask<Void, Integer, Void>() {
      @Override protected Void doInBackground(Void... params) {
        Glide.get(context).clearDiskCache();
        return null;
      }

      @Override protected void onPostExecute(Void aVoid) {
        Glide.get(context).clearMemory();  // Must be called on the main thread
      }

      @Override protected void onProgressUpdate(Integer... values) {
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
    setProgressBarVisible(Boolean.TRUE);
  }

  @Override public boolean canContinue() {
    return mUpdateFinished;
  }

  @Override public boolean canGoBack() {
    return false;
  }

  private void tryUpgrading() {
    if (! UpgradeManager.getInstance().performUpgrade()) {
      // The dialog has to be built on the main thread
      mHandler.post(() -> new MaterialDialog.Builder(context).title(AppUtils.getString(R.string.unexpected_error))
          .content(AppUtils.getString(R.string.error_try_again))
          .cancelable(false)
          .positiveText(AppUtils.getString(R.string.try_again))
          .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull
                DialogAction which) {
              // Each retry starts a fresh thread that runs tryUpgrading again, so repeated
              // failures can bring this dialog back any number of times.
              new Thread(UpgradeWorkflowViewController.this::tryUpgrading).start();
            }
          })
          .negativeText(AppUtils.getString(R.string.quit_onesafe))
          .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull
                DialogAction which) {
              mActivity.finish();
            }
          })
          .show());
    } else {
      upgardeSuccessful();
    }
  }

  @Override public void didProgressToStep() {
    super.didProgressToStep();
    // Refreshed here while canContinue still returns false.
    workFlowContainer.updateNavigationButtons(this);
    workFlowContainer.postInvalidate();

    // Upgrading takes too long to run on the UI thread
    Thread upgradeThread = new Thread(this::tryUpgrading);
    upgradeThread.start();
  }

  private void upgardeSuccessful() {
    mHandler.post(() -> {
      // Set inside the posted runnable, so the flag and the button refresh below take effect
      // together on the main thread.
      mUpdateFinished = true;
      setProgressBarVisible(Boolean.FALSE);

      view.findViewById(R.id.done_view).setVisibility(View.VISIBLE);
      workFlowContainer.updateNavigationButtons(UpgradeWorkflowViewController.this);
    });
  }

  @Override public String getContinueButtonTitle() {
    return context.getString(R.string.enter);
  }

  private void setProgressBarVisible(Boolean visible) {
    View waitingProgress = view.findViewById(R.id.waitingProgress);
    if (waitingProgress != null) {
      if (visible) {
        waitingProgress.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps the indicator's space in the layout.
        waitingProgress.setVisibility(View.INVISIBLE);
      }
    }
  }
}
