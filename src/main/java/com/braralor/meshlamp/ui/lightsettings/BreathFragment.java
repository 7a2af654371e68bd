/*
 * Shows nine breathing-light modes in a three-column grid, each cell an icon with a name, and
 * sends the chosen mode for the lamp's mesh address. onCreateView reads the address once from the
 * hosting activity's intent, using 0xFFFF when the extra is absent. Tapping an icon pulses it and
 * passes opcode 0xe2, the address and a two-byte parameter array to
 * TelinkLightService.getInstance().a.
 */
package com.braralor.meshlamp.ui.lightsettings;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.util.DeviceUtil;
import com.braralor.meshlamp.views.ListDividerDecoration;

/**
 * 呼吸灯fragment
 */
public class BreathFragment extends BaseFragment {

    /**
     * Runs parallel to breathIconIds: entry i of each belongs to the same mode, and both must hold
     * at least as many entries as getItemCount returns.
     */
    private static final int[] breathNameIds = new int[]{R.string.breath_rainbow, R.string.breath_heartbeat,
            R.string.breath_heartbeat_gs, R.string.breath_heartbeat_bs, R.string.breath_alarm,
            R.string.breath_flash, R.string.breath_flash_ls, R.string.breath_green_feel,
            R.string.breath_sunset};

    private static final int[] breathIconIds = new int[]{R.drawable.breath_rainbow, R.drawable.breath_heartbeat,
            R.drawable.breath_heartbeat_gs, R.drawable.breath_heartbeat_bs, R.drawable.breath_alarm,
            R.drawable.breath_twinkle, R.drawable.breath_twinkle_ls, R.drawable.breath_green_feel,
            R.drawable.breath_sunset};

    private RecyclerView modeList;
    private int meshAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress",
                0xFFFF);
        View rootView = inflater.inflate(R.layout.fragment_breath, container, false);

        modeList = (RecyclerView) rootView.findViewById(R.id.show_breath_mode);
        modeList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        modeList.addItemDecoration(new ListDividerDecoration(getActivity(),
                2,
                getActivity().getResources().getColor(R.color.status_bar)));
        modeList.setAdapter(new BreathAdapter());

        return rootView;
    }

    class BreathViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView label;
        public BreathViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.breath_img);
            label = (TextView) itemView.findViewById(R.id.breath_text);
        }
    }

    /**
     * Uses the raw RecyclerView.Adapter type, so onBindViewHolder casts each holder back to
     * BreathViewHolder.
     */
    class BreathAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // Fixed at nine to match both resource arrays; raising it without extending them makes
            // onBindViewHolder throw ArrayIndexOutOfBoundsException.
            return 9;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item layout's root layout parameters are not
            // applied against the grid.
            View view = View.inflate(getActivity(), R.layout.breath_item_view, null);
            BreathViewHolder holder = new BreathViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ((BreathViewHolder) holder).label.setText(breathNameIds[position]);
            ((BreathViewHolder) holder).icon.setImageResource(breathIconIds[position]);
            ((BreathViewHolder) holder).icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceUtil.animatePulse(v);
                    // The mode number is position plus one, because + binds tighter than &. The
                    // first cell sends {0x0A, 1} and the ninth sends {0x0A, 9}.
                    byte[] params = new byte[]{0x0A, (byte) (position + 1 & 0xFF)};
                    TelinkLightService.getInstance().a((byte) 0xe2,
                            meshAddress, params);
                }
            });
        }
    }
}
