/*
 * Subclass of AppCompatActivity that adds no members of its own.
 */
package com.privavio.fyd.hornet.ui.activity;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
