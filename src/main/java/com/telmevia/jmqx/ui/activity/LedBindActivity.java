/*
 * Lets the user choose which LED device to bind over Bluetooth LE. It lists the names
 * BluetoothLeManager reports and marks the one equal to ledBindName, which starts from
 * GloableConfig. bind pushes a name to the manager's mBleLedII object when present, then redraws
 * the list. Tapping a row binds that name and turns the switch on. Switching off binds an empty
 * name. The search text re-reads the manager's list after a one-second delay, with a progress
 * dialog shown meanwhile.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.config.GloableConfig;
import com.telmevia.adas.widget.button.SwitchButton;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LedBindActivity extends CenterTitleActivity
{

    private TextView txtTv;
    private SwitchButton sb;
    private ListView lv;

    private LedListAdapter adapter;
    /**
     * LED names shown by the adapter. The list is filled from BluetoothLeManager at start and
     * refilled after each search.
     */
    private List<String> list = new ArrayList<String>();
    /**
     * Currently bound name. It starts empty, and a null config value is never copied in, so the
     * startsWith and equals calls below never see null.
     */
    private String ledBindName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        init();
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_led_bind;
    }

    private void init()
    {
        setCenterTitle(getString(R.string.set_bind_led));

        txtTv = loadView(R.id.led_bind_txt_tv);
        sb = loadView(R.id.led_bind_sb);
        lv = loadView(R.id.led_bind_list);

        txtTv.setOnClickListener(click);

        list.addAll(BluetoothLeManager.getInstance().getLedList());

        if(list.size() > 0)
        {
            txtTv.setVisibility(View.GONE);
        }

        // Both toggle directions force the switch back to off. Turning on by hand binds nothing,
        // because binding happens only by tapping a row. Turning off also clears the binding
        // through bind("").
        sb.setOnStateChangedListener(new SwitchButton.OnStateChangedListener()
        {
            @Override
            public void toggleToOn(View view)
            {
                sb.setOpened(false);
            }

            @Override
            public void toggleToOff(View view)
            {
                sb.setOpened(false);
                bind("");
            }
        });

        if(GloableConfig.getInstance().getLedName() != null)
        {
            ledBindName = GloableConfig.getInstance().getLedName();
        }

        // The switch starts on only when the saved name begins with JMTFT; any other saved name,
        // or none, leaves it off.
        if(ledBindName.startsWith("JMTFT"))
        {
            sb.setOpened(true);
        }
        else
        {
            sb.setOpened(false);
        }

        adapter = new LedListAdapter();
        lv.setAdapter(adapter);
    }

    /**
     * The name reaches mBleLedII only when that object exists. ledBindName is always updated and
     * the list redrawn, so the row marks follow the new name either way, and an empty name marks
     * no row that has a name.
     */
    private void bind(String name)
    {
        if(BluetoothLeManager.getInstance().getmBleLedII() != null)
        {
            BluetoothLeManager.getInstance().getmBleLedII().setBindName(name);
        }

        ledBindName = name;
        if(adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener click = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.led_bind_txt_tv:
                    //搜索
                    DialogManager.getInstance().showProgressDialog(mContext, getString(R.string.bind_led_txt_load));


                    // A Handler made here posts to the current (UI) thread, so the list and views
                    // are changed on that thread one second later.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogManager.getInstance().dismissPD();

                            // Clearing first keeps a name reported again from appearing twice.
                            list.clear();

                            list.addAll(BluetoothLeManager.getInstance().getLedList());

                            if(adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }

                            if(list.size() > 0)
                            {
                                txtTv.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);
                    break;
            }
        }
    };

    class LedListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A fresh row is inflated on every call and convertView is ignored, so a row never
            // carries the bound mark of another name.
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_led_list_item, null);

            TextView name = view.findViewById(R.id.led_list_item_name);

            TextView state = view.findViewById(R.id.led_list_item_state);

            ImageView iv = view.findViewById(R.id.led_list_item_icon);

            final String ledName = list.get(position);
            if(ledName != null)
            {
                name.setText(ledName);

                // Only the row whose name equals ledBindName gets the bound text and the visible
                // icon. Other rows keep the layout's defaults.
                if(ledName.equals(ledBindName))
                {
                    state.setText(getString(R.string.bind_led_bind));
                    iv.setVisibility(View.VISIBLE);
                }
            }

            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // ledName is final, so each row's listener binds that row's own name.
                    bind(ledName);
                    sb.setOpened(true);
                }
            });

            return view;
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Reports the pause to the MobclickAgent analytics session; it is paired with the resume
        // call below.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
