package com.jieli.bluetooth.box;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jieli.bluetooth.box.adapter.JL_ModeListAdapter;
import com.jieli.bluetooth.box.fragment.JL_BTBoxModeFragment;
import com.jieli.bluetooth.box.fragment.JL_RadioFragment;
import com.jieli.bluetooth.box.fragment.JL_UsbDiskFragment;
import com.jieli.bluetooth.box.framework.JL_MessageBox;

import java.util.Arrays;
import java.util.List;

/**
 * The launcher screen: the mode list above the current mode's page. A page's position in the list
 * is the speaker's index of its mode.
 */
public class MainActivity extends JL_BluetoothBoxActivity {
    private JL_ModeListAdapter mModeListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JL_MessageBox.setContext(this);
        setContentView(R.layout.activity_main);

        List<JL_BTBoxModeFragment> modes = Arrays.asList(new JL_RadioFragment(), new JL_UsbDiskFragment());
        mModeListAdapter = new JL_ModeListAdapter(this, modes);
        mApplication.setModeListAdapter(mModeListAdapter);
        // Every page is added once and lives as long as this screen, so that each keeps its
        // callback registered; the pages that are not current are only hidden.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (JL_BTBoxModeFragment mode : modes) {
            transaction.add(R.id.mode_container, mode);
        }
        transaction.commitNow();
        for (int i = 0; i < modes.size(); i++) {
            modes.get(i).setModeIndex(i);
        }
        showMode(0);

        ListView modeList = findViewById(R.id.mode_list);
        modeList.setAdapter(mModeListAdapter);
        modeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showMode(position);
            }
        });
        startJLBluetoothRcsp();
    }

    /**
     * A mode report shows the page of that mode, or the music screen for the speaker's music mode.
     * This screen stays open.
     */
    @Override
    public void onDeviceModeChanged(int mode) {
        int index = mode - 1;
        if (index == mJLBluetoothRcsp.getDeviceMusicModeIndex()) {
            startActivity(new Intent(this, JL_DeviceMusicDetailActivity.class));
        } else if (index >= 0 && index < mModeListAdapter.getCount()) {
            showMode(index);
        }
    }

    private void showMode(int index) {
        mModeListAdapter.setCurrentIndex(index);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < mModeListAdapter.getCount(); i++) {
            if (i == index) {
                transaction.show(mModeListAdapter.getItem(i));
            } else {
                transaction.hide(mModeListAdapter.getItem(i));
            }
        }
        // A report may come while another screen covers this one.
        transaction.commitAllowingStateLoss();
    }
}
