/*
 * A compound view that shows the title of its current choice and lets the person change it in a
 * single-choice dialog. The constructor reads the titles, values and dialog title by their
 * positions in ATTRIBUTES, inflates its own layout and shows entry 0. A tap on the view or on its
 * arrow opens the dialog. The picked row is held in dialogIndex until OK copies it into
 * selectedIndex, so Cancel leaves the choice as it was. titles and values are matched by index.
 */
package org.tornerex.android.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.tornerex.android.R;

/**
 * Shows its current choice; a tap opens a single-choice dialog of its titles. The titles, values and
 * dialog title come from the layout's android:entries, android:entryValues and android:hint.
 */
public class WSRadioButtonDropdown extends LinearLayout implements View.OnClickListener {

  // sorted, as obtainStyledAttributes needs
  static final int[] ATTRIBUTES = { android.R.attr.entries, android.R.attr.hint, android.R.attr.entryValues };

  CharSequence[] titles;

  CharSequence[] values;

  CharSequence hint;

  int selectedIndex = 0;

  int dialogIndex = 0;

  public WSRadioButtonDropdown(Context context, AttributeSet attrs) {
    super(context, attrs);

    TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRIBUTES);
    // Indexes 0, 1 and 2 follow the order of the entries in ATTRIBUTES, so reordering that array
    // changes which attribute each index reads.
    titles = attributes.getTextArray(0);
    hint = attributes.getText(1);
    values = attributes.getTextArray(2);
    attributes.recycle();

    LayoutInflater.from(context).inflate(R.layout.wsradiobuttondropdown, this, true);
    setOnClickListener(this);
    findViewById(R.id.wsradiobuttondropdown_button_arrow).setOnClickListener(this);
    showSelected();
  }

  public String getSelectedValue() {
    return values[selectedIndex].toString();
  }

  @Override
  public void onClick(View view) {
    // Each opening starts from the saved choice, so a row picked before a cancel is not carried
    // into the next dialog.
    dialogIndex = selectedIndex;

    AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
    dialog.setTitle(hint);
    dialog.setSingleChoiceItems(titles, selectedIndex, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialogIndex = which;
      }
    });
    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        selectedIndex = dialogIndex;
        showSelected();
      }
    });
    dialog.setNegativeButton(R.string.cancel, null);
    dialog.show();
  }

  public void showSelected() {
    TextView currentValue = (TextView) findViewById(R.id.wsradiobuttondropdown_tf_currentvalue);
    currentValue.setText(titles[selectedIndex]);
  }

}
