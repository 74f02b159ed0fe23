/*
 * Pages through the files of the folder passed as root_directory that WhitelistFileFilter accepts,
 * one PhotoFragment per file, newest first. The list is read once when the view is created, so
 * files saved later appear only when the view is built again.
 */
package com.jalvaria.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.jalvaria.R
import java.io.File

/** Extensions, in upper case, of the files that the gallery shows */
val EXTENSION_WHITELIST = arrayOf("JPG", "MP4")

/** Pages through the photos and videos of a folder, newest first */
class GalleryFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_gallery, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws when the argument is missing. listFiles returns null for a missing or
        // unreadable folder, and the null check turns that into an empty pager.
        val rootDirectory = File(requireArguments().getString("root_directory")!!)
        // createFile names start with a timestamp, so the largest name is the newest file
        val mediaList = rootDirectory.listFiles(WhitelistFileFilter)?.sortedDescending() ?: emptyList()

        view.findViewById<ViewPager>(R.id.photo_view_pager).apply {
            offscreenPageLimit = 2
            adapter = object : FragmentStatePagerAdapter(
                childFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
            ) {
                override fun getCount(): Int = mediaList.size
                override fun getItem(position: Int): Fragment = PhotoFragment.create(mediaList[position])
            }
        }
    }
}
