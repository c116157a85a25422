package com.valtetro.android;

/**
 * Support screen opened from the side menu.
 */
public class SupportActivity extends BaseActivity {
}
