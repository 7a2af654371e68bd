/*
 * Shows an about page whose rows hand off to other apps: a browser for the two web rows, a mail
 * chooser, the phone dialer, and the clipboard for a social account name. onCreateView inflates
 * the layout and fills the view fields in bindViews. Only after that does bindListeners attach the
 * click handlers, because it sets them on those fields. The version label is refreshed from the
 * package manager on every onResume, not once at creation. The back row swaps this fragment for a
 * new SettingFragment in the same container, which reverses the route SettingFragment takes to
 * open this page.
 */
package com.braralor.meshlamp.ui.lightsettings;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coolkit.ble.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * About us fragment
 */
public class AboutFragment extends BaseFragment {


    /**
     * Each view field stays null until bindViews runs inside onCreateView, so none may be used
     * before the view exists.
     */
    private LinearLayout backLayout;
    private TextView versionText;
    private RelativeLayout websitesLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout phoneLayout;
    private Button knowMoreButton;
    private Button copyWechatButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);
        bindViews(rootView);
        bindListeners();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A failed package lookup is only printed, and the method returns normally, so the page
        // still opens with the layout's version text.
        PackageManager pm = getActivity().getPackageManager();
        try {
            versionText.setText("Version " + pm.getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each found view is cast to its expected widget type, so a layout whose ids point at other
     * widget types throws ClassCastException here.
     */
    private void bindViews(View rootView) {
        backLayout = (LinearLayout) rootView.findViewById(R.id.ll_back_view);
        versionText = (TextView) rootView.findViewById(R.id.app_info_version);
        websitesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_websites);
        emailLayout = (RelativeLayout) rootView.findViewById(R.id.rl_email);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_iphone);
        knowMoreButton = (Button) rootView.findViewById(R.id.know_more_about_e_welink);
        copyWechatButton = (Button) rootView.findViewById(R.id.copy_wechat_account);
    }

    private void bindListeners() {
        // No addToBackStack call is made, so a back press after this swap does not bring this page
        // back.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new SettingFragment is built on every tap, targeting the activity_setting
                // container.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.activity_setting, new SettingFragment()).commit();
            }
        });
        // Builds an implicit ACTION_VIEW intent for a fixed web address; startActivity throws
        // ActivityNotFoundException if no installed app can handle it.
        websitesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://www.vendor.example");
                intent.setData(content_url);
                startActivity(intent);
            }
        });


        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same address goes into the mailto URI and again into EXTRA_CC. The intent is
                // then wrapped in a chooser whose title asks the user to pick a mail app.
                Uri uri = Uri
                        .parse("mailto:dev@vendor.example");
                String[] email = {"dev@vendor.example"};
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                it.putExtra(Intent.EXTRA_CC, email);

                startActivity(Intent.createChooser(it, "请选择邮件类应用"));
            }
        });

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // ACTION_DIAL opens the dialer with the number filled in and needs no permission.
                intent.setAction(Intent.ACTION_DIAL);
                Uri content_url = Uri.parse("tel:0000-00000000");
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        // Opens a fixed documentation page the same way as the website row.
        knowMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://docs.partner.example/doc/html/cooperation.html");
                intent.setData(content_url);
                startActivity(intent);


            }
        });

        // Puts a fixed account string on the system clipboard, replacing whatever was there, then
        // shows a confirmation toast.
        copyWechatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //复制到剪贴板
                ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText("example_account");
                showToast("复制成功",false);
            }
        });
    }


}
