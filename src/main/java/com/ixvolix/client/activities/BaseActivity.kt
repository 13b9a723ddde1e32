/*
 * Base activity for screens that show their fragments in fragments_container, with helpers for an
 * error dialog, fragment swapping and back navigation. loadFragment replaces the container's
 * content, while addFragment first empties the back stack and then adds on top. onBackPressed
 * relies on getActiveFragment to unwind the current fragment's child stack first, then the
 * activity's stack, and asks before leaving once both are empty.
 */
package com.ixvolix.client.activities

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.github.salomonbrys.kodein.android.KodeinAppCompatActivity
import com.ixvolix.client.R

open class BaseActivity : KodeinAppCompatActivity() {

    /**
     * Shows the given text in the dialog_error layout, and the b_positive button closes the dialog
     * if the layout has one.
     */
    protected fun showErrorDialog(text: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_error, null)
        val textView = dialogView.findViewById<TextView>(R.id.tv_error)
        textView.text = text
        val dialog: AlertDialog = AlertDialog.Builder(this)
                .setView(dialogView)
                .create()
        val dialogButton = dialogView.findViewById<TextView>(R.id.b_positive)
        dialogButton?.setOnClickListener {
            dialog.dismiss()
        }
        // The transparent window background lets the layout's own background show through, and it
        // is set after create() because the dialog and its window exist only from then on.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }

    fun loadFragment(fragment: Fragment, isAddToBackStack: Boolean = true) {
        supportFragmentManager.beginTransaction().let {
            it.setCustomAnimations(R.anim.fragment_in_anim, R.anim.fragment_out_anim, R.anim.fragment_in_anim, R.anim.fragment_out_anim)
            // Replace removes whatever the container holds, and the unnamed back stack entry lets
            // Back restore it.
            it.replace(R.id.fragments_container, fragment)
            if (isAddToBackStack)
                it.addToBackStack(null)
            it.commit()
        }
    }

    fun addFragment(fragment: Fragment, isAddToBackStack: Boolean = true) {
        // The stack is emptied before the add, so the pop cannot take the new fragment with it.
        supportFragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction().let {
            it.setCustomAnimations(R.anim.fragment_in_anim, R.anim.fragment_out_anim, R.anim.fragment_in_anim, R.anim.fragment_out_anim)
            it.add(R.id.fragments_container, fragment)
            if (isAddToBackStack)
                // The entry is named after fragment.toString(), so it can later be found by that
                // name.
                it.addToBackStack(fragment.toString())
            it.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out, android.R.animator.fade_in, android.R.animator.fade_out)
            it.commit()
        }
    }

    /**
     * The pop is queued rather than run at once, and it is skipped on an empty stack.
     */
    fun undoFragment() {
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
    }

    fun clearBackStack() {
        val stackSize = supportFragmentManager.backStackEntryCount
        // The count is read once before the loop because each immediate pop shrinks it. With 3
        // entries, a live check would stop after 2 pops (s=2 against a count of 1).
        for (s in 0 until stackSize)
            supportFragmentManager.popBackStackImmediate()
    }

    override fun onBackPressed() {
        // A screen's own stack (the taxi screen's sheet) goes back first.
        if (getActiveFragment()?.childFragmentManager?.popBackStackImmediate() == true) return
        if (supportFragmentManager.backStackEntryCount > 0)
            supportFragmentManager.popBackStack()
        else androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.exit_from_app))
                .setPositiveButton(getString(R.string.exit), { _, _ -> finishAffinity() })
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show()
    }

    /**
     * The fragment currently in the container, or null when it holds none.
     */
    fun getActiveFragment(): Fragment? =
            supportFragmentManager.findFragmentById(R.id.fragments_container)
}
