/*
 * Sets the main layout and then starts MainActivity straight away, with no extras in the intent.
 */
package com.ixvolix.client.activities

import android.content.Intent
import android.os.Bundle
import com.ixvolix.client.R

class SplashActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        startActivity(Intent(this, MainActivity::class.java))
    }
}
