/*
 * Binds the video_view layout: mute, pause and play ImageButtons, a thumbnail ImageView, a
 * RelativeLayout and a VideoView under a ConstraintLayout root. It is used on its own through
 * inflate, or, as QuickPreviewBinding does, by calling bind on the root of an included copy of the
 * layout. bind resolves each child in a fixed order and throws on the first missing id.
 */
package com.jalvaria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalvaria.R;

public final class VideoViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton muteBtn;

  @NonNull
  public final ImageButton pauseBtn;

  @NonNull
  public final ImageButton playBtn;

  @NonNull
  public final ImageView thumbnailimage;

  /**
   * This is the same object as rootView, because bind assigns the root here instead of looking it
   * up.
   */
  @NonNull
  public final ConstraintLayout videoLayout;

  /**
   * This is distinct from videoLayout despite the near-identical name: it is a RelativeLayout
   * found by the id videolayout.
   */
  @NonNull
  public final RelativeLayout videolayout;

  @NonNull
  public final VideoView videoview;

  private VideoViewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton muteBtn,
      @NonNull ImageButton pauseBtn, @NonNull ImageButton playBtn,
      @NonNull ImageView thumbnailimage, @NonNull ConstraintLayout videoLayout,
      @NonNull RelativeLayout videolayout, @NonNull VideoView videoview) {
    this.rootView = rootView;
    this.muteBtn = muteBtn;
    this.pauseBtn = pauseBtn;
    this.playBtn = playBtn;
    this.thumbnailimage = thumbnailimage;
    this.videoLayout = videoLayout;
    this.videolayout = videolayout;
    this.videoview = videoview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VideoViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so bind receives the layout root. With attachToParent true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.video_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoViewBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break exits here with id set to the failing lookup. For example, a layout without play_btn
    // passes mute_btn and pause_btn, then reports play_btn.
    missingId: {
      id = R.id.mute_btn;
      ImageButton muteBtn = rootView.findViewById(id);
      if (muteBtn == null) {
        break missingId;
      }

      id = R.id.pause_btn;
      ImageButton pauseBtn = rootView.findViewById(id);
      if (pauseBtn == null) {
        break missingId;
      }

      id = R.id.play_btn;
      ImageButton playBtn = rootView.findViewById(id);
      if (playBtn == null) {
        break missingId;
      }

      id = R.id.thumbnailimage;
      ImageView thumbnailimage = rootView.findViewById(id);
      if (thumbnailimage == null) {
        break missingId;
      }

      // The root fills the videoLayout slot without a lookup. id still holds thumbnailimage at
      // this point, but it is reassigned before the next break can occur.
      ConstraintLayout videoLayout = (ConstraintLayout) rootView;

      id = R.id.videolayout;
      RelativeLayout videolayout = rootView.findViewById(id);
      if (videolayout == null) {
        break missingId;
      }

      id = R.id.videoview;
      VideoView videoview = rootView.findViewById(id);
      if (videoview == null) {
        break missingId;
      }

      // The root was already cast at the videoLayout step, so this cast cannot fail once execution
      // reaches it.
      return new VideoViewBinding((ConstraintLayout) rootView, muteBtn, pauseBtn, playBtn,
          thumbnailimage, videoLayout, videolayout, videoview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
