package com.bridania.master;

import android.support.v7.app.AppCompatActivity;

/**
 * Common base for activities that need a shared analytics hook; it adds no behaviour of its own.
 */
public abstract class AnalyticActivity extends AppCompatActivity {
}
