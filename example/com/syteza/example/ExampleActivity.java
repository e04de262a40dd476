/*
 * Builds the whole screen in code, with no layout resource: a date button, a status line, a list
 * and a bottom tool bar stacked in a vertical LinearLayout. Every listener reports through show,
 * so the status line always holds the last action, and ExampleRun reads it back after each step.
 * The fields are package-private so that ExampleRun can reach the views directly.
 */
package com.syteza.example;

import android.app.Activity;
import android.app.DatePickerDialogX;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.BottomBarItem;
import android.widget.BottomToolBar;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListViewX;
import android.widget.TextView;

/**
 * The screen an app of the library builds: a button that opens the date picker, a status line,
 * a list whose rows slide left to a Delete item and long-press into a float menu, and a bottom
 * tool bar with more items than fit.
 */
public class ExampleActivity extends Activity {

    /**
     * The callbacks below index these same arrays, so an index a widget reports maps straight back
     * to its label.
     */
    static final String[] ROWS = {"Inbox", "Drafts", "Sent", "Archive", "Trash"};
    static final String[] MENU = {"Open", "Rename", "Mark as read"};
    static final String[] TOOLS = {"New", "Reply", "Forward", "Move", "Print", "Settings"};

    TextView mStatus;
    Button mDateButton;
    ListViewX mList;
    BottomToolBar mBar;
    DatePickerDialogX mDatePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Example");
        mDateButton = new Button(this);
        mDateButton.setText("Pick a date");
        // Each click builds a new picker and keeps it in mDatePicker in place of the previous one;
        // the callback prints year, month and day as it receives them.
        mDateButton.setOnClickListener(v -> {
            mDatePicker = new DatePickerDialogX(this,
                    (picker, year, month, day) -> show("Date set: " + year + "-" + month + "-" + day),
                    2026, 11, 15);
            mDatePicker.show();
        });
        mStatus = new TextView(this);

        mList = new ListViewX(this);
        mList.setListItemMode(ListViewX.LIST_MODE_LEFT_SLIDE_SHOW_ITEM
                | ListViewX.LIST_MODE_LONG_PRESS_FLOAT_MENU);
        mList.setSlideModeText("Delete");
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ROWS));
        // position indexes ROWS because the adapter was built from that array: the third row,
        // position 2, reports "Opened Sent".
        mList.setOnItemClickListener((list, row, position, id) -> show("Opened " + ROWS[position]));
        mList.setOnSlideOutItemClickListener((row, position, id) -> show("Deleted " + ROWS[position]));
        mList.setFloatMenuItems(MENU,
                (menu, which, position) -> show("Picked " + MENU[which] + " on " + ROWS[position]));

        mBar = new BottomToolBar(this);
        for (int i = 0; i < TOOLS.length; i++) {
            BottomBarItem item = new BottomBarItem(this);
            // Ids start at 1, so the listener below turns an id back into its label with id - 1:
            // "Reply" gets id 2 and prints TOOLS[1].
            item.setId(i + 1);
            item.setText(TOOLS[i]);
            mBar.addView(item);
        }
        mBar.resetBar();
        mBar.setOnSelectionChangeListener((bar, id) -> show("Tool: " + TOOLS[id - 1]));

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(mDateButton);
        root.addView(mStatus);
        // Zero height with weight 1 lets the list take whatever height the button, status line and
        // bar leave over.
        root.addView(mList, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        root.addView(mBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (48 * getResources().getDisplayMetrics().density)));
        setContentView(root);
    }

    void show(String status) {
        mStatus.setText(status);
    }
}
