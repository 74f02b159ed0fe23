/*
 * Binds the quick_preview layout: three ImageButtons, a PhotoView, a RelativeLayout, and a nested
 * VideoViewBinding for an included video layout. bind looks up each view by id, wraps the included
 * layout by calling VideoViewBinding.bind on its root, and throws naming the first missing id. The
 * ConstraintLayout root is also exposed as previewlayout, so both names refer to one view.
 */
package com.jalvaria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalvaria.R;

public final class QuickPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton backButton;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final PhotoView photoView;

  @NonNull
  public final ConstraintLayout previewlayout;

  @NonNull
  public final RelativeLayout quickImageLayout;

  @NonNull
  public final ImageButton shareButton;

  /**
   * This field holds a binding, not a view. Its getRoot returns the included layout's root, and
   * its own fields reach the controls inside that layout.
   */
  @NonNull
  public final VideoViewBinding videoLayout;

  private QuickPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton backButton,
      @NonNull ImageButton deleteButton, @NonNull PhotoView photoView,
      @NonNull ConstraintLayout previewlayout, @NonNull RelativeLayout quickImageLayout,
      @NonNull ImageButton shareButton, @NonNull VideoViewBinding videoLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.photoView = photoView;
    this.previewlayout = previewlayout;
    this.quickImageLayout = quickImageLayout;
    this.shareButton = shareButton;
    this.videoLayout = videoLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuickPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuickPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done below so that bind gets the layout's own root. attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.quick_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuickPreviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.back_button;
      ImageButton backButton = rootView.findViewById(id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.delete_button;
      ImageButton deleteButton = rootView.findViewById(id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.photo_view;
      PhotoView photoView = rootView.findViewById(id);
      if (photoView == null) {
        break missingId;
      }

      // previewlayout is the root itself, so no lookup is made and id does not change. This cast
      // fails with ClassCastException before the remaining lookups if the root is not a
      // ConstraintLayout.
      ConstraintLayout previewlayout = (ConstraintLayout) rootView;

      id = R.id.quick_image_layout;
      RelativeLayout quickImageLayout = rootView.findViewById(id);
      if (quickImageLayout == null) {
        break missingId;
      }

      id = R.id.share_button;
      ImageButton shareButton = rootView.findViewById(id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.videoLayout;
      // This is fetched as a plain View because it is the root of an included layout. If it is
      // null, the error names videoLayout, and the nested binding is never attempted.
      View videoLayout = rootView.findViewById(id);
      if (videoLayout == null) {
        break missingId;
      }
      // The nested bind does its own lookups. If a view inside the included layout is missing,
      // that call throws its own error naming the inner id, and the handler below is not involved.
      VideoViewBinding binding_videoLayout = VideoViewBinding.bind(videoLayout);

      return new QuickPreviewBinding((ConstraintLayout) rootView, backButton, deleteButton,
          photoView, previewlayout, quickImageLayout, shareButton, binding_videoLayout);
    }
    // Only a break reaches this line. For example, a tree without share_button passes the first
    // four lookups and reports share_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
