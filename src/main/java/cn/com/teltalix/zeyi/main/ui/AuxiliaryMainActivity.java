/*
 * Shows a start screen with shortcuts for creating tasks: two buttons open the same creation
 * screen with a type extra of 2 or 1, one opens the assignment-task screen, and one moves on to
 * MainActivity. A checkbox stores its state as a boolean preference each time it changes.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.PrefUtils;
import cn.com.teltalix.zeyi.scramble.CreateBidAndScrambleActivity;
import cn.com.teltalix.zeyi.task.ui.CreateTaskActivity;

public class AuxiliaryMainActivity extends Activity {

    private CheckBox mCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auxiliary_main);
        mCheckBox = (CheckBox) findViewById(R.id.is_skip);
        mCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // The value is saved on every toggle rather than on leaving the screen, so
                        // the stored value matches the box even if the activity is killed.
                        PrefUtils.saveBooleanPreferences(getBaseContext(), "hyr_manager",
                                "key_skip_auxMain", isChecked);
                    }
                });
    }

    /**
     * 发布竞价任务
     *
     * @param view
     */
    public void onAddBidTask(View view) {
        Intent intent = new Intent(this, CreateBidAndScrambleActivity.class);
        intent.putExtra("type", 2);
        startActivity(intent);
    }


    /**
     * 发布抢单任务
     *
     * @param view
     */
    public void onAddScrambleTask(View view) {
        Intent intent = new Intent(this, CreateBidAndScrambleActivity.class);
        intent.putExtra("type", 1);
        startActivity(intent);
    }


    /*创建指派任务*/
    public void onAddAssignmentTask(View view) {

        Intent intent = new Intent(this, CreateTaskActivity.class);

        startActivity(intent);
    }


    /*进入资源或者任务*/
    public void onResAndTask(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing Back in MainActivity does
        // not return here.
        finish();
    }
}
