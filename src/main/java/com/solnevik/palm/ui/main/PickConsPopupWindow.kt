/*
 * Dialog that lets the user pick a sign from a three-column grid, built by ConsAdapter over
 * ConsUtils.getConsBeanList(), with pickedCons highlighted. A tap dismisses the dialog and copies
 * the chosen bean's dateDesc into App.user.birthDay. The adapter saves the name and posts the
 * update event before this callback runs.
 */
package com.solnevik.palm.ui.main

import android.content.Context
import android.os.Bundle
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solnevik.module_common.dialogs.BaseDialog
import com.solnevik.palm.App
import com.solnevik.palm.R
import com.solnevik.palm.utils.ConsUtils

class PickConsPopupWindow(val pickedCons: String, context: Context) : BaseDialog(context) {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pop_pick_cons)
        // initView must run after setContentView, because every findViewById in it looks up views
        // of pop_pick_cons.
        initView()
        setCancelable(true)
    }



    private fun initView() {

        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        findViewById<RecyclerView>(R.id.rv_cons).layoutManager = GridLayoutManager((findViewById<RecyclerView>(R.id.rv_cons).context),3)
        findViewById<RecyclerView>(R.id.rv_cons).adapter = ConsAdapter(pickedCons, ConsUtils.getConsBeanList()) {
            dismiss()
            App.user.birthDay = it.dateDesc
        }
    }

}
