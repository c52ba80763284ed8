/*
 * Bottom sheet that finds UPnP renderers and casts to the chosen one. initPopup must run after
 * construction: it builds the adapter with a searching header, wires listeners, binds
 * ClingUpnpService and registers a playback broadcast receiver. On connection the service goes to
 * UpnpManager, which gets the registry listener and starts a search; registry add and remove
 * events are posted to the UI thread to update the adapter. Choosing a device selects it, starts
 * playback and dismisses; playback failure and playback broadcasts become Handler messages that
 * show toasts or dispatch controller actions. release undoes all of this and so needs initPopup to
 * have run.
 */
package com.dortevel.pianku.ui.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dortevel.pianku.R;
import com.dortevel.pianku.util.ColorUtils;
import com.dortevel.pianku.util.DensityUtils;
import com.dortevel.pianku.util.ScreenUtils;
import com.dortevel.pianku.util.StringUtil;
import com.dortevel.pianku.util.androidupnp.UpnpCastHolder;
import com.dortevel.pianku.util.androidupnp.control.PlayController;
import com.dortevel.pianku.util.androidupnp.control.callback.PlayCallback;
import com.dortevel.pianku.util.androidupnp.entity.DeviceItem;
import com.dortevel.pianku.util.androidupnp.entity.DeviceEvent;
import com.dortevel.pianku.util.androidupnp.entity.DeviceRepository;
import com.dortevel.pianku.util.androidupnp.entity.PlayResult;
import com.dortevel.pianku.util.androidupnp.listener.DeviceListener;
import com.dortevel.pianku.util.androidupnp.listener.DeviceRegistry;
import com.dortevel.pianku.util.androidupnp.util.DeviceUtil;
import com.dortevel.pianku.util.androidupnp.service.ClingUpnpService;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpManager;
import com.dortevel.pianku.util.androidupnp.service.manager.UpnpRegistryListener;
import com.dortevel.pianku.util.androidupnp.ui.DevicesAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ScreeningPopup extends AnimatedPopup implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout parentLayout;
    private DevicesAdapter devicesAdapter;
    private PlaybackReceiver playbackReceiver;
    /**
     * Assigned after the base constructor returns; the no-argument Handler uses the looper of the
     * constructing thread.
     */
    private Handler handler = new PlaybackHandler();
    /**
     * Shared by playOnDevice and the handler, which forwards playback state changes through
     * dispatchAction.
     */
    private PlayController playController = new PlayController();
    /**
     * Added to the registry on service connection and removed on disconnection or release; its
     * DeviceListener is set in bindListeners.
     */
    private DeviceRegistry deviceRegistryListener = new DeviceRegistry();
    private ServiceConnection upnpServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            Log.e("ScreeningPopup", "mUpnpServiceConnection onServiceConnected");
            ClingUpnpService clingUpnpService = ((ClingUpnpService.LocalBinder) iBinder).getService();
            UpnpManager.getInstance().getDevices();
            UpnpManager instance = UpnpManager.getInstance();
            instance.setUpnpService(clingUpnpService);
            instance.setRegistryListener(new UpnpRegistryListener());
            // The registry listener is attached before search() is started.
            instance.getRegistry().addListener(deviceRegistryListener);
            instance.search();
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.e("ScreeningPopup", "mUpnpServiceConnection onServiceDisconnected");
            UpnpManager.getInstance().getRegistry().removeListener(deviceRegistryListener);
            // Clears the service reference so UpnpManager no longer holds the disconnected
            // service.
            UpnpManager.getInstance().setUpnpService(null);
        }
    };

    public ScreeningPopup(Context context) {
        // createContentView runs inside super, assigning the view fields; they have no
        // initializers, so they keep those values after this class's initializers run.
        super(context);
    }


    @Override
    public View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.popup_screening, null);
        recyclerView = contentView.findViewById(R.id.recyclerView);
        refreshLayout = contentView.findViewById(R.id.srl_refresh);
        parentLayout = contentView.findViewById(R.id.ll_parent);
        return contentView;
    }

    @Override
    public List<Animator> createEnterAnimators() {
        return new ArrayList<Animator>() {{
            // Slides the panel up from one screen height below to its resting position.
            add(ObjectAnimator.ofFloat(parentLayout, "translationY", ScreenUtils.getScreenHeight(), 0));
        }};
    }

    @Override
    public List<Animator> createExitAnimators() {
        return new ArrayList<Animator>() {{
            add(ObjectAnimator.ofFloat(parentLayout, "translationY", 0, ScreenUtils.getScreenHeight()));
        }};
    }

    @Override
    public boolean hasMask() {
        // Keeps the base class's mask tint and fade.
        return true;
    }

    private void bindListeners() {
        refreshLayout.setOnRefreshListener(this);
        devicesAdapter.setOnItemClickListener(this::onDeviceSelected);

        deviceRegistryListener.setListener(new DeviceListener() {
            public void onDeviceAdded(DeviceEvent deviceEvent) {
                // Registry callbacks are posted onto the view's UI thread before the adapter is
                // touched.
                recyclerView.post(()->addDevice(deviceEvent));
            }
            private void addDevice(DeviceEvent deviceEvent){
                DeviceItem newDeviceItem = (DeviceItem) deviceEvent;
                // Only devices whose type string equals that of UpnpManager.serviceType are
                // listed.
                if (!newDeviceItem.getDevice().getType().getType().equals(UpnpManager.serviceType.getType())) {
                    return;
                }
                // The first matching device replaces the searching header and stops the spinner.
                if (devicesAdapter.getHeaderLayoutCount() > 0) {
                    devicesAdapter.removeAllHeaderView();
                }
                refreshLayout.setRefreshing(false);
                devicesAdapter.addData(newDeviceItem);
            }

            public void onDeviceRemoved(DeviceEvent deviceEvent) {
                recyclerView.post(()->removeDevice(deviceEvent));
            }
            private void removeDevice(DeviceEvent deviceEvent){
                // Nothing to remove from an empty list.
                if (StringUtil.isEmpty(devicesAdapter.getData())) return;
                // The item is looked up by equals in the adapter data; one never added is ignored.
                devicesAdapter.remove((DeviceItem) deviceEvent);
            }
        });

    }

    private void onDeviceSelected(BaseQuickAdapter adapter, View view, int position) {
        DeviceItem deviceItem = (DeviceItem) adapter.getItem(position);

        // The item is checked before selection and its device after, and either check ends the
        // handler without playing.
        if (DeviceUtil.isInvalid(deviceItem)) {
            return;
        }
        UpnpManager.getInstance().selectDevice(deviceItem);
        if (DeviceUtil.isInvalid(deviceItem.getDevice())) {
            return;
        }
        // Marks the row, starts playback on the selected target, then slides the sheet away.
        devicesAdapter.setSelectedDevice(deviceItem);
        playOnDevice();
        dismissWithAnimation();
    }

    @Override
    public void release() {
        super.release();
        // Pending toast and action messages are dropped first. unbindService and
        // unregisterReceiver throw IllegalArgumentException for a connection or receiver never
        // registered, so this must follow initPopup and run once.
        handler.removeCallbacksAndMessages(null);
        deviceRegistryListener.setListener(null);
        if (UpnpManager.getInstance().getRegistry() != null) {
            UpnpManager.getInstance().getRegistry().removeListener(deviceRegistryListener);
        }
        context.unbindService(upnpServiceConnection);
        context.unregisterReceiver(playbackReceiver);
        // Shared manager state and the stored device list are cleared along with this popup.
        UpnpManager.getInstance().release();
        DeviceRepository.getInstance().clear();
    }

    @Override
    public void onRefresh() {
        // The refresh runs synchronously, so the spinner is turned off before refreshDevices and
        // the list is disabled only for its duration.
        refreshLayout.setRefreshing(true);
        recyclerView.setEnabled(false);
        refreshLayout.setRefreshing(false);
        refreshDevices();
        recyclerView.setEnabled(true);
    }

    @Override
    public void showWithAnimation(View parent) {
        super.showWithAnimation(parent);
    }

    @Override
    public void dismissWithAnimation() {
        super.dismissWithAnimation();
        // Stops the spinner even when the base call is ignored because an exit is already running.
        refreshLayout.setRefreshing(false);
    }

    private void refreshDevices() {
        // The device collection from UpnpManager is stored in DeviceRepository and, when
        // non-empty, replaces the list without the type filter addDevice applies; an empty result
        // keeps the current rows and header.
        Collection devices = UpnpManager.getInstance().getDevices();
        DeviceRepository.getInstance().setDevices(devices);
        if (StringUtil.isNotEmpty(devices)) {
            if (devicesAdapter.getHeaderLayoutCount() > 0) {
                devicesAdapter.removeAllHeaderView();
            }
            devicesAdapter.setList(new ArrayList<>(devices));
        }
    }

    public void initPopup() {
        // Starts empty; rows come from registry events or refreshDevices.
        devicesAdapter = new DevicesAdapter(null);

        TextView headerView = new TextView(context);
        // The header stays until a matching device arrives or a refresh returns devices.
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        headerView.setGravity(Gravity.CENTER);
        headerView.setText("设备搜索中, 请稍后...\n请确保手机与投屏设备处于同一网络下");
        headerView.setTextColor(ColorUtils.getColor(R.color.text_hint));
        headerView.setPadding(0, DensityUtils.dp2px(5f), 0, DensityUtils.dp2px(5f));

        // The header stays until a matching device arrives or a refresh returns devices.
        devicesAdapter.addHeaderView(headerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(devicesAdapter);

        // Listeners are set before the service is bound so the registry listener already has its
        // DeviceListener when the connection adds it.
        bindListeners();
        bindUpnpService();
        registerPlaybackReceiver();

        // The spinner runs until the first matching device or the next refresh.
        refreshLayout.setRefreshing(true);
    }

    private void bindUpnpService() {
        Intent intent = new Intent(this.context, ClingUpnpService.class);
        // BIND_AUTO_CREATE creates the service if needed; the connection callbacks arrive later.
        context.bindService(intent, upnpServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void registerPlaybackReceiver() {
        playbackReceiver = new PlaybackReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each action maps to a handler code in PlaybackReceiver.
        intentFilter.addAction("com.dortevel.pianku.util.androidupnp.action.playing");
        intentFilter.addAction("com.dortevel.pianku.util.androidupnp.action.paused_playback");
        intentFilter.addAction("com.dortevel.pianku.util.androidupnp.action.stopped");
        intentFilter.addAction("com.dortevel.pianku.util.androidupnp.action.transitioning");
        context.registerReceiver(playbackReceiver, intentFilter);
    }

    private void playOnDevice() {
        playController.play(UpnpCastHolder.DEFAULT_TARGET, new PlayCallback() {
            @Override
            public void onSuccess(PlayResult playResult) {
                Log.e("ScreeningPopup", "play success");
                UpnpManager.getInstance().bindPlayer(context);
                UpnpManager.getInstance().unbindPlayer(context);
            }

            @Override
            public void onFailure(PlayResult playResult) {
                Log.e("ScreeningPopup", "play fail");
                // Failure is routed through the handler so the toast appears on its thread.
                handler.sendEmptyMessage(165);
            }
        });
    }

    /**
     * Codes 161 to 164 come from PlaybackReceiver and 165 from a play failure: 161 shows a toast
     * and dispatches action 1, 162 and 163 dispatch actions 2 and 3, 164 and 165 only show toasts,
     * and other codes are ignored.
     */
    private final class PlaybackHandler extends Handler {
        private PlaybackHandler() {
        }

        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 165:
                    Log.e("ScreeningPopup", "Execute ERROR_ACTION");
                    // Uses the popup's context field, not a message field.
                    Toast.makeText(context, "投放失败", Toast.LENGTH_SHORT).show();
                    return;
                case 162:
                    Log.i("ScreeningPopup", "Execute PAUSE_ACTION");
                    playController.dispatchAction(2);
                    return;
                case 161:
                    Log.i("ScreeningPopup", "Execute PLAY_ACTION");
                    Toast.makeText(context, "正在投放", Toast.LENGTH_SHORT).show();
                    playController.dispatchAction(1);
                    return;
                case 163:
                    Log.i("ScreeningPopup", "Execute STOP_ACTION");
                    playController.dispatchAction(3);
                    return;
                case 164:
                    Log.i("ScreeningPopup", "Execute TRANSITIONING_ACTION");
                    Toast.makeText(context, "正在连接", Toast.LENGTH_SHORT).show();
                    return;
                default:
            }
        }
    }

    private class PlaybackReceiver extends BroadcastReceiver {
        private PlaybackReceiver() {
        }

        /**
         * The context parameter shadows the popup's field, but only the action is read; playing,
         * paused_playback, stopped and transitioning become 161 to 164, and other actions are
         * ignored.
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.e("ScreeningPopup", "Receive playback intent:" + action);
            if ("com.dortevel.pianku.util.androidupnp.action.playing".equals(action)) {
                handler.sendEmptyMessage(161);
            } else if ("com.dortevel.pianku.util.androidupnp.action.paused_playback".equals(action)) {
                handler.sendEmptyMessage(162);
            } else if ("com.dortevel.pianku.util.androidupnp.action.stopped".equals(action)) {
                handler.sendEmptyMessage(163);
            } else if ("com.dortevel.pianku.util.androidupnp.action.transitioning".equals(action)) {
                handler.sendEmptyMessage(164);
            }
        }
    }
}
