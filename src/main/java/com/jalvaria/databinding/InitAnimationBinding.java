/*
 * Gives typed access to the views of the init_animation layout: six ImageViews and a LinearLayout
 * under a RelativeLayout root. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each required child by id and either returns a filled-in instance or throws,
 * naming the first id it could not find. Every field is final and set once, so an instance that
 * exists always holds all seven views.
 */
package com.jalvaria.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.jalvaria.R;

public final class InitAnimationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView animationView;

  @NonNull
  public final ImageView animationView1;

  @NonNull
  public final ImageView animationView2;

  @NonNull
  public final ImageView animationView3;

  @NonNull
  public final ImageView animationView4;

  @NonNull
  public final ImageView animationView5;

  @NonNull
  public final LinearLayout xback;

  private InitAnimationBinding(@NonNull RelativeLayout rootView, @NonNull ImageView animationView,
      @NonNull ImageView animationView1, @NonNull ImageView animationView2,
      @NonNull ImageView animationView3, @NonNull ImageView animationView4,
      @NonNull ImageView animationView5, @NonNull LinearLayout xback) {
    this.rootView = rootView;
    this.animationView = animationView;
    this.animationView1 = animationView1;
    this.animationView2 = animationView2;
    this.animationView3 = animationView3;
    this.animationView4 = animationView4;
    this.animationView5 = animationView5;
    this.xback = xback;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InitAnimationBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so the root's
    // XML layout attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InitAnimationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the layout's own root rather than
    // the parent, and that root is what bind expects. Passing parent still lets the root get
    // layout params that suit that container. Calling this with attachToParent true requires a
    // non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.init_animation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InitAnimationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    // A break skips the return and reaches the error path with id still holding the lookup that
    // failed. For example, if animationView3 is absent, the first three lookups pass and the
    // message names animationView3.
    missingId: {
      id = R.id.animationView;
      ImageView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.animationView1;
      ImageView animationView1 = rootView.findViewById(id);
      if (animationView1 == null) {
        break missingId;
      }

      id = R.id.animationView2;
      ImageView animationView2 = rootView.findViewById(id);
      if (animationView2 == null) {
        break missingId;
      }

      id = R.id.animationView3;
      ImageView animationView3 = rootView.findViewById(id);
      if (animationView3 == null) {
        break missingId;
      }

      id = R.id.animationView4;
      ImageView animationView4 = rootView.findViewById(id);
      if (animationView4 == null) {
        break missingId;
      }

      id = R.id.animationView5;
      ImageView animationView5 = rootView.findViewById(id);
      if (animationView5 == null) {
        break missingId;
      }

      id = R.id.xback;
      LinearLayout xback = rootView.findViewById(id);
      if (xback == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup has succeeded. A root that is not a
      // RelativeLayout therefore fails with ClassCastException instead of the missing-view error.
      return new InitAnimationBinding((RelativeLayout) rootView, animationView, animationView1,
          animationView2, animationView3, animationView4, animationView5, xback);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
