package com.jieli.bluetooth.box;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jieli.bluetooth.box.fragment.JL_LightControlFragment;

/**
 * The light control screen, holding JL_LightControlFragment. Like every screen, it closes when the
 * speaker changes mode.
 */
public class JL_LightControlActivity extends JL_BluetoothBoxActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, JL_LightControlActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == savedInstanceState) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new JL_LightControlFragment())
                    .commit();
        }
    }
}
