package com.bw.mobilepod.activity;
// TEMP local placeholder, not committed
public class ImageEnhanceActivity extends android.support.v7.app.AppCompatActivity {}
