/*
 * Builds the navigation requests that leave the camera screen: to the gallery with a folder path
 * as its argument, or to the permissions screen with no arguments.
 */
package com.jalvaria.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.jalvaria.R;

/**
 * Navigation directions out of the camera fragment. It only has static members, so the
 * constructor is private.
 */
public class CameraFragmentDirections {
  private CameraFragmentDirections() {
  }

  /** Opens the gallery on the given folder, which travels as the root_directory argument. */
  @NonNull
  public static NavDirections actionCameraToGallery(@NonNull String rootDirectory) {
    return new NavDirections() {
      @Override
      public int getActionId() {
        return R.id.action_camera_to_gallery;
      }

      @NonNull
      @Override
      public Bundle getArguments() {
        // A new Bundle is built on every call. GalleryFragment reads root_directory back from it
        // and throws if it is missing.
        Bundle arguments = new Bundle();
        arguments.putString("root_directory", rootDirectory);
        return arguments;
      }
    };
  }

  @NonNull
  public static NavDirections actionCameraToPermissions() {
    return new ActionOnlyNavDirections(R.id.action_camera_to_permissions);
  }
}
