/*
 * Bottom sheet for picking a birth time: confirm reads the picker and passes its value to
 * onSureClick, cancel just closes.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.solnevik.module_common.dialogs.BottomDialog
import com.solnevik.palm.R
import com.solnevik.palm.widget.birth.BirthTimePickerView

class ChoiceBirthTimeDialog(context: Context, private var onSureClick: (BirthTimePickerView.BirthTime) -> Unit) :
    BottomDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choice_birth_time)
        matchWith()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        // The callback runs before dismiss(), and only on confirm, so cancel never reports a
        // value.
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            val pickerBirthTime = findViewById<BirthTimePickerView>(R.id.picker_birthTime)
            onSureClick(pickerBirthTime.getBirthTime())
            dismiss()
        }
    }
}
