/*
 * Bottom sheet for picking a birthday that passes the picked value to onSureClick on confirm;
 * cancel closes it without calling back.
 */
package com.solnevik.palm.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import com.solnevik.module_common.dialogs.BottomDialog
import com.solnevik.palm.R
import com.solnevik.palm.widget.birth.BirthDayPickerView

class ChoiceBirthDayDialog(context: Context, var onSureClick: (BirthDayPickerView.BirthDay) -> Unit) :
    BottomDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_choice_birthday)
        // Makes the sheet full width and content height; assigning the attributes back to the
        // window is what applies the edited params.
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            window?.attributes = this
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            // The picker is read at the moment of confirmation, so the callback gets the value the
            // user last scrolled to.
            val pickerBirthday = findViewById<BirthDayPickerView>(R.id.picker_birthday)
            onSureClick(pickerBirthday.getBirthDay())
            dismiss()
        }
    }
}
