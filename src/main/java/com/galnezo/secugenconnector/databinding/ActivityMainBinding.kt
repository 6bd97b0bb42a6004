package com.galnezo.secugenconnector.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.galnezo.secugenconnector.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

/**
 * View binding of activity_main.xml, written by hand: without Gradle nothing generates it.
 * Its root is frameLayout itself.
 */
class ActivityMainBinding private constructor(
    val root: FrameLayout,
    val progress: ProgressBar,
    val floatButton: ExtendedFloatingActionButton
) {
    val frameLayout: FrameLayout = root

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as FrameLayout
            return ActivityMainBinding(root, root.findViewById(R.id.progress), root.findViewById(R.id.floatButton))
        }
    }
}
