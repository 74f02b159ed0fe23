/*
 * Binds the layout_bottom_sheet layout so callers reach its two spinners, two switches, an arrow
 * image with its container, and a user LinearLayout through final fields. The inflate overloads
 * build the tree and defer to bind. bind resolves every required child in a fixed order and throws
 * on the first one it cannot find. The ConstraintLayout root is exposed twice, through getRoot and
 * through layoutBottomSheet, and both point at the same view.
 */
package com.jalvaria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.jalvaria.R;

public final class LayoutBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowup;

  @NonNull
  public final RelativeLayout arrowuplayout;

  @NonNull
  public final Spinner cameraDimensions;

  @NonNull
  public final Spinner imageQuality;

  @NonNull
  public final ConstraintLayout layoutBottomSheet;

  @NonNull
  public final Switch preview;

  @NonNull
  public final Switch showIcons;

  @NonNull
  public final LinearLayout userlayout;

  private LayoutBottomSheetBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowup,
      @NonNull RelativeLayout arrowuplayout, @NonNull Spinner cameraDimensions,
      @NonNull Spinner imageQuality, @NonNull ConstraintLayout layoutBottomSheet,
      @NonNull Switch preview, @NonNull Switch showIcons, @NonNull LinearLayout userlayout) {
    this.rootView = rootView;
    this.arrowup = arrowup;
    this.arrowuplayout = arrowuplayout;
    this.cameraDimensions = cameraDimensions;
    this.imageQuality = imageQuality;
    this.layoutBottomSheet = layoutBottomSheet;
    this.preview = preview;
    this.showIcons = showIcons;
    this.userlayout = userlayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below so that the layout's own root reaches bind. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.layout_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // Any break leaves this block with id set to the last id tried, so the message below names
    // exactly the view that was absent. For example, a layout that lacks userlayout passes the
    // first six checks and reports userlayout.
    missingId: {
      id = R.id.arrowup;
      ImageView arrowup = rootView.findViewById(id);
      if (arrowup == null) {
        break missingId;
      }

      id = R.id.arrowuplayout;
      RelativeLayout arrowuplayout = rootView.findViewById(id);
      if (arrowuplayout == null) {
        break missingId;
      }

      id = R.id.cameraDimensions;
      Spinner cameraDimensions = rootView.findViewById(id);
      if (cameraDimensions == null) {
        break missingId;
      }

      id = R.id.imageQuality;
      Spinner imageQuality = rootView.findViewById(id);
      if (imageQuality == null) {
        break missingId;
      }

      // There is no lookup here, because layoutBottomSheet is the root itself, and id is left
      // unchanged. This cast runs before the preview lookup, so a root of another type fails with
      // ClassCastException even when the later views exist.
      ConstraintLayout layoutBottomSheet = (ConstraintLayout) rootView;

      id = R.id.preview;
      Switch preview = rootView.findViewById(id);
      if (preview == null) {
        break missingId;
      }

      // The field is named showIcons but the layout id is show_icons. Renaming one side without
      // the other makes this lookup come back null.
      id = R.id.show_icons;
      Switch showIcons = rootView.findViewById(id);
      if (showIcons == null) {
        break missingId;
      }

      id = R.id.userlayout;
      LinearLayout userlayout = rootView.findViewById(id);
      if (userlayout == null) {
        break missingId;
      }

      return new LayoutBottomSheetBinding((ConstraintLayout) rootView, arrowup, arrowuplayout,
          cameraDimensions, imageQuality, layoutBottomSheet, preview, showIcons, userlayout);
    }
    // This is reached only through a break, so id always holds an id that was actually looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
