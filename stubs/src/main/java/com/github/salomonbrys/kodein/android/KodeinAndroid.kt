/*
 * Stand-in for kodein-android 4.1.0's AndroidX-free parts: the served artifact is built on
 * android.support.v7, which cannot link with this AndroidX code. Works over the real Kodein 4.1.0.
 */
package com.github.salomonbrys.kodein.android

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.github.salomonbrys.kodein.Kodein
import com.github.salomonbrys.kodein.KodeinAware

/** An activity whose bindings come from the application's Kodein. */
abstract class KodeinAppCompatActivity : AppCompatActivity()

/** The application's Kodein; the application must be [KodeinAware]. */
val Context.appKodein: () -> Kodein get() = { (applicationContext as KodeinAware).kodein }

/** The application's Kodein, read through the fragment's activity once it is attached. */
val Fragment.appKodein: () -> Kodein get() = { requireActivity().appKodein() }
