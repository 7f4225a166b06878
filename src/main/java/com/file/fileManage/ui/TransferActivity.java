/*
 * Lets a computer reach the phone's files through an FTP server from ServerFtplet, addressed by
 * the phone's Wi-Fi IP. checkWifiStatus refreshes the network name, icon and button label in init
 * and on every resume. The button either opens Wi-Fi settings or starts and stops the server,
 * showing the address to type on the computer. The server is stopped when the screen is destroyed.
 */
package com.file.fileManage.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.fileManage.base.BaseActivity;
import com.file.fileManage.weight.SimpleToolbar;
import com.file.fileManage.wifi.ServerFtplet;
import com.yydd.rar.R;

import java.util.List;

public class TransferActivity extends BaseActivity {

    private TextView btn_status;
    private TextView tv_notice;
    private TextView tv_wifi_status;
    private ImageView iv_wifi_status;
    private WifiManager mWifiManager;
    private WifiInfo mWifiInfo;//获取wifi基本信息，后面获取网络的SSID和名称
    private ServerFtplet ftp;
    /**
     * Tracks whether this screen started the server; it drives the button label and what the next
     * click does.
     */
    private boolean isFtpStart;
    private SimpleToolbar toolBar;

    @Override
    public void init() {
        btn_status = findViewById(R.id.btn_status);
        tv_notice = findViewById(R.id.tv_notice);
        tv_wifi_status = findViewById(R.id.tv_wifi_status);
        toolBar = findViewById(R.id.toolBar);
        iv_wifi_status = findViewById(R.id.iv_wifi_status);
        toolBar.setMainTitle("WIFI文件导入");
        toolBar.setBackClickListener(this);
        btn_status.setOnClickListener(this);

        checkWifiStatus();
        ftp = ServerFtplet.getInstance();
    }


    private void checkWifiStatus() {
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mWifiInfo = mWifiManager.getConnectionInfo();
        if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            btn_status.setText(isFtpStart ? "停止服务" : "启动服务");
            tv_notice.setVisibility(View.VISIBLE);
            tv_wifi_status.setText(mWifiInfo.getSSID());
            // When the reported SSID contains unknown, the name is taken from the configured
            // network whose networkId matches the current connection, if one does.
            if (mWifiInfo.getSSID().contains("unknown")) {
                List<WifiConfiguration> wifiConfigurationList = mWifiManager.getConfiguredNetworks();
                for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                    if (wifiConfiguration.networkId == mWifiInfo.getNetworkId()) {
                        tv_wifi_status.setText(wifiConfiguration.SSID);
                    }
                }
            }
            iv_wifi_status.setImageResource(R.mipmap.has_wifi);
        } else {
            tv_notice.setVisibility(View.GONE);
            btn_status.setText("链接wifi");
            iv_wifi_status.setImageResource(R.mipmap.no_wifi);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on resume, so returning from Wi-Fi settings updates the screen.
        checkWifiStatus();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_status:
                // With Wi-Fi off, the button only opens the system Wi-Fi settings; the server
                // toggle needs Wi-Fi enabled.
                if (mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } else {
                    if (isFtpStart == false) {
                        ftp.start();
                        isFtpStart = true;
                        btn_status.setText("停止服务");
                        btn_status.setBackgroundResource(R.drawable.ftp_open_bg);
                        btn_status.setTextColor(Color.RED);
                        tv_notice.setVisibility(View.VISIBLE);
                        tv_notice.setText(Html.fromHtml("请在电脑的浏览器地址，或者我的电脑地址输入：<font color='#043E90'> ftp://" + getIp() + ":3332/</font>"));
                    } else {
                        ftp.stop();
                        isFtpStart = false;
                        btn_status.setText("启动服务");
                        btn_status.setBackgroundResource(R.drawable.vip_check_bg);
                        btn_status.setTextColor(Color.WHITE);
                        tv_notice.setText("启动服务后，可以从电脑访问手机文件");
                    }

                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ftp != null) {
            // Stops the server on exit whether or not it was started here.
            ftp.stop();
        }

    }

    public String getIp() {
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Turns Wi-Fi on if it is off before reading the address; an address of 0 formats as
        // 0.0.0.0.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        int ipAddress = mWifiManager.getConnectionInfo().getIpAddress();
        return intToIp(ipAddress);
    }

    private String intToIp(int ipAddress) {
        // The int holds the address lowest byte first, so bytes are read from bit 0 upward, and
        // 0x0100A8C0 becomes 192.168.0.1. Each shifted value is masked with 0xFF, which also
        // removes sign extension when the top byte is 128 or more.
        return (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." +
                ((ipAddress >> 16) & 0xFF) + "." + (ipAddress >> 24 & 0xFF);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_transfer;
    }
}
