/*
 * A dialog fragment shows one shared FrameLayout, set through setOverlayView before showing, in a
 * centred, untitled dialog with a transparent background. Its theme style comes from the "style"
 * int in the arguments. Pressing back finishes the host activity instead of only closing the
 * dialog.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public final class OverlayDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener
{
  /**
   * Static, so every instance shows the same view; it must be set before onCreateView runs.
   */
  private static FrameLayout overlayView;
  private Activity           activity = null;
  private int                style;

  public static void setOverlayView(final FrameLayout view)
  {
    overlayView = view;
  }

  @Override
  public final void onActivityCreated(final Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    // Kept for onKey, which finishes this activity.
    activity = getActivity();
  }

  @Override
  public final void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The "style" argument is read only on first creation; a recreated fragment does not reapply
    // it.
    if (savedInstanceState == null) {
      style = getArguments().getInt("style");
      setStyle(style, 0);
    }
  }

  @Override
  public final Dialog onCreateDialog(final Bundle savedInstanceState)
  {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);
    dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.setOnKeyListener(this);
    dialog.setCancelable(true);
    // Back still reaches onKey, but touches outside the dialog are ignored.
    dialog.setCanceledOnTouchOutside(false);
    return dialog;
  }

  @Override
  public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
  {
    // After recreation this returns null, so a restored dialog has no overlay content.
    if (savedInstanceState == null) {
      return overlayView;
    } else {
      return null;
    }
  }

  @Override
  public final boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
  {
    // Acting only on an uncancelled key release means one press finishes the activity once.
    // Returning true consumes the key, so the dialog's own cancel does not also run.
    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
      if (!getActivity().isFinishing()) {
        activity.finish();
      }
      return true;
    }
    return false;
  }
}
